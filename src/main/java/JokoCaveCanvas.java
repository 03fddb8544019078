/*
 * Runs a tile-based cave game on a full-screen canvas. A 12 by 33 int grid, board[x][y], holds one
 * object code per cell. Each frame, paint updates that grid, redraws the changed tiles into a 204
 * by 561 off-screen image, scrolls that image onto the screen and draws a status bar. A background
 * thread started by startAnimation calls repaint and serviceRepaints and then sleeps for delay
 * milliseconds, so every game step happens inside paint, while the key handlers only set shared
 * fields (dX, dY, iGo, direction) or place a just-fired shot cell. init must run before the first
 * game frame, since it creates the off-screen image and builds the maze; once the exit is reached
 * or level hits LASTLEVEL, paint shows a message screen and the best score is written to a record
 * store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so the canvas itself is the body of the frame thread created in
 * startAnimation.
 */
public class JokoCaveCanvas extends FullCanvas implements Runnable {
	/**
	 * Collects the message of any exception thrown inside init, appended one after another.
	 */
	String initErrors = "";
	final String lastString = "YOU FAILED IN YOUR TRY.";
	private boolean goOn; // animation runs while true
	private boolean invulnerable; // invulnerability cheat
	/**
	 * Item flags: bSword, bCrossbow and bHammer say the player holds that weapon; bExit is set by
	 * check when the player steps on an EXIT cell and switches paint to the message screen.
	 */
	private boolean bSword, bCrossbow, bHammer, bExit;
	/**
	 * Shared game state. pX,pY is the player's cell and dX,dY the pending one-cell step. direction
	 * is 0 up, 1 right, 2 down, 3 left, and also picks the player sprite. counter cycles 1 to 12
	 * and times scorpion shots. iGo counts the frames of walking left. swcounter holds the
	 * remaining sword charges. distance is the step budget shared by every projectile in flight.
	 * hX,hY, eX,eY and mX,mY are the hammer's home cell, the exit cell and the map cell.
	 */
	private int counter, walkFrame, batFrame, direction, poundPresses, arrows, pX, pY, hY, hX, dX, dY, eX, eY,
			screenHeight, screenWidth, lives, score, swcounter, levelLength,
			batRange, spiderRange, distance, mX, mY, stepCounter, la, iGo, wounded, starPresses,
			delay;
	/**
	 * 1 while playing; when it equals LASTLEVEL (2), paint shows the closing message instead of
	 * the board.
	 */
	int level;
	/**
	 * Tiles are SIZE pixels square both on the board image and in the sprite sheet, so cell (x,y)
	 * covers pixels x*17 to x*17+16 and y*17 to y*17+16.
	 */
	final static int SIZE = 17; // object size
	private final static int LASTLEVEL = 2;
	/**
	 * Cell codes stored in board. The codes from EXP1 on are transient states that the two scans
	 * in paint turn into other codes within one or two frames.
	 */
	private final static int EMPTY = 0;
	private final static int WALL = 1;
	private final static int DAVE = 2; // player
	private final static int SPIDER = 3; // spider <->
	private final static int L_SCORPION = 4; // <|@
	private final static int R_SCORPION = 5; // @|>
	private final static int BAT = 6; // bat \ /
	private final static int CROSSBOW = 7; // crossbow |=->
	private final static int SWORD = 8; // sword +
	private final static int HAMMER = 9; // hammer >-]
	private final static int DIAMOND = 10; // diamond, +100
	private final static int PEARL = 11; // pearl, +150
	private final static int CHERRY = 12; // cherry, extra life
	private final static int MAP = 13; // map/key
	private final static int ARROW = 14; // arrow |--'
	private final static int EXIT = 15; // exit //
	private final static int EXP1 = 16; // player hit, first frame
	private final static int EXP2 = 17; // player hit, second frame
	private final static int R_SCBALL = 18; // scorpion ball moving right
	private final static int L_SCBALL = 19; // scorpion ball moving left
	private final static int U_AR = 20; // up shot, just fired
	private final static int R_AR = 21; // right shot, just fired
	private final static int D_AR = 22; // down shot, just fired
	private final static int L_AR = 23; // left shot, just fired
	private final static int U_ARROW = 24; // up arrow |
	private final static int R_ARROW = 25; // right arrow -->
	private final static int D_ARROW = 26; // down arrow |
	private final static int L_ARROW = 27; // left arrow <--
	private final static int EXP3 = 28; // explosion, first frame
	private final static int EXP4 = 29; // explosion, second frame
	/**
	 * The MOVED codes mark an object already shifted into a cell the current scan has not reached
	 * yet. Without them the scan would meet the object again and move it twice in one frame; when
	 * the scan reaches them it only turns them back into the plain code.
	 */
	private final static int R_SCMOVEDBALL = 30;// right scorpion ball, already
											// moved in this frame
	private final static int RL_SCBALL = 31; // two scorpion balls meeting
	private final static int MOVEDSPIDER = 32; // spider, already moved in
												// this frame
	private final static int MOVEDBAT = 33; // bat, already moved in this frame
	private final static int RMOVEDARROW = 34; // right arrow, already moved
												// in this frame
	private final static int DMOVEDARROW = 35; // down arrow, already moved
												// in this frame
	private Font font, ulFont;
	private JokoCave midlet;
	NewSound sounds;
	/**
	 * Indexed board[x][y]: 12 columns by 33 rows, with x in 0..11 and y in 0..levelLength-1.
	 */
	int[][] board;
	boolean sound;
	/**
	 * Free-heap threshold in bytes; below it, several methods ask for a garbage collection before
	 * doing their work.
	 */
	private final long MIN_MEMORY = 70000;
	private Thread t;

	/**
	 * Off-screen image of the whole level, 12*17 by 33*17 pixels. gr draws into it tile by tile,
	 * so only the cells that change are repainted each frame.
	 */
	Image img;
	Graphics gr;
	
	/**
	 * Sprite sheet. A tile is drawn by clipping to the target cell and drawing the sheet shifted
	 * so that the wanted 17-pixel cell lands under the clip. Example: a clip at (x*17, y*17) with
	 * the sheet drawn at ((x-9)*17, (y-1)*17) shows sheet column 9, row 1.
	 */
	Image  graphics;
	
