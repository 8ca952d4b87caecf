package util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web address in the desktop's browser: java.awt.Desktop where it can browse, else
 * xdg-open. A failure is printed, never thrown.
 */
public class LaunchBrowser {

    public static void openURL(String url) {
        try {
            // Desktop.browse is used only where the desktop and its BROWSE action are both
            // supported; otherwise the code falls through to xdg-open.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
            final Process p = new ProcessBuilder("xdg-open", url).inheritIO().start();
            // xdg-open's exit code is waited for on a thread of its own, so the caller goes on.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int rc = p.waitFor();
                        if (rc != 0)
                            System.err.println("Cannot open " + url + ": xdg-open exited with " + rc);
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again so the thread still reads as
                        // interrupted.
                        Thread.currentThread().interrupt();
                    }
                }
            });
            // As a daemon, the thread waiting on xdg-open does not keep the JVM running.
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            // A malformed address or an xdg-open that cannot start ends up here.
            System.err.println("Cannot open " + url + ": " + e);
        }
    }
}
