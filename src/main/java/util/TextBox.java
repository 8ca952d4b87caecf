/*
 * Draws a block of text inside a component, wrapping it to the available width and placing it by
 * horizontal and vertical alignment settings. The inner Line class measures one wrapped line at a
 * time. Successive Line objects are chained through next, so painting and the height calculations
 * all walk the same wrapping from the start of the text. paintAt lays out and draws the lines,
 * while forcePreferredSize and forceMinimumSize run the same wrapping once for a given width to
 * record a height that the size getters then report. Those two measure with the component's
 * Graphics, so the component must be displayable.
 */
package util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class TextBox extends JComponent{
    public static final byte NONE = -2;
    /**
     * LEFT, CENTER and RIGHT are compared as whole values against align, while TOP, BOTTOM and
     * MIDDLE are bits tested against vertAlign; TOP and RIGHT share the value 1 but belong to
     * different fields.
     */
    public static final byte LEFT = -1;
    public static final byte CENTER = 0;
    public static final byte RIGHT = 1;
    public static final byte MIDDLE = 4;
    public static final byte TOP = 1;
    public static final byte BOTTOM = 2;

    /**
     * Tells glyph layout not to look at characters outside the requested range for shaping
     * context, so each line is shaped as if it stood alone.
     */
    private static final int glyphFlags  = Font.LAYOUT_NO_START_CONTEXT | Font.LAYOUT_NO_LIMIT_CONTEXT;

    /**
     * Trimmed text, or null when blank; trimming ensures the last character is not whitespace,
     * which the whitespace scans in Line rely on.
     */
    private char[] text;
    private byte align;
    /**
     * Bit set of vertical flags; the default MIDDLE | TOP is 5 and centres the block vertically in
     * paintAt.
     */
    private byte vertAlign = (byte)(TextBox.MIDDLE | TextBox.TOP);
    /**
     * Pixels left blank on each side of a line; it is stored as a byte, so setMargin(200) wraps to
     * -56.
     */
    private byte margin = 2;
    private Border border = null;
    private boolean boldText = false;
    private boolean italicText = false;
    /**
     * -1 in these three means not yet computed or set, and the size getters then return fixed
     * fallbacks.
     */
    private int minHeight = -1;
    private int prefWidth = -1;
    private int prefHeight = -1;
    
    /**
     * One wrapped line: [si, ei) is its slice of text, gv its laid-out glyphs, and done says it
     * reaches the end of the text so no further Line is needed.
     */
    private class Line {
        public GlyphVector gv;
        public int si;
        public int ei;
        public boolean done;
        public Line next = null;
        
        /**
         * Starts where current ended, or at 0, links itself as current.next and picks ei so the
         * slice fits maxWidth; when end is true the whole rest of the text becomes this line
         * regardless of width.
         */
        public Line(Line current, boolean end, Font font, FontRenderContext frc, int maxWidth) {
            if (current == null) {
                si = 0;
            }
            else {
                current.next = this;
                si = current.ei;
            }
            
            // Skips whitespace left between words; it stops inside the array because a line that
            // is not done ends before the trimmed text's final non-whitespace character.
            while (Character.isWhitespace(text[si])) { si++; }
            this.ei = text.length;
            done = true;
            gv = layoutGlyphVector(font, frc, text, si, ei, glyphFlags);
            if (end) {
                return;
            }
            
            // The whole remainder fits, so this is the last line.
            if (gv.getLogicalBounds().getBounds().width <= maxWidth) {
                return;
            }
            done = false;
            // Binary search for the longest prefix [si, lower) that fits: lower always fits (one
            // character is allowed even if too wide) and upper is too wide. E.g. si=0, ei=20:
            // middle 10 fits so lower=10, middle 15 is too wide so upper=15, until upper = lower +
            // 1.
            int lower = si + 1;
            int upper = ei;
            while (lower + 1 < upper) {
                int middle = (lower + upper)/2;
                GlyphVector test = layoutGlyphVector(font, frc, text, si, middle, 0);
                int width = test.getLogicalBounds().getBounds().width;
                if (width <= maxWidth) {
                    lower = middle;
                }
                else {
                    upper = middle;
                }
            }
            
            ei = lower;
            // Reached only when the single remaining character is wider than maxWidth; it becomes
            // the last line by itself.
            if (ei >= text.length) {
                done = true; 
                return;
            }
            
            // Backs ei up to a whitespace character so the break falls between words. For "hello
            // world" with lower=9, ei walks from 9 back to 5, the space, and the line becomes
            // "hello".
            loop: while (!Character.isWhitespace(text[ei])) {
                ei--;
                if (ei > si) { continue; } 
                ei = lower;
                
                // word too long, try to break on some non-alphanumeric character ...
                while (Character.isLetterOrDigit(text[ei - 1])) {
                    // With no space in the line, the break moves to just after the nearest
                    // non-alphanumeric character, which stays on this line.
                    ei--;
                    if (ei > si) { continue; }
                    ei = lower;
                    
                    // still having difficulty, try to break between upper- and lowercase ...
                    boolean u1 = Character.isUpperCase(text[ei]);
                    // Last resort before a hard cut: stop where text[ei-1] is not uppercase and
                    // text[ei] is, so "parseConfigFile" splits before a capital; failing that, ei
                    // returns to lower and the word is cut at the widest fit.
                    while (true) {
                        boolean u0 = u1;
                        u1 = Character.isUpperCase(text[ei - 1]);
                        if (!u1 && u0) { break loop; }
                        ei--;
                        if (ei > si) { continue; }
                        ei = lower;
                        break loop;
                    }
                }
                // Reached after a non-alphanumeric break point was found; it leaves the outer
                // search with ei at that point.
                break;
            }
            // Drops trailing spaces so they do not count toward the width used for alignment;
            // text[si] is not whitespace, so this stops at si + 1 at the latest.
            while (Character.isWhitespace(text[ei - 1])) { ei--; }
            
            // The final layout uses glyphFlags like the first one, whereas the trial layouts in
            // the search pass 0.
            gv = layoutGlyphVector(font, frc, text, si, ei, glyphFlags);
        }

        /**
         * Lays out text[start, end); if the font rejects the offsets, it retries on a copy of just
         * that slice starting at 0, and returns null when both attempts fail.
         */
        private GlyphVector layoutGlyphVector(Font font, FontRenderContext frc, char[] text, int start, int end, int flags) {
            try {
                return font.layoutGlyphVector(frc, text, start, end, flags);
            } 
            catch (IllegalArgumentException exception) {}
             
            char[] localText = text;
            int length = end;
            if (start > 0) {
                length -= start;
                localText = new char[length];
                // Copies from the box's own text field rather than the parameter; every call
                // passes that same array.
                System.arraycopy(TextBox.this.text, start, localText, 0, length);
                end = length;
                start = 0;
            }
            
            try {
                return font.layoutGlyphVector(frc, localText, start, end, flags);
            } catch (IllegalArgumentException exception) {
                
            }
            
            // A null result ends drawing in paintAt, whose loop stops at the first Line without
            // glyphs.
            return null;
        }
       
    }

    public TextBox() {
        text = null;
        align = LEFT;
    }

    public TextBox(String text) {
        setText(text);
        this.align = LEFT;
    }

    public TextBox(byte align) {
        text = null;
        this.align = align;
    }

    public TextBox(String text, byte align) {
        setText(text);
        this.align = align;
    }

    public String getText() {
        // Blank text is stored as null, so this returns an empty string for it and a fresh copy
        // otherwise.
        return text == null ? "" : new String(text);
    }

    public void setText(String text) {
        // Leading and trailing whitespace is removed, and a null or all-whitespace string becomes
        // null, which paintAt draws as nothing.
        this.text = text != null && text.trim().length() > 0 ? text.trim().toCharArray() : null;
        // Calls invalidate rather than repaint, so the new text appears when the component is next
        // painted.
        invalidate();
    }

    public byte getAlignment() {
        return align;
    }

    public void setAlignment(byte align) {
        this.align = align;
        repaint();
    }

    public byte getVerticalAlignment(){
        return vertAlign;
    }

    public void setVerticalAlignment(byte vAlign) {
        this.vertAlign = vAlign;
        repaint();
    }

    public void setBold(boolean Bold) {
        // Takes effect at the next paint or size calculation, where a bold or italic font is
        // derived from the current one.
        this.boldText = Bold;
    }

    public void setItalic(boolean Italic) {
        this.italicText = Italic;
    }

    @Override
    public Border getBorder() {
        return border;
    }

    @Override
    public void setBorder(Border border) {
        // Kept in this class's own field instead of JComponent's, and drawn by paint itself, whose
        // insets shrink the text area.
        this.border = border;
    }

    public void setMargin(int margin) {
        this.margin = (byte) margin;
    }

    public void setPreferredSize(int width, int height) {
        // Stores both values without measuring; a negative height makes the getters fall back as
        // if none were set.
        prefWidth = width;
        prefHeight = height;
    }

    /**
     * Computes prefHeight for the given width by wrapping the text as paint would at that width. A
     * width under 5 clears the height so getPreferredSize falls back. It throws
     * IllegalComponentStateException when getGraphics returns null, before the component is
     * displayable.
     */
    public void forcePreferredSize(int width) {
        prefWidth = width;
        if (prefWidth < 5) {
            prefHeight = -1;
            return;
        }
        
        Graphics g = getGraphics();
        if (g == null) throw new IllegalComponentStateException ("Graphics context is null.  TextBox is not properly displayable.");
        
        Font font = g.getFont();
        if (boldText || italicText) {
            int bold = 0;
            if (boldText) { bold = Font.BOLD; }
            if (italicText) { bold = bold | Font.ITALIC; }
            font = font.deriveFont(bold);
        }
        FontMetrics fm = g.getFontMetrics();
        // A text line occupies ascent plus descent; no leading is added.
        int lineHeight = fm.getAscent() + fm.getDescent();
        FontRenderContext frc = ((Graphics2D)g).getFontRenderContext();
        g.dispose();
        // Empty text has no lines. The border and the margins are measured as paint leaves them.
        if (text == null) { prefHeight = 0; invalidate(); return; }
        Insets in = border == null ? new Insets(0, 0, 0, 0) : border.getBorderInsets(this);
        
       Line current = null;
       for (int lineCount = 0; true; ) {
            // E.g. prefWidth 200 with 1-pixel border insets and margin 2 leaves 200 - 1 - 1 - 2 -
            // 2 = 194 pixels per line.
            Line line = new Line(current, false, font, frc, prefWidth - in.left - in.right - margin - margin);
            lineCount++;
            if (line.done) {
                // Three lines at lineHeight 16 with 2-pixel top and bottom insets give 3 * 16 + 2
                // + 2 = 52.
                prefHeight = lineCount * lineHeight + in.top + in.bottom;
                invalidate();
                return;
            }
            current = line;
        }
    }
    
    /**
     * Uses the same wrapping as forcePreferredSize but stores the result in minHeight; it also
     * overwrites prefWidth with the given width.
     */
    public void forceMinimumSize(int width) {
        prefWidth = width;
        if (prefWidth < 5) {
            minHeight = -1;
            return;
        }

        Graphics g = getGraphics();
        if (g == null) throw new IllegalComponentStateException ("Graphics context is null.  TextBox is not properly displayable.");

        Font font = g.getFont();
        if (boldText || italicText) {
            int bold = 0;
            if (boldText) { bold = Font.BOLD; }
            if (italicText) { bold = bold | Font.ITALIC; }
            font = font.deriveFont(bold);
        }
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getAscent() + fm.getDescent();
        FontRenderContext frc = ((Graphics2D)g).getFontRenderContext();
        g.dispose();
        if (text == null) { minHeight = 0; invalidate(); return; }
        Insets in = border == null ? new Insets(0, 0, 0, 0) : border.getBorderInsets(this);

       Line current = null;
       for (int lineCount = 0; true; ) {
            Line line = new Line(current, false, font, frc, prefWidth - in.left - in.right - margin - margin);
            lineCount++;
            if (line.done) {
                minHeight = lineCount * lineHeight + in.top + in.bottom;
                invalidate();
                return;
            }
            current = line;
        }
    }
    
    /**
     * Wraps and draws the text inside size using the current font, derived bold or italic if set,
     * in fg when it is not null; the font of g is restored before returning.
     */
    public void paintAt (Graphics g, Color fg, Rectangle size) {
        if (text == null) return;
        
        Font saveFont = null;
        Font font = g.getFont();
        if (boldText || italicText) {
            saveFont = font;
            int bold = 0;
            if (boldText) { bold = Font.BOLD; }
            if (italicText) { bold = bold | Font.ITALIC; }
            font = font.deriveFont(bold);
            g.setFont(font);
        }
        Graphics2D g2 = (Graphics2D) g;
        FontMetrics fm = g.getFontMetrics();
        int height = fm.getAscent();
        int descent = fm.getDescent();
        int lineHeight = height + descent;
        int nlines = Short.MAX_VALUE;
        // Unless bottom alignment is set, lines are capped at what the height holds: height 50
        // with lineHeight 16 gives (50 + 2) / 16 = 3, so the third line takes all remaining text.
        if ((vertAlign & BOTTOM) == 0) {
            nlines = (size.height + 2)/lineHeight;
        }
        FontRenderContext frc = g2.getFontRenderContext();
        
        Line current = null;
        Line first = null;
        for (int lineCount = 0; true; ) {
            lineCount++;
            // The end flag on the last allowed line stops further wrapping; with nlines 0 or 1
            // even the first line is not wrapped.
            Line line = new Line(current, lineCount >= nlines, font, frc, size.width - margin - margin);
            if (first == null) { first = line; }
            if (line.done) {
                if (fg != null) g.setColor(fg);
                // Vertical placement adds a top gap of at most one descent, then vertAlign splits
                // or pushes the rest. E.g. height 60, ascent 12, descent 4, two lines: block 32,
                // gap (60 - 32 + 1) / 2 = 14 capped to 4, space 24, so MIDDLE gives a first
                // baseline at y + 16 + 12 = y + 28.
                int blockHeight = lineCount*lineHeight;
                int gap = 0;
                if (size.height > blockHeight) {
                    gap = (size.height - blockHeight + 1)/2;
                    if (gap > descent) {
                        gap = descent;
                    }
                    blockHeight += gap;
                }
                int offset = size.y + height + gap;
                int space = size.height - blockHeight;
                if (space != 0) {
                    if ((vertAlign & MIDDLE) != 0 && space > 0) {
                        offset += (space + 1)/ 2;
                    }
                    else if ((vertAlign & BOTTOM) != 0) {
                        // BOTTOM also applies a negative space, moving the block up so its last
                        // lines stay inside the area.
                        offset += space;
                    }
                }

                while (first.gv != null) {
                    Rectangle bounds = first.gv.getLogicalBounds().getBounds();
                    int horizontalOffset = size.width - bounds.width;
                    int xoffset = margin;
                    if (horizontalOffset >= 4 && align == CENTER) {
                        xoffset = (horizontalOffset)/2;
                    }
                    else if (align == RIGHT && horizontalOffset >= margin) {
                        xoffset = horizontalOffset - margin;
                    }
                    g2.drawGlyphVector(first.gv, xoffset + size.x, offset);
                    first = first.next;
                    if (first == null) { break; }
                    offset += lineHeight;
                }

                // The font is restored only when a styled font was set above.
                if (saveFont != null) g.setFont(saveFont);
                return;
            }
            current = line;
        }
    }
    
    @Override
    public void paint(Graphics g) {
        g.setColor(getBackground());
        // Only the clip area is cleared to the background before the border and text are drawn.
        Rectangle s = g.getClipBounds();
        g.fillRect(s.x, s.y, s.width, s.height);
        Rectangle size = new Rectangle(getSize());
        if (border != null) {
            border.paintBorder(this, g, size.x, size.y, size.width, size.height);
            Insets insets = border.getBorderInsets(this);
            size.x += insets.left;
            size.y += insets.top;
            size.width -= insets.left + insets.right;
            size.height -= insets.top + insets.bottom;
            
            // keep contents from messing with border
            g.clipRect(size.x, size.y, size.width, size.height); 
        }
        
        paintAt(g, getForeground(), size);
    }
    
    @Override
    public Dimension getMinimumSize() {
        // Until forceMinimumSize has computed a height, a fixed 40 by 20 is reported.
        if (minHeight < 0){
            return new Dimension(40, 20);
        }
        return new Dimension(prefWidth, minHeight);
    }
    
    @Override
    public Dimension getPreferredSize() {
        // Fallback order: a set or computed preferred height, then prefWidth with the minimum
        // height, then prefWidth with 500, and finally 1000 by 500.
        if (prefHeight < 0) {
            if (prefWidth < 0){
                return new Dimension(1000, 500);
            }
            if (minHeight < 0){
                return new Dimension(prefWidth, 500);
            }
            return new Dimension(prefWidth, minHeight);
        }
        return new Dimension(prefWidth, prefHeight);
    }    
    
    @Override
    public Dimension getMaximumSize() {
        // Without a preferred height the box may grow to 10000 by 10000; once one exists it cannot
        // grow past its preferred size.
        if (prefHeight < 0){
            return new Dimension(10000, 10000);
        }
        return new Dimension(prefWidth, prefHeight);
    }
}
