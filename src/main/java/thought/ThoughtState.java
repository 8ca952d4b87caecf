/*
 * Holds the shared state of one diagram editor: display defaults, confirmation bit masks, node
 * type codes, the main structure and two subroutine libraries, the undo manager, box sizing and
 * the current selection. Edits call SetModified, which adds an undo entry for the main structure
 * and refreshes the panel. Resize and SwitchFont keep box width, height, inset and font in step,
 * then ask the panel to rescale. CalculateCoords lays the main structure out as a tree and writes
 * each node's coordinates back into it. The library methods count where a subroutine is called,
 * and mark, unmark or remove library entries by that count.
 */
package thought;

import org.abego.treelayout.TreeLayout;
import org.abego.treelayout.util.DefaultConfiguration;
import org.abego.treelayout.util.DefaultTreeForTreeLayout;
import org.abego.treelayout.util.FixedNodeExtentProvider;

import UndoManager.UndoManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.JViewport;

public class ThoughtState {

   
   public List<Image> thought_icons;

    public int thoughtVersion = 40;
    public String thoughtTitle = "Thought! V4.0";
    public static final String thoughtVersionstr =  "Version 4.0";
    public static final String versionURL =  "http://www.thought-vendor.example/download/tht_version.php";
    public static final String historyURL =  "http://www.thought-vendor.example/download/tht_history.html";
    public static final String thoughtURL =  "http://www.thought-vendor.example/pages/thought.html";
    
    public ThoughtFrame tf;
    public configReader cr;
   
   //default Map Values / Attributes.
    public String fontname = "SansSerif";
    public int fontsize = 12;   
    public int fontstyle = Font.PLAIN;
    
    public Color fillcolour = Color.WHITE,textcolour = Color.BLACK;
    public Color selectFill = Color.BLACK,selectText = Color.WHITE;
    /**
     * Default text per node type; the entries sit at the indices MAIN through CHAPTER, with the
     * NULL slot empty.
     */
    public String DefText[] = {"Main","Action","Condition","Iterate","LocalSub","SysSub","","Sentence","Paragraph","Chapter"};
    public String defPath = "";
   
    /**
     * Gaps in pixels handed to the layout: spaceX goes between sibling boxes and spaceY between
     * levels.
     */
    public int spaceX = 20,spaceY = 20;
    public String SyntaxStyle = "text/java";
    
    public int defModel = MODELSTRU;
    
    /**
     * Bit masks: each bit in a *Confirm field below turns on one confirmation, tested with &, as
     * WriteFile does with FILEOVERWRITE.
     */
    public final static int TREEDELETE = 1;
    public final static int TREECOPY = 2;
    public final static int TREEMOVE = 4;
    
    public final static int FILEBACKUP = 1;
    public final static int FILEOVERWRITE = 2;
    
    public final static int OBJECTDELETE = 1;
    public final static int OBJECTCOPY = 2;
    public final static int OBJECTMOVE = 4;
    public final static int OBJECTREDO = 8;
    public final static int OBJECTSUBRENAME = 16;
    public final static int OBJECTSELECTCANCEL = 32;
    
    
    /**
     * Every prompt starts enabled except OBJECTSELECTCANCEL, the one object bit left out of these
     * defaults.
     */
    public int TreeActionConfirm = TREEDELETE | TREECOPY | TREEMOVE;
    public int FileActionConfirm = FILEBACKUP | FILEOVERWRITE;
    public int ObjectActionConfirm = OBJECTDELETE | OBJECTCOPY | OBJECTMOVE | OBJECTREDO | OBJECTSUBRENAME;
    
