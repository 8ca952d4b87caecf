/*
 * Drives each tool-bar editing job on a started design diagram by choosing tools and then
 * clicking, placing or right-clicking boxes, and reads the tree back through Kids. Kids writes
 * each child's type number with its own children in brackets: "1(3) 2" is an Action holding an
 * Iteration, followed by a Condition. Each test gets a fresh ThoughtState in start(), with its
 * main root in root, and stop() hands it to Stop. The title, box types and box size are also
 * checked.
 */
package thought;

import static org.junit.jupiter.api.Assertions.*;
import static thought.TestSupport.*;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The editing jobs of the tool bar, each through mouse presses on the started program's panel.
 */
public class EditJobsTest {

    ThoughtState TState;
    /**
     * Read once in start(); no test here replaces the diagram.
     */
    Stru root;

    @BeforeEach
    void start() throws Exception {
        TState = Start(null);
        root = TState.mainStru.GetRoot();
    }

    @AfterEach
    void stop() throws Exception {
        Stop(TState);
    }

    @Test
    void startShowsAnEmptyDesignDiagram() throws Exception {
        // A fresh start holds only the root "Main", which is also the shown top level, in the
        // design model under the plain title.
        assertEquals("Main", root.content);
        assertNull(root.child);
        assertSame(root, TState.mainStru.GetFirst());
        assertEquals(ThoughtState.MODELSTRU, TState.Model);
        assertEquals(TState.thoughtTitle, TState.tf.getTitle());
        assertTrue(Find(TState.tf, javax.swing.JButton.class, b -> "Null".equals(b.getToolTipText())).isShowing());
    }

    @Test
    void addByClickAppendsChildrenOfTheChosenType() throws Exception {
        Stru a = Add(TState, root, "Action");
        Stru c = Add(TState, root, "Condition");
        Add(TState, a, "Iteration");
        assertEquals("1(3) 2", Kids(root));
        assertEquals("Condition", c.content);
        // Any change puts " * " in front of the title.
        assertEquals(" * " + TState.thoughtTitle, TState.tf.getTitle());
    }

    @Test
    void addUnderANullIsRefused() throws Exception {
        // A Null box takes no children: clicking it with the Action tool adds nothing.
        Stru n = Add(TState, root, "Null");
        Tool(TState, "Action");
        Click(TState, n);
        assertNull(n.child);
    }

    @Test
    void insertByEachArrow() throws Exception {
        Stru a = Add(TState, root, "Action");
        Tool(TState, "Insert");
        Tool(TState, "Condition");
        // With Insert and Condition, placing left and then right of a puts a new Condition on each
        // side of it.
        Place(TState, a, ThoughtState.DIRLEFT);
        Place(TState, a, ThoughtState.DIRRIGHT);
        assertEquals("2 1 2", Kids(root));
        Tool(TState, "Iteration");
        // Down adds an Iteration under a, and up puts a new Iteration between the root and a,
        // giving "2 3(1(3)) 2".
        Place(TState, a, ThoughtState.DIRDOWN);
        Place(TState, a, ThoughtState.DIRUP);
        assertEquals("2 3(1(3)) 2", Kids(root));
        assertEquals(1, a.type, "the marked box gets its own type back");
    }

    @Test
    void copyAndCopyTree() throws Exception {
        Stru a = Add(TState, root, "Action");
        Stru b = Add(TState, root, "Condition");
        Add(TState, a, "Iteration");
        Tool(TState, "Copy");
        Click(TState, a);
        // Copy takes only the clicked box, so the copy placed right of b has no Iteration.
        Place(TState, b, ThoughtState.DIRRIGHT);
        assertEquals("1(3) 2 1", Kids(root));
        Tool(TState, "Copy Tree");
        Click(TState, a);
        // Copy Tree brings the Iteration along, and down places the copy as b's child.
        Place(TState, b, ThoughtState.DIRDOWN);
        assertEquals("1(3) 2(1(3)) 1", Kids(root));
        assertFalse(a.selected || a.child.selected, "the source is unmarked again");
    }

    @Test
    void moveAndMoveTree() throws Exception {
        Stru a = Add(TState, root, "Action");
        Stru b = Add(TState, root, "Condition");
        Add(TState, a, "Iteration");
        Tool(TState, "Move");
        Click(TState, a);
        Place(TState, b, ThoughtState.DIRRIGHT);
        // The Iteration moves up into a's old place at the front of the row.
        assertEquals("3 2 1", Kids(root), "a moved object leaves its children behind");
        Tool(TState, "Move Tree");
        Click(TState, b);
        // Move Tree carries b, and down makes it a child of a, leaving "3 1(2)".
        Place(TState, a, ThoughtState.DIRDOWN);
        assertEquals("3 1(2)", Kids(root));
    }

    @Test
    void moveTreeOntoItsOwnChildIsRefused() throws Exception {
        Stru a = Add(TState, root, "Action");
        Stru c = Add(TState, a, "Condition");
        Tool(TState, "Move Tree");
        Click(TState, a);
        // ClickLater, because the refusal is a modal message that must be answered before the
        // click can finish.
        ClickLater(TState, c);
        JDialog refused = WaitWindow(JDialog.class);
        Press(refused, "OK");
        Flush();
        assertEquals("1(2)", Kids(root));
    }

