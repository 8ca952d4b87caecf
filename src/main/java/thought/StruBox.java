package thought;

/**
 * A node of the layout tree, holding the Stru that it places.
 */
public class StruBox {

    public Object content;

    public StruBox(Stru stru) {
        // Being Object, content needs a cast back to Stru when read.
        this.content = stru;
    }
}
