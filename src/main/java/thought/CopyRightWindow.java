package thought;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

import util.TextBox;

/**
 * Help > About: the version and a short notice, with a button that closes the window. It is
 * modal, so the caller's setVisible returns once it is closed.
 */
public class CopyRightWindow extends JDialog
{
    /**
     * Width in pixels that both text boxes wrap to.
     */
    private static final int TEXTWIDTH = 280;

    private TextBox jTextVersion;
    private TextBox jTextNotice;
    private JButton jbOK;

    public CopyRightWindow()
    {
        // No owner frame, and modal.
        super((Frame)null, true);
        initComponents();
    }

    private void initComponents()
    {
        // The version line comes from ThoughtState.thoughtVersionstr.
        jTextVersion = new TextBox(ThoughtState.thoughtVersionstr, TextBox.CENTER);
        jTextNotice = new TextBox("An editor for structured designs drawn as trees of boxes: "
                + "actions, conditions, iterations and subroutine calls.", TextBox.CENTER);
        jbOK = new JButton("OK");

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("About");
        jTextVersion.setBold(true);

        jbOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbOKActionPerformed(evt);
            }
        });
        // Enter closes the window.
        getRootPane().setDefaultButton(jbOK);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        // Both text boxes and the button are centred across.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(jTextVersion)
            .addComponent(jTextNotice)
            .addComponent(jbOK)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jTextVersion)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jTextNotice)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jbOK)
        );

        // A TextBox measures its wrapped height only once it has a graphics context, so the
        // window is packed once to become displayable, then again with the measured heights.
        pack();
        jTextVersion.forcePreferredSize(TEXTWIDTH);
        jTextNotice.forcePreferredSize(TEXTWIDTH);
        pack();
    }

    private void jbOKActionPerformed(ActionEvent evt)
    {
        dispose();
    }
}
