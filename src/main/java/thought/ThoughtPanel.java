package thought;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.spell.SpellingParser;

import util.Messages;
import util.WavePlayer;

public class ThoughtPanel extends JPanel {

    public ThoughtState TState;

    public JScrollPane jScrollMain;

    public ThoughtFrame TFrame;

    private final SpellingParser spellingparser;

    public ThoughtPanel(ThoughtFrame frame, ThoughtState state, JScrollPane jScrollMain) {
        super();
        this.TFrame = frame;
        this.TState = state;
        this.jScrollMain = jScrollMain;
        spellingparser = CreateSpellChecker();

        addMouseMotionListener(new MouseAdapter() {

            @Override
            public void mouseMoved(MouseEvent evt) {
                int tempx;
                int tempy;

                if (TState.SelectStru != null) {

                    tempx = evt.getX();
                    tempy = evt.getY();

                    // This is to check if we've moved off the box. 
                    // If so remove the active selection mode
                    if (tempx > TState.SelectStru.xcoord + TState.offsetX
                            && tempx < TState.SelectStru.xcoord + TState.ObjectWidth + TState.offsetX
                            && tempy > TState.SelectStru.ycoord + TState.offsetY
                            && tempy < TState.SelectStru.ycoord + TState.ObjectHeight + TState.offsetY) {

                        doActiveArrows(TState.SelectStru, tempx, tempy);

                    } else {

                        // Leaving the box restores the real type saved in SelectType and ends the
                        // pending selection.
                        TState.SelectStru.type = TState.SelectType;
                        TState.SelectStru = null;
                        repaint();
                    }
                }
            }
        });

        // This will process the mouse pressed events, 
        // mouse motion events are processed seperately
        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                if (SwingUtilities.isLeftMouseButton(evt)) {
                    LeftMouseClick(evt.getX(), evt.getY());

                } else if (SwingUtilities.isRightMouseButton(evt)) {
                    RightMouseClick(evt.getX(), evt.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
            }
        });
    }

    /**
     * Create a SpellingParser using the default English dictionary.
     *
     * @return The new SpellingParser, or <code>null</code> if the dictionary
     * file can't be read.
     * @see #CreateSpellChecker
     */
    private SpellingParser createSpellingParser() {
        File file = new File("dictionary/english_dic.zip");
        SpellingParser parser = null;
        try {
            parser = SpellingParser.createEnglishSpellingParser(file, false);
        } catch (IOException ioe) {
            // A missing dictionary is not fatal; the parser stays null and is passed to EditForm
            // that way.
            System.err.println("No dictionary");
        }
        return parser;
    }

    /**
     * Creates an English spelling checker. If the default English dictionary
     * cannot be found, <code>null</code> is returned.
     *
     * @return <code>null</code> if the English dictionary could not be found,
     * or a new <code>SpellingParser</code> for English.
     */
    private SpellingParser CreateSpellChecker() {

        SpellingParser parser = createSpellingParser();

        // The user dictionary is only attached when the main dictionary loaded.
        if (parser != null) {
            try {
                parser.setUserDictionary(new File("dictionary/user_dic.txt"));
            } catch (IOException | java.lang.SecurityException e) {
                System.err.println("Can't open user dictionary: " + e.getMessage());
            }
        }

        return parser;
    }

    /**
     * Ends any pending two-step selection: restores the hovered box's saved type and clears the
     * source's selected marks (whole tree when it has children).
     */
    public void ClearCopy() {
        if (TState.SelectStru != null) {
            TState.SelectStru.type = TState.SelectType;
            TState.SelectStru = null;
        }

        if (TState.CopySelect != null) {
            if (TState.CopySelect.child != null) {
                // Source selections with children were marked as a tree by SelectTree, so they are
                // cleared the same way.
                TState.mainStru.SelectTree(TState.CopySelect, false);
            } else {
                TState.CopySelect.selected = false;
            }
            TState.CopySelect = null;
        }
    }

    /**
     * Recomputes layout for the viewport width before setting the preferred size, so the scroll
     * pane sees the new extent.
     */
    public final void rescale() {
        TState.CalculateCoords(TState.tp.jScrollMain.getViewport().getSize().width);
        setPreferredSize(TState.size);
        revalidate();
        repaint();

    }

    /**
     * Unwinds every drill-down level, e.g. before the tree is replaced or saved. In Model 0 each
     * entry is a pushSub level whose children go back to their library; otherwise pullStack pops
     * two entries per loop.
     */
    public void EmptyStack() {
        while (!TState.SubStack.empty()) {
            if (TState.Model == ThoughtState.MODELSTRU) {
                //Add back the child records
                Stru temps = TState.mainStru.GetFirst();
                // The shown root is a local (24) or system (25) subroutine; its library gets the body back.
                (temps.type == ThoughtState.DECOMPSYSSUB ? TState.SysLib : TState.LocalLib).FindSub((String) temps.content).child = temps.child;
                TState.mainStru.GetFirst().child = null;
                TState.mainStru.SetFirst(TState.SubStack.pop());
            } else {
                pullStack();
            }
        }
    }

    /**
     * Recursive function which will draw all the structures within the list
     *
     * @param inStru Pointer to the Stru to draw
     */
    public void drawList(Stru inStru, Graphics2D aGr) {

        // Connector stubs are half the vertical gap; with spaceY 40 each stub is 20 pixels.
        int tint = TState.spaceY / 2;
        int tint2 = 0;
        int topx = 0, topy = 0;
        Stru tempStru;
        boolean doOnce = false;
        Double Rounded;

        tempStru = inStru;
        while (tempStru != null) {
            //Draw main box

            Rounded = TState.ObjectWidth / 5.0d;

            RoundRectangle2D main = new RoundRectangle2D.Double(
                    tempStru.xcoord + TState.offsetX,
                    tempStru.ycoord + TState.offsetY,
                    TState.ObjectWidth, TState.ObjectHeight,
                    Rounded, Rounded);

            // The selected branch fills twice; the shared fill after the if is the only fill for
            // unselected boxes.
            if (tempStru.selected == true) {
                aGr.setColor(TState.selectFill);
                aGr.fill(main);
            } else {
                aGr.setColor(TState.fillcolour);
            }
            aGr.fill(main);

            aGr.setColor(Color.BLACK);
            aGr.draw(main);

            tint2 = tempStru.xcoord + TState.offsetX + (TState.ObjectWidth / 2);

            // The first sibling's centre and the line above the row are kept so the last sibling
            // can draw the horizontal bar back to it.
            if (doOnce == false) {
                //Store position of first child for horizontal adjustments
                topx = tint2;
                topy = tempStru.ycoord + TState.offsetY - tint;
                doOnce = true;
            }

            if (tempStru.parent != null) {
                //Draw line back up to parent   
                aGr.drawLine(tint2, tempStru.ycoord + TState.offsetY, tint2, tempStru.ycoord + TState.offsetY - tint);
            }

            drawContent(tempStru, aGr);

            if (tempStru.child != null) {
                if (TState.CheckDecompose(tempStru) == true) {
                    //Draw line down
                    aGr.drawLine(tint2, tempStru.ycoord + TState.offsetY + TState.ObjectHeight,
                            tint2, tempStru.ycoord + TState.offsetY + TState.ObjectHeight + tint);

                    //Go Recursive
                    drawList(tempStru.child, aGr);
                }
            }

            //Check to see if at the end of the list
            // If so, draw a horizontal line accross to the parent first
            // most record
            if (tempStru.right == null && tempStru.parent != null) {
                aGr.drawLine(topx, topy, tint2, topy);
            }

            //Now step to the next structure
            tempStru = tempStru.right;

        }
    }

    private void LeftMouseClick(int aX, int aY) {
        Stru tempStru, tempStru2;
        int direction = 0; //Direction chosen with the arrows
        boolean pass = true;  //General pass for confirmation

        //Find Box selected, if one selected..
        tempStru = TState.mainStru.FindBox(TState, TState.mainStru.GetFirst(), aX, aY);
        // Clicks outside every box do nothing; no rescale either.
        if (tempStru == null) {
            return;
        }

        //Carry out action based on the set action type
        switch (TState.ActionType) {
            case ThoughtState.ADD:
                pass = true;
                //Pass=true unless its a subroutine, null or stack type record
                if (tempStru.type == ThoughtState.SYSSUB
                        || tempStru.type == ThoughtState.LOCALSUB
                        || tempStru.type == ThoughtState.NULL
                        || tempStru.type == ThoughtState.PARAGRAPH
                        || tempStru.type == ThoughtState.CHAPTER) {
                    pass = false;
                    ErrorSound();
                }

                if (pass == false) {
                    break;
                }

                if (TState.ObjectType == ThoughtState.SYSSUB
                        || TState.ObjectType == ThoughtState.LOCALSUB) {

                    //Add local or system subroutine
                    CreateSub(tempStru, 0);

                } else {
                    // Not a system subroutine object is to be added
                    TState.SetModified(true);
                    tempStru = TState.mainStru.AddChild(tempStru, TState.ObjectType);
                }
                break;

            // Two clicks on the same box: the first marks it with type 50 so the arrows draw, the
            // second inserts in the arrow direction under the cursor. A click on another box only
            // cancels the pending selection.
            case ThoughtState.INSERT:
                // We need to ensure the user has selected the first structure
                // and not missed
                if (TState.SelectStru == null) {
                    TState.SelectDirection = 0;
                    TState.SelectStru = tempStru;
                    TState.SelectType = tempStru.type;
                    // 50 is a temporary display type; the real type is held in SelectType and must
                    // be restored on every path that clears SelectStru.
                    tempStru.type = ThoughtState.DIRECTIONSEL;
                } else {
                    //First check to see if the first selection was the same, if
                    //so then change type
                    if (tempStru == TState.SelectStru) {

                        //Get direction of the insert
                        if (TState.SelectDirection == 0) {
                            Messages.DirectionMessage(TFrame);

                        } else {

                            TState.SetModified(true);

                            if (TState.ObjectType == ThoughtState.SYSSUB
                                    || TState.ObjectType == ThoughtState.LOCALSUB) {

                                //Add local or system subroutine
                                CreateSub(tempStru, TState.SelectDirection);

                            } else {
                                // Not a system subroutine object is to be added
                                TState.mainStru.InsertDirection(tempStru,
                                        TState.ObjectType, TState.SelectDirection);
                            }
                        }
                    }

                    // Runs on every second click whether or not the insert happened, so the
                    // temporary type 50 never survives.
                    TState.SelectStru.type = TState.SelectType;
                    TState.SelectStru = null;
                }

                break;

            // Action 3 is a three-click single-box copy: source box, target box, then the target
            // again over an arrow. The root cannot be a source.
            case ThoughtState.COPY:
                if (TState.CopySelect == null) {

                    //If the root record or a temp record, then
                    if (tempStru.parent == null) {
                        ErrorSound();
                    } else {
                        tempStru.selected = true;
                        TState.CopySelect = tempStru;
                    }
                } else {
                    //Check to see if the first and second selections are the same
                    if (tempStru == TState.CopySelect) {
                        //Emit Message concerning this to user
                        if ((TState.ObjectActionConfirm & ThoughtState.OBJECTSELECTCANCEL) != 0) {
                            Messages.InfoMessage(TFrame);
                        }
                        ClearCopy();

                    } else {
                        //If not see in this is the second structure to be selected
                        if (tempStru != TState.CopySelect) {
                            if (TState.SelectStru == null) {
                                // Can only continue if the direction is known. Alert user
                                // to click on the hot spot

                                TState.SelectDirection = 0;
                                TState.SelectStru = tempStru;
                                TState.SelectType = tempStru.type;
                                tempStru.type = ThoughtState.DIRECTIONSEL;
                                // Break leaves the switch directly, skipping the direction check
                                // until the next click on the target.
                                break;
                            }
                        }

                        if (TState.SelectDirection != 0) {
                            direction = TState.SelectDirection;

                            //Confirm and Carry out copy
                            if ((TState.ObjectActionConfirm & ThoughtState.OBJECTCOPY) != 0) {
                                if (Messages.Confirm(TFrame, Messages.OBJECTCOPY) == JOptionPane.YES_OPTION) {
                                    pass = true;

                                } else {
                                    pass = false;
                                }
                            }

                            if (pass == true) {
                                //Now cary out the copy
                                tempStru2 = TState.CopySelect;
                                ClearCopy();

                                TState.SetModified(true);//Data has been amended

                                TState.mainStru.CopyStru(tempStru, tempStru2, direction);
                            } else {
                                ClearCopy();
                            }
                        } else {
                            Messages.DirectionMessage(TFrame);
                            ClearCopy();
                        }
                    }
                }
                break;

            case ThoughtState.COPYTREE:
                if (TState.CopySelect == null) {

                    //If the root record or a temp record, then
                    if (tempStru.parent == null) {
                        ErrorSound();

                    } else {
                        if (tempStru.child != null) {
                            TState.mainStru.SelectTree(tempStru, true);
                        } else {
                            tempStru.selected = true;
                        }
                        TState.CopySelect = tempStru;
                    }
                } else {
                    //Check to see if the first and second selections are the same
                    if (tempStru == TState.CopySelect) {
                        //Emit Message concerning this to user
                        if ((TState.ObjectActionConfirm & ThoughtState.OBJECTSELECTCANCEL) != 0) {
                            Messages.InfoMessage(TFrame);
                        }
                        ClearCopy();

                    } else {
                        //If not see in this is the second structure to be selected
                        if (tempStru != TState.CopySelect) {

                            //Check to make sure that we are not copying a tree onto 
                            //one of its own children. i.e. The selected field is true
                            if (TState.SelectStru == null) {
                                if (tempStru.selected == true) {
                                    //Error Message
                                    Messages.IllegalMessage(TFrame);
                                    break;
                                }
                                // Can only continue if the direction is known. Alert user
                                // to click on the hot spot  
                                TState.SelectDirection = 0;
                                TState.SelectStru = tempStru;
                                TState.SelectType = tempStru.type;
                                tempStru.type = ThoughtState.DIRECTIONSEL;
                                break;
                            }
                        }

                        if (TState.SelectDirection != 0) {
                            direction = TState.SelectDirection;

                            //Confirm and Carry out copy
                            if ((TState.TreeActionConfirm & ThoughtState.TREECOPY) != 0) {
                                if (Messages.Confirm(TFrame, Messages.TREECOPY) == JOptionPane.YES_OPTION) {
                                    pass = true;

                                } else {
                                    pass = false;
                                }
                            }

                            if (pass == true) {
                                //Now cary out the copy
                                tempStru2 = TState.CopySelect;
                                ClearCopy();

                                TState.SetModified(true);//Data has been amended

                                // A childless source is copied as a single record; otherwise the
                                // whole subtree is copied.
                                if (tempStru2.child == null) {
                                    TState.mainStru.CopyStru(tempStru, tempStru2, direction);

                                } else {
                                    TState.mainStru.CopyTree(tempStru, tempStru2, direction);
                                }
                            } else {
                                ClearCopy();
                            }
                        } else {
                            Messages.DirectionMessage(TFrame);
                            ClearCopy();
                        }
                    }
                }
                break;

            case ThoughtState.DELETE:
                pass = true;

                // Library roots 24 and 25 are never deleted here.
                if (tempStru.type == ThoughtState.DECOMPLOCALSUB || tempStru.type == ThoughtState.DECOMPSYSSUB) {
                    //Don't allow deletion of subroutine library roots.
                    Messages.SubDelete(TFrame);
                } else {
                    //Confirm if required
                    if ((TState.ObjectActionConfirm & ThoughtState.OBJECTDELETE) != 0) {
                        // The box is highlighted only while the confirmation dialog is open.
                        tempStru.selected = true;
                        repaint();
                        if (Messages.Confirm(TFrame, Messages.OBJECTDELETE) == JOptionPane.YES_OPTION) {
                            pass = true;
                        } else {
                            pass = false;
                        }
                        tempStru.selected = false; //reset select flag for now
                        repaint();
                    }

                    if (pass == true) {
                        //Carry out delete of task
                        TState.SetModified(true);
                        TState.mainStru.DeleteStru(tempStru);
                    }
                }
                break;

            case ThoughtState.DELETETREE:
                //Confirm the tree delete if required
                if ((TState.TreeActionConfirm & ThoughtState.TREEDELETE) != 0) {

                    //Check to determine if a root record or a subroutine library root. 
                    TState.mainStru.SelectTree(tempStru, true);
                    if (tempStru.type == ThoughtState.DECOMPLOCALSUB
                            || tempStru.type == ThoughtState.DECOMPSYSSUB
                            || tempStru.type == ThoughtState.MAIN) {
                        //If so, then we need to only delete the children
                        //Leave the record itself unselected
                        tempStru.selected = false;
                        repaint();

                        if (Messages.Confirm(TFrame, Messages.CHILDRENDELETE) == JOptionPane.YES_OPTION) {
                            pass = true;
                        } else {
                            pass = false;
                        }
                    } else {

                        repaint();
                        if (Messages.Confirm(TFrame, Messages.TREEDELETE) == JOptionPane.YES_OPTION) {
                            pass = true;
                        } else {
                            pass = false;
                        }
                    }
                    TState.mainStru.SelectTree(tempStru, false);
                    repaint();
                }

                if (pass == true) {
                    //Carry out Delete of task
                    TState.SetModified(true);
                    TState.mainStru.DeleteTree(tempStru);
                }
                break;

            case ThoughtState.MOVETREE:
                //Determine that there is a Tree to move
                if (TState.CopySelect == null) {

                    //Only records with a parent can be moved
                    if (tempStru.parent != null) {
                        if (tempStru.child != null) {
                            TState.mainStru.SelectTree(tempStru, true);
                        } else {
                            tempStru.selected = true;
                        }
                        TState.CopySelect = tempStru;
                    }
                } else {
                    //Check to see if the first and second selections are the same
                    if (tempStru == TState.CopySelect) {
                        //Emit Message concerning this to user
                        if ((TState.ObjectActionConfirm & ThoughtState.OBJECTSELECTCANCEL) != 0) {
                            Messages.InfoMessage(TFrame);
                        }
                        ClearCopy();

                    } else {
                        //If not see in this is the second structure to be selected
                        if (tempStru != TState.CopySelect) {

                            //Check to make sure that we are not moving a tree onto 
                            //one of its own children. i.e. The selected field is true
                            if (TState.SelectStru == null) {
                                if (tempStru.selected == true) {
                                    //Error Message
                                    Messages.IllegalMessage(TFrame);
                                    break;
                                }
                                // Can only continue if the direction is known. Alert user
                                // to click on the hot spot  
                                TState.SelectDirection = 0;
                                TState.SelectStru = tempStru;
                                TState.SelectType = tempStru.type;
                                tempStru.type = ThoughtState.DIRECTIONSEL;
                                break;
                            }
                        }

                        if (TState.SelectDirection != 0) {
                            direction = TState.SelectDirection;

                            //Confirm and Carry out Move
                            if ((TState.TreeActionConfirm & ThoughtState.TREEMOVE) != 0) {
                                if (Messages.Confirm(TFrame, Messages.TREEMOVE) == JOptionPane.YES_OPTION) {
                                    pass = true;

                                } else {
                                    pass = false;
                                }
                            }

                            if (pass == true) {
                                //Now cary out the move
                                tempStru2 = TState.CopySelect;
                                ClearCopy();

                                // Called before the move while the source reference is still
                                // valid; ClearCopy has only cleared selection flags.
                                TState.undoManager.CheckDualUndo(tempStru2);
                                TState.SetModified(true); //Data has been amended

                                if (tempStru2.child == null) {
                                    TState.mainStru.MoveStru(tempStru, tempStru2, direction);

                                } else {
                                    TState.mainStru.MoveTree(tempStru, tempStru2, direction);
                                }
                            } else {
                                ClearCopy();
                            }
                        } else {
                            Messages.DirectionMessage(TFrame);
                            ClearCopy();
                        }
                    }
                }
                break;

            case ThoughtState.MOVE:

                if (TState.CopySelect == null) {

                    //Only records with a parent can be moved
                    if (tempStru.parent != null) {
                        tempStru.selected = true;
                        TState.CopySelect = tempStru;
                    }
                } else {
                    //Check to see if the first and second selections are the same
                    if (tempStru == TState.CopySelect) {
                        //Emit Message concerning this to user
                        if ((TState.ObjectActionConfirm & ThoughtState.OBJECTSELECTCANCEL) != 0) {
                            Messages.InfoMessage(TFrame);
                        }
                        ClearCopy();

                    } else {
                        //If not see in this is the second structure to be selected
                        if (tempStru != TState.CopySelect) {
                            if (TState.SelectStru == null) {
                                // Can only continue if the direction is known. Alert user
                                // to click on the hot spot

                                TState.SelectDirection = 0;
                                TState.SelectStru = tempStru;
                                TState.SelectType = tempStru.type;
                                tempStru.type = ThoughtState.DIRECTIONSEL;
                                break;
                            }
                        }

                        if (TState.SelectDirection != 0) {
                            direction = TState.SelectDirection;

                            //Confirm and Carry out move
                            if ((TState.ObjectActionConfirm & ThoughtState.OBJECTMOVE) != 0) {
                                if (Messages.Confirm(TFrame, Messages.OBJECTMOVE) == JOptionPane.YES_OPTION) {
                                    pass = true;

                                } else {
                                    pass = false;
                                }
                            }


                            if (pass == true) {
                                //Carry out Move
                                //Save first structure reference
                                tempStru2 = TState.CopySelect;
                                ClearCopy();

                                TState.undoManager.CheckDualUndo(tempStru2);
                                TState.SetModified(true); //Data has been amended

                                TState.mainStru.MoveStru(tempStru, tempStru2, direction);
                            } else {
                                ClearCopy();
                            }
                        } else {
                            Messages.DirectionMessage(TFrame);
                            ClearCopy();
                        }
                    }
                }
                break;

            case ThoughtState.REDO:
                //Verify that it is not the same as the current type
                if (tempStru.type == TState.ObjectType) {
                    ErrorSound();

                    // Cannot allow redo to change root records or subroutine library roots
                } else if (tempStru.type == ThoughtState.MAIN
                        || tempStru.type == ThoughtState.DECOMPLOCALSUB
                        || tempStru.type == ThoughtState.DECOMPSYSSUB) {
                    ErrorSound();
                } else {

                    //Confirm if required, then carry out action
                    if ((TState.ObjectActionConfirm & ThoughtState.OBJECTREDO) != 0) {
                        tempStru.selected = true;
                        repaint();
                        if (Messages.Confirm(TFrame, Messages.OBJECTREDO) == JOptionPane.YES_OPTION) {
                            pass = true;

                        } else {
                            pass = false;
                        }
                        tempStru.selected = false;
                        repaint();
                    }

                    //There may be two outcomes a system or local structure redone or 
                    //a regular object
                    if (pass == true) {
                        switch (tempStru.type) {
                            case ThoughtState.LOCALSUB:
                                TState.SetModified(true);
                                pass = RedoLocalSub(tempStru);
                                break;

                            case ThoughtState.SYSSUB:
                                TState.SetModified(true);
                                pass = RedoSysSub(tempStru);
                                break;

                            default:
                                TState.SetModified(true);
                                pass = RedoObject(tempStru);
                        }
                    }
                }
                break;

            case ThoughtState.EDIT:
                switch (tempStru.type) {
                    case ThoughtState.NULL:
                        Messages.NullEdit(TFrame);
                        break;

                    default:
                        EditForm editForm = new EditForm(TFrame, TState, tempStru, spellingparser);
                        editForm.setLocationRelativeTo(TFrame);
                        editForm.setVisible(true);
                }
                break;

            default:
                System.err.println("ERROR: Default action");
        }
        //Make sure correct displayed
        rescale();
    }

    private void ErrorSound() {
        ClassLoader classLoader = getClass().getClassLoader();
        new WavePlayer(classLoader.getResource("res/error.wav"));
    }

    private boolean RedoObject(Stru aRec) {
        boolean pass = true;

        //There may be two outcomes a system or local structure redone or 
        //a regular object
        switch (TState.ObjectType) {
            case ThoughtState.LOCALSUB:
                pass = makeSub(TState.LocalLib, aRec);
                break;

            case ThoughtState.SYSSUB:
                pass = makeSub(TState.SysLib, aRec);
                break;

            default:
                TState.mainStru.ChangeType(aRec, TState.ObjectType);
        }
        return pass;
    }

    /**
     * Turns a subroutine call back into a regular object. If the library body has children, a copy
     * is inserted as aRec's child (direction 2), given the new type, and aRec itself is then
     * deleted so the copied body takes its place.
     */
    private boolean SubToObjectTree(StruList aList, Stru aRec) {
        boolean pass = true;

        // First of all check to see if there is a tree to attach
        Stru tempStru = aList.FindSub((String) aRec.content);
        // FindSub is expected to find the entry; a missing name would fail here.
        if (tempStru.child != null) {
            //Copy tree over to member tree
            TState.mainStru.CopyTree(aRec, tempStru, ThoughtState.DIRDOWN);
            aRec.child.type = TState.ObjectType;
            TState.mainStru.DeleteStru(aRec);
        }
        //Change this structure to a regular object
        aRec.type = TState.ObjectType;

        return pass;
    }

    /**
     * Turns aRec into a subroutine of TState.ObjectType in aList. Returns false, leaving aRec
     * unchanged, if the name is empty, is a sub in the other library, or a sub of that name
     * exists and aRec has children that would be lost.
     */
    private boolean makeSub(StruList aList, Stru aRec) {
        boolean pass = true;

        String searchStr = (String) aRec.content;

        // Content whose first line is empty has no name to register.
        if (searchStr.isEmpty() || searchStr.startsWith("\n")) {
            Messages.SubNoName(TFrame);
            pass = false;
        } else if ((aList == TState.LocalLib ? TState.SysLib : TState.LocalLib).FindSub(searchStr) != null) {
            // A name may exist in only one library, as CreateSub and the sub redo paths keep it.
            Messages.SubNameConflict(TFrame);
            pass = false;
        } else {
            //Check to se if a subroutine with that name already exists
            if (aList.FindSub(searchStr) == null) {
                //If not, then create new subroutine with the appropriate 
                //system of local flag
                Stru tempStru = aList.AddSub(aList.GetFirst(), TState.ObjectType);

                tempStru.content = aRec.content;
                tempStru.EXStyle = aRec.EXStyle;
                tempStru.EXcontent = aRec.EXcontent;
                // The children move to the new library entry and are reparented; aRec keeps no
                // children, as a call to a subroutine holds no body of its own.
                tempStru.child = aRec.child;
                Stru tempStru2 = tempStru.child;
                while (tempStru2 != null) {
                    tempStru2.parent = tempStru;
                    tempStru2 = tempStru2.right;
                }
                aRec.child = null;
                aRec.type = TState.ObjectType;
            } else {
                // With the name already defined, a childless record simply becomes a call to the
                // existing sub.
                if (aRec.child == null) {
                    aRec.type = TState.ObjectType;
                } else {
                    Messages.SubNoRename(TFrame);
                    pass = false;
                }
            }
        }
        return pass;
    }

    /**
     * Redo of a system sub: to a local sub only if no local sub has the same name, otherwise to a
     * regular object.
     */
    private boolean RedoSysSub(Stru aRec) {
        boolean pass = false;

        if (TState.ObjectType == ThoughtState.LOCALSUB) {
            if (TState.LocalLib.FindSub((String) aRec.content) == null) {
                SwitchSubLib(TState.SysLib, TState.LocalLib, aRec, TState.ObjectType);
                pass = true;
            } else {
                pass = false;
                //Redoing would give rise to two sub routines with the same name
                Messages.SubNoRename(TFrame);
            }
        } else {
            pass = SubToObjectTree(TState.SysLib, aRec);
        }
        return pass;
    }

    /**
     * Redo of a local sub: to a system sub only if no system sub has the same name, otherwise to a
     * regular object.
     */
    private boolean RedoLocalSub(Stru aRec) {
        boolean pass = false;

        //If system subroutine chosen
        if (TState.ObjectType == ThoughtState.SYSSUB) {
            if (TState.SysLib.FindSub((String) aRec.content) == null) {
                SwitchSubLib(TState.LocalLib, TState.SysLib, aRec, TState.ObjectType);
                pass = true;
            } else {
                pass = false;
                //Redoing would give rise to two sub routines with the same name
                Messages.SubNoRename(TFrame);
            }
        } else {
            pass = SubToObjectTree(TState.LocalLib, aRec);
        }
        return pass;
    }

    /**
     * Moves a subroutine definition from aList to bList and retypes every reference to it in the
     * main tree and both libraries, so no call is left pointing at the wrong library.
     */
    private void SwitchSubLib(StruList aList, StruList bList, Stru aSub, int aType) {
        Stru tempStru;
        Stru tempStru2;

        //Add structure to the target library
        tempStru = bList.AddSub(bList.GetFirst(), aType);

        //Now copy some relevant details
        tempStru2 = aList.FindSub((String) aSub.content);
        tempStru.child = tempStru2.child;
        tempStru.content = tempStru2.content;
        tempStru.EXStyle = tempStru2.EXStyle;
        tempStru.EXcontent = tempStru2.EXcontent;

        //Make the old subroutine childless
        tempStru2.child = null;

        //Now remove the old routine
        aList.DeleteStru(tempStru2);

        //Search and reset all instances of this subroutine in the overall father tree
        TState.mainStru.ReTypeSub(TState.mainStru.GetFirst(),
                (String) aSub.content, aType);

        //Reset all instances in the libraries
        TState.SysLib.ReTypeSub(TState.SysLib.GetFirst(),
                (String) aSub.content, aType);
        TState.LocalLib.ReTypeSub(TState.LocalLib.GetFirst(),
                (String) aSub.content, aType);
    }

    /**
     * aDirection 0 adds a child (action 1); from the arrows 1 adds a parent, 2 inserts a child, 3
     * adds on the left and anything else (4) adds on the right.
     */
    private void CreateSub(Stru aRec, int aDirection) {
        String aStr;
        StruList lib;
        Stru sub, sub2;

        // Create a dialog to fill in the subroutine name
        AddSub name = new AddSub(TFrame, true, TState);
        name.setLocationRelativeTo(TFrame);
        name.setVisible(true);

        // The name must not already be used in the other library; if it is
        // new to this library, a new subroutine is added there as well
        aStr = name.GetSubName();
        // A null name means the dialog was cancelled and nothing is added; the dialog is still
        // disposed below.
        if (aStr != null) {

            if (TState.ObjectType == ThoughtState.LOCALSUB) {
                lib = TState.LocalLib;
                sub = TState.SysLib.FindSub(aStr);
            } else {
                lib = TState.SysLib;
                sub = TState.LocalLib.FindSub(aStr);
            }

            // A name may exist in only one library, so a clash with the other library is refused
            // before anything is inserted.
            if (sub != null) {
                Messages.SubNameConflict(TFrame);
            } else {

                TState.SetModified(true);

                //Now insert a sub routine at the appropriate position of correct type
                switch (aDirection) {
                    case ThoughtState.DIRUP:
                        aRec = TState.mainStru.AddParent(aRec, TState.ObjectType);
                        break;

                    case ThoughtState.DIRLEFT:
                        aRec = TState.mainStru.AddLeft(aRec, TState.ObjectType);
                        break;

                    case ThoughtState.DIRDOWN:
                        aRec = TState.mainStru.InsertChild(aRec, TState.ObjectType);
                        break;

                    case 0:
                        aRec = TState.mainStru.AddChild(aRec, TState.ObjectType);
                        break;

                    default:
                        aRec = TState.mainStru.AddRight(aRec, TState.ObjectType);
                }

                //Name this record to the connected name
                aRec.content = aStr;

                sub2 = lib.FindSub(aStr);
                // If the name already exists in this library, the new box just calls it; otherwise
                // an empty definition is added.
                if (sub2 == null) {
                    //If subroutine not exist then add subroutine to library
                    sub2 = lib.AddSub(lib.GetFirst(), TState.ObjectType);
                    sub2.content = aStr;
                }
            }
        }
        name.dispose();
    }

    private void RightMouseClick(int aX, int aY) {
        Stru tempStru, tempStru2;
        StruList lib;

        //Drill down into the tree
        //Find Box selected, if one selected..
        tempStru = TState.mainStru.FindBox(TState, TState.mainStru.GetFirst(), aX, aY);
        if (tempStru != null) {

            //Work out which library to use
            if (tempStru.type == ThoughtState.LOCALSUB || tempStru.type == ThoughtState.DECOMPLOCALSUB) {
                lib = TState.LocalLib;
            } else {
                lib = TState.SysLib;
            }

            //Carry out action based on the current Structure type
            switch (tempStru.type) {
                case ThoughtState.LOCALSUB:
                case ThoughtState.SYSSUB:
                    //We need to draw in the subroutine tree, but only if its not
                    //the same as the active tree
                    //First find the matching sub. Shouldn't fail!
                    tempStru2 = lib.FindSub((String) tempStru.content);
                    // A sub shown in the tree should always have a library entry; if not, the
                    // library's names are dumped to the console and nothing more is done.
                    if (tempStru2 == null) {
                        System.err.println("PANIC - Missing LocalSub");
                        Stru tempStru3 = lib.GetFirst().child;
                        System.out.println("SubDump");
                        while (tempStru3 != null) {
                            System.out.println(TState.getSubName((String) tempStru3.content));
                            tempStru3 = tempStru3.right;
                        }
                        break;
                    } else {
                        //Clear the 1000 offset from the definition type
                        if (tempStru2.type > ThoughtState.DELSUBSTRU) {
                            tempStru2.type -= ThoughtState.DELSUBSTRU;
                        }
                    }

                    //Name search should remove the white space
                    if (!TState.getSubName((String) tempStru.content).equals(TState.getSubName((String) TState.mainStru.GetFirst().content))) {
                        pushSub(tempStru2);
                        rescale();
                    }
                    break;

                case ThoughtState.PARAGRAPH:
                    //A stack has been initiated
                    pushStack(tempStru);
                    rescale();
                    break;

                case ThoughtState.CHAPTER:
                    pushStack(tempStru);
                    rescale();
                    break;

                case ThoughtState.DECOMPLOCALSUB:
                case ThoughtState.DECOMPSYSSUB:
                    pullSub(tempStru, lib);
                    rescale();
                    break;

                case ThoughtState.DECOMPPARAGRAPH:
                    pullStack();
                    rescale();
                    break;

                case ThoughtState.DECOMPCHAPTER:
                    pullStack();
                    rescale();
                    break;

                default:
                    //Edit this structure
                    if (tempStru.type == ThoughtState.NULL) {
                        Messages.NullEdit(TFrame);

                    } else {
                        EditForm editForm = new EditForm(TFrame, TState, tempStru, spellingparser);
                        editForm.setLocationRelativeTo(TFrame);
                        editForm.setVisible(true);
                        //Make sure correct displayed
                        rescale();
                    }
            }
            // Refreshes the title after every right click, since drilling in or out changes the
            // stack depth and the level shown.
            update_level();
        }

    }

    public void update_level() {
        // The title shows a level only when the stack is non-empty, and a leading " * " when the
        // data is modified.
        int temp = TState.SubStack.size();
        boolean modified = TState.GetModified();
        if (TState.Model == ThoughtState.MODELGENERAL) {
            // In Model 1 each drill-down pushes two entries (the old root and a placeholder record
            // in pushStack), so the depth is halved to give the level; e.g. 4 entries show
            // Level:2.
            temp /= 2;
        }
        if (temp > 0) {
            if (modified == true) {
                TFrame.setTitle(" * " + TState.thoughtTitle + " Level:" + Integer.toString(temp));
            } else {
                TFrame.setTitle(TState.thoughtTitle + " Level:" + Integer.toString(temp));
            }
        } else {
            if (modified == true) {
                TFrame.setTitle(" * " + TState.thoughtTitle);
            } else {
                TFrame.setTitle(TState.thoughtTitle);
            }
        }
    }

    /**
     * Shows a subroutine's body as the root: pushes the current root and builds a new root record
     * of type aRec.type + 20 (4 to 24, 5 to 25) that shares aRec's child list.
     */
    public void pushSub(Stru aRec) {
        Stru tempStru, tempStru2;

        //push current root onto stack
        TState.SubStack.push(TState.mainStru.GetFirst());

        //Alter record type
        tempStru = new Stru(aRec.type + ThoughtState.DECOMP, TState);

        tempStru.child = aRec.child;
        tempStru.content = aRec.content;
        tempStru.EXcontent = aRec.EXcontent;
        tempStru.EXStyle = aRec.EXStyle;
        tempStru.Id = aRec.Id;
        tempStru.flags = aRec.flags;

        //Now set the current first record to be this new item
        TState.mainStru.SetFirst(tempStru);

        //Attach all the children to this new record
        tempStru2 = tempStru.child;
        // The shared children are reparented to the new root so drawing and editing treat it as
        // their parent; AttachChildren sets the parent links again when the view is left.
        while (tempStru2 != null) {
            tempStru2.parent = tempStru;
            tempStru2 = tempStru2.right;
        }
    }

    /**
     * Must run only while the shown root came from pushSub. The children are stored back in the
     * library entry before the root's child link is cleared, otherwise the edited body would be
     * lost.
     */
    public void pullSub(Stru aRec, StruList aList) {
        //Restore the records children to the subroutine
        AttachChildren(aRec, aList);

        //Disconnect
        TState.mainStru.GetFirst().child = null;

        //Return a record off the stack and make it the first record
        TState.mainStru.SetFirst(TState.SubStack.pop());
    }

    private void AttachChildren(Stru aRec, StruList aList) {
        Stru tempStru, tempStru2, tempStru3;
        // Expects the library entry to exist; a null from FindSub would fail on the next line.
        tempStru = aList.FindSub((String) aRec.content);
        tempStru2 = TState.mainStru.GetFirst();

        tempStru.child = tempStru2.child;
        tempStru.flags = tempStru2.flags;
        tempStru3 = tempStru.child;
        while (tempStru3 != null) {
            // Children are parented to the library entry that now holds them, not to the
            // displayed root (tempStru2) that is left.
            tempStru3.parent = tempStru;
            tempStru3 = tempStru3.right;
        }
    }

    /**
     * Pushes two entries: the current root, then a type 100 placeholder holding the initiator's
     * parent, siblings and type. pullStack pops them in reverse order, so the two must always be
     * pushed and popped as a pair.
     */
    public void pushStack(Stru aRec) {
        Stru tempStru;

        //Push current root onto stack
        TState.SubStack.push(TState.mainStru.GetFirst());

        //Create dummy record to push onto stack
        tempStru = new Stru(ThoughtState.DUMMYSTRU, TState);

        //Copy over details of STACK initiator
        tempStru.parent = aRec.parent;
        tempStru.right = aRec.right;
        tempStru.left = aRec.left;
        tempStru.type = aRec.type;

        //Push this dummy record onto stack too!
        TState.SubStack.push(tempStru);

        //null out the aspect box for the first record of the stack
        // The initiator is cut out of its sibling list so it can be drawn as a standalone root;
        // its old links live only in the placeholder until pullStack restores them.
        aRec.parent = null;
        aRec.right = null;
        aRec.left = null;
        //Alter record type
        // Adding 20 turns an initiator type into its root form, e.g. 8 becomes 28 and 9 becomes
        // 29; RightMouseClick routes 28 and 29 back to pullStack.
        aRec.type += ThoughtState.DECOMP;
        TState.mainStru.SetFirst(aRec);
    }

    public void pullStack() {
        Stru tempStru, tempStru2;

        // First pop is the placeholder from pushStack and the second pop, at the end, is the saved
        // root; with an odd-sized stack the second pop would fail.
        tempStru = TState.SubStack.pop();
        tempStru2 = TState.mainStru.GetFirst();

        tempStru2.parent = tempStru.parent;
        tempStru2.right = tempStru.right;
        tempStru2.left = tempStru.left;
        // Restoring the saved type also undoes the +20 added by pushStack.
        tempStru2.type = tempStru.type;

        // Relinks the neighbours back to this record. If it has no left sibling it was the first
        // child, so the parent's child pointer is set to it again.
        if (tempStru2.right != null) {
            tempStru2.right.left = tempStru2;
        }
        if (tempStru2.left != null) {
            tempStru2.left.right = tempStru2;
        } else {
            if (tempStru2.parent != null) {
                tempStru2.parent.child = tempStru2;
            }
        }

        //Return a record off the stack and make it the first record
        TState.mainStru.SetFirst(TState.SubStack.pop());
    }

    @Override
    public void paintComponent(Graphics aGr) {
        super.paintComponent(aGr);
        Graphics2D g2D = (Graphics2D) aGr.create();
        drawList(TState.mainStru.GetFirst(), g2D);
        // Disposes the copy; the Graphics that Swing passed in is left for it to go on with.
        g2D.dispose();
    }

    private void drawContent(Stru aStru, Graphics2D aGr) {
        // Clip and colour are saved because the subroutine and stack branches narrow the clip to
        // the box; they are restored at the end so later boxes and lines are not clipped.
        Shape tempShap = aGr.getClip();
        Color tempCol = aGr.getColor();
        double starOffset;

        //Automatically set the fill colour
        if (aStru.selected == true) {
            aGr.setColor(TState.selectFill);
        } else {
            aGr.setColor(TState.fillcolour);
        }

        switch (aStru.type) {
            case ThoughtState.MAIN:
            case ThoughtState.DECOMPMAIN:
                //For root or sublib aspect box just put the subroutine name 
                //if one has been defined. 
                doContent(aStru, aGr);
                break;

            case ThoughtState.ACTION:
                //Draw child... just put text
                doContent(aStru, aGr);
                break;

            case ThoughtState.CONDITION:
                doContent(aStru, aGr);

                //Correct colour for circle
                aGr.setColor(Color.BLACK);

                aGr.setStroke(new BasicStroke(3));
                aGr.drawOval(aStru.xcoord + TState.offsetX + TState.ObjectWidth - TState.Inset,
                        aStru.ycoord + TState.offsetY + (TState.Inset / 2),
                        TState.ObjectWidth / 18, TState.ObjectWidth / 18);
                aGr.setStroke(new BasicStroke(1));
                break;

            case ThoughtState.INTERATE:
                doContent(aStru, aGr);

                //Draw a star of lines in the top right of the box
                aGr.setColor(Color.BLACK);
                // With Inset 20 the star centre is 15 pixels in from the top right corner and the
                // arms are 10 long, with the diagonals cut to 7.
                starOffset = (TState.Inset * 0.75d);
                int tempx = aStru.xcoord + TState.offsetX + TState.ObjectWidth - (int) starOffset;
                int tempy = aStru.ycoord + TState.offsetY + (int) starOffset;
                int tempint = TState.Inset / 2;
                aGr.drawLine(tempx, tempy, tempx, tempy - tempint);
                aGr.drawLine(tempx, tempy, tempx, tempy + tempint);
                aGr.drawLine(tempx, tempy, tempx - tempint, tempy);
                aGr.drawLine(tempx, tempy, tempx + tempint, tempy);

                tempint = (int) (tempint * 0.75d);
                aGr.drawLine(tempx, tempy, tempx - tempint, tempy - tempint);
                aGr.drawLine(tempx, tempy, tempx + tempint, tempy + tempint);
                aGr.drawLine(tempx, tempy, tempx + tempint, tempy - tempint);
                aGr.drawLine(tempx, tempy, tempx - tempint, tempy + tempint);
                break;

            case ThoughtState.LOCALSUB:
            case ThoughtState.DECOMPLOCALSUB:
                // Set clip to main box
                Double rounded = TState.ObjectWidth / 5d;
                aGr.setClip(new RoundRectangle2D.Double(aStru.xcoord + TState.offsetX,
                        aStru.ycoord + TState.offsetY,
                        TState.ObjectWidth,
                        TState.ObjectHeight,
                        rounded, rounded));
                aGr.setColor(Color.BLACK);
                aGr.drawLine(aStru.xcoord + TState.offsetX + (TState.Inset / 2),
                        aStru.ycoord + TState.offsetY,
                        aStru.xcoord + TState.offsetX + (TState.Inset / 2),
                        aStru.ycoord + TState.offsetY + TState.ObjectHeight);
                doContent(aStru, aGr);
                break;

            case ThoughtState.SYSSUB:
            case ThoughtState.DECOMPSYSSUB:
                Double rounded2 = TState.ObjectWidth / 5d;
                aGr.setClip(new RoundRectangle2D.Double(aStru.xcoord + TState.offsetX,
                        aStru.ycoord + TState.offsetY,
                        TState.ObjectWidth,
                        TState.ObjectHeight,
                        rounded2, rounded2));
                aGr.setColor(Color.BLACK);
                aGr.drawLine(aStru.xcoord + TState.offsetX + TState.ObjectWidth - (TState.Inset / 2),
                        aStru.ycoord + TState.offsetY,
                        aStru.xcoord + TState.offsetX + TState.ObjectWidth - (TState.Inset / 2),
                        aStru.ycoord + TState.offsetY + TState.ObjectHeight);
                aGr.drawLine(aStru.xcoord + TState.offsetX + (TState.Inset / 2),
                        aStru.ycoord + TState.offsetY,
                        aStru.xcoord + TState.offsetX + (TState.Inset / 2),
                        aStru.ycoord + TState.offsetY + TState.ObjectHeight);
                doContent(aStru, aGr);
                break;

            case ThoughtState.NULL:
                int y = aStru.ycoord + TState.offsetY + (TState.ObjectHeight / 2);
                aGr.setColor(Color.BLACK);
                aGr.setStroke(new BasicStroke(3));
                aGr.drawLine(aStru.xcoord + TState.offsetX + 20,
                        y, aStru.xcoord + TState.offsetX + TState.ObjectWidth - 20, y);
                aGr.setStroke(new BasicStroke(1));
                break;

            case ThoughtState.SENTENCE:
                doContent(aStru, aGr);

                break;

            case ThoughtState.PARAGRAPH:
            case ThoughtState.DECOMPPARAGRAPH:
                // we need to jiggle the offsets...for the clip
                Double rounded3 = TState.ObjectWidth / 5d;
                aGr.setClip(new RoundRectangle2D.Double(aStru.xcoord + TState.offsetX,
                        aStru.ycoord + TState.offsetY,
                        TState.ObjectWidth,
                        TState.ObjectHeight,
                        rounded3, rounded3));
                // We need to draw a square in top right of box
                aGr.setColor(Color.BLACK);
                aGr.drawRect(aStru.xcoord + TState.offsetX + TState.ObjectWidth - TState.Inset,
                        aStru.ycoord + TState.offsetY, TState.Inset, TState.Inset);
                doContent(aStru, aGr);
                break;

            case ThoughtState.CHAPTER:
            case ThoughtState.DECOMPCHAPTER:
                Double rounded4 = TState.ObjectWidth / 5d;
                aGr.setClip(new RoundRectangle2D.Double(aStru.xcoord + TState.offsetX,
                        aStru.ycoord + TState.offsetY,
                        TState.ObjectWidth,
                        TState.ObjectHeight,
                        rounded4, rounded4));
                // We need to draw a horizontal line across the top of the box
                aGr.setColor(Color.BLACK);
                double tempd4 = (0.25 * TState.Inset);
                aGr.drawLine(aStru.xcoord + TState.offsetX,
                        aStru.ycoord + TState.offsetY + (int) tempd4,
                        aStru.xcoord + TState.offsetX + TState.ObjectWidth,
                        aStru.ycoord + TState.offsetY + (int) tempd4);
                doContent(aStru, aGr);
                break;

            // A box pending an arrow choice draws only the arrows, not its text. The +1 puts the
            // cursor point inside the box, so every arrow is drawn unfilled.
            case ThoughtState.DIRECTIONSEL:
                //Need to draw arrow heads for this in black
                aGr.setColor(Color.BLACK);
                ActiveArrow(aGr, aStru, aStru.xcoord + TState.offsetX + 1,
                        aStru.ycoord + TState.offsetY + 1);
                break;

            // Unknown types show their number so bad data is visible on screen.
            default:
                //We need to create an error spot on the display
                aGr.setColor(Color.BLACK);
                aGr.drawString(aStru.type + ":ERROR",
                        aStru.xcoord + TState.offsetX + 20, aStru.ycoord + TState.offsetY + 20);
        }

        //reset the drawing environment
        aGr.setClip(tempShap);
        aGr.setColor(tempCol);
    }

    private void doContent(Stru aStru, Graphics2D aGr) {

        aGr.setFont(TState.defFont);

        if (aStru.selected) {
            aGr.setColor(TState.selectText);
        } else {
            aGr.setColor(TState.textcolour);
        }

        // The layout of the cells is specified here. The content of the record is defined using one, two, three or four lines
        // using newline characters
        FontMetrics met = new Canvas().getFontMetrics(TState.defFont);
        int metHeight = met.getHeight();

        String aWrd = (String) aStru.content;
        String[] content = null;
        if (aWrd != null) {
            // Up to four lines are drawn; more lines draw nothing, as no case matches.
            content = aWrd.split("\n");

            switch (content.length) {
                // Cases fall through on purpose so a record with n lines draws lines n down to 1,
                // each centred horizontally at baseline metHeight times its line number.
                case 4:
                    int aWidth = met.stringWidth(content[3]);
                    // Lines wider than the box give a negative border and start left of the box
                    // edge.
                    int borderWidth = TState.ObjectWidth - aWidth;
                    int tempxd = aStru.xcoord + TState.offsetX + (borderWidth / 2);
                    int tempyd = aStru.ycoord + TState.offsetY + metHeight * 4;
                    aGr.drawString(content[3], tempxd, tempyd);
                case 3:
                    int aWidth3 = met.stringWidth(content[2]);
                    int borderWidth3 = TState.ObjectWidth - aWidth3;
                    int tempxc = aStru.xcoord + TState.offsetX + (borderWidth3 / 2);
                    int tempyc = aStru.ycoord + TState.offsetY + metHeight * 3;
                    aGr.drawString(content[2], tempxc, tempyc);
                case 2:
                    int aWidth2 = met.stringWidth(content[1]);
                    int borderWidth2 = TState.ObjectWidth - aWidth2;
                    int tempxb = aStru.xcoord + TState.offsetX + (borderWidth2 / 2);
                    int tempyb = aStru.ycoord + TState.offsetY + metHeight * 2;
                    aGr.drawString(content[1], tempxb, tempyb);
                case 1:
                    int aWidth1 = met.stringWidth(content[0]);
                    int borderWidth1 = TState.ObjectWidth - aWidth1;
                    int tempxa = aStru.xcoord + TState.offsetX + (borderWidth1 / 2);
                    int tempya = aStru.ycoord + TState.offsetY + metHeight;
                    aGr.drawString(content[0], tempxa, tempya);
            }
        }

        // Debug text uses the fourth line slot, so it is drawn only when that slot is free.
        if (TState.DEBUG && content != null) {
            if (content.length < 4) {
                aWrd = "T:" + aStru.type;
                aWrd += ":ID" + aStru.Id;
                if (aStru.left != null) {
                    aWrd += ":L" + aStru.left.Id;
                }
                if (aStru.parent != null) {
                    aWrd += ":P" + aStru.parent.Id;
                }
                if (aStru.child != null) {
                    aWrd += ":C" + aStru.child.Id;
                }
                if (aStru.right != null) {
                    aWrd += ":R" + aStru.right.Id;
                }
                aWrd += ":F" + aStru.flags;
                int aWidth = met.stringWidth(aWrd);
                int borderWidth = TState.ObjectWidth - aWidth;
                int tempxdd = aStru.xcoord + TState.offsetX + (borderWidth / 2);
                int tempydd = aStru.ycoord + TState.offsetY + metHeight * 4;
                aGr.drawString(aWrd, tempxdd, tempydd);
            }
        }
    }

    private boolean within(int[] a, int[] b, int x, int y) {
        boolean even_odd;

        even_odd = false;

        // Even-odd test of the point against the polygon edges
        for (int i = 0, j = (a.length - 1); i < a.length; j = i++) {
            if ((b[i] > y) != (b[j] > y)) {
                if (x < ((a[j] - a[i]) * (y - b[i]) / (b[j] - b[i]) + a[i])) {
                    even_odd = !even_odd;
                }
            }
        }

        return even_odd;
    }

    private boolean ArrowActive(int Direction) {
        //This function will return true if the direction requested is ok by the
        // current config
        boolean pass;
        pass = true;
        boolean Select, Object, myaction;

        //Make sure that a selection has been made before launching into this
        if (TState.SelectStru == null) {
            return false;
        }

        // A box that is part of the selected source tree gets no arrows, which keeps a tree from
        // being copied or moved onto one of its own descendants.
        if (TState.SelectStru.selected == true) {
            return false;
        }

        //Work out configuration from the global config settings
        if (TState.SelectType == ThoughtState.SYSSUB
                || TState.SelectType == ThoughtState.LOCALSUB
                || TState.SelectType == ThoughtState.PARAGRAPH
                || TState.SelectType == ThoughtState.CHAPTER
                || TState.SelectType == ThoughtState.NULL) {
            Select = true;
        } else {
            Select = false;
        }

        if (TState.ObjectType == ThoughtState.SYSSUB
                || TState.ObjectType == ThoughtState.LOCALSUB
                || TState.ObjectType == ThoughtState.NULL
                || TState.ObjectType == ThoughtState.PARAGRAPH
                || TState.ObjectType == ThoughtState.CHAPTER) {
            Object = true;
        } else {
            Object = false;
        }

        // Action types 4, 6 and 8 act on whole trees; myaction blocks the top arrow and a child
        // arrow onto a box that already has children.
        if (TState.ActionType == ThoughtState.COPYTREE
                || TState.ActionType == ThoughtState.DELETETREE
                || TState.ActionType == ThoughtState.MOVETREE) {
            myaction = true;
        } else {
            myaction = false;
        }

        // Direction numbers passed in here (0 left, 1 right, 2 bottom, 3 top) are not the
        // SelectDirection codes that ActiveArrow stores for them.
        switch (Direction) {
            case 0: // left arrow
                if (TState.SelectStru.parent == null) {
                    pass = false;
                }
                break;

            case 1: // right arrow
                if (TState.SelectStru.selected == true) {
                    return false;
                }
                if (TState.SelectStru.parent == null) {
                    pass = false;
                }
                break;

            case 2: // bottom (child) arrow
                if (TState.ActionType == ThoughtState.INSERT) {
                    if (Select == true) {
                        pass = false;
                    }

                    if (TState.SelectStru.child != null
                            && Object == true) {
                        pass = false;
                    }
                } else {
                    if (TState.SelectStru.child != null
                            && myaction == true) {
                        pass = false;
                    }

                    if (Select == true) {
                        pass = false;
                    }

                    if (TState.SelectStru.child != null
                            && Object == true) {
                        pass = false;
                    }
                }
                break;

            default: // top (parent) arrow
                if (TState.SelectStru.parent == null) {
                    pass = false;
                }

                if (myaction == true) {
                    pass = false;
                }

                if (TState.ActionType == ThoughtState.INSERT) {
                    if (Object == true) {
                        pass = false;
                    }
                } else {
                    // Outside action type 2 this path reads CopySelect.type, so CopySelect must be
                    // set whenever the top arrow is tested in copy or move modes.
                    if (TState.CopySelect.type == ThoughtState.LOCALSUB
                            || TState.CopySelect.type == ThoughtState.SYSSUB
                            || TState.CopySelect.type == ThoughtState.PARAGRAPH
                            || TState.CopySelect.type == ThoughtState.CHAPTER
                            || TState.CopySelect.type == ThoughtState.NULL) {
                        pass = false;
                    }
                }
                break;
        }

        return pass;
    }

    private void doActiveArrows(Stru aRec, int curxPos, int curyPos) {

        Graphics xGr;
        // Draws straight onto the panel outside paint, so the arrows last only until the next
        // repaint.
        xGr = getGraphics();
        ActiveArrow(xGr, aRec, curxPos, curyPos);
        xGr.dispose();
    }

    private void ActiveArrow(Graphics xGr, Stru aRec, int curxPos, int curyPos) {

        int x[] = new int[3];
        int y[] = new int[3];
        // Arrow size is a third of the box height; for ObjectHeight 90 each triangle is 30 deep
        // and 30 wide (two halves of 15).
        int myHeight = TState.ObjectHeight / 3;

        // SelectDirection is reset on every hover redraw, so it only holds a value while the
        // cursor is inside one of the arrow triangles at the last mouse move; LeftMouseClick reads
        // it to pick the insert direction. Codes set here: 3 left arrow, 4 right, 2 bottom, 1 top.
        TState.SelectDirection = 0;

        //Draw left arrow
        if (ArrowActive(0) == true) {
            x[0] = aRec.xcoord + TState.offsetX;
            x[1] = aRec.xcoord + TState.offsetX + myHeight;
            x[2] = aRec.xcoord + TState.offsetX + myHeight;
            y[0] = aRec.ycoord + TState.offsetY + (TState.ObjectHeight / 2);
            y[1] = y[0] - (myHeight / 2);
            y[2] = y[0] + (myHeight / 2);
            if (within(x, y, curxPos, curyPos)) {

                // Filled in the current colour (black when called from drawContent) to show which
                // arrow the click will use.
                xGr.fillPolygon(x, y, 3);
                TState.SelectDirection = ThoughtState.DIRLEFT;
            } else {
                xGr.setColor(Color.WHITE);
                xGr.fillPolygon(x, y, 3);
                xGr.setColor(Color.BLACK);
                xGr.drawPolygon(x, y, 3);
            }
        }

        //Draw right arrow
        if (ArrowActive(1) == true) {
            x[0] = aRec.xcoord + TState.offsetX + TState.ObjectWidth;
            x[1] = x[0] - myHeight;
            x[2] = x[0] - myHeight;
            y[0] = aRec.ycoord + TState.offsetY + (TState.ObjectHeight / 2);
            y[1] = y[0] - (myHeight / 2);
            y[2] = y[0] + (myHeight / 2);
            if (within(x, y, curxPos, curyPos)) {

                xGr.fillPolygon(x, y, 3);
                TState.SelectDirection = ThoughtState.DIRRIGHT;
            } else {
                xGr.setColor(Color.WHITE);
                xGr.fillPolygon(x, y, 3);
                xGr.setColor(Color.BLACK);
                xGr.drawPolygon(x, y, 3);
            }
        }

        //Draw bottom arrow
        if (ArrowActive(2) == true) {
            x[0] = aRec.xcoord + TState.offsetX + (TState.ObjectWidth / 2);
            x[1] = x[0] - (myHeight / 2);
            x[2] = x[0] + (myHeight / 2);
            y[0] = aRec.ycoord + TState.offsetY + TState.ObjectHeight;
            y[1] = y[0] - myHeight;
            y[2] = y[1];
            if (within(x, y, curxPos, curyPos)) {

                xGr.fillPolygon(x, y, 3);
                TState.SelectDirection = ThoughtState.DIRDOWN;
            } else {
                xGr.setColor(Color.WHITE);
                xGr.fillPolygon(x, y, 3);
                xGr.setColor(Color.BLACK);
                xGr.drawPolygon(x, y, 3);
            }
        }

        //Draw top arrow
        if (ArrowActive(3) == true) {
            x[0] = aRec.xcoord + TState.offsetX + (TState.ObjectWidth / 2);
            x[1] = x[0] + (myHeight / 2);
            x[2] = x[0] - (myHeight / 2);
            y[0] = aRec.ycoord + TState.offsetY;
            y[1] = y[0] + myHeight;
            y[2] = y[1];
            if (within(x, y, curxPos, curyPos)) {

                xGr.fillPolygon(x, y, 3);
                TState.SelectDirection = ThoughtState.DIRUP;
            } else {
                xGr.setColor(Color.WHITE);
                xGr.fillPolygon(x, y, 3);
                xGr.setColor(Color.BLACK);
                xGr.drawPolygon(x, y, 3);
            }
        }

    }
}
