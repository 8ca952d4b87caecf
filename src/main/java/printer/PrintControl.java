package printer;

import thought.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * File > Print and Print All. Each page lays out one tree, draws it with the panel's own
 * drawList, and shrinks it to fit inside the print margin under a heading with the file name.
 */
public class PrintControl {

    /**
     * Prints the view shown on one page.
     */
    public void PrintPage(ThoughtState TState) {
        List<Stru> roots = new ArrayList<Stru>();
        roots.add(TState.mainStru.GetFirst());
        print(TState, roots);
    }

    /**
     * Prints the main tree, a page for each paragraph's and chapter's body, then a page for each
     * local and each system subroutine's body.
     */
    public void PrintBook(ThoughtState TState) {
        List<Stru> roots = new ArrayList<Stru>();
        // The whole main tree comes first, from its root.
        roots.add(TState.mainStru.GetRoot());
        addBodies(roots, TState, TState.mainStru.GetRoot().child);
        addLibrary(roots, TState, TState.LocalLib);
        addLibrary(roots, TState, TState.SysLib);
        print(TState, roots);
    }

    // Each paragraph and chapter with a body, nested ones included.
    private void addBodies(List<Stru> roots, ThoughtState TState, Stru node) {
        for (; node != null; node = node.right) {
            if ((node.type == ThoughtState.PARAGRAPH || node.type == ThoughtState.CHAPTER) && node.child != null)
                roots.add(pageRoot(TState, node, node.type));
            // Depth first, so a nested body's page follows the page of the body that holds it.
            addBodies(roots, TState, node.child);
        }
    }

    // Each library entry's body.
    private void addLibrary(List<Stru> roots, ThoughtState TState, StruList lib) {
        Stru entry = lib.GetRoot().child;
        while (entry != null) {
            // Types above DELSUBSTRU are lowered by it, so those entries get the same page-root
            // type as the rest.
            int type = entry.type > ThoughtState.DELSUBSTRU ? entry.type - ThoughtState.DELSUBSTRU : entry.type;
            roots.add(pageRoot(TState, entry, type));
            entry = entry.right;
        }
    }

    // The body under a root box of its own, as drilling in shows it.
    private Stru pageRoot(ThoughtState TState, Stru entry, int type) {
        // The page root is a throwaway record, so it gives its Id back.
        int id = TState.id;
        Stru root = new Stru(type + ThoughtState.DECOMP, TState);
        TState.id = id;
        root.Id = entry.Id;
        root.content = entry.content;
        // The children are shared, not copied, and are not given this root as parent.
        root.child = entry.child;
        return root;
    }

    // A page for each root, the print dialog, then the job; the panel is rescaled afterwards,
    // whatever happened.
    private void print(ThoughtState TState, List<Stru> roots) {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            // With no print service nothing is printed, but finally still rescales.
            if (job.getPrintService() == null) {
                JOptionPane.showMessageDialog(TState.tf, "No printer is installed.", "Print", JOptionPane.ERROR_MESSAGE);
                return;
            }
            Book book = new Book();
            for (Stru root : roots) {
                // One page per root, each in the default page format.
                book.append(new Page(TState, root), job.defaultPage());
            }
            job.setJobName(TState.getBasename());
            job.setPageable(book);
            // printDialog returns false when the user cancels, and then nothing is printed.
            if (job.printDialog())
                job.print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(TState.tf, "Printing failed: " + e.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Printing wrote print coordinates into the shared records; this lays them out again
            // for the screen.
            TState.tp.rescale();
        }
    }

    /**
     * One tree on one page.
     */
    private static class Page implements Printable {

        private final ThoughtState TState;
        private final Stru root;

        Page(ThoughtState TState, Stru root) {
            this.TState = TState;
            this.root = root;
        }

        @Override
        public int print(Graphics graphics, PageFormat pf, int pageIndex) {
            // A copy, so translate and scale do not reach the caller's graphics. It is disposed in
            // finally.
            Graphics2D g = (Graphics2D) graphics.create();
            // Writes the coordinates into the records, from 0,0.
            Dimension size = TState.doCalculateCoords(root, TState.spaceX, TState.spaceY,
                    TState.ObjectWidth, TState.ObjectHeight, TState.ViewPortWid, 0);
            int margin = TState.printmargin;

            // The heading: the file name at the top left.
            g.setColor(Color.BLACK);
            g.setFont(TState.defFont.deriveFont(Font.BOLD));
            int head = g.getFontMetrics().getHeight();
            g.translate(pf.getImageableX() + margin, pf.getImageableY() + margin);
            g.drawString(TState.getFilename(), 0, g.getFontMetrics().getAscent());

            // The tree below it, scaled down to the space left and centred across.
            double w = pf.getImageableWidth() - 2 * margin;
            double h = pf.getImageableHeight() - 2 * margin - head * 2;
            // The +1 keeps an empty tree from dividing by zero, and 1.0 keeps small trees from
            // being enlarged. Example: w 500 with size.width 999 gives 0.5.
            double scale = Math.min(1.0, Math.min(w / (size.width + 1), h / (size.height + 1)));
            // head * 2 leaves a line free under the heading.
            g.translate((w - size.width * scale) / 2, head * 2);
            g.scale(scale, scale);

            // Zeroed so drawList draws from 0,0 rather than the panel's offset. The old values
            // come back even if drawList throws.
            int offX = TState.offsetX, offY = TState.offsetY;
            TState.offsetX = 0;
            TState.offsetY = 0;
            try {
                TState.tp.drawList(root, g);
            } finally {
                TState.offsetX = offX;
                TState.offsetY = offY;
                g.dispose();
            }
            return PAGE_EXISTS;
        }
    }
}