    public int TreeGeneralConfirm = TREEDELETE | TREECOPY | TREEMOVE;
    public int TreeDesignConfirm = TREEDELETE | TREECOPY | TREEMOVE;
    public int FileGeneralConfirm = FILEBACKUP | FILEOVERWRITE;
    public int FileDesignConfirm = FILEBACKUP | FILEOVERWRITE;
    public int ObjectDesignConfirm = OBJECTDELETE | OBJECTCOPY | OBJECTMOVE | OBJECTREDO | OBJECTSUBRENAME;
    public int ObjectGeneralConfirm = OBJECTDELETE | OBJECTCOPY | OBJECTMOVE | OBJECTREDO | OBJECTSUBRENAME;
    

    
    
    public boolean AutoActions = true;
    
    public int printmargin = 10;
    
    public boolean DEBUG = false;
    public boolean UpdateCheck = true;
    
    public int Left;
    public int Top;
    public int Width;
    public int Height;
    
    
    String ModelStr[] =  {"Designer","General"};
    
    
    String AvailableSyntax[] =  {"text/actionscript","text/asm","text/bbcode","text/c","text/cpp","text/cs",
	    "text/css","text/delphi","text/fortran","text/groovy","text/html","text/java",
	    "text/javascript","text/jsp","text/lisp","text/lua","text/makefile","text/plain",
	    "text/perl","text/php","text/properties","text/python","text/ruby","text/sas",
 	    "text/scala","text/sql","text/tcl","text/unix","text/bat","text/xml"};
    
   
    
    
     //Main structure.
    public StruList mainStru;
    public StruList SysLib;
    public StruList LocalLib;
    
    
    
    public UndoManager undoManager = new UndoManager(this);
    
    public Dimension size; 
    public int ViewPortWid;
    
    /**
     * The panel; SetModified, Resize, SwitchFont and the mark methods all call it, so it must be
     * set before any of them runs.
     */
    public ThoughtPanel tp; 
        
    //Stru id's.
    public int    id = 1;
    
    /**
     * In MODELGENERAL, SetModified adds no undo entry.
     */
    public final static int MODELSTRU = 0;
    public final static int MODELGENERAL = 1;
    public int Model = MODELSTRU;
    
    public final static int MAIN = 0;
    public final static int ACTION = 1;
    public final static int CONDITION = 2;
    public final static int INTERATE = 3;
    public final static int LOCALSUB = 4;
    public final static int SYSSUB = 5;
    public final static int NULL = 6;
    public final static int SENTENCE = 7;
    public final static int PARAGRAPH = 8;
    public final static int CHAPTER = 9;
    /**
     * Decomposition codes are 20 plus the base type, e.g. DECOMPLOCALSUB is 24 and DECOMPCHAPTER
     * is 29; DECOMP and DECOMPMAIN both equal 20.
     */
    public final static int DECOMP = 20;
    public final static int DECOMPMAIN = 20;
    public final static int DECOMPLOCALSUB = 20 + LOCALSUB;
    public final static int DECOMPSYSSUB = 20 + SYSSUB;
    public final static int DECOMPPARAGRAPH = 20 + PARAGRAPH;
    public final static int DECOMPCHAPTER = 20 + CHAPTER;
    public final static int DIRECTIONSEL = 50;
    public final static int DUMMYSTRU = 100;
    
    public int ObjectType = ACTION;
    
    //Main type select
    public final static int DELSUBSTRU = 1000;
    
    //ActionType Select
    public final static int ADD = 1;
    public final static int INSERT = 2;
    public final static int COPY = 3;
    public final static int COPYTREE = 4;
    public final static int DELETE = 5;
    public final static int DELETETREE = 6;
    public final static int MOVE = 7;
    public final static int MOVETREE = 8;
    public final static int REDO = 9;
    public final static int EDIT = 10;
    
    public int ActionType = ADD;
    
    //Selection offsets
    public final static int DIRUP = 1;
    public final static int DIRDOWN = 2;
    public final static int DIRLEFT = 3;
    public final static int DIRRIGHT = 4;
    
    public final static int REUNDOACTIVE = 1;
    
