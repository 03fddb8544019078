/*
 * Plays the game canvas from the menu and checks it through board cells, fields read by reflection
 * and the text each paint draws. Each test uses Phone.atMenu and play, which stop the animation
 * thread so the test's own paints move the game on; step presses a key and paints once. The board
 * is indexed [x][y], and Dave starts at (6,31). Tests usually plant items or enemies next to Dave
 * by writing board cells directly, then step or tick.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The game canvas, one tick a paint: levels, moves, items, enemies, weapons and cheats. */
public class GameTest {
    /**
     * Board cell codes the tests plant and expect; only the codes these tests touch are named.
     */
    static final int EMPTY = 0, WALL = 1, DAVE = 2, SPIDER = 3, CROSSBOW = 7, SWORD = 8, HAMMER = 9,
            DIAMOND = 10, PEARL = 11, CHERRY = 12, MAP = 13, EXIT = 15;

    /**
     * One key press followed by one paint, so the key takes effect within a single game tick.
     */
    static void step(JokoCaveCanvas game, int key) {
        game.keyPressed(key);
        Phone.tick(game, 1);
    }

    /**
     * Field.get boxes the int field, so the cast to Integer unboxes it back.
     */
    static int get(JokoCaveCanvas game, String name) throws Exception {
        return (Integer) Phone.get(game, name);
    }

    @Test
    public void newGameStartsLevelOneWithDaveSevenLivesAndTheHud() throws Exception {
        JokoCaveCanvas game = Phone.atMenu().play(Phone.NEW_GAME);
        assertEquals(1, game.level);
        assertEquals(6, get(game, "pX"));
        assertEquals(31, get(game, "pY"));
        assertEquals(DAVE, game.board[6][31]);
        assertEquals(WALL, game.board[0][31]);
        assertEquals(MAP, game.board[2][9]);
        // The HUD paint draws the score as five digits, then the lives, each drawn string on its
        // own line of Screen.text.
        assertEquals("00000\n7\n", Phone.tick(game, 1).text.toString());
    }

    @Test
    public void continueStartsLevelOneOnlyWhenNoGameIsInProgress() throws Exception {
        Phone phone = Phone.atMenu();
        JokoCaveCanvas game = phone.play(Phone.CONTINUE);
        assertEquals(1, game.level);
        // The first RIGHT only turns Dave; the second moves him to x 7, and the soft key then
        // leaves for the menu.
        step(game, Phone.RIGHT);
        step(game, Phone.RIGHT);
        game.keyPressed(Phone.SOFT_KEY);
        phone.showing(phone.midlet.mainCanvas);
        // Continue now resumes the game in progress rather than restarting it, so Dave is still at
        // 7, not back at 6.
        phone.play(Phone.CONTINUE);
        assertEquals(7, get(game, "pX"));
    }

    @Test
    public void directionKeysTurnThenStepAndHoldingWalksUpToTheWall() throws Exception {
        JokoCaveCanvas game = Phone.atMenu().play(Phone.NEW_GAME);
        step(game, Phone.RIGHT);
        assertEquals(6, get(game, "pX"));
        step(game, Phone.RIGHT);
        assertEquals(7, get(game, "pX"));
        assertEquals(EMPTY, game.board[6][31]);
        assertEquals(DAVE, game.board[7][31]);
        // A held key walks one cell a tick, yet five ticks from x 7 end at x 10, so the walk stops
        // at the blocking cell.
        game.keyRepeated(Phone.RIGHT);
        Phone.tick(game, 5);
        assertEquals(10, get(game, "pX"));
        assertEquals(31, get(game, "pY"));
    }

