import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu, shop, map and settings screens. All page state lives in fields that paintScreen reads.
 */
public final class MenuScreen {
    private byte state;
    private byte subState;
    public byte nextScreen;
    private byte cursorIndex;
    private final String[] settingLabels = { "游戏难度:", "按键设置:", "音乐设置:" };
    /**
     * Indexed by cellIndex, which must stay in 0..3.
     */
    private final String[] difficultyNames = { "<简单>", "<普通>", "<困难>", "<噩梦>" };
    private final String[] statNames = { "命", "气", "攻", "防" };
    /**
     * Used in pairs: entry 2*i is a row background and entry 2*i+1 the bar or fill drawn on it.
     */
    private final int[] barColors = { 9046538, 15884914, 23429, 3461830, 9014395, 16777215, 5141802, 8372036, 14077255 };
    private final int[] listColors = { 12154475, 5144489, 10236561, 9217826, 12135468, 13275167, 6345409, 4960055, 2186404, 6898352, 11708002 };
    private final int[] colorPalette = { 12135468, 13275167, 6345409, 4960055, 2186404 };
    private final int[] highlightColors = { 9183007, 9857816, 4229502, 3306533, 1523311 };
    /**
     * Indexed by GameData.slotColors values 0..2.
     */
    private final int[] buttonColors = { 16775065, 16765008, 16751902 };
    private final int[] colors = { 13646233, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12135468, 13275167, 6345409, 2186404, 4960055, 6898352, 12500670 };
    /**
     * The six row labels of the battle result table on page 38.
     */
    private final String[] statLabels = { "杀敌：", "斩将：", "夺阵：", "全区域占领：", "难度倍率：", "获得点数：" };
    private final byte[] costValues = { 1, 20, 10, 100 };
    private byte[] cellCode;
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
    private byte animStopped;
    private byte animPhase;
    private short clipWidth;
    private short clipHeight;
    private short[] overlayPos;
    private short frameCounter;
    private byte command;
    /**
     * Cell box width and height for the map page. Both start at 0, so links have no length until
     * they are set.
     */
    private byte[] cursorPos2 = new byte[] { 0, 0 };
    private byte[][] mapGrid;
    private byte[] cellStep;
    private byte[][] battleGrid;
    private Animation dialogWidget;
    private Animation menuPanel;
    private byte cursor;
    private byte[] cellBase;
    private byte frameCounter2;
    private String[] cellNames;
    private short[] unlockFlags;
    private ListMenu listMenu;
    private short[] aboutRegion;
    private byte heroCount;
    private byte optionCount;
    private byte rowCount;
    private byte colCount;
    private byte cellIndex;
    private byte attempts;
    private byte blinkTimer;
    private byte animCycle;
    private byte animTick;
    private Animation businessAnimation;
    private Image gameLogoImage;
    private short[][] rowSpans;
    private byte[] cellStepX;
    private short[] flagXY;
    private byte[][] flagStates;
    private byte currentStage;
    private Image choiceImage;
    private short[] scrollPos;
    private byte cursorRow;
    private Image[] itemImages;
    private short[] heroXY;
    private String[] heroNames;
    private short[] infoPos;
    private byte heroSelect;
    private String[] battleNames;
    private byte battleOffsetY;
    private byte countryIndex;
    private String[] heroInfoLines;
    private short[] buyXY;
    private short[] pointsPos;
    private short cost;
    private String[] buyHeroOk;
    private String[] buyHeroLabels;
    private Image buyImage;
    private Image[] kingdomImages;
    private byte countryOffsetY;
    private byte[] countryChoices;
    private short[] emptyMessagePos;
    private Image bannerImage;
    private Image enemyImage;
    private byte[][] enemyCoords;
    private Image arrowImage;
    private byte[][] heroSuffix;
    private String flashMessage;
    private boolean flashVisible;
    private Image[] iconImages;
    private short[] barPos;
    private short[] barBounds;
    private short barBottomY;
    private String statusText;
    private Image backdropImage;
    private Image falchionImage;
    private Image bookImage;
    private short[] backdropPos;
    private short[] falchionPositions;
    private String[] buyOptions;
    private short[] coinXY;
    private byte coinCount;
    private String[] descriptions;
    private String[] currentText;
    private String[] unlockOptions;
    private String[] tipLines;
    private byte unlockIndex;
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
    private byte skillIndex;
    private byte gemIndex;
    private byte skillSelect;
    private byte[] equippedSkillIds;
    private byte unequipIndex;
    private byte currentPlayerId;
    private Animation battleAnim;
    private Image winImage;
    private short[] winImagePos;
    private Image startImage;
    private short[] startPos;
    private String resultMessage;
    private Image thumbImage;
    private byte[] inputBuffer;
    private short[] yPositions;
    private short[] basicStats;
    private short[] computedStats;
    private short bonus;
    private byte[][] itemTable;
    private Image captionImage;
    private short[] avatarPos;
    private String[] pageTitles;
    private short[] clipRect;
    private short captionY;
    private Animation detailWidget;
    private Animation endAnim;
    private byte delayTicks;
    private Image cornerImage;
    private boolean hintVisible = false;
    private byte confirmCount;
    private SubScreen subScreen;
    private Image hintImage;
    private boolean exitRequested;

