/*
 * Turns menu callbacks into game engine and midlet actions, choosing what to do from the owning
 * definition's defType and the container's page id. onEvent handles activations,
 * onSelectionChanged keeps lists and engine indexes in step, remapPage and remapMoreGamesPage
 * redirect navigation, onPageShown fills pages with engine data as they appear, and onMenuClose
 * asks for a board redraw. The one piece of shared state is moreGamesUrl: onPageShown loads it
 * from app properties on pages 13 to 15 and 17, and remapPage opens it when navigation targets
 * page 100.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CommandHandler
{
    /**
     * moreGamesUrl starts null, so remapPage skips platformRequest until a more-games page has
     * loaded a URL.
     */
    public CommandHandler(Game midlet)
    {
        sourceMidlet = midlet;
        moreGamesUrl = null;
    }

    public final boolean onEvent(Component component)
    {
        Container container;
        // A component with no root container is ignored and the method returns false.
        if ((container = component.getRoot()) != null)
        {
            // defType 0 selects the pages handled in the first branch and defType 1 the overlays
            // in the second; menuId is the page id inside that set.
            int menuType = container.owner.defType,
                menuId = container.getId();
            if(menuType == 0)
            {
                int componentId = component.getId();
                if(menuId == 0)
                {
                    if(componentId == 0 || componentId == 1)
                    {
                            Engine.loadProgress();
                    }
                }
                else if(menuId == 1)
                {
                    if(component instanceof PairedPanel)
                    {
                        // The panel's linked component must be a ScrollList, and its selectedIndex
                        // becomes the engine difficulty, matching the one-entry-per-difficulty
                        // lists that onPageShown builds for page 1.
                        Engine.setDifficulty(((ScrollList) ((PairedPanel) component).linked).selectedIndex);
                        return false;
                    }
                }
                else if(menuId == 5)
                {
                    // Page 5 holds the music volume and tips sliders that refreshOptions fills in,
                    // so handleMove writes their values back to the engine.
                    handleMove(component);
                    return false;
                }
            } else if (menuType == 1)
            {
                if(menuId == 1)
                {
                    // Only ids -2, 0, 1 and 4 return true; any other id on this overlay falls
                    // through and returns false.
                    switch(component.getId())
                    {
                        case -2:
                        sourceMidlet.closeOverlay();
                        sourceMidlet.gameplayScreen.setState(1);
                        return true;

                        case 0:
                        sourceMidlet.closeOverlay();
                        sourceMidlet.gameplayScreen.setState(5);
                        return true;

                        case 1:
                        // Arrows are cleared while the overlay is still open, and the overlay is
                        // closed afterwards.
                        sourceMidlet.gameplayScreen.clearAllArrows();
                        sourceMidlet.closeOverlay();
                        return true;

                        case 4:
                        sourceMidlet.quitToMenu(true);
                        return true;

                    }
                }
                else if(menuId == 6)
                {

                    // On overlay 6, id -2 sets tips mode 2 and resumes, -1 turns the page of item
                    // 2 or resumes once the text is done, and id 2 resumes only after its own text
                    // has run out.
                    switch(component.getId())
                    {
                        case -2:
                            Engine.setTipsMode(2);
                            sourceMidlet.resumeGame();
                        break;
                        case -1:

                            ScrollingText tipText = (ScrollingText) container.getItem(2);
                            if (tipText.hasMoreText())
                            {
                                // While text remains, resetPages clears the shown rows so typing
                                // continues with the next unshown line instead of closing the
                                // overlay.
                                tipText.resetPages();
                            } else
                            {
                                sourceMidlet.resumeGame();
                            }

                        break;
                        case 2:
                            if (!((ScrollingText) component).hasMoreText())
                            {
                                sourceMidlet.resumeGame();
                            }
                        break;
                    }

                }
            }

        }
        return false;
    }

    /*
     * handle value changes here. ----------------------------------------------
     */
    public final boolean onSelectionChanged(Component component, Object selectedItem)
    {
        Container container;
        if ((container = component.getRoot()).owner.defType == 0)
        {
            int menuId = container.getId();
            if (menuId == 1)
            {
                // Item 7 was built with one row per difficulty in the same order, so copying the
                // index keeps the progress count beside the selected difficulty.
                if (component.getId() == 2)
                {
                    ScrollList difficultyList = ((ScrollList) component);
                    ScrollList progressList = ((ScrollList) component.getRoot()
                            .getItem(7));
                    progressList.setIndex((difficultyList.selectedIndex));
                }

            } else if (menuId == 2)
            {
                if(component.getId()== 2)
                {
                    // The stage items on this list were created with their stage number as id, so
                    // the selected item's id is stored as the engine's current stage; a selection
                    // that is not a Component is ignored.
                    if(selectedItem instanceof Component)
                        Engine.setIndex(((Component) selectedItem).getId());
                }

            }

        }

        return false;
    }

    /*
     * page remapping ----------------------------------------------------------
     */
    public final int remapPage(int menuType, int fromPage, int toPage)
    {
        if (menuType == 0)
        {
            // Moving from page 2 to page 3 while the current stage is locked sends the player to
            // page 8 instead.
            if (fromPage == 2 && toPage == 3 && Engine.isCurrentLocked())
            {
                return 8;
            }
            // Page 100 is not a real page: it opens moreGamesUrl if one is set, and -1 is returned
            // whether the request succeeded, threw ConnectionNotFoundException, or was skipped.
            if (toPage == 100)
            {
                if (moreGamesUrl != null)
                {
                    try
                    {
                        sourceMidlet.platformRequest(moreGamesUrl);
                    }
                    catch (javax.microedition.io.ConnectionNotFoundException e) {}
                }
                toPage = -1;
            }
        }

        return toPage;
    }

    public final int remapMoreGamesPage(int menuType, int page)
    {
        // With moreGamesMode 2, page 16 is replaced by page 17, whose onPageShown branch loads
        // MoreGames_URLT and adds a link.
        if (menuType == 0 && page == 16 && Game.moreGamesMode == 2)
        {
            page = 17;
        }

        return page;

    }

    /*
     * handle menu events here. ------------------------------------------------
     */
    public String moreGamesUrl;
    /**
     * The midlet used to close overlays, drive the gameplay screen, read app properties and issue
     * platformRequest.
     */
    private Game sourceMidlet;

    public final boolean onPageShown(Container menu)
    {
        int menuType = menu.owner.defType, menuId = menu.getId();

        if (menuType == 0)
        {
            switch (menuId)
            {
                case 0:
                    if (Game.moreGamesMode != 0)
                    {
                        // place the extra item by mirroring item 4 about item 5
                        String label = Strings.get("M7");
                        // The new item is placed one step past item 5 along the line from item 4.
                        // For example, item 4 at y 100 and item 5 at y 120 give y 140, with x
                        // handled the same way.
                        int x5 = menu.getItem(5).x;
                        int y5 = menu.getItem(5).y;
                        int x4 = menu.getItem(4).x;
                        int y4 = menu.getItem(4).y;
                        Item extraItem = new Item(6, menu, x5 + x5 - x4, y5 + y5 - y4, label);
                        // The item's action targets page 13, and showing that page in mode 2 loads
                        // MoreGames_URL1.
                        extraItem.action.set(1, 13);
                        menu.addItem(extraItem);
                    }
                break;
                case 1:
                {
                    ScrollList difficultyList = (ScrollList) menu.getItem(2);
                    int difficultyCount = difficultyList.size();
                    ScrollList progressList = (ScrollList) menu.getItem(7);

                    // Each row gets id i and text solved/total for difficulty i, for example
                    // "3/12". Both lists are then set to index 0 and the engine difficulty to 0,
                    // so the display and the engine start out agreeing.
                    for (int i = 0; i < difficultyCount; i++)
                    {
                        int stageCount = Engine.levelCount(i);

                        progressList.addItem(new Item(
                                    i,
                                    progressList.getRoot(),
                                    progressList.x,
                                    0,
                                    Engine.countSolved(i)
                                    + "/" + stageCount));
                    }

                    difficultyList.setIndex(0);
                    progressList.setIndex(0);

                    Engine.setDifficulty(0);
                }
                break;
                case 2:
                {
                    // The page title uses the string keyed "M11A" plus the difficulty, for example
                    // "M11A1" for difficulty 1, in upper case.
                    int difficulty = Engine.getDifficulty();
                    ((TextItem) menu.getItem(1)).replacePlaceholder(Strings.get("M11A" + difficulty).toUpperCase());

                    // populate the stage list.
                    ScrollList stageList = (ScrollList) menu.getItem(2);
                    int stageCount = Engine.levelCount(difficulty);
                    ItemList icons = menu.getItemList(0);
                    for (int i = 0; i < stageCount; i++)
                    {
                        IconTextItem stageItem = new IconTextItem(
                                i,
                                stageList.getRoot(),
                                stageList.x,
                                0,
                                Images.getLabel(difficulty, i),
                                icons,
                                126);

                        // The frame is status plus 2, so status -1 shows frame 1 and is also given
                        // colour 9086136, while status 0 shows frame 2.
                        int status = Engine.getStatusOrZero(difficulty, i);
                        stageItem.frameIndex = status + 2;
                        if(status == -1)
                            stageItem.setColor(9086136);

                        stageList.addItem(stageItem);
                    }

                    // The selection is restored from Engine.getIndex, which onSelectionChanged
                    // updates on page 2.
                    stageList.setIndex(Engine.getIndex());
                }
                break;
                case 3:
                    new LoadingScreen(menu);
                break;
                case 5:
                    refreshOptions(menu);
                break;
                case 7:
                    ((WrappedTextView) menu.getItem(2)).replacePlaceholder(TextBank.text);
                break;
                case 10:
                {
                    // totalLevels must be nonzero for these divisions. With 37 of 120 solved,
                    // permille is 37000/120 = 308, which is shown as "30.8%", and the rank key is
                    // "R" + 370/120 = "R3". A full set gives "R10".
                    int progress = Engine.totalSolved();
                    int progressMax = Engine.totalLevels();
                    int permille = progress * 1000 / progressMax;
                    String rankText = Strings.get("R" + progress * 10 / progressMax);
                    // Rank strings longer than 20 characters switch item 1 to the small font
                    // before the text is set.
                    if (rankText.length() > 20)
                    {
                        ((TextItem) menu.getItem(1)).applyFontSize(Font.SIZE_SMALL);
                    }
                    ((TextItem) menu.getItem(1)).setText(rankText);
                    ((TextItem) menu.getItem(4)).setText("" + permille / 10 + "." + permille % 10 + "%");
                    ((TextItem) menu.getItem(6)).replacePlaceholder("" + Engine.getTotalScore());
                }
                break;
                case 13:
                    // Outside mode 2, moreGamesUrl keeps whatever value it had before.
                    if (Game.moreGamesMode == 2)
                    {
                        moreGamesUrl = sourceMidlet.getAppProperty("MoreGames_URL1");
                    }
                break;
                case 14:
                    if (Game.moreGamesMode == 2)
                    {
                        moreGamesUrl = sourceMidlet.getAppProperty("MoreGames_URL2");
                    }
                break;
                case 15:
                    if (Game.moreGamesMode == 2)
                    {
                        moreGamesUrl = sourceMidlet.getAppProperty("MoreGames_URL3");
                    }
                break;
                case 17:
                {
                    // Page 17 always loads MoreGames_URLT and adds link item 3, horizontally
                    // centred at x 88 and two font heights below item 2, whose action targets page
                    // 18. Focus then moves to that link.
                    moreGamesUrl = sourceMidlet.getAppProperty("MoreGames_URLT");
                    String label = Strings.get("MOREGAMES051");
                    int top = menu.getItem(2).y;
                    int spacing = menu.font.getHeight() * 2;
                    Component link = new Item(3, menu, 88, top + spacing, label);
                    link.setAnchor(Graphics.HCENTER | Graphics.TOP);
                    link.action.set(1, 18);
                    menu.addItem(link);
                    menu.focus(3);
                }
                break;
                default: break;
            }

            // add the more-games link once a URL is known
            if (Game.moreGamesMode == 2 && (menuId == 13 || menuId == 14 || menuId == 15) && moreGamesUrl != null)
            {
                String label = Strings.get("MOREGAMES04");
                int top = menu.getItem(3).y;
                int spacing = menu.font.getHeight() * 2;
                Component link = new Item(4, menu, 88, top + spacing, label);
                link.setAnchor(Graphics.HCENTER | Graphics.TOP);
                link.action.set(1, 18);
                menu.addItem(link);
                menu.focus(4);
            }
        } else if(menuType == 1)
        {
            switch(menuId)
            {
                case 2:
                {
                    ((TextItem)menu.getItem(2)).replacePlaceholder(Strings.get("M11A"+ Engine.getDifficulty()));
                    ((TextItem)menu.getItem(4)).replacePlaceholder(Images.getLabel(Engine.getDifficulty(), Engine.getIndex()));

                    ((TextItem)menu.getItem(8)).replacePlaceholder("" + Engine.getTotalScore());

                    int status = Engine.getCurrentStatus();

                    String triesText;

                    // Status -1 selects text P25. Any other status inserts P26, and then passes
                    // the status number to a second replacePlaceholder call on the same item.
                    if(status == -1)
                    {
                        triesText= Strings.get("P25");
                    } else
                    {
                        triesText = Strings.get("P26");
                    }

                    ((TextItem) menu.getItem(6)).replacePlaceholder(triesText);

                    if(status != -1)
                        ((TextItem) menu.getItem(6)).replacePlaceholder("" + status);
                }
                break;

                case 9:
                {
                    ((TextItem)menu.getItem(1)).replacePlaceholder("" + Engine.getTotalScore());
                }
                break;
                default: break;

            }
        }


        return false;
    }

    /*
     * restores the music volume and tips mode sliders from the engine.
     */
    private static void refreshOptions(Container menu)
    {
        ScrollList volumeSlider = ((ScrollList) menu
                .getItem(2));

        // Item 2 is the music volume slider and item 3 the tips slider, which are the same ids
        // handleMove maps to. beginScroll is called after setIndex on each one.
        volumeSlider.setIndex(Engine.getMusicVolumeStep());
        volumeSlider.beginScroll();

        ScrollList tipsSlider = (ScrollList) menu
                .getItem(3);
        tipsSlider.setIndex(Engine.getTipsMode());
        tipsSlider.beginScroll();

        tipsSlider.propagateFocusLost();
    }

    private static void handleMove(Component component)
    {
        // Component ids 4 and 5 become slider items 2 and 3, and every other id is ignored. For
        // example, id 4 reads item 2, stores its index as the music volume step, and applies the
        // resulting volume to SoundPlayer at once.
        int id = component.getId() - 2;
        if(id >= 2 && id <= 3)
        {
            ScrollList slider = ((ScrollList) component.getRoot().getItem(id));
            int selected = slider.selectedIndex;
            if(id == 2)
            {
                Engine.setMusicVolumeStep(selected);
                SoundPlayer.setVolumeAndApply(Engine.getMusicVolume());
                return;
            }
            if(id == 3)
            {
                Engine.setTipsMode(selected);
            }
        }
    }

    public final boolean onMenuClose(Container menu)
    {
        int menuType = menu.owner.defType;

        if(menuType == 1)
        {
            int menuId = menu.getId();
            switch(menuId)
            {
                case 6:
                {
                    // Closing overlay 6 requests a full board redraw, so the whole board is
                    // repainted after the overlay is gone.
                    PuzzleScreen.boardRenderer.requestFullRedraw();
                }
                break;
                default: break;
            }
        }

        return false;
    }
}
