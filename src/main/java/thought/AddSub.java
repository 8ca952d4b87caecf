package thought;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import util.Messages;

/**
 * Asks the name of a new subroutine call. The list holds the names already in the library that
 * TState.ObjectType picks (4 local, 5 system); a new name may be typed as well. GetSubName is the
 * trimmed name after OK and null after Cancel or close.
 */
public class AddSub extends JDialog
{
    ThoughtFrame tf;
    /**
     * Stays null unless OK accepts a name.
     */
    private String subName = null;

    private JComboBox<String> jComboName;
    private JButton jbOK;
    private JButton jbCancel;
    private JLabel jLabel1;

    public AddSub(ThoughtFrame parent, boolean modal, ThoughtState TState)
    {
        super(parent, modal);
        tf = parent;
        // Any ObjectType other than SYSSUB lists the local library.
        boolean sys = TState.ObjectType == ThoughtState.SYSSUB;
        initComponents(sys);

        // Rows of an unnamed entry are left null by getLibList, so they are skipped.
        List<String> names = new ArrayList<String>();
        for (Object[] row: TState.getLibList(sys))
        {
            // Duplicates are dropped by an exact match, so names that differ only in case are both
            // kept.
            if (row != null && row[0] != null && !names.contains(row[0]))
            {
                names.add((String)row[0]);
            }
        }
        // Sorted ignoring case.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        for (String s: names)
        {
            jComboName.addItem(s);
        }
        // The name starts blank rather than on the first existing sub.
        jComboName.setSelectedIndex(-1);
    }

    public String GetSubName()
    {
        return subName;
    }

    private void initComponents(boolean sys)
    {
        jLabel1 = new JLabel("Name");
        jComboName = new JComboBox<String>();
        jbOK = new JButton("OK");
        jbCancel = new JButton("Cancel");

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(sys ? "System Subroutine" : "Local Subroutine");
        // Editable, so a name not in the list can be typed.
        jComboName.setEditable(true);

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
        // Enter in the name field clicks OK when the list is closed.
        getRootPane().setDefaultButton(jbOK);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addComponent(jComboName, GroupLayout.PREFERRED_SIZE, 200, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jbCancel)
                .addComponent(jbOK))
        );
        // Both buttons get the same size.
        layout.linkSize(jbOK, jbCancel);
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(jComboName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jbCancel)
                .addComponent(jbOK))
        );

        pack();
    }

    /**
     * Takes the typed text, not only a picked item. A blank name is refused and the dialog stays.
     */
    private void jbOKActionPerformed(ActionEvent evt)
    {
        // Reads the editor's text directly, so a name typed but not yet committed to the combo is
        // still taken.
        Object item = jComboName.getEditor().getItem();
        String s = item == null ? "" : item.toString().trim();
        if (s.length() == 0)
        {
            Messages.SubNoName(tf);
            // Focus goes back to the name, so it can be typed straight away.
            jComboName.requestFocusInWindow();
            return;
        }
        subName = s;
        dispose();
    }

    private void jbCancelActionPerformed(ActionEvent evt)
    {
        // A window close leaves the same null, since subName starts null.
        subName = null;
        dispose();
    }
}