    /**
     * Paints the menu for the current state, with subState or nextScreen choosing the page.
     * menuBackground is drawn first so every page draws over it.
     */
    public final void paintScreen(Graphics graphics) {
        if (this.menuBackground != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT; 17, used for centred images, is
            // Graphics.TOP | Graphics.HCENTER.
            graphics.drawImage(this.menuBackground, 0, 0, 20);
        }

        switch (this.state) {
            case -2 -> {
                graphics.setColor(0);
                graphics.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);
                ScreenUtil.drawOutlinedString(graphics, "是否开启音乐？",
                    ScreenUtil.width >> 1, ScreenUtil.height >> 1, 255, 16777215, (byte) 17);
                // The yes and no labels swap sides with the handset's soft key layout, as in
                // paintSoftKeys.
                if (ScreenUtil.softKeyLayout == 0) {
                    ScreenUtil.drawOutlinedString(graphics, "是",
                        1, ScreenUtil.height - ScreenUtil.fontHeight, 255, 16777215, (byte) 20);
                    ScreenUtil.drawOutlinedString(graphics, "否",
                        ScreenUtil.width - ScreenUtil.charWidth - 1, ScreenUtil.height - ScreenUtil.fontHeight, 255, 16777215, (byte) 20);
                } else {
                    ScreenUtil.drawOutlinedString(graphics, "否",
                        1, ScreenUtil.height - ScreenUtil.fontHeight, 255, 16777215, (byte) 20);
                    ScreenUtil.drawOutlinedString(graphics, "是",
                        ScreenUtil.width - ScreenUtil.charWidth - 1, ScreenUtil.height - ScreenUtil.fontHeight, 255, 16777215, (byte) 20);
                }
            }
            case 0 -> {
                if (this.battleAnim != null) {
                    this.battleAnim.draw(graphics);
                } else if (this.startImage != null && this.startPos != null) {
                    graphics.drawImage(this.startImage, this.startPos[0], this.startPos[1], 17);
                }

                if (this.command == 8) {
                    ScreenUtil.drawOutlinedString(graphics, ScreenUtil.promptText,
                        ScreenUtil.width >> 1, this.overlayPos[1], 12500670, 0, (byte) 17);
                } else {
                    paintAnimation(graphics);
                    if (this.backgroundImage != null) {
                        // The clip keeps backgroundImage inside the overlay window while
                        // frameCounter shifts it vertically. The clip is then reset to the full
                        // screen so the panel is not clipped.
                        graphics.setClip(this.overlayPos[0], this.overlayPos[1], this.clipWidth, this.clipHeight);
                        graphics.drawImage(this.backgroundImage, this.overlayPos[0],
                            this.overlayPos[1] + this.frameCounter, 20);
                        graphics.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);
                    }
                    if (this.menuPanel != null) {
                        this.menuPanel.draw(graphics);
                    }
                }
            }
            case -1 -> {
                if (this.battleAnim != null) {
                    this.battleAnim.draw(graphics);
                }
            }
            case 2 -> {
                if (this.emptyMessagePos != null) {
                    ScreenUtil.drawOutlinedString(graphics, "无记录",
                        this.emptyMessagePos[0], this.emptyMessagePos[1], 0, 16777215, (byte) 17);
                }
                paintSoftKeys(graphics);
            }
            case 1 -> {
                byte index;
                switch (this.subState) {
                    case 1 -> {
                        if (this.businessAnimation != null && this.flagXY != null && this.flagStates != null) {
                            index = 0;
                            byte offset = 0;

                            while (index < this.flagStates.length) {
                                // flagStates rows are {sequence, frame} and flagXY holds x,y
                                // pairs, so offset steps by 2 per flag. businessAnimation must be
                                // a PositionedAnimation for these casts.
                                this.businessAnimation.setSequence(this.flagStates[index][0]);
                                this.businessAnimation.setFrame(this.flagStates[index][1]);
                                ((PositionedAnimation) this.businessAnimation).x = this.flagXY[offset];
                                ((PositionedAnimation) this.businessAnimation).y = this.flagXY[offset + 1];
                                this.businessAnimation.draw(graphics);
                                // Kingdom images are raised by countryOffsetY so they sit above
                                // the flag.
                                if (this.kingdomImages[index] != null) {
                                    graphics.drawImage(this.kingdomImages[index],
                                        this.flagXY[offset], this.flagXY[offset + 1] - this.countryOffsetY, 17);
                                }

                                ++index;
                                offset += 2;
                            }
                        }

                        // The prompt appears while the current stage is not yet opened.
                        if (!GameData.stageOpened[this.currentStage]) {
                            ScreenUtil.drawOutlinedString(graphics, "是否短信开通?",
                                ScreenUtil.width >> 1, ScreenUtil.height - ScreenUtil.fontHeight, 0, 16777215, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 2 -> {
                        if (this.pointsPos != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                "点数: " + GameData.points,
                                this.pointsPos[0], this.pointsPos[1], 0, 16777215, (byte) 20);
                        }

                        if (this.itemImages != null && this.heroXY != null) {
                            // itemTable holds 1-based hero numbers per country, so 1 is subtracted
                            // before indexing itemImages, heroBought and heroNames. On page 2 of
                            // state 3, heroSelect is used directly as that index instead.
                            if (this.itemImages[this.itemTable[GameData.country][this.heroSelect] - 1] != null) {
                                graphics.drawImage(this.itemImages[this.itemTable[GameData.country][this.heroSelect] - 1],
                                    this.heroXY[0], this.heroXY[1], 20);
                            }
                            // While the hero is unbought (heroBought 0), the buy image is laid
                            // over the portrait.
                            if (this.buyImage != null
                                && GameData.heroBought[this.itemTable[GameData.country][this.heroSelect] - 1] == 0) {
                                graphics.drawImage(this.buyImage,
                                    this.heroXY[0], this.heroXY[1], 20);
                            }
                        } else if (GameData.heroBought[this.itemTable[GameData.country][this.heroSelect] - 1] == 0) {
                            ScreenUtil.drawOutlinedString(graphics, "未购买",
                                ScreenUtil.width >> 1, (ScreenUtil.height >> 1) - ScreenUtil.fontHeight, 0, 16777215, (byte) 17);
                        } else {
                            ScreenUtil.drawOutlinedString(graphics, "已购买",
                                ScreenUtil.width >> 1, (ScreenUtil.height >> 1) - ScreenUtil.fontHeight, 0, 16777215, (byte) 17);
                        }

                        if (this.heroNames != null && this.infoPos != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                "< " + this.heroNames[this.itemTable[GameData.country][this.heroSelect] - 1] + " >",
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 3 -> {
                        if (this.heroInfoLines != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.heroInfoLines.length) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.heroInfoLines[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ScreenUtil.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 4 -> {
                        if (this.buyHeroOk != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.buyHeroOk.length) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.buyHeroOk[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ScreenUtil.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 5 -> {
                        if (this.buyHeroLabels != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.buyHeroLabels.length) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.buyHeroLabels[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ScreenUtil.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 7 -> {
                        if (this.avatarPos != null && this.captionImage != null) {
                            if (this.backdropImage != null) {
                                graphics.drawImage(this.backdropImage, 0, 0, 20);
                            }
                            graphics.drawImage(this.captionImage,
                                this.avatarPos[0], this.avatarPos[1], 17);
                        }

                        if (this.clipRect != null) {
                            graphics.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
                            if (this.pageTitles != null) {
                                short posY = this.captionY;
                                index = 0;

                                while (index < this.pageTitles.length) {
                                    ScreenUtil.drawOutlinedString(graphics,
                                        this.pageTitles[index],
                                        ScreenUtil.width >> 1, posY, 12500670, 0, (byte) 17);
                                    ++index;
                                    posY += ScreenUtil.fontHeight + 3;
                                }
                            }
                        }
                    }
                    case 9 -> {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);
                        if (this.detailWidget != null) {
                            this.detailWidget.draw(graphics);
                            // On 240x320 screens only, rows 0..146 and 239..319 are filled over
                            // the detail animation, leaving a band from 147 to 238.
                            if (ScreenUtil.width == 240 && ScreenUtil.height == 320) {
                                graphics.fillRect(0, 0, ScreenUtil.width, 147);
                                graphics.fillRect(0, 239, ScreenUtil.width, 81);
                            }
                        } else {
                            String clearText = null;
                            switch (GameData.country) {
                                case 0 -> clearText = "魏国通关！";
                                case 1 -> clearText = "蜀国通关！";
                                case 2 -> clearText = "吴国通关！";
                            }
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);
                            ScreenUtil.drawOutlinedString(graphics, clearText,
                                ScreenUtil.width >> 1, ScreenUtil.height >> 1, 255, 16777215, (byte) 17);
                        }
                    }
                    case 10, 12, 13 -> {
                        if (this.currentText != null) {
                            short posY;
                            // With confirmCount 0 the text starts at the layout's y; otherwise it
                            // starts at y 15.
                            if (this.confirmCount == 0) {
                                posY = GameData.textLayout[1];
                            } else {
                                posY = 15;
                            }

                            index = 0;

                            while (index < this.currentText.length) {
                                ScreenUtil.drawOutlinedString(graphics, this.currentText[index], GameData.textLayout[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ScreenUtil.fontHeight + GameData.textLayout[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 11 -> ScreenUtil.drawOutlinedString(graphics,
                        "" + this.delayTicks, ScreenUtil.width >> 1, ScreenUtil.height >> 1, 0, 16777215, (byte) 17);
                }
            }
            case 3 -> {
                byte index;
                switch (this.nextScreen) {
                    case 1 -> {
                        if (this.businessAnimation != null && this.flagXY != null && this.flagStates != null) {
                            index = 0;
                            byte offset = 0;
                            // Labels start at countryIndex, so paging shifts the names across the
                            // fixed flag slots; flags past the end of battleNames get no label.
                            byte nameIndex = this.countryIndex;

                            while (index < this.flagStates.length) {
                                this.businessAnimation.setSequence(this.flagStates[index][0]);
                                this.businessAnimation.setFrame(this.flagStates[index][1]);
                                ((PositionedAnimation) this.businessAnimation).x = this.flagXY[offset];
                                ((PositionedAnimation) this.businessAnimation).y = this.flagXY[offset + 1];
                                this.businessAnimation.draw(graphics);
                                if (this.battleNames != null && nameIndex < this.battleNames.length) {
                                    ScreenUtil.drawOutlinedString(graphics,
                                        this.battleNames[nameIndex],
                                        this.flagXY[offset], this.flagXY[offset + 1] - this.battleOffsetY, 0, 16777215, (byte) 17);
                                }

                                ++index;
                                offset += 2;
                                ++nameIndex;
                            }
                        }

                        ScreenUtil.drawOutlinedString(graphics, "<< >>",
                            ScreenUtil.width >> 1, ScreenUtil.height - ScreenUtil.fontHeight, 0, 16777215, (byte) 17);
                        paintSoftKeys(graphics);
                    }
                    case 2 -> {
                        if (this.pointsPos != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                "点数: " + GameData.points,
                                this.pointsPos[0], this.pointsPos[1], 0, 16777215, (byte) 20);
                        }

                        if (this.itemImages != null && this.heroXY != null) {
                            if (this.itemImages[this.heroSelect] != null) {
                                graphics.drawImage(this.itemImages[this.heroSelect],
                                    this.heroXY[0], this.heroXY[1], 20);
                            }
                            if (this.buyImage != null && GameData.heroBought[this.heroSelect] == 0) {
                                graphics.drawImage(this.buyImage,
                                    this.heroXY[0], this.heroXY[1], 20);
                            }
                        } else if (GameData.heroBought[this.heroSelect] == 0) {
                            ScreenUtil.drawOutlinedString(graphics, "未购买",
                                ScreenUtil.width >> 1, (ScreenUtil.height >> 1) - ScreenUtil.fontHeight, 0, 16777215, (byte) 17);
                        } else {
                            ScreenUtil.drawOutlinedString(graphics, "已购买",
                                ScreenUtil.width >> 1, (ScreenUtil.height >> 1) - ScreenUtil.fontHeight, 0, 16777215, (byte) 17);
                        }

                        if (this.heroNames != null && this.infoPos != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                "< " + this.heroNames[this.heroSelect] + " >",
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 3 -> {
                        if (this.heroInfoLines != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.heroInfoLines.length) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.heroInfoLines[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ScreenUtil.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 4 -> {
                        if (this.buyHeroOk != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.buyHeroOk.length) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.buyHeroOk[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ScreenUtil.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 5 -> {
                        if (this.buyHeroLabels != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.buyHeroLabels.length) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.buyHeroLabels[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ScreenUtil.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 6 -> {
                        if (this.businessAnimation != null && this.flagXY != null && this.flagStates != null) {
                            index = 0;
                            byte offset = 0;

                            // countryChoices[0] is not drawn. Flag i shows the kingdom in
                            // countryChoices[i+1], so there is one flag fewer than the array
                            // length.
                            while (index < this.countryChoices.length - 1) {
                                this.businessAnimation.setSequence(this.flagStates[index][0]);
                                this.businessAnimation.setFrame(this.flagStates[index][1]);
                                ((PositionedAnimation) this.businessAnimation).x = this.flagXY[offset];
                                ((PositionedAnimation) this.businessAnimation).y = this.flagXY[offset + 1];
                                this.businessAnimation.draw(graphics);
                                if (this.kingdomImages[this.countryChoices[index + 1]] != null) {
                                    graphics.drawImage(this.kingdomImages[this.countryChoices[index + 1]],
                                        this.flagXY[offset], this.flagXY[offset + 1] - this.countryOffsetY, 17);
                                }

                                ++index;
                                offset += 2;
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 8 -> {
                        // Cell links come from battleGrid, one entry per positive mapGrid cell in
                        // row-major order, so index advances only on positive cells and that order
                        // must match battleGrid's order. Each entry is own row, own column, then
                        // linked row/column pairs; this cell's top-left is (posX, posY) and
                        // cursorPos2 gives the cell box width and height.
                        if (this.mapGrid != null && this.cellStep != null && this.battleGrid != null) {
                            short posX = (short) this.cellStep[0];
                            short posY = (short) this.cellStep[1];
                            index = 0;
                            byte row = 0;

                            while (row < this.mapGrid.length) {
                                byte col = 0;
                                while (col < this.mapGrid[row].length) {
                                    if (this.mapGrid[row][col] > 0) {
                                        // Each link entry holds this cell's row and column, then the linked cells' pairs up to -1.
                                        for (byte point = 2; point < this.battleGrid[index].length
                                                && this.battleGrid[index][point] != -1
                                                && this.battleGrid[index][point + 1] != -1; point += 2) {
                                            graphics.setColor(16777215);
                                            // A straight horizontal link is drawn only toward the
                                            // larger column and a vertical one only toward the
                                            // larger row, so each straight link is drawn once,
                                            // from its left or upper end.
                                            if (this.battleGrid[index][0] == this.battleGrid[index][point]
                                                    && this.battleGrid[index][1] != this.battleGrid[index][point + 1]) {
                                                if (this.battleGrid[index][1] < this.battleGrid[index][point + 1]) {
                                                    // Every link is two 1-pixel lines, one pixel either
                                                    // side of the cell's centre line, so a link looks 3
                                                    // pixels wide with a gap. This pair runs from the
                                                    // cell's right edge to the linked cell's left edge.
                                                    graphics.drawLine(posX + this.cursorPos2[0],
                                                        posY + (this.cursorPos2[1] >> 1) - 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1],
                                                        posY + (this.cursorPos2[1] >> 1) - 1);
                                                    graphics.drawLine(posX + this.cursorPos2[0],
                                                        posY + (this.cursorPos2[1] >> 1) + 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1],
                                                        posY + (this.cursorPos2[1] >> 1) + 1);
                                                }
                                            } else if (this.battleGrid[index][0] != this.battleGrid[index][point]
                                                    && this.battleGrid[index][1] == this.battleGrid[index][point + 1]) {
                                                if (this.battleGrid[index][0] < this.battleGrid[index][point]) {
                                                    // Vertical pair from the cell's bottom edge down to
                                                    // the linked cell's top edge, centred on the cell's
                                                    // middle column.
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1) - 1,
                                                        posY + this.cursorPos2[1],
                                                        posX + (this.cursorPos2[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]);
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1) + 1,
                                                        posY + this.cursorPos2[1],
                                                        posX + (this.cursorPos2[0] >> 1) + 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]);
                                                }
                                            } else if (this.battleGrid[index][1] > this.battleGrid[index][point + 1]) {
                                                // The column index is at least 1 here, because the
                                                // linked column is smaller and never below 0. If the
                                                // neighbour to the left is empty the path leaves
                                                // sideways first; otherwise it leaves vertically
                                                // first so it doesn't cross that neighbour.
                                                if (this.mapGrid[this.battleGrid[index][0]][this.battleGrid[index][1] - 1] < 1) {
                                                    // Horizontal-first path: along the row to the linked
                                                    // cell's centre column, then straight down (linked
                                                    // row larger) or up (else branch) to that cell.
                                                    if (this.battleGrid[index][0] < this.battleGrid[index][point]) {
                                                        graphics.drawLine(posX,
                                                            posY + (this.cursorPos2[1] >> 1) - 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) - 1,
                                                            posY + (this.cursorPos2[1] >> 1) - 1);
                                                        graphics.drawLine(posX,
                                                            posY + (this.cursorPos2[1] >> 1) + 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) + 1,
                                                            posY + (this.cursorPos2[1] >> 1) + 1);
                                                        graphics.drawLine(this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) - 1,
                                                            posY + (this.cursorPos2[1] >> 1),
                                                            this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) - 1,
                                                            this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]);
                                                        graphics.drawLine(this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) + 1,
                                                            posY + (this.cursorPos2[1] >> 1) + 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) + 1,
                                                            this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]);
                                                    } else {
                                                        graphics.drawLine(posX,
                                                            posY + (this.cursorPos2[1] >> 1) + 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) - 1,
                                                            posY + (this.cursorPos2[1] >> 1) + 1);
                                                        graphics.drawLine(this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) - 1,
                                                            posY + (this.cursorPos2[1] >> 1),
                                                            this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) - 1,
                                                            this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point] + this.cursorPos2[1]);
                                                        graphics.drawLine(this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) + 1,
                                                            posY + (this.cursorPos2[1] >> 1) - 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) + 1,
                                                            this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point] + this.cursorPos2[1]);
                                                        graphics.drawLine(posX,
                                                            posY + (this.cursorPos2[1] >> 1) - 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1]
                                                                + (this.cursorPos2[0] >> 1) + 1,
                                                            posY + (this.cursorPos2[1] >> 1) - 1);
                                                    }
                                                } else if (this.battleGrid[index][0] < this.battleGrid[index][point]) {
                                                    // Vertical-first path going down: from the bottom
                                                    // edge to the linked row's centre, then across to
                                                    // the linked cell's right edge.
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1) - 1,
                                                        posY + this.cursorPos2[1],
                                                        posX + (this.cursorPos2[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) - 1);
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1) + 1,
                                                        posY + this.cursorPos2[1],
                                                        posX + (this.cursorPos2[0] >> 1) + 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) + 1);
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) - 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1] + this.cursorPos2[0],
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) - 1);
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1),
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) + 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1] + this.cursorPos2[0],
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) + 1);
                                                } else {
                                                    // Vertical-first path going up: from the top edge to
                                                    // the linked row's centre, then across to the linked
                                                    // cell's right edge.
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1) - 1,
                                                        posY,
                                                        posX + (this.cursorPos2[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) + 1);
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1) + 1,
                                                        posY,
                                                        posX + (this.cursorPos2[0] >> 1) + 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) - 1);
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1),
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) - 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1] + this.cursorPos2[0],
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) - 1);
                                                    graphics.drawLine(posX + (this.cursorPos2[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) + 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.battleGrid[index][point + 1] + this.cursorPos2[0],
                                                        this.cellStep[1] + this.cellStep[3] * this.battleGrid[index][point]
                                                            + (this.cursorPos2[1] >> 1) + 1);
                                                }
                                            }
                                        }

                                        ++index;
                                        if (index > this.battleGrid.length) {
                                            index = (byte) (this.battleGrid.length - 1);
                                            ScreenUtil.log("***MENU类缺少连接线***");
                                        }
                                    }

                                    // Tiles are drawn after the links so they cover the link ends.
                                    // The player's own cell gets gridTileImage; every other
                                    // nonzero cell gets gridSelectImage.
                                    if (this.mapGrid[row][col] == GameData.playerCellValue
                                            && this.gridTileImage != null) {
                                        graphics.drawImage(this.gridTileImage, posX, posY, 20);
                                    } else if (this.mapGrid[row][col] != 0
                                            && this.gridSelectImage != null) {
                                        graphics.drawImage(this.gridSelectImage, posX, posY, 20);
                                    }

                                    ++col;
                                    posX = (short) (posX + this.cellStep[2]);
                                }

                                ++row;
                                posX = (short) this.cellStep[0];
                                posY = (short) (posY + this.cellStep[3]);
                            }

                            if (this.cursorImage != null && this.cellCode != null) {
                                // The cursor is shown for the second half of each blink cycle.
                                ++this.animTick;
                                // animTick runs from 0 to 2*animCycle-1 and wraps. With animCycle
                                // 5 it counts 0..9 and the cursor shows on ticks 5..9. The tick
                                // only advances while cursorImage and cellCode are set, and the
                                // provisions blink below reads the same tick.
                                if (this.animTick >= this.animCycle << 1) {
                                    this.animTick = 0;
                                }

                                if (this.animTick >= this.animCycle) {
                                    graphics.drawImage(this.cursorImage, this.cellStep[0] + this.cellStep[2] * this.cellCode[1],
                                        this.cellStep[1] + this.cellStep[3] * this.cellCode[0], 20);
                                }
                            }
                        }

                        if (this.enemyCoords != null && this.enemyImage != null) {
                            for (index = 0; index < this.enemyCoords.length; ++index) {
                                // enemyCoords rows are {row, col}: x comes from element 1 and y
                                // from element 0. GameData.flagCells and heroSuffix use the same
                                // order.
                                graphics.drawImage(this.enemyImage, this.cellStep[0]
                                        + this.enemyCoords[index][1] * this.cellStep[2], this.cellStep[1]
                                        + this.enemyCoords[index][0] * this.cellStep[3], 20);
                            }
                        }

                        if (GameData.flagCells != null && this.bannerImage != null) {
                            for (index = 0; index < GameData.flagCells.length; ++index) {
                                graphics.drawImage(this.bannerImage, this.cellStep[0]
                                        + GameData.flagCells[index][1] * this.cellStep[2], this.cellStep[1]
                                        + GameData.flagCells[index][0] * this.cellStep[3], 20);
                            }
                        }

                        if (this.heroSuffix != null && this.arrowImage != null) {
                            for (index = 0; index < this.heroSuffix.length; ++index) {
                                // heroSuffix rows are {player id, row, col, cell value}. An arrow
                                // marks another player's entry only while the map cell still holds
                                // the recorded value.
                                if (this.currentPlayerId != this.heroSuffix[index][0]
                                        && this.heroSuffix[index][3] == this.mapGrid[this.heroSuffix[index][1]][this.heroSuffix[index][2]]) {
                                    graphics.drawImage(this.arrowImage, this.cellStep[0]
                                            + this.heroSuffix[index][2] * this.cellStep[2], this.cellStep[1]
                                            + this.heroSuffix[index][1] * this.cellStep[3], 20);
                                }
                            }
                        }

                        if (this.dialogWidget != null) {
                            ++this.frameCounter2;
                            // cellBase[2] is the number of paint calls per dialog frame step.
                            if (this.frameCounter2 >= this.cellBase[2]) {
                                this.frameCounter2 = 0;
                                this.dialogWidget.stepFrame();
                                // A frame index equal to the frame count is treated as past the
                                // end. Sequence 1 then holds its last frame and sets the canvas
                                // state to 2; every other sequence loops back to frame 0.
                                if (this.dialogWidget.frameIndex
                                        == this.dialogWidget.getFrameCount(this.dialogWidget.sequenceIndex)) {
                                    if (this.dialogWidget.sequenceIndex == 1) {
                                        this.dialogWidget.setFrame(this.dialogWidget.getFrameCount(this.dialogWidget.sequenceIndex) - 1);
                                        GameMIDlet.self.gameCanvas.state = 2;
                                    } else {
                                        this.dialogWidget.setFrame(0);
                                    }
                                }
                            }

                            this.dialogWidget.draw(graphics);
                        }

                        if (this.flashVisible && this.flashMessage != null) {
                            ScreenUtil.drawOutlinedString(graphics, this.flashMessage,
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        if (this.cornerImage != null) {
                            // The corner image sits at bottom right for layout 0 and bottom left
                            // otherwise.
                            if (ScreenUtil.softKeyLayout == 0) {
                                graphics.drawImage(this.cornerImage,
                                    ScreenUtil.width - this.cornerImage.getWidth(), ScreenUtil.height - this.cornerImage.getHeight(), 20);
                            } else {
                                graphics.drawImage(this.cornerImage,
                                    0, ScreenUtil.height - this.cornerImage.getHeight(), 20);
                            }
                        }

                        if (GameData.provisions <= 500) {
                            // At 500 provisions or fewer the count blinks in step with the map
                            // cursor; above that it is always drawn.
                            if (this.animTick >= this.animCycle) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    "兵粮：" + GameData.provisions,
                                    ScreenUtil.width >> 1, ScreenUtil.height - ScreenUtil.fontHeight, 0, 16777215, (byte) 17);
                            }
                        } else {
                            ScreenUtil.drawOutlinedString(graphics,
                                "兵粮：" + GameData.provisions,
                                ScreenUtil.width >> 1, ScreenUtil.height - ScreenUtil.fontHeight, 0, 16777215, (byte) 17);
                        }

                        if (this.endAnim != null) {
                            this.endAnim.draw(graphics);
                        }
                    }
                    case 9 -> {
                        if (this.choiceImage != null && this.scrollPos != null) {
                            graphics.drawImage(this.choiceImage,
                                this.scrollPos[0], this.scrollPos[1], 20);
                        }

                        if (this.rowSpans != null && this.gameLogoImage != null) {
                            // The selected row is drawn 8 pixels left of the first row's x.
                            short selectedX = (short) (this.rowSpans[0][0] - 8);

                            for (index = 0; index < this.rowSpans.length; ++index) {
                                if (index == this.cursorRow) {
                                    // gameLogoImage is a vertical strip of row captions, each
                                    // cellStepX[1] tall. The clip shows one band, chosen by
                                    // shifting the image up by index times the row height.
                                    graphics.setClip(selectedX, this.rowSpans[index][1], this.cellStepX[0], this.cellStepX[1]);
                                    graphics.drawImage(this.gameLogoImage,
                                        selectedX, this.rowSpans[index][1] - index * this.cellStepX[1], 20);
                                } else {
                                    graphics.setClip(this.rowSpans[index][0], this.rowSpans[index][1], this.cellStepX[0],
                                            this.cellStepX[1]);
                                    graphics.drawImage(this.gameLogoImage,
                                        this.rowSpans[index][0],
                                        this.rowSpans[index][1] - index * this.cellStepX[1], 20);
                                }
                            }

                            // The clip is reset so later drawing isn't cut to the last row.
                            graphics.setClip(0, 0, ScreenUtil.width, ScreenUtil.height);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 10 -> {
                        if (this.emptyMessagePos != null) {
                            ScreenUtil.drawOutlinedString(graphics, "保存成功！",
                                this.emptyMessagePos[0], this.emptyMessagePos[1], 0, 16777215, (byte) 17);
                        }
                        paintSoftKeys(graphics);
                    }
                    case 11 -> {
                        if (this.listMenu != null) {
                            this.listMenu.paintClipped(graphics);
                        }
                        paintSoftKeys(graphics);
                    }
                    case 12, 20, 45 -> {
                        if (this.nextScreen == 45 && this.pointsPos != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                "点数: " + GameData.points,
                                this.pointsPos[0], this.pointsPos[1], 0, 16777215, (byte) 20);
                        }

                        // Every bag cell is sized from iconImages2[0], so all icons are expected
                        // to share its size.
                        if (this.bagPositions != null && this.iconImages2[0] != null) {
                            graphics.setColor(10135730);
                            graphics.fillRect(this.bagPositions[0],
                                this.bagPositions[1], this.bagPositions[2], this.bagPositions[3]);
                            graphics.setColor(2701638);
                            short posX = (short) (this.bagPositions[0] + 2);
                            short posY = (short) (this.bagPositions[1] + 2);

                            for (index = 0; index < GameData.weaponNames[0].length; ++index) {
                                // The row break uses half of weaponNames[0].length, while the
                                // cursor fold uses half the slotItems length, so both arrays need
                                // the same per-hero length for the cursor to sit on a drawn cell.
                                if (index == GameData.weaponNames[0].length >> 1) {
                                    posX = (short) (this.bagPositions[0] + 2);
                                    posY = (short) (posY + (this.iconImages2[0].getHeight() + 2));
                                }

                                // A slotColors value of 0..2 picks a buttonColors entry; -1 keeps
                                // the plain cell colour.
                                if (GameData.slotColors[GameData.heroIndex][index] > -1) {
                                    graphics.setColor(this.buttonColors[GameData.slotColors[GameData.heroIndex][index]]);
                                } else {
                                    graphics.setColor(2701638);
                                }

                                graphics.fillRect(posX, posY, this.iconImages2[0].getWidth(), this.iconImages2[0].getHeight());
                                // A slotItems value of 0 or more is an icon index, -1 leaves the
                                // cell empty, and anything below -1 shows "?".
                                if (GameData.slotItems[GameData.heroIndex][index] > -1) {
                                    graphics.drawImage(this.iconImages2[GameData.slotItems[GameData.heroIndex][index]], posX, posY, 20);
                                } else if (GameData.slotItems[GameData.heroIndex][index] < -1) {
                                    graphics.setColor(16777215);
                                    graphics.drawString("?", posX + (this.iconImages2[0].getWidth() >> 1), posY, 17);
                                }

                                // The equipped slot gets a 6x6 corner marker drawn over its icon.
                                if (index == GameData.equippedSlot[GameData.heroIndex]) {
                                    graphics.setColor(16711680);
                                    graphics.fillRect(posX, posY, 6, 6);
                                }

                                posX = (short) (posX + (this.iconImages2[0].getWidth() + 2));
                            }

                            // The bag is two rows, each holding half the slots. The cursor folds
                            // into a column index and moves down a row when it is in the second
                            // half. Example: 8 slots, cursor 6 gives column 2 on the second row.
                            if ((index = this.gridCursorIndex) >= GameData.slotItems[GameData.heroIndex].length >> 1) {
                                index = (byte) (index - (GameData.slotItems[GameData.heroIndex].length >> 1));
                            }

                            // Cells are spaced by the icon width plus a 2-pixel gap, hence
                            // index*width + index*2 after the 2-pixel inset.
                            short cursorX = (short) (this.bagPositions[0] + 2
                                + index * this.iconImages2[0].getWidth() + (index << 1));
                            short cursorY = (short) (this.bagPositions[1] + 2);

                            if (this.gridCursorIndex >= GameData.slotItems[GameData.heroIndex].length >> 1) {
                                cursorY = (short) (cursorY + (this.iconImages2[0].getHeight() + 2));
                            }

                            graphics.setColor(16711680);
                            graphics.drawRect(cursorX - 2, cursorY - 2, this.iconImages2[0].getWidth() + 4, this.iconImages2[0].getHeight() + 4);
                            // Two nested frames, 2 pixels apart, mark the bag cursor.
                            graphics.drawRect(cursorX, cursorY, this.iconImages2[0].getWidth(), this.iconImages2[0].getHeight());
                            graphics.setColor(2701638);
                            graphics.fillRect(this.bagPositions[4],
                                this.bagPositions[5], this.bagPositions[6], this.bagPositions[7]);
                            // Strips along the socket panel; the first sits at the height of the
                            // top icon row.
                            graphics.setColor(4937826);
                            graphics.fillRect(this.bagPositions[4],
                                this.bagPositions[5] + 2, this.bagPositions[6], this.iconImages2[0].getHeight());
                            graphics.fillRect(this.bagPositions[4],
                                this.bagPositions[5] + this.iconImages2[0].getHeight() + 4, this.bagPositions[6], 2);
                            graphics.fillRect(this.bagPositions[4],
                                this.bagPositions[5] + (this.iconImages2[0].getHeight() << 1) + 6, this.bagPositions[6], 2);
                            // Per-slot socket rows hold the socket count at [0], gem ids at [1..4]
                            // (-1 for empty) and gem levels at [5..8].
                            if (GameData.sockets[GameData.heroIndex][this.gridCursorIndex][0] > 0) {
                                short socketX = (short) (this.bagPositions[4] + 5);
                                short socketY = (short) (this.bagPositions[5]
                                    + this.iconImages2[0].getHeight() + 4);
                                if (this.iconImages[5] != null) {
                                    // The gap spaces four socket icons evenly between margins of
                                    // socketX on each side. Example: width 240, socketX 15, icon
                                    // 20 gives (240 - 30 - 80) / 3 = 43. The result is stored in a
                                    // byte, so it has to stay below 128.
                                    byte gap = (byte)
                                        ((ScreenUtil.width - (socketX << 1) - 4
                                                * this.iconImages[5].getWidth()) / 3);

                                    for (byte socket = 0; socket < GameData.sockets[GameData.heroIndex][this.gridCursorIndex][0]; ++socket) {
                                        graphics.drawImage(this.iconImages[5], socketX, socketY, 20);
                                        if (GameData.sockets[GameData.heroIndex][this.gridCursorIndex][socket + 1] > -1) {
                                            graphics.drawImage(this.iconImages[GameData.sockets[GameData.heroIndex][this.gridCursorIndex][socket + 1]],
                                                socketX + 1, socketY + 1, 20);
                                            ScreenUtil.drawOutlinedString(graphics,
                                                "+" + GameData.sockets[GameData.heroIndex][this.gridCursorIndex][socket + 5],
                                                socketX, this.bagPositions[5], 0, 16777215, (byte) 20);
                                        }

                                        socketX = (short) (socketX + (gap + this.iconImages[5].getWidth()));
                                    }
                                }
                            }

                            if (GameData.weaponNames[GameData.heroIndex][this.gridCursorIndex] != null) {
                                if (GameData.weaponAttack[GameData.heroIndex][this.gridCursorIndex] > 0) {
                                    ScreenUtil.drawOutlinedString(graphics,
                                        GameData.weaponNames[GameData.heroIndex][this.gridCursorIndex]
                                            + ":攻+" + GameData.weaponAttack[GameData.heroIndex][this.gridCursorIndex],
                                        this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                                } else {
                                    ScreenUtil.drawOutlinedString(graphics,
                                        "???",
                                        this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                                }
                            } else {
                                ScreenUtil.drawOutlinedString(graphics,
                                    "无武器！", this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 13 -> {
                        ScreenUtil.drawOutlinedString(graphics,
                            "气：" + GameData.heroStats[GameData.heroIndex][5],
                            0, 0, 0, 16777215, (byte) 20);
                        if (this.backdropImage != null && this.backdropPos != null) {
                            graphics.drawImage(this.backdropImage,
                                this.backdropPos[0], this.backdropPos[1], 20);
                        }

                        if (this.bookImage != null && this.falchionPositions != null) {
                            graphics.drawImage(this.bookImage,
                                this.falchionPositions[0], this.falchionPositions[1], 20);
                        }

                        // falchionPositions[4] is the first skill row's y and [5] the extra gap
                        // between rows.
                        short posY = this.falchionPositions[4];
                        index = 0;

                        while (index < GameData.skillSlots[0].length) {
                            int color;
                            if (index == this.skillSelect) {
                                color = 16777215;
                            } else {
                                color = 12500670;
                            }

                            String skillName;
                            if (GameData.skillSlots[GameData.heroIndex][index] > -1) {
                                skillName = this.skillNames[GameData.skillSlots[GameData.heroIndex][index]];
                            } else {
                                skillName = "空";
                            }

                            ScreenUtil.drawOutlinedString(
                                graphics,
                                "技能" + (index + 1) + "："
                                    + skillName,
                                (ScreenUtil.width >> 1) - 4 * ScreenUtil.charWidth, posY, 0, color, (byte) 20
                            );
                            ++index;
                            posY += ScreenUtil.fontHeight + this.falchionPositions[5];
                        }

                        // keyXY holds the energy cost per skill id, where 0 means the skill uses
                        // all energy.
                        if (this.keyXY != null && GameData.skillSlots[GameData.heroIndex][this.skillSelect] > -1) {
                            if (this.keyXY[GameData.skillSlots[GameData.heroIndex][this.skillSelect]] == 0) {
                                ScreenUtil.drawOutlinedString(graphics, "气力消耗：全部",
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            } else {
                                ScreenUtil.drawOutlinedString(graphics,
                                    "气力消耗："
                                        + this.keyXY[GameData.skillSlots[GameData.heroIndex][this.skillSelect]],
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 14 -> {
                        if (this.pointsPos != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                "点数: " + GameData.points,
                                this.pointsPos[0], this.pointsPos[1], 0, 16777215, (byte) 20);
                        }

                        if (this.barPos != null) {
                            short currentY = this.barPos[1];
                            index = 0;
                            byte colorIndex = 0;

                            while (index < this.statNames.length) {
                                // A stat row is skipped when its icon is missing, but currentY
                                // still advances so the remaining rows keep their places.
                                if (this.iconImages[index] != null) {
                                    graphics.setColor(this.barColors[colorIndex]);
                                    graphics.fillRect(0, currentY, ScreenUtil.width, ScreenUtil.fontHeight);

                                    byte statIndex;
                                    // The first two bars (命, 气) read heroStats columns 4 and 5;
                                    // the last two (攻, 防) read columns 2 and 3. Page 13 also reads
                                    // 气 from column 5.
                                    if (index < 2) {
                                        statIndex = (byte) (index + 4);
                                    } else {
                                        statIndex = index;
                                    }

                                    ScreenUtil.drawOutlinedString(graphics,
                                        this.statNames[index] + GameData.heroStats[GameData.heroIndex][statIndex] + "+" + GameData.statBonus[index],
                                        0, currentY, 0, 16777215, (byte) 20);
                                    graphics.drawImage(this.iconImages[index],
                                        this.barPos[0], currentY, 20);
                                    graphics.setColor(this.barColors[colorIndex + 1]);
                                    statIndex = (byte) (index < 2 ? index + 4 : index);
                                    // The percentage is taken before scaling, using integer
                                    // division. Example: stat 50, cap 200, bar width 80 gives
                                    // 50*100/200 = 25, then 25*80/100 = 20 pixels. statCaps[index]
                                    // must be nonzero.
                                    short barWidth = (short) (GameData.heroStats[GameData.heroIndex][statIndex] * 100
                                        / this.statCaps[index] * this.barBounds[1] / 100);
                                    // A stat above its cap would overrun the outline, so the fill
                                    // is clamped to the full bar width.
                                    if (barWidth > this.barBounds[1]) {
                                        barWidth = this.barBounds[1];
                                    }

                                    graphics.drawRect(this.barBounds[0],
                                        currentY + 2, this.barBounds[1], ScreenUtil.fontHeight - 4);
                                    graphics.fillRect(this.barBounds[0],
                                        currentY + 2, barWidth, ScreenUtil.fontHeight - 4);
                                }

                                ++index;
                                // Each stat uses two barColors entries: 2*i for the row background
                                // and 2*i+1 for the bar. Four stats need entries 0..7.
                                colorIndex += 2;
                                currentY += ScreenUtil.fontHeight + this.barPos[2];
                            }

                            if (this.iconImages[5] != null) {
                                graphics.drawImage(this.iconImages[5],
                                    this.barPos[0] - 1, this.barBottomY - 1, 20);
                            }
                        }

                        ScreenUtil.drawOutlinedString(graphics,
                            this.statusText, this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        paintSoftKeys(graphics);
                    }
                    case 15 -> {
                        if (this.pointsPos != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                "点数: " + GameData.points,
                                this.pointsPos[0], this.pointsPos[1], 0, 16777215, (byte) 20);
                        }

                        if (this.buyOptions != null && this.coinXY != null) {
                            short posY = this.coinXY[1];
                            // Three-row carousel: previous, selected, next. The previous item
                            // wraps to the last entry and the next wraps to the first.
                            if (this.coinCount - 1 < 0) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.buyOptions[this.buyOptions.length - 1],
                                    this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            } else {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.buyOptions[this.coinCount - 1],
                                    this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            }
                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            // listColors is indexed by coinCount, so buyOptions can have at most
                            // 11 entries.
                            graphics.setColor(this.listColors[this.coinCount]);
                            graphics.fillRect(0, posY, ScreenUtil.width, ScreenUtil.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ScreenUtil.width - 1, ScreenUtil.fontHeight);
                            ScreenUtil.drawOutlinedString(graphics,
                                ">> " + this.buyOptions[this.coinCount] + " <<",
                                this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            // Next entry, wrapping from the last to the first.
                            if (this.coinCount + 1 >= this.buyOptions.length) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.buyOptions[0],
                                    this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            } else {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.buyOptions[this.coinCount + 1],
                                    this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            }
                        }

                        if (this.descriptions != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                this.descriptions[this.coinCount],
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 16, 17, 18, 21, 22, 24, 26, 27, 29, 32, 33, 35, 39, 40, 41, 42, 43, 44, 46, 47, 49, 50, 52 -> {
                        if (this.currentText != null) {
                            short posY;
                            if (this.confirmCount == 0) {
                                posY = GameData.textLayout[1];
                            } else {
                                posY = 15;
                            }

                            index = 0;

                            while (index < this.currentText.length) {
                                ScreenUtil.drawOutlinedString(graphics, this.currentText[index], GameData.textLayout[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ScreenUtil.fontHeight + GameData.textLayout[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 19 -> {
                        if (this.coinXY != null) {
                            short posY = this.coinXY[1];

                            // Previous entry, wrapping from the first to the last.
                            if ((index = (byte) (this.unlockIndex - 1)) < 0) {
                                index = (byte) (this.unlockOptions.length - 1);
                            }
                            ScreenUtil.drawOutlinedString(graphics,
                                this.unlockOptions[index],
                                this.coinXY[0] - (ScreenUtil.charWidth << 2), posY, 0, 16777215, (byte) 20);

                            String stateText;
                            if (GameData.unlocked[index]) {
                                stateText = ":已解锁";
                            } else {
                                stateText = ":未解锁";
                            }

                            ScreenUtil.drawOutlinedString(graphics, stateText, this.coinXY[0], posY, 0, 16777215, (byte) 20);

                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            // colorPalette and highlightColors are indexed by unlockIndex, so
                            // unlockOptions can have at most 5 entries. GameData.unlocked uses the
                            // same indices.
                            graphics.setColor(this.colorPalette[this.unlockIndex]);
                            graphics.fillRect(0, posY, ScreenUtil.width >> 1, ScreenUtil.fontHeight);
                            // Only a locked entry gets the highlight colour on its right half; an
                            // unlocked one keeps the palette colour across the full bar.
                            if (!GameData.unlocked[this.unlockIndex]) {
                                graphics.setColor(this.highlightColors[this.unlockIndex]);
                            }

                            graphics.fillRect(ScreenUtil.width >> 1, posY, ScreenUtil.width >> 1, ScreenUtil.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ScreenUtil.width - 1, ScreenUtil.fontHeight);
                            ScreenUtil.drawOutlinedString(graphics, ">>", 2, posY, 0, 16777215, (byte) 20);
                            ScreenUtil.drawOutlinedString(graphics, "<<", ScreenUtil.width - 2, posY, 0, 16777215, (byte) 24);
                            ScreenUtil.drawOutlinedString(graphics,
                                this.unlockOptions[this.unlockIndex],
                                this.coinXY[0] - (ScreenUtil.charWidth << 2), posY, 0, 16777215, (byte) 20);
                            if (GameData.unlocked[this.unlockIndex]) {
                                stateText = ":已解锁";
                            } else {
                                stateText = ":未解锁";
                            }

                            ScreenUtil.drawOutlinedString(graphics, stateText, this.coinXY[0], posY, 0, 16777215, (byte) 20);

                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            if ((index = (byte) (this.unlockIndex + 1)) >= this.unlockOptions.length) {
                                index = 0;
                            }

                            ScreenUtil.drawOutlinedString(graphics,
                                this.unlockOptions[index],
                                this.coinXY[0] - (ScreenUtil.charWidth << 2), posY, 0, 16777215, (byte) 20);

                            if (GameData.unlocked[index]) {
                                stateText = ":已解锁";
                            } else {
                                stateText = ":未解锁";
                            }

                            ScreenUtil.drawOutlinedString(graphics, stateText, this.coinXY[0], posY, 0, 16777215, (byte) 20);
                        }

                        if (this.tipLines != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                this.tipLines[this.unlockIndex],
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 23 -> {
                        if (this.gemNames != null && this.coinXY != null) {
                            short posY = this.coinXY[1];
                            // Both icon columns are placed from the width of gemNames[0], so every
                            // name is assumed to be about that long. Example: a 2-character name
                            // at charWidth 12 gives a half-width of 12, plus 5 pixels of margin.
                            short leftIconX = (short) (this.coinXY[0] - (this.gemNames[0].length() * ScreenUtil.charWidth >> 1) - this.iconImages[0].getWidth() - 5);
                            short rightIconX = (short) (this.coinXY[0] + (this.gemNames[0].length() * ScreenUtil.charWidth >> 1) + 5);
                            if (this.alertState - 1 < 0) {
                                index = (byte) (this.gemNames.length - 1);
                            } else {
                                index = (byte) (this.alertState - 1);
                            }

                            ScreenUtil.drawOutlinedString(graphics, this.gemNames[index], this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            graphics.drawImage(this.iconImages[index], leftIconX, posY, 20);
                            graphics.drawImage(this.iconImages[index], rightIconX, posY, 20);
                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            // alertState<<1 picks the background colour paired with that gem type
                            // in barColors.
                            graphics.setColor(this.barColors[this.alertState << 1]);
                            graphics.fillRect(0, posY, ScreenUtil.width, ScreenUtil.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ScreenUtil.width - 1, ScreenUtil.fontHeight);
                            ScreenUtil.drawOutlinedString(graphics,
                                ">> " + this.gemNames[this.alertState] + " <<",
                                this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            graphics.drawImage(this.iconImages[this.alertState], 0, posY, 20);
                            graphics.drawImage(this.iconImages[this.alertState],
                                ScreenUtil.width - this.iconImages[this.alertState].getWidth(), posY, 20);
                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            if (this.alertState + 1 >= this.gemNames.length) {
                                index = 0;
                            } else {
                                index = (byte) (this.alertState + 1);
                            }

                            ScreenUtil.drawOutlinedString(graphics, this.gemNames[index], this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            graphics.drawImage(this.iconImages[index], leftIconX, posY, 20);
                            graphics.drawImage(this.iconImages[index], rightIconX, posY, 20);
                        }

                        if (this.gemDescs != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                this.gemDescs[this.alertState],
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 25, 31 -> {
                        if (this.bagBounds != null) {
                            graphics.setColor(2701638);
                            graphics.fillRect(this.bagBounds[0],
                                this.bagBounds[1], this.bagBounds[2], this.bagBounds[3]);
                            graphics.setColor(10135730);
                            graphics.fillRect(this.bagBounds[0],
                                this.bagBounds[1] + 2, this.bagBounds[2], 2);
                            if (GameData.gemBag[GameData.heroIndex][this.bagCursor] > -1) {
                                short posY;
                                // The gem bag is 3 rows of 4. Cursor 0..3 is row 0, 4..7 row 1, 8
                                // and above row 2; the highlight strip goes on the cursor's row.
                                if (this.bagCursor < 4) {
                                    posY = this.bagBounds[5];
                                } else if (this.bagCursor > 3 && this.bagCursor < 8) {
                                    posY = (short) (this.bagBounds[5]
                                        + this.iconImages[5].getHeight());
                                } else {
                                    posY = (short) (this.bagBounds[5] + (this.iconImages[5].getHeight() << 1));
                                }

                                // The strip colour is the background entry for the gem type, at
                                // barColors[2*type].
                                graphics.setColor(this.barColors[GameData.gemBag[GameData.heroIndex][this.bagCursor] << 1]);
                                graphics.fillRect(0, posY, ScreenUtil.width, this.iconImages[5].getHeight());
                            }

                            if (this.iconImages[5] != null) {
                                short posX = this.bagBounds[4];
                                short posY = this.bagBounds[5];
                                short markX = 0;
                                short markY = 0;
                                index = 0;
                                byte slot = 0;

                                // This grid walks 12 slots, so each hero's gemBag row needs at
                                // least 12 entries.
                                while (index < 3) {
                                    byte column = 0;
                                    while (column < 4) {
                                        graphics.drawImage(this.iconImages[5], posX, posY, 20);
                                        if (GameData.gemBag[GameData.heroIndex][slot] > -1) {
                                            graphics.drawImage(this.iconImages[GameData.gemBag[GameData.heroIndex][slot]], posX + 1, posY + 1, 20);
                                        }

                                        if (slot == this.bagCursor) {
                                            markX = posX;
                                            markY = posY;
                                        }

                                        ++slot;
                                        ++column;
                                        posX = (short) (posX + this.iconImages[5].getWidth());
                                    }

                                    ++index;
                                    posX = this.bagBounds[4];
                                    posY = (short) (posY + this.iconImages[5].getHeight());
                                }

                                // markX and markY stay at 0 if bagCursor matches none of the 12
                                // cells.
                                graphics.setColor(16711680);
                                graphics.drawRect(markX, markY, this.iconImages[5].getWidth(), this.iconImages[5].getHeight());
                                graphics.drawRect(markX + 2, markY + 2,
                                    this.iconImages[5].getWidth() - 4, this.iconImages[5].getHeight() - 4);
                                graphics.setColor(10135730);
                                // posY now sits below the last row, so this separator closes the
                                // grid.
                                graphics.fillRect(this.bagBounds[0],
                                    posY + 2, this.bagBounds[2], 2);
                            }
                        }

                        // gemBag value -1 means an empty slot. A positive gemLevels entry is
                        // appended to the description.
                        if (this.gemDescs != null && GameData.gemBag[GameData.heroIndex][this.bagCursor] != -1) {
                            if (GameData.gemLevels[GameData.heroIndex][this.bagCursor] > 0) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.gemDescs[GameData.gemBag[GameData.heroIndex][this.bagCursor]]
                                        + GameData.gemLevels[GameData.heroIndex][this.bagCursor],
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            } else {
                                ScreenUtil.drawOutlinedString(graphics,
                                    this.gemDescs[GameData.gemBag[GameData.heroIndex][this.bagCursor]],
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            }
                        } else {
                            ScreenUtil.drawOutlinedString(graphics, "无宝石！",
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 28 -> {
                        if (this.skillNames != null) {
                            short posY = this.coinXY[1];

                            if (this.skillIndex - 1 < 0) {
                                index = (byte) (this.skillNames.length - 1);
                            } else {
                                index = (byte) (this.skillIndex - 1);
                            }

                            ScreenUtil.drawOutlinedString(graphics,
                                this.skillNames[index], this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            // colors is indexed by skillIndex, so skillNames can have at most 20
                            // entries.
                            graphics.setColor(this.colors[this.skillIndex]);
                            graphics.fillRect(0, posY, ScreenUtil.width, ScreenUtil.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ScreenUtil.width - 1, ScreenUtil.fontHeight);
                            ScreenUtil.drawOutlinedString(graphics,
                                ">> " + this.skillNames[this.skillIndex] + " <<",
                                this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            if (this.skillIndex + 1 >= this.skillNames.length) {
                                index = 0;
                            } else {
                                index = (byte) (this.skillIndex + 1);
                            }

                            ScreenUtil.drawOutlinedString(graphics,
                                this.skillNames[index], this.coinXY[0], posY, 0, 16777215, (byte) 17);
                        }

                        if (GameData.skillLearned != null) {
                            if (GameData.skillLearned[GameData.heroIndex][this.skillIndex]) {
                                ScreenUtil.drawOutlinedString(graphics,
                                    "已习得！",
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            } else {
                                ScreenUtil.drawOutlinedString(graphics,
                                    "未习得！",
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 30 -> {
                        if (this.backdropImage != null && this.backdropPos != null) {
                            graphics.drawImage(this.backdropImage,
                                this.backdropPos[0], this.backdropPos[1], 20);
                        }

                        if (this.falchionImage != null && this.falchionPositions != null) {
                            graphics.drawImage(this.falchionImage,
                                this.falchionPositions[0], this.falchionPositions[1], 20);
                        }

                        if (this.iconImages[5] != null && this.falchionPositions != null) {
                            short startX = (short) (this.falchionPositions[0] + this.falchionPositions[2]);

                            for (index = 0; index < GameData.sockets[GameData.heroIndex][this.gridCursorIndex][0]; ++index) {
                                graphics.drawImage(this.iconImages[5],
                                    startX, this.falchionPositions[1] + this.falchionPositions[3], 20);
                                if (GameData.sockets[GameData.heroIndex][this.gridCursorIndex][index + 1] > -1) {
                                    graphics.drawImage(this.iconImages[GameData.sockets[GameData.heroIndex][this.gridCursorIndex][index + 1]],
                                        startX + 1, this.falchionPositions[1] + this.falchionPositions[3] + 1, 20);
                                }
                                startX = (short)
                                    (startX + (this.falchionPositions[2] + this.iconImages[5].getWidth()));
                            }

                            // The selection frame is drawn only when the slot has more than one
                            // socket. Its x repeats the spacing used by the socket loop above.
                            if (GameData.sockets[GameData.heroIndex][this.gridCursorIndex][0] > 1) {
                                startX = (short) (this.falchionPositions[0] + this.falchionPositions[2]
                                    + this.gemIndex
                                    * (this.falchionPositions[2] + this.iconImages[5].getWidth()));
                                graphics.setColor(16711680);
                                graphics.drawRect(startX - 2,
                                    this.falchionPositions[1] + this.falchionPositions[3] - 2,
                                    this.iconImages[5].getWidth() + 4,
                                    this.iconImages[5].getHeight() + 4);
                                graphics.drawRect(startX, this.falchionPositions[1] + this.falchionPositions[3],
                                    this.iconImages[5].getWidth(), this.iconImages[5].getHeight());
                            }
                        }

                        ScreenUtil.drawOutlinedString(graphics,
                            "是否镶嵌宝石？", ScreenUtil.width >> 1, 0, 0, 16777215, (byte) 17);
                        // The selected socket's gem id sits at gemIndex+1 and its level at
                        // gemIndex+5, matching the socket row layout.
                        if (this.gemDescs != null
                            && GameData.sockets[GameData.heroIndex][this.gridCursorIndex][this.gemIndex + 1] > -1) {
                            ScreenUtil.drawOutlinedString(graphics,
                                this.gemDescs[GameData.sockets[GameData.heroIndex][this.gridCursorIndex][this.gemIndex + 1]]
                                    + GameData.sockets[GameData.heroIndex][this.gridCursorIndex][this.gemIndex + 5],
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 34 -> {
                        if (this.skillNames != null) {
                            short posY = this.coinXY[1];
                            // Carousel over equippedSkillIds, wrapping at both ends. A -1 id is
                            // shown as the unequip option. colors is indexed by position, so it
                            // needs at least as many entries as equippedSkillIds.
                            if (this.unequipIndex - 1 < 0) {
                                index = (byte) (this.equippedSkillIds.length - 1);
                            } else {
                                index = (byte) (this.unequipIndex - 1);
                            }

                            graphics.setColor(this.colors[index]);
                            graphics.fillRect(0, posY, ScreenUtil.width, ScreenUtil.fontHeight);

                            String skillText;
                            if (this.equippedSkillIds[index] > -1) {
                                skillText = this.skillNames[this.equippedSkillIds[index]];
                            } else {
                                skillText = "卸载技能";
                            }

                            ScreenUtil.drawOutlinedString(graphics, skillText, this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            graphics.setColor(this.colors[this.unequipIndex]);
                            graphics.fillRect(0, posY, ScreenUtil.width, ScreenUtil.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ScreenUtil.width - 1, ScreenUtil.fontHeight);
                            if (this.equippedSkillIds[this.unequipIndex] > -1) {
                                skillText = this.skillNames[this.equippedSkillIds[this.unequipIndex]];
                            } else {
                                skillText = "卸载技能";
                            }

                            ScreenUtil.drawOutlinedString(graphics,
                                ">> " + skillText + " <<", this.coinXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ScreenUtil.fontHeight + this.coinXY[2]));
                            if (this.unequipIndex + 1 >= this.equippedSkillIds.length) {
                                index = 0;
                            } else {
                                index = (byte) (this.unequipIndex + 1);
                            }

                            graphics.setColor(this.colors[index]);
                            graphics.fillRect(0, posY, ScreenUtil.width, ScreenUtil.fontHeight);
                            if (this.equippedSkillIds[index] > -1) {
                                skillText = this.skillNames[this.equippedSkillIds[index]];
                            } else {
                                skillText = "卸载技能";
                            }

                            ScreenUtil.drawOutlinedString(graphics, skillText, this.coinXY[0], posY, 0, 16777215, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 36 -> {
                        if (this.backdropImage != null && this.backdropPos != null) {
                            graphics.drawImage(this.backdropImage,
                                this.backdropPos[0], this.backdropPos[1], 20);
                        }

                        if (this.winImage != null && this.winImagePos != null) {
                            graphics.drawImage(this.winImage,
                                this.winImagePos[0], this.winImagePos[1], 20);
                        } else {
                            ScreenUtil.drawOutlinedString(graphics,
                                "战斗胜利！", ScreenUtil.width >> 1, 60, 0, 16777215, (byte) 17);
                        }

                        if (this.resultMessage != null) {
                            ScreenUtil.drawOutlinedString(graphics,
                                this.resultMessage, this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }
                    }
                    // Without the thumbnail a plain victory screen is drawn, with its confirm and
                    // cancel labels swapped to match the soft key layout.
                    case 37 -> {
                        if (this.thumbImage != null) {
                            graphics.drawImage(this.thumbImage, ScreenUtil.width >> 1, 0, 17);
                        } else {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);
                            ScreenUtil.drawOutlinedString(graphics, "战役胜利！",
                                ScreenUtil.width >> 1, ScreenUtil.height >> 1, 255, 16777215, (byte) 17);
                            if (ScreenUtil.softKeyLayout == 0) {
                                ScreenUtil.drawOutlinedString(graphics, "确定", 0,
                                    ScreenUtil.height - ScreenUtil.fontHeight, 255, 16777215, (byte) 20);
                                ScreenUtil.drawOutlinedString(graphics, "取消",
                                    ScreenUtil.width - (ScreenUtil.charWidth << 1), ScreenUtil.height - ScreenUtil.fontHeight, 255, 16777215, (byte) 20);
                            } else {
                                ScreenUtil.drawOutlinedString(graphics, "取消", 0,
                                    ScreenUtil.height - ScreenUtil.fontHeight, 255, 16777215, (byte) 20);
                                ScreenUtil.drawOutlinedString(graphics, "确定",
                                    ScreenUtil.width - (ScreenUtil.charWidth << 1), ScreenUtil.height - ScreenUtil.fontHeight, 255, 16777215, (byte) 20);
                            }
                        }
                    }
                    case 38 -> {
                        if (this.thumbImage != null) {
                            graphics.drawImage(this.thumbImage, ScreenUtil.width >> 1, 0, 17);
                        }

                        if (this.inputBuffer != null) {
                            // inputBuffer[1] is the first row's y, [2] the column width and [3]
                            // the extra row gap. yPositions supplies each row's x and sets the row
                            // count.
                            short posY = (short) this.inputBuffer[1];
                            index = 0;

                            while (index < this.yPositions.length) {
                                short posX = this.yPositions[index];
                                ScreenUtil.drawOutlinedString(graphics, this.statLabels[index],
                                    this.yPositions[index], posY, 0, 16773828, (byte) 20);
                                posX = (short) (posX + this.inputBuffer[2]);
                                // Only the first basicStats.length rows have a raw count; row 2 is
                                // counted in 座 and the rest in 人.
                                if (index < this.basicStats.length) {
                                    String unit;
                                    if (index == 2) {
                                        unit = "座";
                                    } else {
                                        unit = "人";
                                    }

                                    ScreenUtil.drawOutlinedString(graphics,
                                        this.basicStats[index] + unit,
                                        posX, posY, 0, 16773828, (byte) 20);
                                }

                                posX = (short) (posX + this.inputBuffer[2]);
                                // Row 4 shows the difficulty multiplier and the last row shows the
                                // bonus; every other row shows its computedStats value.
                                if (index != 4 && index != this.computedStats.length - 1) {
                                    ScreenUtil.drawOutlinedString(graphics,
                                        this.computedStats[index] + "点",
                                        posX, posY, 0, 16773828, (byte) 20);
                                } else if (index == this.computedStats.length - 1) {
                                    ScreenUtil.drawOutlinedString(graphics,
                                        this.bonus + "点",
                                        posX, posY, 0, 16773828, (byte) 20);
                                } else {
                                    String multText = null;
                                    // Difficulty 0..3 maps to the multipliers 0.5, 1, 1.5 and 3.
                                    switch (GameData.difficulty) {
                                        case 0 -> multText = "x 0.5";
                                        case 1 -> multText = "x 1";
                                        case 2 -> multText = "x 1.5";
                                        case 3 -> multText = "x 3";
                                    }
                                    ScreenUtil.drawOutlinedString(graphics, multText, posX, posY, 0, 16773828, (byte) 20);
                                }
                                ++index;
                                posY += ScreenUtil.fontHeight + this.inputBuffer[3];
                            }
                        }
                    }
                    // Shows the remaining delayTicks as a number.
                    case 48, 51 -> ScreenUtil.drawOutlinedString(graphics, "" + this.delayTicks,
                        this.emptyMessagePos[0], this.emptyMessagePos[1], 0, 16777215, (byte) 17);
                    case 53 -> {
                        // blinkTimer selects the settings page: 1 is the option list, 2 the list
                        // menu, 3 the confirmation.
                        switch (this.blinkTimer) {
                            case 1 -> {
                                String value = null;
                                short posY = this.aboutRegion[1];

                                for (index = 0; index < this.optionCount; ++index) {
                                    switch (index) {
                                        // This list has no value text for its first option, unlike
                                        // state 5 which shows the difficulty there.
                                        case 0 -> value = "";
                                        case 1 -> value = GameData.keySettingNames[this.rowCount];
                                        case 2 -> value = GameData.musicSettingNames[this.colCount];
                                    }

                                    int color;
                                    if (index == this.heroCount) {
                                        color = 16777215;
                                    } else {
                                        color = 12698049;
                                    }

                                    ScreenUtil.drawOutlinedString(graphics,
                                        GameData.optionLabels[index] + value,
                                        ScreenUtil.width >> 1, posY, 0, color, (byte) 17);
                                    // Spare height in aboutRegion is shared evenly between the
                                    // options. Example: region 60..220, 3 options, font 16 gives
                                    // (160 - 48) / 3 = 37, so rows are 53 pixels apart.
                                    posY += (this.aboutRegion[3] - this.aboutRegion[1] - this.optionCount * ScreenUtil.fontHeight) / this.optionCount + ScreenUtil.fontHeight;
                                }
                            }
                            case 2 -> {
                                if (this.listMenu != null) {
                                    this.listMenu.paintClipped(graphics);
                                }
                                if (this.hintVisible) {
                                    ScreenUtil.drawOutlinedString(graphics, "<< >>",
                                        ScreenUtil.width >> 1, ScreenUtil.height - ScreenUtil.fontHeight, 16777215, 0, (byte) 17);
                                }
                            }
                            case 3 -> ScreenUtil.drawOutlinedString(graphics, "设置成功！",
                                this.emptyMessagePos[0], this.emptyMessagePos[1], 0, 16777215, (byte) 17);
                        }
                        paintSoftKeys(graphics);
                    }
                    case 54 -> {
                        if (this.subScreen != null) {
                            this.subScreen.paint(graphics);
                        }
                    }
                    case 55 -> {
                        if (this.listMenu != null) {
                            this.listMenu.paintClipped(graphics);
                        }
                        ScreenUtil.drawOutlinedString(graphics, "<< >>",
                            ScreenUtil.width >> 1, ScreenUtil.height - ScreenUtil.fontHeight, 16777215, 0, (byte) 17);
                        paintSoftKeys(graphics);
                    }
                }
            }
            // The list goes first so the animation and soft keys are painted over it.
            case 4, 6 -> {
                if (this.listMenu != null) {
                    this.listMenu.paintClipped(graphics);
                }
                if (this.battleAnim != null) {
                    this.battleAnim.draw(graphics);
                }
                paintAnimation(graphics);
                paintSoftKeys(graphics);
            }
            case 5 -> {
                switch (this.blinkTimer) {
                    case 1 -> {
                        String value = null;
                        short posY = this.aboutRegion[1];

                        for (byte index = 0; index < this.optionCount; ++index) {
                            switch (index) {
                                case 0 -> value = this.difficultyNames[this.cellIndex];
                                case 1 -> value = GameData.keySettingNames[this.rowCount];
                                case 2 -> value = GameData.musicSettingNames[this.colCount];
                            }

                            int color;
                            if (index == this.heroCount) {
                                color = 16777215;
                            } else {
                                color = 12698049;
                            }

                            ScreenUtil.drawOutlinedString(
                                graphics,
                                this.settingLabels[index] + value,
                                ScreenUtil.width >> 1, posY, 0, color, (byte) 17
                            );
                            posY += (this.aboutRegion[3] - this.aboutRegion[1] - this.optionCount * ScreenUtil.fontHeight) / this.optionCount + ScreenUtil.fontHeight;
                        }
                    }
                    case 2 -> {
                        if (this.listMenu != null) {
                            this.listMenu.paintClipped(graphics);
                        }
                    }
                    case 3 -> ScreenUtil.drawOutlinedString(graphics, "设置成功！",
                        this.emptyMessagePos[0], this.emptyMessagePos[1], 0, 16777215, (byte) 17);
                }
                // In state 5 the soft keys are drawn before battleAnim and the bobbing image, so
                // those are painted over them.
                paintSoftKeys(graphics);
                if (this.battleAnim != null) {
                    this.battleAnim.draw(graphics);
                }
                paintAnimation(graphics);
            }
            case 7 -> {
                if (this.hintImage != null) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, ScreenUtil.width, ScreenUtil.height);
                    graphics.drawImage(this.hintImage,
                        ScreenUtil.width - this.hintImage.getWidth() >> 1,
                        ScreenUtil.height - this.hintImage.getHeight() >> 1, 20);
                }
                // This is set from the paint pass, so it only becomes true once state 7 has been
                // drawn.
                this.exitRequested = true;
            }
            case 12 -> {
                if (this.currentText != null) {
                    short posY;
                    if (this.confirmCount == 0) {
                        posY = GameData.textLayout[1];
                    } else {
                        posY = 15;
                    }

                    // posY advances in the loop's update clause after the index is incremented in
                    // the body.
                    for (byte index = 0; index < this.currentText.length; posY += ScreenUtil.fontHeight + GameData.textLayout[2]) {
                        ScreenUtil.drawOutlinedString(graphics, this.currentText[index], GameData.textLayout[0], posY, 0, 16777215, (byte) 17);
                        ++index;
                    }
                }

                paintSoftKeys(graphics);
            }
        }
    }

    /**
     * Advances and draws the animated title image for the current command. The motion is stepped
     * from painting, so its speed follows the paint rate. command must be at least 1 here, since
     * it indexes animSequence and frameImages at command-1.
     */
    private void paintAnimation(Graphics graphics) {
        if (this.frameImages != null && this.animCounters != null && this.animSequence != null) {

            // Mode 1 bobs the image up and down, mode 2 slides it across the screen.
            if (this.animSequence[this.command - 1] == 1) {
                // animCounters[0] counts paints up to animCounters[1]. Each time it reaches it,
                // the phase moves on: phases 1 and 2 move down one pixel and 3 and 4 move back up,
                // so y returns to its start every four steps.
                if (this.animStopped == 0) {
                    ++this.animCounters[0];
                    // The counter only ever climbs to the limit, so a limit of 0 or less is never
                    // reached and the image never moves.
                    if (this.animCounters[0] == this.animCounters[1]) {
                        this.animCounters[0] = 0;
                        ++this.animPhase;
                        switch (this.animPhase) {
                            case 1, 2 -> ++this.animPos[1];
                            case 3, 4 -> {
                                --this.animPos[1];
                                if (this.animPhase == 4) {
                                    this.animPhase = 0;
                                }
                            }
                        }
                    }
                }
            } else if (this.animSequence[this.command - 1] == 2
                    && this.animStopped == 0) {
                // animCounters[2] and [3] pace the slide the same way. x moves one pixel per step,
                // turning at 0 and where frameImages[0]'s right edge meets the screen edge. x must
                // start inside that range for the equality tests to hit.
                ++this.animCounters[2];
                if (this.animCounters[2] == this.animCounters[3]) {
                    this.animCounters[2] = 0;
                    switch (this.animPhase) {
                        case 0 -> {
                            --this.animPos[0];
                            if (this.animPos[0] == 0) {
                                this.animPhase = 1;
                            }
                        }
                        case 1 -> {
                            ++this.animPos[0];
                            if (this.animPos[0] + this.frameImages[0].getWidth() == ScreenUtil.width) {
                                this.animPhase = 0;
                            }
                        }
                    }
                }
            }

            graphics.drawImage(this.frameImages[this.command - 1],
                this.animPos[0], this.animPos[1], 20);
        }

    }

    /**
     * Draws the yes/no soft key images at the bottom corners; a missing image is simply left out.
     */
    private void paintSoftKeys(Graphics graphics) {
        // The soft key images swap sides with the handset's key layout.
        if (ScreenUtil.softKeyLayout == 0) {
            if (this.yesImage != null) {
                graphics.drawImage(this.yesImage,
                    0, ScreenUtil.height - this.yesImage.getHeight(), 20);
            }

            if (this.noImage != null) {
                graphics.drawImage(this.noImage,
                    ScreenUtil.width - this.noImage.getWidth(), ScreenUtil.height - this.noImage.getHeight(), 20);
            }
        } else {
            if (this.noImage != null) {
                graphics.drawImage(this.noImage,
                    0, ScreenUtil.height - this.noImage.getHeight(), 20);
            }

            if (this.yesImage != null) {
                graphics.drawImage(this.yesImage,
                    ScreenUtil.width - this.yesImage.getWidth(), ScreenUtil.height - this.yesImage.getHeight(), 20);
            }
        }

    }
}
