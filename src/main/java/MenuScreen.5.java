public final class MenuScreen {
    private byte state;
    private byte subState;
    public byte nextScreen;
    private final int[] colors = {13646233, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12135468, 13275167,
            6345409, 2186404, 4960055, 6898352, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12500670};
    private byte command;
    private byte colCount;
    private byte attempts;
    private byte[][] flagStates;
    private byte currentStage;
    private byte heroSelect;
    private byte countryOffset;
    private short cost;
    private String[] buyHeroLabels;
    private String[] buyHeroInfo;
    private String[] currentText;
    private byte[][] itemTable;
    private byte[] levelTable;
    private boolean finished      = false;
    private byte delayTicks;
    private byte confirmCount;
    private byte keyZone;

    /** 按子状态推进菜单逻辑 */
    private void updateState() {
        switch (subState) {
            // 选中关卡：英雄已解锁则进入英雄选择，否则显示 SMS 文本
            case 1:
                GameData.selectedIndex = currentStage;
                if (GameData.heroUnlocked[GameData.selectedIndex]) {
                    heroSelect = 0;
                    subState   = 2;
                } else {
                    // keyZone is 6 plus the stage index, e.g. index 1 gives 7. It selects the
                    // smsMsgs and msg1Lines text and the level loaded in case 10. Cases 12 and 13
                    // send 7 and 8 back to subState 1.
                    keyZone     = 6;
                    keyZone     += GameData.selectedIndex;
                    currentText    = null;
                    currentText = ResourceTools.splitInts(ResourceTools.smsMsgs[keyZone],ResourceTools.playerLevel);
                    confirmCount   = 0;
                    subState       = 10;
                }
                break;

            // 英雄已拥有时加载 buy.txt 中的动画资源，否则进入购买
            case 2:
                // Entries of itemTable are 1-based item ids, and itemOwned is indexed by id minus
                // 1. An entry of 0 would index -1, so every entry reachable by selectedIndex and
                // heroSelect must be at least 1.
                if (GameData.itemOwned[itemTable[GameData.selectedIndex][heroSelect] - 1] != 1) {
                    subState = 3;
                } else {
                    clearFlagStates();
                    flagStates[0][0] = 1;
                    currentStage = 0;
                    GameData.currentHero = itemTable[GameData.selectedIndex][heroSelect];
                    // Hero 14 is stored as 0. The currentHero > 0 check below then skips the
                    // animation lookup, leaving both animation fields null.
                    if (GameData.currentHero == 14) { GameData.currentHero = 0; }
                    String btemp;
                    if ((btemp = ResourceTools.readTextResource("txt/buy.txt")) != null) {
                        // Both fields are reset before loading, so a failed lookup or hero 0 never
                        // keeps the previous hero's animation.
                        GameData.heroAniPath   = null;
                        GameData.heroAniImages = null;
                        if (GameData.currentHero > 0) {
                            String[] atmp;
                            if ((atmp = ResourceTools.extractSection(btemp, "hero" + GameData.currentHero, "end", "=")) != null) {
                                // The animation path is the fourth field of the "heroN" section.
                                GameData.heroAniPath = atmp[3];
                            } else ResourceTools.log("***MENU类aniPath为空***");
                            if ((GameData.heroAniImages = ResourceTools.getStringArray(btemp, "hero" + GameData.currentHero + "img")) == null)
                                ResourceTools.log("***MENU类GameData.role_aniIMG为空***");

                        }
                    } else ResourceTools.log("***MENU类buy.txt为空***");
                    subState = 6;
                }
                break;

            // 购买英雄：检查金币及前置英雄
            case 3:
                // Cleared first so that a successful purchase (subState 4) carries no message left
                // from an earlier attempt.
                buyHeroLabels = null;
                // With no buyHeroInfo nothing is bought and subState stays 3, so this case runs
                // again on the next update.
                if (buyHeroInfo != null) {
                    // The switch is on id minus 1. Item ids 4, 8 and 12 each need one earlier hero
                    // hired (heroHired[1], [0] and [2]), and id 13 needs all three. Any other id
                    // only needs gold.
                    switch (itemTable[GameData.selectedIndex][heroSelect] - 1) {
                        case 3:
                            // Exact gold is enough: with gold 100 and cost 100, the purchase goes
                            // through and leaves 0. Gold is checked before the prerequisite, so
                            // lack of gold is the message shown first (buyHeroInfo[1]). A missing
                            // prerequisite uses entries 2 to 5.
                            if (GameData.gold - cost >= 0) {
                                if (GameData.heroHired[1] == 0) {
                                    buyHeroLabels = ResourceTools.splitInts(buyHeroInfo[2], ResourceTools.playerLevel);
                                    subState      = 5;
                                } else {
                                    GameData.gold -= cost;
                                    GameData.itemOwned[itemTable[GameData.selectedIndex][heroSelect] - 1] = 1;
                                    subState = 4;
                                }
                            } else {
                                buyHeroLabels = ResourceTools.splitInts(buyHeroInfo[1], ResourceTools.playerLevel);
                                subState      = 5;
                            }
                            break;

                        case 7:
                            if (GameData.gold - cost >= 0) {
                                if (GameData.heroHired[0] == 0) {
                                    buyHeroLabels = ResourceTools.splitInts(buyHeroInfo[3], ResourceTools.playerLevel);
                                    subState      = 5;
                                } else {
                                    GameData.gold -= cost;
                                    GameData.itemOwned[itemTable[GameData.selectedIndex][heroSelect] - 1] = 1;
                                    subState = 4;
                                }
                            } else {
                                buyHeroLabels = ResourceTools.splitInts(buyHeroInfo[1], ResourceTools.playerLevel);
                                subState      = 5;
                            }
                            break;

                        case 11:
                            if (GameData.gold - cost >= 0) {
                                if (GameData.heroHired[2] == 0) {
                                    buyHeroLabels = ResourceTools.splitInts(buyHeroInfo[4], ResourceTools.playerLevel);
                                    subState      = 5;
                                } else {
                                    GameData.gold -= cost;
                                    GameData.itemOwned[itemTable[GameData.selectedIndex][heroSelect] - 1] = 1;
                                    subState = 4;
                                }
                            } else {
                                buyHeroLabels = ResourceTools.splitInts(buyHeroInfo[1], ResourceTools.playerLevel);
                                subState      = 5;
                            }
                            break;

                        case 12:
                            if (GameData.gold - cost >= 0) {
                                if (GameData.heroHired[0] == 0 || GameData.heroHired[1] == 0 || GameData.heroHired[2] == 0) { // 前三个未全部雇佣
                                    buyHeroLabels = ResourceTools.splitInts(buyHeroInfo[5], ResourceTools.playerLevel);
                                    subState      = 5;
                                } else {
                                    GameData.gold -= cost;
                                    GameData.itemOwned[itemTable[GameData.selectedIndex][heroSelect] - 1] = 1;
                                    subState = 4;
                                }
                            } else {
                                buyHeroLabels = ResourceTools.splitInts(buyHeroInfo[1], ResourceTools.playerLevel);
                                subState      = 5;
                            }
                            break;

                        default:
                            if (GameData.gold - cost >= 0) {
                                GameData.gold -= cost;
                                GameData.itemOwned[itemTable[GameData.selectedIndex][heroSelect] - 1] = 1;
                                subState = 4;
                            } else {
                                buyHeroLabels = ResourceTools.splitInts(buyHeroInfo[1], ResourceTools.playerLevel);
                                subState      = 5;
                            }
                            break;
                    }
                }
                break;

            // 购买结果显示后回到英雄选择
            case 4:
            case 5:
                subState = 2;
                break;

            case 7:
                // currentLevel is assigned even when it is 1. Level 1 leaves this screen
                // unchanged, so subState 7 repeats on every update.
                if ((GameData.currentLevel = levelTable[GameData.sceneIndex]) != 1) {
					if (GameData.heroTiles != null) {
                		// Entries 4 and 5 of the current hero's row are copied into entries 0 and
                		// 1 before the screen switch.
                		GameData.heroTiles[GameData.currentHero][0] = GameData.heroTiles[GameData.currentHero][4];
                		GameData.heroTiles[GameData.currentHero][1] = GameData.heroTiles[GameData.currentHero][5];
					}
					state        = 3;
                    nextScreen   = 7;
                }
                break;

            case 9:
                finished = true;
                state    = -3;
                break;

            // 先显示第二段文本，再次进入时加载关卡
            case 10:
                // This case runs twice. The first pass shows the msg1Lines text, and the second
                // loads level keyZone and waits 10 ticks in subState 11.
                if (confirmCount > 0) {
                    confirmCount = 0;
                    GameData.loadLevel(keyZone);
                    delayTicks = 10;
                    subState   = 11;
                    return;
                } else {
                    currentText = null;
                    currentText = ResourceTools.splitInts(ResourceTools.msg1Lines[keyZone], ResourceTools.playerLevel);
                    confirmCount++;
                }
                break;

            case 12:
                // keyZone values not listed here leave subState and state unchanged.
                switch (keyZone) {
                    case 7: case 8:
                        subState = 1;
                        break;
                    case 9: case 10: case 11: case 12: case 13: case 14:
                        subState = 6;
                        break;
                    case 15:
                        state      = 3;
                        nextScreen = 1;
                        break;
                }
                break;

            case 13:
                switch (keyZone) {
                    case 7: case 8:
                        subState = 1;
                        break;
                    case 9: case 10: case 11: case 12: case 13: case 14:
                        state    = -3;
                        break;
                    case 15:
                        state      = 3;
                        nextScreen = 1;
                        break;
                }
                break;
        }
    }

    /** 进入选中的关卡；关卡大于 1 且标记未置位时先显示 SMS 文本 */
    private void selectLevel() {
        heroSelect = 0;
        // currentLevel is set before the test, so it holds countryOffset + 1 even when no text is
        // shown. Level 1 never shows the text.
        if ((GameData.currentLevel = (byte) (countryOffset + 1)) > 1 && !GameData.unlockFlags[0]) {
            // keyZone 15 reuses the subState 10 text flow. Cases 12 and 13 route it to state 3
            // with nextScreen 1.
            keyZone = 15;
            currentText = null;
            currentText = ResourceTools.splitInts(ResourceTools.smsMsgs[keyZone], ResourceTools.playerLevel);
            confirmCount = 0;
            state = 1;
            subState = 10;
            return;
        }
        // Only nextScreen is set here, and state is left unchanged.
        nextScreen = 2;
    }
}
