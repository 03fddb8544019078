/*
 * Starts the MIDlet in the headless emulator and checks its screens: loading form and splash
 * before the menu, the menu's ends and Exit, high score storage, the sound toggle, and Help and
 * About with Back. Each test builds its own Phone, and screen changes are awaited through
 * Phone.showing because they arrive on the emulator's threads rather than at once.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The MIDlet's screens: start, menu, high score, sound, Help and About. */
public class MidletTest {

    @Test
    public void startLoadsThenSplashGivesWayToTheMenuAndAResumeShowsTheSameScreen() throws Exception {
        Phone phone = new Phone();
        JokoCave midlet = phone.midlet;
        phone.await(() -> midlet.splashCanvas != null);
        assertEquals("Loading...", midlet.loadingForm.getTitle());
        // While loading, the static gauge reads 10, and the scores store holds one record of three
        // zero bytes.
        assertEquals(10, JokoCave.gauge.getValue());
        RecordStore scores = RecordStore.openRecordStore("JokoCaveScores", false);
        assertEquals(1, scores.getNumRecords());
        assertArrayEquals(new byte[] {0, 0, 0}, scores.getRecord(1));
        scores.closeRecordStore();
        phone.showing(midlet.splashCanvas);
        // The splash gives way to the menu without a key after about five seconds.
        phone.showing(midlet.mainCanvas); // 5 seconds on

        phone.choose(Phone.HELP);
        phone.showing(midlet.helpForm);
        // pauseApp, then another screen; startApp must bring back helpForm, the screen shown
        // before the pause.
        midlet.pauseApp();
        Form call = new Form("a call");
        midlet.display.setCurrent(call);
        phone.showing(call);
        midlet.startApp();
        phone.showing(midlet.helpForm);
    }

    @Test
    public void menuStopsAtItsEndsAndExitOrASoftKeyEndsTheMidlet() throws Exception {
        Phone phone = Phone.atMenu();
        JokoCave.MainCanvas menu = phone.midlet.mainCanvas;
        // Nine DOWN presses stop at entry 6, the last of the seven, and nine UP presses stop at 0.
        for (int i = 0; i < 9; i++) menu.keyPressed(Phone.DOWN);
        assertEquals(6, Phone.get(menu, "selected"));
        for (int i = 0; i < 9; i++) menu.keyPressed(Phone.UP);
        assertEquals(0, Phone.get(menu, "selected"));
        phone.choose(Phone.EXIT);
        // Exit clears display, which Phone.current treats as no screen, and the emulator's current
        // MIDlet is no longer this one.
        assertNull(phone.midlet.display);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());

        Phone other = Phone.atMenu();
        // Key code -7 from the menu also ends the MIDlet.
        other.midlet.mainCanvas.keyPressed(-7);
        assertNull(other.midlet.display);
    }

    @Test
    public void highScoreIsWrittenWhenTheGameIsLeftShownAndReadBackAtStart() throws Exception {
        Phone phone = Phone.atMenu();
        JokoCaveCanvas game = phone.play(Phone.NEW_GAME);
        Phone.set(game, "score", 12345);
        // Leaving the game with the soft key stores 12345; the later, lower score of 100 does not
        // replace it.
        game.keyPressed(Phone.SOFT_KEY);
        phone.showing(phone.midlet.mainCanvas);
        phone.play(Phone.NEW_GAME);
        Phone.set(game, "score", 100);
        game.keyPressed(Phone.SOFT_KEY);
        phone.showing(phone.midlet.mainCanvas);

        phone.choose(Phone.HIGH_SCORE);
        // The high score Alert appears on another thread, so the test waits for it.
        phone.await(() -> phone.current() instanceof Alert);
        assertEquals("Best result : 12345", ((Alert) phone.current()).getString());
        // Clearing the static field first proves loadHighScore really reads the value back from
        // the record store.
        JokoCave.highScore = 0;
        phone.midlet.loadHighScore();
        assertEquals(12345, JokoCave.highScore);
    }

    @Test
    public void soundEntryTogglesTheMusicAndItsLabel() throws Exception {
        Phone phone = Phone.atMenu();
        JokoCaveCanvas game = phone.midlet.jokoCaveCanvas;
        Object[] sounds = (Object[]) Phone.get(game.sounds, "sound");
        for (int i = 0; i < sounds.length; i++) {
            byte[] wav = Files.readAllBytes(Paths.get("src/main/resources/s" + i + ".wav"));
            // Each sound holds exactly the bytes of s0.wav, s1.wav and onward, in array order.
            assertArrayEquals(wav, (byte[]) Phone.get(sounds[i], "data"));
        }
        phone.choose(Phone.SOUND);
        // Sound starts on, so the first choice turns it off and the menu label becomes "Turn sound
        // on".
        assertFalse(game.sound);
        Phone.Screen screen = new Phone.Screen();
        phone.midlet.mainCanvas.paint(screen);
        assertTrue(screen.text.toString().contains("Turn sound on"));
        phone.choose(Phone.SOUND);
        assertTrue(game.sound);
    }

    @Test
    public void helpAndAboutShowTheirTextsAndBackReturnsToTheMenu() throws Exception {
        Phone phone = Phone.atMenu();
        JokoCave midlet = phone.midlet;
        phone.choose(Phone.ABOUT);
        phone.showing(midlet.aboutForm);
        String about = ((StringItem) midlet.aboutForm.get(0)).getText();
        assertTrue(about, about.startsWith("Joko Cave Junior, version 1.0\n"));
        assertTrue(about, about.contains("Developed by Cavern Softworks Inc. http://www.cavern-softworks.example"));
        // Back from either form returns to the menu.
        midlet.commandAction(midlet.backCommand, midlet.aboutForm);
        phone.showing(midlet.mainCanvas);
        phone.choose(Phone.HELP);
        phone.showing(midlet.helpForm);
        assertTrue(((StringItem) midlet.helpForm.get(0)).getText().startsWith("You are a gold miner"));
        midlet.commandAction(midlet.backCommand, midlet.helpForm);
        phone.showing(midlet.mainCanvas);
    }
}
