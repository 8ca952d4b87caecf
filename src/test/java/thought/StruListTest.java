/*
 * Checks the linked tree operations of StruList and the subroutine-library bookkeeping of
 * ThoughtState on a state built with no window. Each test gets fresh main, local and system lists
 * set into the state. Records are added through the helpers. Results are compared as bracketed
 * name strings from tree, which also asserts that every parent and left link agrees with the child
 * and right chain. FindBox is tested on records placed at fixed coordinates. The library tests
 * build calls in the main tree and in library bodies, then count uses, delete marked entries, and
 * find, rename and retype subroutines.
 */
package thought;

import static org.junit.jupiter.api.Assertions.*;
import static thought.ThoughtState.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of the record lists and the subroutine libraries, on a ThoughtState without a window.
 */
public class StruListTest {

    ThoughtState TState;
    StruList main, local, sys;
    Stru root;

    @BeforeEach
    void setUp() {
        TState = new ThoughtState();
        // The lists are set into the state because getLibList and DeleteMarked read the libraries
        // and the main tree from it.
        main = TState.mainStru = new StruList(TState, 1);
        local = TState.LocalLib = new StruList(TState, 2);
        sys = TState.SysLib = new StruList(TState, 3);
        root = main.GetRoot();
    }

    /**
     * Adds under a main-tree record and replaces the default text, so tree can name the record.
     */
    private Stru add(Stru under, int type, String name) {
        Stru s = main.AddChild(under, type);
        s.content = name;
        return s;
    }

    /** Names of the children, nested in brackets; asserts every link below s agrees. */
    private String tree(Stru s) {
        StringBuilder b = new StringBuilder();
        Stru prev = null;
        // Walks the siblings by right links and keeps the previous one, so a wrong left or parent
        // link fails at the first bad record.
        for (Stru c = s.child; c != null; prev = c, c = c.right) {
            assertSame(s, c.parent, c.content + ".parent");
            assertSame(prev, c.left, c.content + ".left");
            // Example: root with a (holding a1 and a2) and then b gives "a(a1 a2) b"; trim drops
            // the trailing space.
            b.append(c.content).append(c.child == null ? "" : "(" + tree(c) + ")").append(' ');
        }
        return b.toString().trim();
    }

    private String rootTree() {
        // tree checks only the records below its start, so the root's own parent and sibling links
        // are checked here.
        assertNull(root.parent);
        assertNull(root.left);
        assertNull(root.right);
        return tree(root);
    }

    // ---- links ----

    @Test
    void eachInsertKeepsTheLinksConsistent() {
        Stru a = add(root, ACTION, "a");
        Stru b = add(root, ACTION, "b");
        add(a, ACTION, "a1");
        add(a, ACTION, "a2");
        // AddParent puts p in b's place with b as its only child.
        main.AddParent(b, INTERATE).content = "p";
        assertEquals("a(a1 a2) p(b)", rootTree());
        // InsertChild moves all of a's children under the new record i, which becomes a's only
        // child.
        main.InsertChild(a, CONDITION).content = "i";
        assertEquals("a(i(a1 a2)) p(b)", rootTree());
        Stru l = main.AddLeft(a, CONDITION);
        assertSame(l, root.child, "a left of the first child is the parent's first child");
        assertEquals("Condition", l.content, "new records get their type's default text");
        l.content = "l";
        main.AddRight(a, NULL).content = "r";
        main.AddRight(b, NULL).content = "rb";
        main.AddParent(l, ACTION).content = "pl";
        assertEquals("pl(l) a(i(a1 a2)) r p(b rb)", rootTree());
        // DIRLEFT inserts d3 as b's left sibling; DIRDOWN then adds d2 as b's child.
        main.InsertDirection(b, ACTION, DIRLEFT).content = "d3";
        main.InsertDirection(b, ACTION, DIRDOWN).content = "d2";
        assertEquals("pl(l) a(i(a1 a2)) r p(d3 b(d2) rb)", rootTree());
    }

