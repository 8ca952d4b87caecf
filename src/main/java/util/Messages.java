/*
 * Groups the program's fixed dialog texts and the JOptionPane calls that show them, so every
 * caller presents errors and confirmations with the same wording and titles. The void methods show
 * a notice and return once it is dismissed. The int methods return the option code of the button
 * pressed or CLOSED_OPTION. The public question strings suit Confirm, which wraps any of them in a
 * yes/no dialog.
 */
package util;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class Messages {
   
    // Message questions
    public static String TREEDELETE = "Delete the selected object and all children?";
    /**
     * These fields are public, static and not final, so assigning to one changes the text that
     * every later caller shows.
     */
    public static String CHILDRENDELETE = "Delete all selected child objects?";
    public static String TREECOPY = "Copy the selected tree?";
    public static String TREEMOVE = "Move the selected tree?";
    public static String FILEOVERWRITE = "The file already exists. Overwrite it?";
    public static String OBJECTDELETE = "Delete the selected object?";
    public static String OBJECTCOPY = "Copy the selected object?";
    public static String OBJECTMOVE = "Move the selected object?";
    public static String OBJECTREDO = "Redo the selected object?";
    
    // Standard messages
    public static void IllegalMessage(Frame frame) {
        // Every dialog here is modal: the call blocks the calling thread until the user closes it.
        // A null frame makes JOptionPane use its default frame as the owner.
        JOptionPane.showMessageDialog(frame, "Objects cannot be moved or copied to themselves.", "Selection error", JOptionPane.ERROR_MESSAGE);
    }
    public static void InfoMessage(Frame frame) {
        JOptionPane.showMessageDialog(frame, "Operation cancelled.", "Notification", JOptionPane.INFORMATION_MESSAGE);
    }
    public static void DirectionMessage(Frame frame) {
        JOptionPane.showMessageDialog(frame, "No direction selected.", "Notification", JOptionPane.INFORMATION_MESSAGE);
    }
    public static void NoUpdateMessage(Frame frame) {
        JOptionPane.showMessageDialog(frame, "Unable to contact server", "Notification", JOptionPane.INFORMATION_MESSAGE);
    }
    /**
     * Cancel is offered only when withCancel is true; the result is a JOptionPane YES_OPTION,
     * NO_OPTION, CANCEL_OPTION or CLOSED_OPTION code, and callers must handle all of them.
     */
    public static int ModifiedMessage(Frame frame, boolean withCancel) {
        int action = withCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
        return JOptionPane.showConfirmDialog(frame, "Save structure before closing?", "Modified structure", action);
    }
    public static void IllegalEdit(Frame frame) {
        JOptionPane.showMessageDialog(frame, "Local Subroutine objects cannot be edited when decomposed.", "Edit inhibited", JOptionPane.ERROR_MESSAGE);
    }
    public static void NullEdit(Frame frame) {
        JOptionPane.showMessageDialog(frame, "Null objects cannot be edited.", "Edit inhibited", JOptionPane.ERROR_MESSAGE);
    }
    public static void SubEdit(Frame frame) {
        JOptionPane.showMessageDialog(frame, "Subroutines cannot be renamed.", "Subroutine rename", JOptionPane.ERROR_MESSAGE);
    }
    public static void SubDelete(Frame frame) {
        JOptionPane.showMessageDialog(frame, "Decomposed subroutines cannot be deleted.", "Local subroutine delete", JOptionPane.ERROR_MESSAGE);
    }
    public static void SubNoRename(Frame frame) {
        JOptionPane.showMessageDialog(frame, "A subroutine with this name already exists.", "Subroutine rename", JOptionPane.ERROR_MESSAGE);
    }
    public static void SubNoName(Frame frame) {
        JOptionPane.showMessageDialog(frame, "A subroutine must have a name.", "Retype error", JOptionPane.ERROR_MESSAGE);
    }
    
    public static void SubNameConflict(Frame frame) {
        JOptionPane.showMessageDialog(frame, "Local and System subroutines must use unique names.", "Subroutine name exists", JOptionPane.ERROR_MESSAGE);
    }
    public static int CreateNewSub(Frame frame, String name) {
        // The name is joined into the question as given, and a null name shows as the word null.
        // The result is YES_OPTION (0), NO_OPTION (1) or CLOSED_OPTION (-1), so callers should
        // test for YES_OPTION rather than for anything other than NO_OPTION.
        return JOptionPane.showConfirmDialog(frame, "Create new subroutine " + name + "?", "Create Subroutine", JOptionPane.YES_NO_OPTION);
    }
    public static int ChangeSub(Frame frame, String name) {
        // Returns the same codes as CreateNewSub; only the question and title differ.
        return JOptionPane.showConfirmDialog(frame, "Relink subroutine to " + name + "?", "Relink Subroutine", JOptionPane.YES_NO_OPTION);
    }
    public static int RenameSub(Frame frame, String name) {
        return JOptionPane.showConfirmDialog(frame, "Rename subroutine to " + name + "?", "Rename Subroutine", JOptionPane.YES_NO_OPTION);
    }
    public static void PreferencesError(Frame frame) {
        JOptionPane.showMessageDialog(frame, "Please enter a default directory.", "Preferences Error", JOptionPane.ERROR_MESSAGE);
    }
    public static void SubRedoError(Frame frame) {
        JOptionPane.showMessageDialog(frame, "Conversion cannot be done because a child is present.", "Redo to subroutine", JOptionPane.ERROR_MESSAGE);
    }
    
    // Generic Method
    public static int Confirm(Frame frame, String question) {
        // Accepts any question, including the strings declared above, e.g. Confirm(frame,
        // Messages.TREEDELETE); the title is always Confirmation required and the same three
        // result codes apply.
        return JOptionPane.showConfirmDialog(frame, question, "Confirmation required", JOptionPane.YES_NO_OPTION);
    }
    
}
