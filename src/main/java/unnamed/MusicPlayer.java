/*
 * Loads a looping MIDI or WAV clip from the /music/ resources through the MIDP media Manager, and
 * stops and closes it on request; the player field holds the current clip between the two calls.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private InputStream stream;
    public Player player;

    public final void play(String name) {
        try {
            int type = -1;

            // Any other extension leaves mimeType null, so nothing is loaded and player keeps its
            // earlier value.
            if (name.endsWith(".mid")) {
                type = 0;
            } else if (name.endsWith(".wav")) {
                type = 1;
            }

            String mimeType = null;
            switch (type) {
                case 0: {
                    mimeType = "audio/midi";
                    break;
                }
                case 1: {
                    mimeType = "audio/x-wav";
                    break;
                }
            }

            if (mimeType != null) {
                this.stream = this.getClass().getResourceAsStream("/music/" + name);
                this.player = Manager.createPlayer(this.stream, mimeType);
                if (this.player != null) {
                    this.player.realize();
                    this.player.prefetch();
                    // A loop count of -1 repeats without end; play only realizes and prefetches,
                    // and never calls start.
                    this.player.setLoopCount(-1);
                }

                this.stream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void stop() {
        try {
            // State 0 is the closed state, so a closed player is skipped.
            if (this.player != null && this.player.getState() != 0) {
                this.player.stop();
                this.player.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
