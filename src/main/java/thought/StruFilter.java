package thought;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .tht files in the open and save dialogs.
 */
public class StruFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Folders pass so the user can browse, and .THT matches as well as .tht.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".tht");
    }

    @Override
    public String getDescription() {
        return "Thought files (*.tht)";
    }
}