    @Test
    public void treasuresScoreCherriesAddLivesUpToFourteenAndEach2000PointsGiveALife() throws Exception {
        JokoCaveCanvas game = Phone.atMenu().play(Phone.NEW_GAME);
        game.board[7][31] = DIAMOND;
        game.board[8][31] = PEARL;
        game.board[9][31] = DIAMOND;
        game.board[10][31] = CHERRY;
        step(game, Phone.RIGHT);
        step(game, Phone.RIGHT);
        step(game, Phone.RIGHT);
        // Turn, then the diamond at 7 and the pearl at 8: 250 points together.
        assertEquals(250, get(game, "score"));
        Phone.set(game, "score", 1950);
        // Stepping onto the second diamond takes the score from 1950 past 2000, and that crossing
        // adds one life: 7 becomes 8.
        step(game, Phone.RIGHT);
        assertEquals(2200, get(game, "score"));
        assertEquals(8, get(game, "lives"));
        // Three '*' presses are the lives cheat (99 in the cheat test); the cherry then leaves 14,
        // so the cap also pulls lives down from above it.
        for (int i = 0; i < 3; i++) game.keyPressed('*');
        step(game, Phone.RIGHT);
        assertEquals(14, get(game, "lives"));
    }

    @Test
    public void hitsCostOneLifeWhileTheSwordLastsThreeWithoutAndNoLivesStartOver() throws Exception {
        Phone phone = Phone.atMenu();
        JokoCaveCanvas game = phone.play(Phone.NEW_GAME);
        game.board[7][31] = SWORD;
        step(game, Phone.RIGHT);
        step(game, Phone.RIGHT);
        // Holding the sword adds a third HUD line, its remaining count of 5.
        assertEquals("00000\n7\n5\n", Phone.tick(game, 1).text.toString());
        // A spider put on x 6, beside Dave at 7, is gone after the next tick and costs one life
        // while the sword lasts: four hits take 7 down to 3.
        for (int hit = 1; hit <= 4; hit++) {
            game.board[6][31] = SPIDER;
            Phone.tick(game, 1);
            assertEquals(EMPTY, game.board[6][31]);
            assertEquals(7 - hit, get(game, "lives"));
        }
        game.board[6][31] = SPIDER;
        Phone.tick(game, 1); // the fifth costs three: none left
        // With 3 lives left, a three-life hit starts the game over and returns to the menu: lives
        // back to 7, Dave at x 6, the hammer back at (3,30).
        phone.showing(phone.midlet.mainCanvas);
        assertEquals(7, get(game, "lives"));
        assertEquals(6, get(game, "pX"));
        assertEquals(HAMMER, game.board[3][30]);

        game.board[5][31] = SPIDER;
        // Without the sword, one spider hit costs three lives: 7 becomes 4.
        Phone.tick(game, 1);
        assertEquals(4, get(game, "lives"));
    }

    @Test
    public void crossbowArrowsHitEnemiesAndItemsAndFlyToTheWall() throws Exception {
        JokoCaveCanvas game = Phone.atMenu().play(Phone.NEW_GAME);
        game.board[7][31] = CROSSBOW;
        step(game, Phone.RIGHT);
        step(game, Phone.RIGHT);
        // Picking up the crossbow shows its 9 arrows as the third HUD line.
        assertEquals("00000\n7\n9\n", Phone.tick(game, 1).text.toString());
        game.board[10][31] = SPIDER;
        step(game, Phone.FIRE);
        Phone.tick(game, 3);
        // Firing right from x 7 hits the spider at 10 within four ticks, scoring 130 and leaving 8
        // arrows.
        assertEquals(130, get(game, "score"));
        assertEquals(8, get(game, "arrows"));
        game.board[9][31] = DIAMOND;
        step(game, Phone.FIRE);
        Phone.tick(game, 3);
        step(game, Phone.FIRE);
        Phone.tick(game, 4);
        // The second arrow hits the diamond at 9 without adding score, and the third flies on to
        // the wall, leaving x 8 to 10 empty.
        assertEquals(130, get(game, "score"));
        for (int x = 8; x <= 10; x++) assertEquals(EMPTY, game.board[x][31]);
    }

