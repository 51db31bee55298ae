import javax.microedition.lcdui.Image;

/**
 * 游戏菜单：处理菜单、设置、商店、装备与地图行军的按键。
 */
public final class MenuScreen {
    /**
     * Top-level mode of the menu. While it is 3, nextScreen picks the screen.
     */
    private byte state;
    private byte subMenuState;
    /**
     * Screen id within the chain used while state is 3.
     */
    public byte nextScreen;
    private final String[] optionLabels = {"\u6e38\u620f\u96be\u5ea6:", "\u6309\u952e\u8bbe\u7f6e:", "\u97f3\u4e50\u8bbe\u7f6e:"};
    private final String[] statNames = {"\u547d", "\u6c14", "\u653b", "\u9632"};
    private final int[] palette = {13646233, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12135468, 13275167,
            6345409, 2186404, 4960055, 6898352, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12500670};
    /**
     * {row, col} of the city the player stands on. It must match the origin of one routes row.
     */
    private byte[] currentCity;
    /**
     * {row, col} of the map cursor. It indexes mapGrid.
     */
    private byte[] mapCursor;
    private byte waitCounter;
    private byte auxState;
    /**
     * mapGrid[row][col] holds the owning country, compared with GameData.playerCountry.
     */
    private byte[][] mapGrid;
    /**
     * [0] and [1] are the x/y offsets added to cellBase; [2] and [3] are the x/y size of one cell.
     */
    private byte[] cellSteps;
    /**
     * Each row holds an origin cell (row, col) and then neighbour pairs ending with -1. Row i
     * pairs with cityNames[i].
     */
    private byte[][] routes;
    private Sprite cursorSprite;
    private Sprite menuPanel;
    private byte auxStep;
    private byte itemIndex;
    private byte[] cellBase;
    private String[] cityNames;
    private byte auxMode;
    /** 为 false 时不响应按键 */
    private boolean isFullRepaint;
    private short[] aboutPositions;
    private ListView listMenu;
    private short[] aboutRegion;
    private byte optionIndex;
    private byte optionCount;
    private byte keySetting;
    private byte musicSetting;
    private byte difficultySetting;
    private byte difficultyCount;
    private byte settingsMode;
    private byte auxIndex;
    private short[][] menuItemPos;
    private byte[] menuItemStep;
    /**
     * Only row currentStage has [0] set to 1; clearFlags runs before each new mark.
     */
    private byte[][] flagStates;
    private byte auxOffset;
    private byte currentStage;
    private byte gameMenuCount;
    private short[] menuCursorPos;
    private byte menuCursorOffset;
    private byte choiceIndex;
    private String[] heroNames;
    private byte selectedSkill;
    private String[] cellNames;
    private byte auxCount;
    private byte selectedSkillIndex;
    private byte cursorRow;
    /**
     * Price of the hero shown on purchase screen 3.
     */
    private short cost;
    private String[] buyHeroLabels;
    private String[] buyHeroInfo;
    private byte[] countryChoices;
    private String[] listItems;
    /**
     * Row 1 is used when playerCountry is 2, and row 0 otherwise.
     */
    private byte[][] capitalCells;
    private short[] statLayout;
    private short guideY;
    private byte statIndex;
    private String statusText;
    private String[] shopItems;
    private byte coinCount;
    /**
     * Price of each shop entry, indexed by coinCount.
     */
    private short[] barXY;
    private String[] businessInfos;
    private String[] currentText;
    private String[] unlockOptions;
    private byte inputState;
    private byte gridCursorIndex;
    private boolean paused;
    private String weaponName;
    private short weaponPower;
    private byte weaponLevel;
    private byte levelCount;
    /**
     * Per-stat caps in statIndex order, set when stat screen 14 opens.
     */
    private short[] statCaps;
    private String[] gemNames;
    private byte alertState;
    private byte damageValue;
    private boolean gemAcquired;
    private String[] gemDescs;
    private byte bagCursor;
    private String[] skillNames;
    private byte gridSize;
    private byte gemSlot;
    private byte gridCol;
    /**
     * Learned skill ids followed by a trailing -1 that stands for no skill.
     */
    private byte[] equippedSkillIds;
    private byte skillChoice;
    private Sprite bg;
    private Image bgImage;
    private byte bonusCount;
    /**
     * Set while a reward weapon or gem has found no free place. Replacement screens then store the
     * reward instead of a shop item.
     */
    private boolean confirmed;
    /**
     * Marks that the pending reward is a gem.
     */
    private boolean cancelled;
    private byte[][] itemTable;
    private byte[] countryIds;
    private byte returnState;
    /**
     * Set when the menu should close, after a save or from sub menu 9.
     */
    private boolean finished = false;
    private byte menuType;
    /**
     * Set to 10 when moving to screens 48 and 51.
     */
    private byte delayTicks;
    private byte confirmCount;
    private SubScreen subScreen;
    private byte keyZone;

