/*
 * Serves as both the print service lookup and the only print service it reports, so a print dialog
 * sees one printer named NAME, which is also the default. A job made by createPrintJob draws each
 * page of a Pageable document into a white-filled RGB image sized from that page's format, and
 * adds it to the static pages list that the tests read after printing. Attribute queries report
 * nothing supported, and listeners are ignored. The pages list is shared by every job and cleared
 * at the start of each one, so only the latest job's pages remain.
 */
package thought;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * A printer for the tests, found through META-INF/services: each page it is sent is drawn into
 * an image.
 */
public class ImagePrintService extends PrintServiceLookup implements PrintService {

    /**
     * The text shown in the print dialog; HostJobsTest selects the printer by this name.
     */
    public static final String NAME = "Image printer";
    /**
     * Static and shared by every instance and job, so tests can read the pages without holding the
     * service.
     */
    public static final List<BufferedImage> pages = new ArrayList<>();

    /**
     * Only service-formatted Pageable and Printable data are offered; print itself handles the
     * Pageable kind.
     */
    private static final DocFlavor[] FLAVORS = {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};

    // The lookup

    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        // Every query, whatever the flavor or attributes asked for, returns this one service.
        return new PrintService[] {this};
    }

    @Override
    public PrintService[] getPrintServices() {
        return new PrintService[] {this};
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        // No multi-document services are offered, so callers fall back to the single service.
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        return this;
    }

    // The service

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public DocPrintJob createPrintJob() {
        return new ImageJob();
    }

    @Override
    public DocFlavor[] getSupportedDocFlavors() {
        // A clone is returned so a caller cannot change the shared array.
        return FLAVORS.clone();
    }

    @Override
    public boolean isDocFlavorSupported(DocFlavor flavor) {
        // Checks the two offered flavors in turn; any other flavor, or null, is unsupported.
        return FLAVORS[0].equals(flavor) || FLAVORS[1].equals(flavor);
    }

    @Override
    public PrintServiceAttributeSet getAttributes() {
        // This and the methods below report no attributes and support none, while an empty
        // unsupported set means no requested attribute is rejected.
        return new HashPrintServiceAttributeSet();
    }

    @Override
    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return null;
    }

    @Override
    public Class<?>[] getSupportedAttributeCategories() {
        return new Class<?>[0];
    }

    @Override
    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return false;
    }

    @Override
    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return null;
    }

    @Override
    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    @Override
    public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
        return false;
    }

    @Override
    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return new HashAttributeSet();
    }

    @Override
    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }

    @Override
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    @Override
    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }


    /** Draws each page of the job into an image. */
    private class ImageJob implements DocPrintJob {

        @Override
        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            // Cleared for each job, so after one dialog print the list holds only that job's
            // pages.
            pages.clear();
            try {
                // Only Pageable data is handled; other data makes the cast throw, and that is
                // rethrown as a PrintException below.
                Pageable book = (Pageable) doc.getPrintData();
                for (int i = 0; i < book.getNumberOfPages(); i++) {
                    PageFormat pf = book.getPageFormat(i);
                    // The page size in points is cut to whole pixels, one per point: a 612.0 x
                    // 792.0 format gives a 612 x 792 image.
                    BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = page.createGraphics();
                    // Fills with the new Graphics2D's initial colour, white, so areas left
                    // unprinted count as light in the tests.
                    g.fillRect(0, 0, page.getWidth(), page.getHeight());
                    // The page index is passed, so the Printable draws page i; its return value is
                    // not checked.
                    book.getPrintable(i).print(g, pf, i);
                    pages.add(page);
                }
            } catch (Exception e) {
                // Any failure while drawing, including one from the Printable, becomes a
                // PrintException that keeps the cause.
                throw new PrintException(e);
            }
        }

        @Override
        public PrintService getPrintService() {
            // Returns the enclosing service that created this job.
            return ImagePrintService.this;
        }

        @Override
        public PrintJobAttributeSet getAttributes() {
            return null;
        }

        @Override
        public void addPrintJobListener(PrintJobListener listener) {
        }

        @Override
        public void removePrintJobListener(PrintJobListener listener) {
        }

        @Override
        public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
        }

        @Override
        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }
    }
}