	// constructor
	JokoCaveCanvas(JokoCave midlet) {
		System.out.println("jokoCaveConstractor");
		
		// Bold medium system font for the score and the messages; ulFont is the same with
		// underline.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);

		ulFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD
				| Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
		
		sounds = new NewSound(5); // five sounds to load
		board = new int[12][33];
		poundPresses = 0;
		arrows = 0;
		invulnerable = false;

		this.midlet = midlet;
		level = 0;
		direction = 0;
		walkFrame = 0;
		batFrame = 0;

		sound = true;
		score = 0;
		lives = 7;

		// Screen size is read once here; paint and the message screen center and scroll against
		// these values.
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		JokoCave.gauge.setValue(5);
		
		// If the sprite sheet fails to load, the error is printed and graphics stays null.
		try {
			graphics = Image.createImage("/graphics.png");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// Frame period of the animation thread in milliseconds; KEY_NUM1 raises it by 10.
		delay = 120;
		System.out.println("jokoCaveConstractorEnd");
	}

	/**
	 * Resets per-level state. For level 1 only, it also rebuilds the maze, restocks the player and
	 * places all objects; any other level value only resets la, bExit and iGo and stores the
	 * level. Any exception is caught and its message appended to initErrors, so a failed build can
	 * leave the board partly filled.
	 */
	public void init(int level) {
		System.out.println("init()");
		levelLength = 33;
		try {
			if (Runtime.getRuntime().freeMemory() < MIN_MEMORY)
				System.gc();
			// The image is created only once and reused on later calls, since the maze loop
			// redraws every cell anyway.
			if (img==null){
				img= Image.createImage(204, 561);
				gr=img.getGraphics();
			}
			System.out.println("init0");

			la = 0;
			bExit = false;
			iGo = 0;
			this.level = level;
			switch (this.level) {
			case (1): {
				arrows = 0;
				lives = 7;
				bHammer = false;
				bSword = false;
				bCrossbow = false;
				invulnerable = false;				
				pX = 6; // player start position = 6, 31
				pY = 31;
				score = 0;
				// A spider reacts only while the player is no more than spiderRange rows below it,
				// and chases sideways only when the player is fewer than spiderRange columns away;
				// batRange is the row limit for bats.
				spiderRange = 5;
				batRange = 4;
				// this loop builds the maze
				for (int kk = 0; kk < 12; kk++) {
					for (int l = 0; l < levelLength; l++) {
						// A cell is open only when it is off the outer border and no wall segment
						// below claims it. Each clause names one segment; for example, (l != 3 ||
						// kk >= 8) walls row 3 for columns 0 to 7, so cell (5,3) is a wall. The
						// solid border is what lets paint read pX-1, pY+1 and similar neighbours
						// without leaving the array.
						if (kk != 0 && kk != 11
								&& l != 0
								&& l != levelLength - 1
								&& (l != 3 || kk >= 8)
								&& (l != 5 || kk <= 6)
								&& (kk != 7 || l <= 4 || l >= 9)
								&& (l != 8 || kk >= 4)
								&& (kk != 3 || l <= 7 || l >= 11)
								&& (l != 10 || kk <= 2 || kk >= 9)
								&& (l != 15 || kk == 7)
								&& (l != 17 || kk != 6)
								&& (kk != 9 || l <= 17 || l >= 21)
								&& (l != 20 || kk <= 4 || kk >= 10)
								&& (l != 21 || kk <= 2 || kk >= 6)
								&& (kk != 3 || l <= 21 || l >= 25)
								&& (l != 23 || kk <= 6)
								&& (l != 24 || (kk >= 4 && kk != 7)
										&& kk != 11)
								&& (l != 26 || kk <= 2 || kk >= 10))
						{
							// Floor tile: sheet column 9, row 1.
							board[kk][l] = EMPTY;
							gr.setClip(kk * SIZE, l * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (kk - 9) * SIZE, (l-1 )
									* SIZE, Graphics.LEFT | Graphics.TOP);

						} else {
							// Wall tile: sheet column 8, row 1.
							board[kk][l] = WALL;
							gr.setClip(kk * SIZE, l * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (kk - 8) * SIZE, (l-1 )
									* SIZE, Graphics.LEFT | Graphics.TOP);
						}
					}
				}

				hX = 3;
				hY = 30;
				// Objects are set after the maze loop so they overwrite floor codes; their tiles
				// are drawn by the second scan in paint, not here.
				board[hX][hY] = HAMMER;
				board[pX][pY] = DAVE;
				
				board[10][2] = SPIDER;	// set objects on the board
				board[8][3] = SPIDER;
				board[8][6] = SPIDER;
				board[2][10] = SPIDER;
				board[6][16] = SPIDER;
				board[1][17] = SPIDER;
				board[10][18] = SPIDER;
				board[1][21] = SPIDER;
				board[10][25] = SPIDER;
				board[1][26] = SPIDER;
				
				board[5][1] = BAT;
				board[6][2] = BAT;
				board[1][4] = BAT;
				board[1][10] = BAT;
				
				board[4][1] = R_SCORPION;
				board[4][2] = R_SCORPION;
				board[1][14] = R_SCORPION;
				board[7][25] = R_SCORPION;
				
				board[10][14] = L_SCORPION;
				board[5][25] = L_SCORPION;
				board[1][23] = CROSSBOW;
				board[9][24] = CHERRY;
				board[4][9] = PEARL;
				board[8][30] = SWORD;
				board[1][7] = DIAMOND;
				board[1][9] = DIAMOND;
				board[2][23] = DIAMOND;
				board[6][25] = DIAMOND;
				// The exit cells (eX,eY) and (eX,eY+1) stay plain floor until the map is picked
				// up.
				eX = 1;
				eY = 1;
				mX = 2;
				mY = 9;
				board[mX][mY] = MAP;
			}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			initErrors += e.getMessage();
		}
	}

	// redraws all
	public void paint(Graphics g) {
		// Runs one game step and draws it, in this order: hits from creatures next to the player,
		// the player's move through check, damage, a first scan that moves creatures and
		// projectiles, a second scan that draws objects and advances transient codes, then the
		// scrolled board and the status bar. Damage from the neighbour checks and from check is
		// counted together before lives are tested.
		System.out.println("in paint()");
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY)
			System.gc();
		// The whole screen is blacked out first, so areas the board image does not cover stay
		// black.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Once the exit has been reached, or when level equals LASTLEVEL, only the message screen
		// is drawn and no game step runs.
		if (bExit || (level == LASTLEVEL)) {
			levelAnimation(g);
		} else {
			// walkFrame alternates between 0 and 1 only while the player is walking; it shifts the
			// player sprite by four sheet columns.
			if (iGo > 0) {
				// walking animation frame
				walkFrame++;
				if (walkFrame > 1)
					walkFrame = 0;
			}
			counter++; // scorpion shooting timer
			if (counter > 12)
				counter = 1;
			batFrame++; // bat animation
			if (batFrame > 1)
				batFrame = 0;

			// wounded counts this frame's hits; each check below adds one, and check can add
			// another.
			wounded = 0;
			System.out.println("1");
			// Scorpions in the neighbouring cells harm the player only on their shot frames: a
			// right-facing one on the left at counter 3, and a left-facing one on the right at
			// counter 9, the same frames on which they fire.
			if (board[pX - 1][pY] == R_SCORPION && counter == 3) {
				wounded++;
			} // left
			if (board[pX + 1][pY] == L_SCORPION && counter == 9) {
				wounded++;
			} // right
			// A spider or an incoming ball next to the player hurts once and is removed, with the
			// floor tile redrawn in its place.
			if (board[pX - 1][pY] == SPIDER || board[pX - 1][pY] == R_SCBALL) {
				wounded++;
				board[pX - 1][pY] = EMPTY;
				gr.setClip((pX - 1) * SIZE, pY * SIZE, SIZE, SIZE);
				gr.drawImage(graphics, (pX-1 - 9) * SIZE, (pY-1 )
						* SIZE, Graphics.LEFT | Graphics.TOP);

			} // left
			if (board[pX + 1][pY] == SPIDER || board[pX + 1][pY] == L_SCBALL) {
				wounded++;
				board[pX + 1][pY] = EMPTY;
				gr.setClip((pX + 1) * SIZE, pY * SIZE, SIZE, SIZE);
				gr.drawImage(graphics, (pX+1 - 9) * SIZE, (pY -1)
						* SIZE, Graphics.LEFT | Graphics.TOP);
			} // right
			if (board[pX][pY - 1] == SPIDER) {
				wounded++;
				board[pX][pY - 1] = EMPTY;
				gr.setClip(pX * SIZE, (pY - 1) * SIZE, SIZE, SIZE);
				gr.drawImage(graphics, (pX - 9)  * SIZE, (pY - 1-1)
						* SIZE, Graphics.LEFT | Graphics.TOP);
			} // up
			if (board[pX][pY + 1] == SPIDER) {
				wounded++;
				board[pX][pY + 1] = EMPTY;
				gr.setClip(pX * SIZE, (pY + 1) * SIZE, SIZE, SIZE);
				gr.drawImage(graphics, (pX - 9) * SIZE, (pY + 1-1)
						* SIZE, Graphics.LEFT | Graphics.TOP);
			} // down
			// Bats strike from the four diagonal cells instead, and are removed the same way.
			if (board[pX - 1][pY - 1] == BAT) {
				wounded++;
				board[pX - 1][pY - 1] = EMPTY;
				gr.setClip((pX - 1 ) * SIZE, (pY - 1) * SIZE, SIZE, SIZE);
				gr.drawImage(graphics, (pX-1 - 9) * SIZE, (pY -1-1)
						* SIZE, Graphics.LEFT | Graphics.TOP);
			} // up left
			if (board[pX - 1][pY + 1] == BAT) {
				wounded++;
				board[pX - 1][pY + 1] = EMPTY;
				gr.setClip((pX - 1 ) * SIZE, (pY + 1) * SIZE, SIZE, SIZE);
				gr.drawImage(graphics, (pX-1 - 9) * SIZE, (pY + 1-1)
						* SIZE, Graphics.LEFT | Graphics.TOP);
			}
			if (board[pX + 1][pY - 1] == BAT) {
				wounded++;
				board[pX + 1][pY - 1] = EMPTY;
				gr.setClip((pX + 1) * SIZE, (pY - 1) * SIZE, SIZE, SIZE);
				gr.drawImage(graphics, (pX+1 - 9) * SIZE, (pY -1-1 )
						* SIZE, Graphics.LEFT | Graphics.TOP);
			}
			if (board[pX + 1][pY + 1] == BAT) {
				wounded++;
				board[pX + 1][pY + 1] = EMPTY;
				gr.setClip((pX + 1) * SIZE, (pY + 1) * SIZE, SIZE, SIZE);
				gr.drawImage(graphics, (pX+1 - 9) * SIZE, (pY + 1-1)
						* SIZE, Graphics.LEFT | Graphics.TOP);
			}

			System.out.println("2");
			// Applies the pending step. With dX and dY both 0, it re-checks the current cell.
			check(pX + dX, pY + dY);

			System.out.println("3");

			// Without the sword or invulnerability, each hit costs 3 lives. With the sword, each
			// hit costs 1 life and 1 charge, and every hit taken once the charges are gone drops
			// the sword and costs 2 more. So swcounter 1 with two hits costs 1+2 and then 1+2, 6
			// lives in all. With invulnerability on, nothing is lost. EXP1 on the player's cell
			// starts the two-frame hit animation, during which keys are ignored.
			if (wounded > 0) {
				board[pX][pY] = EXP1;
				if (invulnerable == false && bSword == false) {
					lives -= 3 * wounded;
				} else {
					if (invulnerable == false && bSword == true) {
						for (int i = 0; i < wounded; i++) {
							lives--;
							swcounter--;
							if (swcounter < 1) {
								swcounter = 0;
								bSword = false;
								lives -= 2;
							}
						}
					}
				}
				wounded = 0;
				// Losing all lives resets the game to level 1 and returns to the main screen; the
				// return skips the scans and the board draw for this frame.
				if (lives < 1) {
					init(1);
					midlet.display.setCurrent(midlet.mainCanvas);
					return;
				}
			}
			// First scan: moves creatures and projectiles. Columns are visited left to right and
			// rows top to bottom, so an object moved right or down lands in a cell still to be
			// visited. Those moves write a MOVED code (or R_SCMOVEDBALL), which the scan later
			// only turns back into the plain code. Moves left or up land in visited cells and keep
			// the plain code.
			for (int i1 = 0; i1 < 12; i1++) {
				for (int i2 = 0; i2 < levelLength; i2++) {
					switch (board[i1][i2]) {
					case SPIDER: { // spider moves toward the player
						// Spiders try right, then left, then up, then down, and take the first
						// open move. Example: a spider at (2,10) with the player at (5,12) passes
						// 12 <= 15, and 5 lies between 2 and 7, so it moves to (3,10) if that cell
						// is empty.
						if (pY <= i2 + spiderRange) { // spider range
							if (pX > i1 && pX < i1 + spiderRange
									&& board[i1 + 1][i2] == EMPTY) {
								board[i1][i2] = EMPTY;
								gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
								gr.drawImage(graphics, (i1 - 9) * SIZE,
										(i2 -1) * SIZE,
										Graphics.LEFT | Graphics.TOP);
								board[i1 + 1][i2] = MOVEDSPIDER;
								break;
							}
							if (pX < i1 && pX > i1 - spiderRange) {
								if (board[i1 - 1][i2] == EMPTY) {
									board[i1][i2] = EMPTY;
									gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
									gr.drawImage(graphics, (i1 - 9)
											* SIZE, (i2 -1) * SIZE,
											Graphics.LEFT | Graphics.TOP);
									board[i1 - 1][i2] = SPIDER;
									break;
								}
							}

							if (pY < i2) { // going up
								if (board[i1][i2 - 1] == EMPTY) {
									board[i1][i2] = EMPTY;
									gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
									gr.drawImage(graphics, (i1 - 9)
											* SIZE, (i2 -1) * SIZE,
											Graphics.LEFT | Graphics.TOP);
									board[i1][i2 - 1] = SPIDER;
									break;
								}
							}
							if (pY > i2) { // going down
								if (board[i1][i2 + 1] == EMPTY) {
									board[i1][i2] = EMPTY;
									gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
									gr.drawImage(graphics, (i1 - 9)
											* SIZE, (i2 -1) * SIZE,
											Graphics.LEFT | Graphics.TOP);
									board[i1][i2 + 1] = MOVEDSPIDER;
									break;
								}
							}

						}
					}
						break;

					case MOVEDSPIDER:
						board[i1][i2] = SPIDER;
						break;
					case MOVEDBAT:
						board[i1][i2] = BAT;
						break;
					// A flying arrow or hammer leaves its cell, and checkShoot decides what
					// appears in the next one. When it hits a wall while distance is below 12,
					// checkShoot returns true and a hammer is left in the cell before the wall.
					case U_ARROW: {
						board[i1][i2] = EMPTY;
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 9) * SIZE,
								(i2-1) * SIZE, Graphics.LEFT | Graphics.TOP);

						// check for a hit on walls and other objects
						if (checkShoot(i1, i2 - 1, U_ARROW)) {
							board[i1][i2] = HAMMER;
						}
					}
						break;

					case R_ARROW: {
						board[i1][i2] = EMPTY;
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 9) * SIZE,
								(i2 -1)* SIZE, Graphics.LEFT
										| Graphics.TOP);
						if (checkShoot(i1 + 1, i2, R_ARROW)) {
							board[i1][i2] = HAMMER;
						}

					}
						break;

					case L_ARROW: {
						board[i1][i2] = EMPTY;
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 9) * SIZE,
								(i2 -1)* SIZE, Graphics.LEFT
										| Graphics.TOP);
						if (checkShoot(i1 - 1, i2, L_ARROW)) {
							board[i1][i2] = HAMMER;
						}
					}
						break;
					case D_ARROW: {
						board[i1][i2] = EMPTY;
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 9) * SIZE,
								(i2 -1)* SIZE, Graphics.LEFT
										| Graphics.TOP);
						if (checkShoot(i1, i2 + 1, D_ARROW)) {
							board[i1][i2] = HAMMER;
						}
					}
						break;

					case BAT: {
						// Bats act while the player is at most batRange rows below them, and move
						// one diagonal step, trying down-right, up-left, up-right, then down-left.
						// The last also needs the player to be fewer than 5 rows below.
						if (pY <= i2 + batRange) {
							if (pX >= i1 && pY > i2
									&& board[i1 + 1][i2 + 1] == EMPTY) {
								board[i1][i2] = EMPTY;
								gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
								gr.drawImage(graphics, (i1 - 9) * SIZE,
										(i2-1)* SIZE, Graphics.LEFT
												| Graphics.TOP);
								board[i1 + 1][i2 + 1] = MOVEDBAT;
								break;
							}
							if (pX < i1 && pY <= i2
									&& board[i1 - 1][i2 - 1] == EMPTY) {
								board[i1][i2] = EMPTY;
								gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
								gr.drawImage(graphics, (i1 - 9) * SIZE,
										(i2-1)* SIZE, Graphics.LEFT
												| Graphics.TOP);
								board[i1 - 1][i2 - 1] = BAT;
								break;
							}
							if (pX >= i1 && pY <= i2
									&& board[i1 + 1][i2 - 1] == EMPTY) {
								board[i1][i2] = EMPTY;
								gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
								gr.drawImage(graphics, (i1 - 9) * SIZE,
										(i2-1)* SIZE, Graphics.LEFT
												| Graphics.TOP);
								board[i1 + 1][i2 - 1] = BAT;
								break;
							}
							if (pX < i1 && pY > i2 && pY - 5 < i2
									&& board[i1 - 1][i2 + 1] == EMPTY) {
								board[i1][i2] = EMPTY;
								gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
								gr.drawImage(graphics, (i1 - 9) * SIZE,
										(i2-1)* SIZE, Graphics.LEFT
												| Graphics.TOP);
								board[i1 - 1][i2 + 1] = MOVEDBAT;
								break;
							}
						}
					}
						break;

					// Arrows moved right or down this frame become ordinary arrows again, ready to
					// move on the next frame.
					case RMOVEDARROW: {
						board[i1][i2] = R_ARROW;

					}
						break;

					case DMOVEDARROW: {
						board[i1][i2] = D_ARROW;

					}
						break;

					case R_SCMOVEDBALL: {
						board[i1][i2] = R_SCBALL;

					}
						break;
					// Two balls that met split apart: the left-moving one goes to the left
					// neighbour and the right-moving one to the right neighbour, overwriting
					// whatever is there.
					case RL_SCBALL: {
						board[i1 - 1][i2] = L_SCBALL;
						board[i1 + 1][i2] = R_SCBALL;
						board[i1][i2] = EMPTY;
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 9) * SIZE,
								(i2 -1) * SIZE, Graphics.LEFT | Graphics.TOP);
					}
						break;

					// A right-moving ball always leaves its cell. It advances only into an empty
					// cell and vanishes against anything else. Meeting a left-moving ball swaps
					// the two: the right one goes ahead as R_SCMOVEDBALL and the left one takes
					// this cell.
					case R_SCBALL: {
						board[i1][i2] = EMPTY;
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 9) * SIZE,
								(i2 -1) * SIZE, Graphics.LEFT | Graphics.TOP);
						if (board[i1 + 1][i2] == EMPTY)
							board[i1 + 1][i2] = R_SCMOVEDBALL;
						if (board[i1 + 1][i2] == L_SCBALL) {
							board[i1 + 1][i2] = R_SCMOVEDBALL;
							board[i1][i2] = L_SCBALL;
						}
					}
						break;
					// A left-moving ball advances into an empty cell as plain L_SCBALL, since that
					// cell was already visited. Running into a right-moving ball there makes
					// RL_SCBALL, which splits on the next frame.
					case L_SCBALL: {
						board[i1][i2] = EMPTY;
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 9) * SIZE,
								(i2 -1) * SIZE, Graphics.LEFT | Graphics.TOP);
						if (board[i1 - 1][i2] == EMPTY)
							board[i1 - 1][i2] = L_SCBALL;
						if (board[i1 - 1][i2] == R_SCBALL)
							board[i1 - 1][i2] = RL_SCBALL;
					}
						break;

					// Second frame of a projectile hit, resolved one frame later. With a large
					// distance left, as after a crossbow shot (which starts at 100), the cell is
					// cleared. With a small one, as after a hammer throw (which starts at 2), the
					// hammer is dropped on the spot, drawn from sheet column 0, row 1.
					case EXP4: {
						if (distance > 12) {
							board[i1][i2] = EMPTY;
							gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (i1 - 9) * SIZE,
									(i2 -1)* SIZE, Graphics.LEFT
											| Graphics.TOP);
						} else {
							board[i1][i2] = HAMMER;
							gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (i1 - 0) * SIZE,
									(i2 -1)* SIZE, Graphics.LEFT
											| Graphics.TOP);
						}
					}
						break;

					default:
						break;
					}

				}// for i2
			}// for i1

			System.out.println("4");
			// Second scan: draws every non-floor object onto the board image and steps transient
			// codes on, such as U_AR to U_ARROW, EXP1 to EXP2 to DAVE, and EXP3 to EXP4. Floor and
			// walls are not redrawn here; they were drawn by init or when an object left the cell.
			for (int i1 = 0; i1 < 12; i1++) {
				for (int i2 = 0; i2 < levelLength; i2++) {
					switch (board[i1][i2]) {
					case EMPTY:
						break;

					case DAVE:
						// While the player is in the top two rows, the map is put back at (mX,mY).
						// If the hammer is not carried and its home cell is empty, a hammer
						// reappears there.
						if (pY < 2) {
							board[mX][mY] = MAP;
						}
						if (bHammer == false && board[hX][hY] == EMPTY) {
							board[hX][hY] = HAMMER;
						}
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						// The player sprite comes from sheet row 0, column 2 + direction +
						// 4*walkFrame; facing right (1) on walk frame 1 uses column 7.
						gr.drawImage(graphics, (i1 - 2 - direction - walkFrame*4) * SIZE,
								(i2 - 0) * SIZE, Graphics.LEFT | Graphics.TOP);
						break;

					case SPIDER:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 3) * SIZE,
								(i2 -1)* SIZE, Graphics.LEFT
										| Graphics.TOP);
						break;

					case BAT:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						// Bat frames alternate between sheet columns 5 and 6 with batFrame.
						gr.drawImage(graphics, (i1 - 5 -batFrame) * SIZE,
								(i2-1) * SIZE, Graphics.LEFT | Graphics.TOP);
						break;

					case L_SCORPION:

						// A left-facing scorpion fires once every 12 frames, at counter 9, into an
						// empty cell on its left, drawing both itself and the new ball. The ball
						// is plain L_SCBALL because this scan has already passed that cell.
						if (counter == 9 && board[i1 - 1][i2] == EMPTY) {
							board[i1 - 1][i2] = L_SCBALL;
							gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (i1 - 7) * SIZE, (i2 - 1)
									* SIZE, Graphics.LEFT | Graphics.TOP);
							gr.setClip((i1 - 1) * SIZE, i2 * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (i1 - 1 - 5) * SIZE, (i2 - 2)
									* SIZE, Graphics.LEFT | Graphics.TOP);
						} else {
							gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (i1 - 7) * SIZE, (i2 - 1)
									* SIZE, Graphics.LEFT | Graphics.TOP);

						}
					 break;

					case R_SCORPION:

						// A right-facing scorpion fires at counter 3. Its ball is R_SCMOVEDBALL,
						// which this scan turns into R_SCBALL when it reaches that cell, so it
						// first moves on the next frame.
						if (counter == 3 && board[i1 + 1][i2] == EMPTY) {
							board[i1 + 1][i2] = R_SCMOVEDBALL;
							gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (i1 - 4) * SIZE, (i2 - 1)
									* SIZE, Graphics.LEFT | Graphics.TOP);
							gr.setClip((i1 + 1) * SIZE, i2 * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (i1 + 1 - 5) * SIZE, (i2 - 2)
									* SIZE, Graphics.LEFT | Graphics.TOP);
						} else {
							gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
							gr.drawImage(graphics, (i1 - 4) * SIZE, (i2 - 1)
									* SIZE, Graphics.LEFT | Graphics.TOP);

						}
					 break;

					case CROSSBOW:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 -1) * SIZE, (i2 -1) * SIZE,
								Graphics.LEFT | Graphics.TOP);
						break;

					case SWORD:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 -2) * SIZE, (i2 -1) * SIZE,
								Graphics.LEFT | Graphics.TOP);
						break;

					case HAMMER:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 0) * SIZE,
								(i2 -1)* SIZE, Graphics.LEFT
										| Graphics.TOP);
						break;

					case DIAMOND:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 3) * SIZE,
								(i2 -2) * SIZE, Graphics.LEFT | Graphics.TOP);
						break;

					case PEARL:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 0) * SIZE,
								(i2 -2) * SIZE, Graphics.LEFT | Graphics.TOP);
						break;

					case CHERRY:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 -1) * SIZE, (i2 -2) * SIZE,
								Graphics.LEFT | Graphics.TOP);
						break;

					case MAP:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 4) * SIZE,
								(i2 -2) * SIZE, Graphics.LEFT | Graphics.TOP);
						break;

					case ARROW:
						break;

					case EXIT:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 2) * SIZE,
								(i2 -2) * SIZE, Graphics.LEFT | Graphics.TOP);
						break;

					// All balls and flying projectiles share one sprite, at sheet column 5, row 2.
					case R_SCBALL:
					case L_SCBALL:
					case U_ARROW:
					case R_ARROW:
					case D_ARROW:
					case L_ARROW:
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 5) * SIZE,
								(i2 -2) * SIZE, Graphics.LEFT | Graphics.TOP);
						break;

					// A shot just fired is drawn and then becomes a moving arrow, so it spends one
					// frame beside the player before the first scan starts moving it.
					case U_AR: {
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 5) * SIZE,
								(i2 -2) * SIZE, Graphics.LEFT | Graphics.TOP);
						board[i1][i2] = U_ARROW;
					}
						break;

					case R_AR: {
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 5) * SIZE,
								(i2 -2) * SIZE, Graphics.LEFT | Graphics.TOP);
						board[i1][i2] = R_ARROW;
					}
						break;

					case D_AR: {
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 5) * SIZE,
								(i2 -2) * SIZE, Graphics.LEFT | Graphics.TOP);
						board[i1][i2] = D_ARROW;
					}
						break;

					case L_AR: {
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 5) * SIZE,
								(i2 -2) * SIZE, Graphics.LEFT | Graphics.TOP);
						board[i1][i2] = L_ARROW;
					}
						break;

					// Player-hit animation: EXP1 (sheet column 0, row 0), then EXP2 (column 1, row
					// 0), then the player's cell returns to DAVE.
					case EXP1: {
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 0) * SIZE,
								(i2 -0) * SIZE, Graphics.LEFT | Graphics.TOP);
						board[i1][i2] = EXP2;
					}
						break;

					case EXP2: {
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 1) * SIZE,
								(i2 -0) * SIZE, Graphics.LEFT | Graphics.TOP);
						board[i1][i2] = DAVE;
					}
						break;

					// The projectile-hit animation uses the same two tiles; EXP4 is left for the
					// next frame's first scan to clear or turn into a hammer.
					case EXP3: {
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 0) * SIZE,
								(i2 - 0) * SIZE, Graphics.LEFT | Graphics.TOP);
						board[i1][i2] = EXP4;
					}
						break;

					case EXP4: {
						gr.setClip(i1 * SIZE, i2 * SIZE, SIZE, SIZE);
						gr.drawImage(graphics, (i1 - 1) * SIZE,
								(i2 - 0) * SIZE, Graphics.LEFT | Graphics.TOP);
						break;
					}
					case R_SCMOVEDBALL: {
						board[i1][i2] = R_SCBALL;

					}
						break;

					default:
						break;
					}// switch board[i1][i2]
				}// i2
			}// i1

			
			// Scrolls the board image so the player's row stays 170 pixels from the top; at pY 31
			// the image is drawn at 170 - 527 = -357. Up to row 9 it is pinned at y 17, which is
			// also what the formula gives at pY 9, so the scroll has no jump.
			if(pY>9){
				g.drawImage(img, screenWidth/2, 0-pY*SIZE+170, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawImage(img, screenWidth/2, 17, Graphics.HCENTER | Graphics.TOP);
			}
			
			// Clears the top 18 pixels for the status bar, over any part of the board drawn there.
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, 18);

			// Score picture
			g.setColor(0, 255, 0);
			g.setFont(font);
			g.setClip(0, 0, screenWidth, screenHeight);
			// Pads the score with zeros to five digits, so 350 shows as 00350; from 10000 up it is
			// shown as is.
			if (score > 9999) {
				g.drawString("" + score, screenWidth - 1, 4, Graphics.RIGHT | Graphics.TOP);
			} else if (score > 999) {
				g.drawString("0" + score, screenWidth - 1, 4, Graphics.RIGHT | Graphics.TOP);
			} else if (score > 99) {
				g.drawString("00" + score, screenWidth - 1, 4, Graphics.RIGHT | Graphics.TOP);
			} else if (score > 9) {
				g.drawString("000" + score, screenWidth - 1, 4, Graphics.RIGHT | Graphics.TOP);
			} else {
				g.drawString("0000" + score, screenWidth - 1, 4, Graphics.RIGHT | Graphics.TOP);
			}

			// Lives
			if (lives > 2 || batFrame == 0) {
				g.setClip(1, 3, SIZE, SIZE);
				g.drawImage(graphics, -169, 3, Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0, 255, 0);
			g.drawString("" + lives, 20, 4, Graphics.LEFT | Graphics.TOP);

			// Hammer
			g.setColor(255, 130, 0);
			// With the hammer held, its status slot at x 54 shows one of two sheet tiles,
			// depending on whether the crossbow is held as well.
			if (bHammer) {
				if (bCrossbow) {
					g.setClip(54, 1, SIZE, SIZE);
					g.drawImage(graphics, -99, -33, Graphics.LEFT | Graphics.TOP);
				} else {
					g.setClip(54, 1, SIZE, SIZE);
					g.drawImage(graphics, -82, -33, Graphics.LEFT | Graphics.TOP);
				}
			}
			// Sword
			if (bSword) {
				g.setClip(106, 1, SIZE, SIZE);
				g.drawImage(graphics, 4, -33, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawString("" + swcounter, 130, 4, Graphics.RIGHT | Graphics.TOP);
			}
			if (bCrossbow) { // arrows
				g.setClip(76, 1, SIZE, SIZE);
				g.drawImage(graphics, -43, -33, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawString("" + arrows, 100, 4, Graphics.RIGHT | Graphics.TOP);
			}

			// iGo counts down by one per frame. A single key press sets it to 1, so the step is
			// taken once and dX, dY are then cleared; a held key sets it to 100 and keeps the
			// player moving.
			iGo--;

			if (iGo < 1) {
				dY = 0;
				dX = 0;

			}

		}// if levels
				
		return;
	}
	
	/**
	 * Draws the message screen. The sprite sheet is drawn 14 times at 17-pixel vertical steps as a
	 * background. Every text line is drawn twice: first in black, 2 pixels right and down, as a
	 * shadow, then in colour. Each line is centred by (screenWidth - stringWidth)/2.
	 */
	private void levelAnimation(Graphics g){
		for (int i2 = 11; i2 > -3; i2--) {
			g.drawImage(graphics, (0), (i2-1) * SIZE, Graphics.LEFT
					| Graphics.TOP);
		}

		g.setFont(font);

		if (level < LASTLEVEL) {
			//a shadow
			g.setColor(0, 0, 0);
			g.drawString("CONGRATULATIONS!", (screenWidth - font
					.stringWidth("CONGRATULATIONS!")) / 2+2, 14, Graphics.LEFT | Graphics.TOP);
			g.drawString("LEVEL "+level+" HAS JUST", (screenWidth - font
					.stringWidth("LEVEL "+level+" HAS JUST")) / 2+2, 44, Graphics.LEFT | Graphics.TOP);
			g.drawString("BEEN COMPLETED.", (screenWidth - font
					.stringWidth("BEEN COMPLETED.")) / 2+2, 64, Graphics.LEFT | Graphics.TOP);
			
			// isHighestScore both tests and saves: if the score is at least the stored best, it is
			// written out. The second call, for the coloured line, gives the same answer, because
			// the stored best has already been raised to this score.
			if (isHighestScore()) {
				g.drawString("Best result in level " + level+"!", (screenWidth - font
						.stringWidth("Best result in level " + level+"!")) / 2+2, 94, Graphics.LEFT | Graphics.TOP);
	          
			} else {
				g.drawString("Well done!", (screenWidth - font
						.stringWidth("Well done!")) / 2+2, 94, Graphics.LEFT | Graphics.TOP);
	        }
			
			g.drawString("Your score is "+ score +"!", (screenWidth - font
					.stringWidth("Your score is "+ score +"!")) / 2+2, 124, Graphics.LEFT | Graphics.TOP);
			g.drawString("PRESS THE FIRE KEY", (screenWidth - font
					.stringWidth("PRESS THE FIRE KEY")) / 2+2, 154, Graphics.LEFT | Graphics.TOP);
			g.drawString("TO CONTINUE", (screenWidth - font
					.stringWidth("TO CONTINUE")) / 2+2, 174, Graphics.LEFT | Graphics.TOP);

			g.setColor(255, 204, 0);
			g.drawString("CONGRATULATIONS!", (screenWidth - font
					.stringWidth("CONGRATULATIONS!")) / 2, 12, Graphics.LEFT | Graphics.TOP);
			g.setColor(255, 154, 0);
			g.drawString("LEVEL "+level+" HAS JUST", (screenWidth - font
					.stringWidth("LEVEL "+level+" HAS JUST")) / 2, 42, Graphics.LEFT | Graphics.TOP);
			g.drawString("BEEN COMPLETED.", (screenWidth - font
					.stringWidth("BEEN COMPLETED.")) / 2, 62, Graphics.LEFT | Graphics.TOP);
			
			if (isHighestScore()) {
				g.drawString("Best result in level " +level+"!", (screenWidth - font
						.stringWidth("Best result in level " +level+"!")) / 2, 92, Graphics.LEFT | Graphics.TOP);
	          
			}else {
				g.drawString("Well done!", (screenWidth - font
						.stringWidth("Well done!")) / 2, 92, Graphics.LEFT | Graphics.TOP);
	        }
			
			
			g.drawString("Your score is "+ score +"!", (screenWidth - font
					.stringWidth("Your score is "+ score +"!")) / 2, 122, Graphics.LEFT | Graphics.TOP);
			g.drawString("PRESS THE FIRE KEY", (screenWidth - font
					.stringWidth("PRESS THE FIRE KEY")) / 2, 152, Graphics.LEFT | Graphics.TOP);
			g.drawString("TO CONTINUE", (screenWidth - font
					.stringWidth("TO CONTINUE")) / 2, 172, Graphics.LEFT | Graphics.TOP);
		} else { //Last level, message...
			// Closing screen for the last level. The final line is drawn with the underlined font
			// in a separate colour, but centred with the plain font's width.
			g.setColor(0, 0, 0);
			g.drawString("CONGRATULATIONS!", (screenWidth - font
					.stringWidth("CONGRATULATIONS!")) / 2+2, 14, Graphics.LEFT | Graphics.TOP);
			g.drawString("Now that you have", (screenWidth - font
					.stringWidth("Now that you have")) / 2+2, 46, Graphics.LEFT | Graphics.TOP);
			g.drawString("mastered", (screenWidth - font
					.stringWidth("mastered")) / 2+2, 68, Graphics.LEFT | Graphics.TOP);
			g.drawString("Joko Cave Junior", (screenWidth - font
					.stringWidth("Joko Cave Junior")) / 2+2, 90, Graphics.LEFT | Graphics.TOP);
			g.drawString("get the real thing,", (screenWidth - font
					.stringWidth("get the real thing,")) / 2+2, 112, Graphics.LEFT | Graphics.TOP);
			g.drawString("the full version of", (screenWidth - font
					.stringWidth("the full version of")) / 2+2, 134, Graphics.LEFT | Graphics.TOP);
			g.drawString("JokoCave at", (screenWidth - font
					.stringWidth("JokoCave at")) / 2+2, 156, Graphics.LEFT | Graphics.TOP);
			g.drawString(midlet.APP_SALE, (screenWidth - font
					.stringWidth(midlet.APP_SALE)) / 2+2, 178, Graphics.LEFT | Graphics.TOP);
			
			g.setColor(255, 204, 0);
			g.drawString("CONGRATULATIONS!", (screenWidth - font
					.stringWidth("CONGRATULATIONS!")) / 2, 12, Graphics.LEFT | Graphics.TOP);
			g.setColor(255, 154, 0);
			g.drawString("Now that you have", (screenWidth - font
					.stringWidth("Now that you have")) / 2, 44, Graphics.LEFT | Graphics.TOP);
			g.drawString("mastered", (screenWidth - font
					.stringWidth("mastered")) / 2, 66, Graphics.LEFT | Graphics.TOP);
			g.drawString("Joko Cave Junior", (screenWidth - font
					.stringWidth("Joko Cave Junior")) / 2, 88, Graphics.LEFT | Graphics.TOP);
			g.drawString("get the real thing,", (screenWidth - font
					.stringWidth("get the real thing,")) / 2, 110, Graphics.LEFT | Graphics.TOP);
			g.drawString("the full version of", (screenWidth - font
					.stringWidth("the full version of")) / 2, 132, Graphics.LEFT | Graphics.TOP);
			g.drawString("JokoCave at", (screenWidth - font
					.stringWidth("JokoCave at")) / 2, 154, Graphics.LEFT | Graphics.TOP);
			g.setFont(ulFont); // like a button
			g.setColor(250, 100, 250);
			g.drawString(midlet.APP_SALE, (screenWidth - font
					.stringWidth(midlet.APP_SALE)) / 2, 176, Graphics.LEFT | Graphics.TOP);
			// Saves the score as the best if it equals or beats the stored one; the result is not
			// used here.
			isHighestScore();
		}
	}

	// left: -3 or 52 (4)
	// right: -4 or 54 (6)
	// up: -1 or 50 (2)
	// down: -2 or 56 (8)
	protected void keyPressed(int keyCode) {
		
		// Clearing dX and dY first means a press never carries over a step queued by an earlier
		// press or repeat.
		dY = 0;
		dX = 0;
		// Codes -6 and -7, or any key once level has reached LASTLEVEL, leave the game: the score
		// is offered to the best-score record, the frame thread is stopped and the main screen is
		// shown.
		if ((keyCode == -6) || (keyCode == -7) || (level >= LASTLEVEL)) {
			isHighestScore();
			stopAnimation();
			midlet.display.setCurrent(midlet.mainCanvas);
			return;
		}

		if (keyCode == -5
				||
				
				keyCode == KEY_NUM5
				) {// fire: select key or 5
			// On the exit, fire moves to the next level. From level 1 that is init(2), which sets
			// level to LASTLEVEL, so the following paints show the closing message.
			if (bExit) {// when player achieves exit
				if (level == LASTLEVEL) {
					level = 1;
					init(level);
					bExit = false;
					midlet.display.setCurrent(midlet.mainCanvas);
				} else {
					init(++level);
					bExit = false;
				}
				return;
			}
			// Fire needs the player's cell to hold DAVE, so nothing can be thrown during the hit
			// animation. The crossbow is used before the hammer when both are held.
			if (board[pX][pY] != DAVE) {
				return;
			} else if (bHammer || bCrossbow) {
				
				
				if (bCrossbow) {
					if (sound)
						sounds.playSound(4);
					// distance is the shared step budget read by checkShoot and the first scan.
					// 100 lets an arrow fly until it hits something; 2 makes the hammer land after
					// a few cells.
					distance = 100;
					arrows--;
					if (arrows < 1) {
						bCrossbow = false;
					}
				} else {
					if (sound)
						sounds.playSound(3);
					distance = 2;

					bHammer = false;
				}
				// The shot goes into the cell the player faces unless that cell is a wall,
				// replacing whatever is there; the arrow or the hammer is spent either way.
				switch (direction){
				
				case 0: //up
					if (board[pX][pY - 1] != WALL) { // above the player
						board[pX][pY - 1] = U_AR;
					}
					break;
				case 1: //right
					if (board[pX + 1][pY ] != WALL) { 
						board[pX + 1][pY ] = R_AR;
					}
					break;
				case 2: //down
					if (board[pX][pY + 1] != WALL) {
						board[pX][pY + 1] = D_AR;
					}
					break;
				case 3: //left
					if (board[pX - 1][pY] != WALL) { // to the left
						board[pX - 1][pY] = L_AR;
					}
					break;
				}
				
			}
			
			
		
		}// end 5

		// Movement also needs the player to be in the DAVE state.
		if (board[pX][pY] != DAVE) {
			return;
		}
		
		// A press toward a new direction only turns the player; a press in the direction already
		// faced also queues a one-cell step, which the next paint applies. Example: facing up, a
		// left press sets direction 3 only, and a second left press sets dX to -1.
		if (keyCode == -3 || keyCode == KEY_NUM4) {
			iGo = 1;
			if (direction == 3) dX = -1;
			direction = 3;
			return;
		}
        if (keyCode == -4 || keyCode == KEY_NUM6) {
        	iGo = 1;
        	if (direction == 1) dX = 1;
        	direction = 1;
			return;
	      }
        if (keyCode == -1 || keyCode == KEY_NUM2) {
        	iGo = 1;
        	if (direction == 0) dY = -1; 
        	direction = 0;
			return;
        }

        if (keyCode == -2 || keyCode == KEY_NUM8) {
        	iGo = 1;
        	if (direction == 2) dY = 1; 
        	direction = 2;
          	return;
        }  
        // KEY_NUM1 slows the game by adding 10 ms to the frame delay.
        if (keyCode == KEY_NUM1) {
        	delay+=10;
        }
          
        if (keyCode == KEY_NUM4 ) {
        	delay-=10;
        }
      
        if (keyCode == KEY_POUND) { //#, for the cheater
        	poundPresses++;        	
			// The count resets at five, so the third pound press turns invulnerability on, and the
			// fifth puts an EXIT in the cell below the player and starts the count again.
			if (poundPresses % 3 == 0) {
				invulnerable = true;
			}
			if(poundPresses % 5 == 0){
				board[pX][pY+1]=EXIT;
				poundPresses=0;				
			}
		}
        if (keyCode == KEY_STAR) { //*, for the cheater
        	starPresses++;        	
			// Every third star press sets lives to 99, above the cap of 14 that cherries and
			// bonuses keep.
			if (starPresses % 3 == 0) {
				lives = 99;
			}
		}

	}

	/**
	 * Stops walking after a held key. Only iGo values above 1, set by keyRepeated, are cleared, so
	 * the single step queued by a short press (iGo 1) still happens.
	 */
	protected void keyReleased(int keyCode) {
		if (iGo>1) {
			iGo = 0;
		}
	}

	/**
	 * While a direction key is held, the player turns and steps at once, with no turn-only first
	 * press. iGo is set to 100 so paint keeps stepping every frame until release.
	 */
	protected void keyRepeated(int keyCode) {
		if (keyCode == -3 || keyCode == KEY_NUM4) {
			iGo = 100;
			direction = 3;
            dX = -1;
            return;
          }
		  
          if (keyCode == -4 || keyCode == KEY_NUM6) {
        	iGo = 100;
        	direction = 1;
            dX = 1;
			return;
          }
		  
          if (keyCode == -1 || keyCode == KEY_NUM2) {
        	iGo = 100;
        	direction = 0;        	
        	dY = -1; 
          	return;
          }

          if (keyCode == -2 || keyCode == KEY_NUM8) {
        	iGo = 100;
        	direction = 2; 
        	dY = 1; 
          	return;
          }
	}

	/**
	 * Moves the player to (pX, pY), whose parameters shadow the fields, and applies what lies
	 * there. The target is clamped to the board; a wall cancels the move and returns false with no
	 * change. Otherwise the old cell is cleared and redrawn as floor, pickups take effect and the
	 * fields take the new position. On a creature or ball, wounded is increased and true is
	 * returned.
	 */
	private boolean check(int pX, int pY) {
		
		int soundI = -1; /* Silence */
		boolean bWounded = false;

		if (pX < 0) pX=0;
		if (pX > 11) pX=11;
		if (pY < 0) pY=0;
		if (pY > levelLength -1) pY=levelLength-1;
		
		if (board[pX][pY] == WALL) {
			return false;
		}

		// The old cell is cleared before the new one is read, so when the step is (0,0) the
		// player's own cell reads as EMPTY and is simply set back to DAVE.
		board[this.pX][this.pY] = EMPTY;
		gr.setClip(this.pX * SIZE, this.pY * SIZE, SIZE, SIZE);
		gr.drawImage(graphics, (this.pX - 9) * SIZE, (this.pY -1) * SIZE,
				Graphics.LEFT | Graphics.TOP);
		
		switch (board[pX][pY]) {
		case BAT:
		case L_SCORPION:
		case R_SCORPION:
		case SPIDER:
		case L_SCBALL:
		case R_SCBALL:
			bWounded = true;
			soundI = 1;
		  break;
		// Picking up the crossbow gives 9 arrows; the sword gives 5 charges.
		case CROSSBOW:
			bCrossbow = true;
			arrows = 9;
			soundI = 4;
		  break;
		case SWORD:
			bSword = true;
			swcounter = 5;
			soundI = 2;
		  break;
		case HAMMER:
			bHammer = true;
			soundI = 3;
		  break;
		case EXIT:
			bExit = true;
		  break;
		case DIAMOND:
			score += 100;
			soundI = 2;
			break;
		case PEARL:
			score += 150;
			soundI = 2;
			break;
		case CHERRY:
			lives++;
			if (lives > 14) lives = 14;
			soundI = 2;
			break;
		// The map opens the exit: both (eX,eY) and (eX,eY+1) become EXIT cells.
		case MAP:
			board[eX][eY] = EXIT;
			board[eX][eY + 1] = EXIT;
			soundI = 2;
			break;
		default:
			break;
		}
		// Bonus life: whenever the score is above 2000 and within 150 past a multiple of 2000, one
		// life and 150 points are added, which lifts the score out of that window so it fires
		// once. Example: a diamond taking 3950 to 4050 gives 4050 % 2000 = 50, so lives rise and
		// the score becomes 4200.
		if (score%2000 < 150 && score > 2000){
			lives++;
			if (lives > 14) lives = 14;
			score += 150;
			soundI = 2;
		}
		if (sound && soundI > 0) sounds.playSound(soundI);
		
		this.pX = pX;
		this.pY = pY;

		// When wounded, the creature stays in the cell; paint overwrites it with EXP1 right after.
		if (bWounded) {
			wounded++;
		} else {
			board[this.pX][this.pY] = DAVE;
		}
		return bWounded;
	}

	/**
	 * Advances one projectile into (x, y) and reports whether it should drop as a hammer in its
	 * current cell. A wall ends the flight: true while distance is below 12, as for a thrown
	 * hammer, and false otherwise, so a crossbow arrow simply vanishes. Any other target takes one
	 * step from the shared distance budget.
	 */
	private boolean checkShoot(int x, int y, int arr) { //shoot , shot
		if (board[x][y] == WALL) {
			if (distance < 12) {
				return true;
			} else {
				return false;

			}
		}
		int soundI = 0;/* Silence */
		// Creature hits fall through the cases, so the points add up: a ball gives 5+30+50+80 =
		// 165, a scorpion 160, a spider 130 and a bat 80. The target becomes EXP3 and the
		// projectile ends.
		switch (board[x][y]) {
		  // points add up through the cases below
		  case L_SCBALL:
		  case R_SCBALL: score+=5;
		  case R_SCORPION:
		  case L_SCORPION: score+=30;
		  case SPIDER: score+=50;
		  case BAT: {
			  score+=80;
				board[x][y] = EXP3;
			soundI = 1;
			break;
		  }
		  // Items in the path are destroyed too, turned into an explosion with no points.
		  case CROSSBOW:
          case SWORD: 
          case HAMMER: 
          case DIAMOND:
          case PEARL: 
          case CHERRY: 
          case MAP: 
          	{
          		board[x][y] = EXP3;
          	    soundI = 2;
          	    break;
          	}
		  
		  // On floor and any other code, the projectile moves on; once distance is negative it
		  // lands as a hammer instead. Example: a hammer thrown up from fire cell y reaches y-1,
		  // y-2 and y-3 with distance 2, 1 and 0, then lands at y-4 with distance -1.
		  default:
			  if (distance < 0) {
				board[x][y] = HAMMER; // arrow will be replaced with hammer
			}else{
				if (arr ==L_ARROW || arr == U_ARROW){
					board[x][y] = arr;
				}else 
					if (arr == R_ARROW) board[x][y] = RMOVEDARROW; 
					else board[x][y] = DMOVEDARROW; // marked so the scan does not move it twice
			}
		}
		distance--;		
		if (sound && soundI > 0) sounds.playSound(soundI);
		
		return false;
	}

    /**
     * Frame loop. serviceRepaints waits until paint has finished, so each game step completes
     * before the sleep. The loop ends after its current pass once goOn turns false.
     */
    public void run(){
		while(goOn){
         	if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) System.gc(); 
    			repaint();
    			serviceRepaints();    			
			try {
				Thread.sleep(delay);
    	    } catch (InterruptedException e) {
				e.printStackTrace();
    		}

    	}//while
	}	
	
	/**
	 * Starts a frame thread when none is referenced; otherwise it only sets goOn again.
	 */
	void startAnimation() {
		System.out.println("in startAnimation");
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) System.gc();
		goOn = true;
		if (t==null) {
			t = new Thread(this);
			t.start();
		} else {
			resumeAnimation();
		}
	}
	
	/**
	 * Pausing is the same as stopping: the thread reference is dropped, and the next
	 * startAnimation creates a new thread.
	 */
	void pauseAnimation() {
		stopAnimation();
	}
	
	
	/**
	 * Only frees memory when the heap is low; no game state is touched.
	 */
	void restoreAfterInterruption() {
	    	if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) System.gc();        	
	}
	
	/**
	 * Only sets goOn; frames resume only if a thread is still running the loop.
	 */
	void resumeAnimation() {
		System.out.println("in resumeAnimation()");
        if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) System.gc();		
		goOn = true;
	}

	/**
	 * Clearing t makes the next startAnimation create a fresh thread; the old one leaves its loop
	 * after its current sleep.
	 */
	void stopAnimation() {
		System.out.println("in stopAnimation()");
		goOn = false;
		t=null;
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) System.gc();
	}

	/**
	 * Compares the score with the shared best. When it is equal or higher, the best is raised and
	 * the score is written as 3 bytes into record 1 of the JokoCaveScores store. The store is
	 * opened without creating it, so it and record 1 must already exist; record errors are
	 * printed, and the method still returns true.
	 */
	private boolean isHighestScore() {// write to the record
		System.out.println("in isHighestScore");
		boolean isHighestScore = false;
		// Store the score if it is not below the saved best
		RecordStore recordStore = null;
		if (score >= JokoCave.highScore) {
			JokoCave.highScore = score;
			isHighestScore = true;
			try {
				recordStore = RecordStore.openRecordStore("JokoCaveScores", false);
				recordStore.setRecord(
						1, JokoCave.scoreToBytes(score), 0, 3);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} finally {
				try {
					if (recordStore != null) {
						recordStore.closeRecordStore();
					}
				} catch (RecordStoreException ex){
					//not our business
				}		
			}
		}
		return (isHighestScore);
	}

	/**
	 * When the canvas is hidden, the game loop stops, the main screen is set and the midlet is
	 * paused.
	 */
	protected void hideNotify() {
		stopAnimation();
		midlet.display.setCurrent(midlet.mainCanvas); 
		midlet.pauseApp();
		return;
	}
	
	/**
	 * Showing the canvas again restarts the frame loop through startAnimation.
	 */
	protected void showNotify() {
		startAnimation();
        return;
	}

}