    @Test
    void moveStruLeavesChildrenBehindAndMoveTreeTakesThem() {
        Stru a = add(root, ACTION, "a");
        add(a, ACTION, "a1");
        add(a, ACTION, "a2");
        Stru b = add(root, ACTION, "b");
        Stru c = add(root, ACTION, "c");
        // MoveStru takes a alone to the right of b, and its children a1 and a2 stay where a was.
        main.MoveStru(b, a, DIRRIGHT);
        assertEquals("a1 a2 b a c", rootTree());
        assertNull(a.child);
        Stru a1 = root.child;
        add(a, CONDITION, "x");
        // MoveTree takes a with its child x to the right of c.
        main.MoveTree(c, a, DIRRIGHT);
        assertEquals("a1 a2 b c a(x)", rootTree());
        // DIRDOWN makes a, with x, a child of a1.
        main.MoveTree(a1, a, DIRDOWN);
        assertEquals("a1(a(x)) a2 b c", rootTree());
        main.MoveTree(b, a, DIRLEFT);
        assertEquals("a1 a2 a(x) b c", rootTree());
        // DIRUP puts c in a1's place, with a1 as its child.
        main.MoveStru(a1, c, DIRUP);
        assertEquals("c(a1) a2 a(x) b", rootTree());
    }

    @Test
    void deletesSpliceTheTreeAndKeepTheRemovedRightLink() {
        Stru a = add(root, ACTION, "a");
        add(a, ACTION, "a1");
        add(a, ACTION, "a2");
        Stru b = add(root, ACTION, "b");
        Stru b1 = add(b, ACTION, "b1");
        add(b1, ACTION, "b11");
        Stru c = add(root, ACTION, "c");
        // DeleteStru splices a's children into its place; DeleteTree later removes b1 together
        // with b11.
        main.DeleteStru(a);
        assertEquals("a1 a2 b(b1(b11)) c", rootTree());
        assertSame(b, a.right, "the removed record's right link stays readable");
        main.DeleteStru(b);
        assertEquals("a1 a2 b1(b11) c", rootTree());
        assertSame(c, b.right);
        main.DeleteTree(b1);
        assertEquals("a1 a2 c", rootTree());
        assertSame(c, b1.right);
        Stru a1 = root.child;
        main.DeleteTree(a1);
        assertEquals("a2 c", rootTree());
        main.DeleteStru(c);
        assertEquals("a2", rootTree());
        // The root has no parent, so DeleteStru leaves it as it is.
        main.DeleteStru(root);
        assertEquals("a2", rootTree(), "DeleteStru leaves a record with no parent as it is");
        // Built by hand outside every list; DeleteTree still clears its child.
        Stru drilled = new Stru(DECOMPLOCALSUB, TState);
        drilled.child = new Stru(ACTION, TState);
        drilled.child.parent = drilled;
        main.DeleteTree(drilled);
        assertNull(drilled.child);
        main.DeleteTree(root);
        assertNull(root.child, "the root loses only its children");
        assertSame(root, main.GetRoot());
    }

    @Test
    void copyTreeMakesADeepCopyOfNewRecords() {
        Stru a = add(root, ACTION, "a");
        Stru a1 = add(a, CONDITION, "a1");
        add(a1, INTERATE, "x");
        add(a, NULL, "a2");
        a.EXcontent = "code";
        a.EXStyle = "text/c";
        a.flags = 3;
        Stru b = add(root, ACTION, "b");
        // CopyTree puts a deep copy of a, including its code text, style and flags, to the right
        // of b.
        Stru copy = main.CopyTree(b, a, DIRRIGHT);
        assertEquals("a(a1(x) a2) b a(a1(x) a2)", rootTree());
        assertEquals("code", copy.EXcontent);
        assertEquals("text/c", copy.EXStyle);
        assertEquals(3, copy.flags);
        Set<Integer> ids = new HashSet<>();
        // Four originals and four copies must give eight different Ids.
        for (Stru s : new Stru[] {a, a1, a1.child, a1.right, copy, copy.child, copy.child.child, copy.child.right}) {
            assertTrue(ids.add(s.Id), "every copied record is new");
        }
        copy.child.content = "changed";
        assertEquals("a1", a1.content);
        // CopyStru puts a copy of a alone on b's DIRDOWN side, as b's child.
        Stru single = main.CopyStru(b, a, DIRDOWN);
        assertNull(single.child, "CopyStru copies no children");
        assertEquals("a(a1(x) a2) b(a) a(changed(x) a2)", rootTree());
    }

