/*
 * Loads a MIDI resource into a player set to loop without end at volume 100, and plays, stops and
 * frees it on request. playLoop is the full replay path: it stops and frees any current player,
 * loads the new one, sets the loop count and starts it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps one MIDI player. playing records whether the player was started, so start and stop each
 * act only once until the other is called.
 */
public final class MidiPlayer {

    private Player player;
    private VolumeControl volumeControl;
    /**
     * Applied in load once a volume control is found. A player without one plays at its own
     * default level.
     */
    private byte volume = 100;
    private boolean playing;

    public final void load(String url) {
        InputStream is = null;
        try {
            is = this.getClass().getResourceAsStream(url);
            this.player = Manager.createPlayer(is, "audio/midi");
            this.player.realize();
            // -1 repeats without end. playLoop replaces this with its own count after load
            // returns.
            this.player.setLoopCount(-1);
            this.player.prefetch();

            if (this.player != null) {
                this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            }
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(this.volume);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not the player could be made.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void playLoop(String url, int loopCount) {
        // stop must come first so playing is cleared. Otherwise start would return without playing
        // the newly loaded player.
        this.stop();
        this.close();
        this.load(url);
        if (this.player != null) {
            this.player.setLoopCount(loopCount);
        }
        this.start();
    }

    public final void start() {
        if (this.player != null && !this.playing) {
            try {
                this.player.start();
                this.playing = true;
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final void stop() {
        if (this.player != null && this.playing) {
            try {
                this.player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            this.playing = false;
        }
    }

    public final void close() {
        if (this.player != null) {
            this.player.deallocate();
            this.player.close();
            this.player = null;
        }
        // Every close requests garbage collection and pauses 20 ms, even when there was no player
        // to free.
        System.gc();
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