    //default attributes for a Stru
    public int ObjectWidth = 90;
    /**
     * Default height is the width over 1.6, truncated: 90 / 1.6 = 56.25 gives 56.
     */
    public int ObjectHeight = 56;
    /**
     * Inset is an eighth of the width, 90 / 8 = 11; Resize and SwitchFont recompute it the same
     * way.
     */
    public int Inset = ObjectWidth / 8;
    
    
    public Font defFont;
    
    /**
     * ResizeViewPort sets offsetX to centre the diagram; offsetY is added twice to the layout
     * height, as top and bottom margin.
     */
    public int offsetX;
    public int offsetY = 10;
    
    //Select Stru
    public Stru SelectStru = null;
    public int SelectType = 0;
    public int SelectDirection = 0;
    
    public Stru CopySelect = null;
    
    //filename
    private boolean modified = false;
    /**
     * Package-private so WriteFile can set it when saving.
     */
    String filename = null;
    
    public Stack<Stru> SubStack = new Stack<Stru>();
    
    //functions:-----------------------------------------------
    
    public String getFilename(){
        
        // null until a name is set, which WriteFile does before writing.
        if (this.filename == null)
            return "No Name";
        else
            return this.filename;
        
        
        
    }
    
    /**
     * Returns the text between the last separator and the last dot, so "/a/b/map.tht" gives "map".
     * A name with no dot after the last separator is returned whole.
     */
    public String getBasename(){
        
        if (this.filename == null)
            return "No-Name";
        else{
            
            String Basn;
            // Falls back to a backslash when the separator property is absent.
            String Sep = System.getProperty("file.separator", "\\");
            int ix = this.filename.lastIndexOf('.');
            int ix2 = this.filename.lastIndexOf(Sep);
            // Covers both a missing dot and a dot that only occurs in a directory name: for
            // "/a.b/map", ix 2 is below ix2 4, so the end of the string is used.
            if (ix <= ix2)
                ix = this.filename.length();
            
            // With no separator ix2 is -1, so "map.tht" gives substring(0, 3), which is "map".
            Basn = this.filename.substring(ix2 + 1,ix);
            return Basn;
        }
            
        
        
        
    }
    
    
    /**
     * Each call with true outside MODELGENERAL adds one undo entry for the main structure; calls
     * with false add none. The panel is refreshed through update_level either way.
     */
    public void SetModified(boolean flag){
        this.modified = flag;
        if (flag){
            if (Model != MODELGENERAL)
                undoManager.UndoADD(mainStru.GetFirst());
            
        }
        
        tp.update_level();
        
    }
    
    public boolean GetModified(){
        
        return this.modified;
        
    }
    
    /**
     * Changes the width by 10 within 60 to 768, derives height and inset, then searches font sizes
     * from 6 upward for the first whose line height times five reaches the box height. Example:
     * width 90 grows to 100, height becomes 62 and inset 12; a size with line height 13 stops the
     * search, since 65 >= 62. defFont must already be set.
     */
    public void Resize(boolean inc){  
        
        
        if (inc){
            ObjectWidth += 10;
            
            if (ObjectWidth > 768)
                ObjectWidth = 768;
        } else{
            
            ObjectWidth -= 10;
            
            if (ObjectWidth < 60)
                ObjectWidth = 60;
            
        }
        
        ObjectHeight = (int) (ObjectWidth / 1.6);
        Inset = ObjectWidth / 8;
        
        int n = 6;
        while(true){
            this.defFont = new Font(this.defFont.getFontName(),this.defFont.getStyle(),n);

            // A Graphics is taken from the panel only to measure the font and is disposed at once;
            // the panel must be displayable for getGraphics to return one.
            Graphics g = tp.getGraphics();
            g.setFont(this.defFont);
            FontMetrics fm = g.getFontMetrics();
            g.dispose();

            if ((fm.getHeight() * 5) >=  this.ObjectHeight){
                // fontsize records the size found, capped at 72.
                this.fontsize = (n < 72 ? n : 72);
                tp.rescale();
                return;
            }

            n++;
        }
    }
    
