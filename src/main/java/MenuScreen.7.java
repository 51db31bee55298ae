import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MenuScreen {
    private byte state;
    private byte subState;
    public byte nextScreen;
    private final String[] settingLabels = {"游戏难度:", "按键设置:", "音乐设置:"};
    private final String[] difficultyNames = {"<简单>", "<普通>", "<困难>", "<噩梦>"};
    private final String[] statNames = {"命", "气", "攻", "防"};
    private final int[] colorPalette = {12135468, 13275167, 6345409, 4960055, 2186404};
    private final int[] buttonColors = {16775065, 16765008, 16751902};
    private final int[] colors = {13646233, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12500670};
    private final String[] statLabels = {"杀敌：", "斩将：", "夺阵：", "全区域占领：", "难度倍率：", "获得点数："};
    private byte[] cellCode;
    private byte[] cursorPos;
    private Image backgroundImage;
    private boolean dialogOpen;
    private byte command;
    private byte[][] mapGrid;
    private boolean busy;
    private short[] aboutPositions;
    private MultiPageScroller listMenu;
    private short[] aboutRegion;
    private byte heroCount;
    private byte optionCount;
    private byte rowCount;
    private byte colCount;
    private byte cellIndex;
    private byte attempts;
    private byte blinkTimer;
    private byte animStep;
    private byte cursorRow;
    private byte heroSelect;
    private byte battleOffsetY;
    private byte countryIndex;
    private byte statIndex;
    private byte currentStage;
    private byte columnCount;
    private byte detailRow;
    private byte detailColumn;
    private byte[][] heroSuffix;
    private String[] heroNames2;
    private String flashMessage;
    private boolean flashVisible;
    private byte statIndexHint;
    private String statusText;
    private String[] currentText;
    private short[] statCaps;
    private String[] gemNames;
    private String[] gemDescs;
    private AnimatedSprite battleAnim;
    private byte currentPlayerId;
    private byte[] inputBuffer;
    private short[] resultBuffer;
    private short[] computedStats;
    private byte index;
    private byte readIndex;
    private short bonus;
    private byte bonusCount;
    private boolean confirmed;
    private byte savedState;
    private boolean finished = false;
    private byte mode;
    private boolean hintVisible = false;
    private byte confirmCount;
    private byte keyZone;

    private void handleKeyInput() {
        // Once bonus equals computedStats[5], every result line has been revealed and rewards are
        // offered: unidentified weapons first on screen 39, then items.
        if (bonus == computedStats[5]) {
            bonusCount = 0;
            if (GameData.rewards != null) {
                bonusCount = (byte) GameData.rewards.length;
            }
            if (bonusCount > 0) {
                currentText = null;
                currentText = ResourceTools.wrapText("获得未鉴定武器！", ResourceTools.playerLevel);
                nextScreen = 39;
                return;
            } else {
                showItemReward();
                return;
            }
        } else {
            // Reveal one result line per step until every line is shown
            if (index < statLabels.length) {
                // A negative readIndex ends the reveal early by jumping bonus to the final value.
                if (readIndex >= 0) {
                    resultBuffer[index] = (short) inputBuffer[0];
                    index++;
                    return;
                }
            }
            bonus = computedStats[5];
        }
    }

    private void showItemReward() {
        bonusCount = 0;
        if (GameData.rewardIndices != null) {
            bonusCount = (byte) GameData.rewardIndices.length;
        }
        if (bonusCount > 0) {
            currentText = null;
            // Items are shown from the last entry backwards. rewardCounts and both name tables
            // must cover every index in rewardIndices. A count of 0 drops the "+count" suffix.
            if (GameData.rewardCounts[bonusCount - 1] != 0) {
                currentText = ResourceTools.wrapText(new StringBuffer().append("得到").append(gemNames[GameData.rewardIndices[bonusCount - 1]]).append(",").append(gemDescs[GameData.rewardIndices[bonusCount - 1]]).append("+").append(GameData.rewardCounts[bonusCount - 1]).toString(), ResourceTools.playerLevel);
            } else {
                currentText = ResourceTools.wrapText(new StringBuffer().append("得到").append(gemNames[GameData.rewardIndices[bonusCount - 1]]).append(",").append(gemDescs[GameData.rewardIndices[bonusCount - 1]]).toString(), ResourceTools.playerLevel);
            }
            nextScreen = 40;
            return;
        } else {
            advanceBattle();
            return;
        }
    }

    private void rewindRewardMessage() {
        // Each call consumes one weapon message. With 2 weapons, the message shows at 2 and at 1,
        // and at 0 the item rewards begin.
        bonusCount--;
        if (bonusCount > 0) {
            currentText = null;
            currentText = ResourceTools.wrapText("获得未鉴定武器！", ResourceTools.playerLevel);
            nextScreen = 39;
            return;
        }
        showItemReward();
    }

    private void rewindRewardGain() {
        // With 3 items, the texts for entries 2, 1 and 0 are shown before the battle advances.
        bonusCount--;
        if (bonusCount > 0) {
            currentText = null;
            if (GameData.rewardCounts[bonusCount - 1] != 0) {
                currentText = ResourceTools.wrapText(new StringBuffer().append("得到").append(gemNames[GameData.rewardIndices[bonusCount - 1]]).append(",").append(gemDescs[GameData.rewardIndices[bonusCount - 1]]).append("+").append(GameData.rewardCounts[bonusCount - 1]).toString(), ResourceTools.playerLevel);
            } else {
                currentText = ResourceTools.wrapText(new StringBuffer().append("得到").append(gemNames[GameData.rewardIndices[bonusCount - 1]]).append(",").append(gemDescs[GameData.rewardIndices[bonusCount - 1]]).toString(), ResourceTools.playerLevel);
            }
            nextScreen = 40;
            return;
        }
        advanceBattle();
    }

    private void advanceBattle() {
        confirmed = false;
        GameData.advance();
        if (GameData.inBattle) {
            // Each stage holds five battles, subIndex 0 to 4. The increment happens before the
            // test, so reaching 5 ends the stage.
            if (++GameData.subIndex < 5) {
                this.state = 1;
                if (GameData.subIndex >= 3) {
                    // Battles 3 and 4 of each stage carry a key-zone message. One already marked
                    // in cleared[stage][subIndex - 3] skips its message and goes straight to
                    // subState 6.
                    if (GameData.cleared[GameData.stageIndex][GameData.subIndex - 3]) {
                        subState = 6;
                        return;
                    }
                    // keyZone = 9 + 2 * stageIndex + (subIndex - 3), so stage 0 uses 9 and 10,
                    // stage 1 uses 11 and 12, and stage 2 uses 13 and 14. Any other stageIndex
                    // keeps the previous keyZone and shows that message.
                    switch (GameData.stageIndex) {
                        case 0:
                            keyZone = (byte) ((GameData.subIndex - 3) + 9);
                            break;
                        case 1:
                            keyZone = (byte) ((GameData.subIndex - 3) + 11);
                            break;
                        case 2:
                            keyZone = (byte) ((GameData.subIndex - 3) + 13);
                            break;
                    }
                    currentText = null;
                    currentText = ResourceTools.wrapText(ResourceTools.smsMsgs[keyZone], ResourceTools.playerLevel);
                    confirmCount = 0;
                    subState = 10;
                    return;
                }
                subState = 6;
                return;
            }
            // Last battle of the stage finished: unlock what it grants
            GameData.subIndex = 0;
            // Mode 3 unlocks only the flag tied to the finished stage (stage + 2) plus flag 0.
            // Flag 1 needs heroLevels 0, 1 and 2 all at 1. Any other mode sets every level and
            // flag at once, so unlockFlags needs at least five entries.
            if (mode == 3) {
                switch (GameData.stageIndex) {
                    case 0:
                        GameData.unlockFlags[2] = true;
                        break;
                    case 1:
                        GameData.unlockFlags[3] = true;
                        break;
                    case 2:
                        GameData.unlockFlags[4] = true;
                        break;
                }
                GameData.unlockFlags[0] = true;
                GameData.heroLevels[GameData.stageIndex] = 1;
                if (GameData.heroLevels[0] == 1 && GameData.heroLevels[1] == 1 && GameData.heroLevels[2] == 1) {
                    GameData.unlockFlags[1] = true;
                }
            } else {
                byte index = 0;
                while (index < GameData.heroLevels.length) {
                    GameData.heroLevels[index] = 1;
                    index = (byte) (index + 1);
                }
                index = 0;
                while (index < GameData.unlockFlags.length) {
                    GameData.unlockFlags[index] = true;
                    index = (byte) (index + 1);
                }
            }
            this.state = 1;
            if (GameData.nextStageFlags[0] == 1) {
                subState = 8;
                return;
            }
            subState = 9;
            return;
        }
        // GameData.advance leaving inBattle false ends the run with state -3.
        finished = true;
        this.state = -3;
    }

    private void handleCommand() {
        MenuScreen menuScreen;
        switch (command) {
            case 1:
                GameData.inBattle = true;
                GameData.subIndex = 0;
                subState = 0;
                break;
            case 3:
                GameData.inBattle = false;
                nextScreen = -1;
                break;
            case 4:
                menuScreen = this;
                // Both help texts must exist even though only one is shown; savedState above 0
                // picks help2Lines.
                if (ResourceTools.help1Lines != null) {
                    if (ResourceTools.help2Lines != null) {
                        if (menuScreen.aboutRegion != null) {
                            if (menuScreen.listMenu != null) {
                                menuScreen.listMenu = null;
                            }
                            menuScreen.listMenu = new MultiPageScroller();
                            if (ResourceTools.savedState <= 0) {
                                menuScreen.listMenu.setup(ResourceTools.help1Lines, menuScreen.aboutRegion, menuScreen.aboutPositions, (byte) 1, (byte) 15);
                            } else {
                                menuScreen.listMenu.setup(ResourceTools.help2Lines, menuScreen.aboutRegion, menuScreen.aboutPositions, (byte) 1, (byte) 15);
                            }
                        }
                    }
                }
                if (battleAnim != null) {
                    battleAnim.setSequence(2);
                    battleAnim.setFrame(0);
                    busy = false;
                    break;
                }
                break;
            case 5:
                initScreenState();
                if (battleAnim != null) {
                    battleAnim.setSequence(2);
                    battleAnim.setFrame(0);
                    busy = false;
                    break;
                }
                break;
            case 6:
                menuScreen = this;
                if (ResourceTools.help3Lines != null && menuScreen.aboutRegion != null) {
                    if (menuScreen.listMenu != null) {
                        menuScreen.listMenu = null;
                    }
                    menuScreen.listMenu = new MultiPageScroller();
                    menuScreen.listMenu.setup(ResourceTools.help3Lines, menuScreen.aboutRegion, menuScreen.aboutPositions, (byte) 1, (byte) 15);
                }
                if (battleAnim != null) {
                    battleAnim.setSequence(2);
                    battleAnim.setFrame(0);
                    busy = false;
                    break;
                }
                break;
            case 7:
                if (ResourceTools.exitText != null) {
                    this.state = 7;
                    break;
                }
                try {
                    GameMIDlet.self.destroyApp(true);
                    break;
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                    break;
                }
            case 8:
                // A failed destroy is only printed, and the command still becomes the state.
                GameMIDlet.self.wap();
                try {
                    GameMIDlet.self.destroyApp(true);
                    break;
                } catch (MIDletStateChangeException e2) {
                    e2.printStackTrace();
                    break;
                }
        }
        // Every command ends with state set to the command itself, replacing any state set in the
        // switch.
        this.state = command;
        if (this.state != (byte) 2) {
            return;
        }
        // Loading a save asks for confirmation first
        this.savedState = this.state;
        currentText = null;
        currentText = ResourceTools.wrapText("读取存档将恢复到保存时的数据！是否载入？", ResourceTools.playerLevel);
        this.state = (byte) 12;
    }

    // Sums the bonuses of the current hero's equipped item into the stat totals
    private static void computeStatTotals() {
        // Totals are zeroed first because the loop below only adds to them.
        for (byte page = (byte) 0; page < GameData.statTotals.length; page++) {
            GameData.statTotals[page] = 0;
        }
        // Entry [0] of the equipped item row is the count of bonus slots. Slot types start at
        // index 1 and their amounts sit four places later, from index 5, so a count above 4 would
        // read amounts as types.
        for (byte cell = (byte) 0; cell < GameData.itemTable[GameData.heroIndex][GameData.equipped[GameData.heroIndex]][0]; cell++) {
            // Negative types mark empty slots, and types outside 0 to 3 fall to the default and
            // add nothing.
            if (GameData.itemTable[GameData.heroIndex][GameData.equipped[GameData.heroIndex]][cell + 1] > -1) {
                switch (GameData.itemTable[GameData.heroIndex][GameData.equipped[GameData.heroIndex]][cell + 1]) {
                    case 0:
                        GameData.statTotals[0] += GameData.itemTable[GameData.heroIndex][GameData.equipped[GameData.heroIndex]][cell + 5];
                        break;
                    case 1:
                        GameData.statTotals[1] += GameData.itemTable[GameData.heroIndex][GameData.equipped[GameData.heroIndex]][cell + 5];
                        break;
                    case 2:
                        GameData.statTotals[2] += GameData.itemTable[GameData.heroIndex][GameData.equipped[GameData.heroIndex]][cell + 5];
                        break;
                    case 3:
                        GameData.statTotals[3] += GameData.itemTable[GameData.heroIndex][GameData.equipped[GameData.heroIndex]][cell + 5];
                        break;
                    default:
                        break;
                }
            }
        }
        // The hero's base value for the equipped item always goes to total 2, even when no slot
        // adds to it.
        GameData.statTotals[2] += GameData.baseValues[GameData.heroIndex][GameData.equipped[GameData.heroIndex]];
    }

    private void releaseListView() {
        // The list is released and state reset only while no battle animation exists.
        if (battleAnim == null) {
            if (listMenu != null) {
                listMenu = null;
            }
            this.state = (byte) 0;
        }
    }

    private void initScreenState() {
        heroCount = (byte) 0;
        rowCount = (byte) 0;
        // colCount starts at 0 when items exist and at 1 otherwise.
        if (GameData.items != null) {
            colCount = (byte) 0;
        } else {
            colCount = (byte) 1;
        }
        cellIndex = GameData.stage;
        attempts = (byte) difficultyNames.length;
        // Without unlockFlags[0], the last difficulty is not offered, so 4 names give 3 choices.
        if (!GameData.unlockFlags[0]) {
            attempts = (byte) (attempts - 1);
        }
        blinkTimer = (byte) 1;
        optionCount = (byte) settingLabels.length;
        // When not paused, the last setting row is hidden, leaving 2 of 3.
        if (!ResourceTools.paused) {
            optionCount = (byte) (optionCount - 1);
        }
    }

    private void loadMapView() {
        // Acts only when heroCount is 1; otherwise nothing changes.
        if (heroCount == (byte) 1) {
            if (ResourceTools.help1Lines != null) {
                if (ResourceTools.help2Lines != null) {
                    if (aboutRegion != null) {
                        if (listMenu != null) {
                            listMenu = null;
                        }
                        listMenu = new MultiPageScroller();
                        if (rowCount == (byte) 0) {
                            listMenu.setup(ResourceTools.help1Lines, aboutRegion, aboutPositions, (byte) 1, (byte) 15);
                        } else {
                            listMenu.setup(ResourceTools.help2Lines, aboutRegion, aboutPositions, (byte) 1, (byte) 15);
                        }
                    }
                }
            }
            // rowCount also selects the key tables, so it must be a valid index into tileData and
            // spriteData.
            ResourceTools.savedState = rowCount;
            if (!(ResourceTools.spriteData == null || ResourceTools.tileData == null || ResourceTools.savedState <= -1)) {
                GameDataLoader.setKeyTables(ResourceTools.tileData[ResourceTools.savedState], ResourceTools.spriteData[ResourceTools.savedState]);
                // The "key" record store is opened once and kept in ResourceTools.
                if (ResourceTools.keyStore == null) {
                    ResourceTools.keyStore = new RecordStoreHolder("key");
                }
                ResourceTools.saveKey();
            }
            blinkTimer = (byte) 2;
        }
    }

    private void clearMapView() {
        if (listMenu != null) {
            listMenu = null;
        }
        hintVisible = false;
        blinkTimer = (byte) 1;
    }

    private void loadSpecialMap() {
        if (ResourceTools.help4Lines != null && aboutRegion != null) {
            if (listMenu != null) {
                listMenu = null;
            }
            listMenu = new MultiPageScroller();
            // aboutRegion[3] is passed as the last argument, so aboutRegion needs at least four
            // entries.
            listMenu.setup(ResourceTools.help4Lines, aboutRegion, aboutPositions, (byte) 2, (short) aboutRegion[3]);
            hintVisible = true;
            blinkTimer = (byte) 2;
        }
    }

    // Builds the tooltip for the map cell under the cursor
    private void updateOwnerInfo() {
        int index;
        boolean changed = false;
        flashVisible = false;
        flashMessage = null;
        // On the cell matching cellCode, the tooltip shows the current hero's stats 0 and 1
        // instead of names.
        if (cursorPos[0] == cellCode[0] && cursorPos[1] == cellCode[1]) {
            flashMessage = new StringBuffer().append("命/气：").append(GameData.stats[GameData.heroIndex][0]).append("/").append(GameData.stats[GameData.heroIndex][1]).toString();
            changed = true;
        } else if (!(heroNames2 == null || heroSuffix == null)) {
            index = 0;
            while (index < heroSuffix.length) {
                // An entry is {heroId, row, col, code}. It counts only while the map still holds
                // that code at that row and column.
                if (heroSuffix[index][1] == cursorPos[0] && heroSuffix[index][2] == cursorPos[1] && heroSuffix[index][3] == mapGrid[heroSuffix[index][1]][heroSuffix[index][2]]) {
                    // Meeting the current player's own entry stops the scan, so entries after it
                    // are never listed.
                    if (currentPlayerId == heroSuffix[index][0]) {
                        break;
                    }
                    if (flashMessage == null) {
                        flashMessage = heroNames2[heroSuffix[index][0]];
                        changed = true;
                    } else {
                        // Several heroes on one cell are joined with "、": names A and B give
                        // "A、B".
                        flashMessage = new StringBuffer().append(flashMessage).append("、").append(heroNames2[heroSuffix[index][0]]).toString();
                        changed = true;
                    }
                }
                index++;
            }
        }
        // flashVisible stays false when no text was built.
        if (changed) {
            flashVisible = true;
        }
    }

    private void updateStatHint() {
        switch (this.statIndexHint) {
            case 0:
                // Stats 0 and 1 compare their value at index + 4 against the cap, and the cost is
                // that value / 25, so 500 costs 20 points.
                if (GameData.stats[GameData.heroIndex][this.statIndexHint + 4] < this.statCaps[this.statIndexHint]) {
                    this.statusText = new StringBuffer().append("命+100,点数-").append(GameData.stats[GameData.heroIndex][this.statIndexHint + 4] / 25).toString();
                    return;
                }
                this.statusText = new StringBuffer().append(this.statNames[this.statIndexHint]).append("已达到最大值！").toString();
                return;
            case 1:
                if (GameData.stats[GameData.heroIndex][this.statIndexHint + 4] < this.statCaps[this.statIndexHint]) {
                    this.statusText = new StringBuffer().append("气+100,点数-").append(GameData.stats[GameData.heroIndex][this.statIndexHint + 4] / 25).toString();
                    return;
                }
                this.statusText = new StringBuffer().append(this.statNames[this.statIndexHint]).append("已达到最大值！").toString();
                return;
            case 2:
                // Stats 2 and 3 use their value at the same index, and the cost is half of it, so
                // 30 costs 15 points.
                if (GameData.stats[GameData.heroIndex][this.statIndexHint] < this.statCaps[this.statIndexHint]) {
                    this.statusText = new StringBuffer().append("攻+10,点数-").append(GameData.stats[GameData.heroIndex][this.statIndexHint] >> 1).toString();
                    return;
                }
                this.statusText = new StringBuffer().append(this.statNames[this.statIndexHint]).append("已达到最大值！").toString();
                return;
            case 3:
                if (GameData.stats[GameData.heroIndex][this.statIndexHint] < this.statCaps[this.statIndexHint]) {
                    this.statusText = new StringBuffer().append("防+5,点数-").append(GameData.stats[GameData.heroIndex][this.statIndexHint] >> 1).toString();
                    return;
                }
                this.statusText = new StringBuffer().append(this.statNames[this.statIndexHint]).append("已达到最大值！").toString();
                return;
            // Any other index leaves statusText unchanged.
            default:
                return;
        }
    }
}
