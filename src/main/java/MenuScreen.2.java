import javax.microedition.lcdui.Image;

/**
 * State and resources for the menu and map screen. advanceStage fills these in one step at a time.
 */
public final class MenuScreen {
    private byte selectionState;
    private byte pageState;
    public byte nextScreen;
    private byte cursorIndex;
    // General UI constants
    private final String[] settingLabels = {
            "\u6E38\u620F\u96BE\u5EA6:", //0游戏难度:
            "\u6309\u952E\u8BBE\u7F6E:", //1按键设置:
            "\u97F3\u4E50\u8BBE\u7F6E:"  //2音乐设置:
    };
    /**
     * Its length sets how many counters GameData.unitCounts gets in case 8.
     */
    private final String[] statNames = {
            "\u547D", //命
            "\u6C14", //气
            "\u653B", //攻
            "\u9632" //防
    };
    /**
     * These colour tables hold packed 0xRRGGBB ints.
     */
    private final int[] barColors = {
            9046538, 15884914, 23429, 3461830, 9014395, 16777215, 5141802, 8372036, 14077255
    };
    private final int[] colorPalette = {
            12135468, 13275167, 6345409, 4960055, 2186404
    };
    private final int[] highlightColors = {
            9183007, 9857816, 4229502, 3306533, 1523311
    };
    private final int[] buttonColors = {
            16775065, 16765008, 16751902
    };
    private final int[] colors = {
            13646233, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12135468, 13275167,
            6345409, 2186404, 4960055, 6898352, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12500670
    };
    private final String[] resultLabels = {
            "\u6740\u654C\uFF1A", //0杀敌：
            "\u65A9\u5C06\uFF1A", //1斩将：
            "\u593A\u9635\uFF1A", //2夺阵：
            "\u5168\u533A\u57DF\u5360\u9886\uFF1A", //3全区域占领：
            "\u96BE\u5EA6\u500D\u7387\uFF1A", //4难度倍率：
            "\u83B7\u5F97\u70B9\u6570\uFF1A"  //5获得点数：
    };

    private final byte[] costValues = {1, 20, 10, 100};
    /**
     * After case 4, this is the same array as GameData.savedPos.
     */
    private byte[] cellCode;
    /**
     * [0] is the grid row and [1] the column, as used to index mapGrid and to place the pen.
     */
    private byte[] cursorPos;

    private Image menuBackground;
    private Image backgroundImage;

    private Image gridTileImage;

    private Image gridSelectImage;
    private Image cursorImage;

    private Image yesImage;

    private Image noImage;
    private Image[] frameImages;
    private short[] animPos;

    private byte[] animCounters;
    private byte[] animSequence;
    private byte animPhase;
    private short clipWidth;
    private short clipHeight;
    private boolean dialogOpen;
    private byte command;
    /**
     * Width and height of the grid tile image, set in case 6.
     */
    private byte[] cursorPos2 = {0, 0};
    private byte[][] mapGrid;
    private byte[] cellStep;
    private byte[][] battleGrid;
    private AnimatedSprite dialogWidget;
    private byte cursor;
    private byte menuIndex;
    private byte[] cellBase;
    private byte frameCounter2;
    private String[] cellNames;
    private boolean busy;
    private short[] aboutPositions;
    private MultiPageScroller listMenu;
    private short[] aboutRegion;
    private byte colCount;
    private byte attempts;
    private byte animCycle;
    private byte animTick;
    private AnimatedSprite businessAnimation;
    private Image gameLogoImage;
    private short[][] rowSpans;
    private byte[] cellStepX;
    private byte columnCount;
    private Image choiceImage;
    private short[] scrollPos;
    private byte animStep;
    private byte cursorRow;
    private Image[] itemImages;
    private short[] infoPos;
    private byte battleOffsetY;
    private byte countryIndex;
    private short[] pointsPos;
    /**
     * Filled in case 5 and set back to null in case 6 once rowSpans is built.
     */
    private short[] kingdomXY;
    private Image menuImage;
    private short[] emptyMessagePos;
    private String[] listItems;
    private Image bannerImage;
    private Image enemyImage;
    private byte[][] enemyCoords;
    private Image arrowImage;
    private byte[][] heroSuffix;
    private String[] heroNames2;
    private String flashMessage;
    private boolean flashVisible;
    private Image[] iconImages;
    private short[] barPos;
    private short[] barBounds;
    private short barBottomY;
    private byte statIndex;
    private Image backdropImage;
    private Image falchionImage;
    private Image bookImage;
    private short[] backdropPos;
    private short[] falchionPositions;
    private String[] buyOptions;
    private short[] coinXY;
    private byte coinCount;
    private String[] descriptions;
    private short[] barXY;
    private String[] businessInfos;
    private String[] unlockOptions;
    private String[] tipLines;
    private byte inputState;
    private Image[] iconImages2;
    private short[] bagPositions;
    private byte gridCursorIndex;
    private short[] statCaps;
    private String[] gemNames;
    private byte alertState;
    private String[] gemDescs;
    private short[] bagBounds;
    private byte bagCursor;
    private String[] skillNames;
    private short[] keyXY;
    private byte gridSize;
    private byte currentPlayerId;
    private Image avatarImage;
    private byte mode;
    private AnimatedSprite endAnim;
    private short[] endXY;
    private Image cornerImage;
    private SubScreen subScreen;