    /**
     * Works in the opposite direction to Resize: the font fixes the box, height being five line
     * heights and width 1.6 times that. A line height of 15 gives height 75, width 120 and inset
     * 15.
     */
    public void SwitchFont(Font fnt ){
        
        this.defFont = fnt;
        Graphics g = tp.getGraphics();
        g.setFont(this.defFont);
        FontMetrics fm = g.getFontMetrics();
        g.dispose();
            
        this.ObjectHeight = fm.getHeight() * 5;
        this.ObjectWidth = (int) (ObjectHeight * 1.6);
        this.Inset = ObjectWidth / 8;
        
        tp.rescale();
        
    }
    
    /**
     * Subroutine calls, NULL, PARAGRAPH and CHAPTER return false, so their children are neither laid
     * out nor searched. Marked nodes are judged by their base type.
     */
    public boolean CheckDecompose(Stru node){
        
        int nodeType = node.type;
        
        // Types above DELSUBSTRU carry a delete mark, so 1004 is judged as LOCALSUB (4).
        if (nodeType > ThoughtState.DELSUBSTRU)
            nodeType -= ThoughtState.DELSUBSTRU;
        
        if ((nodeType == ThoughtState.LOCALSUB) || (nodeType == ThoughtState.SYSSUB) || (nodeType == ThoughtState.NULL) || (nodeType == ThoughtState.PARAGRAPH) || (nodeType == ThoughtState.CHAPTER))
            return false;
        
        return true;

    }
    
    /**
     * Returns the first line of a sub's content, which serves as its name: "Calc\nbody" gives
     * "Calc". null yields "Null"; content made only of newlines splits to an empty array and is
     * returned unchanged.
     */
    public String getSubName(String Content){
        
        
        if (Content != null){
            if (Content.contains("\n")){
                String ln[] = Content.split("\n");

                if (ln.length > 0)
                   return ln[0];
                else
                   return Content;

             }else
                return Content;
        }else
            return "Null";
        
        
    }
    
    
    //are we used elsewhere ?
    private int getSubCount(Stru Root,String Name){
        
        
        // Counts, along the sibling chain from Root and through every descendant, the nodes
        // CheckDecompose rejects whose name equals Name; children are searched even below such
        // nodes.
        int cnt = 0;
        Stru node = Root;
       
        
        while(node != null){
           
            if ((!CheckDecompose(node)) && (getSubName((String)node.content).equals(Name)))
                cnt++;
            
                
            if (node.child != null)
                    cnt += getSubCount(node.child,Name);
               
            node = node.right;
        }
    
        return cnt;
        
    }
    
    /**
     * Calls to Name in the main structure plus those in the bodies of each local library sub
     * except the one named Name, so a sub that calls itself does not count as used. System library
     * bodies are not searched.
     */
    private int SubUsageCount(String Name){
        
        int cnt = getSubCount(mainStru.GetRoot(),Name);
        Stru node = LocalLib.GetRoot().child;        //first child.
        int cnt2 = 0;
        
        while (node != null){
            
            if (!Name.equals(getSubName((String)node.content)))
                cnt2 += getSubCount(node.child,Name);
            
            node = node.right;
        }
        
        return cnt + cnt2;
        
    }
       
    
    /**
     * Builds one row per child of Root: name, usage count, and whether the count is zero. Usage is
     * counted in the main structure and in the bodies of Root's other children, as SubUsageCount
     * does, but over the library passed in.
     */
    private Object[][] getSubNames(Stru Root){
        
        Stru node = Root.child;        //first child.
        Stru tmp = null;

        // The first pass counts the children and leaves tmp on the last one, so rows are filled
        // walking left: children A, B, C give rows C, B, A.
        int cnt = 0,cnt2 = 0;
        while(node != null){
            cnt++;
            tmp = node;
            node = node.right;
        }
            
        Object[][] names = new Object[cnt][3];
        
        
        while(cnt > 0){
           
            
            // A child with null content gets no row but still uses up a count, leaving null rows
            // at the end; if the left links run out early, the partly filled array is returned.
            if ((tmp != null) && (tmp.content != null)){
                String subName = getSubName((String) tmp.content);
                names[cnt2][0] = subName;
                int Usage = getSubCount(this.mainStru.GetRoot(),subName);
                
                node = Root.child;   //child.

                while (node != null){

                    if (!subName.equals(getSubName((String)node.content)))
                        Usage += getSubCount(node.child,subName);

                    node = node.right;
                }

                names[cnt2][1] = Usage;
                names[cnt2][2] = Usage== 0;
                
                cnt2++;
                tmp = tmp.left;
                
            }else
                if (tmp == null)
                    return names;
                else
                    tmp = tmp.left;
            
            
            cnt--;
        }
        
        return names;
        
    }
    
