/*
 * Stand-in for Nokia's UI API class com.nokia.mid.sound.Sound, which no registry serves:
 * it plays the WAV bytes it is given through the host's MMAPI (Manager and Player),
 * with only the members that Joko Cave Junior calls.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class Sound implements PlayerListener {
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private Player player;
    private int state = SOUND_STOPPED;
    private int loops;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    /** Plays the sound loop times; 0 plays it until stop(). */
    public synchronized void play(int loop) {
        stop();
        loops = loop;
        state = SOUND_PLAYING;
        start();
    }

    private void start() {
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.addPlayerListener(this);
            player.start();
        } catch (Exception e) {
            System.out.println("Sound: " + e);
            stop();
        }
    }

    public synchronized void playerUpdate(Player p, String event, Object eventData) {
        if (p == player && PlayerListener.END_OF_MEDIA.equals(event) && state == SOUND_PLAYING) {
            if (--loops != 0) start();
            else state = SOUND_STOPPED;
        }
    }

    public synchronized void stop() {
        state = SOUND_STOPPED;
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public int getState() {
        return state;
    }
}
