/*
 * Saves the main structure and both subroutine libraries to a file as a stream of serialized
 * objects. With no name given it asks for one in a save dialog and ensures a .tht extension, and
 * only then confirms overwriting an existing file. Depending on the FileActionConfirm bits it
 * renames any existing file to a backup, then resets the view, drops unused marked library subs,
 * and writes a header followed by every node. A complete write replaces the undo manager and
 * clears the modified flag.
 */
package thought;

import UndoManager.UndoManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import util.Messages;

public class WriteFile {
 
    //Choose the Main structure FileName to read / Write
    final JFileChooser fc = new JFileChooser();
    
    
    public WriteFile(ThoughtFrame parent, String Filename,ThoughtState TState) {
              
        
        ObjectOutputStream os = null;
        boolean written = false;
       
        // True only when the name came from the dialog; a name passed in is overwritten without
        // asking.
        boolean saving = Filename == null;
        
        if (Filename == null){
            File dflPath = new File(TState.defPath);
            fc.setCurrentDirectory(dflPath);

            StruFilter sFilter = new StruFilter();
            fc.addChoosableFileFilter(sFilter);
            fc.setFileFilter(sFilter);

            int returnVal = fc.showSaveDialog(parent);

            if (returnVal == JFileChooser.APPROVE_OPTION) {

                File file = fc.getSelectedFile();
                String thtExt = null;
                Filename = file.getAbsolutePath();

                // Extension check: "map.THT" keeps its name, "map" becomes "map.tht", and "map."
                // has its dot last, so it becomes "map..tht".
                int i = Filename.lastIndexOf('.');
                
                if (i > 0 &&  i < Filename.length() - 1) 
                    thtExt = Filename.substring(i+1).toLowerCase();
                
                if ((thtExt == null) || !(thtExt.equals("tht")))
                    Filename = Filename + ".tht";
            } else
                return;
            
            
        }
        
        if (((TState.FileActionConfirm & ThoughtState.FILEOVERWRITE) != 0) && (new File(Filename).exists() && (saving))){
         
            boolean confirmThtOver = Messages.Confirm(parent, Messages.FILEOVERWRITE) == JOptionPane.YES_OPTION;
            
            if (!confirmThtOver)
                    return;
        }

        // The name is stored before writing, so it stays set even if the write fails.
        parent.TState.filename = Filename;
                
        //rename original to .tht~ (backup)
        if ((TState.FileActionConfirm & ThoughtState.FILEBACKUP)!= 0) {
            
            File f = new File(Filename);

            if (f.exists()) {

                String sourcePath = f.getAbsoluteFile().getParent();
                String sourceFileName = f.getName();
                String Sep = System.getProperty("file.separator", "\\");

                // The backup is the same name plus a tilde, e.g. map.tht~ beside map.tht; the
                // rename happens before the new file is opened.
                String backupFileName = sourcePath + Sep + sourceFileName + "~";

                // Rename the file.
                f.renameTo(new File(backupFileName));

            }
        }    
       
        // A drilled-in view is left first, as Print All does, so the whole diagram is written.
        TState.tp.EmptyStack();
        TState.tp.rescale();

        // Unused marked subs are removed before counting, so the header counts match the nodes
        // written.
        TState.DeleteMarked();
        
        try
        {
            os = new ObjectOutputStream(new FileOutputStream(Filename));
           
            //save main first followed by sub structures.
            
            int mainCount = TState.mainStru.countList(TState.mainStru.GetRoot());
            int localSubCount = TState.LocalLib.countList(TState.LocalLib.GetRoot());
            int systemSubCount = TState.SysLib.countList(TState.SysLib.GetRoot());
            
            StruHeader sHeader = new StruHeader(mainCount,localSubCount,systemSubCount,TState.Model);
            os.writeObject(sHeader);
              
            StruToFile(TState.mainStru.GetRoot(),os);
            StruToFile(TState.LocalLib.GetRoot(),os);
            StruToFile(TState.SysLib.GetRoot(),os);
            os.flush();
            // Set only after every object has been written and flushed.
            written = true;
           
            
         } catch (FileNotFoundException ex) {
 
          
        } catch (IOException ex) {
            
            System.err.println("IOException");
            
        }finally{
            // Only a diagram that was written in full counts as saved; after a failure it stays
            // modified, with its undo history, and only the title follows the view left above.
            if (written) {
                TState.undoManager = new UndoManager(TState);
                TState.SetModified(false);
            } else {
                TState.tp.update_level();
            }
            
            try {
                
                if (os != null){
                    
                    os.flush();
                    os.close();
                    
                }
            } catch (IOException ex) { }

            
          }

        
   }
    
    /**
     * Writes each node as a StruFile holding its text, extra content, style, Id and type, with
     * parent, left, right and child given by Id and left unset when absent. Order is pre-order: a
     * node, its whole child subtree, then its next sibling, so root R with children A (child A1)
     * and B writes R, A, A1, B.
     */
    private void StruToFile(Stru RootSub,ObjectOutputStream os) throws IOException{
        
        Stru node = RootSub;
    
        //write recursively all nodes.
        while (node != null){

            StruFile sFile = new StruFile();
            
            sFile.content = (String)node.content;
            sFile.EXcontent = node.EXcontent;
            sFile.EXStyle = node.EXStyle;
            sFile.Id = node.Id;
            sFile.type = node.type;
                
            if (node.parent != null)
                sFile.parent = node.parent.Id;
            
            if (node.left != null)
                sFile.left = node.left.Id;
            
            if (node.right != null)
                sFile.right = node.right.Id;
            
            if (node.child != null)
                sFile.child = node.child.Id;
            
            os.writeObject(sFile);  
            
            
            if (node.child != null){
                StruToFile(node.child,os);
            }
            
            node = node.right;

        }
        
    }
    
}
