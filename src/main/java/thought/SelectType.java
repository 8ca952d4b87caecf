/*
 * Dialog that lets the user pick one model name from a combo box and records its position. The
 * caller constructs it, fills the box with setState, shows it, and reads getModel once it is
 * closed. OK stores the selected index, Cancel stores -1, and both dispose the dialog.
 */
package thought;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

/**
 * File > New: asks which model the new structure uses. getModel is the chosen index after OK and
 * -1 after Cancel or close.
 */
public class SelectType extends JDialog
{
    /**
     * Starts at -1, and only the two button handlers change it, so closing the window by its frame
     * leaves -1.
     */
    private int model = -1;

    private JComboBox<String> jComboModel;
    private JButton jbOK;
    private JButton jbCancel;
    private JLabel jLabel1;

    public SelectType(Frame parent, boolean modal)
    {
        super(parent, modal);
        // The combo box exists only after this call, so setState must come after construction.
        initComponents();
    }

    /**
     * Offers the models of TState with the default model chosen.
     */
    public void setState(ThoughtState TState)
    {
        // Clearing first keeps a second setState call from appending the names again.
        jComboModel.removeAllItems();
        for (String s: TState.ModelStr)
        {
            jComboModel.addItem(s);
        }
        // An out-of-range default skips this step, and the box keeps the first name, which the
        // combo model selects when the first item is added to an empty box. With an empty ModelStr
        // nothing is selected, and OK then gives -1.
        if (TState.defModel >= 0 && TState.defModel < TState.ModelStr.length)
        {
            jComboModel.setSelectedIndex(TState.defModel);
        }
    }

    public int getModel()
    {
        return model;
    }

    private void initComponents()
    {
        jLabel1 = new JLabel("Model");
        jComboModel = new JComboBox<String>();
        jbOK = new JButton("OK");
        jbCancel = new JButton("Cancel");

        // Disposing on close ends a modal setVisible(true) call and leaves model as it was.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("New Structure");

        jbOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbOKActionPerformed(evt);
            }
        });
        jbCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelActionPerformed(evt);
            }
        });
        // Enter presses OK.
        getRootPane().setDefaultButton(jbOK);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addComponent(jComboModel, GroupLayout.PREFERRED_SIZE, 160, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jbCancel)
                .addComponent(jbOK))
        );
        layout.linkSize(jbOK, jbCancel);
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(jComboModel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jbCancel)
                .addComponent(jbOK))
        );

        pack();
    }

    private void jbOKActionPerformed(ActionEvent evt)
    {
        // getSelectedIndex is -1 when nothing is selected, so OK on an empty list reads the same
        // as Cancel.
        model = jComboModel.getSelectedIndex();
        dispose();
    }

    private void jbCancelActionPerformed(ActionEvent evt)
    {
        model = -1;
        dispose();
    }
}
