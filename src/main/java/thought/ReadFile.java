package thought;

import UndoManager.UndoManager;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import javax.swing.JFileChooser;

/**
 * This class is used to read a Thought file
 * 
 */

public class ReadFile
{
    final JFileChooser fc = new JFileChooser();
    private Stru main = null;
    private StruList strulist;
    private StruList liblist;
    private StruList syslist;
    private Stru dummy;
    private int ObjectCount;
    private String strufname;
    String pathseperator = System.getProperty( "file.separator", "\\" );
  //parent - the parent frame
  //tfile - name of a .tht file or null 
    public ReadFile(ThoughtFrame parent, String tfile)
    {
        // Placeholder used as a "right sibling pending" mark while the tree is rebuilt. It is
        // never linked in for real.
        dummy = new Stru(ThoughtState.DUMMYSTRU,parent.TState);
        if (tfile == null)
        {
	    File f = new File(parent.TState.defPath);
            fc.setCurrentDirectory(f);

            StruFilter sf = new StruFilter();
            fc.addChoosableFileFilter(sf);
            fc.setFileFilter(sf);
            int returnVal = fc.showOpenDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                File file = fc.getSelectedFile();
                String str = null;
                String s = file.getAbsolutePath();
                int i = s.lastIndexOf('.');
                // An extension is taken only when the dot is in the file's own name and is not the
                // last character. A name without one gets ".tht" added.
                if (i > s.lastIndexOf(pathseperator) && i < s.length() - 1)
                {
                    str = s.substring(i + 1).toLowerCase();
                }
                if (str == null)
                {
                    s = s.concat(".tht");
                }
                tfile = s;
                parent.TState.filename = tfile;
            }
            else return;
        }

        // The file is read into new lists, replacing the old state before the read even succeeds.
        // A failed read leaves these lists empty or partly filled.
        strulist = new StruList(parent.TState, 1);
        liblist = new StruList(parent.TState, 2);
        syslist = new StruList(parent.TState, 3);
        parent.TState.mainStru = strulist;
        parent.TState.LocalLib = liblist;
        parent.TState.SysLib = syslist;
        parent.TState.undoManager = new UndoManager(parent.TState);
        parent.TState.SubStack.clear();
        parent.TState.id = 2;
        main = strulist.GetFirst();
        parent.TState.SetModified(false);

        // The file is closed however the read ends, also when it is no object stream at all.
        try (FileInputStream istream = new FileInputStream(tfile))
        {
            BufferedInputStream bistream = new BufferedInputStream(istream);
            ObjectInputStream p = new ObjectInputStream(bistream);
            // Only classes from thought, java.lang and java.util may be deserialized. Any other
            // class is rejected.
            p.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                "thought.*;java.lang.*;java.util.*;!*"));

            try
            {
                //do input
                StruHeader sh = (StruHeader)p.readObject();
                parent.TState.Model = sh.model; //set the model to that flagged
                // Three trees are read in order: main, local subs, then system subs. strulist and
                // main are pointed at each target list before its read.
                ObjectCount = sh.StruObjects;
                StruFromFile(strulist.GetFirst(),p,true);

                ObjectCount = sh.LocSubObjects;
                strulist = liblist;
                main = liblist.GetFirst();
                StruFromFile(strulist.GetFirst(),p,true);

                ObjectCount = sh.SysSubObjects;
                strulist = syslist;
                main = syslist.GetFirst();
                StruFromFile(strulist.GetFirst(),p,true);

            }
            finally
            {
                p.close();
                parent.setModel();
                //file name part of the path
                strufname = tfile.substring(tfile.lastIndexOf(pathseperator)+1);
       		// A file whose name starts with "~" is loaded without a file name, so it cannot be
       		// saved back over itself.
       		if (strufname.startsWith("~"))
	        {
		    parent.TState.filename = null;
        	}
        	else
	        {
        	    parent.TState.filename = tfile;
        	}
            }

        }
        catch (ClassNotFoundException e)
        {
            System.err.println("Cannot perform input. Class not found." + e);
            parent.TState.filename = null;
        }
        catch (IOException ioe)
        {
            System.err.println("Cannot perform input." + ioe);
            // A file that was not read is left unnamed, so Save cannot write the partial lists
            // over it.
            parent.TState.filename = null;
        }

    }

    /**
     * Rebuilds a tree from a preorder stream. Each record's child flag means descend, and its
     * right flag marks that a sibling follows. The loop ends on EOF or when no pending sibling
     * remains above.
     */
    private void StruFromFile(Stru here, ObjectInputStream p, boolean child)
        throws ClassNotFoundException, IOException
    {
        StruFile sfp;
        Stru newh = here;

        while (newh != null)
        {
            try
            {
                sfp = (StruFile)p.readObject();
                ObjectCount--;
            }
            catch (EOFException e)
            {
                break;
            }
            // A record with parent 0 fills the list's existing root rather than adding a node. Its
            // Id is set to 1, and newh stays the root.
            if (sfp.parent == 0) //main stru
            {
                main.content = sfp.content;
                main.EXcontent = sfp.EXcontent;
                main.EXStyle = sfp.EXStyle;
                main.type = sfp.type;
                main.Id = 1;
            }
            else
            {
                if (child)
                {
                    newh = strulist.AddChild(here, sfp.type);
                }
                else
                {
                    newh = strulist.AddRight(here, sfp.type);
                }
                newh.content = sfp.content;
                newh.EXcontent = sfp.EXcontent;
                newh.EXStyle = sfp.EXStyle;
                if (sfp.right != 0)
                {
                    // The dummy marks that a right sibling is still to come. It is cleared when
                    // that sibling is attached.
                    newh.right = dummy;
                }
            }

            if (sfp.child != 0) //level down
            {
                child = true;
                here = newh;
            }
            else if (newh.right != null)
            {
                //right down one level
                child = false;
                newh.right = null; //reset dummy/place holder
                here = newh; //not up to parent
            }
            else
            {
                //up all the way up
                Stru aa = newh.parent;
                // Climbs to the nearest ancestor with a pending sibling. The next record is added
                // to its right.
                while (aa != null)
                {
                    //keep going up until find and thing with a right
                    if (aa.right != null)
                    {
                        aa.right = null;
                        here = aa;
                        break; //go round again and look on the right
                    }
                    aa = aa.parent;
                }
                //no pending right anywhere above ends this list
                newh = aa;
                child = false;
            }
        } //while(newh != null)
    }
}