    /**
     * Runs one loading step per call, chosen by cursorIndex, then advances it. Case 3 and unknown
     * values only advance. Case 10 sets cursorIndex to -1 so the final increment leaves it at 0
     * and the next call starts over. Most fields are loaded only while still null, so repeated
     * passes keep what is already there.
     */
    private void advanceStage() {
        switch (cursorIndex) {
            case 0:
                busy = false;
                LoadingScreen.load( false);
                ResourceTools.flagSet = true;
                break;
            case 1:
                // Releases sprites, image arrays and the avatar before any of the loading steps
                // below run.
                this.releaseSprites();
                this.releaseImageArrays();
                this.avatarImage = null;
                break;
            case 2:
                // The sub screen is created once and then kept across passes.
                if (subScreen == null) {
                    subScreen = new SubScreen();
                }
                break;
            case 4:
                // Stays {0} when heroList.txt cannot be read. Otherwise, it holds the heroNum
                // values, indexed by hero id.
                byte[] string = {0};
                String string2;
                if ((string2 = ResourceTools.readTextResource("/txt/heroList.txt")) != null) {
                    if (this.heroNames2 == null) {
                        this.heroNames2 = ResourceTools.extractLines(string2, "hero", "end", "=");
                    }
                    if (this.heroNames2 == null) {
                        ResourceTools.log("***MENU\u7C7Bhero_name\u4E3A\u7A7A***");
                    }
                    if ((string = ResourceTools.extractBytes(string2, "heroNum", "end", "=")) == null) {
                        ResourceTools.log("***MENU\u7C7BheroNum\u4E3A\u7A7A***");
                    }
                    short[][] attribute_data;
                    if ((attribute_data = ResourceTools.extractShortRows(string2, "attribute", "end", "=")) == null) {
                        ResourceTools.log("***MENU\u7C7Battribute\u4E3A\u7A7A***");
                    } else {
                        // Every table below is sized by the number of hero rows in attribute_data.
                        // Rows are filled with -1 to mark them as not yet set.
                        if (GameData.attributes == null) {
                            GameData.attributes = new short[attribute_data.length][attribute_data[0].length];
                            for (byte b = 0; b < GameData.attributes.length; b++) {
                                for (byte b2 = 0; b2 < GameData.attributes[b].length; b2++) {
                                    GameData.attributes[b][b2] = -1;
                                }
                            }
                        }
                        // The file row for this hero is copied in only while its first value is
                        // still the -1 marker, so values already in place are kept. The row itself
                        // is assigned, not a copy.
                        if (GameData.attributes[GameData.heroId][0] == -1) {
                            GameData.attributes[GameData.heroId] = attribute_data[GameData.heroId];
                        }
                        if (GameData.heroLevels == null) {
                            GameData.heroLevels = new byte[attribute_data.length];
                            for (byte b = 0; b < GameData.heroLevels.length; b++) {
                                GameData.heroLevels[b] = 0;
                            }
                        }
                        if (GameData.weapons == null) {
                            GameData.weapons = new String[attribute_data.length][6];
                            String[] string3;
                            if ((string3 = ResourceTools.extractLines(string2, "weapon", "end", "=")) == null) {
                                ResourceTools.log("***MENU\u7C7Bweapon\u4E3A\u7A7A***");
                            } else {
                                for (byte b = 0; b < GameData.weapons.length; b++) {
                                    GameData.weapons[b][0] = string3[b];
                                }
                            }
                        }
                        if (GameData.equipSlots == null) {
                            GameData.equipSlots = new byte[attribute_data.length][6];
                            for (byte b = 0; b < GameData.equipSlots.length; b++) {
                                for (byte b2 = 0; b2 < GameData.equipSlots[b].length; b2++) {
                                    // Slot 0 of each hero starts at 0, and the other five slots
                                    // start at -1.
                                    if (b2 == 0) {
                                        GameData.equipSlots[b][b2] = 0;
                                    } else {
                                        GameData.equipSlots[b][b2] = -1;
                                    }
                                }
                            }
                        }
                        if (GameData.skillLevels == null) {
                            GameData.skillLevels = new byte[attribute_data.length][6];
                            for (byte b = 0; b < GameData.skillLevels.length; b++) {
                                for (byte b2 = 0; b2 < GameData.skillLevels[b].length; b2++) {
                                    if (b2 == 0) {
                                        GameData.skillLevels[b][b2] = 0;
                                    } else {
                                        GameData.skillLevels[b][b2] = -1;
                                    }
                                }
                            }
                        }
                        if (GameData.hpValues == null) {
                            GameData.hpValues = new short[attribute_data.length][6];
                            for (byte b = 0; b < GameData.hpValues.length; b++) {
                                for (byte b2 = 0; b2 < GameData.hpValues[b].length; b2++) {
                                    // Slot 0 starts at 100 hit points, and unused slots start at
                                    // -1.
                                    if (b2 == 0) {
                                        GameData.hpValues[b][b2] = 100;
                                    } else {
                                        GameData.hpValues[b][b2] = -1;
                                    }
                                }
                            }
                        }
                        if (GameData.mp == null) {
                            // mp, names, itemIds, status and skillMatrix take their sizes from
                            // hpValues, so hpValues must be allocated before them.
                            GameData.mp = new short[GameData.hpValues.length][GameData.hpValues[0].length];
                            for (byte b = 0; b < GameData.mp.length; b++) {
                                for (byte b2 = 0; b2 < GameData.mp[b].length; b2++) {
                                    GameData.mp[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.names == null) {
                            GameData.names = new String[GameData.hpValues.length][GameData.hpValues[0].length];
                            for (byte b = 0; b < GameData.names.length; b++) {
                                for (byte b2 = 0; b2 < GameData.names[b].length; b2++) {
                                    GameData.names[b][b2] = null;
                                }
                            }
                        }
                        if (GameData.itemIds == null) {
                            GameData.itemIds = new byte[GameData.hpValues.length][GameData.hpValues[0].length];
                            for (byte b = 0; b < GameData.itemIds.length; b++) {
                                for (byte b2 = 0; b2 < GameData.itemIds[b].length; b2++) {
                                    GameData.itemIds[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.status == null) {
                            GameData.status = new byte[GameData.hpValues.length][GameData.hpValues[0].length];
                            for (byte b = 0; b < GameData.status.length; b++) {
                                for (byte b2 = 0; b2 < GameData.status[b].length; b2++) {
                                    GameData.status[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.skillMatrix == null) {
                            GameData.skillMatrix = new byte[GameData.hpValues.length][GameData.hpValues[0].length][9];
                            for (byte b = 0; b < GameData.skillMatrix.length; b++) {
                                for (byte b2 = 0; b2 < GameData.skillMatrix[b].length; b2++) {
                                    for (byte b3 = 0; b3 < GameData.skillMatrix[b][b2].length; b3++) {
                                        // Only the first entry of slot 0 starts at 1. Every other
                                        // entry is -1.
                                        if (b2 == 0 && b3 == 0) {
                                            GameData.skillMatrix[b][b2][b3] = 1;
                                        } else {
                                            GameData.skillMatrix[b][b2][b3] = -1;
                                        }
                                    }
                                }
                            }
                        }
                        if (GameData.equipIds == null) {
                            // Twelve entries per hero row, all starting at -1.
                            GameData.equipIds = new byte[GameData.weapons.length][12];
                            for (byte b = 0; b < GameData.equipIds.length; b++) {
                                for (byte b2 = 0; b2 < GameData.equipIds[b].length; b2++) {
                                    GameData.equipIds[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.weaponIds == null) {
                            // Sized from equipIds, which must therefore be allocated first.
                            GameData.weaponIds = new byte[GameData.equipIds.length][GameData.equipIds[0].length];
                            for (byte b = 0; b < GameData.weaponIds.length; b++) {
                                for (byte b2 = 0; b2 < GameData.weaponIds[b].length; b2++) {
                                    GameData.weaponIds[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.skillBag == null && (GameData.skillBag = ResourceTools.extractByteRows(string2, "skill", "end", "=")) == null) {
                            ResourceTools.log("***MENU\u7C7BGameData.skill_bag\u4E3A\u7A7A***");
                        }
                        // Copies the first four entries of each skill row, so skillBag must be
                        // loaded and have at least four entries per row.
                        if (GameData.bagItems == null) {
                            GameData.bagItems = new byte[attribute_data.length][4];
                            for (byte b = 0; b < GameData.bagItems.length; b++) {
                                for (byte b3 = 0; b3 < GameData.bagItems[b].length; b3++) {
                                    GameData.bagItems[b][b3] = GameData.skillBag[b][b3];
                                }
                            }
                        }
                        if (GameData.learned == null) {
                            GameData.learned = new boolean[GameData.skillBag.length][GameData.skillBag[0].length];
                        }
                        // Runs on every pass. It only sets flags to true and never clears them.
                        // Each row's list of skill ids ends at the first negative value. Every id
                        // must be below the length of the first row, because that length sizes
                        // learned.
                        for (byte b = 0; b < GameData.skillBag.length; b++) {
                            for (byte b3 = 0; b3 < GameData.skillBag[b].length && GameData.skillBag[b][b3] > -1; b3++) {
                                GameData.learned[b][GameData.skillBag[b][b3]] = true;
                            }
                        }
                    }
                } else {
                    ResourceTools.log("***MENU\u7C7BheroList.txt\u4E3A\u7A7A***");
                }
                if (this.cursorPos == null) {
                    this.cursorPos = new byte[2];
                    String string4;
                    if ((string4 = ResourceTools.readTextResource("/txt/grid" + GameData.mapId + ".txt")) != null) {
                        byte[][] power_data;
                        if ((power_data = ResourceTools.extractByteRows(string4, "\u52BF\u529B", "\u7ED3\u675F", "=")) == null) {
                            ResourceTools.log("***MENU\u7C7B\u52BF\u529B\u4E3A\u7A7A***");
                        } else {
                            // Each power row holds a stage number followed by power ids. The break
                            // leaves only the inner loop, so a later row that also lists powerId
                            // overrides the stage.
                            for (byte power_nodes_xyn = 0; power_nodes_xyn < power_data.length; power_nodes_xyn++) {
                                for (byte b4 = 1; b4 < power_data[power_nodes_xyn].length; b4++) {
                                    if (GameData.powerId == power_data[power_nodes_xyn][b4]) {
                                        GameData.stage = power_data[power_nodes_xyn][0];
                                        break;
                                    }
                                }
                            }
                        }
                        if (this.heroSuffix == null) {
                            this.heroSuffix = ResourceTools.extractByteRows(string4, "hero", "end", "=");
                            if (this.heroSuffix == null) {
                                ResourceTools.log("***MENU\u7C7Bhero_suffix\u4E3A\u7A7A***");
                            }
                        }
                        boolean b5 = true;
                        this.currentPlayerId = -1;
                        byte b6 = 0;
                        // Each hero row is read as {hero id, row, column, stage}. A row is used
                        // when the hero id, that hero's entry in heroNum and the stage all match
                        // the current game.
                        while (b6 < this.heroSuffix.length) {
                            if (GameData.heroId == this.heroSuffix[b6][0] && GameData.powerId == string[this.heroSuffix[b6][0]] && GameData.stage == this.heroSuffix[b6][3]) {
                                this.currentPlayerId = this.heroSuffix[b6][0];
                                this.cursorPos[0] = this.heroSuffix[b6][1];
                                this.cursorPos[1] = this.heroSuffix[b6][2];
                                b5 = false;
                                break;
                            }
                            ++b6;
                        }
                        // With no matching hero row, the start cell comes from the "other" rows.
                        // These are indexed by stage - 1, so stage counts from 1.
                        if (b5) {
                            byte[][] other_data;
                            if ((other_data = ResourceTools.extractByteRows(string4, "other", "end", "=")) != null) {
                                this.cursorPos[0] = other_data[GameData.stage - 1][0];
                                this.cursorPos[1] = other_data[GameData.stage - 1][1];
                            } else {
                                ResourceTools.log("***MENU\u7C7Bsuffix\u4E3A\u7A7A***");
                            }
                        }
                        if (GameData.startPos == null) {
                            // This shares the cursorPos array rather than copying it, so later
                            // writes through either name are seen by both.
                            GameData.startPos = this.cursorPos;
                        }
                    } else {
                        ResourceTools.log("***MENU\u7C7Bgrid" + GameData.mapId + ".txt\u4E3A\u7A7A***");
                    }
                }
                // After a grid change, the cursor goes back to the stored start cell. Otherwise,
                // any saved position is used.
                if (GameData.startPos != null && GameData.gridChanged) {
                    this.cursorPos[0] = GameData.startPos[0];
                    this.cursorPos[1] = GameData.startPos[1];
                } else if (GameData.startPos != null && !GameData.gridChanged && GameData.savedPos != null) {
                    if (this.cursorPos == null) {
                        this.cursorPos = new byte[2];
                    }
                    this.cursorPos[0] = GameData.savedPos[0];
                    this.cursorPos[1] = GameData.savedPos[1];
                }
                // cellCode is made once from the cursor, and GameData.savedPos is then pointed at
                // that same array. Later writes to cellCode therefore reach savedPos.
                if (this.cellCode == null) {
                    this.cellCode = new byte[2];
                    this.cellCode[0] = this.cursorPos[0];
                    this.cellCode[1] = this.cursorPos[1];
                    GameData.savedPos = this.cellCode;
                }
                break;
            case 5:
                String string5;
                if ((string5 = ResourceTools.readTextResource("/txt/gameData.txt")) != null) {
                    this.mode = ResourceTools.getByte(string5, "mode");
                    if (GameData.passData == null) {
                        if ((GameData.passData = ResourceTools.getByteArray(string5, "pass")) == null) {
                            ResourceTools.log("***MENU\u7C7BGameData.passData\u4E3A\u7A7A***");
                        }
                    }
                    if (this.endXY == null) {
                        this.endXY = ResourceTools.getShortArray(string5, "hufuXY");
                        if (this.endXY == null) {
                            ResourceTools.log("***MENU\u7C7BhufuXY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.pointsPos == null) {
                        this.pointsPos = ResourceTools.getShortArray(string5, "score");
                        if (this.pointsPos == null) {
                            ResourceTools.log("***MENU\u7C7Bscore_XY\u4E3A\u7A7A***");
                        }
                    }
                    this.columnCount = ResourceTools.getByte(string5, "menu2");
                    // Only logged, so the load goes on. Case 6 divides the logo height by this
                    // count, and a zero there throws ArithmeticException.
                    if (this.columnCount <= 0) {
                        ResourceTools.log("***MENU\u7C7Bmenu2Num\u4E3A\u96F6***");
                    }
                    // kingdomXY is read again on every pass because case 6 moves its y value in
                    // place while building rowSpans and then sets it to null.
                    this.kingdomXY = null;
                    this.kingdomXY = ResourceTools.getShortArray(string5, "word2XY");
                    if (this.kingdomXY == null) {
                        ResourceTools.log("***MENU\u7C7Btemp_XY\u4E3A\u7A7A***");
                    }
                    this.animStep = ResourceTools.getByte(string5, "choiceY");
                    if (this.barPos == null) {
                        this.barPos = ResourceTools.getShortArray(string5, "stoneXY");
                        if (this.barPos == null) {
                            ResourceTools.log("***MENU\u7C7Bstone_XY\u4E3A\u7A7A***");
                        }
                    }
                    // Keeps the stone row's y apart from barPos.
                    this.barBottomY = this.barPos[1];
                    if (this.backdropPos == null) {
                        this.backdropPos = ResourceTools.getShortArray(string5, "equipXY");
                        if (this.backdropPos == null) {
                            ResourceTools.log("***MENU\u7C7Bequip_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.falchionPositions == null) {
                        this.falchionPositions = ResourceTools.getShortArray(string5, "falchionXY");
                        if (this.falchionPositions == null) {
                            ResourceTools.log("***MENU\u7C7BfalchionXY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.buyOptions == null) {
                        this.buyOptions = ResourceTools.getStringArray(string5, "option");
                        if (this.buyOptions == null) {
                            ResourceTools.log("***MENU\u7C7Bbuy_option\u4E3A\u7A7A***");
                        } else if (ResourceTools.goldBuyMode != 1) {
                            final String[] buy_option2 = this.buyOptions;
                            this.buyOptions = null;
                            this.buyOptions = new String[buy_option2.length - 1];
                            for (byte b7 = 0; b7 < this.buyOptions.length; b7++) {
                                this.buyOptions[b7] = buy_option2[b7];
                            }
                        }
                    }
                    if (this.coinXY == null) {
                        this.coinXY = ResourceTools.getShortArray(string5, "optionXY");
                        if (this.coinXY == null) {
                            ResourceTools.log("***MENU\u7C7Boption_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.descriptions == null) {
                        this.descriptions = ResourceTools.getStringArray(string5, "optionInfo");
                        if (this.descriptions == null) {
                            ResourceTools.log("***MENU\u7C7Boption_info\u4E3A\u7A7A***");
                        } else if (ResourceTools.goldBuyMode != 1) {
                            final String[] option_info2 = this.descriptions;
                            this.descriptions = null;
                            this.descriptions = new String[option_info2.length - 1];
                            for (byte b8 = 0; b8 < this.descriptions.length; b8++) {
                                this.descriptions[b8] = option_info2[b8];
                            }
                        }
                    }
                    if (this.barXY == null) {
                        this.barXY = ResourceTools.getShortArray(string5, "optionScore");
                        if (this.barXY == null) {
                            ResourceTools.log("***MENU\u7C7Boption_score\u4E3A\u7A7A***");
                        } else if (ResourceTools.goldBuyMode != 1) {
                            final short[] option_score2 = this.barXY;
                            this.barXY = null;
                            this.barXY = new short[option_score2.length - 1];
                            for (byte b9 = 0; b9 < this.barXY.length; b9++) {
                                this.barXY[b9] = option_score2[b9];
                            }
                        }
                    }
                    if (this.businessInfos == null) {
                        this.businessInfos = ResourceTools.getStringArray(string5, "businessInfo");
                        if (this.businessInfos == null) {
                            ResourceTools.log("***MENU\u7C7Bobusiness_info\u4E3A\u7A7A***");
                        }
                    }
                    if (GameData.businessPos == null) {
                        GameData.businessPos = ResourceTools.getShortArray(string5, "businessXY");
                        if (GameData.businessPos == null) {
                            ResourceTools.log("***MENU\u7C7BGameData.business_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.statCaps == null) {
                        this.statCaps = new short[4];
                    }
                    // Recomputed on every pass. The caps follow unlock flag 4: 9999 and 999 when
                    // it is set, 5000 and 500 otherwise.
                    if (GameData.unlockFlags[4]) {
                        this.statCaps[0] = 9999;
                        this.statCaps[1] = 9999;
                        this.statCaps[2] = 999;
                        this.statCaps[3] = 999;
                    } else {
                        this.statCaps[0] = 5000;
                        this.statCaps[1] = 5000;
                        this.statCaps[2] = 500;
                        this.statCaps[3] = 500;
                    }
                    if (this.tipLines == null) {
                        this.tipLines = ResourceTools.getStringArray(string5, "unlockInfo");
                        if (this.tipLines == null) {
                            ResourceTools.log("***MENU\u7C7Bunlock_info\u4E3A\u7A7A***");
                        }
                    }
                    if (this.bagPositions == null) {
                        this.bagPositions = ResourceTools.getShortArray(string5, "bagXY");
                        if (this.bagPositions == null) {
                            ResourceTools.log("***MENU\u7C7Bweapon_bagXY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.gemDescs == null) {
                        this.gemDescs = ResourceTools.getStringArray(string5, "gemInfo");
                        if (this.gemDescs == null) {
                            ResourceTools.log("***MENU\u7C7Bgem_info\u4E3A\u7A7A***");
                        }
                    }
                    if (this.bagBounds == null) {
                        this.bagBounds = ResourceTools.getShortArray(string5, "gemBGXY");
                        if (this.bagBounds == null) {
                            ResourceTools.log("***MENU\u7C7Bgem_BGXY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.skillNames == null) {
                        this.skillNames = ResourceTools.getStringArray(string5, "skillName");
                        if (this.skillNames == null) {
                            ResourceTools.log("***MENU\u7C7Bskill_name\u4E3A\u7A7A***");
                        }
                    }
                    if (this.cellStep == null) {
                        this.cellStep = ResourceTools.getByteArray(string5, "gridXY");
                        if (this.cellStep == null) {
                            ResourceTools.log("***MENU\u7C7Bgrid_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.cellBase == null) {
                        this.cellBase = ResourceTools.getByteArray(string5, "penOffset");
                        if (this.cellBase == null) {
                            ResourceTools.log("***MENU\u7C7BpenOffset\u4E3A\u7A7A***");
                        }
                    }
                    this.animCycle = ResourceTools.getByte(string5, "showtime");
                    if (this.animCycle == 0) {
                        ResourceTools.log("***MENU\u7C7BshowTime\u4E3A\u96F6***");
                    }
                    if (this.aboutRegion == null) {
                        this.aboutRegion = ResourceTools.getShortArray(string5, "aboutRegion");
                        if (this.aboutRegion == null) {
                            ResourceTools.log("***MENU\u7C7Babouts_Region\u4E3A\u7A7A***");
                        }
                    }
                    if (this.aboutPositions == null) {
                        this.aboutPositions = ResourceTools.getShortArray(string5, "aboutsXY");
                        if (this.aboutPositions == null) {
                            ResourceTools.log("***MENU\u7C7Babouts_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.emptyMessagePos == null) {
                        this.emptyMessagePos = ResourceTools.getShortArray(string5, "strXY");
                        if (this.emptyMessagePos == null) {
                            ResourceTools.log("***MENU\u7C7Bstr_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.unlockOptions == null) {
                        this.unlockOptions = ResourceTools.getStringArray(string5, "unlock");
                        if (this.unlockOptions == null) {
                            ResourceTools.log("***MENU\u7C7Bunlock_option\u4E3A\u7A7A***");
                        }
                    }
                    // One flag per unlock option, all starting false.
                    if (GameData.unlockFlags == null) {
                        GameData.unlockFlags = new boolean[this.unlockOptions.length];
                        for (byte b10 = 0; b10 < GameData.unlockFlags.length; b10++) {
                            GameData.unlockFlags[b10] = false;
                        }
                    }
                    if (this.infoPos == null) {
                        this.infoPos = ResourceTools.getShortArray(string5, "nameXY");
                        if (this.infoPos == null) {
                            ResourceTools.log("***MENU\u7C7Bname_XY\u4E3A\u7A7A***");
                        }
                    }
                }
                if ((string5 = ResourceTools.readTextResource("txt/skill.txt")) != null) {
                    this.keyXY = ResourceTools.extractShorts(string5, "mpConsume", "end", "=");
                    if (this.keyXY == null) {
                        ResourceTools.log("***mpConsume\u4E3A\u7A7A***");
                    }
                } else {
                    ResourceTools.log("***skillTXT\u4E3A\u7A7A***");
                }
                if ((string5 = ResourceTools.readTextResource("/txt/buy.txt")) != null) {
                    if (this.gemNames == null) {
                        this.gemNames = ResourceTools.extractLines(string5, "gem", "end", "=");
                        if (this.gemNames == null) {
                            ResourceTools.log("***MENU\u7C7Bgem_name\u4E3A\u7A7A***");
                            break;
                        }
                        break;
                    }
                } else {
                    ResourceTools.log("***MENU\u7C7Bbuy.txt\u4E3A\u7A7A***");
                    break;
                }
                break;
            case 6:
                if (this.menuBackground == null) {
                    this.menuBackground = ResourceTools.loadImage("/menuBG.ps");
                    if (this.menuBackground == null) {
                        ResourceTools.log("***MENU\u7C7BmenuBgIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.yesImage == null) {
                    this.yesImage = ResourceTools.loadImage("/yes.ps");
                    if (this.yesImage == null) {
                        ResourceTools.log("***MENU\u7C7ByesIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.noImage == null) {
                    this.noImage = ResourceTools.loadImage("/no.ps");
                    if (this.noImage == null) {
                        ResourceTools.log("***MENU\u7C7BnoIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.gameLogoImage == null) {
                    this.gameLogoImage = ResourceTools.loadImage("/word2.ps");
                    if (this.gameLogoImage == null) {
                        ResourceTools.log("***MENU\u7C7Bword2IMG\u4E3A\u7A7A***");
                    } else {
                        if (this.cellStepX == null) {
                            this.cellStepX = new byte[2];
                        }
                        this.cellStepX[0] = (byte) this.gameLogoImage.getWidth();
                        // Row height is the logo height split into columnCount rows, so 120 pixels
                        // over 4 rows gives 30. Both values are cast to byte, so anything over 127
                        // wraps.
                        this.cellStepX[1] = (byte) (this.gameLogoImage.getHeight() / this.columnCount);
                        if (this.kingdomXY != null) {
                            if (this.rowSpans == null) {
                                this.rowSpans = new short[this.columnCount][2];
                            }
                            // Rows are stacked down from kingdomXY, one logo row apart. With XY
                            // (40,100) and a row height of 30, the rows start at y 100, 130 and
                            // 160.
                            for (byte b11 = 0; b11 < this.rowSpans.length; ++b11) {
                                this.rowSpans[b11][0] = this.kingdomXY[0];
                                this.rowSpans[b11][1] = this.kingdomXY[1];
                                final short[] array3 = this.kingdomXY;
                                final short n = 1;
                                array3[n] += this.cellStepX[1];
                            }
                            // kingdomXY is dropped because its y now points past the last row;
                            // case 5 reads it fresh from gameData.txt on the next pass.
                            this.kingdomXY = null;
                        }
                    }
                }
                if (this.choiceImage == null) {
                    this.choiceImage = ResourceTools.loadImage("/choice.ps");
                    if (this.choiceImage == null) {
                        ResourceTools.log("***MENU\u7C7BchoiceIMG\u4E3A\u7A7A***");
                    }
                    if (this.scrollPos == null) {
                        this.scrollPos = new short[2];
                    }
                    // The choice image is centred in a span of ResourceTools.playerLevel pixels
                    // and shifted 12 left. For 240 and an image 100 wide that is (140 >> 1) - 12 =
                    // 58. The y offset needs rowSpans, so the logo must have loaded in case 6 on
                    // this pass or an earlier one.
                    this.scrollPos[0] = (short) (((ResourceTools.playerLevel - this.choiceImage.getWidth()) >> 1) - 12);
                    this.scrollPos[1] = (short) (this.rowSpans[0][1] + this.animStep);
                }
                if (this.gridTileImage == null) {
                    this.gridTileImage = ResourceTools.loadImage("/grid1.ps");
                    if (this.gridTileImage != null) {
                        // Stores the grid tile size as width and height, cast to byte.
                        this.cursorPos2[0] = (byte) this.gridTileImage.getWidth();
                        this.cursorPos2[1] = (byte) this.gridTileImage.getHeight();
                    } else {
                        ResourceTools.log("***MENU\u7C7Bgrid1IMG\u4E3A\u7A7A***");
                    }
                }
                if (this.gridSelectImage == null) {
                    this.gridSelectImage = ResourceTools.loadImage("/grid2.ps");
                    if (this.gridSelectImage == null) {
                        ResourceTools.log("***MENU\u7C7Bgrid2IMG\u4E3A\u7A7A***");
                    }
                }
                if (this.cursorImage == null) {
                    this.cursorImage = ResourceTools.loadImage("/grid3.ps");
                    if (this.cursorImage == null) {
                        ResourceTools.log("***MENU\u7C7Bgrid3IMG\u4E3A\u7A7A***");
                    }
                }
                // When chooseKeyIndex is not 0, the animation's x is placed 18 pixels in from the
                // playerLevel width instead of at the configured x.
                if (this.endXY != null && this.endAnim == null) {
                    if (ResourceTools.chooseKeyIndex == 0) {
                        this.endAnim = ResourceTools.createSpriteFromPaths(true, "ani/hufu.ani", "ani/", 0, 0, this.endXY[0], this.endXY[1]);
                    } else {
                        this.endAnim = ResourceTools.createSpriteFromPaths(true, "ani/hufu.ani", "ani/", 0, 0, ResourceTools.playerLevel - 18, this.endXY[1]);
                    }
                }
                // menu.ps is loaded only when the end animation could not be made.
                if (this.endAnim == null && this.menuImage == null) {
                    this.menuImage = ResourceTools.loadImage("/menu.ps");
                    if (this.menuImage == null) {
                        ResourceTools.log("***MENU\u7C7BmenuIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.bannerImage == null) {
                    this.bannerImage = ResourceTools.loadImage("/barn.ps");
                    if (this.bannerImage == null) {
                        ResourceTools.log("***MENU\u7C7BbarnIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.enemyImage == null) {
                    this.enemyImage = ResourceTools.loadImage("/home.ps");
                    if (this.enemyImage == null) {
                        ResourceTools.log("***MENU\u7C7BhomeIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.arrowImage == null) {
                    this.arrowImage = ResourceTools.loadImage("/position.ps");
                    if (this.arrowImage == null) {
                        ResourceTools.log("***MENU\u7C7BheroIMG\u4E3A\u7A7A***");
                    }
                }
                // Loads stone1 to stone6. Case 8 needs the sixth one, index 5.
                if (this.iconImages == null) {
                    this.iconImages = new Image[6];
                    for (byte b12 = 0; b12 < this.iconImages.length; ++b12) {
                        this.iconImages[b12] = ResourceTools.loadImage("/stone" + (b12 + 1) + ".ps");
                    }
                }
                if (this.backdropPos != null && this.backdropImage == null) {
                    this.backdropImage = ResourceTools.loadImage("/equipBG.ps");
                    if (this.backdropImage == null) {
                        ResourceTools.log("***MENU\u7C7BequipBgIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.falchionImage == null) {
                    this.falchionImage = ResourceTools.loadImage("/falchion.ps");
                    if (this.falchionImage == null) {
                        ResourceTools.log("***MENU\u7C7BfalchionIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.bookImage == null) {
                    this.bookImage = ResourceTools.loadImage("/book.ps");
                    if (this.bookImage == null) {
                        ResourceTools.log("***MENU\u7C7BbookIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.iconImages2 == null) {
                    // Hero 0 gets four icons, wicon14 to wicon17. Every other hero gets the single
                    // icon named after its id.
                    if (GameData.heroId == 0) {
                        this.iconImages2 = new Image[4];
                        for (byte b12 = 0; b12 < this.iconImages2.length; ++b12) {
                            if ((this.iconImages2[b12] = ResourceTools.loadImage("/wicon" + (b12 + 14) + ".ps")) == null) {
                                ResourceTools.log("***MENU\u7C7B\u5C0F\u5175\u6B66\u5668\u56FE\u6807\u4E3A\u7A7A***");
                            }
                        }
                    } else {
                        this.iconImages2 = new Image[1];
                        if ((this.iconImages2[0] = ResourceTools.loadImage("/wicon" + GameData.heroId + ".ps")) == null) {
                            ResourceTools.log("***MENU\u7C7B\u6B66\u5C06\u6B66\u5668\u56FE\u6807\u4E3A\u7A7A***");
                        }
                    }
                }
                if (this.cornerImage == null) {
                    this.cornerImage = ResourceTools.loadImage("/help.ps");
                    if (this.cornerImage == null) {
                        ResourceTools.log("***MENU\u7C7BhelpIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.dialogWidget == null) {
                    // The pen sits over the cursor cell. x = gridXY[0] + gridXY[2] * column +
                    // penOffset[0], and y = gridXY[1] + gridXY[3] * row + penOffset[1]. With
                    // gridXY (10,20,24,24), cursor (row 2, column 3) and offset (4,-6), that gives
                    // x 86 and y 62. It needs cursorPos from case 4 and cellStep and cellBase from
                    // case 5.
                    this.dialogWidget = ResourceTools.createSpriteFromPaths(true, "/ani/pen.ani", "/ani/", 0, 0, this.cellStep[0] + this.cellStep[2] * this.cursorPos[1] + this.cellBase[0], this.cellStep[1] + this.cellStep[3] * this.cursorPos[0] + this.cellBase[1]);
                    if (this.dialogWidget == null) {
                        ResourceTools.log("***MENU\u7C7BpenANI\u4E3A\u7A7A***");
                        break;
                    }
                    break;
                } else {
                    break;
                }
            case 7:
                String string6;
                if ((string6 = ResourceTools.readTextResource("/txt/grid" + GameData.mapId + ".txt")) != null) {
                    if (GameData.granary == null && (GameData.granary = ResourceTools.extractByteRows(string6, "barn", "end", "=")) == null) {
                        ResourceTools.log("***MENU\u7C7BGameData.granary_suffix\u4E3A\u7A7A***");
                    }
                    // -1 marks the food value as unread. It is taken from the food list at stage -
                    // 1.
                    if (GameData.foodBase == -1) {
                        short[] foods;
                        if ((foods = ResourceTools.extractShorts(string6, "food", "end", "=")) != null) {
                            GameData.foodBase = foods[GameData.stage - 1];
                        } else {
                            ResourceTools.log("***MENU\u7C7B\u8BFB\u53D6\u5175\u7CAE\u503C\u5931\u8D25\uFF01***");
                        }
                    }
                    if (this.enemyCoords == null) {
                        this.enemyCoords = ResourceTools.extractByteRows(string6, "home", "end", "=");
                        if (this.enemyCoords == null) {
                            ResourceTools.log("***MENU\u7C7Bhome_suffix\u4E3A\u7A7A***");
                        }
                    }
                    if (GameData.mapCells != null) {
                        // The local grid and GameData.mapCells are the same array. Marking the
                        // cursor cell with the stage changes the shared map.
                        this.mapGrid = GameData.mapCells;
                        if (GameData.gridChanged) {
                            this.mapGrid[this.cursorPos[0]][this.cursorPos[1]] = GameData.stage;
                        }
                    } else {
                        GameData.mapCells = (this.mapGrid = ResourceTools.extractByteRows(string6, "\u65B9\u5757\u987A\u5E8F", "\u7ED3\u675F", "="));
                    }
                    if (this.mapGrid == null) {
                        ResourceTools.log("***MENU\u7C7Bgrid\u4E3A\u7A7A***");
                    }
                    if (this.battleGrid == null) {
                        this.battleGrid = ResourceTools.extractByteRows(string6, "\u94FE\u63A5\u70B9", "\u7ED3\u675F", "=");
                        if (this.battleGrid == null) {
                            ResourceTools.log("***MENU\u7C7Bjuncture\u4E3A\u7A7A***");
                        }
                    }
                    if (this.cellNames == null) {
                        this.cellNames = ResourceTools.extractLines(string6, "\u5730\u56FE", "\u7ED3\u675F", "=");
                        if (this.cellNames == null) {
                            ResourceTools.log("***MENU\u7C7Bmap\u4E3A\u7A7A***");
                        }
                    }
                    if (this.listItems == null) {
                        // The section name is the condition header followed by the stage number,
                        // so each stage reads its own lines.
                        this.listItems = ResourceTools.extractLines(string6, "\u80DC\u8D25\u6761\u4EF6" + GameData.stage, "\u7ED3\u675F", "=");
                        if (this.listItems == null) {
                            ResourceTools.log("***MENU\u7C7B\u80DC\u8D25\u6761\u4EF6\u4E3A\u7A7A***");
                        }
                    }
                } else {
                    ResourceTools.log("***MENU\u7C7Bgrid" + GameData.mapId + ".txt\u4E3A\u7A7A***");
                }
                break;
            case 8:
                // The bar starts 2 pixels after the sixth stone icon and ends 2 pixels before the
                // playerLevel width. With barPos x 10 and an icon 16 wide, the bar starts at 28
                // and is 240 - 28 - 2 = 210 wide.
                if (this.barBounds == null && this.iconImages[5] != null) {
                    this.barBounds = new short[2];
                    this.barBounds[0] = (short) (this.barPos[0] + this.iconImages[5].getWidth() + 2);
                    this.barBounds[1] = (short) (ResourceTools.playerLevel - this.barBounds[0] - 2);
                }
                // One counter per entry in statNames, each starting at zero.
                if (GameData.unitCounts == null) {
                    GameData.unitCounts = new short[this.statNames.length];
                    for (byte b13 = 0; b13 < GameData.unitCounts.length; ++b13) {
                        GameData.unitCounts[b13] = 0;
                    }
                    break;
                }
                break;
            case 9:
                // Resets every cursor and counter before the menu is shown again.
                this.cursorRow = 0;
                this.frameCounter2 = 0;
                this.animTick = 0;
                this.statIndex = 0;
                this.coinCount = 0;
                this.inputState = 0;
                this.gridCursorIndex = 0;
                this.alertState = 0;
                this.bagCursor = 0;
                this.gridSize = 0;
                this.resetViewState();
                this.flashMessage = null;
                this.flashVisible = false;
                break;
            // Reverses the flags set in case 0 and hands the menu over for display.
            case 10:
                LoadingScreen.ready = true;
                ResourceTools.flagSet = false;
                this.busy = true;
                // Set to -1, not 0, because the increment at the end of the method still runs.
                this.cursorIndex = -1;
                this.updateOwnerInfo();
                // Map 1 builds a new help scroller from help4Lines and goes to screen 55. Every
                // other map goes to screen 8.
                if (GameData.mapId == 1) {
                    if (ResourceTools.help4Lines != null && this.aboutRegion != null) {
                        if (this.listMenu != null) {
                            this.listMenu = null;
                        }
                        (this.listMenu = new MultiPageScroller()).setup(ResourceTools.help4Lines, this.aboutRegion, this.aboutPositions, 2, this.aboutRegion[3]);
                    }
                    this.nextScreen = 55;
                    this.showRewardMenu();
                    break;
                }
                this.nextScreen = 8;
                this.showRewardMenu();
                break;
            default:
                break;
        }
        // Runs after every case, including case 10, which relies on it to turn -1 into 0.
        ++this.cursorIndex;
    }
}
