/*
 * Drives the Font, Preferences, About and Local library dialogs of a freshly started program
 * through their own lists, spinners, fields, tables and buttons. It then checks the program state,
 * the saved config and, where a job lasts, a second start or a reload from file. Each test gets a
 * ThoughtState from Start in start() and hands it to Stop in stop(). Menu items are clicked
 * through Later and the dialog they open is then awaited, while component edits run inside Edt.
 */
package thought;

import static org.junit.jupiter.api.Assertions.*;
import static thought.TestSupport.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import LibManager.LibManagerDialog;
import util.TextBox;

/**
 * The jobs of the dialogs behind the Options, Help and Libraries menus, each driven as a user would.
 */
public class DialogJobsTest {

    /**
     * Replaced by the reload in the local library test, so stop() always reaches the state that is
     * still running.
     */
    ThoughtState TState;
    /**
     * JUnit gives each test a fresh directory, used here as the preferred directory and as the
     * place of the saved diagram.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void start() throws Exception {
        TState = Start(null);
    }

    @AfterEach
    void stop() throws Exception {
        Stop(TState);
    }

    /**
     * Later rather than Edt, because the item opens a modal dialog and the caller must go on to
     * find and drive it.
     */
    private void open(String menu) throws Exception {
        JMenuItem item = Menu(TState, menu);
        Later(item::doClick);
    }

