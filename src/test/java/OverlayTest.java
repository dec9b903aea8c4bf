/*
 * Tests the in-stage overlay: the pause menu on overlay page 1 and tips on page 6, each reached
 * from a stage that Play enters. Pausing stops the board clock and paints the board with a flat
 * 0x111111 fill, which centrePixel reads. Each pause menu item is then used in turn. Tips come up
 * as far as the tips mode allows, and a third test builds a ScrollingText by itself to check its
 * paging and drawing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/** The pause menu and the tips, as Game, Display2 and CommandHandler run them. */
public class OverlayTest {
    /**
     * Paints the screen into a 176x208 image and reads its centre pixel, 88,104. The mask drops
     * the alpha byte, so the result compares with plain RGB values.
     */
    private static int centrePixel(GameScreen s) {
        Image img = Image.createImage(176, 208);
        s.paint(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, 88, 104, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void pauseMenuFreezesAndBlanksTheBoardAndItsItemsWork() {
        final Game game = Play.toStage();
        // The right soft key during play opens the pause menu, page 1.
        Emu.press(Emu.SOFT_RIGHT);
        Play.waitPage(1);
        int t = game.gameplayScreen.elapsedTime;
        Emu.sleep(300);
        assertEquals(t, game.gameplayScreen.elapsedTime);
        assertEquals(0x111111, centrePixel(game.gameplayScreen));
        // View the board (0), then back to laying arrows.
        Emu.press(Emu.FIRE);
        Play.waitState(5);
        assertEquals(0, game.overlayScreen.currentPage);
        Emu.press(Emu.SOFT_RIGHT);
        Play.waitState(1);
        // Clear all marks (1) takes back a laid arrow.
        Images board = (Images) Play.field("board");
        Play.moveTo(8, 1);
        Emu.press(Emu.FIRE);
        assertEquals(0, board.getPieceCount());
        Emu.press(Emu.SOFT_RIGHT);
        Play.waitPage(1);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Play.waitPage(0);
        assertEquals(1, board.getPieceCount());
        // After the pause menu closes, the board takes input again while the static key handler
        // stays disabled.
        assertTrue(game.gameplayScreen.inputEnabled);
        assertFalse(GameScreen.keys.enabled);
        // Resume (-2), then quit to the menu (4).
        Emu.press(Emu.SOFT_RIGHT);
        Play.waitPage(1);
        Emu.press(Emu.SOFT_RIGHT);
        Play.waitPage(0);
        assertTrue(game.gameplayScreen.inputEnabled);
        Emu.press(Emu.SOFT_RIGHT);
        Play.waitPage(1);
        // Two presses of down reach item 4, which quits to the menu.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        // Quitting tears down both stage screens and brings back menu page 0 with its music
        // playing.
        Emu.waitFor("the menu", new Emu.Condition() {
            public boolean holds() {
                return game.menuScreen != null && game.gameplayScreen == null && game.overlayScreen == null;
            }
        });
        assertEquals(0, game.menuScreen.currentPage);
        assertEquals(Player.STARTED, SoundPlayer.getState());
    }

    @Test
    public void tipsShowOnPageSixAsTheModeAllows() {
        final Game game = Play.toStage();
        // Shared by both tip checks: the tip is on screen once the overlay shows page 6.
        Emu.Condition tip = new Emu.Condition() {
            public boolean holds() {
                return game.overlayScreen.currentPage == 6;
            }
        };
        // Tip 5: the cursor at the top edge.
        Play.hold(Emu.UP, tip);
        ScrollingText text = (ScrollingText) game.overlayScreen.container.getItem(2);
        // While a tip is shown the board takes no input and the static keys are enabled. Unlike
        // pausing, the board is not blanked.
        assertFalse(game.gameplayScreen.inputEnabled);
        assertTrue(GameScreen.keys.enabled);
        assertNotEquals(0x111111, centrePixel(game.gameplayScreen));
        // Each left soft key pages through the tip. The loop is capped at ten presses so a tip
        // that never closes cannot keep the test going forever.
        for (int i = 0; i < 10 && game.overlayScreen.currentPage == 6; i++) {
            Emu.press(Emu.SOFT_LEFT);
        }
        Play.waitPage(0);
        assertTrue(game.gameplayScreen.inputEnabled);
        // Mode "once": not again.
        Play.hold(Emu.DOWN, new Emu.Condition() {
            public boolean holds() {
                return Play.cursor().y >= 1;
            }
        });
        Emu.press(Emu.UP);
        assertEquals(0, game.overlayScreen.currentPage);
        // Mode "always": shown again; its right soft key sets "never" and resumes.
        Engine.setTipsMode(1);
        Play.hold(Emu.UP, tip);
        assertNotNull(text);
        Emu.press(Emu.SOFT_RIGHT);
        Play.waitPage(0);
        assertEquals(2, Engine.getTipsMode());
        // Play resumes at once, in board state 1.
        assertEquals(1, game.gameplayScreen.state);
        Play.hold(Emu.DOWN, new Emu.Condition() {
            public boolean holds() {
                return Play.cursor().y >= 1;
            }
        });
        Emu.press(Emu.UP);
        assertEquals(0, game.overlayScreen.currentPage);
    }

    /**
     * Reads the private lines buffer of the ScrollingText, which holds the lines on show.
     */
    private static StringBuffer[] lines(ScrollingText text) throws Exception {
        java.lang.reflect.Field f = ScrollingText.class.getDeclaredField("lines");
        f.setAccessible(true);
        return (StringBuffer[]) f.get(text);
    }

    @Test
    public void tipTextStopsAtItsEndAndKeepsDrawingWhenItsBoxGrows() throws Exception {
        Emu.game();
        Font font = Font.getDefaultFont();
        // One word a line, two lines a page: "cdefg" is alone on the last page, after a longer
        // text has filled the line table further.
        ScrollingText text = new ScrollingText(0, null, 0, 0, "a b c d e", font.stringWidth("a"), false, 2, Integer.MIN_VALUE);
        text.setText("a b cdefg");
        // Two updates page through the first text. resetPages then starts the shorter text again,
        // and four more updates reach its last page, where the second line is empty.
        text.update(100);
        text.update(100);
        text.resetPages();
        for (int i = 0; i < 4; i++) text.update(100);
        assertEquals("cdefg", lines(text)[0].toString());
        assertEquals("", lines(text)[1].toString());
        // A fixed-height box that grows gets empty lines to draw.
        text = new ScrollingText(0, null, 0, 0, "a b", font.stringWidth("a"), true, font.getHeight(), Integer.MIN_VALUE);
        // Raising the height above one line and calling updateSize gives paint more lines than the
        // text has. The test passes if paint throws nothing.
        text.height = 3 * font.getHeight();
        text.updateSize();
        text.paint(Image.createImage(176, 208).getGraphics());
    }
}
