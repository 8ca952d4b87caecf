/*
 * Drives file, model, subroutine and undo jobs through menus, the file chooser, message dialogs
 * and the panel. Results are checked through tree dumps, tool buttons, the title, the file name
 * and the state of the Undo and Redo items. restart() is the one place a new ThoughtState takes
 * over: it stops the old one and rereads root, so tests that reload from a file keep T and root on
 * the live program. dump and all() flatten every tree into a single string, so a whole state can
 * be compared before a save and after an open.
 */
package thought;

import static org.junit.jupiter.api.Assertions.*;
import static thought.TestSupport.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File, model, subroutine and undo jobs, driven through menus, dialogs and the panel.
 */
public class FileAndModelJobsTest {

    /**
     * Replaced only through restart(), so stop() reaches the last program started.
     */
    ThoughtState T;
    /**
     * Must be read again after any job that puts a new diagram in place.
     */
    Stru root;
    @TempDir
    Path dir;

    @BeforeEach
    void start() throws Exception {
        restart(Start(null));
    }

    @AfterEach
    void stop() throws Exception {
        Stop(T);
    }

    /**
     * Stops the old state only when there is one; start() calls this while T is still null.
     */
    private void restart(ThoughtState t) throws Exception {
        if (T != null) {
            Stop(T);
        }
        T = t;
        root = T.mainStru.GetRoot();
    }

    private String dump(Stru s) {
        // Writes each node as [type|content|EXcontent|EXStyle, then its children in order, then
        // "]", so an empty main root reads [0|Main|null|null].
        StringBuilder b = new StringBuilder("[" + s.type + "|" + s.content + "|" + s.EXcontent + "|" + s.EXStyle);
        for (Stru c = s.child; c != null; c = c.right) {
            b.append(dump(c));
        }
        return b.append(']').toString();
    }

    private String all() {
        // The main tree, local library and system library in that order, so a save and open that
        // loses any of them changes the string.
        return dump(T.mainStru.GetRoot()) + dump(T.LocalLib.GetRoot()) + dump(T.SysLib.GetRoot());
    }

    private File file(String name) {
        return dir.resolve(name).toFile();
    }

    /**
     * Edt runs the click on the event thread and waits for it; only for items that open no modal
     * dialog.
     */
    private void menu(String text) throws Exception {
        JMenuItem m = Menu(T, text);
        Edt(() -> { m.doClick(); return null; });
    }

    /** A menu item whose job opens a modal dialog: the first dialog it shows. */
    private JDialog open(String text) throws Exception {
        JMenuItem m = Menu(T, text);
        Later(m::doClick);
        return WaitWindow(JDialog.class);
    }

    /**
     * The file is approved inside the chooser, as its approve button would do.
     */
    private void choose(Window d, File f) throws Exception {
        Edt(() -> {
            JFileChooser c = Find(d, JFileChooser.class, x -> true);
            c.setSelectedFile(f);
            c.approveSelection();
            return null;
        });
        Flush();
    }

