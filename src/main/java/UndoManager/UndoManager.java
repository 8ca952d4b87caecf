package UndoManager;

import java.util.Objects;
import thought.*;

/**
 * Undo history of the design model. The root's children of UndoStruList are the snapshots,
 * oldest first: each a deep copy of a view's top record (same Id) with its subtree. point is the
 * index of the snapshot that matches the shown tree, or the count when the tree is newer than all.
 */
public class UndoManager {

    public StruList UndoStruList;
    private final ThoughtState TState;
    /**
     * Stays between 0 and Count(). It equals Count() right after UndoADD.
     */
    private int point = 0;

    // Runs while ThoughtState is still being built, so only the list is made here.
    public UndoManager(ThoughtState TState) {
        this.TState = TState;
        UndoStruList = new StruList(TState, 0);
    }

    /**
     * Drops the snapshots from the current point on and appends one of top.
     */
    public void UndoADD(Stru top) {
        // After an undo, a new change drops the snapshots Redo could still reach. Example: 5
        // snapshots with point 2 leave 2, then 3 after the append, and point becomes 3.
        Truncate(point);
        Append(Copy(top));
        point = Count();
    }

    public boolean CanUNDO(Stru top) {
        // Only snapshots with the same Id as top count, so snapshots of other views are stepped
        // over.
        return Find(top, point - 1, -1) >= 0;
    }

    public boolean CanREDO(Stru top) {
        return Find(top, point + 1, 1) >= 0;
    }

    /**
     * At the newest point the current tree is kept first, so Redo can come back to it.
     */
    public void UndoUNDO(Stru top) {
        int i = Find(top, point - 1, -1);
        if (i < 0) {
            return;
        }
        // Example: with 3 snapshots and point 3, the tree is appended as index 3 and point moves
        // to i. Redo can then find index 3.
        if (point == Count()) {
            Append(Copy(top));
        }
        point = i;
        Restore(top, Get(i));
    }

    public void UndoREDO(Stru top) {
        int i = Find(top, point + 1, 1);
        if (i < 0) {
            return;
        }
        point = i;
        Restore(top, Get(i));
    }

    /**
     * Called just before SetModified on a move: a newest snapshot that equals the tree as it is
     * now is dropped, since SetModified takes the same one again.
     */
    public void CheckDualUndo(Stru moved) {
        Stru top = moved;
        while (top.parent != null) {
            top = top.parent;
        }
        // Only when no undo has been taken, that is, when point is at the end.
        if (point > 0 && point == Count() && Same(Get(point - 1), top)) {
            point--;
            Truncate(point);
        }
    }

    //---- the snapshot list ------------------------------------------------

    private Stru Get(int i) {
        Stru snap = UndoStruList.GetRoot().child;
        // i must be below Count(); past the last snapshot the walk reaches null.
        for (; i > 0; i--) {
            snap = snap.right;
        }
        return snap;
    }

    private int Count() {
        int count = 0;
        for (Stru snap = UndoStruList.GetRoot().child; snap != null; snap = snap.right) {
            count++;
        }
        return count;
    }

    // Index of the nearest snapshot of top from i on, stepping by step; -1 when there is none.
    private int Find(Stru top, int i, int step) {
        for (int count = Count(); i >= 0 && i < count; i += step) {
            if (Get(i).Id == top.Id) {
                return i;
            }
        }
        return -1;
    }

    // Drops the snapshots from index i on.
    private void Truncate(int i) {
        if (i == 0) {
            UndoStruList.DeleteTree(UndoStruList.GetRoot());
        } else if (i < Count()) {
            // Cutting the link after index i - 1 drops the rest. An i at or past Count() leaves
            // the list as it is.
            Get(i - 1).right = null;
        }
    }

    private void Append(Stru snap) {
        Stru root = UndoStruList.GetRoot();
        snap.parent = root;
        if (root.child == null) {
            root.child = snap;
        } else {
            Stru last = Get(Count() - 1);
            last.right = snap;
            // Snapshots are linked both ways, and the new one is always last.
            snap.left = last;
        }
    }

    //---- copying and comparing --------------------------------------------

    // A deep copy keeping the Ids; the copies give back the Ids they took from the counter.
    private Stru Copy(Stru src) {
        Stru n = new Stru(src.type, TState);
        TState.id--;
        n.Id = src.Id;
        n.flags = src.flags;
        n.content = src.content;
        n.EXcontent = src.EXcontent;
        n.EXStyle = src.EXStyle;
        CopyChildren(src, n);
        return n;
    }

    // dst's children become fresh copies of src's children.
    private void CopyChildren(Stru src, Stru dst) {
        Stru last = null;
        // Old children are dropped first, so the copies replace them rather than add to them.
        dst.child = null;
        for (Stru c = src.child; c != null; c = c.right) {
            Stru n = Copy(c);
            n.parent = dst;
            n.left = last;
            if (last == null) {
                dst.child = n;
            } else {
                last.right = n;
            }
            last = n;
        }
    }

    // The shown top takes the snapshot's content and a fresh copy of its children.
    private void Restore(Stru top, Stru snap) {
        top.flags = snap.flags;
        top.content = snap.content;
        top.EXcontent = snap.EXcontent;
        top.EXStyle = snap.EXStyle;
        // A fresh copy, so later edits to the shown tree leave the snapshot unchanged.
        CopyChildren(snap, top);
    }

    private boolean Same(Stru a, Stru b) {
        // Equal only when Id, type, flags and contents match, and the children match in the same
        // order, level by level.
        if (a.Id != b.Id || a.type != b.type || a.flags != b.flags
                || !Objects.equals(a.content, b.content) || !Objects.equals(a.EXcontent, b.EXcontent)
                || !Objects.equals(a.EXStyle, b.EXStyle)) {
            return false;
        }
        Stru x = a.child, y = b.child;
        for (; x != null && y != null; x = x.right, y = y.right) {
            if (!Same(x, y)) {
                return false;
            }
        }
        // A different number of children means not the same.
        return x == null && y == null;
    }
}
