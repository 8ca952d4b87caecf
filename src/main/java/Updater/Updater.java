package Updater;

import thought.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import util.LaunchBrowser;
import util.Messages;

/**
 * Help > Check for Update, and the quiet check at start-up. Runs on its own thread: it reads the
 * newest version number (plain text, e.g. 41) from the version URL and compares it with the one
 * given. The system property thought.versionURL overrides ThoughtState.versionURL.
 */
public class Updater implements Runnable {

    /**
     * Milliseconds, used for both the connect and the read.
     */
    private static final int TIMEOUT = 5000;

    private final ThoughtState TState;
    private final int localVersion;
    private final boolean interactive;

    public Updater(ThoughtState TState, int localVersion, boolean interactive) {
        this.TState = TState;
        this.localVersion = localVersion;
        this.interactive = interactive;
    }

    public void run() {
        // -1 means there was no usable answer.
        int newest = -1;
        try {
            newest = readVersion(System.getProperty("thought.versionURL", ThoughtState.versionURL));
        } catch (Exception e) {
            // The quiet start-up check prints nothing.
            if (interactive)
                System.err.println("Update check: " + e);
        }
        final int version = newest;
        // The answer is shown on the Swing thread, then the menu item is enabled again.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (version < 0) {
                    if (interactive)
                        Messages.NoUpdateMessage(TState.tf);
                } else if (version > localVersion) {
                    offerUpdate(version);
                } else if (interactive) {
                    JOptionPane.showMessageDialog(TState.tf, versionText(localVersion) + " is up to date.",
                            "Check for Update", JOptionPane.INFORMATION_MESSAGE);
                }
                // Runs on every outcome, a failed read included.
                TState.tf.jMenuUpdate.setEnabled(true);
            }
        });
    }

    // The first line of the answer; anything but a number throws.
    private int readVersion(String address) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            String line = in.readLine();
            // An empty answer parses "" and throws, which counts as no answer.
            return Integer.parseInt(line == null ? "" : line.trim());
        } finally {
            // Runs after the read, and also after a failure.
            con.disconnect();
        }
    }

    private void offerUpdate(int version) {
        String[] options = {"Download page", "Version history", "Close"};
        int choice = JOptionPane.showOptionDialog(TState.tf,
                versionText(version) + " is available; this is " + versionText(localVersion) + ".",
                "Check for Update", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                null, options, options[0]);
        // Close, or shutting the dialog, opens nothing.
        if (choice == 0)
            LaunchBrowser.openURL(ThoughtState.thoughtURL);
        else if (choice == 1)
            LaunchBrowser.openURL(ThoughtState.historyURL);
    }

    // 41 reads as "Version 4.1", as ThoughtState.thoughtVersionstr does for 40.
    private static String versionText(int version) {
        return "Version " + (version / 10) + "." + (version % 10);
    }
}
