package thought;

import java.io.Serializable;

/**
 * The first object of a .tht file: the record count of each of the three trees and the model.
 */
public class StruHeader implements Serializable {

    /**
     * Changing this makes existing .tht files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    int StruObjects;
    int LocSubObjects;
    int SysSubObjects;
    int model;

    /**
     * The counts run in tree order: main structure, local library, system library.
     */
    public StruHeader(int StruObjects, int LocSubObjects, int SysSubObjects, int model) {
        this.StruObjects = StruObjects;
        this.LocSubObjects = LocSubObjects;
        this.SysSubObjects = SysSubObjects;
        this.model = model;
    }
}
