/*
 * Dialog whose controls hold staged changes to ThoughtState until OK. The constructor copies the
 * four colours into fields, builds four tabs with AddRow and AddConfirmRows, then LoadValues fills
 * every control from TState. The colour buttons change only the staged colours. OK checks the
 * directory first; if it passes, OK copies each control back, merges the confirmation check boxes
 * into the existing bit masks, picks the active masks by the current model, writes the config and
 * rescales the panel. Each control is given a component name after the TState field it edits.
 */
package thought;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import util.Messages;

/**
 * Options > Preferences. Edits the settings that configReader saves, apart from the font and the
 * window bounds, which are set elsewhere. OK applies and saves them; Cancel leaves TState as it was.
 */
public class Preferences extends JDialog
{
    /**
     * The owner window, which also serves as the parent of error messages.
     */
    ThoughtFrame tf;
    ThoughtState TState;

    // Labels for the default text of each object type, indexed by type (0-9).
    private static final String TYPENAMES[] = {"Main", "Action", "Condition", "Iterate", "Local sub",
        "System sub", "Null", "Sentence", "Paragraph", "Chapter"};

    // Confirmation bits and their labels, one row each on the Confirmations tab.
    private static final int OBJECTBITS[] = {ThoughtState.OBJECTDELETE, ThoughtState.OBJECTCOPY,
        ThoughtState.OBJECTMOVE, ThoughtState.OBJECTREDO, ThoughtState.OBJECTSUBRENAME,
        ThoughtState.OBJECTSELECTCANCEL};
    /**
     * Kept index for index with OBJECTBITS; together with the heading it names each box, e.g.
     * ObjectDesignConfirm.OBJECTDELETE.
     */
    private static final String OBJECTNAMES[] = {"OBJECTDELETE", "OBJECTCOPY", "OBJECTMOVE",
        "OBJECTREDO", "OBJECTSUBRENAME", "OBJECTSELECTCANCEL"};
    /**
     * Must be at least as long as OBJECTNAMES, since AddConfirmRows reads labels[i] for each name.
     */
    private static final String OBJECTLABELS[] = {"Delete object", "Copy object", "Move object",
        "Redo object", "Rename subroutine", "Selection cancelled"};
    /**
     * Same index-for-index scheme as the object arrays, under the Tree heading.
     */
    private static final int TREEBITS[] = {ThoughtState.TREEDELETE, ThoughtState.TREECOPY,
        ThoughtState.TREEMOVE};
    private static final String TREENAMES[] = {"TREEDELETE", "TREECOPY", "TREEMOVE"};
    private static final String TREELABELS[] = {"Delete tree", "Copy tree", "Move tree"};
    /**
     * Same scheme again, under the File heading.
     */
    private static final int FILEBITS[] = {ThoughtState.FILEBACKUP, ThoughtState.FILEOVERWRITE};
    private static final String FILENAMES[] = {"FILEBACKUP", "FILEOVERWRITE"};
    private static final String FILELABELS[] = {"Backup on save", "Overwrite file"};

    // Colours picked so far; they reach TState only on OK.
    private Color fillColour, textColour, selFillColour, selTextColour;

    private JTabbedPane jTabbedPane;
    private JTextField jTPath;
    private JComboBox<String> jComboModel;
    private JComboBox<String> jComboSyntax;
    private JSpinner jSpinSpaceX;
    private JSpinner jSpinSpaceY;
    private JSpinner jSpinMargin;
    private JCheckBox jCBAutoActions;
    private JCheckBox jCBUpdateCheck;
    private JCheckBox jCBDebug;
    /**
     * One field per TYPENAMES entry, so ten in all; index i edits DefText[i].
     */
    private JTextField jTDefText[];
    private JButton jbFillColour;
    private JButton jbTextColour;
    private JButton jbSelectFill;
    private JButton jbSelectText;
    /**
     * Filled by AddConfirmRows; box i stands for bit i of the matching bits array.
     */
    private JCheckBox jCBObjectDesign[], jCBObjectGeneral[];
    private JCheckBox jCBTreeDesign[], jCBTreeGeneral[];
    private JCheckBox jCBFileDesign[], jCBFileGeneral[];
    private JButton jbOK;
    private JButton jbCancel;

