/*
 * Boots JokoCave through MicroEmulator's headless host with record stores kept in memory, then
 * lets tests press keys, wait for screens and paint the game on demand. atMenu waits for the
 * splash and dismisses it; choose and play walk the menu, and play also stops the animation thread
 * so the test's own paints drive the game. get and set reach non-public fields by reflection, and
 * Screen keeps the strings drawn through drawString as text.
 */
import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** JokoCave started in MicroEmulator's headless host the way the phone starts it, and driven through its keys. */
class Phone {
    /**
     * Key codes passed straight to keyPressed; menu entries are numbered from the top, so an
     * entry's number is how many DOWN presses reach it.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_KEY = -6;
    static final int CONTINUE = 0, NEW_GAME = 1, HIGH_SCORE = 2, SOUND = 3, EXIT = 4, HELP = 5, ABOUT = 6;
    final JokoCave midlet;

    Phone() {
        // The system class loader lets tests share the MIDlet's classes, and memory RMS keeps
        // record stores in memory, not on disk.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--propertiesjad", "JokoCave.jad", "JokoCave"});
        midlet = (JokoCave) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and dismisses its splash with a key. */
    static Phone atMenu() throws Exception {
        Phone phone = new Phone();
        phone.await(() -> phone.midlet.splashCanvas != null);
        phone.showing(phone.midlet.splashCanvas);
        phone.midlet.splashCanvas.keyPressed(FIRE);
        phone.showing(phone.midlet.mainCanvas);
        return phone;
    }

    void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 8 seconds; the condition is checked before each sleep, so
        // one already true returns at once.
        for (long end = System.currentTimeMillis() + 8000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    Displayable current() {
        // display is null once the MIDlet has ended, so this returns null then.
        return midlet.display == null ? null : midlet.display.getCurrent();
    }

    void showing(Displayable screen) throws Exception {
        await(() -> current() == screen);
    }

    /** Takes a menu entry: to the top, down to it, FIRE. */
    void choose(int entry) {
        // Seven UP presses reach entry 0 from any entry, since the menu stops at its ends.
        for (int i = 0; i < 7; i++) midlet.mainCanvas.keyPressed(UP);
        for (int i = 0; i < entry; i++) midlet.mainCanvas.keyPressed(DOWN);
        midlet.mainCanvas.keyPressed(FIRE);
    }

    /** Takes a menu entry that opens the game, then stops its animation thread: each paint is then one tick of the test's. */
    JokoCaveCanvas play(int entry) throws Exception {
        JokoCaveCanvas game = midlet.jokoCaveCanvas;
        choose(entry);
        showing(game);
        // The thread field t appears only once the animation has started; stopping before that
        // could leave a thread started afterwards.
        await(() -> get(game, "t") != null);
        Thread animation = (Thread) get(game, "t");
        game.stopAnimation();
        // Joining ensures no animation paint runs alongside the test's paints.
        animation.join();
        return game;
    }

    static Screen tick(JokoCaveCanvas game, int ticks) {
        Screen screen = new Screen();
        // Each paint is one tick; the returned Screen holds the text of all the ticks together.
        for (int i = 0; i < ticks; i++) game.paint(screen);
        return screen;
    }

    static Object get(Object object, String name) throws Exception {
        return field(object, name).get(object);
    }

    static void set(Object object, String name, Object value) throws Exception {
        field(object, name).set(object, value);
    }

    private static Field field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses;
        // setAccessible opens private fields.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A screen's Graphics that keeps the text drawn on it. */
    static class Screen extends J2SEDisplayGraphics {
        final StringBuilder text = new StringBuilder();

        Screen() {
            this(new J2SEMutableImage(176, 220));
        }

        private Screen(J2SEMutableImage image) {
            super(clipped(image), image);
        }

        private static Graphics2D clipped(J2SEMutableImage image) {
            Graphics2D g = (Graphics2D) image.getImage().getGraphics();
            // The clip covers the whole 176 by 220 image, so drawing can reach every pixel.
            g.setClip(0, 0, image.getWidth(), image.getHeight());
            return g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            // Records the string before drawing it, one line per call.
            text.append(s).append('\n');
            super.drawString(s, x, y, anchor);
        }
    }
}
