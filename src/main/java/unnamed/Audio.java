package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Music and sound effects: one MusicPlayer per channel (0 music, 1 sounds), switched off and on by the sound setting.
public class Audio {
    private static final MusicPlayer[] players = {new MusicPlayer(), new MusicPlayer()};
    /** File playing on each channel, or null. */
    private static final String[] tracks = new String[2];
    private static final int[] priorities = new int[2];
    /** Volume 0..100 per channel; -1 leaves the phone's level. */
    private static final int[] volumes = {-1, -1};
    /** Settings row 1 holds 1 when sound is switched off. */
    private static boolean enabled = GameScriptManager.getFlag(1) != 1;

    /**
     * Plays the file from /music/ on the channel (0 music, 1 sound), loopCount times (-1 for
     * ever). A sound still playing on the channel is only cut off by one of equal or higher
     * priority. Nothing plays while sound is off; MusicPlayer plays only .mid and .wav files.
     */
    public static void play(int channel, int loopCount, String file, int priority) {
        if (!enabled) {
            return;
        }
        MusicPlayer player = players[channel];
        if (tracks[channel] != null && player.player != null
                && player.player.getState() == Player.STARTED && priority < priorities[channel]) {
            return;
        }
        player.stop();
        player.player = null;
        tracks[channel] = file;
        priorities[channel] = priority;
        player.play(file);
        if (player.player == null) {
            return;
        }
        try {
            player.player.setLoopCount(loopCount);
            applyVolume(channel);
            player.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSound(int channel, int loopCount, String file, int priority) {
        play(channel, loopCount, file, priority);
    }

    /** Background music: file, loop count, then start and fade values that MusicPlayer cannot use, volume (-1 keeps it) and priority. */
    public static void playMusic(String file, int loopCount, int start, int fade, int volume, int priority) {
        if (volume >= 0) {
            volumes[0] = volume;
        }
        play(0, loopCount, file, priority);
    }

    public static void stopMusic() {
        stop(0);
    }

    public static void stop(int channel) {
        players[channel].stop();
        tracks[channel] = null;
    }

    /** The music file playing, or null. */
    public static String getCurrentTrack() {
        return tracks[0];
    }

    /** Sets the channel's volume (0..100). */
    public static void setVolume(int channel, int volume) {
        volumes[channel] = volume;
        applyVolume(channel);
    }

    private static void applyVolume(int channel) {
        MusicPlayer player = players[channel];
        if (volumes[channel] >= 0 && player.player != null) {
            VolumeControl control = (VolumeControl) player.player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volumes[channel]);
            }
        }
    }

    /** Switches sound off and stops what is playing. */
    public static void disable() {
        enabled = false;
        stop(0);
        stop(1);
    }

    public static void enable() {
        enabled = true;
    }
}