    /**
     * A small square of one colour, shown on each colour button.
     */
    private static class ColourIcon implements Icon
    {
        /**
         * Set once; ShowColours makes a new icon for each change rather than altering this one.
         */
        Color colour;

        ColourIcon(Color c) {
            colour = c;
        }
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(colour);
            // fillRect covers 16 pixels across and down, and drawRect(x, y, 15, 15) reaches x +
            // 15, so the grey outline lies on the square's last pixels, not beyond them.
            g.fillRect(x, y, 16, 16);
            g.setColor(Color.GRAY);
            g.drawRect(x, y, 15, 15);
        }
        public int getIconWidth() {
            // Must match the 16-pixel square painted above, or the button would clip or pad it.
            return 16;
        }
        public int getIconHeight() {
            return 16;
        }
    }

    public Preferences(ThoughtFrame parent, ThoughtState Ts, boolean modal)
    {
        super(parent, modal);
        tf = parent;
        TState = Ts;
        // Staged copies; ShowColours in LoadValues reads them, so they are set before it runs.
        fillColour = TState.fillcolour;
        textColour = TState.textcolour;
        selFillColour = TState.selectFill;
        selTextColour = TState.selectText;
        // The controls must exist before LoadValues fills them.
        initComponents();
        LoadValues();
    }

    private void initComponents()
    {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jTabbedPane = new JTabbedPane();

        // General tab
        JPanel general = new JPanel(new GridBagLayout());
        jTPath = new JTextField(20);
        jTPath.setName("defPath");

        // The item's index is the model number stored in defModel.
        jComboModel = new JComboBox<String>(TState.ModelStr);
        jComboModel.setName("defModel");
        jComboSyntax = new JComboBox<String>(TState.AvailableSyntax);
        jComboSyntax.setName("SyntaxStyle");
        // The starting 0 is replaced by LoadValues; the model allows 0 to 500 in steps of 1.
        jSpinSpaceX = new JSpinner(new SpinnerNumberModel(0, 0, 500, 1));
        jSpinSpaceX.setName("spaceX");
        jSpinSpaceY = new JSpinner(new SpinnerNumberModel(0, 0, 500, 1));
        jSpinSpaceY.setName("spaceY");
        jSpinMargin = new JSpinner(new SpinnerNumberModel(0, 0, 500, 1));
        jSpinMargin.setName("printmargin");
        jCBAutoActions = new JCheckBox("Automatic actions");
        jCBAutoActions.setName("AutoActions");
        jCBUpdateCheck = new JCheckBox("Check for updates at start");
        jCBUpdateCheck.setName("UpdateCheck");
        jCBDebug = new JCheckBox("Debug");
        jCBDebug.setName("DEBUG");

        // Each AddRow call takes the next grid row.
        int row = 0;
        AddRow(general, row++, "Default directory", jTPath);
        AddRow(general, row++, "Default model", jComboModel);
        AddRow(general, row++, "Syntax style", jComboSyntax);
        AddRow(general, row++, "Horizontal space", jSpinSpaceX);
        AddRow(general, row++, "Vertical space", jSpinSpaceY);
        AddRow(general, row++, "Print margin", jSpinMargin);
        // With no label, column 0 stays empty, so the check box lines up with the controls above.
        AddRow(general, row++, null, jCBAutoActions);
        AddRow(general, row++, null, jCBUpdateCheck);
        AddRow(general, row++, null, jCBDebug);
        jTabbedPane.addTab("General", Top(general));

        // Default text tab, one field per object type
        JPanel text = new JPanel(new GridBagLayout());
        jTDefText = new JTextField[TYPENAMES.length];
        for (int i = 0; i < TYPENAMES.length; i++)
        {
            jTDefText[i] = new JTextField(15);
            jTDefText[i].setName("DefText" + i);
            // The label carries the type number, e.g. row 3 reads "3 Iterate".
            AddRow(text, i, i + " " + TYPENAMES[i], jTDefText[i]);
        }
        jTabbedPane.addTab("Default text", Top(text));

        // Colours tab
        JPanel colours = new JPanel(new GridBagLayout());
        jbFillColour = ColourButton("fillcolour");
        jbTextColour = ColourButton("textcolour");
        jbSelectFill = ColourButton("selectFill");
        jbSelectText = ColourButton("selectText");
        AddRow(colours, 0, "Fill", jbFillColour);
        AddRow(colours, 1, "Text", jbTextColour);
        AddRow(colours, 2, "Selected fill", jbSelectFill);
        AddRow(colours, 3, "Selected text", jbSelectText);
        jTabbedPane.addTab("Colours", Top(colours));

        // Confirmations tab: a row per bit, a column per model
        JPanel confirm = new JPanel(new GridBagLayout());
        // Header row 0 puts Designer over column 1 and General over column 2, the columns where
        // AddConfirmRows places the two boxes of each bit.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 4, 0, 4);
        c.gridy = 0;
        c.gridx = 1;
        confirm.add(new JLabel("Designer"), c);
        c.gridx = 2;
        confirm.add(new JLabel("General"), c);
        jCBObjectDesign = new JCheckBox[OBJECTBITS.length];
        jCBObjectGeneral = new JCheckBox[OBJECTBITS.length];
        jCBTreeDesign = new JCheckBox[TREEBITS.length];
        jCBTreeGeneral = new JCheckBox[TREEBITS.length];
        jCBFileDesign = new JCheckBox[FILEBITS.length];
        jCBFileGeneral = new JCheckBox[FILEBITS.length];
        // Each call returns the next free row. Object has its heading at 1 and six rows 2 to 7,
        // then returns 8; Tree has its heading at 8 and rows 9 to 11, then returns 12; File has
        // its heading at 12 and rows 13 and 14.
        row = 1;
        row = AddConfirmRows(confirm, row, "Object", OBJECTNAMES, OBJECTLABELS, jCBObjectDesign, jCBObjectGeneral);
        row = AddConfirmRows(confirm, row, "Tree", TREENAMES, TREELABELS, jCBTreeDesign, jCBTreeGeneral);
        // The last group's return value is not needed.
        AddConfirmRows(confirm, row, "File", FILENAMES, FILELABELS, jCBFileDesign, jCBFileGeneral);
        jTabbedPane.addTab("Confirmations", Top(confirm));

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
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jbCancel);
        buttons.add(jbOK);

        getContentPane().add(jTabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in a field presses OK.
        getRootPane().setDefaultButton(jbOK);
        pack();
    }

    // Puts a label (or nothing) and a component on one row of a GridBagLayout panel.
    private void AddRow(JPanel p, int row, String label, Component comp)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        if (label != null)
        {
            c.gridx = 0;
            p.add(new JLabel(label), c);
        }
        c.gridx = 1;
        // Only column 1 gets weight, so it takes any extra width; check boxes and buttons keep
        // their natural size while fields and lists stretch.
        c.weightx = 1.0;
        c.fill = (comp instanceof JCheckBox || comp instanceof JButton) ? GridBagConstraints.NONE
            : GridBagConstraints.HORIZONTAL;
        p.add(comp, c);
    }

    // Adds a heading row and then one row of two check boxes (design, general) per bit.
    private int AddConfirmRows(JPanel p, int row, String heading, String names[], String labels[],
        JCheckBox design[], JCheckBox general[])
    {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 4, 0, 4);
        c.gridx = 0;
        // The heading takes a row of its own, before the bit rows.
        c.gridy = row++;
        JLabel h = new JLabel(heading);
        h.setFont(h.getFont().deriveFont(Font.BOLD));
        p.add(h, c);
        // Bit rows sit closer together than the heading's top gap.
        c.insets = new Insets(0, 4, 0, 4);
        for (int i = 0; i < names.length; i++)
        {
            c.gridy = row++;
            c.gridx = 0;
            c.anchor = GridBagConstraints.WEST;
            p.add(new JLabel("  " + labels[i]), c);
            c.anchor = GridBagConstraints.CENTER;
            design[i] = new JCheckBox();
            design[i].setName(heading + "DesignConfirm." + names[i]);
            c.gridx = 1;
            p.add(design[i], c);
            general[i] = new JCheckBox();
            general[i].setName(heading + "GeneralConfirm." + names[i]);
            c.gridx = 2;
            p.add(general[i], c);
        }
        // The row after the last one used, where the next group can start.
        return row;
    }

    // Keeps a tab's rows at the top instead of centred.
    private JPanel Top(JPanel p)
    {
        JPanel outer = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // NORTH gives the panel only its preferred height, and the rest of the tab stays empty
        // below it.
        outer.add(p, BorderLayout.NORTH);
        return outer;
    }

    private JButton ColourButton(String name)
    {
        JButton b = new JButton("Choose...");
        b.setName(name);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbColourActionPerformed(evt);
            }
        });
        return b;
    }

    // Fills the controls from TState.
    private void LoadValues()
    {
        jTPath.setText(TState.defPath);
        // Out of range, the combo stays on its first item, the one JComboBox selects when built
        // from a non-empty array.
        if (TState.defModel >= 0 && TState.defModel < TState.ModelStr.length)
            jComboModel.setSelectedIndex(TState.defModel);
        // A style not in the list leaves the selection unchanged, since the combo is not editable.
        jComboSyntax.setSelectedItem(TState.SyntaxStyle);
        jSpinSpaceX.setValue(TState.spaceX);
        jSpinSpaceY.setValue(TState.spaceY);
        jSpinMargin.setValue(TState.printmargin);
        jCBAutoActions.setSelected(TState.AutoActions);
        jCBUpdateCheck.setSelected(TState.UpdateCheck);
        jCBDebug.setSelected(TState.DEBUG);
        // The saved list can be shorter than ten when its last entries were empty.
        for (int i = 0; i < jTDefText.length; i++)
        {
            jTDefText[i].setText(i < TState.DefText.length ? TState.DefText[i] : "");
        }
        ShowColours();
        // SetBits ticks box i when bit i of the mask is set.
        SetBits(jCBObjectDesign, OBJECTBITS, TState.ObjectDesignConfirm);
        SetBits(jCBObjectGeneral, OBJECTBITS, TState.ObjectGeneralConfirm);
        SetBits(jCBTreeDesign, TREEBITS, TState.TreeDesignConfirm);
        SetBits(jCBTreeGeneral, TREEBITS, TState.TreeGeneralConfirm);
        SetBits(jCBFileDesign, FILEBITS, TState.FileDesignConfirm);
        SetBits(jCBFileGeneral, FILEBITS, TState.FileGeneralConfirm);
    }

    private void ShowColours()
    {
        // Shows the staged colours, not those in TState, so a pick is visible before OK.
        jbFillColour.setIcon(new ColourIcon(fillColour));
        jbTextColour.setIcon(new ColourIcon(textColour));
        jbSelectFill.setIcon(new ColourIcon(selFillColour));
        jbSelectText.setIcon(new ColourIcon(selTextColour));
    }

    private void SetBits(JCheckBox boxes[], int bits[], int value)
    {
        for (int i = 0; i < bits.length; i++)
        {
            // Example with a mask of 5 (binary 101): a bit of 4 gives a tick, and a bit of 2 gives
            // none.
            boxes[i].setSelected((value & bits[i]) != 0);
        }
    }

    // Bits not shown here keep their old value.
    private int GetBits(JCheckBox boxes[], int bits[], int value)
    {
        for (int i = 0; i < bits.length; i++)
        {
            // Example with bits {1, 4} and an old value of 3: box 0 cleared gives 3 & ~1 = 2, then
            // box 1 ticked gives 2 | 4 = 6, and bit 2 is left as it was.
            if (boxes[i].isSelected())
                value |= bits[i];
            else
                value &= ~bits[i];
        }
        return value;
    }

    private int SpinValue(JSpinner s)
    {
        // Takes a number still being typed; text that is not a number keeps the last value.
        try {
            s.commitEdit();
        } catch (ParseException e) {
        }
        // getValue is a Number from SpinnerNumberModel; intValue turns it into the int that the
        // TState fields take.
        return ((Number)s.getValue()).intValue();
    }

    private void jbColourActionPerformed(ActionEvent evt)
    {
        Object src = evt.getSource();
        Color c;
        // Each branch opens the chooser on the staged colour; a null result, from Cancel or from
        // closing the chooser, keeps that colour.
        if (src == jbFillColour)
        {
            c = JColorChooser.showDialog(this, "Fill colour", fillColour);
            if (c != null) fillColour = c;
        }
        else if (src == jbTextColour)
        {
            c = JColorChooser.showDialog(this, "Text colour", textColour);
            if (c != null) textColour = c;
        }
        else if (src == jbSelectFill)
        {
            c = JColorChooser.showDialog(this, "Selected fill colour", selFillColour);
            if (c != null) selFillColour = c;
        }
        else
        {
            // Only jbSelectText is left here, the fourth button built by ColourButton; those four
            // are the only buttons with this listener.
            c = JColorChooser.showDialog(this, "Selected text colour", selTextColour);
            if (c != null) selTextColour = c;
        }
        // All four icons are rebuilt, though only one colour can have changed.
        ShowColours();
    }

    /**
     * Applies every setting, puts the current model's confirmations in force as
     * ThoughtFrame.setModel does, saves the config and rescales the panel. A blank directory
     * shows an error and the dialog stays open.
     */
    private void jbOKActionPerformed(ActionEvent evt)
    {
        String path = jTPath.getText().trim();
        // The check comes before any assignment, so a refused OK leaves TState untouched.
        if (path.isEmpty())
        {
            Messages.PreferencesError(tf);
            return;
        }
        TState.defPath = path;
        TState.defModel = jComboModel.getSelectedIndex();
        TState.SyntaxStyle = (String)jComboSyntax.getSelectedItem();
        TState.spaceX = SpinValue(jSpinSpaceX);
        TState.spaceY = SpinValue(jSpinSpaceY);
        TState.printmargin = SpinValue(jSpinMargin);
        TState.AutoActions = jCBAutoActions.isSelected();
        TState.UpdateCheck = jCBUpdateCheck.isSelected();
        TState.DEBUG = jCBDebug.isSelected();

        // Always ten entries, so a shorter saved list grows to ten here, empty texts included.
        String dt[] = new String[jTDefText.length];
        for (int i = 0; i < dt.length; i++)
        {
            dt[i] = jTDefText[i].getText();
        }
        TState.DefText = dt;

        TState.fillcolour = fillColour;
        TState.textcolour = textColour;
        TState.selectFill = selFillColour;
        TState.selectText = selTextColour;

        // Each mask is updated from its own boxes, with Design and General kept apart; only the
        // block below decides which one is active.
        TState.ObjectDesignConfirm = GetBits(jCBObjectDesign, OBJECTBITS, TState.ObjectDesignConfirm);
        TState.ObjectGeneralConfirm = GetBits(jCBObjectGeneral, OBJECTBITS, TState.ObjectGeneralConfirm);
        TState.TreeDesignConfirm = GetBits(jCBTreeDesign, TREEBITS, TState.TreeDesignConfirm);
        TState.TreeGeneralConfirm = GetBits(jCBTreeGeneral, TREEBITS, TState.TreeGeneralConfirm);
        TState.FileDesignConfirm = GetBits(jCBFileDesign, FILEBITS, TState.FileDesignConfirm);
        TState.FileGeneralConfirm = GetBits(jCBFileGeneral, FILEBITS, TState.FileGeneralConfirm);

        // Same choice as ThoughtFrame.setModel: model 1 is general, anything else design.
        if (TState.Model == ThoughtState.MODELGENERAL)
        {
            // TState.Model, tested above, is the model in force rather than the defModel just
            // chosen, so a new default does not switch the active masks now.
            TState.TreeActionConfirm = TState.TreeGeneralConfirm;
            TState.FileActionConfirm = TState.FileGeneralConfirm;
            TState.ObjectActionConfirm = TState.ObjectGeneralConfirm;
        }
        else
        {
            TState.TreeActionConfirm = TState.TreeDesignConfirm;
            TState.FileActionConfirm = TState.FileDesignConfirm;
            TState.ObjectActionConfirm = TState.ObjectDesignConfirm;
        }

        // The config is written only after every field is set, so the file holds the new values,
        // and rescale then runs with every new value already in TState.
        TState.cr.WriteConfig();
        TState.tp.rescale();
        dispose();
    }

    private void jbCancelActionPerformed(ActionEvent evt)
    {
        // Nothing was written to TState before OK, so closing drops the staged colours and all
        // control edits.
        dispose();
    }
}
