/*
 * Loads a fixed number of WAV clips from the resources /s0.wav, /s1.wav and onward into Sound
 * objects, and plays them one at a time. A clip that fails to load stays null, and playSound and
 * stopAll skip it without error.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

class NewSound {
    
    private Sound[] sound;
    private byte[] soundBytes;
    private InputStream tune;
    int num = 1;
    
    NewSound() { this(4);}
    
    //count = number of sounds to load
    NewSound(int count) {
        // Each resource is copied through a 50000-byte buffer until read returns no more data, so
        // clips larger than the buffer are still read whole.
        sound = new Sound[count];
        for(int lp=0;lp<count;lp++) {
            soundBytes = new byte[50000];
            try {
                tune = getClass().getResourceAsStream("/s"+lp+".wav");
                ByteArrayOutputStream wav = new ByteArrayOutputStream();
                for(int read;(read = tune.read(soundBytes, 0, soundBytes.length)) > 0;) wav.write(soundBytes, 0, read);
                sound[lp] = new Sound(wav.toByteArray(), Sound.FORMAT_WAV);
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
                sound[lp] = null;
            } catch(Exception e) {
                e.printStackTrace();
                sound[lp] = null;
            }
        }
    }
    
    void playSound(int index,int loops)  {
        // Stopping first means that starting a clip silences any other clip held by this object.
        stopAll();
        if (sound[index] != null) sound[index].play(loops);
    }
    
    void playSound(int index) { playSound(index, 1);}
    
    void stopAll() {
        for(int lp=0;lp<sound.length;lp++)  {
            if (sound[lp] != null && sound[lp].getState() == Sound.SOUND_PLAYING) sound[lp].stop();
        }
    }
}
