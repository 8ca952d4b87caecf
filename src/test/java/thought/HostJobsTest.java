/*
 * Drives the menu actions whose results leave the program: printing, the update check and online
 * help, each through the window opened by Start. Print picks ImagePrintService in the print dialog
 * and reads back the page images it collects. Answer serves a version string from a local
 * HttpServer whose address goes into the thought.versionURL property before the menu item is
 * clicked. The help test waits for a log file to appear. Start runs before each test and Stop
 * after it.
 */
package thought;

import static org.junit.jupiter.api.Assertions.*;
import static thought.TestSupport.*;

import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The jobs that end at a printer, the update server and the browser, each on a stand-in.
 */
public class HostJobsTest {

    /**
     * The running program for one test, made in start and handed to Stop in stop.
     */
    ThoughtState TState;

    @BeforeEach
    void start() throws Exception {
        TState = Start(null);
    }

    @AfterEach
    void stop() throws Exception {
        // Cleared after every test, failed or not, so a URL set by Answer does not reach the next
        // one.
        System.clearProperty("thought.versionURL");
        Stop(TState);
    }

    /**
     * Counts pixels whose blue channel is below 128, as a rough measure of ink on a page that
     * ImagePrintService fills light before drawing.
     */
    private static int Dark(BufferedImage page) {
        int dark = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                dark += (page.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        return dark;
    }

    /** Prints through the print dialog on the image printer. */
    private List<BufferedImage> Print(String item) throws Exception {
        // Emptied first, so a print that never reaches the printer returns an empty list rather
        // than the last job's pages.
        ImagePrintService.pages.clear();
        JMenuItem print = Menu(TState, item);
        // Clicked with Later, because the click would not return while the print dialog is open.
        Later(print::doClick);
        JDialog dialog = WaitWindow(JDialog.class);
        Edt(() -> {
            // The first combo box found is taken as the printer chooser; selecting the image
            // printer by its name sends the job there.
            Find(dialog, JComboBox.class, c -> true).setSelectedItem(ImagePrintService.NAME);
            return null;
        });
        Press(dialog, "Print");
        Flush();
        // The shared static list is returned, so the next Print call clears what a caller holds;
        // the test reads each result before printing again.
        return ImagePrintService.pages;
    }

    @Test
    void printDrawsTheViewAndPrintAllAddsAPagePerSubroutine() throws Exception {
        Tool(TState, "Action");
        Click(TState, TState.mainStru.GetRoot());
        int oneBox = Dark(Print("Print...").get(0));
        Click(TState, TState.mainStru.GetRoot());
        List<BufferedImage> pages = Print("Print...");
        assertEquals(1, pages.size());
        // More than 1.5 times the single-box ink: with oneBox at 1000, the page needs over 1500
        // dark pixels.
        assertTrue(Dark(pages.get(0)) > oneBox * 3 / 2, "the second box is drawn");

        Edt(() -> {
            TState.LocalLib.AddSub(TState.LocalLib.GetRoot(), ThoughtState.LOCALSUB).content = "one";
            TState.SysLib.AddSub(TState.SysLib.GetRoot(), ThoughtState.SYSSUB).content = "two";
            return null;
        });
        TState.filename = "my.maps/plan"; // a name with no extension
        // Three pages: the main view, the local subroutine and the system subroutine.
        assertEquals(3, Print("Print All...").size());
        Stru root = TState.mainStru.GetRoot();
        // FindBox at the root's coordinates must still hit the root, so the main view is laid out
        // again after the subroutine pages.
        assertSame(root, TState.mainStru.FindBox(TState, root, X(TState, root), Y(TState, root)), "the view is laid out again");

        Edt(() -> { root.child.type = ThoughtState.LOCALSUB; root.child.content = "one"; return null; });
        RightClick(TState, root.child);
        assertEquals(3, Print("Print All...").size());
        assertFalse(TState.tf.getTitle().contains("Level"), "back at the top");
        Edt(() -> {
            TState.Model = ThoughtState.MODELGENERAL;
            Stru chapter = TState.mainStru.AddChild(root, ThoughtState.CHAPTER);
            TState.mainStru.AddChild(TState.mainStru.AddChild(chapter, ThoughtState.PARAGRAPH), ThoughtState.SENTENCE);
            return null;
        });
        // Five pages: the three from before, plus one each for the chapter's body and the nested
        // paragraph's.
        assertEquals(5, Print("Print All...").size(), "a page for the chapter's body and the nested paragraph's");
    }

    private String Answer(String version) throws Exception {
        HttpServer server = null;
        if (version != null) {
            // Port 0 lets the system choose a free port on the loopback address; it is read back
            // below to build the URL.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/download/tht_version.php", ex -> {
                // The length is given in characters, which matches the byte count because the body
                // is sent as US-ASCII.
                ex.sendResponseHeaders(200, version.length());
                ex.getResponseBody().write(version.getBytes(StandardCharsets.US_ASCII));
                ex.close();
            });
            server.start();
        }
        // With no server started, the URL uses a fixed port, and the expected answer is "Unable to
        // contact server".
        int port = server == null ? 9 : server.getAddress().getPort();
        System.setProperty("thought.versionURL", "http://127.0.0.1:" + port + "/download/tht_version.php");
        try {
            JMenuItem check = Menu(TState, "Check for Update");
            Edt(() -> {
                check.doClick();
                return null;
            });
            JDialog answer = WaitWindow(JDialog.class);
            String text = Edt(() -> (String) Find(answer, JOptionPane.class, p -> true).getMessage());
            // The newer-version dialog is closed with Close and the others with OK; only "41" is
            // treated as newer here.
            Press(answer, version != null && version.equals("41") ? "Close" : "OK");
            Flush();
            assertTrue(TState.tf.jMenuUpdate.isEnabled());
            return text;
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server holding its
            // port.
            if (server != null) {
                server.stop(0);
            }
        }
    }

    @Test
    void checkForUpdateOffersANewerVersionOrSaysUpToDateOrUnreachable() throws Exception {
        assertEquals("Version 4.1 is available; this is Version 4.0.", Answer("41"));
        assertEquals("Version 4.0 is up to date.", Answer("40"));
        assertEquals("Unable to contact server", Answer(null));
    }

    @Test
    void onlineHelpCallsTheBrowser() throws Exception {
        Path log = Paths.get(System.getenv().getOrDefault("XDG_OPEN_LOG", "target/xdg-open.log"));
        // The old log is deleted, so only the output of this click is read.
        Files.deleteIfExists(log);
        JMenuItem help = Menu(TState, "Online help");
        Edt(() -> {
            help.doClick();
            return null;
        });
        // Polls up to 100 times, 50 ms apart (about five seconds), because the file may appear
        // after doClick returns.
        for (int i = 0; i < 100 && !Files.exists(log); i++) {
            Thread.sleep(50);
        }
        assertEquals("http://www.vendor-site.example/pages/thought.html", Files.readString(log).trim());
    }
}
