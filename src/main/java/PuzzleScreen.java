/*
 * Drives one puzzle level through numbered states held in state. update dispatches on the state
 * each frame and always returns 35. setState tears down the old state, enters the new one, resets
 * elapsedTime and relabels the soft keys. In state 1 the player moves a fixed-point cursor and
 * places, cycles or clears arrow pieces on board. State 2 runs a silent trial of the board, and
 * state 3 plays it back, with music chosen by how many turns a solving trial took. When playback
 * ends outside a replay, state 4 scores, saves progress and runs the bonus screen until it leads
 * back to state 0.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class PuzzleScreen extends GameScreen
{

	/**
	 * Shared 176-entry buffer that clearPixelBuffer fills with one constant value.
	 */
	public static int pixelBuffer[] = new int[176];
	private FrameCounter selection;
	private Mover cursor;
	private Images board;
	/**
	 * Piece code passed to board.takePiece on the next fire. It is 0 after a move or reset;
	 * otherwise it is one past the last piece taken.
	 */
	private int nextPieceCode;
	private BaseScreen activeScene;
	public static RoomScreen boardRenderer;
	public static Render3dUnavailableScreen infoRenderer;
	/**
	 * Playback speed factor, 1 or 2, toggled by the left soft key. Because it is static, the
	 * setting carries over to later instances.
	 */
	private static int speedMultiplier = 1;
	public int state;
	private int stepCount;
	private boolean solved;
	private int solveTurns;
	public int elapsedTime;
	private Display2 host;
	private IntroScreen introScreen;
	private BonusGame bonusScreen;
	private boolean unlockShown;
	private boolean tipShown;
	private int idleTime;
	private SoundPlayer music;
	private int hintLevel;
	private boolean canHint;
	private boolean isReplay;
	private boolean showMarkers;
	private int revealedCount;
	public Game game;
	/**
	 * Pairs passed to boardRenderer.drawPad when markers are shown; revealedCount limits how many
	 * are drawn.
	 */
	private static int markerPositions[][] = {
			{8, 7}, {8, 6}, {8, 5}, {8, 4}, {7, 4}, {6, 4}, {5, 4}, {4, 4}, {3, 4}
	};

	public PuzzleScreen(int id, Display2 host, boolean isReplay, Canvas display, Game game)
	{
		super(id);
		this.game = game;
		this.isReplay = isReplay;
		this.host = host;
		initComponents();
		// unlockShown starts true when status (2, 0) reads 0, which skips the one-time unlock
		// message in setState.
		unlockShown = Engine.getStatusOrZero(2, 0) == 0;
		clearPixelBuffer();
	}

	public static void clearPixelBuffer()
	{
		// Only the first entry is checked, so the refill is skipped while that entry still holds
		// the fill value.
		if(pixelBuffer[0] != 0xb4000000)
			for(int i = 0; i < 176; i++)
				pixelBuffer[i] = 0xb4000000;
	}

	private void initBoard(boolean demo)
	{
		// A demo always loads world 1 level 21; otherwise the Engine's current world and level are
		// used.
		int world = demo ? 1 : Engine.getDifficulty();
		int level = demo ? 21 : Engine.getIndex();
		board.loadLevel(world, level);
		Images.prepareLevel(world, level);
		cursor.setLocation(0, 0, 0);
		cursor.setTile(0, 0);
		selection.setPosition(0, 0);
		// Both renderers get the same board, cursor and selection, so they draw from one shared
		// state.
		boardRenderer.init(board, cursor, selection);
		infoRenderer.init(board, cursor, selection);
		showMarkers = world == 0 && level == 0;
		canHint = board.levelInfo.hasHint;
	}

	private void initComponents()
	{
		board = new Images();
		cursor = new Mover(null);
		selection = new FrameCounter();
		nextPieceCode = 0;
		// A replay starts in state 7 and a normal game in state 0; setState runs the entry work
		// for either.
		if(isReplay)
		{
			setState(7);
			return;
		} else
		{
			setState(0);
			return;
		}
	}

	private void enterBoardScene()
	{
		stepCount = 0;
		activeScene = boardRenderer;
		activeScene.reset();
	}

	public final int update(int deltaMs)
	{
		switch(state)
		{
		default:
			break;

		case 0:
		{
			if(introScreen.update(deltaMs))
				setState(1);
		}
		break;

		case 1:
		{
			handleCursorInput(deltaMs);
			break;
		}

		case 2:
		{
			setState(3);
			break;
		}

		case 3:
		{
			// Only stepCount 1 plays at plain speed; any other value applies speedMultiplier.
			if(advanceTime(stepCount != 1 ? deltaMs * speedMultiplier : deltaMs, false))
			{
				// A replay that finishes or is skipped resets both renderers and restarts as a
				// normal game in state 0.
				if(isReplay)
				{
					boardRenderer.reset();
					infoRenderer.reset();
					setState(0);
					isReplay = false;
				} else
				{
					setState(4);
				}
			}
			break;
		}

		case 4:
		{
			// -1 returns to state 0 for the next level, -2 quits to the menu, and any other value
			// keeps the bonus running.
			int result = bonusScreen.update(deltaMs);
			if(result == -1)
				setState(0);
			else
			if(result == -2)
				((Game) parent).quitToMenu(false);
			break;
		}

		case 5:
		{
			handleViewInput();
			break;
		}

		case 6:
		{
			KeyState keys = GameScreen.keys;
			if(keys.fire || keys.softLeft)
				setState(0);
			break;
		}

		case 7:
		{
			setState(3);
			break;
		}

		case 8:
		{
			KeyState keys = GameScreen.keys;
			if(keys.fire || keys.softLeft)
				((Game) parent).quitToMenu(false);
			break;
		}
		}
		// On intro page 1 or 2, a level with a hint raises hintLevel to 2 when
		// Render3dUnavailableScreen.isSupported() holds.
		if(canHint && state == 0)
		{
			int introPage = introScreen.page;
			if((introPage == 1 || introPage == 2) && Render3dUnavailableScreen.isSupported())
				hintLevel = 2;
		}
		return 35;
	}

	private void handleViewInput()
	{
		KeyState keys = GameScreen.keys;
		// Fire, the arrows and the left soft key are swallowed here. Only the right soft key acts:
		// it returns to state 1 and releases key 1024.
		if(keys.fire || keys.softLeft || keys.right || keys.down)
			keys.consume();
		else
		if(keys.up || keys.left)
			keys.consume();
		else
		if(keys.softRight)
		{
			setState(1);
			GameScreen.keys.release(1024);
		}
	}

	private void handleCursorInput(int deltaMs)
	{
		// Capping deltaMs at 65 limits how far the cursor and timers can jump in one long frame.
		if(deltaMs > 65)
			deltaMs = 65;
		elapsedTime += deltaMs;
		selection.advanceFrame(deltaMs);
		// Cursor position is kept in 16.16 fixed point
		int fixedStep = (deltaMs << 16) / 180;
		boolean moved = false;
		if(GameScreen.keys.right)
		{
			// Right and down clamp before adding, so the coordinate never passes its upper bound.
			// Left and up add first, then raise the value back to the lower bound.
			if(cursor.fixedX + fixedStep > 0x9e667)
				cursor.fixedX = 0x9e667;
			else
				cursor.addOffset(fixedStep, 0, 0);
			moved = true;
		} else
		if(GameScreen.keys.left)
		{
			cursor.addOffset(-fixedStep, 0, 0);
			if(cursor.fixedX < 6553)
				cursor.fixedX = 6553;
			moved = true;
		}
		if(GameScreen.keys.up)
		{
			cursor.addOffset(0, -fixedStep, 0);
			// Hitting the top bound also shows tip 5.
			if(cursor.fixedY < 6553)
			{
				cursor.fixedY = 6553;
				((Game) parent).showTip(5);
			}
			moved = true;
		} else
		if(GameScreen.keys.down)
		{
			if(cursor.fixedY + fixedStep > 0xae667)
				cursor.fixedY = 0xae667;
			else
				cursor.addOffset(0, fixedStep, 0);
			moved = true;
		}
		if(moved)
			cursor.setTile(cursor.fixedX >> 16, cursor.fixedY >> 16);
		final int tileX = cursor.x;
		final int tileY = cursor.y;
		CharacterState cell = board.cellAt(tileX, tileY);
		int arrow = cell.arrow;
		if(moved)
		{
			nextPieceCode = 0;
			selection.setPosition(tileX, tileY);
		}
		// Fire places or cycles a piece where canPlace allows it. It starts the trial run when the
		// cursor is on the runner's cell, and shows tip 1 on any other cell.
		if(GameScreen.keys.fire)
		{
			if(board.canPlace(tileX, tileY))
			{
				// An occupied cell is cleared when no cycling is under way or more than 1000 ms
				// have passed since the last placement. Otherwise the press swaps in the next
				// piece code. On an empty cell, arrow is -1, so returnPiece gets false and -1 % 4,
				// which is -1 in Java.
				if(arrow != -1 && (nextPieceCode == 0 || elapsedTime > 1000))
				{
					resetCell(arrow, cell);
					nextPieceCode = 0;
				} else
				{
					// An arrow of 4 or more is a permanent one, and the value modulo 4
					// gives its direction.
					board.returnPiece(arrow >= 4, arrow % 4);
					// A result of -1 leaves the cell empty, sets nextPieceCode to 0 and shows tip
					// 0.
					int result = board.takePiece(nextPieceCode);
					cell.arrow = result;
					nextPieceCode = result + 1;
					// nextPieceCode runs 0 to 7, then wraps to 0.
					if(nextPieceCode > 7)
						nextPieceCode = 0;
					// Each placement snaps the cursor to its tile's floor plus the same fraction,
					// 58982, on both axes.
					cursor.fixedX = FixedMath.floor(cursor.fixedX) + 58982;
					cursor.fixedY = FixedMath.floor(cursor.fixedY) + 58982;
					// Resetting elapsedTime restarts the 1000 ms cycling window and the tip timers
					// below.
					elapsedTime = 0;
					if(result == -1)
						((Game) parent).showTip(0);
				}
				boardRenderer.markFullRedraw();
			} else
			if(board.runner.x == tileX && board.runner.y == tileY)
				setState(2);
			else
				((Game) parent).showTip(1);
			GameScreen.keys.release(16);
		} else
		if(GameScreen.keys.gameA && cell.arrow != -1)
		{
			// gameA empties an occupied cell without using fire, and invalidates boardRenderer.
			resetCell(arrow, cell);
			nextPieceCode = 0;
			boardRenderer.invalidate();
		}
		// Tip 6 follows 6000 ms with a piece count of 0; otherwise tip 2 follows 25000 ms. Both
		// timers run on elapsedTime, which placements and state changes reset.
		if(elapsedTime > 6000 && board.getPieceCount() == 0)
			((Game) parent).showTip(6);
		else
		if(elapsedTime > 25000)
			((Game) parent).showTip(2);
		if(GameScreen.keys.softLeft)
		{
			setState(2);
			GameScreen.keys.reset();
		} else
		if(GameScreen.keys.softRight)
			((Game) parent).pauseGame();
	}

	/**
	 * Steps the board in 300 ms slices with fastForward for up to 125 turns, stopping early when
	 * advanceTime returns true. solveTurns keeps the count for the music choice.
	 */
	private boolean trialRun()
	{
		solveTurns = 0;
		boolean done;
		do
		{
			done = advanceTime(300, true);
			solveTurns++;
		} while(!done && solveTurns < 125);
		// This nested setState(1) restarts the board, so playback in state 3 starts from the
		// beginning. The calling setState(2) then overwrites state with 2 and sets solved from the
		// returned value after restartBoard cleared it.
		setState(1);
		return done;
	}

	private void resetCell(int arrow, CharacterState cell)
	{
		// The cell's piece goes back through returnPiece as a permanent flag and direction before
		// the cell is marked empty with -1.
		board.returnPiece(arrow >= 4, arrow % 4);
		cell.arrow = -1;
	}

	public final void setState(int state)
	{
		SpriteDrawer.collectGarbage();
		// The old state is torn down before the new one is entered; case 4 may overwrite the
		// state argument, which redirects the entry below.
		switch(this.state)
		{
		case 0:
			if(introScreen != null)
			{
				introScreen.release();
				introScreen = null;
			}
			break;

		case 1:
			// Leaving state 1 freezes key input; entering state 1 unfreezes it.
			GameScreen.keys.frozen = true;
			break;

		case 4:
			if(!unlockShown && Engine.getDifficulty() == 1 && Engine.getIndex() == 0)
			{
				Engine.unlockFirstStages();
				host.showPage(4);
				host.modal = true;
				// The first clear of world 1 level 0 shows the unlock message once.
				state = 6;
				unlockShown = true;
				break;
			}
			if(Engine.totalSolved() == Engine.totalLevels())
			{
				host.showPage(9);
				host.modal = true;
				// Once every level is solved, page 9 is shown and the state becomes 8, which waits
				// for fire or the left soft key and then quits to the menu.
				state = 8;
				break;
			}
			if(bonusScreen != null)
			{
				bonusScreen.release();
				bonusScreen = null;
			}
			host.showPage(0);
			break;

		case 5:
			enterBoardScene();
			break;

		case 6:
			if(bonusScreen != null)
			{
				bonusScreen.release();
				bonusScreen = null;
			}
			host.modal = false;
			host.showPage(0);
			break;

		default:
			break;
		}
		switch(state)
		{
		case 0:
			// Entering state 0 reloads the current level and creates a new intro, with hintLevel
			// starting at 1.
			initBoard(false);
			stepCount = 0;
			activeScene = boardRenderer;
			introScreen = new IntroScreen();
			hintLevel = 1;
			break;

		case 1:
			GameScreen.keys.frozen = false;
			restartBoard();
			break;

		case 2:
			solved = trialRun();
			// Every trial counts as a try, whether or not it solved.
			Engine.addTry();
			if(solved)
				enterBoardScene();
			break;

		case 3:
			tipShown = false;
			if(solved)
			{
				String clip;
				if(music != null)
				{
					// Any earlier solve music is released before the new clip is loaded.
					SoundPlayer.releasePlayer(null);
					music = null;
				}
				// Fewer than 13 trial turns pick solve_5, 13 to 29 pick one of three clips at
				// random, and 30 or more pick solve_13.
				if(solveTurns < 13)
					clip = "solve_5.mid";
				else
				if(solveTurns < 30)
				{
					String tracks[] = {
							"solve_9a.mid", "solve_9b.mid", "solve_9c.mid"
					};
					clip = tracks[Math.abs((new Random()).nextInt()) % tracks.length];
				} else
				{
					clip = "solve_13.mid";
				}
				music = (SoundPlayer)ResourceLoader.load(clip, true);
				music.play();
				parent.restartClock();
			}
			break;

		case 4:
			int world = Engine.getDifficulty();
			int level = Engine.getIndex();
			int attempts = Engine.getCurrentStatus();
			int totalScore = Engine.getTotalScore();
			// The bonus is added before Engine.advance, while world and level still name the cleared
			// board.
			if(Engine.getStatusOrZero(Engine.getDifficulty(), Engine.getIndex()) != -1)
			{
				// A status of -1 for the level skips the bonus and the solved mark, but advance
				// and saveProgress still run.
				Engine.setTotalScore(totalScore + BonusGame.computeBonus(world, level));
				Engine.markCurrentSolved();
			}
			Engine.advance();
			Engine.saveProgress();
			boardRenderer.reset();
			infoRenderer.reset();
			host.showPage(3);
			// The bonus screen gets the cleared world and level read before advance, plus the
			// score from before the bonus.
			bonusScreen = new BonusGame(host, world, level, totalScore, attempts);
			parent.restartClock();
			break;

		case 5:
			enterBoardScene();
			break;

		case 7:
			initBoard(true);
			// State 7 fills a fixed demonstration layout on the demo board.
			board.cellAt(2, 0).arrow = 6;
			board.cellAt(9, 0).arrow = 7;
			board.cellAt(2, 2).arrow = 1;
			board.cellAt(5, 2).arrow = 6;
			board.cellAt(7, 2).arrow = 5;
			board.cellAt(9, 2).arrow = 4;
			board.cellAt(7, 4).arrow = 4;
			board.cellAt(9, 4).arrow = 7;
			board.cellAt(5, 6).arrow = 5;
			board.cellAt(9, 6).arrow = 4;
			board.cellAt(0, 8).arrow = 6;
			board.cellAt(2, 8).arrow = 7;
			board.cellAt(0, 9).arrow = 5;
			enterBoardScene();
			break;

		default:
			break;
		}
		// state is stored only after the entry work, so entry code and nested setState calls still
		// see the old value. A value redirected in the teardown switch is the one stored.
		this.state = state;
		elapsedTime = 0;
		updateSoftKeyLabels();
	}

	public final void updateSoftKeyLabels()
	{
		// A null label leaves that soft key's text unchanged, while an empty string blanks it.
		String right = null;
		String left = null;
		switch(state)
		{
		case 5:
			left = "PView";
			right = "P2D";
			break;

		case 0:
			left = "SKNext";
			right = "SKSkip";
			break;

		case 3:
			if(isReplay)
			{
				left = null;
				right = "SKSkip";
				break;
			}
			if(stepCount == 0)
			{
				// At stepCount 0 the left key offers to speed up at 1x and to slow down at 2x, and
				// boardRenderer.bottomDirty is set.
				left = speedMultiplier != 2 ? "PSpeedUp" : "PSlowDown";
				boardRenderer.bottomDirty = true;
			} else
			{
				left = "";
			}
			if(solved)
				right = "";
			else
				right = "PReset";
			break;

		case 2:
			left = "";
			right = "";
			break;

		case 7:
			right = "SKSkip";
			break;

		case 4:
		case 6:
		case 8:
			left = null;
			right = null;
			break;

		case 1:
		default:
			left = "PGo";
			right = "PMenu";
			break;
		}
		if(left != null)
		{
			// The left label goes to soft key -1 and the right label to -2, each looked up through
			// Strings.
			host.getSoftKey(-1).setText(Strings.get(left));
		}
		if(right != null)
		{
			host.getSoftKey(-2).setText(Strings.get(right));
		}
	}

	private boolean advanceTime(int deltaMs, boolean fastForward)
	{
		// Fast-forward skips the cap, so trialRun can take 300 ms steps.
		if(!fastForward && deltaMs > 65 * speedMultiplier)
			deltaMs = 65 * speedMultiplier;
		// changed tells whether the board moved this step; it drives the idle timer below.
		boolean changed = board.step(deltaMs, stepCount);
		byte status = board.runner.state;
		// Runner state 1 ends playback. State 2 shows tip 4 outside the trial and sets tipShown,
		// which stops the idle tip.
		if(status != 0)
		{
			if(status == 1)
				return true;
			if(status == 2 && !fastForward)
			{
				((Game) parent).showTip(4);
				tipShown = true;
			}
		}
		if(!fastForward)
		{
			if(!solved && !changed && !tipShown)
			{
				idleTime += deltaMs;
				// After 3.5 s with no change the tip appears once, and tipShown stops it
				// from repeating.
				if(idleTime > 3500)
				{
					((Game) parent).showTip(3);
					tipShown = true;
					idleTime = 0;
				}
			}
			// In a replay, fire or the right soft key ends playback; speed toggling and reset are
			// offered only outside replays.
			if(isReplay)
			{
				KeyState keys = GameScreen.keys;
				if(keys.fire || keys.softRight)
					return true;
			} else
			if(GameScreen.keys.softLeft && stepCount == 0)
			{
				// The multiplier cycles 1, 2, 1, and the new label is shown straight away.
				if(speedMultiplier < 2)
					speedMultiplier++;
				else
					speedMultiplier = 1;
				updateSoftKeyLabels();
				GameScreen.keys.release(512);
			} else
			if(GameScreen.keys.softRight)
			{
				// The right soft key resets an unsolved run back to state 1; a solved run ignores
				// it.
				if(!solved)
					setState(1);
				GameScreen.keys.release(32);
				GameScreen.keys.release(1024);
			}
		}
		return false;
	}

	public final void clearAllArrows()
	{
		// Scans all 10 columns by 11 rows and hands every placed piece back. setState(1) then
		// restarts the board.
		for(int row = 0; row < 11; row++)
		{
			for(int col = 0; col < 10; col++)
			{
				CharacterState cell = board.cellAt(col, row);
				int t = cell.arrow;
				if(t != -1)
					resetCell(t, cell);
			}

		}

		setState(1);
	}

	private void restartBoard()
	{
		solved = false;
		board.reset();
		enterBoardScene();
		revealedCount = 0;
	}

	public final void paint(Graphics g)
	{
		// State 8 paints a black 176 by 208 screen, states 4 and 6 paint the bonus screen, and the
		// other states paint the intro or the active scene.
		if(state == 8)
		{
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
		} else
		if(state != 4 && state != 6)
		{
			if(state == 0)
			{
				// On intro page 0 the screen is cleared instead of drawing the board behind the
				// intro.
				if(introScreen.page == 0)
					RoomScreen.clearScreen(g);
				else
					boardRenderer.paint(g, state);
				introScreen.paint(g);
			} else
			{
				activeScene.paint(g, state);
				if(state == 1 && showMarkers)
				{
					// The fourth marker blinks while the others stay lit
					if(revealedCount > 0 && (elapsedTime % 800) < 400)
						boardRenderer.drawPad(g, markerPositions[3][0], markerPositions[3][1], true);
					// Index 3 is skipped because that marker is drawn only in the blink phase, lit
					// for 400 of every 800 ms.
					for(int i = 0; i < revealedCount; i++)
						if(i != 3)
							boardRenderer.drawPad(g, markerPositions[i][0], markerPositions[i][1], false);

				}
			}
		} else
		{
			// In state 6 the bonus screen is reset before every paint.
			if(state == 6)
				bonusScreen.reset();
			bonusScreen.paint(g);
		}
		// Blanks the screen while input is off, unless the overlay shows page 6.
		if(!inputEnabled && ((Game) parent).overlayScreen.currentPage != 6)
		{
			g.setColor(0x111111);
			g.setClip(0, 0, 176, 208);
			g.fillRect(0, 0, 176, 208);
		}
	}

	public final void onRemove()
	{
		if(music != null)
		{
			music.releaseIfCurrent();
			music = null;
		}
		if(bonusScreen != null)
		{
			bonusScreen.release();
			bonusScreen = null;
		}
		if(introScreen != null)
		{
			introScreen.release();
			introScreen = null;
		}
		// Keys stay frozen until a later entry into state 1 unfreezes them.
		GameScreen.keys.frozen = true;
	}

	public final void stopMusicIfPlaying()
	{
		// Only a started player is released; music keeps its reference.
		if(music != null && SoundPlayer.getState() == Player.STARTED)
			SoundPlayer.releasePlayer(null);
	}

	@Override
	public final void pause()
	{
		super.pause();
		stopMusicIfPlaying();
		// The bonus screen is reset on pause as well as on each state-6 paint.
		if(bonusScreen != null)
			bonusScreen.reset();
	}

	@Override
	public final void resume()
	{
		super.resume();
		// boardRenderer is static and may not be assigned yet, so it is checked first; invalidate
		// then redraws it after resuming.
		if(boardRenderer != null)
			boardRenderer.invalidate();
	}

}
