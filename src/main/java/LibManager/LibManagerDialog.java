/*
 * Modal dialog over one library of ThoughtState, picked by sys. The constructor builds the table
 * and buttons, then copies each getLibList row into the table model, which holds every edit until
 * a button is pressed. OK walks all rows and marks or unmarks each name, while Delete removes one
 * unused row from the library and the table at once. Both first end any open cell edit and finish
 * with TState.tp.rescale. Cancel leaves the marks untouched, though a Delete already done stays
 * done.
 */
package LibManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import thought.ThoughtState;

/**
 * Libraries > System/Local. Lists the subroutines of one library with their number of uses and a
 * Delete tick. OK marks the ticked ones for delete (removed on the next save while still unused)
 * and unmarks the rest; the Delete button removes an unused subroutine at once.
 */
public class LibManagerDialog extends JDialog
{
    /**
     * These column indexes serve the table model and the rows of getLibList alike, so each library
     * row must hold name, uses and delete flag in that order.
     */
    private static final int NAME = 0, USES = 1, DELETE = 2;

    ThoughtState TState;
    /**
     * True for the system library, false for the local one; it is passed unchanged to every TState
     * call.
     */
    boolean sys;

    private DefaultTableModel model;
    private JTable jTableLib;
    private JScrollPane jScrollLib;
    private JButton jbDelete;
    private JButton jbCancel;
    private JButton jbOK;

    public LibManagerDialog(JFrame parent, boolean sys, ThoughtState TState)
    {
        super(parent, true);
        this.sys = sys;
        this.TState = TState;
        // initComponents must come first, since LoadTable adds rows to the model it creates.
        initComponents();
        LoadTable();
    }

    private void initComponents()
    {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(sys ? "System Library" : "Local Library");

        // Only the Delete tick can be edited.
        model = new DefaultTableModel(new Object[] {"Name", "Uses", "Delete"}, 0) {
            @Override
            public Class<?> getColumnClass(int col) {
                // Boolean makes JTable draw and edit the Delete column as a check box, and Integer
                // right-aligns the use count.
                switch (col)
                {
                case USES:
                    return Integer.class;
                case DELETE:
                    return Boolean.class;
                default:
                    return String.class;
                }
            }
            @Override
            public boolean isCellEditable(int row, int col) {
                return col == DELETE;
            }
        };
        jTableLib = new JTable(model);
        // At most one row can be selected, since Delete acts on getSelectedRow alone.
        jTableLib.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With fixed columns the view indexes stay equal to NAME, USES and DELETE, which the width
        // settings below rely on.
        jTableLib.getTableHeader().setReorderingAllowed(false);
        jTableLib.getColumnModel().getColumn(NAME).setPreferredWidth(200);
        jTableLib.getColumnModel().getColumn(USES).setPreferredWidth(50);
        jTableLib.getColumnModel().getColumn(DELETE).setPreferredWidth(50);
        jScrollLib = new JScrollPane(jTableLib);
        jScrollLib.setPreferredSize(new Dimension(320, 200));

        jbDelete = new JButton("Delete");
        jbDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbDeleteActionPerformed(evt);
            }
        });
        jbCancel = new JButton("Cancel");
        jbCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelActionPerformed(evt);
            }
        });
        jbOK = new JButton("OK");
        jbOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbOKActionPerformed(evt);
            }
        });

        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
        left.add(jbDelete);
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        right.add(jbCancel);
        right.add(jbOK);
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(left, BorderLayout.WEST);
        buttons.add(right, BorderLayout.EAST);

        getContentPane().add(jScrollLib, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(jbOK);
        pack();
    }

    // One row per library entry; rows left null by getLibList (null content) are skipped.
    private void LoadTable()
    {
        for (Object r[] : TState.getLibList(sys))
        {
            if (r == null || r[NAME] == null)
                continue;
            // Only the first three fields are copied, and the uses value must be an Integer for
            // the cast in the Delete handler.
            model.addRow(new Object[] {r[NAME], r[USES], r[DELETE]});
        }
    }

    // Ends a tick still being edited, so its value is in the model.
    private void StopEditing()
    {
        if (jTableLib.isEditing())
            jTableLib.getCellEditor().stopCellEditing();
    }

    private void jbOKActionPerformed(ActionEvent evt)
    {
        StopEditing();
        // Every row is visited, not only changed ones, so a tick cleared here also unmarks a
        // subroutine that was marked before.
        for (int i = 0; i < model.getRowCount(); i++)
        {
            String name = (String)model.getValueAt(i, NAME);
            // A null flag counts as not ticked.
            if (Boolean.TRUE.equals(model.getValueAt(i, DELETE)))
                TState.MarkForDelete(name, sys);
            else
                TState.UnMarkForDelete(name, sys);
        }
        TState.tp.rescale();
        dispose();
    }

    /**
     * Removes the selected subroutine at once when nothing uses it; otherwise only beeps.
     */
    private void jbDeleteActionPerformed(ActionEvent evt)
    {
        StopEditing();
        int row = jTableLib.getSelectedRow();
        // The table has no sorter, so the selected view row is also the model row. Example: a row
        // with 2 uses only beeps, while a row with 0 uses goes on.
        if (row < 0 || ((Integer)model.getValueAt(row, USES)) != 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The name is read before removeRow, which shifts the later rows up.
        TState.DeleteSub((String)model.getValueAt(row, NAME), sys);
        model.removeRow(row);
        TState.tp.rescale();
    }

    private void jbCancelActionPerformed(ActionEvent evt)
    {
        // Ticks are dropped unapplied, but subroutines removed with Delete stay removed.
        dispose();
    }
}
