package thought;

/**
 * One box of a diagram. The links make a tree: child is the first child, left and right are the
 * siblings, parent is the box above. content holds up to four lines of text.
 */
public class Stru {

    public int type;
    public int Id;
    public int xcoord, ycoord;
    public int flags;
    public Object content;
    public Object EXcontent;
    public String EXStyle;
    public Stru parent, child, left, right;
    public boolean selected = false;

    public Stru(int type, ThoughtState TState) {
        this.type = type;
        // Takes the next Id from TState and advances it, so Ids are unique within one state.
        this.Id = TState.id++;
    }
}