    // ---- FindBox ----

    private Stru at(Stru s, int x, int y) {
        s.xcoord = x;
        s.ycoord = y;
        return s;
    }

    private Stru find(Stru s) {
        // A point one pixel inside the box's left edge and one pixel above its bottom edge,
        // shifted by the view offsets.
        return main.FindBox(TState, root, s.xcoord + TState.offsetX + 1, s.ycoord + TState.offsetY + TState.ObjectHeight - 1);
    }

    @Test
    void findBoxFindsOnlyTheDrawnBoxUnderThePoint() {
        // A nonzero offsetX shows that FindBox takes the offset into account.
        TState.offsetX = 7;
        at(root, 300, 0);
        Stru a = at(add(root, ACTION, "a"), 0, 100);
        Stru deep = at(add(at(add(a, CONDITION, "c"), 0, 200), INTERATE, "i"), 0, 300);
        Stru call = at(add(root, LOCALSUB, "s"), 150, 100);
        Stru nul = at(add(root, NULL, ""), 300, 100);
        Stru par = at(add(root, PARAGRAPH, "p"), 450, 100);
        Stru marked = at(add(root, LOCALSUB + DELSUBSTRU, "m"), 600, 100);
        assertSame(root, find(root));
        assertSame(a, find(a));
        assertSame(deep, find(deep), "a grandchild of decomposable boxes");
        assertSame(call, find(call));
        // Children of a call, a NULL record, a paragraph and a marked call are not searched, so
        // FindBox returns null even at the child's own spot.
        for (Stru hidden : new Stru[] {call, nul, par, marked}) {
            Stru kid = at(add(hidden, ACTION, "k"), hidden.xcoord, 400);
            assertNull(find(kid), "a child of " + hidden.content + " is not drawn");
        }
        assertNull(main.FindBox(TState, root, 2000, 2000));
        // A point at x = left + ObjectWidth is past the box, so the right edge does not count as
        // inside.
        assertNull(main.FindBox(TState, root, a.xcoord + TState.offsetX + TState.ObjectWidth, a.ycoord + TState.offsetY + 1),
                "the right edge is outside");
    }

    // ---- subroutine libraries ----

    private Stru entry(StruList lib, int type, String name) {
        Stru e = lib.AddSub(lib.GetRoot(), type);
        e.content = name;
        return e;
    }

    /**
     * Returns the getLibList row whose first column equals name, skipping null rows, or null if
     * none matches.
     */
    private Object[] row(boolean isSys, String name) {
        for (Object[] r : TState.getLibList(isSys)) {
            if (r != null && name.equals(r[0])) {
                return r;
            }
        }
        return null;
    }

    private void assertUses(boolean isSys, String name, int uses) {
        Object[] r = row(isSys, name);
        assertNotNull(r, name);
        // Column 1 holds the use count and column 2 whether that count is zero.
        assertEquals(uses, r[1], name + " uses");
        assertEquals(uses == 0, r[2], name + " unused");
    }

    @Test
    void usageCountsCallsInMainAndOtherBodiesButNotTheOwnBody() {
        // Only the first line names the called subroutine, so this counts as a call to L1.
        add(root, LOCALSUB, "L1\nmore");
        add(add(root, ACTION, "a"), LOCALSUB, "L1");
        Stru l1 = entry(local, LOCALSUB, "L1");
        add(l1, LOCALSUB, "L1");
        add(l1, LOCALSUB, "L2");
        entry(local, LOCALSUB, "L2");
        entry(local, LOCALSUB + DELSUBSTRU, "L3");
        Stru s1 = entry(sys, SYSSUB, "S1");
        add(root, SYSSUB, "S1");
        add(s1, SYSSUB, "S3");
        entry(sys, SYSSUB, "S3");
        // Three local rows, one for the marked L3 as well.
        assertEquals(3, TState.getLibList(false).length);
        // L1 has two uses: this call and the one under a. The call in its own body is not counted.
        assertUses(false, "L1", 2);
        assertUses(false, "L2", 1);
        assertUses(false, "L3", 0);
        assertUses(true, "S1", 1);
        // S3's one use is the call in S1's body.
        assertUses(true, "S3", 1);
    }

