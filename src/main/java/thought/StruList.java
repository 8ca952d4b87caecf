package thought;

/**
 * One tree of records: the main structure (1), the local library (2) or the system library (3).
 * The root is a MAIN record; first is the record the view starts from, the root until a
 * drill-down moves it.
 */
public class StruList {

    private final ThoughtState TState;
    private final Stru root;
    private Stru first;

    /**
     * listType is not kept, so the three lists differ only in what is added to them.
     */
    public StruList(ThoughtState TState, int listType) {
        this.TState = TState;
        // The root has no parent; DeleteStru leaves it in place and DeleteTree only clears its
        // children.
        root = NewStru(ThoughtState.MAIN);
        first = root;
    }

    public Stru GetRoot() {
        return root;
    }

    public Stru GetFirst() {
        return first;
    }

    public void SetFirst(Stru rec) {
        first = rec;
    }

    // A new record gets the default text of its type, or an empty text where the type has none.
    private Stru NewStru(int type) {
        Stru rec = new Stru(type, TState);
        rec.content = "";
        // A type outside DefText keeps the empty text.
        if (type >= 0 && type < TState.DefText.length) {
            rec.content = TState.DefText[type];
        }
        return rec;
    }

    private Stru LastSibling(Stru rec) {
        while (rec.right != null) {
            rec = rec.right;
        }
        return rec;
    }

    //---- linking a detached record beside rec ----------------------------

    private Stru LinkChild(Stru rec, Stru n) {
        n.parent = rec;
        if (rec.child == null) {
            rec.child = n;
        } else {
            Stru last = LastSibling(rec.child);
            last.right = n;
            n.left = last;
        }
        return n;
    }

    private Stru LinkRight(Stru rec, Stru n) {
        n.parent = rec.parent;
        n.left = rec;
        n.right = rec.right;
        if (rec.right != null) {
            rec.right.left = n;
        }
        rec.right = n;
        return n;
    }

    /**
     * When rec was the first child, the parent's child link moves to n.
     */
    private Stru LinkLeft(Stru rec, Stru n) {
        n.parent = rec.parent;
        n.right = rec;
        n.left = rec.left;
        if (rec.left != null) {
            rec.left.right = n;
        } else if (rec.parent != null) {
            rec.parent.child = n;
        }
        rec.left = n;
        return n;
    }

    /**
     * n takes rec's place among the siblings and rec becomes its only child, so any child n had is
     * lost.
     */
    private Stru LinkParent(Stru rec, Stru n) {
        n.parent = rec.parent;
        n.left = rec.left;
        n.right = rec.right;
        if (rec.left != null) {
            rec.left.right = n;
        } else if (rec.parent != null) {
            rec.parent.child = n;
        }
        if (rec.right != null) {
            rec.right.left = n;
        }
        rec.parent = n;
        rec.left = null;
        rec.right = null;
        n.child = rec;
        return n;
    }

    // n takes over rec's children; the arrows only allow this where one of the two has none.
    private Stru LinkInsertChild(Stru rec, Stru n) {
        // Each child keeps a parent link, so all of them must be pointed at n. When rec has none,
        // n keeps its own children.
        if (rec.child != null) {
            n.child = rec.child;
            for (Stru c = n.child; c != null; c = c.right) {
                c.parent = n;
            }
        }
        rec.child = n;
        n.parent = rec;
        return n;
    }

    /**
     * Any direction other than up, down or left places n to the right.
     */
    private Stru Place(Stru target, Stru n, int direction) {
        switch (direction) {
            case ThoughtState.DIRUP:
                return LinkParent(target, n);
            case ThoughtState.DIRDOWN:
                return LinkInsertChild(target, n);
            case ThoughtState.DIRLEFT:
                return LinkLeft(target, n);
            default:
                return LinkRight(target, n);
        }
    }

    //---- adding -----------------------------------------------------------

    public Stru AddChild(Stru rec, int type) {
        return LinkChild(rec, NewStru(type));
    }

    public Stru AddRight(Stru rec, int type) {
        return LinkRight(rec, NewStru(type));
    }

    public Stru AddLeft(Stru rec, int type) {
        return LinkLeft(rec, NewStru(type));
    }

    public Stru AddParent(Stru rec, int type) {
        return LinkParent(rec, NewStru(type));
    }

    public Stru InsertChild(Stru rec, int type) {
        return LinkInsertChild(rec, NewStru(type));
    }

    public Stru InsertDirection(Stru rec, int type, int direction) {
        return Place(rec, NewStru(type), direction);
    }

    /**
     * Library entries are the children of the library root.
     */
    public Stru AddSub(Stru libRoot, int type) {
        return AddChild(libRoot, type);
    }

