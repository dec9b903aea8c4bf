/*
 * Checks the lower-level menu rules that the jobs depend on, with MenuJobsTest's helpers on the
 * same running MIDlet. The tests run in name order, and each key-driven one leaves the menu on the
 * page the next one waits for. The last tests call CommandHandler's remap methods directly and
 * build a WrappedTextView and a ContainerEntry by hand.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the menu jobs rest on: focus, actions, soft keys, list stepping, remaps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuRulesTest {
    @Test
    public void a_focusSkipsUnfocusableItemsAndStopsAtTheEnds() {
        MenuScreen m = MenuJobsTest.page(0);
        // Up on the first item keeps focus at 0; it does not wrap around to the end.
        Emu.press(Emu.UP);
        assertEquals(0, m.container.getFocusIndex());
        // Eight presses of down stop on the last item, index 6.
        MenuJobsTest.down(8);
        assertEquals(6, m.container.getFocusIndex());
        // Four presses of up bring the focus to item 2, the Options entry.
        for (int i = 0; i < 4; i++) Emu.press(Emu.UP);
        // Options: texts, shapes and lists above the entries never take the focus.
        Emu.press(Emu.FIRE);
        m = MenuJobsTest.page(5);
        assertEquals(4, m.container.getFocusIndex());
        Emu.press(Emu.UP);
        assertEquals(4, m.container.getFocusIndex());
        // Three presses of down from item 4 stop on item 6, the last entry.
        MenuJobsTest.down(3);
        assertEquals(6, m.container.getFocusIndex());
        // A focused Item's action: Reset progress (page 4); No goes back to the main menu.
        Emu.press(Emu.FIRE);
        MenuJobsTest.page(4);
        Emu.press(Emu.SOFT_RIGHT);
        MenuJobsTest.page(0);
    }

    @Test
    public void b_softKeysAndFireWithoutFocus() {
        MenuScreen m = MenuJobsTest.page(0);
        // An empty soft key does nothing.
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(0, m.currentPage);
        Emu.press(Emu.FIRE);
        MenuJobsTest.page(1);
        // Page 1 opens with nothing focused, shown by index -1.
        assertEquals(-1, m.container.getFocusIndex());
        // With nothing focused, fire acts as the left soft key (Select).
        Emu.press(Emu.FIRE);
        MenuJobsTest.page(2);
        Emu.press(Emu.SOFT_RIGHT);
        MenuJobsTest.page(1);
    }

    @Test
    public void c_listsStopAtTheEndsAndEntriesWrap() {
        MenuScreen m = MenuJobsTest.page(1);
        ScrollList names = (ScrollList) m.container.getItem(2);
        Emu.press(Emu.UP);
        assertEquals(0, names.selectedIndex);
        // One press more than the list size shows the list stops on its last entry instead of
        // wrapping, and the counts list follows it.
        MenuJobsTest.down(names.size() + 1);
        assertEquals(names.size() - 1, names.selectedIndex);
        assertEquals(names.size() - 1, ((ScrollList) m.container.getItem(7)).selectedIndex);
        Emu.press(Emu.SOFT_RIGHT);
        MenuJobsTest.page(0);
        MenuJobsTest.down(2);
        Emu.press(Emu.FIRE);
        m = MenuJobsTest.page(5);
        int volume = Engine.getMusicVolumeStep();
        // Four fires step the volume through all four values and back to where it began, which
        // shows the entries wrap.
        for (int i = 0; i < 4; i++) Emu.press(Emu.FIRE);
        assertEquals(volume, Engine.getMusicVolumeStep());
        assertEquals(volume, ((ScrollList) m.container.getItem(2)).selectedIndex);
        Emu.press(Emu.SOFT_RIGHT);
    }

    @Test
    public void d_remapsOnlyTheLockedStageAndTheLinkTargets() {
        CommandHandler h = Display2.getCommandHandler();
        Engine.setDifficulty(0);
        Engine.setIndex(0);
        // For difficulty 0, target 3 from page 2 stays 3 at index 0 but becomes 8, the
        // locked-stage page, at index 1. The first argument 1 leaves it at 3, and source page 18
        // gives -1.
        assertEquals(3, h.remapPage(0, 2, 3));
        Engine.setIndex(1);
        assertEquals(8, h.remapPage(0, 2, 3));
        assertEquals(3, h.remapPage(1, 2, 3));
        assertEquals(-1, h.remapPage(0, 18, 100));
        // Page 16 turns into 17 only in mode 2 with the first argument 0.
        assertEquals(16, h.remapMoreGamesPage(0, 16));
        Game.moreGamesMode = 2;
        assertEquals(17, h.remapMoreGamesPage(0, 16));
        assertEquals(16, h.remapMoreGamesPage(1, 16));
        Game.moreGamesMode = 1;
    }

    @Test
    public void e_wrappedTextThatFillsItsPageReportsTheEnd() {
        Emu.game();
        // The view is exactly as wide as "Lead" with one line per page, so its single page is
        // full. stepDown then returns 100, which marks the end.
        WrappedTextView view = new WrappedTextView(0, null, 0, 0, "Lead", Font.getDefaultFont().stringWidth("Lead"), false, 1);
        assertEquals(view.linesPerPage, view.lineCount);
        assertEquals(100, view.stepDown());
    }

    @Test
    public void f_anEntryWithoutALinkedListActsAsAnItem() {
        ContainerEntry entry = new ContainerEntry();
        // With no linked list, gaining and losing focus only switches active, and getAction
        // returns the entry's own action field.
        entry.onFocusGained(null);
        assertTrue(entry.active);
        entry.onFocusLost();
        assertFalse(entry.active);
        assertSame(entry.action, entry.getAction());
    }
}