    @Test
    public void aThrownHammerDropsAndAHammerReturnsToItsPlaceWhenNoneIsHeld() throws Exception {
        JokoCaveCanvas game = Phone.atMenu().play(Phone.NEW_GAME);
        game.board[7][31] = HAMMER;
        step(game, Phone.RIGHT);
        step(game, Phone.RIGHT);
        game.board[3][30] = EMPTY;
        Phone.tick(game, 1);
        // While Dave holds a hammer, its emptied home cell (3,30) stays empty.
        assertEquals(EMPTY, game.board[3][30]);
        // LEFT only turns Dave at x 7; FIRE then throws the hammer left, which drops at x 2 and,
        // once none is held, reappears at (3,30).
        step(game, Phone.LEFT);
        step(game, Phone.FIRE);
        Phone.tick(game, 4);
        assertEquals(HAMMER, game.board[2][31]);
        for (int x = 3; x <= 6; x++) assertEquals(EMPTY, game.board[x][31]);
        assertEquals(HAMMER, game.board[3][30]);
    }

    @Test
    public void theMapOpensTheExitAndTheExitCompletesTheLevel() throws Exception {
        Phone phone = Phone.atMenu();
        JokoCaveCanvas game = phone.play(Phone.NEW_GAME);
        game.board[7][31] = DIAMOND;
        game.board[8][31] = MAP;
        game.board[9][31] = EXIT;
        step(game, Phone.RIGHT);
        step(game, Phone.RIGHT);
        step(game, Phone.RIGHT);
        // Taking the map opens the exit at (1,1) and (1,2).
        assertEquals(EXIT, game.board[1][1]);
        assertEquals(EXIT, game.board[1][2]);
        game.keyPressed(Phone.RIGHT);
        // Walking onto the exit at x 9 needs two paints to reach the completion text; 100 is the
        // first result for level 1, so it is also the best.
        String shown = Phone.tick(game, 2).text.toString();
        assertTrue(shown, shown.contains("LEVEL 1 HAS JUST\nBEEN COMPLETED.\nBest result in level 1!\nYour score is 100!\n"));
        // FIRE moves on to the next screen, and a further FIRE returns to the menu.
        step(game, Phone.FIRE);
        shown = Phone.tick(game, 1).text.toString();
        assertTrue(shown, shown.contains("JokoCave at\nwww.cavern-softworks.example\n"));
        game.keyPressed(Phone.FIRE);
        phone.showing(phone.midlet.mainCanvas);

        phone.play(Phone.NEW_GAME);
        game.board[7][31] = EXIT;
        step(game, Phone.RIGHT);
        step(game, Phone.RIGHT);
        // A new game finished at once with score 0 still shows "Well done!".
        assertTrue(Phone.tick(game, 1).text.toString().contains("Well done!"));
        RecordStore scores = RecordStore.openRecordStore("JokoCaveScores", false);
        // The scores record now differs from the three zero bytes written at first start.
        assertArrayEquals(new byte[] {0, 1, 0}, scores.getRecord(1));
        scores.closeRecordStore();
    }

    @Test
    public void cheatsGiveInvulnerabilityAnExitAndLivesAndOneSlowsTheGame() throws Exception {
        JokoCaveCanvas game = Phone.atMenu().play(Phone.NEW_GAME);
        // Three '#' presses make Dave invulnerable: a spider at (5,31) costs no life over two
        // ticks.
        for (int i = 0; i < 3; i++) game.keyPressed('#');
        game.board[5][31] = SPIDER;
        Phone.tick(game, 2);
        assertEquals(7, get(game, "lives"));
        // Two more '#' presses place an exit at (6,32).
        game.keyPressed('#');
        game.keyPressed('#');
        assertEquals(EXIT, game.board[6][32]);
        for (int i = 0; i < 3; i++) game.keyPressed('*');
        assertEquals(99, get(game, "lives"));
        // The '1' cheat sets the delay between ticks to 130.
        game.keyPressed('1');
        assertEquals(130, get(game, "delay"));
    }
}
