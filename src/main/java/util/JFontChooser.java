/*
 * Font chooser component that keeps a family, a style and a size in fields, updates them from
 * three single-selection lists and rebuilds the preview font after each change. The constructor
 * seeds the fields and the list selections from a starting font. showDialog wraps the component in
 * a new modal dialog each time, blocks until OK or Cancel disposes it, and returns the result
 * those buttons stored. getSelectedFont builds a Font from the fields, so it reflects the last
 * picks whether or not OK was pressed.
 */
package util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Picks a font from family, style and size lists, with a preview of the choice. showDialog
 * returns OK_OPTION (0) or CANCEL_OPTION (1, also when the window is closed).
 */
public class JFontChooser extends JComponent
{
    public static final int OK_OPTION = 0;
    private static final int CANCEL_OPTION = 1;

    // The list index is the Font style value: PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3.
    private static final String STYLES[] = {"Plain", "Bold", "Italic", "Bold Italic"};
    /**
     * Boxed Integers let setSelectedValue find the autoboxed size by equals; a size of 12 selects
     * the seventh entry.
     */
    private static final Integer SIZES[] = {6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 28, 32, 36, 48, 72};

    /**
     * family, style and size hold the last value each list reported; a list with no selection
     * leaves its field as it was.
     */
    private String family;
    private int style;
    private int size;
    private int result = CANCEL_OPTION;
    /**
     * Set only while showDialog runs; the button handlers dispose through it.
     */
    private JDialog dialog;

    private JList<String> jListFamily;
    private JList<String> jListStyle;
    private JList<Integer> jListSize;
    private JLabel jLabelPreview;
    private JButton jbOK;
    private JButton jbCancel;

    /**
     * Starts on the given font; a null font starts on SansSerif plain 12.
     */
    public JFontChooser(Font font)
    {
        if (font == null)
        {
            font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        }
        family = font.getFamily();
        style = font.getStyle();
        size = font.getSize();
        initComponents();
        // A value missing from its list leaves the list unselected and the value kept.
        jListFamily.setSelectedValue(family, true);
        jListStyle.setSelectedIndex(style);
        jListSize.setSelectedValue(size, true);
        updatePreview();
    }

    public Font getSelectedFont()
    {
        return new Font(family, style, size);
    }

    /**
     * Shows the chooser in a modal dialog over parent's window and returns once it is closed.
     */
    public int showDialog(Component parent)
    {
        // The owner is parent when parent is itself a window, otherwise its enclosing window, or
        // none for a null parent.
        Window owner = parent instanceof Window ? (Window)parent
                : (parent == null ? null : SwingUtilities.getWindowAncestor(parent));
        // A new dialog each call; application modality makes setVisible(true) below block until
        // the dialog is disposed.
        dialog = new JDialog(owner, "Font", Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Adding this component takes it from any earlier dialog's content pane, since a Swing
        // component has one parent.
        dialog.getContentPane().add(this, BorderLayout.CENTER);
        dialog.getRootPane().setDefaultButton(jbOK);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Reset so that a dialog closed by its frame returns CANCEL_OPTION even after an earlier
        // OK.
        result = CANCEL_OPTION;
        dialog.setVisible(true);
        // Dropped once the dialog closes; the fields keep the picked font for getSelectedFont.
        dialog = null;
        return result;
    }

    private void initComponents()
    {
        // Families come from the fonts installed on this machine, so the starting family may not
        // be among them.
        jListFamily = new JList<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        jListStyle = new JList<String>(STYLES);
        jListSize = new JList<Integer>(SIZES);
        jLabelPreview = new JLabel("AaBbYyZz 0123", SwingConstants.CENTER);
        jbOK = new JButton("OK");
        jbCancel = new JButton("Cancel");

        // One listener serves all three lists and rereads every list, not only the one that
        // changed.
        ListSelectionListener changed = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                jListValueChanged(evt);
            }
        };
        jListFamily.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListStyle.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListSize.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListFamily.addListSelectionListener(changed);
        jListStyle.addListSelectionListener(changed);
        jListSize.addListSelectionListener(changed);

        JScrollPane jScrollFamily = new JScrollPane(jListFamily);
        JScrollPane jScrollStyle = new JScrollPane(jListStyle);
        JScrollPane jScrollSize = new JScrollPane(jListSize);
        jScrollFamily.setBorder(BorderFactory.createTitledBorder("Family"));
        jScrollStyle.setBorder(BorderFactory.createTitledBorder("Style"));
        jScrollSize.setBorder(BorderFactory.createTitledBorder("Size"));

        // Fixed size, so a large preview font does not resize the dialog.
        JPanel jPanelPreview = new JPanel(new BorderLayout());
        jPanelPreview.setBorder(BorderFactory.createTitledBorder("Preview"));
        jPanelPreview.setPreferredSize(new Dimension(420, 100));
        jPanelPreview.add(jLabelPreview, BorderLayout.CENTER);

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

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollFamily, 200, 220, Short.MAX_VALUE)
                .addComponent(jScrollStyle, 100, 110, 110)
                .addComponent(jScrollSize, 70, 80, 80))
            .addComponent(jPanelPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jbCancel)
                .addComponent(jbOK))
        );
        // OK and Cancel get the same size.
        layout.linkSize(jbOK, jbCancel);
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollFamily, 150, 200, Short.MAX_VALUE)
                .addComponent(jScrollStyle, 150, 200, Short.MAX_VALUE)
                .addComponent(jScrollSize, 150, 200, Short.MAX_VALUE))
            .addComponent(jPanelPreview, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jbCancel)
                .addComponent(jbOK))
        );
    }

    private void jListValueChanged(ListSelectionEvent evt)
    {
        // The null and -1 guards matter while the constructor selects one list at a time. When the
        // family selection fires this method, the style and size lists are still unselected, so
        // their fields keep the starting font's values.
        if (jListFamily.getSelectedValue() != null)
        {
            family = jListFamily.getSelectedValue();
        }
        if (jListStyle.getSelectedIndex() >= 0)
        {
            style = jListStyle.getSelectedIndex();
        }
        if (jListSize.getSelectedValue() != null)
        {
            size = jListSize.getSelectedValue();
        }
        updatePreview();
    }

    private void updatePreview()
    {
        jLabelPreview.setFont(getSelectedFont());
    }

    private void jbOKActionPerformed(ActionEvent evt)
    {
        // Disposing ends the modal setVisible call in showDialog, which then returns this result.
        result = OK_OPTION;
        dialog.dispose();
    }

    private void jbCancelActionPerformed(ActionEvent evt)
    {
        result = CANCEL_OPTION;
        dialog.dispose();
    }
}