    @Test
    void deleteMarkedRemovesUnusedSystemSubsAndUnmarksUsedOnes() {
        add(root, SYSSUB, "used");
        Stru used = entry(sys, SYSSUB + DELSUBSTRU, "used");
        entry(sys, SYSSUB + DELSUBSTRU, "gone1");
        entry(sys, SYSSUB + DELSUBSTRU, "gone2");
        Stru kept = entry(sys, SYSSUB, "kept");
        Stru viaLocal = entry(sys, SYSSUB + DELSUBSTRU, "viaLocal");
        add(entry(local, LOCALSUB, "L"), SYSSUB, "viaLocal");
        // DeleteMarked removes gone1 and gone2, which nothing calls. It clears the mark on used
        // and viaLocal, which are called from main and from a local body.
        TState.DeleteMarked();
        assertEquals("used kept viaLocal", tree(sys.GetRoot()));
        assertEquals(SYSSUB, used.type);
        assertEquals(SYSSUB, kept.type);
        assertEquals(SYSSUB, viaLocal.type);
    }

    @Test
    void deleteMarkedRemovesUnusedLocalSubsFromTheLocalLibrary() {
        add(root, LOCALSUB, "used");
        Stru used = entry(local, LOCALSUB + DELSUBSTRU, "used");
        entry(local, LOCALSUB + DELSUBSTRU, "gone");
        Stru self = entry(local, LOCALSUB + DELSUBSTRU, "self");
        add(self, LOCALSUB, "self");
        entry(local, LOCALSUB, "kept");
        TState.DeleteMarked();
        // gone and self are removed, since a call from a subroutine's own body is not a use.
        assertEquals("used kept", tree(local.GetRoot()));
        assertNull(local.FindSub("gone"));
        assertEquals(LOCALSUB + DELSUBSTRU, used.type, "a used local sub keeps its mark");
        // The local pass adds nothing to the system library.
        assertNull(sys.GetRoot().child);
    }

    @Test
    void findRenameAndRetypeGoByTheFirstLine() {
        Stru calc = entry(local, LOCALSUB, "Calc\nsecond line");
        Stru print = entry(local, LOCALSUB + DELSUBSTRU, "Print");
        // FindSub compares first lines only: a second line on either side is ignored, but the
        // prefix Cal does not match.
        assertSame(calc, local.FindSub("Calc"));
        assertSame(calc, local.FindSub("Calc\nother"));
        assertSame(print, local.FindSub("Print"), "marked entries are found");
        assertNull(local.FindSub("Cal"));

        Stru c1 = add(root, LOCALSUB, "Calc\nx");
        Stru a = add(root, ACTION, "Calc");
        Stru c2 = add(a, LOCALSUB, "Calc");
        Stru other = add(a, LOCALSUB, "Calculate");
        Stru drilled = add(root, DECOMPLOCALSUB, "Calc");
        // ReTypeSub changes to SYSSUB only the LOCALSUB calls under root whose first line is Calc.
        // Actions, other names and DECOMPLOCALSUB records keep their types.
        main.ReTypeSub(root, "Calc\ny", SYSSUB);
        assertEquals(SYSSUB, c1.type);
        assertEquals(SYSSUB, c2.type);
        assertEquals(ACTION, a.type, "only calls change type");
        assertEquals(LOCALSUB, other.type);
        assertEquals(DECOMPLOCALSUB, drilled.type);

        // RenameSub replaces the whole text of calls and DECOMPLOCALSUB records named Calc, so c1
        // loses its second line.
        main.RenameSub("Calc", "Sum");
        for (Stru s : new Stru[] {c1, c2, drilled}) {
            assertEquals("Sum", s.content);
        }
        assertEquals("Calc", a.content, "an action is not a subroutine");
        local.RenameSub("Print", "Out");
        // The three-argument form is given the library root to search from.
        local.RenameSub(local.GetRoot(), "Calc", "Sum");
        assertEquals("Out", print.content, "a marked entry is renamed");
        assertEquals("Sum", calc.content);
    }
}