    /** Waits for a shown JOptionPane dialog (e.g. above another dialog). */
    private JDialog message() throws Exception {
        // Up to 200 polls, 50 ms apart, each scanning the windows on the event thread for a
        // showing JDialog that holds a JOptionPane; fails after about ten seconds.
        for (int i = 0; i < 200; i++) {
            JDialog d = Edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && !All((JDialog) w, JOptionPane.class, p -> true).isEmpty()) {
                        return (JDialog) w;
                    }
                }
                return null;
            });
            if (d != null) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    private String text(JDialog d) {
        return String.valueOf(Find(d, JOptionPane.class, p -> true).getMessage());
    }

    /** File > New, picking the model; a modified diagram is not saved. */
    private void newDiagram(String model) throws Exception {
        // Read before New is clicked, since only a modified diagram brings the Yes/No question,
        // which is answered No.
        boolean modified = T.GetModified();
        JDialog d = open("New");
        assertInstanceOf(SelectType.class, d);
        Edt(() -> { Find(d, JComboBox.class, c -> true).setSelectedItem(model); return null; });
        Press(d, "OK");
        if (modified) {
            Press(message(), "No");
        }
        Flush();
        root = T.mainStru.GetRoot();
    }

    private boolean showing(String tip) throws Exception {
        // Counts only buttons that are showing, matched by their tooltip.
        return Edt(() -> !All(T.tf, JButton.class, b -> b.isShowing() && tip.equals(b.getToolTipText())).isEmpty());
    }

    private AddSub askSub(Stru target, String name) throws Exception {
        // ClickLater, since the subroutine tool opens a modal AddSub; the name is typed into the
        // combo box's editor, not picked from its list.
        ClickLater(T, target);
        AddSub d = WaitWindow(AddSub.class);
        Edt(() -> { Find(d, JComboBox.class, c -> true).getEditor().setItem(name); return null; });
        return d;
    }

    /** Opens the Edit menu, clicks the item if given; "U" when Undo is enabled, "R" when Redo is. */
    private String edit(String item) throws Exception {
        return Edt(() -> {
            // Menu 1 of the bar is Edit; it is selected while Undo and Redo are read, as when a
            // user opens it, and unselected again after any click.
            javax.swing.JMenu edit = T.tf.getJMenuBar().getMenu(1);
            edit.setSelected(true);
            String s = (Menu(T, "Undo").isEnabled() ? "U" : "-") + (Menu(T, "Redo").isEnabled() ? "R" : "-");
            if (item != null) {
                Menu(T, item).doClick();
            }
            edit.setSelected(false);
            return s;
        });
    }

    private String undoRedo() throws Exception {
        return edit(null);
    }

    private void save(String name) throws Exception {
        T.filename = file(name).getPath();
        menu("Save");
    }

    /**
     * Redo with the Local Sub-routine tool turns the clicked box into a call and moves its body
     * into the local library.
     */
    private Stru localSub(Stru a) throws Exception {
        Tool(T, "Local Sub-routine");
        Tool(T, "Redo");
        Click(T, a);
        return a;
    }

    @Test
    void startWithAFileArgumentOpensIt() throws Exception {
        newDiagram("General");
        Add(T, root, "Sentence");
        Add(T, root, "Chapter");
        save("start.tht");
        restart(Start(file("start.tht").getPath()));
        // "7 9" is the Sentence and Chapter saved before, read back through the start argument
        // along with the General model.
        assertEquals("7 9", Kids(root));
        assertEquals(ThoughtState.MODELGENERAL, T.Model);
        assertTrue(showing("Sentence") && !showing("Action"));
        assertEquals(file("start.tht").getPath(), T.filename);
        assertEquals(T.thoughtTitle, T.tf.getTitle());
    }

    @Test
    void newInEachModelSwitchesTheToolsAndCancelKeepsTheDiagram() throws Exception {
        Add(T, root, "Action");
        newDiagram("General");
        assertEquals(ThoughtState.MODELGENERAL, T.Model);
        assertNull(root.child);
        assertTrue(showing("Sentence") && showing("Paragraph") && showing("Chapter"));
        assertFalse(showing("Action") || showing("Local Sub-routine") || showing("Null"));
        Add(T, root, "Sentence");
        Add(T, root, "Paragraph");
        assertEquals("7 8", Kids(root));
        // Cancel in the New dialog keeps the children and the very same root.
        Press(open("New"), "Cancel");
        Flush();
        assertEquals("7 8", Kids(root));
        assertSame(root, T.mainStru.GetRoot());
        newDiagram("Designer");
        assertEquals(ThoughtState.MODELSTRU, T.Model);
        assertNull(root.child);
        assertTrue(showing("Action") && !showing("Sentence"));
    }

    @Test
    void rightClickDrillsIntoParagraphAndChapterAndBack() throws Exception {
        newDiagram("General");
        Stru p = Add(T, root, "Paragraph");
        Stru c = Add(T, root, "Chapter");
        RightClick(T, p);
        // A right-click on a Paragraph makes it the top level under the drilled-in paragraph type.
        assertSame(p, T.mainStru.GetFirst());
        assertEquals(ThoughtState.DECOMPPARAGRAPH, p.type);
        assertEquals(" * " + T.thoughtTitle + " Level:1", T.tf.getTitle());
        Add(T, p, "Sentence");
        RightClick(T, p);
        assertSame(root, T.mainStru.GetFirst());
        // A second right-click returns to the root, with the added Sentence kept inside the
        // Paragraph.
        assertEquals("8(7) 9", Kids(root));
        RightClick(T, c);
        assertEquals(ThoughtState.DECOMPCHAPTER, T.mainStru.GetFirst().type);
        RightClick(T, c);
        assertSame(root, T.mainStru.GetFirst());
        assertEquals("8(7) 9", Kids(root));
        assertEquals(" * " + T.thoughtTitle, T.tf.getTitle());
    }

    @Test
    void saveAsAddsTheExtensionKeepsABackupAndOpenGivesAllBack() throws Exception {
        // Writes a config holding FileDesignConfirm=3 and starts a new program through Main.Start
        // to read it.
        WriteConfig("FileDesignConfirm=3\n");
        restart(Edt(() -> Main.Start(null)));
        Stru a = Add(T, root, "Action");
        Add(T, a, "Condition");
        Stru i = Add(T, root, "Iteration");
        Add(T, i, "Null");
        Stru c = Add(T, root, "Condition");
        // Content, EXcontent and EXStyle are set directly, so the dump after Open also checks that
        // these fields are written and read.
        c.content = "x > 1\nsecond\n\n\n";
        c.EXcontent = "if x > 1: pass";
        c.EXStyle = "text/python";
        // One local and one system call, so all three trees hold data.
        localSub(a);
        Tool(T, "System Sub-routine");
        Tool(T, "Redo");
        Click(T, i);
        String before = all();
        // "plan" given without an extension is saved as plan.tht.
        choose(open("Save As..."), file("plan"));
        File saved = file("plan.tht");
        assertTrue(saved.exists());
        assertEquals(saved.getPath(), T.filename);
        // Saving over the same file asks first; Yes writes it and keeps the earlier file as
        // plan.tht~, with no doubled extension.
        choose(open("Save As..."), saved);
        Press(message(), "Yes");
        Flush();
        assertTrue(file("plan.tht~").exists(), "backup of the first save");
        assertFalse(file("plan.tht.tht").exists());
        // A file that already exists, which No must leave unused as the program's file name.
        assertTrue(file("other.tht").createNewFile());
        choose(open("Save As..."), file("other.tht"));
        Press(message(), "No");
        Flush();
        assertEquals(saved.getPath(), T.filename, "No keeps the file");
        // A relative name is saved twice so the second save has a file to back up in the working
        // directory; the finally block deletes both files.
        T.filename = "relative-backup.tht";
        menu("Save");
        menu("Save");
        try {
            assertTrue(new File("relative-backup.tht~").exists(), "backup of a relative name");
        } finally {
            new File("relative-backup.tht").delete();
            new File("relative-backup.tht~").delete();
        }
        // A fresh program opens the saved file and must give back the very same dump of all three
        // trees.
        restart(Start(null));
        choose(open("Open"), saved);
        assertEquals(before, all());
        assertEquals(saved.getPath(), T.filename);
    }

    @Test
    void localSubroutineCallsShareOneEntryAndRefuseBadNames() throws Exception {
        Tool(T, "Local Sub-routine");
        // The spaces around the second name are trimmed, so both calls name "calc" and share one
        // library entry.
        Press(askSub(root, "calc"), "OK");
        Flush();
        Press(askSub(root, " calc "), "OK");
        Flush();
        assertEquals("4 4", Kids(root));
        assertEquals("calc", root.child.right.content);
        assertEquals("[0|Main|null|null[4|calc|null|null]]", dump(T.LocalLib.GetRoot()));

        AddSub d = askSub(root, "  ");
        // Later, because the refusal is a modal message raised by the OK handler.
        Later(() -> Find(d, JButton.class, b -> "OK".equals(b.getText())).doClick());
        JDialog m = message();
        assertEquals("A subroutine must have a name.", text(m));
        Press(m, "OK");
        Flush();
        assertTrue(d.isShowing(), "the dialog stays");
        Press(d, "Cancel");
        Flush();

        Tool(T, "System Sub-routine");
        // A System Sub-routine may not reuse a local name; nothing is added to either tree.
        Press(askSub(root, "calc"), "OK");
        m = message();
        assertEquals("Local and System subroutines must use unique names.", text(m));
        Press(m, "OK");
        Flush();
        assertEquals("4 4", Kids(root));
        assertNull(T.SysLib.GetRoot().child);

        // Redo with Local Sub-routine on a Null is refused with the missing-name message, and the
        // Null stays.
        Stru n = Add(T, root, "Null");
        Tool(T, "Local Sub-routine");
        Tool(T, "Redo");
        ClickLater(T, n);
        m = message();
        assertEquals("A subroutine must have a name.", text(m));
        Press(m, "OK");
        Flush();
        assertEquals("4 4 6", Kids(root));
    }

    @Test
    void undoAndRedoStepThroughTheAdds() throws Exception {
        // "--" means neither Undo nor Redo is enabled, so a fresh program has no history.
        assertEquals("--", undoRedo());
        Add(T, root, "Action");
        Add(T, root, "Condition");
        Add(T, root, "Iteration");
        // Two undos take back the Iteration and the Condition; one redo gives the Condition back.
        edit("Undo");
        edit("Undo");
        assertEquals("1", Kids(root));
        assertEquals("UR", undoRedo());
        edit("Redo");
        assertEquals("1 2", Kids(root));
    }

    @Test
    void undoOfAMovePutsTheObjectBack() throws Exception {
        Add(T, root, "Action");
        Add(T, root, "Condition");
        Add(T, root.child, "Iteration");
        Tool(T, "Move");
        Click(T, root.child);
        Place(T, root.child.right, ThoughtState.DIRRIGHT);
        assertEquals("3 2 1", Kids(root));
        // The first undo reverses the whole move, and the second one the Iteration added earlier.
        edit("Undo");
        assertEquals("1(3) 2", Kids(root));
        edit("Undo");
        assertEquals("1 2", Kids(root), "the move was one step");
    }

    @Test
    void saveAndOpenStartAFreshHistory() throws Exception {
        Add(T, root, "Action");
        assertEquals("U-", undoRedo());
        // Saving clears the history, so both items are disabled afterwards.
        save("one.tht");
        assertEquals("--", undoRedo());
        choose(open("Open"), file("one.tht"));
        root = T.mainStru.GetRoot();
        Add(T, root, "Condition");
        Add(T, root, "Iteration");
        // The diagram is modified, so Open first asks to save, and No leads on to the file
        // chooser.
        Press(open("Open"), "No");
        choose(WaitWindow(JDialog.class), file("one.tht"));
        root = T.mainStru.GetRoot();
        assertEquals("--", undoRedo());
        edit("Undo");
        assertEquals("1", Kids(root), "the previous diagram does not come back");
    }

    @Test
    void undoInsideASubroutineStaysInside() throws Exception {
        Stru a = Add(T, root, "Action");
        Add(T, a, "Condition");
        Add(T, root, "Null");
        RightClick(T, localSub(a));
        Stru top = T.mainStru.GetFirst();
        Add(T, top, "Iteration");
        assertEquals("2 3", Kids(top));
        edit("Undo");
        assertEquals("2", Kids(top));
        // Once the Iteration added inside is undone, only Redo is enabled: the conversion made
        // before drilling in is not undone from here.
        assertEquals("-R", undoRedo());
        edit("Undo");
        // A second undo leaves the drilled-in entry as it was, with its Condition.
        assertEquals("[24|Action|null|null[2|Condition|null|null]]", dump(T.mainStru.GetFirst()));
        RightClick(T, top);
        assertEquals("4 6", Kids(root));
        assertEquals("2", Kids(T.LocalLib.FindSub("Action")));
    }

    @Test
    void aMissingFileStartsEmpty() throws Exception {
        // A start argument naming a file that does not exist gives an empty, unmodified diagram.
        restart(Start(file("none.tht").getPath()));
        assertEquals("[0|Main|null|null]", dump(root));
        assertSame(root, T.mainStru.GetFirst());
        assertEquals(T.thoughtTitle, T.tf.getTitle());
    }

    @Test
    void aFailedSaveStaysModifiedAndAFailedOpenLeavesNoName() throws Exception {
        Add(T, root, "Action");
        // The "missing" directory is never made under dir, so the save cannot write.
        save("missing/plan.tht");
        assertTrue(T.GetModified(), "nothing was written");
        assertEquals("U-", undoRedo());
        File bad = file("bad.tht");
        java.nio.file.Files.writeString(bad.toPath(), "not a diagram");
        // The diagram is still modified, so Open asks first, and No leads on to the chooser.
        Press(open("Open"), "No");
        choose(WaitWindow(JDialog.class), bad);
        assertNull(T.filename, "a later Save does not write over the unread file");
    }

    @Test
    void saveWhileDrilledIntoAParagraphKeepsTheDiagram() throws Exception {
        newDiagram("General");
        Stru p = Add(T, root, "Paragraph");
        Add(T, root, "Chapter");
        RightClick(T, p);
        Add(T, p, "Sentence");
        // Saving while the Paragraph is the top level must still write the whole diagram from the
        // root.
        save("para.tht");
        restart(Start(file("para.tht").getPath()));
        // The Sentence is saved as the Paragraph's child, and the Chapter stays beside it under
        // the root.
        assertEquals("[0|Main|null|null[8|Paragraph|null|null[7|Sentence|null|null]][9|Chapter|null|null]]", dump(root));
    }

    @Test
    void saveWhileDrilledIntoAnEmptySubKeepsItsBody() throws Exception {
        Stru a = Add(T, root, "Action");
        // A childless Action becomes a sub with an empty body, and the Condition is added while
        // drilled in.
        RightClick(T, localSub(a));
        Add(T, T.mainStru.GetFirst(), "Condition");
        save("sub.tht");
        restart(Start(file("sub.tht").getPath()));
        assertEquals("2", Kids(T.LocalLib.FindSub("Action")));
    }

    @Test
    void emptyStackReturnsFromASystemSub() throws Exception {
        Stru a = Add(T, root, "Action");
        Add(T, a, "Condition");
        Tool(T, "System Sub-routine");
        Tool(T, "Redo");
        Click(T, a);
        RightClick(T, a);
        assertEquals(ThoughtState.DECOMPSYSSUB, T.mainStru.GetFirst().type);
        // EmptyStack returns from the drilled-in system sub to the root without throwing, and the
        // body stays in the system library.
        assertDoesNotThrow(() -> Edt(() -> { T.tp.EmptyStack(); return null; }));
        assertSame(root, T.mainStru.GetFirst());
        assertEquals("2", Kids(T.SysLib.FindSub("Action")));
    }

    @Test
    void newOrOpenWhileDrilledInLeavesNoLevel() throws Exception {
        Stru a = Add(T, root, "Action");
        Add(T, a, "Condition");
        save("drill.tht");
        RightClick(T, localSub(a));
        newDiagram("Designer");
        // The stack size and title right after New are kept in one string and checked together
        // with the Open case at the end.
        String afterNew = T.SubStack.size() + T.tf.getTitle();
        // Cleared so the Open half starts with no level, whatever New left behind.
        T.SubStack.clear();
        RightClick(T, localSub(Add(T, root, "Action")));
        Press(open("Open"), "No");
        choose(WaitWindow(JDialog.class), file("drill.tht"));
        // After New and after Open alike, the stack is empty and the title is plain: "0" followed
        // by thoughtTitle each time.
        assertEquals("0" + T.thoughtTitle + " 0" + T.thoughtTitle, afterNew + " " + T.SubStack.size() + T.tf.getTitle());
    }
}