    /**
     * The library entry whose sub name matches, marked for delete or not; null when there is none.
     */
    public Stru FindSub(String name) {
        // Both sides go through getSubName, so only the sub name decides. Only the root's direct
        // children are searched.
        String subName = TState.getSubName(name);
        for (Stru node = root.child; node != null; node = node.right) {
            if (TState.getSubName((String) node.content).equals(subName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * The box drawn under the panel point x,y, searched as drawList draws: first, its right
     * siblings and the children of those that can be decomposed.
     */
    public Stru FindBox(ThoughtState TState, Stru first, int x, int y) {
        for (Stru node = first; node != null; node = node.right) {
            int left = node.xcoord + TState.offsetX;
            int top = node.ycoord + TState.offsetY;
            // Stored coordinates are shifted into panel coordinates. The right and bottom edges
            // are outside the box.
            if (x >= left && x < left + TState.ObjectWidth && y >= top && y < top + TState.ObjectHeight) {
                return node;
            }
            // Children of a box that cannot be decomposed are not drawn, so they cannot be hit.
            if (node.child != null && TState.CheckDecompose(node)) {
                Stru found = FindBox(TState, node.child, x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    //---- removing ---------------------------------------------------------

    // Takes rec out of its sibling list. Its own links stay as they were.
    private void Unlink(Stru rec) {
        if (rec.left != null) {
            rec.left.right = rec.right;
        } else {
            // A first child must have a parent, whose child link moves to the next sibling.
            rec.parent.child = rec.right;
        }
        if (rec.right != null) {
            rec.right.left = rec.left;
        }
    }

    /**
     * rec leaves the tree and its children take its place in order.
     */
    public void DeleteStru(Stru rec) {
        // The root stays.
        if (rec.parent == null) {
            return;
        }
        if (rec.child == null) {
            Unlink(rec);
            return;
        }
        Stru firstChild = rec.child;
        Stru lastChild = LastSibling(firstChild);
        // The children are reparented before they are spliced in, since each keeps its own parent
        // link.
        for (Stru c = firstChild; c != null; c = c.right) {
            c.parent = rec.parent;
        }
        // The whole child chain goes in rec's place, so A rec B with children c1 c2 becomes A c1
        // c2 B. rec keeps its old links.
        firstChild.left = rec.left;
        lastChild.right = rec.right;
        if (rec.left != null) {
            rec.left.right = firstChild;
        } else {
            rec.parent.child = firstChild;
        }
        if (rec.right != null) {
            rec.right.left = lastChild;
        }
    }

    /**
     * rec leaves the tree with all below it; a record with no parent only loses its children.
     */
    public void DeleteTree(Stru rec) {
        // A record without a parent cannot be unlinked, so only its children go.
        if (rec.parent == null) {
            rec.child = null;
        } else {
            Unlink(rec);
        }
    }

    public void SelectTree(Stru rec, boolean flag) {
        rec.selected = flag;
        for (Stru c = rec.child; c != null; c = c.right) {
            SelectTree(c, flag);
        }
    }

    //---- copying and moving -----------------------------------------------

    private Stru CopyOf(Stru source) {
        // The copy gets a new Id and no links, and it starts unselected. content and EXcontent
        // refer to the same objects as the source.
        Stru n = new Stru(source.type, TState);
        n.content = source.content;
        n.EXcontent = source.EXcontent;
        n.EXStyle = source.EXStyle;
        n.flags = source.flags;
        return n;
    }

    private Stru CopyOfTree(Stru source) {
        Stru n = CopyOf(source);
        for (Stru c = source.child; c != null; c = c.right) {
            // Each copy is appended, so children keep their order.
            LinkChild(n, CopyOfTree(c));
        }
        return n;
    }

    public Stru CopyStru(Stru target, Stru source, int direction) {
        return Place(target, CopyOf(source), direction);
    }

    public Stru CopyTree(Stru target, Stru source, int direction) {
        return Place(target, CopyOfTree(source), direction);
    }

    public Stru MoveStru(Stru target, Stru source, int direction) {
        DeleteStru(source);
        // DeleteStru leaves source's links as they were, and the Link methods only overwrite some
        // of them. The child link is cleared because the children stayed behind.
        source.parent = source.left = source.right = source.child = null;
        return Place(target, source, direction);
    }

    public Stru MoveTree(Stru target, Stru source, int direction) {
        DeleteTree(source);
        // child is kept, so the whole subtree moves with source.
        source.parent = source.left = source.right = null;
        return Place(target, source, direction);
    }

    //---- types and subroutine names ---------------------------------------

    public void ChangeType(Stru rec, int type) {
        rec.type = type;
    }

    /**
     * Every call of the named subroutine in first, its siblings and below gets the type.
     */
    public void ReTypeSub(Stru first, String name, int type) {
        String subName = TState.getSubName(name);
        for (Stru node = first; node != null; node = node.right) {
            // Only the plain LOCALSUB and SYSSUB types are matched here, not the decomposed or
            // delete-marked ones.
            if ((node.type == ThoughtState.LOCALSUB || node.type == ThoughtState.SYSSUB)
                    && TState.getSubName((String) node.content).equals(subName)) {
                node.type = type;
            }
            if (node.child != null) {
                ReTypeSub(node.child, name, type);
            }
        }
    }

    /**
     * Every subroutine record named as oldn, in first, its siblings and below, gets newn.
     */
    public void RenameSub(Stru first, String oldn, String newn) {
        String subName = TState.getSubName(oldn);
        for (Stru node = first; node != null; node = node.right) {
            // The remainder strips the delete mark: DELSUBSTRU + LOCALSUB reduces to LOCALSUB when
            // LOCALSUB is below DELSUBSTRU.
            int baseType = node.type % ThoughtState.DELSUBSTRU;
            if ((baseType == ThoughtState.LOCALSUB || baseType == ThoughtState.SYSSUB
                    || baseType == ThoughtState.DECOMPLOCALSUB || baseType == ThoughtState.DECOMPSYSSUB)
                    && TState.getSubName((String) node.content).equals(subName)) {
                // The whole text is replaced by newn, not only its sub-name part.
                node.content = newn;
            }
            if (node.child != null) {
                RenameSub(node.child, oldn, newn);
            }
        }
    }

    public void RenameSub(String oldn, String newn) {
        RenameSub(root, oldn, newn);
    }

    /**
     * Counts rec, its right siblings and everything below them; null gives 0. A root with two
     * children, one of which has a child, counts 4.
     */
    public int countList(Stru rec) {
        int count = 0;
        for (Stru node = rec; node != null; node = node.right) {
            count += 1 + countList(node.child);
        }
        return count;
    }
}
