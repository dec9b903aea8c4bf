/*
 * Plays each menu job with real key presses on one shared emulated MIDlet: main menu layout,
 * difficulty and stage lists, options, statistics, the about page, the extra game pages and exit.
 * The tests run in name order, and most of them end on the page where the next one begins. The
 * final z_ test destroys the MIDlet. The page helper waits until a page is shown and takes keys
 * before any press, and intField reads private fields by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu jobs, played through Game's MenuScreen, Display2 and CommandHandler. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    /**
     * Presses nothing; it only waits until Game has built its menu screen with a container, then
     * returns that screen.
     */
    static MenuScreen menu() {
        final Game game = Emu.game();
        Emu.waitFor("the menu", new Emu.Condition() {
            public boolean holds() {
                return game.menuScreen != null && game.menuScreen.container != null;
            }
        });
        return game.menuScreen;
    }

    /** Waits until page n is shown and takes keys. */
    static MenuScreen page(final int n) {
        final MenuScreen m = menu();
        Emu.waitFor("page " + n, new Emu.Condition() {
            public boolean holds() {
                return m.currentPage == n && m.keyDelay == 0;
            }
        });
        Emu.sleep(60);
        return m;
    }

    static void down(int n) {
        for (int i = 0; i < n; i++) Emu.press(Emu.DOWN);
    }

    /**
     * Casts the item to TextItem, so it fails with a ClassCastException on any other kind of item.
     */
    static String text(Display2 d, int item) {
        return ((TextItem) d.container.getItem(item)).text;
    }

    /**
     * Passing null for o reads a static field, as d_ does with SoundPlayer's volume.
     */
    static int intField(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    public void a_mainMenuSkullFollowsFocusAndMoreGamesItem() throws Exception {
        final MenuScreen m = page(0);
        // MoreGames: static adds item 6 below item 5, leading to page 13.
        Item extra = (Item) m.container.getItem(6);
        assertEquals("More games", extra.text);
        // The extra item keeps the same spacing as the items above it: with item 4 at y=100 and
        // item 5 at y=120, it must sit at 140.
        assertEquals(2 * m.container.getItem(5).y - m.container.getItem(4).y, extra.y);
        assertEquals(13, extra.getAction().target);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        assertEquals(2, m.container.getFocusIndex());
        final Component focused = m.container.getSelected();
        // The skull moves over several frames, so the test waits until skullY reaches the focused
        // item's vertical centre, e.g. y=80 and height 20 give 90.
        Emu.waitFor("the skull at the focused item", new Emu.Condition() {
            public boolean holds() {
                try {
                    return intField(m, MenuScreen.class, "skullY") == focused.y + focused.height / 2;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Two presses of up put the focus back on item 0, so the main menu is as later tests
        // expect it.
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
    }

    @Test
    public void b_difficultyListShowsSolvedPerDifficulty() {
        // Solving stage 0 of difficulty 1 only makes the counts read 1 there and 0 for difficulty
        // 0.
        Engine.setDifficulty(1);
        Engine.setIndex(0);
        Engine.markCurrentSolved();
        page(0);
        Emu.press(Emu.FIRE);
        MenuScreen m = page(1);
        // Item 2 holds the difficulty names and item 7 the solved counts. Moving one list moves
        // the other with it.
        ScrollList names = (ScrollList) m.container.getItem(2), counts = (ScrollList) m.container.getItem(7);
        assertEquals(Engine.difficultyCount, counts.size());
        // Each count reads solved/total, e.g. 1 solved of 8 levels shows "1/8".
        assertEquals("0/" + Engine.levelCount(0), ((Item) counts.items.elementAt(0)).text);
        assertEquals("1/" + Engine.levelCount(1), ((Item) counts.items.elementAt(1)).text);
        Emu.press(Emu.DOWN);
        assertEquals(1, names.selectedIndex);
        assertEquals(1, counts.selectedIndex);
        assertTrue(((Item) counts.items.elementAt(1)).active);
        // The left soft key confirms the focused difficulty and moves on to the stage list, page
        // 2, where c_ begins.
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(1, Engine.getDifficulty());
    }

    @Test
    public void c_stageListIconsAndLockedStage() {
        MenuScreen m = page(2);
        assertEquals("SIMPLE", text(m, 1));
        ScrollList stages = (ScrollList) m.container.getItem(2);
        // Frames: 0 locked, 1 cleared, 2 available (image list 0 of the page).
        assertEquals(1, ((IconTextItem) stages.items.elementAt(0)).frameIndex);
        assertEquals(2, ((IconTextItem) stages.items.elementAt(1)).frameIndex);
        assertEquals(0, ((IconTextItem) stages.items.elementAt(2)).frameIndex);
        // assertSame needs the page's first image to be the very object that the loader returns
        // for the locked icon.
        assertSame(m.container.getItemList(0).items.elementAt(0), ResourceLoader.load("icon_locked.png", true));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        // Moving through the list sets Engine's current index at once, before anything is
        // confirmed.
        assertEquals(2, Engine.getIndex());
        // Picking the locked stage 2 leads to page 8 and not to play. Its left soft key comes back
        // to page 2, and two right soft keys climb back to page 0.
        Emu.press(Emu.SOFT_LEFT);
        page(8);
        Emu.press(Emu.SOFT_LEFT);
        page(2);
        Emu.press(Emu.SOFT_RIGHT);
        page(1);
        Emu.press(Emu.SOFT_RIGHT);
        page(0);
    }

    @Test
    public void d_optionsVolumeAndTipsAreAppliedAndKept() throws Exception {
        page(0);
        down(2);
        Emu.press(Emu.FIRE);
        MenuScreen m = page(5);
        int volume = Engine.getMusicVolumeStep();
        assertEquals(volume, ((ScrollList) m.container.getItem(2)).selectedIndex);
        // Fire on the volume entry raises it by one step and wraps after four, e.g. step 3 becomes
        // 0. The new level reaches SoundPlayer's static volume straight away.
        Emu.press(Emu.FIRE);
        assertEquals((volume + 1) % 4, Engine.getMusicVolumeStep());
        assertEquals(Engine.getMusicVolume(), intField(null, SoundPlayer.class, "volume"));
        int tips = Engine.getTipsMode();
        // Down moves to the tips entry, where two fires move through its three modes twice, e.g.
        // mode 2 becomes 1.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals((tips + 2) % 3, Engine.getTipsMode());
        // Leaving Options and opening it again shows both lists built from the stored values.
        Emu.press(Emu.SOFT_RIGHT);
        page(0);
        down(2);
        Emu.press(Emu.FIRE);
        m = page(5);
        assertEquals((volume + 1) % 4, ((ScrollList) m.container.getItem(2)).selectedIndex);
        assertEquals((tips + 2) % 3, ((ScrollList) m.container.getItem(3)).selectedIndex);
        Emu.press(Emu.SOFT_RIGHT);
    }

    @Test
    public void e_statisticsPage() throws Exception {
        // This solved stage plus the one from b_ gives two, the 2 in the expected figures below.
        Engine.setDifficulty(0);
        Engine.setIndex(0);
        Engine.markCurrentSolved();
        Engine.setTotalScore(42);
        page(0);
        down(3);
        Emu.press(Emu.FIRE);
        MenuScreen m = page(10);
        // With 40 levels in all, permille is 50 and shows as "5.0%", and the rank key is "R0"
        // because 2*10/40 rounds down to 0.
        int total = Engine.totalLevels(), permille = 2 * 1000 / total;
        assertEquals(Strings.get("R" + 2 * 10 / total), text(m, 1));
        assertEquals(permille / 10 + "." + permille % 10 + "%", text(m, 4));
        assertEquals("42", text(m, 6));
        Emu.press(Emu.SOFT_RIGHT);
    }

    @Test
    public void f_aboutPageTextAndKeypadCode() {
        page(0);
        down(4);
        Emu.press(Emu.FIRE);
        MenuScreen m = page(7);
        assertTrue(text(m, 2).endsWith(TextBank.text));
        // Typing these keypad digits on the about page swaps the text for a fixed string and marks
        // every stage solved.
        int[] code = {'9', '2', '8', '3', '7'};
        for (int i = 0; i < code.length; i++) Emu.press(code[i]);
        assertEquals("1f1ab1ae 0ed3bcb7 85a850f6 620295df", text(m, 2));
        assertEquals(Engine.totalLevels(), Engine.totalSolved());
        Emu.press(Emu.SOFT_RIGHT);
    }

    @Test
    public void g_moreGamesPages() {
        page(0);
        // Six presses of down focus the extra item at index 6, and fire opens page 13.
        down(6);
        Emu.press(Emu.FIRE);
        // In the default mode the left soft key leads from each game page, 13 to 15, to the next
        // one, ending on page 16.
        for (int p = 13; p < 16; p++) {
            page(p);
            Emu.press(Emu.SOFT_LEFT);
        }
        page(16);
        Emu.press(Emu.SOFT_RIGHT);
        page(0);
        // MoreGames: wap links each game page to page 18 with the URL from the app properties.
        Game.moreGamesMode = 2;
        down(6);
        Emu.press(Emu.FIRE);
        // In mode 2 each game page takes its link from the app properties and starts with focus on
        // item 4. After page 15 the left soft key leads to page 17 instead of 16, and fire there
        // opens page 18.
        MenuScreen m = page(13);
        CommandHandler h = Display2.getCommandHandler();
        assertEquals("http://localhost/game1", h.moreGamesUrl);
        assertEquals(4, m.container.getFocusIndex());
        Emu.press(Emu.SOFT_LEFT);
        page(14);
        assertEquals("http://localhost/game2", h.moreGamesUrl);
        Emu.press(Emu.SOFT_LEFT);
        page(15);
        Emu.press(Emu.SOFT_LEFT);
        m = page(17);
        assertEquals("http://localhost/games", h.moreGamesUrl);
        Emu.press(Emu.FIRE);
        page(18);
        // Mode 1 is restored so later tests see the default pages.
        Game.moreGamesMode = 1;
        Emu.press(Emu.SOFT_RIGHT);
    }

    @Test
    public void z_exitQuitsTheMidlet() {
        // Named to run last, because it leaves the MIDlet destroyed and GameScreen's static keys
        // cleared.
        page(0);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor("the MIDlet destroyed", new Emu.Condition() {
            public boolean holds() {
                return Emu.game().isExiting() && GameScreen.keys == null;
            }
        });
    }
}
