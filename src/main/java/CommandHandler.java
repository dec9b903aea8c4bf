import javax.microedition.midlet.MIDlet;

public final class CommandHandler
{
    public CommandHandler(Game midlet)
    {
        sourceMidlet = midlet;
        moreGamesUrl = null;
    }

    public final boolean onEvent(Component component)
    {
        Container container;
        if ((container = component.getParent()) != null)
        {
            int menuType = container.definition.type,
                componentType = container.getId();
            if(menuType == 0)
            {
                int componentId = component.getId();
                if(componentType == 0)
                {
                    if(componentId == 0 || componentId == 1)
                    {
                            Engine.start();
                    }
                }
                else if(componentType == 1)
                {
                    if(component instanceof PairedPanel)
                    {
                        Engine.setSelection(((ScrollList) ((PairedPanel) component).trigger).selectedIndex);
                        return false;
                    }
                }
                else if(componentType == 5)
                {
                    handleMove(component);
                    return false;
                }
            } else if (menuType == 1)
            {
                if(componentType == 1)
                {
                    switch(component.getId())
                    {
                        case -2:
                        sourceMidlet.stopGame();
                        sourceMidlet.gameplayScreen.setState(1);
                        return true;

                        case 0:
                        sourceMidlet.stopGame();
                        sourceMidlet.gameplayScreen.setState(5);
                        return true;

                        case 1:
                        sourceMidlet.gameplayScreen.clearAllMarks();
                        sourceMidlet.stopGame();
                        return true;

                        case 4:
                        sourceMidlet.hideOverlays(true);
                        return true;

                    }
                }
                else if(componentType == 6)
                {

                    switch(component.getId())
                    {
                        case -2:
                            Engine.setSoundVolume(2);
                            sourceMidlet.resumeGame();
                        break;
                        case -1:

                            ScrollingText turnText = (ScrollingText) container.getItem(2);
                            if (turnText.isFinished())
                            {
                                turnText.resetPages();
                            } else
                            {
                                sourceMidlet.resumeGame();
                            }

                        break;
                        case 2:
                            if (!((ScrollingText) component).isFinished())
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
    public final boolean onEventWithData(Component component, Object obj)
    {
        Container container;
        if ((container = component.getParent()).definition.type == 0)
        {
            int componentType = container.getId();
            if (componentType == 1)
            {
                if (component.getId() == 2)
                {
                    ScrollList volumeSlider = ((ScrollList) component);
                    ScrollList musicSlider = ((ScrollList) component.getParent()
                            .getItem(7));
                    musicSlider.setIndex((volumeSlider.selectedIndex));
                }

            } else if (componentType == 2)
            {
                if(component.getId()== 2)
                {
                    if(obj instanceof Component)
                        Engine.selectEntry(((Component) obj).getId());
                }

            }

        }

        return false;
    }

    /*
     * key remapping -----------------------------------------------------------
     */
    public final int remapKeyWithState(int keyCode, int keyType, int keyStateFlags)
    {
        if (keyCode == 0)
        {
            if (keyType == 2 && keyStateFlags == 3 && Engine.isTextEntry())
            {
                return 8;
            }
            if (keyStateFlags == 100)
            {
                if (moreGamesUrl != null)
                {
                }
                keyStateFlags = -1;
            }
        }

        return keyStateFlags;
    }

    public final int remapKeyCode(int keyCode, int keyType)
    {
        if (keyCode == 0 && keyType == 16 && Game.moreGamesMode == 2)
        {
            keyType = 17;
        }

        return keyType;

    }

    /*
     * handle menu events here. ------------------------------------------------
     */
    public String moreGamesUrl;
    private Game sourceMidlet;

    public final boolean onCommand(Container menu)
    {
        int menuType = menu.definition.type, menuId = menu.getId();

        if (menuType == 0)
        {
            switch (menuId)
            {
                case 0:
                    if (Game.moreGamesMode != 0)
                    {
                        // place the extra item by mirroring item 4 about item 5
                        String label = Strings.get("M7");
                        int x5 = ((Component) menu.getItem(5)).posX;
                        int y5 = menu.getItem(5).posY;
                        int x4 = ((Component) menu.getItem(4)).posX;
                        int y4 = menu.getItem(4).posY;
                        Item extraItem = new Item(6, menu, x5 + x5 - x4, y5 + y5 - y4, label);
                        extraItem.animation.set(1, 13);
                        menu.addItem(extraItem);
                    }
                break;
                case 1:
                {
                    ScrollList hsCategories = (ScrollList) menu.getItem(2);
                    int numCategories = hsCategories.getItemCount();
                    ScrollList hsScores = (ScrollList) menu.getItem(7);

                    for (int i = 0; i < numCategories; i++)
                    {
                        int maxScore = Engine.getScoreCount(i);

                        hsScores.addItem(new Item(
                                    i,
                                    hsScores.getParent(),
                                    hsScores.posX,
                                    0,
                                    Engine.getScore(i)
                                    + "/" + maxScore));
                    }

                    hsCategories.setIndex(0);
                    hsScores.setIndex(0);

                    Engine.setSelection(0);
                }
                break;
                case 2:
                {
                    int personality = Engine.getPersonality();
                    ((TextItem) menu.getItem(1)).replacePlaceholder(Strings.get("M11A" + personality).toUpperCase());

                    // populate scores.
                    ScrollList scoreList = (ScrollList) menu.getItem(2);
                    int numScoresPerPersonality = Engine.getScoreCount(personality);
                    ItemList menuKeys = menu.getItemList(0);
                    for (int i = 0; i < numScoresPerPersonality; i++)
                    {
                        IconTextItem scoreItem = new IconTextItem(
                                i,
                                scoreList.getParent(),
                                scoreList.posX,
                                0,
                                Images.getLabel(personality, i),
                                menuKeys,
                                126);

                        int owner = Engine.getScoreOwner(personality, i);
                        scoreItem.frameIndex = owner + 2;
                        if(owner == -1)
                            scoreItem.setColor(9086136);

                        scoreList.addItem(scoreItem);
                    }

                    scoreList.setIndex(Engine.getSelectedScore());
                }
                break;
                case 3:
                    new MenuAddon(menu);
                break;
                case 5:
                    refreshScores(menu);
                break;
                case 7:
                    ((WrappedTextView) menu.getItem(2)).replacePlaceholder(TextBank.text);
                break;
                case 10:
                {
                    int progress = Engine.getProgress();
                    int progressMax = Engine.getProgressMax();
                    int permille = progress * 1000 / progressMax;
                    String rankText = Strings.get("R" + progress * 10 / progressMax);
                    if (rankText.length() > 20)
                    {
                        ((TextItem) menu.getItem(1)).setStyle(8);
                    }
                    ((TextItem) menu.getItem(1)).setText(rankText);
                    ((TextItem) menu.getItem(4)).setText("" + permille / 10 + "." + permille % 10 + "%");
                    ((TextItem) menu.getItem(6)).replacePlaceholder("" + Engine.getGuessCount());
                }
                break;
                case 13:
                    if (Game.moreGamesMode == 2)
                    {
                        moreGamesUrl = ((MIDlet) sourceMidlet).getAppProperty("MoreGames_URL1");
                    }
                break;
                case 14:
                    if (Game.moreGamesMode == 2)
                    {
                        moreGamesUrl = ((MIDlet) sourceMidlet).getAppProperty("MoreGames_URL2");
                    }
                break;
                case 15:
                    if (Game.moreGamesMode == 2)
                    {
                        moreGamesUrl = ((MIDlet) sourceMidlet).getAppProperty("MoreGames_URL3");
                    }
                break;
                case 17:
                {
                    moreGamesUrl = ((MIDlet) sourceMidlet).getAppProperty("MoreGames_URLT");
                    String label = Strings.get("MOREGAMES051");
                    int top = menu.getItem(2).posY;
                    int spacing = menu.font.getHeight() * 2;
                    Component link = new Item(3, menu, 88, top + spacing, label);
                    link.setFlags(17);
                    link.animation.set(1, 18);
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
                int top = menu.getItem(3).posY;
                int spacing = menu.font.getHeight() * 2;
                Component link = new Item(4, menu, 88, top + spacing, label);
                link.setFlags(17);
                link.animation.set(1, 18);
                menu.addItem(link);
                menu.focus(4);
            }
        } else if(menuType == 1)
        {
            switch(menuId)
            {
                case 2:
                {
                    ((TextItem)menu.getItem(2)).replacePlaceholder(Strings.get("M11A"+ Engine.getPersonality()));
                    ((TextItem)menu.getItem(4)).replacePlaceholder(Images.getLabel(Engine.getPersonality(), Engine.getSelectedScore()));

                    ((TextItem)menu.getItem(8)).replacePlaceholder("" + Engine.getGuessCount());

                    int guessAttemptId = Engine.getAttempt();

                    String yodoGuessData;

                    if(guessAttemptId == -1)
                    {
                        yodoGuessData= Strings.get("P25");
                    } else
                    {
                        yodoGuessData = Strings.get("P26");
                    }

                    ((TextItem) menu.getItem(6)).replacePlaceholder(yodoGuessData);

                    if(guessAttemptId != -1)
                        ((TextItem) menu.getItem(6)).replacePlaceholder("" + guessAttemptId);
                }
                break;

                case 9:
                {
                    ((TextItem)menu.getItem(1)).replacePlaceholder("" + Engine.getGuessCount());
                }
                break;
                default: break;

            }
        }


        return false;
    }

    /*
     * restores the selected category and score from the engine.
     */
    private static void refreshScores(Container menu)
    {
        ScrollList playerScoreList = ((ScrollList) menu
                .getItem(2));

        playerScoreList.setIndex(Engine.getCategoryIndex());
        playerScoreList.beginScroll();

        ScrollList scoreList = (ScrollList) menu
                .getItem(3);
        scoreList.setIndex(Engine.getScoreIndex());
        scoreList.beginScroll();

        scoreList.propagateUpdate();
    }

    private static void handleMove(Component component)
    {
        int id = component.getId() - 2;
        if(id >= 2 && id <= 3)
        {
            ScrollList volumeSlider = ((ScrollList) component.getParent().getItem(id));
            int volume = volumeSlider.selectedIndex;
            if(id == 2)
            {
                Engine.setMusicVolume(volume);
                SoundPlayer.setVolumeAndApply(Engine.getMusicVolume());
                return;
            }
            if(id == 3)
            {
                Engine.setSoundVolume(volume);
            }
        }
    }

    public final boolean onMenuClose(Container menu)
    {
        int menuType = menu.definition.type;

        if(menuType == 1)
        {
            int menuId = menu.getId();
            switch(menuId)
            {
                case 6:
                {
                    PuzzleScreen.boardRenderer.refresh();
                }
                break;
                default: break;
            }
        }

        return false;
    }
}