    /**
     * Sys picks the system library, otherwise the local one.
     */
    public Object[][] getLibList(boolean Sys){
        
        if (Sys){
            return getSubNames(SysLib.GetRoot());
        }else
            return getSubNames(LocalLib.GetRoot());
            
        
    }
    
    /**
     * SetModified runs before DeleteTree, so its undo entry is added while the sub is still in its
     * library. A name that is not found does nothing.
     */
    public void DeleteSub(String Name,boolean Sys){
        
        if (Sys){
            
            Stru content =  SysLib.FindSub(Name);
            
            if (content != null){
                SetModified(true);
                SysLib.DeleteTree(content);
            }
            
                
        }else{
            
            Stru content =  LocalLib.FindSub(Name);
            
            if (content != null) {
                SetModified(true);
                LocalLib.DeleteTree(content);
            }
            
        }
        
    }
    
    /**
     * Removes the delete mark by subtracting DELSUBSTRU; it sets modified directly, so unlike
     * SetModified no undo entry is added.
     */
    public void UnMarkForDelete(String Name,boolean Sys){
        
        if (Sys){
            
            Stru content =  SysLib.FindSub(Name);
            
            if (content != null){
                
                if (content.type > ThoughtState.DELSUBSTRU)
                    content.type -= ThoughtState.DELSUBSTRU;
                modified = true;
                tp.update_level();
            }
            
                
        }else{
            
            Stru content =  LocalLib.FindSub(Name);
            
            if (content != null) {
                
                if (content.type > ThoughtState.DELSUBSTRU)
                    content.type -= ThoughtState.DELSUBSTRU;
                
                modified = true;
                tp.update_level();
            }
            
        }
        
    }
    
    /**
     * Adds DELSUBSTRU only to an unmarked type, so marking twice leaves 1004 rather than 2004. The
     * sub stays in its library until DeleteMarked runs.
     */
    public void MarkForDelete(String Name,boolean Sys){
        
        if (Sys){
            
            Stru content =  SysLib.FindSub(Name);
            
            if (content != null){
                
                if (content.type < ThoughtState.DELSUBSTRU)
                    content.type += ThoughtState.DELSUBSTRU;
                
                modified = true;
                tp.update_level();
            }
            
                
        }else{
            
            Stru content =  LocalLib.FindSub(Name);
            
            if (content != null) {
                
                if (content.type < ThoughtState.DELSUBSTRU)
                    content.type += ThoughtState.DELSUBSTRU;
                
                modified = true;
                tp.update_level();
            }
            
        }
        
    }
    
    /**
     * Removes marked library subs that are no longer called, using SubUsageCount, which looks at
     * the main structure and the local library bodies. In the system library a marked sub still in
     * use is unmarked; in the local library it keeps its mark.
     */
    public void DeleteMarked(){
        
        Stru node = SysLib.GetFirst().child;
        
        while(node != null){
            
            if (node.type > ThoughtState.DELSUBSTRU){
                if (SubUsageCount(getSubName((String)node.content)) != 0){
                    node.type -=  ThoughtState.DELSUBSTRU;
                }else
                    SysLib.DeleteTree(node);
                
            }
            node = node.right;
            
        }
        
        node = LocalLib.GetFirst().child;
        
        while(node != null){
            
            if (node.type > ThoughtState.DELSUBSTRU){
                if (SubUsageCount(getSubName((String)node.content)) == 0)
                    LocalLib.DeleteTree(node);
            }
            
            node = node.right;
            
        }
            
       
    }
    
