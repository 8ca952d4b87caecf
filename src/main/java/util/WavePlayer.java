package util;

import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * Plays a sound once on a thread of its own, so the caller goes on at once. Where the machine
 * has no audio device (or the sound cannot be read) it prints one line and nothing else happens.
 */
public class WavePlayer {

    public WavePlayer(final URL url) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                play(url);
            }
        }, "WavePlayer");
        // As a daemon, the playing thread does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    // The clip closes itself once it has played.
    private static void play(URL url) {
        // The stream can close when the try ends because Clip.open has already read it in.
        try (AudioInputStream in = AudioSystem.getAudioInputStream(url)) {
            final Clip clip = AudioSystem.getClip();
            // The listener is added before start, so the STOP event that frees the line is not
            // missed.
            clip.addLineListener(new LineListener() {
                @Override
                public void update(LineEvent event) {
                    if (event.getType() == LineEvent.Type.STOP)
                        clip.close();
                }
            });
            clip.open(in);
            clip.start();
        } catch (IllegalArgumentException | LineUnavailableException e) {
            // AudioSystem.getClip throws IllegalArgumentException where no mixer offers a Clip.
            System.err.println("No audio device: sound not played");
        } catch (Exception e) {
            System.err.println("Cannot play " + url + ": " + e);
        }
    }
}