    /**
     * Handles one key press. The main branch is on state, and on nextScreen while state is 3. The
     * confirm key (primaryKeys[5]) and the back key (primaryKeys[6]) are matched before the raw
     * codes 1, 2, 5, 6 and 8. A configured key equal to one of those codes therefore acts only as
     * confirm or back. Nothing runs while isFullRepaint is false, and several branches clear it to
     * hold input during an animation or a file read. Weapon slots are encoded in weaponPowers: -1
     * is an empty slot, -2 is an unidentified weapon whose real stats sit in the hidden* arrays,
     * and a value above 0 is a usable weapon.
     */
    public final void handleKey(int key) {
        if (isFullRepaint) {
            // 确认键
            if (key == KeyConfig.primaryKeys[5]) {
                confirm: switch (this.state) {
                    case -2:
                        // Plays GameData.musicId. With bg present the menu waits in state -1 for
                        // the center key; otherwise it goes straight to state 0.
                        GameData.playSound(GameData.musicId);
                        if (bg != null) {
                            this.state = -1;
                            return;
                        }
                        this.state = 0;
                        return;
                    case 0:
                        confirmMainItem();
                        return;
                    case 1:
                        confirmSubMenu();
                        return;
                    case 2:
                        this.state = 0;
                        return;
                    case 3:
                        switch (nextScreen) {
                            case 1:
                                confirmListItem();
                                break confirm;
                            case 2:
                                {
                                    // A hero whose heroUnlocked entry is not 1 leads to purchase
                                    // screen 3 instead of being chosen.
                                    if (GameData.heroUnlocked[selectedSkill] != 1) {
                                        nextScreen = 3;
                                        break confirm;
                                    }
                                    if (countryChoices != null) {
                                        countryChoices = null;
                                    }
                                    // Loads the stage choices stored under "country"+countryId.
                                    // Element 0 is their count and the choices themselves start at
                                    // index 1. If the file or key is missing, only a log line is
                                    // written.
                                    String countryText = Utils.readText("/txt/country.txt");
                                    if (countryText != null) {
                                        countryChoices = Utils.readBytes(countryText, "country" + GameData.countryId);
                                        if (countryChoices == null) {
                                            Utils.log("***MENU\u7c7bcountry_choice\u4e3a\u7a7a***");
                                        }
                                    } else {
                                        Utils.log("***MENU\u7c7bcountry.txt\u4e3a\u7a7a***");
                                    }
                                    // Only row 0 of flagStates is marked, so the stage list starts
                                    // at its first entry.
                                    clearFlags();
                                    flagStates[0][0] = 1;
                                    currentStage = 0;
                                    // heroId is selectedSkill + 1, except that 14 wraps to 0.
                                    // Example: selectedSkill 0 gives hero 1, and selectedSkill 13
                                    // gives hero 0.
                                    GameData.heroId = (byte) (selectedSkill + 1);
                                    if (GameData.heroId == 14) {
                                        GameData.heroId = 0;
                                    }
                                    nextScreen = 6;
                                    break confirm;
                                }
                            case 3:
                                buyHeroLabels = null;
                                if (buyHeroInfo != null) {
                                    // Purchase rules depend on selectedSkill: 3 needs
                                    // unlockFlags[1], 7 needs unlockFlags[0], 11 needs
                                    // unlockFlags[2], 12 needs all three, and any other hero needs
                                    // only points. Points are checked first, so a player short of
                                    // points sees buyHeroInfo[1] even when the flag is also
                                    // missing. Screen 4 means bought, and screen 5 shows
                                    // buyHeroLabels. Example: points 800 and cost 500 for hero 7
                                    // with unlockFlags[0] set leaves 300 points and the hero
                                    // unlocked.
                                    switch (selectedSkill) {
                                        case 3:
                                            if (GameData.points - cost >= 0) {
                                                if (GameData.unlockFlags[1] == 0) {
                                                    buyHeroLabels = Utils.wrapText(buyHeroInfo[2], Utils.playerLevel);
                                                    nextScreen = 5;
                                                    break confirm;
                                                }
                                                GameData.points -= cost;
                                                GameData.heroUnlocked[selectedSkill] = 1;
                                                nextScreen = 4;
                                                break confirm;
                                            }
                                            buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                            nextScreen = 5;
                                            break confirm;
                                        case 7:
                                            if (GameData.points - cost >= 0) {
                                                if (GameData.unlockFlags[0] == 0) {
                                                    buyHeroLabels = Utils.wrapText(buyHeroInfo[3], Utils.playerLevel);
                                                    nextScreen = 5;
                                                    break confirm;
                                                }
                                                GameData.points -= cost;
                                                GameData.heroUnlocked[selectedSkill] = 1;
                                                nextScreen = 4;
                                                break confirm;
                                            }
                                            buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                            nextScreen = 5;
                                            break confirm;
                                        case 11:
                                            if (GameData.points - cost >= 0) {
                                                if (GameData.unlockFlags[2] == 0) {
                                                    buyHeroLabels = Utils.wrapText(buyHeroInfo[4], Utils.playerLevel);
                                                    nextScreen = 5;
                                                    break confirm;
                                                }
                                                GameData.points -= cost;
                                                GameData.heroUnlocked[selectedSkill] = 1;
                                                nextScreen = 4;
                                                break confirm;
                                            }
                                            buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                            nextScreen = 5;
                                            break confirm;
                                        case 12:
                                            if (GameData.points - cost >= 0) {
                                                if (GameData.unlockFlags[0] != 0 && GameData.unlockFlags[1] != 0
                                                        && GameData.unlockFlags[2] != 0) {
                                                    GameData.points -= cost;
                                                    GameData.heroUnlocked[selectedSkill] = 1;
                                                    nextScreen = 4;
                                                    break confirm;
                                                }
                                                buyHeroLabels = Utils.wrapText(buyHeroInfo[5], Utils.playerLevel);
                                                nextScreen = 5;
                                                break confirm;
                                            }
                                            buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                            nextScreen = 5;
                                            break confirm;
                                        default:
                                            if (GameData.points - cost >= 0) {
                                                GameData.points -= cost;
                                                GameData.heroUnlocked[selectedSkill] = 1;
                                                nextScreen = 4;
                                                break confirm;
                                            }
                                            buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                            nextScreen = 5;
                                            break confirm;
                                    }
                                }
                                // With buyHeroInfo null nothing changes and the screen stays 3.
                                return;
                            case 4:
                            case 5:
                                nextScreen = 2;
                                break confirm;
                            case 6:
                                {
                                    // countryChoices[0] holds the count, so stage n reads index
                                    // n+1. Example: {3, 2, 0, 1} with currentStage 1 gives
                                    // countryChoice 0.
                                    GameData.countryChoice = countryChoices[currentStage + 1];
                                    String buyText = Utils.readText("txt/buy.txt");
                                    if (buyText != null) {
                                        // aniPath and roleAniImg are cleared first, so heroId 0
                                        // leaves both null here. Its animation is chosen at march
                                        // time from the equipped weapon.
                                        GameData.aniPath = null;
                                        GameData.roleAniImg = null;
                                        if (GameData.heroId > 0) {
                                            String[] roleInfo = Utils.readStrings(buyText, "hero" + GameData.heroId,
                                                    "end", "=");
                                            if (roleInfo != null) {
                                                // Field 3 of the hero's record is used as its
                                                // animation path.
                                                GameData.aniPath = roleInfo[3];
                                            } else {
                                                Utils.log("***MENU\u7c7baniPath\u4e3a\u7a7a***");
                                            }
                                            GameData.roleAniImg = Utils.readList(buyText,
                                                    "hero" + GameData.heroId + "img");
                                            if (GameData.roleAniImg == null) {
                                                Utils.log("***MENU\u7c7bGameData.role_aniIMG\u4e3a\u7a7a***");
                                            }
                                        }
                                    } else {
                                        Utils.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                    }
                                    if (GameData.heroStats != null) {
                                        // Copies columns 4 and 5, the values raised in stat screen
                                        // 14, into columns 0 and 1 before play starts.
                                        GameData.heroStats[GameData.heroId][0] = GameData.heroStats[GameData.heroId][4];
                                        GameData.heroStats[GameData.heroId][1] = GameData.heroStats[GameData.heroId][5];
                                    }
                                    nextScreen = 7;
                                    break confirm;
                                }
                            case 8:
                                nextScreen = 9;
                                break confirm;
                            case 9:
                                switch (choiceIndex) {
                                    case 0:
                                        nextScreen = 10;
                                        // returnState keeps 3 so that state 10 can come back into
                                        // this chain.
                                        returnState = this.state;
                                        this.state = 10;
                                        return;
                                    case 1:
                                        if (listItems != null) {
                                            // The list view is built once and reused until screens
                                            // 10, 11 or 55 drop it.
                                            if (listMenu == null) {
                                                listMenu = new ListView();
                                                listMenu.setup(listItems, aboutRegion, aboutPositions, 1, 15);
                                            }
                                            nextScreen = 11;
                                            return;
                                        }
                                        break confirm;
                                    case 2:
                                        // The weapon grid opens on the equipped slot.
                                        gridCursorIndex = GameData.equippedWeapon[GameData.heroId];
                                        nextScreen = 12;
                                        return;
                                    case 3:
                                        gridCol = 0;
                                        nextScreen = 13;
                                        return;
                                    case 4:
                                        // statCaps follows statIndex order 0..3. With unlocked[4]
                                        // set, the first two caps are 9999 and the last two are
                                        // 999; otherwise they are 5000 and 500.
                                        if (GameData.unlocked[4]) {
                                            statCaps[0] = 9999;
                                            statCaps[1] = 9999;
                                            statCaps[2] = 999;
                                            statCaps[3] = 999;
                                        } else {
                                            statCaps[0] = 5000;
                                            statCaps[1] = 5000;
                                            statCaps[2] = 500;
                                            statCaps[3] = 500;
                                        }
                                        recalcStats();
                                        nextScreen = 14;
                                        return;
                                    case 5:
                                        // Saving also ends the menu by setting finished, with
                                        // nextScreen 0.
                                        GameData.saveGame();
                                        finished = true;
                                        nextScreen = 0;
                                        return;
                                    case 6:
                                        nextScreen = 15;
                                        break confirm;
                                    default:
                                        break confirm;
                                }
                            case 10:
                            case 11:
                                if (listMenu != null) {
                                    listMenu = null;
                                }
                                nextScreen = 9;
                                break confirm;
                            case 12:
                                // Only a usable weapon (power above 0) gets equipped, after which
                                // socket choice 30 opens at socket 0. An unidentified weapon (-2)
                                // shows a hint on screen 43, which returns to the grid. An empty
                                // slot does nothing.
                                if (GameData.weaponNames[GameData.heroId][gridCursorIndex] != null
                                        && GameData.weaponPowers[GameData.heroId][gridCursorIndex] > 0) {
                                    gemSlot = 0;
                                    GameData.equippedWeapon[GameData.heroId] = gridCursorIndex;
                                    nextScreen = 30;
                                }
                                if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] == -2) {
                                    currentText = null;
                                    currentText = Utils.wrapText("\u8bf7\u5728\u201c\u9526\u56ca\u5999\u8ba1\u201d\u4e2d\u6b66\u5668\u9274\u5b9a\u540e\u518d\u6b21\u88c5\u5907\u8be5\u6b66\u5668\uff01",
                                            Utils.playerLevel);
                                    nextScreen = 43;
                                    break confirm;
                                }
                                return;
                            case 13:
                                {
                                    // Counts the learned skills up to the first -1, then builds
                                    // the choice list with a trailing -1 so the last choice
                                    // empties the slot. Example: skillList {2, 5, -1, -1} gives
                                    // {2, 5, -1}.
                                    byte skillCount = 0;
                                    for (byte i = 0; i < GameData.skillList[GameData.heroId].length
                                            && GameData.skillList[GameData.heroId][i] > -1; i++) {
                                        skillCount++;
                                    }
                                    equippedSkillIds = null;
                                    equippedSkillIds = new byte[skillCount + 1];
                                    equippedSkillIds[skillCount] = -1;
                                    for (byte i = 0; i < GameData.skillList[GameData.heroId].length
                                            && GameData.skillList[GameData.heroId][i] > -1; i++) {
                                        equippedSkillIds[i] = GameData.skillList[GameData.heroId][i];
                                    }
                                    skillChoice = 0;
                                    nextScreen = 34;
                                    break confirm;
                                }
                            case 14:
                                // Stats 0 and 1 are raised in columns statIndex+4: the cost is
                                // value/25 points and the gain is +100. Stats 2 and 3 are raised
                                // in place: the cost is value>>1 and the gain is +10 and +5. The
                                // cap is checked before the raise and the result is clamped to it.
                                // Example: column 4 at 4950 with cap 5000 costs 198 points and
                                // ends at 5000, not 5050.
                                switch (statIndex) {
                                    case 0:
                                    case 1:
                                        if (GameData.heroStats[GameData.heroId][statIndex + 4] < statCaps[statIndex]) {
                                            if (GameData.points >= GameData.heroStats[GameData.heroId][statIndex + 4] / 25) {
                                                GameData.points -= GameData.heroStats[GameData.heroId][statIndex + 4] / 25;
                                                GameData.heroStats[GameData.heroId][statIndex + 4] += 100;
                                                if (GameData.heroStats[GameData.heroId][statIndex + 4] > statCaps[statIndex]) {
                                                    GameData.heroStats[GameData.heroId][statIndex + 4] = statCaps[statIndex];
                                                }
                                                updateStatText();
                                                return;
                                            }
                                            statusText = "\u70b9\u6570\u4e0d\u591f\uff01";
                                            return;
                                        }
                                        statusText = statNames[statIndex] + "\u5df2\u8fbe\u5230\u6700\u5927\u503c\uff01";
                                        return;
                                    case 2:
                                        // Example: stat 2 at 300 costs 150 points and becomes 310.
                                        if (GameData.heroStats[GameData.heroId][statIndex] < statCaps[statIndex]) {
                                            if (GameData.points >= GameData.heroStats[GameData.heroId][statIndex] >> 1) {
                                                GameData.points -= GameData.heroStats[GameData.heroId][statIndex] >> 1;
                                                GameData.heroStats[GameData.heroId][statIndex] += 10;
                                                if (GameData.heroStats[GameData.heroId][statIndex] > statCaps[statIndex]) {
                                                    GameData.heroStats[GameData.heroId][statIndex] = statCaps[statIndex];
                                                }
                                                updateStatText();
                                                return;
                                            }
                                            statusText = "\u70b9\u6570\u4e0d\u591f\uff01";
                                            return;
                                        }
                                        statusText = statNames[statIndex] + "\u5df2\u8fbe\u5230\u6700\u5927\u503c\uff01";
                                        return;
                                    case 3:
                                        // Example: stat 3 at 200 costs 100 points and becomes 205.
                                        if (GameData.heroStats[GameData.heroId][statIndex] < statCaps[statIndex]) {
                                            if (GameData.points >= GameData.heroStats[GameData.heroId][statIndex] >> 1) {
                                                GameData.points -= GameData.heroStats[GameData.heroId][statIndex] >> 1;
                                                GameData.heroStats[GameData.heroId][statIndex] += 5;
                                                if (GameData.heroStats[GameData.heroId][statIndex] > statCaps[statIndex]) {
                                                    GameData.heroStats[GameData.heroId][statIndex] = statCaps[statIndex];
                                                }
                                                updateStatText();
                                                return;
                                            }
                                            statusText = "\u70b9\u6570\u4e0d\u591f\uff01";
                                            return;
                                        }
                                        statusText = statNames[statIndex] + "\u5df2\u8fbe\u5230\u6700\u5927\u503c\uff01";
                                        break confirm;
                                    default:
                                        break confirm;
                                }
                            case 15:
                                // barXY holds the price of shop entry coinCount. Entries 0–2 open
                                // two-step prompt 50, 3 opens identification 45, 4 and 7 open
                                // purchase prompt 16, 5 opens gem choice 23, 6 opens skill choice
                                // 28, 8 opens unlock list 19 and 9 opens subScreen 54. With enough
                                // points but an entry that is not listed, or entry 4/7 without
                                // businessInfos, nothing changes. With too few points, the
                                // short-points message is shown on screen 18.
                                if (GameData.points >= barXY[coinCount]) {
                                    switch (coinCount) {
                                        case 0:
                                        case 1:
                                        case 2:
                                            currentText = null;
                                            currentText = Utils.wrapText(Utils.smsMsgs[coinCount], Utils.playerLevel);
                                            confirmCount = 0;
                                            nextScreen = 50;
                                            return;
                                        case 3:
                                            gridCursorIndex = 0;
                                            nextScreen = 45;
                                            return;
                                        case 4:
                                        case 7:
                                            if (businessInfos != null) {
                                                if (currentText != null) {
                                                    currentText = null;
                                                }
                                                currentText = Utils.wrapText(businessInfos[coinCount], Utils.playerLevel);
                                                nextScreen = 16;
                                                return;
                                            }
                                            break confirm;
                                        case 5:
                                            nextScreen = 23;
                                            return;
                                        case 6:
                                            nextScreen = 28;
                                            return;
                                        case 8:
                                            nextScreen = 19;
                                            return;
                                        case 9:
                                            nextScreen = 54;
                                            break confirm;
                                        default:
                                            break confirm;
                                    }
                                }
                                currentText = null;
                                currentText = Utils.wrapText("\u70b9\u6570\u4e0d\u591f\uff01", Utils.playerLevel);
                                nextScreen = 18;
                                break confirm;
                            case 16:
                                {
                                    // Input is held while buy.txt is read and the purchase
                                    // resolves. It is released at the end of this block whatever
                                    // the outcome.
                                    isFullRepaint = false;
                                    String buyText = Utils.readText("txt/buy.txt");
                                    if (buyText == null) {
                                        Utils.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                    } else {
                                        // The price is taken as soon as buy.txt reads. The points
                                        // were checked when leaving shop 15, and nothing here
                                        // checks them again.
                                        GameData.points -= barXY[coinCount];
                                        purchase: switch (coinCount) {
                                            case 4:
                                                {
                                                    short[] rdmg = Utils.readShorts(buyText, "rdm1", "end", "=");
                                                    if (rdmg != null) {
                                                        // weaponPower is drawn with Utils.randomInt(1,
                                                        // rdmg[0]). If "rdm1" is missing, it keeps whatever
                                                        // value it had before.
                                                        weaponPower = (short) Utils.randomInt(1, rdmg[0]);
                                                    } else {
                                                        Utils.log("***\u83b7\u53d6\u540d\u5c06\u6b66\u5668\u7684\u968f\u673a\u8303\u56f4\u4e3a\u7a7a***");
                                                    }
                                                    byte weaponIndex = 0;
                                                    // paused stays true unless a free slot takes the
                                                    // weapon. In that case, closing result message 17
                                                    // leads to replacement grid 20.
                                                    paused = true;
                                                    String[] weapon;
                                                    // heroId 0 draws weaponIndex with Utils.randomInt(1,
                                                    // 4) and reads the "soldiers"+weaponIndex list. The
                                                    // weapon's type becomes weaponIndex-1, and march
                                                    // time adds the 1 back to find its animation.
                                                    if (GameData.heroId == 0) {
                                                        weaponIndex = (byte) Utils.randomInt(1, 4);
                                                        weapon = Utils.readStrings(buyText, "soldiers" + weaponIndex,
                                                                "end", "=");
                                                    } else {
                                                        weapon = Utils.readStrings(buyText, "hero" + GameData.heroId,
                                                                "end", "=");
                                                    }
                                                    if (rdmg != null && weapon != null) {
                                                        // rdmg[1..] are read in order as upper bounds. The
                                                        // first tier whose bound is at least weaponPower
                                                        // names the weapon weapon[tier-1] and sets
                                                        // levelCount to tier-1. Example: rdmg {100, 30, 70,
                                                        // 100} with weaponPower 50 gives tier 2, weapon[1]
                                                        // and level 1. If weaponPower exceeds every bound,
                                                        // no text is set and the screen stays 16.
                                                        byte tier = 1;
                                                        while (true) {
                                                            if (tier >= rdmg.length) {
                                                                break purchase;
                                                            }
                                                            if (weaponPower <= rdmg[tier]) {
                                                                weaponName = weapon[tier - 1];
                                                                levelCount = (byte) (tier - 1);
                                                                if (GameData.heroId == 0) {
                                                                    weaponLevel = (byte) (weaponIndex - 1);
                                                                } else {
                                                                    weaponLevel = 0;
                                                                }
                                                                byte slot = 0;
                                                                // The first slot with power -1 takes the weapon.
                                                                // Setting gem data [0] to 1 gives it one open
                                                                // socket.
                                                                while (slot < GameData.weaponPowers[GameData.heroId].length) {
                                                                    if (GameData.weaponPowers[GameData.heroId][slot] != -1) {
                                                                        slot++;
                                                                        continue;
                                                                    }
                                                                    GameData.weaponPowers[GameData.heroId][slot] = weaponPower;
                                                                    GameData.weaponNames[GameData.heroId][slot] = weaponName;
                                                                    GameData.weaponTypes[GameData.heroId][slot] = weaponLevel;
                                                                    GameData.weaponLevels[GameData.heroId][slot] = levelCount;
                                                                    GameData.weaponGems[GameData.heroId][slot][0] = 1;
                                                                    paused = false;
                                                                    break;
                                                                }
                                                                currentText = null;
                                                                currentText = Utils.wrapText("\u83b7\u5f97\u6b66\u5668\uff1a"
                                                                        + weapon[tier - 1] + "\uff0c\u653b\u51fb+" + weaponPower,
                                                                        Utils.playerLevel);
                                                                nextScreen = 17;
                                                                break purchase;
                                                            }
                                                            tier++;
                                                        }
                                                    }
                                                    Utils.log("***MENU\u7c7brdm1 || weapon\u4e3a\u7a7a***");
                                                    break;
                                                }
                                            case 7:
                                                // Entry 7 adds 2000 food.
                                                GameData.food += 2000;
                                                currentText = null;
                                                currentText = Utils.wrapText("\u6536\u8d2d\u5175\u7cae\u6210\u529f\uff01\u5175\u7cae\u589e\u52a02000\uff01",
                                                        Utils.playerLevel);
                                                nextScreen = 17;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    isFullRepaint = true;
                                    break confirm;
                                }
                            case 17:
                            case 18:
                            case 22:
                            case 27:
                                currentText = null;
                                nextScreen = 15;
                                // Closing a result message leads on by what is still pending. A
                                // shop weapon with no free slot goes to replacement grid 20, and a
                                // shop gem with no free bag cell goes to gem grid 25. Otherwise it
                                // returns to shop 15.
                                if (paused) {
                                    paused = false;
                                    gridCursorIndex = 0;
                                    nextScreen = 20;
                                } else if (gemAcquired) {
                                    gemAcquired = false;
                                    nextScreen = 25;
                                }
                                // confirmed marks a reward weapon or gem from screens 39/40 that
                                // found no place, and cancelled marks the gem case. Either way,
                                // closing this message finishes that reward.
                                if (confirmed) {
                                    if (cancelled) {
                                        cancelled = false;
                                        closeGemReward();
                                        break confirm;
                                    }
                                    closeWeaponReward();
                                    break confirm;
                                }
                                return;
                            case 19:
                                // Only a locked entry opens the prompt, and only when
                                // Utils.smsMsgs is loaded.
                                if (!GameData.unlocked[inputState] && Utils.smsMsgs != null) {
                                    currentText = null;
                                    currentText = Utils.wrapText(Utils.smsMsgs[3], Utils.playerLevel);
                                    confirmCount = 0;
                                    nextScreen = 47;
                                    break confirm;
                                }
                                return;
                            case 20:
                                currentText = null;
                                currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u6b66\u5668\uff1f", Utils.playerLevel);
                                nextScreen = 21;
                                break confirm;
                            case 21:
                                // Here confirmed means the weapon is a reward from screen 39. It
                                // goes in unidentified: name "", the visible fields set to -2, and
                                // the real stats copied into the hidden* arrays from reward index
                                // bonusCount-1, so bonusCount must be at least 1. The equipped
                                // slot cannot be replaced this way; trying shows a message on
                                // screen 44, which leads back to 20. Without confirmed, the shop
                                // weapon (weaponName, weaponPower, weaponLevel, levelCount)
                                // overwrites the slot.
                                if (confirmed) {
                                    if (GameData.equippedWeapon[GameData.heroId] != gridCursorIndex) {
                                        GameData.weaponNames[GameData.heroId][gridCursorIndex] = "";
                                        GameData.weaponPowers[GameData.heroId][gridCursorIndex] = -2;
                                        GameData.weaponTypes[GameData.heroId][gridCursorIndex] = -2;
                                        GameData.weaponLevels[GameData.heroId][gridCursorIndex] = -2;
                                        GameData.hiddenWeaponNames[GameData.heroId][gridCursorIndex] = GameData.rewardWeaponNames[bonusCount - 1];
                                        GameData.hiddenWeaponPowers[GameData.heroId][gridCursorIndex] = GameData.rewardWeaponPowers[bonusCount - 1];
                                        GameData.hiddenWeaponTypes[GameData.heroId][gridCursorIndex] = GameData.rewardWeaponTypes[bonusCount - 1];
                                        GameData.hiddenWeaponLevels[GameData.heroId][gridCursorIndex] = GameData.rewardWeaponLevels[bonusCount - 1];
                                    } else {
                                        currentText = null;
                                        currentText = Utils.wrapText("\u672a\u9274\u5b9a\u6b66\u5668\u4e0d\u80fd\u66ff\u6362\u5df2\u88c5\u5907\u7684\u6b66\u5668\uff01",
                                                Utils.playerLevel);
                                        nextScreen = 44;
                                    }
                                } else {
                                    GameData.weaponNames[GameData.heroId][gridCursorIndex] = weaponName;
                                    GameData.weaponPowers[GameData.heroId][gridCursorIndex] = weaponPower;
                                    GameData.weaponTypes[GameData.heroId][gridCursorIndex] = weaponLevel;
                                    GameData.weaponLevels[GameData.heroId][gridCursorIndex] = levelCount;
                                }
                                // Resets all gem data of the replaced slot. [0] = -2 marks an
                                // unidentified reward weapon, and 1 gives a shop weapon one open
                                // socket.
                                if (nextScreen != 44) {
                                    for (byte i = 0; i < GameData.weaponGems[GameData.heroId][gridCursorIndex].length; i++) {
                                        GameData.weaponGems[GameData.heroId][gridCursorIndex][i] = -1;
                                    }
                                    if (confirmed) {
                                        GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = -2;
                                    } else {
                                        GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = 1;
                                    }
                                    if (confirmed) {
                                        closeWeaponReward();
                                        break confirm;
                                    }
                                    currentText = null;
                                    nextScreen = 15;
                                    break confirm;
                                }
                                return;
                            case 23:
                                if (businessInfos != null) {
                                    if (currentText != null) {
                                        currentText = null;
                                    }
                                    currentText = Utils.wrapText(businessInfos[coinCount], Utils.playerLevel);
                                    nextScreen = 24;
                                    break confirm;
                                }
                                return;
                            case 24:
                                {
                                    String buyText = Utils.readText("txt/buy.txt");
                                    if (buyText == null) {
                                        Utils.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                        break confirm;
                                    }
                                    // The gem price is taken without a new points check.
                                    GameData.points -= barXY[coinCount];
                                    short[] rtgem = Utils.readShorts(buyText, "rdm3", "end", "=");
                                    if (rtgem != null) {
                                        // Gem type 4 carries no bonus; any other type draws its
                                        // bonus with Utils.randomInt(1, rtgem[0]). If "rdm3" is
                                        // missing, damageValue keeps its last value.
                                        if (alertState != 4) {
                                            damageValue = (byte) Utils.randomInt(1, rtgem[0]);
                                        } else {
                                            damageValue = 0;
                                        }
                                    } else {
                                        Utils.log("***\u83b7\u53d6\u5b9d\u77f3\u9644\u52a0\u503c\u968f\u673a\u8303\u56f4\u4e3a\u7a7a***");
                                    }
                                    // gemAcquired stays true only when no bag cell is -1. Closing
                                    // the message then leads to gem grid 25.
                                    gemAcquired = true;
                                    for (byte i = 0; i < GameData.gemBag[GameData.heroId].length; i++) {
                                        if (GameData.gemBag[GameData.heroId][i] == -1) {
                                            GameData.gemBag[GameData.heroId][i] = alertState;
                                            GameData.gemBonus[GameData.heroId][i] = damageValue;
                                            gemAcquired = false;
                                            break;
                                        }
                                    }
                                    // With gemNames null the text is not rebuilt and the screen
                                    // stays 24. A bonus of 0 leaves out the "+n" part of the text.
                                    if (gemNames != null) {
                                        currentText = null;
                                        if (damageValue != 0) {
                                            currentText = Utils.wrapText("\u5f97\u5230" + gemNames[alertState] + ","
                                                    + gemDescs[alertState] + "+" + damageValue + "\uff01", Utils.playerLevel);
                                        } else {
                                            currentText = Utils.wrapText("\u5f97\u5230" + gemNames[alertState] + ","
                                                    + gemDescs[alertState] + "\uff01", Utils.playerLevel);
                                        }
                                        nextScreen = 17;
                                    }
                                    break confirm;
                                }
                            case 25:
                                currentText = null;
                                currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u5b9d\u77f3\uff1f", Utils.playerLevel);
                                nextScreen = 26;
                                break confirm;
                            case 26:
                                // The reward gem (when confirmed) or the shop gem overwrites the
                                // chosen bag cell. The gem that was there is lost.
                                if (confirmed) {
                                    GameData.gemBag[GameData.heroId][bagCursor] = GameData.rewardGems[bonusCount - 1];
                                    GameData.gemBonus[GameData.heroId][bagCursor] = GameData.rewardGemBonus[bonusCount - 1];
                                    closeGemReward();
                                    break confirm;
                                }
                                GameData.gemBag[GameData.heroId][bagCursor] = alertState;
                                GameData.gemBonus[GameData.heroId][bagCursor] = damageValue;
                                nextScreen = 15;
                                break confirm;
                            case 28:
                                currentText = null;
                                // An already learned skill only shows a notice, and the next
                                // confirm on 29 returns here without charging.
                                if (GameData.skillLearned[GameData.heroId][gridSize]) {
                                    currentText = Utils.wrapText("\u5df2\u4e60\u5f97\u8be5\u6280\u80fd\uff01", Utils.playerLevel);
                                } else {
                                    currentText = Utils.wrapText("\u662f\u5426\u8d2d\u4e70\u8be5\u6280\u80fd\uff1f", Utils.playerLevel);
                                }
                                nextScreen = 29;
                                break confirm;
                            case 29:
                                if (GameData.skillLearned[GameData.heroId][gridSize]) {
                                    nextScreen = 28;
                                    break confirm;
                                }
                                // Takes the price and stores the skill id in the first -1 entry of
                                // skillList. If no entry is free, the skill is still marked
                                // learned.
                                GameData.points -= barXY[coinCount];
                                for (byte i = 0; i < GameData.skillList[GameData.heroId].length; i++) {
                                    if (GameData.skillList[GameData.heroId][i] == -1) {
                                        GameData.skillList[GameData.heroId][i] = gridSize;
                                        break;
                                    }
                                }
                                GameData.skillLearned[GameData.heroId][gridSize] = true;
                                currentText = null;
                                currentText = Utils.wrapText("\u4e60\u5f97\u6280\u80fd\uff1a" + skillNames[gridSize] + "\uff01",
                                        Utils.playerLevel);
                                nextScreen = 17;
                                break confirm;
                            case 30:
                                bagCursor = 0;
                                nextScreen = 31;
                                break confirm;
                            case 31:
                                // Empty bag cells (-1) are ignored. A type-4 gem opens a socket
                                // instead of filling one, up to 4 sockets, and screen 33 checks
                                // that limit again.
                                if (GameData.gemBag[GameData.heroId][bagCursor] > -1) {
                                    currentText = null;
                                    if (GameData.gemBag[GameData.heroId][bagCursor] == 4) {
                                        if (GameData.weaponGems[GameData.heroId][gridCursorIndex][0] >= 4) {
                                            currentText = Utils.wrapText("\u8be5\u6b66\u5668\u9576\u5d4c\u5b9d\u77f3\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650\uff01",
                                                    Utils.playerLevel);
                                        } else {
                                            currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u7194\u5408\u8be5\u5b9d\u77f3\uff1f",
                                                    Utils.playerLevel);
                                        }
                                        nextScreen = 33;
                                        break confirm;
                                    }
                                    // weaponGems layout: [0] is the number of open sockets, [1..4]
                                    // are the gem types and [5..8] are their bonuses. gemSlot
                                    // counts from 0, so a socket's type is at gemSlot+1 and its
                                    // bonus at gemSlot+5. Example: gemSlot 2 uses [3] and [7].
                                    if (GameData.weaponGems[GameData.heroId][gridCursorIndex][gemSlot + 1] > -1) {
                                        currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u5b9d\u77f3\uff1f", Utils.playerLevel);
                                        nextScreen = 32;
                                        break confirm;
                                    }
                                    currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u9576\u5d4c\u8be5\u5b9d\u77f3\uff1f", Utils.playerLevel);
                                    nextScreen = 32;
                                    break confirm;
                                }
                                return;
                            case 32:
                                // Moves the bag gem into the socket and empties its bag cell. A
                                // gem already in that socket is overwritten and not returned to
                                // the bag.
                                GameData.weaponGems[GameData.heroId][gridCursorIndex][gemSlot + 1] = GameData.gemBag[GameData.heroId][bagCursor];
                                GameData.weaponGems[GameData.heroId][gridCursorIndex][gemSlot + 5] = GameData.gemBonus[GameData.heroId][bagCursor];
                                GameData.gemBag[GameData.heroId][bagCursor] = -1;
                                GameData.gemBonus[GameData.heroId][bagCursor] = -1;
                                nextScreen = 30;
                                break confirm;
                            case 33:
                                // Example: 3 sockets become 4 and the type-4 gem is used up. At 4
                                // sockets nothing is spent and the bag grid opens again.
                                if (GameData.weaponGems[GameData.heroId][gridCursorIndex][0] < 4) {
                                    GameData.weaponGems[GameData.heroId][gridCursorIndex][0]++;
                                    GameData.gemBag[GameData.heroId][bagCursor] = -1;
                                    GameData.gemBonus[GameData.heroId][bagCursor] = -1;
                                    nextScreen = 30;
                                    break confirm;
                                }
                                nextScreen = 31;
                                break confirm;
                            case 34:
                                // Choosing the trailing -1 entry clears the skill slot.
                                GameData.skillSlots[GameData.heroId][gridCol] = equippedSkillIds[skillChoice];
                                nextScreen = 13;
                                break confirm;
                            case 35:
                                nextScreen = 8;
                                break confirm;
                            case 36:
                                bgImage = null;
                                nextScreen = 8;
                                // Closing the battle result reloads the map and checks whether the
                                // stage is cleared, which leads to screen 37.
                                refreshMap();
                                if (isStageCleared()) {
                                    nextScreen = 37;
                                    break confirm;
                                }
                                return;
                            case 37:
                                nextScreen = 38;
                                break confirm;
                            case 38:
                                showEnding();
                                break confirm;
                            case 39:
                                {
                                    // A reward weapon is stored unidentified in the first empty
                                    // slot (power -1). If every slot is taken, confirmed stays
                                    // true and replacement grid 20 opens at slot 0.
                                    confirmed = true;
                                    byte slot = 0;
                                    while (slot < GameData.weaponPowers[GameData.heroId].length) {
                                        if (GameData.weaponPowers[GameData.heroId][slot] != -1) {
                                            slot++;
                                            continue;
                                        }
                                        GameData.weaponNames[GameData.heroId][slot] = "";
                                        GameData.weaponPowers[GameData.heroId][slot] = -2;
                                        GameData.weaponTypes[GameData.heroId][slot] = -2;
                                        GameData.weaponLevels[GameData.heroId][slot] = -2;
                                        GameData.weaponGems[GameData.heroId][slot][0] = -2;
                                        GameData.hiddenWeaponNames[GameData.heroId][slot] = GameData.rewardWeaponNames[bonusCount - 1];
                                        GameData.hiddenWeaponPowers[GameData.heroId][slot] = GameData.rewardWeaponPowers[bonusCount - 1];
                                        GameData.hiddenWeaponTypes[GameData.heroId][slot] = GameData.rewardWeaponTypes[bonusCount - 1];
                                        GameData.hiddenWeaponLevels[GameData.heroId][slot] = GameData.rewardWeaponLevels[bonusCount - 1];
                                        confirmed = false;
                                        break;
                                    }
                                    if (confirmed) {
                                        gridCursorIndex = 0;
                                        nextScreen = 20;
                                        break confirm;
                                    }
                                    closeWeaponReward();
                                    break confirm;
                                }
                            case 40:
                                // A reward gem goes into the first empty bag cell. If the bag is
                                // full, confirmed and cancelled stay set and gem grid 25 opens.
                                confirmed = true;
                                for (byte i = 0; i < GameData.gemBag[GameData.heroId].length; i++) {
                                    if (GameData.gemBag[GameData.heroId][i] == -1) {
                                        GameData.gemBag[GameData.heroId][i] = GameData.rewardGems[bonusCount - 1];
                                        GameData.gemBonus[GameData.heroId][i] = GameData.rewardGemBonus[bonusCount - 1];
                                        confirmed = false;
                                        break;
                                    }
                                }
                                if (confirmed) {
                                    cancelled = true;
                                    gridCursorIndex = 0;
                                    nextScreen = 25;
                                    break confirm;
                                }
                                closeGemReward();
                                break confirm;
                            case 41:
                                closeWeaponReward();
                                break confirm;
                            case 42:
                                closeGemReward();
                                break confirm;
                            case 43:
                                nextScreen = 12;
                                break confirm;
                            case 44:
                                nextScreen = 20;
                                break confirm;
                            case 45:
                                currentText = null;
                                // Only an unidentified slot (-2) can be identified. A usable
                                // weapon only shows a notice, and an empty slot does nothing.
                                // Points are compared here, but they are charged only on screen
                                // 46.
                                if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] == -2) {
                                    if (GameData.points >= barXY[coinCount]) {
                                        currentText = Utils.wrapText(businessInfos[coinCount], Utils.playerLevel);
                                    } else {
                                        currentText = Utils.wrapText("\u70b9\u6570\u4e0d\u591f\uff01", Utils.playerLevel);
                                    }
                                    nextScreen = 46;
                                    break confirm;
                                }
                                if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] > 0) {
                                    currentText = Utils.wrapText("\u8be5\u6b66\u5668\u4e0d\u9700\u8981\u9274\u5b9a\uff01", Utils.playerLevel);
                                    nextScreen = 46;
                                    break confirm;
                                }
                                return;
                            case 46:
                                // Identifying copies the hidden* stats into the visible fields and
                                // resets the weapon to one socket. The screen stays 46 to show the
                                // result. The next confirm goes back to 45, because the slot is no
                                // longer -2.
                                if (GameData.points >= barXY[coinCount]) {
                                    if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] == -2) {
                                        GameData.points -= barXY[coinCount];
                                        GameData.weaponNames[GameData.heroId][gridCursorIndex] = GameData.hiddenWeaponNames[GameData.heroId][gridCursorIndex];
                                        GameData.weaponPowers[GameData.heroId][gridCursorIndex] = GameData.hiddenWeaponPowers[GameData.heroId][gridCursorIndex];
                                        GameData.weaponTypes[GameData.heroId][gridCursorIndex] = GameData.hiddenWeaponTypes[GameData.heroId][gridCursorIndex];
                                        GameData.weaponLevels[GameData.heroId][gridCursorIndex] = GameData.hiddenWeaponLevels[GameData.heroId][gridCursorIndex];
                                        for (byte i = 0; i < GameData.weaponGems[GameData.heroId][gridCursorIndex].length; i++) {
                                            GameData.weaponGems[GameData.heroId][gridCursorIndex][i] = -1;
                                        }
                                        GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = 1;
                                        currentText = null;
                                        currentText = Utils.wrapText("\u9274\u5b9a\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a"
                                                + GameData.weaponNames[GameData.heroId][gridCursorIndex] + ",\u653b+"
                                                + GameData.weaponPowers[GameData.heroId][gridCursorIndex] + "!", Utils.playerLevel);
                                        break confirm;
                                    }
                                    nextScreen = 45;
                                    break confirm;
                                }
                                nextScreen = 45;
                                break confirm;
                            case 47:
                                // This prompt takes two presses. The first replaces the text with
                                // Utils.msg1Lines[3] and counts the press. The second resets the
                                // count, calls GameData.playSound(3), sets delayTicks to 10 and
                                // moves to 48. The back key resets the count.
                                if (confirmCount > 0) {
                                    confirmCount = 0;
                                    GameData.playSound(3);
                                    delayTicks = 10;
                                    nextScreen = 48;
                                    break confirm;
                                }
                                currentText = null;
                                currentText = Utils.wrapText(Utils.msg1Lines[3], Utils.playerLevel);
                                confirmCount++;
                                break confirm;
                            case 49:
                                nextScreen = 19;
                                break confirm;
                            case 50:
                                // Same two-press prompt for shop entries 0–2. The second press
                                // uses coinCount for both the text and the playSound call, then
                                // moves to 51.
                                if (confirmCount > 0) {
                                    confirmCount = 0;
                                    GameData.playSound(coinCount);
                                    delayTicks = 10;
                                    nextScreen = 51;
                                    break confirm;
                                }
                                currentText = null;
                                currentText = Utils.wrapText(Utils.msg1Lines[coinCount], Utils.playerLevel);
                                confirmCount++;
                                break confirm;
                            case 52:
                                nextScreen = 15;
                                break confirm;
                            case 53:
                                // settingsMode 1 is the option list. Option 2 plays
                                // GameData.musicId when musicSetting is 0 and stops sound
                                // otherwise, then switches to mode 3. In any other mode, confirm
                                // closes the settings.
                                if (settingsMode == 1) {
                                    switch (optionIndex) {
                                        case 0:
                                            applyDifficulty();
                                            return;
                                        case 1:
                                            applyKeySetting();
                                            return;
                                        case 2:
                                            if (musicSetting == 0) {
                                                GameData.playSound(GameData.musicId);
                                            } else {
                                                GameData.stopSound();
                                            }
                                            settingsMode = 3;
                                            break confirm;
                                        default:
                                            break confirm;
                                    }
                                }
                                closeSettings();
                                return;
                            case 54:
                                if (subScreen != null) {
                                    subScreen.handleKey(key);
                                    break confirm;
                                }
                                return;
                            case 55:
                                listMenu = null;
                                nextScreen = 8;
                                break confirm;
                            default:
                                return;
                        }
                    case 4:
                        // Leaving a sub screen restarts bg sequence 3 when bg exists, and holds
                        // input until that sequence finishes.
                        leaveSubScreen();
                        if (bg != null) {
                            bg.setSequence(3);
                            bg.setFrame(0);
                            isFullRepaint = false;
                            return;
                        }
                        break;
                    case 5:
                        // In state 5 the difficulty is written straight to GameData.difficulty.
                        // Screen 53 applies it through applyDifficulty instead.
                        if (settingsMode == 1) {
                            switch (optionIndex) {
                                case 0:
                                    GameData.difficulty = difficultySetting;
                                    break;
                                case 1:
                                    applyKeySetting();
                                    break confirm;
                                case 2:
                                    if (musicSetting == 0) {
                                        GameData.playSound(GameData.musicId);
                                        break;
                                    }
                                    GameData.stopSound();
                                    break;
                                default:
                                    return;
                            }
                            settingsMode = 3;
                            return;
                        }
                        closeSettings();
                        return;
                    case 6:
                        leaveSubScreen();
                        if (bg != null) {
                            bg.setSequence(3);
                            bg.setFrame(0);
                            isFullRepaint = false;
                        }
                        break;
                    // In state 12 confirm goes to 11, while back goes to 0.
                    case 12:
                        this.state = 11;
                        return;
                    default:
                        break;
                }
                return;
            }
            // 返回键
            if (key == KeyConfig.primaryKeys[6]) {
                back: switch (this.state) {
                    case -2:
                        if (bg != null) {
                            this.state = -1;
                            return;
                        }
                        this.state = 0;
                        return;
                    case 0:
                        return;
                    case 1:
                        // Back in the sub menu: subMenuState 1 exits to state -4. Subscreen 2
                        // returns to 1 only when menuType is 3, and exits otherwise. Subscreens 3,
                        // 4 and 5 return to 2. Subscreens 10, 12 and 13 branch on keyZone: zones
                        // 7–8 return to subMenuState 1 and zone 15 enters the screen chain at 1.
                        // Zones 9–14 lead to state -3 from 10 and 13, but to subMenuState 6 from
                        // 12.
                        switch (subMenuState) {
                            case 1:
                                this.state = -4;
                                break back;
                            case 2:
                                if (menuType == 3) {
                                    subMenuState = 1;
                                    break back;
                                }
                                this.state = -4;
                                break back;
                            case 3:
                                subMenuState = 2;
                                break back;
                            case 4:
                            case 5:
                                subMenuState = 2;
                                return;
                            case 10:
                                switch (keyZone) {
                                    case 7:
                                    case 8:
                                        subMenuState = 1;
                                        return;
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                        this.state = -3;
                                        return;
                                    case 15:
                                        this.state = 3;
                                        nextScreen = 1;
                                        break back;
                                    default:
                                        break back;
                                }
                            case 12:
                                switch (keyZone) {
                                    case 7:
                                    case 8:
                                        subMenuState = 1;
                                        return;
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                        subMenuState = 6;
                                        return;
                                    case 15:
                                        this.state = 3;
                                        nextScreen = 1;
                                        break back;
                                    default:
                                        break back;
                                }
                            case 13:
                                switch (keyZone) {
                                    case 7:
                                    case 8:
                                        subMenuState = 1;
                                        return;
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                        this.state = -3;
                                        return;
                                    case 15:
                                        this.state = 3;
                                        nextScreen = 1;
                                        break back;
                                    default:
                                        break back;
                                }
                            default:
                                return;
                        }
                    case 2:
                    case 12:
                        this.state = 0;
                        return;
                    case 3:
                        switch (nextScreen) {
                            case 1:
                                this.state = -4;
                                break back;
                            case 2:
                                nextScreen = 1;
                                break back;
                            case 3:
                                nextScreen = 2;
                                break back;
                            case 4:
                            case 5:
                                nextScreen = 2;
                                break back;
                            case 6:
                                nextScreen = 2;
                                break back;
                            case 8:
                                openSettings();
                                nextScreen = 53;
                                break back;
                            case 9:
                            case 35:
                                // Screens 9 and 35 both return to the map, but only 9 saves
                                // returnState and switches to state 9.
                                if (nextScreen == 9) {
                                    returnState = this.state;
                                    this.state = 9;
                                }
                                updateCursorInfo();
                                nextScreen = 8;
                                break back;
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 30:
                                // Only stat screen 14 refreshes the cursor info on the way out.
                                if (nextScreen == 14) {
                                    updateCursorInfo();
                                }
                                nextScreen = 9;
                                break back;
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 23:
                            case 28:
                                // Backing out of a result or a shop choice follows the same
                                // pending checks as closing a message. An unstored shop weapon
                                // goes to 20, an unstored gem goes to 25, and anything else
                                // returns to 15.
                                currentText = null;
                                nextScreen = 15;
                                if (paused) {
                                    paused = false;
                                    gridCursorIndex = 0;
                                    nextScreen = 20;
                                    break back;
                                }
                                if (gemAcquired) {
                                    gemAcquired = false;
                                    nextScreen = 25;
                                    break back;
                                }
                                return;
                            case 20:
                                // Back on the replacement grid asks whether to give up the weapon
                                // on screen 22. Confirming there just closes the message, so the
                                // shop weapon is not stored.
                                currentText = null;
                                currentText = Utils.wrapText("\u662f\u5426\u653e\u5f03\u66ff\u6362\u6b66\u5668\uff0c\u540c\u65f6\u4e22\u5f03\u8be5\u6b66\u5668\uff1f",
                                        Utils.playerLevel);
                                nextScreen = 22;
                                break back;
                            case 21:
                            case 22:
                                nextScreen = 20;
                                break back;
                            case 24:
                                nextScreen = 23;
                                break back;
                            case 25:
                                // Same as the weapon case, for the gem grid, using screen 27.
                                currentText = null;
                                currentText = Utils.wrapText("\u662f\u5426\u653e\u5f03\u66ff\u6362\u5b9d\u77f3\uff0c\u540c\u65f6\u4e22\u5f03\u8be5\u5b9d\u77f3\uff1f",
                                        Utils.playerLevel);
                                nextScreen = 27;
                                break back;
                            case 26:
                            case 27:
                                nextScreen = 25;
                                break back;
                            case 29:
                                nextScreen = 28;
                                break back;
                            case 31:
                                nextScreen = 30;
                                break back;
                            case 32:
                            case 33:
                                nextScreen = 31;
                                break back;
                            case 34:
                                nextScreen = 13;
                                break back;
                            case 36:
                                bgImage = null;
                                nextScreen = 8;
                                refreshMap();
                                if (isStageCleared()) {
                                    nextScreen = 37;
                                    break back;
                                }
                                return;
                            case 37:
                                nextScreen = 38;
                                break back;
                            case 39:
                                // Back on a reward prompt asks whether to discard it, on screen 41
                                // or 42. Confirming discards the reward, while backing out again
                                // shows the reward text once more.
                                currentText = null;
                                currentText = Utils.wrapText("\u662f\u5426\u4e22\u5f03\u8be5\u6b66\u5668\uff1f", Utils.playerLevel);
                                nextScreen = 41;
                                break back;
                            case 40:
                                currentText = null;
                                currentText = Utils.wrapText("\u662f\u5426\u4e22\u5f03\u8be5\u5b9d\u77f3\uff1f", Utils.playerLevel);
                                nextScreen = 42;
                                break back;
                            case 41:
                                currentText = null;
                                currentText = Utils.wrapText("\u83b7\u5f97\u672a\u9274\u5b9a\u6b66\u5668\uff01", Utils.playerLevel);
                                nextScreen = 39;
                                break back;
                            case 42:
                                currentText = null;
                                // Rebuilds the reward gem text and leaves out "+n" when its bonus
                                // is 0.
                                if (GameData.rewardGemBonus[bonusCount - 1] != 0) {
                                    currentText = Utils.wrapText("\u5f97\u5230" + gemNames[GameData.rewardGems[bonusCount - 1]]
                                            + "," + gemDescs[GameData.rewardGems[bonusCount - 1]] + "+"
                                            + GameData.rewardGemBonus[bonusCount - 1], Utils.playerLevel);
                                } else {
                                    currentText = Utils.wrapText("\u5f97\u5230" + gemNames[GameData.rewardGems[bonusCount - 1]]
                                            + "," + gemDescs[GameData.rewardGems[bonusCount - 1]], Utils.playerLevel);
                                }
                                nextScreen = 40;
                                return;
                            case 43:
                                nextScreen = 12;
                                break back;
                            case 44:
                                nextScreen = 20;
                                break back;
                            case 45:
                                nextScreen = 15;
                                break back;
                            case 46:
                                nextScreen = 45;
                                break back;
                            case 47:
                                confirmCount = 0;
                                nextScreen = 19;
                                break back;
                            case 49:
                                nextScreen = 19;
                                break back;
                            case 50:
                                confirmCount = 0;
                                nextScreen = 15;
                                break back;
                            case 52:
                                nextScreen = 15;
                                break back;
                            case 53:
                                nextScreen = 8;
                                break back;
                            case 54:
                                if (subScreen != null) {
                                    subScreen.handleKey(key);
                                    break back;
                                }
                                return;
                            case 55:
                                listMenu = null;
                                nextScreen = 8;
                                break back;
                            default:
                                return;
                        }
                    case 4:
                        leaveSubScreen();
                        if (bg != null) {
                            bg.setSequence(3);
                            bg.setFrame(0);
                            isFullRepaint = false;
                            return;
                        }
                        break;
                    case 5:
                        if (settingsMode == 1) {
                            // In option mode back only drops Utils.keyStore; in the other modes
                            // the settings close. Either way bg sequence 3 plays with input held
                            // when bg exists, and otherwise the main menu opens.
                            if (Utils.keyStore != null) {
                                Utils.keyStore = null;
                            }
                        } else {
                            closeSettings();
                        }
                        if (bg != null) {
                            bg.setSequence(3);
                            bg.setFrame(0);
                            isFullRepaint = false;
                            return;
                        }
                        this.state = 0;
                        return;
                    case 6:
                        leaveSubScreen();
                        if (bg != null) {
                            bg.setSequence(3);
                            bg.setFrame(0);
                            isFullRepaint = false;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            keys: switch (key) {
                // 上
                case 1:
                    up: switch (this.state) {
                        case 0:
                        case 2:
                            break keys;
                        case 1:
                            switch (subMenuState) {
                                case 1:
                                    if (flagStates != null && currentStage - 1 >= 0) {
                                        currentStage--;
                                        clearFlags();
                                        flagStates[currentStage][0] = 1;
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 3:
                            switch (nextScreen) {
                                case 1:
                                    // Screen 1 moves cursorRow and currentStage together, and only
                                    // the current row of flagStates is marked.
                                    if (flagStates != null && currentStage - 1 >= 0) {
                                        cursorRow--;
                                        currentStage--;
                                        clearFlags();
                                        flagStates[currentStage][0] = 1;
                                        break up;
                                    }
                                    break keys;
                                case 6:
                                    if (flagStates != null && currentStage - 1 >= 0) {
                                        currentStage--;
                                        clearFlags();
                                        flagStates[currentStage][0] = 1;
                                        break up;
                                    }
                                    break keys;
                                case 8:
                                    // mapCursor is {row, col} and wraps at the grid edges. The
                                    // sprite y is cellSteps[1] + cellBase[1] + row × cellSteps[3].
                                    // Example: with cellSteps {4, 6, 20, 18}, cellBase {10, 30}
                                    // and 5 rows, wrapping up to row 4 puts y at 6 + 30 + 72 =
                                    // 108. updateCursorInfo runs after every move.
                                    mapCursor[0]--;
                                    if (mapCursor[0] == -1) {
                                        mapCursor[0] = (byte) (mapGrid.length - 1);
                                        if (cursorSprite != null) {
                                            ((MapSprite) cursorSprite).y = (short) (cellSteps[1] + cellBase[1]
                                                    + (mapGrid.length - 1) * cellSteps[3]);
                                        }
                                    } else if (cursorSprite != null) {
                                        ((MapSprite) cursorSprite).y -= cellSteps[3];
                                    }
                                    updateCursorInfo();
                                    break up;
                                case 9:
                                    if (menuCursorPos != null) {
                                        // The cursor y moves by menuItemStep[1] per item. When the
                                        // index wraps, y snaps to the wrapped item's menuItemPos
                                        // entry plus menuCursorOffset.
                                        choiceIndex--;
                                        menuCursorPos[1] -= menuItemStep[1];
                                        if (choiceIndex < 0) {
                                            choiceIndex = (byte) (gameMenuCount - 1);
                                            menuCursorPos[1] = (short) (menuItemPos[gameMenuCount - 1][1] + menuCursorOffset);
                                            break up;
                                        }
                                    }
                                    break keys;
                                case 12:
                                case 20:
                                case 45:
                                    // The weapon grid has two rows of weaponTypes[0].length / 2,
                                    // and up and down jump by that half. Left and right stop at
                                    // the border between index 2 and 3, so both agree only with 6
                                    // slots. Example with 6 slots: index 4 moves up to 1.
                                    if (gridCursorIndex >= GameData.weaponTypes[0].length >> 1) {
                                        gridCursorIndex -= GameData.weaponTypes[0].length >> 1;
                                        break up;
                                    }
                                    break keys;
                                case 13:
                                    // The skill slot cursor wraps over skillSlots[0].length.
                                    gridCol--;
                                    if (gridCol < 0) {
                                        gridCol = (byte) (GameData.skillSlots[0].length - 1);
                                        break up;
                                    }
                                    break keys;
                                case 14:
                                    // guideY follows statIndex in steps of fontHeight +
                                    // statLayout[2], starting at statLayout[1]. Example: with
                                    // fontHeight 12, statLayout[1] 40 and statLayout[2] 4, index 3
                                    // sits at 40 + 3 × 16 = 88.
                                    statIndex--;
                                    guideY -= Utils.fontHeight + statLayout[2];
                                    if (statIndex < 0) {
                                        statIndex = (byte) (statCaps.length - 1);
                                        guideY = (short) (statLayout[1] + (statCaps.length - 1) * (Utils.fontHeight + statLayout[2]));
                                    }
                                    updateStatText();
                                    break up;
                                case 15:
                                    if (shopItems != null) {
                                        coinCount--;
                                        if (coinCount < 0) {
                                            coinCount = (byte) (shopItems.length - 1);
                                            break up;
                                        }
                                    }
                                    break keys;
                                case 19:
                                    if (unlockOptions != null) {
                                        inputState--;
                                        if (inputState < 0) {
                                            inputState = (byte) (unlockOptions.length - 1);
                                            break up;
                                        }
                                    }
                                    break keys;
                                case 23:
                                    if (gemNames != null) {
                                        alertState--;
                                        if (alertState < 0) {
                                            alertState = (byte) (gemNames.length - 1);
                                            break up;
                                        }
                                    }
                                    break keys;
                                case 25:
                                case 31:
                                    // The bag grid has rows of 4. Left and right stop at the
                                    // borders before 4 and 8, and up and down move by 4 within the
                                    // bag length. Example: bagCursor 5 moves up to 1.
                                    if (bagCursor - 4 >= 0) {
                                        bagCursor -= 4;
                                        break up;
                                    }
                                    break keys;
                                case 28:
                                    if (skillNames != null) {
                                        gridSize--;
                                        if (gridSize < 0) {
                                            gridSize = (byte) (skillNames.length - 1);
                                            break up;
                                        }
                                    }
                                    break keys;
                                case 34:
                                    skillChoice--;
                                    if (skillChoice < 0) {
                                        skillChoice = (byte) (equippedSkillIds.length - 1);
                                        break up;
                                    }
                                    break keys;
                                case 53:
                                    // In option mode the option index wraps over optionCount. In
                                    // mode 2 the key is passed to listMenu.
                                    if (settingsMode == 1) {
                                        optionIndex--;
                                        if (optionIndex < 0) {
                                            optionIndex = (byte) (optionCount - 1);
                                            break up;
                                        }
                                        break keys;
                                    }
                                    if (settingsMode == 2 && listMenu != null) {
                                        listMenu.handleKey(key);
                                    }
                                    break keys;
                                case 54:
                                    if (subScreen != null) {
                                        subScreen.handleKey(key);
                                        break up;
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 4:
                            if (listMenu != null) {
                                listMenu.handleKey(key);
                                break keys;
                            }
                            break;
                        case 5:
                            if (settingsMode == 1) {
                                optionIndex--;
                                if (optionIndex < 0) {
                                    optionIndex = (byte) (optionCount - 1);
                                    break keys;
                                }
                                break;
                            }
                            if (settingsMode == 2 && listMenu != null) {
                                listMenu.handleKey(key);
                                break keys;
                            }
                            break;
                        case 6:
                            if (listMenu != null) {
                                listMenu.handleKey(key);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                // 左
                case 2:
                    left: switch (this.state) {
                        case 0:
                            // With menuPanel present, the move plays sequence 0 and startPanelAnim
                            // changes the item later while input is held. Left uses itemIndex 2
                            // and waitCounter 3; right uses 5 and 1. Without a panel the item
                            // changes at once.
                            if (menuPanel != null) {
                                menuPanel.setSequence(0);
                                menuPanel.setFrame(0);
                                itemIndex = 2;
                                isFullRepaint = false;
                                waitCounter = 3;
                                startPanelAnim();
                                break keys;
                            }
                            selectPrevItem();
                            break keys;
                        case 1:
                            switch (subMenuState) {
                                case 2:
                                    if (itemTable != null) {
                                        // The hero choice in the sub menu wraps over the itemTable
                                        // row for GameData.countryChoice.
                                        selectedSkill--;
                                        if (selectedSkill < 0) {
                                            selectedSkill = (byte) (itemTable[GameData.countryChoice].length - 1);
                                        }
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 2:
                            break keys;
                        case 3:
                            switch (nextScreen) {
                                case 1:
                                    // Left and right on screen 1 jump a whole page of
                                    // flagStates.length, moving selectedSkillIndex and cursorRow
                                    // together.
                                    if (cellNames != null && flagStates != null
                                            && selectedSkillIndex - flagStates.length >= 0) {
                                        selectedSkillIndex -= flagStates.length;
                                        cursorRow -= flagStates.length;
                                        break left;
                                    }
                                    break keys;
                                case 2:
                                    if (heroNames != null) {
                                        // selectedSkill wraps over heroNames. It indexes
                                        // heroUnlocked and sets heroId on confirm.
                                        selectedSkill--;
                                        if (selectedSkill < 0) {
                                            selectedSkill = (byte) (heroNames.length - 1);
                                            break left;
                                        }
                                    }
                                    break keys;
                                case 8:
                                    // Columns use the same scheme on x: cellSteps[0] + cellBase[0]
                                    // + col × cellSteps[2].
                                    mapCursor[1]--;
                                    if (mapCursor[1] == -1) {
                                        mapCursor[1] = (byte) (mapGrid[0].length - 1);
                                        if (cursorSprite != null) {
                                            ((MapSprite) cursorSprite).x = (short) (cellSteps[0] + cellBase[0]
                                                    + (mapGrid[0].length - 1) * cellSteps[2]);
                                        }
                                    } else if (cursorSprite != null) {
                                        ((MapSprite) cursorSprite).x -= cellSteps[2];
                                    }
                                    updateCursorInfo();
                                    break left;
                                case 12:
                                case 20:
                                case 45:
                                    if (gridCursorIndex - 1 >= 0 && gridCursorIndex - 1 != 2) {
                                        gridCursorIndex--;
                                        break left;
                                    }
                                    break keys;
                                case 25:
                                case 31:
                                    if (bagCursor - 1 >= 0 && bagCursor - 1 != 3 && bagCursor - 1 != 7) {
                                        bagCursor--;
                                        break left;
                                    }
                                    break keys;
                                case 30:
                                    // The socket cursor wraps over the open sockets counted in
                                    // weaponGems[..][0].
                                    gemSlot--;
                                    if (gemSlot < 0) {
                                        gemSlot = (byte) (GameData.weaponGems[GameData.heroId][gridCursorIndex][0] - 1);
                                        break left;
                                    }
                                    break keys;
                                case 53:
                                    if (settingsMode == 1) {
                                        switch (optionIndex) {
                                            case 1:
                                                // On screen 53 only the key and music options change
                                                // with left and right, each wrapping between 0 and
                                                // 1. Difficulty changes only in state 5, where it
                                                // wraps over difficultyCount.
                                                keySetting--;
                                                if (keySetting < 0) {
                                                    keySetting = 1;
                                                    break keys;
                                                }
                                                break left;
                                            case 2:
                                                musicSetting--;
                                                if (musicSetting < 0) {
                                                    musicSetting = 1;
                                                }
                                                break left;
                                            default:
                                                break left;
                                        }
                                    }
                                    if (settingsMode == 2 && listMenu != null) {
                                        listMenu.handleKey(key);
                                    }
                                    break keys;
                                case 54:
                                    if (subScreen != null) {
                                        subScreen.handleKey(key);
                                        break left;
                                    }
                                    break keys;
                                case 55:
                                    if (listMenu != null) {
                                        listMenu.handleKey(key);
                                        break left;
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 4:
                            if (listMenu != null) {
                                listMenu.handleKey(key);
                                break keys;
                            }
                            break;
                        case 5:
                            if (settingsMode == 1) {
                                switch (optionIndex) {
                                    case 0:
                                        difficultySetting--;
                                        if (difficultySetting < 0) {
                                            difficultySetting = (byte) (difficultyCount - 1);
                                            break left;
                                        }
                                        break keys;
                                    case 1:
                                        keySetting--;
                                        if (keySetting < 0) {
                                            keySetting = 1;
                                            break left;
                                        }
                                        break keys;
                                    case 2:
                                        musicSetting--;
                                        if (musicSetting < 0) {
                                            musicSetting = 1;
                                        }
                                        break keys;
                                    default:
                                        break keys;
                                }
                            }
                            if (settingsMode == 2 && listMenu != null) {
                                listMenu.handleKey(key);
                                break keys;
                            }
                            break;
                        case 6:
                            if (listMenu != null) {
                                listMenu.handleKey(key);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                // 右
                case 5:
                    right: switch (this.state) {
                        case 0:
                            if (menuPanel != null) {
                                menuPanel.setSequence(0);
                                menuPanel.setFrame(0);
                                itemIndex = 5;
                                isFullRepaint = false;
                                waitCounter = 1;
                                startPanelAnim();
                                break keys;
                            }
                            selectNextItem();
                            break keys;
                        case 1:
                            switch (subMenuState) {
                                case 2:
                                    if (itemTable != null) {
                                        selectedSkill++;
                                        if (selectedSkill >= itemTable[GameData.countryChoice].length) {
                                            selectedSkill = 0;
                                        }
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 2:
                            break keys;
                        case 3:
                            switch (nextScreen) {
                                case 1:
                                    if (cellNames != null && flagStates != null
                                            && selectedSkillIndex + flagStates.length < cellNames.length) {
                                        selectedSkillIndex += flagStates.length;
                                        cursorRow += flagStates.length;
                                        // The jump passed the last name, so currentStage moves
                                        // back by the overshoot. Example: with cellNames.length
                                        // 10, flagStates.length 4, cursorRow 7 and currentStage 3,
                                        // cursorRow becomes 11; the overshoot of 2 moves
                                        // currentStage to 1 and cursorRow is clamped to 9.
                                        if (cursorRow >= cellNames.length) {
                                            currentStage -= cursorRow - (cellNames.length - 1);
                                            clearFlags();
                                            flagStates[currentStage][0] = 1;
                                            cursorRow = (byte) (cellNames.length - 1);
                                            break right;
                                        }
                                    }
                                    break keys;
                                case 2:
                                    if (heroNames != null) {
                                        selectedSkill++;
                                        if (selectedSkill >= heroNames.length) {
                                            selectedSkill = 0;
                                            break right;
                                        }
                                    }
                                    break keys;
                                case 8:
                                    mapCursor[1]++;
                                    if (mapCursor[1] == mapGrid[0].length) {
                                        mapCursor[1] = 0;
                                        if (cursorSprite != null) {
                                            ((MapSprite) cursorSprite).x = (short) (cellSteps[0] + cellBase[0]);
                                        }
                                    } else if (cursorSprite != null) {
                                        ((MapSprite) cursorSprite).x += cellSteps[2];
                                    }
                                    updateCursorInfo();
                                    break right;
                                case 12:
                                case 20:
                                case 45:
                                    if (gridCursorIndex + 1 != 3 && gridCursorIndex + 1 < GameData.weaponTypes[0].length) {
                                        gridCursorIndex++;
                                        break right;
                                    }
                                    break keys;
                                case 25:
                                case 31:
                                    if (bagCursor + 1 != 4 && bagCursor + 1 != 8
                                            && bagCursor + 1 < GameData.gemBag[GameData.heroId].length) {
                                        bagCursor++;
                                        break right;
                                    }
                                    break keys;
                                case 30:
                                    gemSlot++;
                                    if (gemSlot >= GameData.weaponGems[GameData.heroId][gridCursorIndex][0]) {
                                        gemSlot = 0;
                                        break right;
                                    }
                                    break keys;
                                case 53:
                                    if (settingsMode == 1) {
                                        switch (optionIndex) {
                                            case 1:
                                                keySetting++;
                                                if (keySetting > 1) {
                                                    keySetting = 0;
                                                    break keys;
                                                }
                                                break right;
                                            case 2:
                                                musicSetting++;
                                                if (musicSetting > 1) {
                                                    musicSetting = 0;
                                                }
                                                break right;
                                            default:
                                                break right;
                                        }
                                    }
                                    if (settingsMode == 2 && listMenu != null) {
                                        listMenu.handleKey(key);
                                    }
                                    break keys;
                                case 54:
                                    if (subScreen != null) {
                                        subScreen.handleKey(key);
                                        break right;
                                    }
                                    break keys;
                                case 55:
                                    if (listMenu != null) {
                                        listMenu.handleKey(key);
                                        break right;
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 4:
                            if (listMenu != null) {
                                listMenu.handleKey(key);
                                break keys;
                            }
                            break;
                        case 5:
                            if (settingsMode == 1) {
                                switch (optionIndex) {
                                    case 0:
                                        difficultySetting++;
                                        if (difficultySetting >= difficultyCount) {
                                            difficultySetting = 0;
                                            break right;
                                        }
                                        break keys;
                                    case 1:
                                        keySetting++;
                                        if (keySetting > 1) {
                                            keySetting = 0;
                                            break right;
                                        }
                                        break keys;
                                    case 2:
                                        musicSetting++;
                                        if (musicSetting > 1) {
                                            musicSetting = 0;
                                        }
                                        break keys;
                                    default:
                                        break keys;
                                }
                            }
                            if (settingsMode == 2 && listMenu != null) {
                                listMenu.handleKey(key);
                                break keys;
                            }
                            break;
                        case 6:
                            if (listMenu != null) {
                                listMenu.handleKey(key);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                // 下
                case 6:
                    down: switch (this.state) {
                        case 0:
                        case 2:
                            break keys;
                        case 1:
                            switch (subMenuState) {
                                case 1:
                                    if (flagStates != null && currentStage + 1 < flagStates.length) {
                                        currentStage++;
                                        clearFlags();
                                        flagStates[currentStage][0] = 1;
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 3:
                            switch (nextScreen) {
                                case 1:
                                    if (flagStates != null && currentStage + 1 < flagStates.length
                                            && cursorRow + 1 < cellNames.length) {
                                        cursorRow++;
                                        currentStage++;
                                        clearFlags();
                                        flagStates[currentStage][0] = 1;
                                        break down;
                                    }
                                    break keys;
                                case 6:
                                    // countryChoices[0] is the number of stage choices, so
                                    // currentStage stays below it.
                                    if (flagStates != null && currentStage + 1 < countryChoices[0]) {
                                        currentStage++;
                                        clearFlags();
                                        flagStates[currentStage][0] = 1;
                                        break down;
                                    }
                                    break keys;
                                case 8:
                                    mapCursor[0]++;
                                    if (mapCursor[0] == mapGrid.length) {
                                        mapCursor[0] = 0;
                                        if (cursorSprite != null) {
                                            ((MapSprite) cursorSprite).y = (short) (cellSteps[1] + cellBase[1]);
                                        }
                                    } else if (cursorSprite != null) {
                                        ((MapSprite) cursorSprite).y += cellSteps[3];
                                    }
                                    updateCursorInfo();
                                    break down;
                                case 9:
                                    if (menuCursorPos != null) {
                                        choiceIndex++;
                                        menuCursorPos[1] += menuItemStep[1];
                                        if (choiceIndex >= gameMenuCount) {
                                            choiceIndex = 0;
                                            menuCursorPos[1] = (short) (menuItemPos[0][1] + menuCursorOffset);
                                            break down;
                                        }
                                    }
                                    break keys;
                                case 12:
                                case 20:
                                case 45:
                                    if (gridCursorIndex < GameData.weaponTypes[0].length >> 1) {
                                        gridCursorIndex += GameData.weaponTypes[0].length >> 1;
                                        break down;
                                    }
                                    break keys;
                                case 13:
                                    gridCol++;
                                    if (gridCol >= GameData.skillSlots[0].length) {
                                        gridCol = 0;
                                        break down;
                                    }
                                    break keys;
                                case 14:
                                    statIndex++;
                                    guideY += Utils.fontHeight + statLayout[2];
                                    if (statIndex >= statCaps.length) {
                                        statIndex = 0;
                                        guideY = statLayout[1];
                                    }
                                    updateStatText();
                                    break down;
                                case 15:
                                    if (shopItems != null) {
                                        coinCount++;
                                        if (coinCount >= shopItems.length) {
                                            coinCount = 0;
                                            break down;
                                        }
                                    }
                                    break keys;
                                case 19:
                                    if (unlockOptions != null) {
                                        inputState++;
                                        if (inputState >= unlockOptions.length) {
                                            inputState = 0;
                                            break down;
                                        }
                                    }
                                    break keys;
                                case 23:
                                    if (gemNames != null) {
                                        alertState++;
                                        if (alertState >= gemNames.length) {
                                            alertState = 0;
                                            break down;
                                        }
                                    }
                                    break keys;
                                case 25:
                                case 31:
                                    if (bagCursor + 4 < GameData.gemBag[GameData.heroId].length) {
                                        bagCursor += 4;
                                        break down;
                                    }
                                    break keys;
                                case 28:
                                    if (skillNames != null) {
                                        gridSize++;
                                        if (gridSize >= skillNames.length) {
                                            gridSize = 0;
                                            break down;
                                        }
                                    }
                                    break keys;
                                case 34:
                                    skillChoice++;
                                    if (skillChoice >= equippedSkillIds.length) {
                                        skillChoice = 0;
                                        break down;
                                    }
                                    break keys;
                                case 53:
                                    if (settingsMode == 1) {
                                        optionIndex++;
                                        if (optionIndex >= optionCount) {
                                            optionIndex = 0;
                                            break down;
                                        }
                                        break keys;
                                    }
                                    if (settingsMode == 2 && listMenu != null) {
                                        listMenu.handleKey(key);
                                    }
                                    break keys;
                                case 54:
                                    if (subScreen != null) {
                                        subScreen.handleKey(key);
                                        break down;
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 4:
                            if (listMenu != null) {
                                listMenu.handleKey(key);
                                break keys;
                            }
                            break;
                        case 5:
                            if (settingsMode == 1) {
                                optionIndex++;
                                if (optionIndex >= optionCount) {
                                    optionIndex = 0;
                                    break keys;
                                }
                                break;
                            }
                            if (settingsMode == 2 && listMenu != null) {
                                listMenu.handleKey(key);
                                break keys;
                            }
                            break;
                        case 6:
                            if (listMenu != null) {
                                listMenu.handleKey(key);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                // 中键
                case 8:
                    switch (this.state) {
                        // State -1 waits for the center key, which starts bg sequence 1 and opens
                        // the main menu.
                        case -1:
                            if (bg != null) {
                                bg.setSequence(1);
                                bg.setFrame(0);
                            }
                            this.state = 0;
                            return;
                        case 0:
                            confirmMainItem();
                            return;
                        case 1:
                            // Runs the sub menu action first, then checks the new subMenuState. In
                            // 7, countryId comes from countryIds[selectedSlot]; unless it is 1,
                            // stats 4/5 are copied into 0/1 and the chain starts at screen 7. In
                            // 9, the menu ends with state -3.
                            confirmSubMenu();
                            switch (subMenuState) {
                                case 7:
                                    GameData.countryId = countryIds[GameData.selectedSlot];
                                    if (GameData.countryId != 1) {
                                        if (GameData.heroStats != null) {
                                            GameData.heroStats[GameData.heroId][0] = GameData.heroStats[GameData.heroId][4];
                                            GameData.heroStats[GameData.heroId][1] = GameData.heroStats[GameData.heroId][5];
                                        }
                                        this.state = 3;
                                        nextScreen = 7;
                                        break keys;
                                    }
                                    break;
                                case 9:
                                    finished = true;
                                    this.state = -3;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            this.state = 0;
                            return;
                        case 3:
                            // Runs the same actions as the confirm key. Each case ends in break
                            // rather than return, so the afterFire step below runs too.
                            fire: switch (nextScreen) {
                                case 1:
                                    confirmListItem();
                                    break;
                                case 2:
                                    {
                                        if (GameData.heroUnlocked[selectedSkill] != 1) {
                                            nextScreen = 3;
                                            break;
                                        }
                                        if (countryChoices != null) {
                                            countryChoices = null;
                                        }
                                        String countryText = Utils.readText("/txt/country.txt");
                                        if (countryText != null) {
                                            countryChoices = Utils.readBytes(countryText, "country" + GameData.countryId);
                                            if (countryChoices == null) {
                                                Utils.log("***MENU\u7c7bcountry_choice\u4e3a\u7a7a***");
                                            }
                                        } else {
                                            Utils.log("***MENU\u7c7bcountry.txt\u4e3a\u7a7a***");
                                        }
                                        clearFlags();
                                        flagStates[0][0] = 1;
                                        currentStage = 0;
                                        GameData.heroId = (byte) (selectedSkill + 1);
                                        if (GameData.heroId == 14) {
                                            GameData.heroId = 0;
                                        }
                                        nextScreen = 6;
                                        break;
                                    }
                                case 3:
                                    buyHeroLabels = null;
                                    if (buyHeroInfo != null) {
                                        switch (selectedSkill) {
                                            case 3:
                                                if (GameData.points - cost >= 0) {
                                                    if (GameData.unlockFlags[1] == 0) {
                                                        buyHeroLabels = Utils.wrapText(buyHeroInfo[2], Utils.playerLevel);
                                                        nextScreen = 5;
                                                        break;
                                                    }
                                                    GameData.points -= cost;
                                                    GameData.heroUnlocked[selectedSkill] = 1;
                                                    nextScreen = 4;
                                                    break;
                                                }
                                                buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                                nextScreen = 5;
                                                break;
                                            case 7:
                                                if (GameData.points - cost >= 0) {
                                                    if (GameData.unlockFlags[0] == 0) {
                                                        buyHeroLabels = Utils.wrapText(buyHeroInfo[3], Utils.playerLevel);
                                                        nextScreen = 5;
                                                        break;
                                                    }
                                                    GameData.points -= cost;
                                                    GameData.heroUnlocked[selectedSkill] = 1;
                                                    nextScreen = 4;
                                                    break;
                                                }
                                                buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                                nextScreen = 5;
                                                break;
                                            case 11:
                                                if (GameData.points - cost >= 0) {
                                                    if (GameData.unlockFlags[2] == 0) {
                                                        buyHeroLabels = Utils.wrapText(buyHeroInfo[4], Utils.playerLevel);
                                                        nextScreen = 5;
                                                        break;
                                                    }
                                                    GameData.points -= cost;
                                                    GameData.heroUnlocked[selectedSkill] = 1;
                                                    nextScreen = 4;
                                                    break;
                                                }
                                                buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                                nextScreen = 5;
                                                break;
                                            case 12:
                                                if (GameData.points - cost >= 0) {
                                                    if (GameData.unlockFlags[0] != 0 && GameData.unlockFlags[1] != 0
                                                            && GameData.unlockFlags[2] != 0) {
                                                        GameData.points -= cost;
                                                        GameData.heroUnlocked[selectedSkill] = 1;
                                                        nextScreen = 4;
                                                        break;
                                                    }
                                                    buyHeroLabels = Utils.wrapText(buyHeroInfo[5], Utils.playerLevel);
                                                    nextScreen = 5;
                                                    break;
                                                }
                                                buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                                nextScreen = 5;
                                                break;
                                            default:
                                                if (GameData.points - cost >= 0) {
                                                    GameData.points -= cost;
                                                    GameData.heroUnlocked[selectedSkill] = 1;
                                                    nextScreen = 4;
                                                    break;
                                                }
                                                buyHeroLabels = Utils.wrapText(buyHeroInfo[1], Utils.playerLevel);
                                                nextScreen = 5;
                                                break;
                                        }
                                    }
                                    break;
                                case 4:
                                case 5:
                                    nextScreen = 2;
                                    break;
                                case 6:
                                    {
                                        GameData.countryChoice = countryChoices[currentStage + 1];
                                        String buyText = Utils.readText("txt/buy.txt");
                                        if (buyText != null) {
                                            GameData.aniPath = null;
                                            GameData.roleAniImg = null;
                                            if (GameData.heroId > 0) {
                                                String[] roleInfo = Utils.readStrings(buyText, "hero" + GameData.heroId,
                                                        "end", "=");
                                                if (roleInfo != null) {
                                                    GameData.aniPath = roleInfo[3];
                                                } else {
                                                    Utils.log("***MENU\u7c7baniPath\u4e3a\u7a7a***");
                                                }
                                                GameData.roleAniImg = Utils.readList(buyText,
                                                        "hero" + GameData.heroId + "img");
                                                if (GameData.roleAniImg == null) {
                                                    Utils.log("***MENU\u7c7bGameData.role_aniIMG\u4e3a\u7a7a***");
                                                }
                                            }
                                        } else {
                                            Utils.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                        }
                                        if (GameData.heroStats != null) {
                                            GameData.heroStats[GameData.heroId][0] = GameData.heroStats[GameData.heroId][4];
                                            GameData.heroStats[GameData.heroId][1] = GameData.heroStats[GameData.heroId][5];
                                        }
                                        nextScreen = 7;
                                        break;
                                    }
                                case 9:
                                    switch (choiceIndex) {
                                        case 0:
                                            nextScreen = 10;
                                            returnState = this.state;
                                            this.state = 10;
                                            break fire;
                                        case 1:
                                            if (listItems != null) {
                                                if (listMenu == null) {
                                                    listMenu = new ListView();
                                                    listMenu.setup(listItems, aboutRegion, aboutPositions, 1, 15);
                                                }
                                                nextScreen = 11;
                                            }
                                            break fire;
                                        case 2:
                                            gridCursorIndex = GameData.equippedWeapon[GameData.heroId];
                                            nextScreen = 12;
                                            break fire;
                                        case 3:
                                            gridCol = 0;
                                            nextScreen = 13;
                                            break fire;
                                        case 4:
                                            if (GameData.unlocked[4]) {
                                                statCaps[0] = 9999;
                                                statCaps[1] = 9999;
                                                statCaps[2] = 999;
                                                statCaps[3] = 999;
                                            } else {
                                                statCaps[0] = 5000;
                                                statCaps[1] = 5000;
                                                statCaps[2] = 500;
                                                statCaps[3] = 500;
                                            }
                                            recalcStats();
                                            nextScreen = 14;
                                            break fire;
                                        case 5:
                                            GameData.saveGame();
                                            finished = true;
                                            nextScreen = 0;
                                            break fire;
                                        case 6:
                                            nextScreen = 15;
                                            break fire;
                                        default:
                                            break fire;
                                    }
                                case 10:
                                case 11:
                                    if (listMenu != null) {
                                        listMenu = null;
                                    }
                                    nextScreen = 9;
                                    break;
                                case 12:
                                    if (GameData.weaponNames[GameData.heroId][gridCursorIndex] != null
                                            && GameData.weaponPowers[GameData.heroId][gridCursorIndex] > 0) {
                                        gemSlot = 0;
                                        GameData.equippedWeapon[GameData.heroId] = gridCursorIndex;
                                        nextScreen = 30;
                                    }
                                    if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] == -2) {
                                        currentText = null;
                                        currentText = Utils.wrapText("\u8bf7\u5728\u201c\u9526\u56ca\u5999\u8ba1\u201d\u4e2d\u6b66\u5668\u9274\u5b9a\u540e\u518d\u6b21\u88c5\u5907\u8be5\u6b66\u5668\uff01",
                                                Utils.playerLevel);
                                        nextScreen = 43;
                                    }
                                    break;
                                case 13:
                                    {
                                        byte skillCount = 0;
                                        for (byte i = 0; i < GameData.skillList[GameData.heroId].length
                                                && GameData.skillList[GameData.heroId][i] > -1; i++) {
                                            skillCount++;
                                        }
                                        equippedSkillIds = null;
                                        equippedSkillIds = new byte[skillCount + 1];
                                        equippedSkillIds[skillCount] = -1;
                                        for (byte i = 0; i < GameData.skillList[GameData.heroId].length
                                                && GameData.skillList[GameData.heroId][i] > -1; i++) {
                                            equippedSkillIds[i] = GameData.skillList[GameData.heroId][i];
                                        }
                                        skillChoice = 0;
                                        nextScreen = 34;
                                        break;
                                    }
                                case 14:
                                    switch (statIndex) {
                                        case 0:
                                        case 1:
                                            if (GameData.heroStats[GameData.heroId][statIndex + 4] < statCaps[statIndex]) {
                                                if (GameData.points >= GameData.heroStats[GameData.heroId][statIndex + 4] / 25) {
                                                    GameData.points -= GameData.heroStats[GameData.heroId][statIndex + 4] / 25;
                                                    GameData.heroStats[GameData.heroId][statIndex + 4] += 100;
                                                    if (GameData.heroStats[GameData.heroId][statIndex + 4] > statCaps[statIndex]) {
                                                        GameData.heroStats[GameData.heroId][statIndex + 4] = statCaps[statIndex];
                                                    }
                                                    updateStatText();
                                                    break fire;
                                                }
                                                statusText = "\u70b9\u6570\u4e0d\u591f\uff01";
                                                break fire;
                                            }
                                            statusText = statNames[statIndex] + "\u5df2\u8fbe\u5230\u6700\u5927\u503c\uff01";
                                            break fire;
                                        case 2:
                                            if (GameData.heroStats[GameData.heroId][statIndex] < statCaps[statIndex]) {
                                                if (GameData.points >= GameData.heroStats[GameData.heroId][statIndex] >> 1) {
                                                    GameData.points -= GameData.heroStats[GameData.heroId][statIndex] >> 1;
                                                    GameData.heroStats[GameData.heroId][statIndex] += 10;
                                                    if (GameData.heroStats[GameData.heroId][statIndex] > statCaps[statIndex]) {
                                                        GameData.heroStats[GameData.heroId][statIndex] = statCaps[statIndex];
                                                    }
                                                    updateStatText();
                                                    break fire;
                                                }
                                                statusText = "\u70b9\u6570\u4e0d\u591f\uff01";
                                                break fire;
                                            }
                                            statusText = statNames[statIndex] + "\u5df2\u8fbe\u5230\u6700\u5927\u503c\uff01";
                                            break fire;
                                        case 3:
                                            if (GameData.heroStats[GameData.heroId][statIndex] < statCaps[statIndex]) {
                                                if (GameData.points >= GameData.heroStats[GameData.heroId][statIndex] >> 1) {
                                                    GameData.points -= GameData.heroStats[GameData.heroId][statIndex] >> 1;
                                                    GameData.heroStats[GameData.heroId][statIndex] += 5;
                                                    if (GameData.heroStats[GameData.heroId][statIndex] > statCaps[statIndex]) {
                                                        GameData.heroStats[GameData.heroId][statIndex] = statCaps[statIndex];
                                                    }
                                                    updateStatText();
                                                    break fire;
                                                }
                                                statusText = "\u70b9\u6570\u4e0d\u591f\uff01";
                                                break fire;
                                            }
                                            statusText = statNames[statIndex] + "\u5df2\u8fbe\u5230\u6700\u5927\u503c\uff01";
                                            break fire;
                                        default:
                                            break fire;
                                    }
                                case 15:
                                    if (GameData.points >= barXY[coinCount]) {
                                        switch (coinCount) {
                                            case 0:
                                            case 1:
                                            case 2:
                                                currentText = null;
                                                currentText = Utils.wrapText(Utils.smsMsgs[coinCount], Utils.playerLevel);
                                                confirmCount = 0;
                                                nextScreen = 50;
                                                break fire;
                                            case 3:
                                                gridCursorIndex = 0;
                                                nextScreen = 45;
                                                break fire;
                                            case 4:
                                            case 7:
                                                if (businessInfos != null) {
                                                    if (currentText != null) {
                                                        currentText = null;
                                                    }
                                                    currentText = Utils.wrapText(businessInfos[coinCount], Utils.playerLevel);
                                                    nextScreen = 16;
                                                }
                                                break fire;
                                            case 5:
                                                nextScreen = 23;
                                                break fire;
                                            case 6:
                                                nextScreen = 28;
                                                break fire;
                                            case 8:
                                                nextScreen = 19;
                                                break fire;
                                            case 9:
                                                nextScreen = 54;
                                                break fire;
                                            default:
                                                break fire;
                                        }
                                    }
                                    currentText = null;
                                    currentText = Utils.wrapText("\u70b9\u6570\u4e0d\u591f\uff01", Utils.playerLevel);
                                    nextScreen = 18;
                                    break;
                                case 16:
                                    {
                                        isFullRepaint = false;
                                        String buyText = Utils.readText("txt/buy.txt");
                                        if (buyText == null) {
                                            Utils.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                        } else {
                                            GameData.points -= barXY[coinCount];
                                            purchase: switch (coinCount) {
                                                case 4:
                                                    {
                                                        short[] rdmg = Utils.readShorts(buyText, "rdm1", "end", "=");
                                                        if (rdmg != null) {
                                                            weaponPower = (short) Utils.randomInt(1, rdmg[0]);
                                                        } else {
                                                            Utils.log("***\u83b7\u53d6\u540d\u5c06\u6b66\u5668\u7684\u968f\u673a\u8303\u56f4\u4e3a\u7a7a***");
                                                        }
                                                        byte weaponIndex = 0;
                                                        paused = true;
                                                        String[] weapon;
                                                        if (GameData.heroId == 0) {
                                                            weaponIndex = (byte) Utils.randomInt(1, 4);
                                                            weapon = Utils.readStrings(buyText, "soldiers" + weaponIndex,
                                                                    "end", "=");
                                                        } else {
                                                            weapon = Utils.readStrings(buyText, "hero" + GameData.heroId,
                                                                    "end", "=");
                                                        }
                                                        if (rdmg != null && weapon != null) {
                                                            byte tier = 1;
                                                            while (true) {
                                                                if (tier >= rdmg.length) {
                                                                    break purchase;
                                                                }
                                                                if (weaponPower <= rdmg[tier]) {
                                                                    weaponName = weapon[tier - 1];
                                                                    levelCount = (byte) (tier - 1);
                                                                    if (GameData.heroId == 0) {
                                                                        weaponLevel = (byte) (weaponIndex - 1);
                                                                    } else {
                                                                        weaponLevel = 0;
                                                                    }
                                                                    byte slot = 0;
                                                                    while (slot < GameData.weaponPowers[GameData.heroId].length) {
                                                                        if (GameData.weaponPowers[GameData.heroId][slot] != -1) {
                                                                            slot++;
                                                                            continue;
                                                                        }
                                                                        GameData.weaponPowers[GameData.heroId][slot] = weaponPower;
                                                                        GameData.weaponNames[GameData.heroId][slot] = weaponName;
                                                                        GameData.weaponTypes[GameData.heroId][slot] = weaponLevel;
                                                                        GameData.weaponLevels[GameData.heroId][slot] = levelCount;
                                                                        GameData.weaponGems[GameData.heroId][slot][0] = 1;
                                                                        paused = false;
                                                                        break;
                                                                    }
                                                                    currentText = null;
                                                                    currentText = Utils.wrapText("\u83b7\u5f97\u6b66\u5668\uff1a"
                                                                            + weapon[tier - 1] + "\uff0c\u653b\u51fb+" + weaponPower,
                                                                            Utils.playerLevel);
                                                                    nextScreen = 17;
                                                                    break purchase;
                                                                }
                                                                tier++;
                                                            }
                                                        }
                                                        Utils.log("***MENU\u7c7brdm1 || weapon\u4e3a\u7a7a***");
                                                        break;
                                                    }
                                                case 7:
                                                    GameData.food += 2000;
                                                    currentText = null;
                                                    currentText = Utils.wrapText("\u6536\u8d2d\u5175\u7cae\u6210\u529f\uff01\u5175\u7cae\u589e\u52a02000\uff01",
                                                            Utils.playerLevel);
                                                    nextScreen = 17;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        isFullRepaint = true;
                                        break;
                                    }
                                case 17:
                                case 18:
                                case 22:
                                case 27:
                                    currentText = null;
                                    nextScreen = 15;
                                    if (paused) {
                                        paused = false;
                                        gridCursorIndex = 0;
                                        nextScreen = 20;
                                    } else if (gemAcquired) {
                                        gemAcquired = false;
                                        nextScreen = 25;
                                    }
                                    if (confirmed) {
                                        if (cancelled) {
                                            cancelled = false;
                                            closeGemReward();
                                            break;
                                        }
                                        closeWeaponReward();
                                    }
                                    break;
                                case 19:
                                    if (!GameData.unlocked[inputState] && Utils.smsMsgs != null) {
                                        currentText = null;
                                        currentText = Utils.wrapText(Utils.smsMsgs[3], Utils.playerLevel);
                                        confirmCount = 0;
                                        nextScreen = 47;
                                    }
                                    break;
                                case 20:
                                    currentText = null;
                                    currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u6b66\u5668\uff1f", Utils.playerLevel);
                                    nextScreen = 21;
                                    break;
                                case 21:
                                    if (confirmed) {
                                        if (GameData.equippedWeapon[GameData.heroId] != gridCursorIndex) {
                                            GameData.weaponNames[GameData.heroId][gridCursorIndex] = "";
                                            GameData.weaponPowers[GameData.heroId][gridCursorIndex] = -2;
                                            GameData.weaponTypes[GameData.heroId][gridCursorIndex] = -2;
                                            GameData.weaponLevels[GameData.heroId][gridCursorIndex] = -2;
                                            GameData.hiddenWeaponNames[GameData.heroId][gridCursorIndex] = GameData.rewardWeaponNames[bonusCount - 1];
                                            GameData.hiddenWeaponPowers[GameData.heroId][gridCursorIndex] = GameData.rewardWeaponPowers[bonusCount - 1];
                                            GameData.hiddenWeaponTypes[GameData.heroId][gridCursorIndex] = GameData.rewardWeaponTypes[bonusCount - 1];
                                            GameData.hiddenWeaponLevels[GameData.heroId][gridCursorIndex] = GameData.rewardWeaponLevels[bonusCount - 1];
                                        } else {
                                            currentText = null;
                                            currentText = Utils.wrapText("\u672a\u9274\u5b9a\u6b66\u5668\u4e0d\u80fd\u66ff\u6362\u5df2\u88c5\u5907\u7684\u6b66\u5668\uff01",
                                                    Utils.playerLevel);
                                            nextScreen = 44;
                                        }
                                    } else {
                                        GameData.weaponNames[GameData.heroId][gridCursorIndex] = weaponName;
                                        GameData.weaponPowers[GameData.heroId][gridCursorIndex] = weaponPower;
                                        GameData.weaponTypes[GameData.heroId][gridCursorIndex] = weaponLevel;
                                        GameData.weaponLevels[GameData.heroId][gridCursorIndex] = levelCount;
                                    }
                                    if (nextScreen != 44) {
                                        for (byte i = 0; i < GameData.weaponGems[GameData.heroId][gridCursorIndex].length; i++) {
                                            GameData.weaponGems[GameData.heroId][gridCursorIndex][i] = -1;
                                        }
                                        if (confirmed) {
                                            GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = -2;
                                        } else {
                                            GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = 1;
                                        }
                                        if (confirmed) {
                                            closeWeaponReward();
                                            break;
                                        }
                                        currentText = null;
                                        nextScreen = 15;
                                    }
                                    break;
                                case 23:
                                    if (businessInfos != null) {
                                        if (currentText != null) {
                                            currentText = null;
                                        }
                                        currentText = Utils.wrapText(businessInfos[coinCount], Utils.playerLevel);
                                        nextScreen = 24;
                                    }
                                    break;
                                case 24:
                                    {
                                        String buyText = Utils.readText("txt/buy.txt");
                                        if (buyText == null) {
                                            Utils.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                            break;
                                        }
                                        GameData.points -= barXY[coinCount];
                                        short[] rtgem = Utils.readShorts(buyText, "rdm3", "end", "=");
                                        if (rtgem != null) {
                                            if (alertState != 4) {
                                                damageValue = (byte) Utils.randomInt(1, rtgem[0]);
                                            } else {
                                                damageValue = 0;
                                            }
                                        } else {
                                            Utils.log("***\u83b7\u53d6\u5b9d\u77f3\u9644\u52a0\u503c\u968f\u673a\u8303\u56f4\u4e3a\u7a7a***");
                                        }
                                        gemAcquired = true;
                                        for (byte i = 0; i < GameData.gemBag[GameData.heroId].length; i++) {
                                            if (GameData.gemBag[GameData.heroId][i] == -1) {
                                                GameData.gemBag[GameData.heroId][i] = alertState;
                                                GameData.gemBonus[GameData.heroId][i] = damageValue;
                                                gemAcquired = false;
                                                break;
                                            }
                                        }
                                        if (gemNames != null) {
                                            currentText = null;
                                            if (damageValue != 0) {
                                                currentText = Utils.wrapText("\u5f97\u5230" + gemNames[alertState] + ","
                                                        + gemDescs[alertState] + "+" + damageValue + "\uff01", Utils.playerLevel);
                                            } else {
                                                currentText = Utils.wrapText("\u5f97\u5230" + gemNames[alertState] + ","
                                                        + gemDescs[alertState] + "\uff01", Utils.playerLevel);
                                            }
                                            nextScreen = 17;
                                        }
                                        break;
                                    }
                                case 25:
                                    currentText = null;
                                    currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u5b9d\u77f3\uff1f", Utils.playerLevel);
                                    nextScreen = 26;
                                    break;
                                case 26:
                                    if (confirmed) {
                                        GameData.gemBag[GameData.heroId][bagCursor] = GameData.rewardGems[bonusCount - 1];
                                        GameData.gemBonus[GameData.heroId][bagCursor] = GameData.rewardGemBonus[bonusCount - 1];
                                        closeGemReward();
                                        break;
                                    }
                                    GameData.gemBag[GameData.heroId][bagCursor] = alertState;
                                    GameData.gemBonus[GameData.heroId][bagCursor] = damageValue;
                                    nextScreen = 15;
                                    break;
                                case 28:
                                    currentText = null;
                                    if (GameData.skillLearned[GameData.heroId][gridSize]) {
                                        currentText = Utils.wrapText("\u5df2\u4e60\u5f97\u8be5\u6280\u80fd\uff01", Utils.playerLevel);
                                    } else {
                                        currentText = Utils.wrapText("\u662f\u5426\u8d2d\u4e70\u8be5\u6280\u80fd\uff1f", Utils.playerLevel);
                                    }
                                    nextScreen = 29;
                                    break;
                                case 29:
                                    if (GameData.skillLearned[GameData.heroId][gridSize]) {
                                        nextScreen = 28;
                                        break;
                                    }
                                    GameData.points -= barXY[coinCount];
                                    for (byte i = 0; i < GameData.skillList[GameData.heroId].length; i++) {
                                        if (GameData.skillList[GameData.heroId][i] == -1) {
                                            GameData.skillList[GameData.heroId][i] = gridSize;
                                            break;
                                        }
                                    }
                                    GameData.skillLearned[GameData.heroId][gridSize] = true;
                                    currentText = null;
                                    currentText = Utils.wrapText("\u4e60\u5f97\u6280\u80fd\uff1a" + skillNames[gridSize] + "\uff01",
                                            Utils.playerLevel);
                                    nextScreen = 17;
                                    break;
                                case 30:
                                    bagCursor = 0;
                                    nextScreen = 31;
                                    break;
                                case 31:
                                    if (GameData.gemBag[GameData.heroId][bagCursor] > -1) {
                                        currentText = null;
                                        if (GameData.gemBag[GameData.heroId][bagCursor] == 4) {
                                            if (GameData.weaponGems[GameData.heroId][gridCursorIndex][0] >= 4) {
                                                currentText = Utils.wrapText("\u8be5\u6b66\u5668\u9576\u5d4c\u5b9d\u77f3\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650\uff01",
                                                        Utils.playerLevel);
                                            } else {
                                                currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u7194\u5408\u8be5\u5b9d\u77f3\uff1f",
                                                        Utils.playerLevel);
                                            }
                                            nextScreen = 33;
                                            break;
                                        }
                                        if (GameData.weaponGems[GameData.heroId][gridCursorIndex][gemSlot + 1] > -1) {
                                            currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u5b9d\u77f3\uff1f",
                                                    Utils.playerLevel);
                                            nextScreen = 32;
                                            break;
                                        }
                                        currentText = Utils.wrapText("\u662f\u5426\u786e\u8ba4\u9576\u5d4c\u8be5\u5b9d\u77f3\uff1f", Utils.playerLevel);
                                        nextScreen = 32;
                                    }
                                    break;
                                case 32:
                                    GameData.weaponGems[GameData.heroId][gridCursorIndex][gemSlot + 1] = GameData.gemBag[GameData.heroId][bagCursor];
                                    GameData.weaponGems[GameData.heroId][gridCursorIndex][gemSlot + 5] = GameData.gemBonus[GameData.heroId][bagCursor];
                                    GameData.gemBag[GameData.heroId][bagCursor] = -1;
                                    GameData.gemBonus[GameData.heroId][bagCursor] = -1;
                                    nextScreen = 30;
                                    break;
                                case 33:
                                    if (GameData.weaponGems[GameData.heroId][gridCursorIndex][0] < 4) {
                                        GameData.weaponGems[GameData.heroId][gridCursorIndex][0]++;
                                        GameData.gemBag[GameData.heroId][bagCursor] = -1;
                                        GameData.gemBonus[GameData.heroId][bagCursor] = -1;
                                        nextScreen = 30;
                                        break;
                                    }
                                    nextScreen = 31;
                                    break;
                                case 34:
                                    GameData.skillSlots[GameData.heroId][gridCol] = equippedSkillIds[skillChoice];
                                    nextScreen = 13;
                                    break;
                                case 35:
                                    nextScreen = 8;
                                    break;
                                case 36:
                                    bgImage = null;
                                    nextScreen = 8;
                                    refreshMap();
                                    if (isStageCleared()) {
                                        nextScreen = 37;
                                    }
                                    break;
                                case 37:
                                    nextScreen = 38;
                                    break;
                                case 39:
                                    {
                                        confirmed = true;
                                        byte slot = 0;
                                        while (slot < GameData.weaponPowers[GameData.heroId].length) {
                                            if (GameData.weaponPowers[GameData.heroId][slot] != -1) {
                                                slot++;
                                                continue;
                                            }
                                            GameData.weaponNames[GameData.heroId][slot] = "";
                                            GameData.weaponPowers[GameData.heroId][slot] = -2;
                                            GameData.weaponTypes[GameData.heroId][slot] = -2;
                                            GameData.weaponLevels[GameData.heroId][slot] = -2;
                                            GameData.weaponGems[GameData.heroId][slot][0] = -2;
                                            GameData.hiddenWeaponNames[GameData.heroId][slot] = GameData.rewardWeaponNames[bonusCount - 1];
                                            GameData.hiddenWeaponPowers[GameData.heroId][slot] = GameData.rewardWeaponPowers[bonusCount - 1];
                                            GameData.hiddenWeaponTypes[GameData.heroId][slot] = GameData.rewardWeaponTypes[bonusCount - 1];
                                            GameData.hiddenWeaponLevels[GameData.heroId][slot] = GameData.rewardWeaponLevels[bonusCount - 1];
                                            confirmed = false;
                                            break;
                                        }
                                        if (confirmed) {
                                            gridCursorIndex = 0;
                                            nextScreen = 20;
                                            break;
                                        }
                                        closeWeaponReward();
                                        break;
                                    }
                                case 40:
                                    confirmed = true;
                                    for (byte i = 0; i < GameData.gemBag[GameData.heroId].length; i++) {
                                        if (GameData.gemBag[GameData.heroId][i] == -1) {
                                            GameData.gemBag[GameData.heroId][i] = GameData.rewardGems[bonusCount - 1];
                                            GameData.gemBonus[GameData.heroId][i] = GameData.rewardGemBonus[bonusCount - 1];
                                            confirmed = false;
                                            break;
                                        }
                                    }
                                    if (confirmed) {
                                        cancelled = true;
                                        gridCursorIndex = 0;
                                        nextScreen = 25;
                                        break;
                                    }
                                    closeGemReward();
                                    break;
                                case 41:
                                    closeWeaponReward();
                                    break;
                                case 42:
                                    closeGemReward();
                                    break;
                                case 43:
                                    nextScreen = 12;
                                    break;
                                case 44:
                                    nextScreen = 20;
                                    break;
                                case 45:
                                    currentText = null;
                                    if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] == -2) {
                                        if (GameData.points >= barXY[coinCount]) {
                                            currentText = Utils.wrapText(businessInfos[coinCount], Utils.playerLevel);
                                        } else {
                                            currentText = Utils.wrapText("\u70b9\u6570\u4e0d\u591f\uff01", Utils.playerLevel);
                                        }
                                        nextScreen = 46;
                                        break;
                                    }
                                    if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] > 0) {
                                        currentText = Utils.wrapText("\u8be5\u6b66\u5668\u4e0d\u9700\u8981\u9274\u5b9a\uff01", Utils.playerLevel);
                                        nextScreen = 46;
                                    }
                                    break;
                                case 46:
                                    if (GameData.points >= barXY[coinCount]) {
                                        if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] == -2) {
                                            GameData.points -= barXY[coinCount];
                                            GameData.weaponNames[GameData.heroId][gridCursorIndex] = GameData.hiddenWeaponNames[GameData.heroId][gridCursorIndex];
                                            GameData.weaponPowers[GameData.heroId][gridCursorIndex] = GameData.hiddenWeaponPowers[GameData.heroId][gridCursorIndex];
                                            GameData.weaponTypes[GameData.heroId][gridCursorIndex] = GameData.hiddenWeaponTypes[GameData.heroId][gridCursorIndex];
                                            GameData.weaponLevels[GameData.heroId][gridCursorIndex] = GameData.hiddenWeaponLevels[GameData.heroId][gridCursorIndex];
                                            for (byte i = 0; i < GameData.weaponGems[GameData.heroId][gridCursorIndex].length; i++) {
                                                GameData.weaponGems[GameData.heroId][gridCursorIndex][i] = -1;
                                            }
                                            GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = 1;
                                            currentText = null;
                                            currentText = Utils.wrapText("\u9274\u5b9a\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a"
                                                    + GameData.weaponNames[GameData.heroId][gridCursorIndex] + ",\u653b+"
                                                    + GameData.weaponPowers[GameData.heroId][gridCursorIndex] + "!", Utils.playerLevel);
                                            break;
                                        }
                                        nextScreen = 45;
                                        break;
                                    }
                                    nextScreen = 45;
                                    break;
                                case 47:
                                    if (confirmCount > 0) {
                                        confirmCount = 0;
                                        GameData.playSound(3);
                                        delayTicks = 10;
                                        nextScreen = 48;
                                        break;
                                    }
                                    currentText = null;
                                    currentText = Utils.wrapText(Utils.msg1Lines[3], Utils.playerLevel);
                                    confirmCount++;
                                    break;
                                case 49:
                                    nextScreen = 19;
                                    break;
                                case 50:
                                    if (confirmCount > 0) {
                                        confirmCount = 0;
                                        GameData.playSound(coinCount);
                                        delayTicks = 10;
                                        nextScreen = 51;
                                        break;
                                    }
                                    currentText = null;
                                    currentText = Utils.wrapText(Utils.msg1Lines[coinCount], Utils.playerLevel);
                                    confirmCount++;
                                    break;
                                case 52:
                                    nextScreen = 15;
                                    break;
                                case 53:
                                    if (settingsMode == 1) {
                                        switch (optionIndex) {
                                            case 0:
                                                applyDifficulty();
                                                break fire;
                                            case 1:
                                                applyKeySetting();
                                                break fire;
                                            case 2:
                                                if (musicSetting == 0) {
                                                    GameData.playSound(GameData.musicId);
                                                } else {
                                                    GameData.stopSound();
                                                }
                                                settingsMode = 3;
                                                break fire;
                                            default:
                                                break fire;
                                        }
                                    }
                                    closeSettings();
                                    break;
                                case 54:
                                    if (subScreen != null) {
                                        subScreen.handleKey(key);
                                    }
                                    break;
                                case 55:
                                    listMenu = null;
                                    nextScreen = 8;
                                    break;
                                default:
                                    break;
                            }
                            // The center key acts on the resulting nextScreen a second time within
                            // the same press. If the screen is now 8, the press also tries a march
                            // to the cursor cell, so screens 35, 36 and 55 return to the map and
                            // march at once. If it is now 38, showEnding runs immediately, so
                            // screen 37 reaches the ending in one center press where the confirm
                            // key needs two. On the map itself the center key marches, while the
                            // confirm key opens game menu 9.
                            afterFire: switch (nextScreen) {
                                case 8:
                                    {
                                        // 在地图上向相邻城池行军
                                        byte route = 0;
                                        while (true) {
                                            if (route >= routes.length) {
                                                break keys;
                                            }
                                            if (routes[route][0] == currentCity[0] && routes[route][1] == currentCity[1]) {
                                                // routes[0].length is taken as the width of every
                                                // row, so all rows must be that long. The body reads
                                                // step + 1, so a row needs an even length or a -1
                                                // before its end.
                                                for (byte step = 2; step < routes[0].length && routes[route][step] != -1; step += 2) {
                                                    // Each march costs 100 food. This is checked before
                                                    // any neighbour is compared, so with less than 100
                                                    // food nothing moves.
                                                    if (GameData.food - 100 >= 0) {
                                                        // The target cell belongs to another country (its
                                                        // mapGrid value differs from
                                                        // GameData.playerCountry), so this starts a battle.
                                                        // An own cell is handled below as a plain move.
                                                        if (mapGrid[mapCursor[0]][mapCursor[1]] != GameData.playerCountry
                                                                && routes[route][step] == mapCursor[0]
                                                                && routes[route][step + 1] == mapCursor[1] && cityNames != null) {
                                                            // Input stays held from here on. The battle setup
                                                            // below still finishes in this press.
                                                            isFullRepaint = false;
                                                            // cityNames is indexed by routes row, so the
                                                            // target's name is the one on the row whose origin
                                                            // is the target cell. If no row starts there,
                                                            // targetCityName keeps its previous value.
                                                            for (byte other = 0; other < routes.length; other++) {
                                                                if (routes[other][0] == mapCursor[0] && routes[other][1] == mapCursor[1]) {
                                                                    GameData.targetCityName = cityNames[other];
                                                                    break;
                                                                }
                                                            }
                                                            GameData.food -= 100;
                                                            // GameData receives these very array objects, so a
                                                            // later change made through either side is seen by
                                                            // both.
                                                            GameData.mapGrid = null;
                                                            GameData.mapGrid = mapGrid;
                                                            GameData.mapCursor = null;
                                                            GameData.mapCursor = mapCursor;
                                                            GameData.currentCity = null;
                                                            GameData.currentCity = currentCity;
                                                            // The battle returns to this state with 7 as the
                                                            // second return value.
                                                            GameData.returnStates[0] = this.state;
                                                            GameData.returnStates[1] = 7;
                                                            // Only heroId 0 picks its animation here, based on
                                                            // the equipped weapon's type t. It reads
                                                            // "soldiers"+(t+1) and "img"+(t+1), then takes the
                                                            // img table row at GameData.countryChoice. Example:
                                                            // type 2 reads "soldiers3" and "img3".
                                                            if (GameData.heroId == 0) {
                                                                String buyText = Utils.readText("txt/buy.txt");
                                                                if (buyText != null) {
                                                                    GameData.aniPath = null;
                                                                    GameData.roleAniImg = null;
                                                                    String[] roleInfo = Utils.readStrings(buyText, "soldiers"
                                                                            + (GameData.weaponTypes[GameData.heroId][GameData.equippedWeapon[GameData.heroId]] + 1),
                                                                            "end", "=");
                                                                    if (roleInfo != null) {
                                                                        GameData.aniPath = roleInfo[3];
                                                                    } else {
                                                                        Utils.log("***MENU\u7c7baniPath\u4e3a\u7a7a***");
                                                                    }
                                                                    String[][] imgTable = Utils.readStringTable(buyText, "img"
                                                                            + (GameData.weaponTypes[GameData.heroId][GameData.equippedWeapon[GameData.heroId]] + 1),
                                                                            "end", "=");
                                                                    if (imgTable != null) {
                                                                        GameData.roleAniImg = imgTable[GameData.countryChoice];
                                                                        if (GameData.roleAniImg == null) {
                                                                            Utils.log("***MENU\u7c7bGameData.role_aniIMG\u4e3a\u7a7a***");
                                                                        }
                                                                    } else {
                                                                        Utils.log("***MENU\u7c7bimgPath\u4e3a\u7a7a***");
                                                                    }
                                                                } else {
                                                                    Utils.log("***MENU\u7c7bbuy.txt1\u4e3a\u7a7a***");
                                                                }
                                                            }
                                                            recalcStats();
                                                            int capital;
                                                            // capitalCells row 1 is used when playerCountry is
                                                            // 2, and row 0 otherwise. Marching onto that cell
                                                            // sets capitalBattle.
                                                            if (GameData.playerCountry == 2) {
                                                                capital = 1;
                                                            } else {
                                                                capital = 0;
                                                            }
                                                            if (capitalCells[capital][0] == mapCursor[0] && capitalCells[capital][1] == mapCursor[1]) {
                                                                GameData.capitalBattle = true;
                                                            }
                                                            if (cursorSprite != null) {
                                                                cursorSprite.setSequence(1);
                                                                cursorSprite.setFrame(0);
                                                                break keys;
                                                            }
                                                            break;
                                                        }
                                                        // Moving inside own territory also costs 100 food.
                                                        // It makes the cursor cell the current city and
                                                        // redraws the map, and it does not start a battle.
                                                        if (mapGrid[mapCursor[0]][mapCursor[1]] == GameData.playerCountry
                                                                && routes[route][step] == mapCursor[0]
                                                                && routes[route][step + 1] == mapCursor[1]) {
                                                            GameData.food -= 100;
                                                            currentCity[0] = mapCursor[0];
                                                            currentCity[1] = mapCursor[1];
                                                            refreshMap();
                                                            break keys;
                                                        }
                                                    }
                                                }
                                                break afterFire;
                                            }
                                            route++;
                                        }
                                    }
                                case 38:
                                    showEnding();
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 4:
                            leaveSubScreen();
                            return;
                        case 5:
                            // The center key in state 5 option mode applies the key setting
                            // whichever option is selected.
                            if (settingsMode == 1) {
                                applyKeySetting();
                                return;
                            }
                            closeSettings();
                            return;
                        case 6:
                            leaveSubScreen();
                            break keys;
                        case 12:
                            this.state = 11;
                            return;
                        default:
                            break keys;
                    }
                default:
                    break;
            }
        }
    }
}