    /**
     * Lays out the main structure, adds offsetY above and below (10 adds 20 to the height) and
     * recentres horizontally; size must be computed before ResizeViewPort reads it.
     */
    public void CalculateCoords(int width){               
        
        ViewPortWid  = width;
        
            size = doCalculateCoords(mainStru.GetFirst(),spaceX,spaceY,ObjectWidth,ObjectHeight,width,offsetY );
        
            size.height += offsetY * 2;
        
            ResizeViewPort();
        
        
        
    }
    
    /**
     * Wraps each Stru in a StruBox, builds the layout tree from Root's children, and lets
     * TreeLayout place fixed wid by heig boxes with spy between levels and spx between siblings.
     * Each placed node's x and y, truncated to int, are stored back into its Stru; the returned
     * size is the layout's overall bounds.
     */
    public Dimension doCalculateCoords(Stru Root,int spx,int spy,int wid, int heig ,int width,int yRoot ){           
        
        
        /* Create the tree. */
        StruBox rt = new StruBox(Root);
        DefaultTreeForTreeLayout<StruBox> tree = new DefaultTreeForTreeLayout<StruBox>(rt);

        /* Build the tree. This is done by traversing the tree in pre-order
         * manner. */
        getStruTree(tree,rt,Root.child);
         
        DefaultConfiguration<StruBox> configuration = new DefaultConfiguration<StruBox>(spy, spx);

        FixedNodeExtentProvider<StruBox> extentProvider = new FixedNodeExtentProvider<StruBox>(wid,heig);
        TreeLayout<StruBox> treeLayout = new TreeLayout<StruBox>(tree, extentProvider, configuration);


        // getBounds on the Rectangle2D rounds outward to whole pixels.
        Rectangle bounds = treeLayout.getBounds().getBounds();            
        
        Dimension bound = bounds.getSize();
        
         /* 
         * Store the node coordinates. We need to iterate over the nodes and
         * ask the TreeLayout for the x and y co-ordinate of each node.
         */
        Iterator<StruBox> itr = treeLayout.getNodeBounds().keySet().iterator();
        while(itr.hasNext()) {
            StruBox sb = itr.next();
            Rectangle2D.Double bnd = treeLayout.getNodeBounds().get(sb);
            Stru node = (Stru) sb.content;
            node.xcoord = (int)bnd.x;
            node.ycoord = (int)bnd.y;
            
        }
        
        return bound;
        
    }
    
    /**
     * Centres the diagram: a viewport 800 wide and a diagram 500 wide give offsetX 150; a diagram
     * wider than the viewport gets 0.
     */
    private void ResizeViewPort(){
        
        JViewport vport =  tp.jScrollMain.getViewport();
        int portWidth = vport.getSize().width;

        if (portWidth > size.width)
             offsetX = (portWidth  - size.width) / 2;
        else
            offsetX = 0;
        
    }
         
    //builds the layout tree from a Stru structure
    private void getStruTree(DefaultTreeForTreeLayout<StruBox> tree, StruBox parent, Stru node) {
        
      
        if(node == null)
            return;
        
        
        
        // Adds every sibling as a child of parent, but descends only into nodes CheckDecompose
        // accepts, so subroutine calls, paragraphs and chapters appear as leaves without their
        // children.
        while (node != null) {
            
            StruBox sb = new StruBox(node);

            tree.addChild(parent,sb);

            if (!CheckDecompose(node))
                 node = node.right;

            else{
                if (node.child != null) {
                    getStruTree(tree, sb, node.child);
                }

                node = node.right;
            
            }
            
            
        }
        
    }
    
    
    
    
    
    
    

}