    /**
     * Scans every showing window up to 200 times, 50 ms apart, so it fails after about ten
     * seconds; used where only a predicate can tell the window, such as the colour chooser or an
     * error message.
     */
    private static Window waitFor(Predicate<Window> p) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && p.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("dialog not shown");
    }

    /**
     * Preferences fields are found by their setName value, not by their label.
     */
    private static <T extends java.awt.Component> T named(Window w, Class<T> type, String name) {
        return Find(w, type, c -> name.equals(c.getName()));
    }

    // ---- Options > Font ----

    @SuppressWarnings("unchecked")
    private void chooseFont(String family, int style, int size, String button) throws Exception {
        open("Font");
        JDialog d = WaitWindow(JDialog.class);
        Edt(() -> {
            // The lists are told apart by their first element: an Integer list holds sizes, a list
            // starting with "Plain" holds styles and is picked by index, and any other list is
            // taken as the families. Font.BOLD, which is 1, therefore selects the style list's
            // second entry.
            for (JList<?> l : All(d, JList.class, l -> true)) {
                Object first = l.getModel().getElementAt(0);
                if (first instanceof Integer) {
                    ((JList<Integer>) l).setSelectedValue(size, true);
                } else if ("Plain".equals(first)) {
                    l.setSelectedIndex(style);
                } else {
                    ((JList<String>) l).setSelectedValue(family, true);
                }
            }
            return null;
        });
        // Both OK and Cancel are expected to close the dialog.
        Press(d, button);
        Flush();
        assertFalse(d.isShowing());
    }

    @Test
    void fontOkMakesLargerBoxesAndCancelChangesNothing() throws Exception {
        // The box size before any change, so OK can be shown to grow it and Cancel to leave it.
        int w = TState.ObjectWidth, h = TState.ObjectHeight;
        chooseFont("Serif", Font.BOLD, 24, "OK");
        assertEquals("Serif", TState.defFont.getFamily());
        assertEquals(Font.BOLD, TState.defFont.getStyle());
        assertEquals(24, TState.defFont.getSize());
        assertTrue(TState.ObjectHeight > h && TState.ObjectWidth > w, "boxes grow with the font");
        // The width follows the height by a factor of 1.6, truncated: a height of 50 gives a width
        // of 80.
        assertEquals((int) (TState.ObjectHeight * 1.6), TState.ObjectWidth);
        Font f = TState.defFont;
        w = TState.ObjectWidth;
        chooseFont("Monospaced", Font.PLAIN, 8, "Cancel");
        // Cancel must leave the very same Font object in place, not an equal new one.
        assertSame(f, TState.defFont);
        assertEquals(w, TState.ObjectWidth);
    }

    // ---- Options > Preferences ----

    @Test
    void preferencesOkAppliesSavesAndSurvivesARestart() throws Exception {
        // A font other than the default is set first, so the restart at the end can show that the
        // font was saved with the other preferences.
        Edt(() -> { TState.SwitchFont(new Font("Serif", Font.BOLD, 16)); return null; });
        Color green = new Color(10, 200, 30);
        open("Preferences");
        Preferences p = WaitWindow(Preferences.class);
        Later(named(p, JButton.class, "fillcolour")::doClick);
        // The colour chooser opens as its own dialog above Preferences; it is found as the showing
        // JDialog that holds a JColorChooser.
        Window chooser = waitFor(w -> w instanceof JDialog && !All((JDialog) w, JColorChooser.class, c -> true).isEmpty());
        Edt(() -> { Find(chooser, JColorChooser.class, c -> true).setColor(green); return null; });
        Press(chooser, "OK");
        Edt(() -> {
            named(p, JTextField.class, "defPath").setText(dir.toString());
            named(p, JSpinner.class, "spaceX").setValue(35);
            named(p, JSpinner.class, "spaceY").setValue(45);
            // The cleared default text is checked after the restart, where a new CHAPTER child
            // must get empty content.
            named(p, JTextField.class, "DefText9").setText("");
            named(p, JCheckBox.class, "ObjectDesignConfirm.OBJECTDELETE").setSelected(true);
            named(p, JCheckBox.class, "TreeGeneralConfirm.TREECOPY").setSelected(true);
            return null;
        });
        Press(p, "OK");
        Flush();
        assertFalse(p.isShowing());
        assertEquals(green, TState.fillcolour);
        assertEquals(35, TState.spaceX);
        assertEquals(45, TState.spaceY);
        assertEquals(dir.toString(), TState.defPath);
        assertEquals(ThoughtState.OBJECTDELETE, TState.ObjectDesignConfirm);
        assertEquals(ThoughtState.TREECOPY, TState.TreeGeneralConfirm);
        // The program starts in the design model, so ObjectActionConfirm takes the design bits
        // while TreeActionConfirm stays 0 even though TreeGeneralConfirm was set.
        assertEquals(ThoughtState.OBJECTDELETE, TState.ObjectActionConfirm, "the design model's bits are in force");
        assertEquals(0, TState.TreeActionConfirm, "not the general model's");
        // Two sibling Actions show the new spacing: the second sits ObjectWidth plus 35 to the
        // right of the first, and the first sits ObjectHeight plus 45 below the root.
        Stru root = TState.mainStru.GetRoot(), a = Add(TState, root, "Action"), b = Add(TState, root, "Action");
        assertEquals(TState.ObjectWidth + 35, b.xcoord - a.xcoord, "Horizontal space between siblings");
        assertEquals(TState.ObjectHeight + 45, a.ycoord - root.ycoord, "Vertical space between levels");

        // A second state is started while the first still runs, so the finally block must stop it.
        ThoughtState again = Edt(() -> Main.Start(null)); // reads the saved config, not a fresh one
        try {
            assertEquals(green, again.fillcolour);
            assertEquals(35, again.spaceX);
            assertEquals(45, again.spaceY);
            assertEquals(dir.toString(), again.defPath);
            assertEquals(ThoughtState.OBJECTDELETE, again.ObjectActionConfirm);
            assertEquals(ThoughtState.TREECOPY, again.TreeGeneralConfirm);
            assertEquals("Serif", again.defFont.getFamily(), "font family after a restart");
            assertEquals(Font.BOLD, again.defFont.getStyle());
            assertEquals(16, again.defFont.getSize());
            assertEquals(TState.ObjectWidth, again.ObjectWidth, "the same box size after a restart");
            assertEquals("", again.mainStru.AddChild(again.mainStru.GetRoot(), ThoughtState.CHAPTER).content, "a cleared last default text");
        } finally {
            Stop(again);
            // An empty config is written back so the preferences saved here do not reach later
            // tests.
            WriteConfig("");
        }
    }

    @Test
    void preferencesBlankDirectoryIsRefusedAndCancelChangesNothing() throws Exception {
        // The config file's time before the dialog opens; the same time at the end shows nothing
        // was written.
        long saved = TestSupport.ConfigFile().lastModified();
        open("Preferences");
        Preferences p = WaitWindow(Preferences.class);
        Edt(() -> {
            // A directory made only of spaces is treated as blank.
            named(p, JTextField.class, "defPath").setText("  ");
            named(p, JSpinner.class, "spaceX").setValue(99);
            return null;
        });
        JButton ok = Find(p, JButton.class, b -> "OK".equals(b.getText()));
        // Later, because the refusal is a modal message raised by the OK handler.
        Later(ok::doClick);
        Window error = waitFor(w -> w instanceof JDialog && "Preferences Error".equals(((JDialog) w).getTitle()));
        assertFalse(All((JDialog) error, JLabel.class, l -> "Please enter a default directory.".equals(l.getText())).isEmpty());
        Press(error, "OK");
        Flush();
        // After the refusal, Preferences stays open with its edits, and Cancel then throws them
        // away.
        assertTrue(p.isShowing(), "the dialog stays");
        Press(p, "Cancel");
        Flush();
        assertFalse(p.isShowing());
        // Both values are as they were at start, so the spaceX of 99 was never applied.
        assertEquals(20, TState.spaceX);
        assertEquals("", TState.defPath);
        assertEquals(saved, TestSupport.ConfigFile().lastModified(), "nothing saved");
    }

    // ---- Help > About ----

    @Test
    void aboutShowsTheVersionAndItsButtonClosesIt() throws Exception {
        open("About");
        CopyRightWindow w = WaitWindow(CopyRightWindow.class);
        assertFalse(All(w, TextBox.class, t -> ThoughtState.thoughtVersionstr.equals(t.getText())).isEmpty());
        // A TextBox without text reports zero preferred and minimum height even after
        // forcePreferredSize(200) and forceMinimumSize(200), so the sum is 0.
        assertEquals(0, (int) Edt(() -> {
            TextBox empty = new TextBox(TextBox.CENTER);
            w.getLayeredPane().add(empty);
            empty.forcePreferredSize(200);
            empty.forceMinimumSize(200);
            return empty.getPreferredSize().height + empty.getMinimumSize().height;
        }), "no text, no lines");
        Press(w, "OK");
        Flush();
        assertFalse(w.isShowing());
    }

    // ---- Libraries > Local ----

    private Stru sub(String name, String calledFrom) throws Exception {
        // Adds a LOCALSUB entry holding one ACTION under the local library root. When calledFrom
        // is given, it also adds a call with the same name under the main root ("Main") or inside
        // the named sub's entry, which gives the library table a use to count.
        return Edt(() -> {
            Stru e = TState.LocalLib.AddSub(TState.LocalLib.GetRoot(), ThoughtState.LOCALSUB);
            e.content = name;
            TState.LocalLib.AddChild(e, ThoughtState.ACTION);
            if (calledFrom != null) {
                Stru at = "Main".equals(calledFrom) ? TState.mainStru.GetRoot() : TState.LocalLib.FindSub(calledFrom);
                TState.mainStru.AddChild(at, ThoughtState.LOCALSUB).content = name;
            }
            TState.tp.rescale();
            return e;
        });
    }

    private JTable table(LibManagerDialog d) {
        return Find(d, JTable.class, t -> true);
    }

    /**
     * Matches the name in model column 0 and returns -1 when no row has it; the delete test uses
     * -1 to show that a row has gone.
     */
    private int row(JTable t, String name) {
        for (int i = 0; i < t.getRowCount(); i++) {
            if (name.equals(t.getModel().getValueAt(i, 0))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void localLibraryListsUsesAndMarkedUnusedSubIsGoneAfterSaveAndReopen() throws Exception {
        Stru used = sub("Used", "Main");
        Stru inner = sub("Inner", "Used");
        Stru unused = sub("Unused", null);
        open("Local");
        LibManagerDialog d = WaitWindow(LibManagerDialog.class);
        JTable t = table(d);
        assertEquals(3, t.getRowCount());
        // Each row holds a name, a use count and a delete tick: Used is called once from Main,
        // Inner once from inside Used, and Unused by nothing, so only Unused starts ticked.
        Object[][] expect = {{"Used", 1, false}, {"Inner", 1, false}, {"Unused", 0, true}};
        for (Object[] e : expect) {
            int r = row(t, (String) e[0]);
            assertEquals(e[1], t.getModel().getValueAt(r, 1), e[0] + " uses");
            assertEquals(e[2], t.getModel().getValueAt(r, 2), e[0] + " delete tick");
        }
        Edt(() -> { t.getModel().setValueAt(true, row(t, "Unused"), 2); return null; });
        Press(d, "OK");
        Flush();
        assertFalse(d.isShowing());
        // OK does not remove the marked sub; it adds DELSUBSTRU to its LOCALSUB type, and the sub
        // is found missing only after a save and a reload.
        assertEquals(ThoughtState.LOCALSUB + ThoughtState.DELSUBSTRU, unused.type);
        assertEquals(ThoughtState.LOCALSUB, used.type);
        assertEquals(ThoughtState.LOCALSUB, inner.type);

        String file = new File(dir.toFile(), "lib.tht").getPath();
        TState.filename = file;
        Edt(() -> { Menu(TState, "Save").doClick(); return null; });
        // The first state is stopped before the reload, and TState then points at the new one so
        // stop() ends it.
        Stop(TState);
        TState = Start(file);
        assertNull(TState.LocalLib.FindSub("Unused"), "the marked unused sub is gone");
        assertNotNull(TState.LocalLib.FindSub("Used"));
        assertNotNull(TState.LocalLib.FindSub("Inner"));
        // The call under the main root survives beside its library entry.
        assertEquals("Used", TState.mainStru.GetRoot().child.content);
    }

    @Test
    void deleteButtonRemovesAnUnusedSubAtOnceButNotAUsedOne() throws Exception {
        sub("Used", "Main");
        sub("Unused", null);
        open("Local");
        LibManagerDialog d = WaitWindow(LibManagerDialog.class);
        JTable t = table(d);
        Edt(() -> { t.setRowSelectionInterval(row(t, "Unused"), row(t, "Unused")); return null; });
        Press(d, "Delete");
        // Unlike the tick, Delete takes an unused sub out of the library at once, before OK.
        assertNull(TState.LocalLib.FindSub("Unused"), "removed at once");
        assertEquals(-1, row(t, "Unused"));
        Edt(() -> { t.setRowSelectionInterval(row(t, "Used"), row(t, "Used")); return null; });
        Press(d, "Delete");
        assertNotNull(TState.LocalLib.FindSub("Used"), "a used sub stays");
        // Only Used is left, because Delete on a used sub changes nothing.
        assertEquals(1, t.getRowCount());
        Press(d, "Cancel");
        Flush();
        assertFalse(d.isShowing());
    }
}
