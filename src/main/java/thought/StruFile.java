package thought;

import java.io.Serializable;

/**
 * One record of a .tht file. The links are the Ids of the linked records, 0 for none.
 */
public class StruFile implements Serializable {

    /**
     * Changing this makes existing .tht files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    String content;
    Object EXcontent;
    String EXStyle;
    int Id, type, parent, left, right, child;
}