    @Test
    void deleteAndDeleteTree() throws Exception {
        Stru a = Add(TState, root, "Action");
        Add(TState, a, "Condition");
        Add(TState, a, "Iteration");
        Stru b = Add(TState, root, "Null");
        Tool(TState, "Delete");
        Click(TState, a);
        assertEquals("2 3 6", Kids(root), "children take the deleted object's place");
        Tool(TState, "Delete Tree");
        Click(TState, b);
        assertEquals("2 3", Kids(root));
        // With Delete Tree still chosen, a click on the root removes all of its children.
        Click(TState, root);
        assertNull(root.child);
        assertSame(root, TState.mainStru.GetRoot(), "the root keeps itself");
    }

    @Test
    void redoChangesTheTypeAndMakesAndUndoesASubroutine() throws Exception {
        Stru a = Add(TState, root, "Action");
        Add(TState, a, "Condition");
        Tool(TState, "Iteration");
        Tool(TState, "Redo");
        Click(TState, a);
        // Redo with Iteration chosen changes a's type to 3 and keeps its child.
        assertEquals(3, a.type);
        Tool(TState, "Local Sub-routine");
        Tool(TState, "Redo");
        // Redo with Local Sub-routine turns a into a call of type 4 and moves its children into a
        // library entry named after its content, "Action".
        Click(TState, a);
        assertEquals(4, a.type);
        assertNull(a.child, "the body moved into the library");
        Stru entry = TState.LocalLib.FindSub("Action");
        assertEquals("2", Kids(entry));
        Tool(TState, "Action");
        Tool(TState, "Redo");
        // Redo with Action on the call brings the Action back, with the library body as its child.
        Click(TState, root.child);
        assertEquals("1(2)", Kids(root), "the body comes back in place of the call");
    }

    @Test
    void rightClickDrillsIntoASubroutineAndBack() throws Exception {
        Stru a = Add(TState, root, "Action");
        Add(TState, a, "Condition");
        Tool(TState, "Local Sub-routine");
        Tool(TState, "Redo");
        Click(TState, a);
        // A right-click on a call shows its library entry as the top level.
        RightClick(TState, a);
        Stru top = TState.mainStru.GetFirst();
        assertEquals(ThoughtState.DECOMPLOCALSUB, top.type);
        assertEquals("2", Kids(top));
        // The title gains " * " and " Level:1", 3 plus 8 characters, which makes 11.
        assertEquals(TState.thoughtTitle.length() + 11, TState.tf.getTitle().length(), "title shows Level:1");
        Add(TState, top, "Action");
        RightClick(TState, top);
        assertSame(root, TState.mainStru.GetFirst());
        assertEquals("2 1", Kids(TState.LocalLib.FindSub("Action")), "the body edited inside is kept");
    }

    @Test
    void editSetsTheFourLines() throws Exception {
        Stru a = Add(TState, root, "Action");
        Tool(TState, "Edit");
        // ClickLater, because the Edit tool opens a modal EditForm.
        ClickLater(TState, a);
        JDialog form = WaitWindow(EditForm.class);
        Edt(() -> {
            java.util.List<JTextField> lines = All(form, JTextField.class, f -> true);
            // The fields are sorted by their height on the screen, so the first two are the form's
            // first and second lines.
            lines.sort(java.util.Comparator.comparingInt(f -> f.getLocationOnScreen().y));
            lines.get(0).setText("read");
            lines.get(1).setText("input");
            return null;
        });
        Press(form, "OK");
        Flush();
        // The content holds four lines, each ending in a newline, with the two unset lines empty;
        // the syntax style in force is copied to the box.
        assertEquals("read\ninput\n\n\n", a.content);
        assertEquals(TState.SyntaxStyle, a.EXStyle);
    }

    @Test
    void editOfASubCallWhoseLinesWereSavedBlankClosesOnOk() throws Exception {
        Stru a = Add(TState, root, "Action");
        Tool(TState, "Local Sub-routine");
        Tool(TState, "Redo");
        Click(TState, a);
        Tool(TState, "Edit");
        // The second round opens the form on lines that were already saved blank, and OK must
        // still close it.
        for (int i = 0; i < 2; i++) {
            ClickLater(TState, a);
            JDialog form = WaitWindow(EditForm.class);
            Edt(() -> { All(form, JTextField.class, f -> true).forEach(f -> f.setText("")); return null; });
            Press(form, "OK");
            Flush();
            assertFalse(form.isShowing());
        }
        assertEquals("\n\n\n\n", a.content);
    }

    @Test
    void plusAndMinusZoomTheBoxes() throws Exception {
        int width = TState.ObjectWidth;
        Edt(() -> {
            TState.tf.toFront();
            TState.tf.requestFocus();
            return null;
        });
        // Waits up to 100 times 50 ms for this frame to become active.
        for (int i = 0; i < 100 && !Edt(TState.tf::isActive); i++) {
            Thread.sleep(50); // keys go to the active frame, not the last test's
        }
        // Key-typed events go through the focus manager as typed keys would; two '+' and one '-'
        // leave one net step of enlargement.
        for (char key : new char[] {'+', '+', '-'}) {
            Edt(() -> {
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(new java.awt.event.KeyEvent(TState.tf,
                        java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, key));
                return null;
            });
        }
        assertEquals(width + 10, TState.ObjectWidth);
        // The height follows the width over 1.6, truncated: a width of 90 gives 56.
        assertEquals((int) (TState.ObjectWidth / 1.6), TState.ObjectHeight);
    }
}
