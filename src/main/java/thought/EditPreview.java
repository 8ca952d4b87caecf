package thought;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

/**
 * Provides a preview box for the text lines of an EditForm. It shows the text
 * with a round rectangle border.
 * 
 */

public class EditPreview extends JPanel
{
    ThoughtState TState;
    EditForm editform;
    int type;

    public EditPreview(EditForm f, ThoughtState Ts, int t)
    {
        TState = Ts;
        editform = f;
        type = t;
    }

    /**
     * Draws up to four lines centred across the panel. Line x has its baseline at x times the font
     * height, so line 1 sits one line down from the top.
     */
    private void drawContent(Graphics2D g)
    {
        String fn = TState.fontname;
        Dimension d = getSize();
        
        g.setFont(new Font(fn,Font.PLAIN,20));
        FontMetrics fm = g.getFontMetrics();

        //draw centred borderless text
        g.setColor(TState.textcolour);
        int y = fm.getHeight();
        for (int x=1;x<5;x++)
        {
            String s = editform.getTextLine(x);
            if (s != null)
            {
                int len = fm.stringWidth(s);

                // If a line is wider than the panel, (d.width-len)/2 is negative and the text is
                // clipped on both sides.
                g.drawString(s,(d.width-len)/2, y*x);
            }
        }
    }

    /**
     * Adds a marker for the object type. Type 6 gets a horizontal bar, 4/24 a left bar, 5 a bar on
     * each side, 3 a star and 2 a small circle. Other types, including 25, get no marker.
     */
    private void drawType(Graphics2D g)
    {
        final int VBAR = 16;

        Dimension d = getSize();

        g.setColor(Color.BLACK);
        switch (type)
        {
            case ThoughtState.NULL:
                g.setStroke(new BasicStroke(3));
                g.drawLine(20, d.height/2, d.width - 20, d.height/2);
                g.setStroke(new BasicStroke(1));
                break;
            case ThoughtState.LOCALSUB:
            case ThoughtState.DECOMPLOCALSUB:
                g.drawLine(VBAR, 0, VBAR, d.height - 2);
                break;
            case ThoughtState.SYSSUB:
                g.drawLine(d.width - VBAR, 0, d.width - VBAR, d.height-2);
                g.drawLine(VBAR, 0, VBAR, d.height-2);
                break;
            case ThoughtState.INTERATE:
                int x = d.width - VBAR;
                int y = VBAR;
                g.drawLine(x, y, x, y-6);
                g.drawLine(x, y, x, y+6);
                g.drawLine(x, y, x-6, y);
                g.drawLine(x, y, x+6, y);
                g.drawLine(x, y, x-5, y-5);
                g.drawLine(x, y, x+5, y+5);
                g.drawLine(x, y, x+5, y-5);
                g.drawLine(x, y, x-5, y+5);
                break;
            case ThoughtState.CONDITION:
                g.setStroke(new BasicStroke(3));
                g.drawOval(d.width - 20, 8 , 8, 8);
                g.setStroke(new BasicStroke(1));
                break;
            default:
                break;
        }
    }


    public void paint(Graphics g)
    {
         super.paint(g); //paint background

         Dimension d = getSize();
         // Corner arc is a fifth of the width, so a 200 px panel gets 40 px corners.
         Double d1 = d.width/5.0;
         // Width and height are reduced by 2 so the one-pixel outline stays inside the panel.
         RoundRectangle2D.Double r = new RoundRectangle2D.Double(0,0,d.width-2,d.height-2,d1,d1);

         Graphics2D g2d = (Graphics2D)g;
         g2d.setColor(TState.fillcolour);
         g2d.fill(r);

         g2d.setColor(Color.BLACK);
         g2d.draw(r);

         g2d.setColor(TState.textcolour);

         // The type marker is drawn before the text so the text stays on top of it.
         drawType(g2d);

         drawContent(g2d);
    }
}
