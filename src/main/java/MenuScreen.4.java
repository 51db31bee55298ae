import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Per-tick logic of the menu, story, shop and loading screens, driven by state and then by
 * subState or nextScreen.
 */
public final class MenuScreen {

	private byte state;
	private byte subState;
	public byte nextScreen;
	private byte cursorIndex;

	private final String[] settingLabels = { "\u6e38\u620f\u96be\u5ea6:",
	"\u6309\u952e\u8bbe\u7f6e:", "\u97f3\u4e50\u8bbe\u7f6e:" };
	private final String[] difficultyNames = { "<\u7b80\u5355>", "<\u666e\u901a>",
	"<\u56f0\u96be>", "<\u5669\u68a6>" };
	private final String[] statNames = { "\u547d", "\u6c14", "\u653b", "\u9632" };
	private final int[] barColors = { 9046538, 15884914, 23429, 3461830,
	9014395, 16777215, 5141802, 8372036, 14077255 };
	private final int[] buttonColors = { 16775065, 16765008, 16751902 };
	private final int[] colors = { 13646233, 12135468, 13275167, 6345409,
	2186404, 4960055, 6898352, 12135468, 13275167, 6345409,
	2186404, 4960055, 6898352, 12135468, 13275167, 6345409,
	2186404, 4960055, 6898352, 12500670 };
	private final String[] statLabels = { "\u6740\u654c\uff1a", "\u65a9\u5c06\uff1a",
	"\u593a\u9635\uff1a", "\u5168\u533a\u57df\u5360\u9886\uff1a", "\u96be\u5ea6\u500d\u7387\uff1a",
	"\u83b7\u5f97\u70b9\u6570\uff1a" };
	private final byte[] costValues = { 1, 20, 10, 100 };
	private byte[] cellCode;
	private byte[] cursorPos;
	private Image gridTileImage;
	private Image cursorImage;
	private Image iconImage;
	private Image[] frameImages;
	private short[] animPos;
	private byte[] animCounters;
	private byte animStopped;
	private byte heroSlots;
	private byte animPhase;
	private short clipWidth;
	private short clipHeight;
	private short[] overlayPos;
	private short frameCounter;
	private boolean dialogOpen;
	private byte command;
	private byte[][] battleGrid;
	private AnimatedSprite menuPanel;
	private byte cursor;
	private byte count;
	private byte menuIndex;
	private byte mode2;
	private boolean busy;
	private short[] aboutPositions;
	private MultiPageScroller listMenu;
	private byte heroCount;
	private byte optionCount;
	private byte attempts;
	private AnimatedSprite businessAnimation;
	private byte[][] flagStates;
	private byte flagInterval;
	private byte battleTimer;
	private Image[] kingdomImages;
	private Image backdropImage;
	private byte purchaseType;
	private String[] currentText;
	private byte unlockIndex;
	private boolean inventoryFull;
	private String weaponName;
	private short randomDamage;
	private byte weaponOwnerType;
	private byte weaponGrade;
	private AnimatedSprite battleAnim;
	/** Ticks to wait between two frames of battleAnim */
	private byte prevueTime;
	private byte warmupTimer;
	private byte[] statBounds;
	private short[] statOffsets;
	private short[] resultLayout;
	private byte statRow;
	private byte statSpeed;
	private short revealWidth;
	private Image avatarImage;
	private short[] avatarPos;
	private String[] pageTitles;
	private short[] clipRect;
	private short pageWidth;
	private byte[] pageFlags;
	private byte[] levelTable;
	private AnimatedSprite endAnim;
	private byte savedState;
	private AnimatedSprite detailWidget;
	private short[] detailTimer;
	private byte sendTimeout;
	private SubScreen subScreen;
	private byte purchaseItem;
	private boolean exitPending;

	public final void update() {
		switch (state) {
			case -4: {
				saveRunningScreen();
				return;
			}
			case -3: {
				saveRunningScreen();
				return;
			}
			case -1:
			case 4:
			case 5:
			case 6: {
				updateAnimation();
				return;
			}
			case 0: {
				updateAnimation();

				if (menuPanel != null) {
					count++;
					// The panel advances only once every cursor ticks.
					if (count == cursor) {
						count = 0;
						menuPanel.stepFrame();
						if (menuPanel.frameIndex == menuPanel
						.getFrameCount(menuPanel.sequenceIndex)) {
							// At the end of sequence 0, a pending menuIndex of 5 or 2 scrolls the
							// list one page. menuIndex is then set to -1 so the scroll happens
							// once.
							if (menuPanel.sequenceIndex == 0) {
								menuPanel.setSequence(1);
								menuPanel.setFrame(0);

								if (menuIndex == 5) {
									menuIndex = -1;
									stepBackward();

								} else if (menuIndex == 2) {
									menuIndex = -1;
									stepForward();
								}

							} else if (menuPanel.sequenceIndex == 1) {
								menuPanel.setSequence(2);
								menuPanel.setFrame(0);
								// Sequence 2 loops from frame 0 until replaced; reaching it is
								// what sets busy.
								busy = true;
							} else {
								menuPanel.setFrame(0);
							}
						}

						if (animStopped > 0 && animPos != null) {
							// Phases 1 and 2 slide right: the image leaves past
							// ResourceTools.playerLevel, re-enters from minus its own width, then
							// stops at rest x animPos[2]. Phases 3 and 4 do the same leftwards.
							switch (animStopped) {
								case 1: {
									animPos[0] += heroSlots;
									if (animPos[0] >= ResourceTools.playerLevel) {
										animPos[0] = (short) -frameImages[0].getWidth();
										animStopped = 2;
									}
									break;
								}
								case 2: {
									animPos[0] += heroSlots;
									if (animPos[0] >= animPos[2]) {
										animStopped = 0;
										resetScroll();
									}
									break;
								}
								case 3: {
									animPos[0] -= heroSlots;
									if (animPos[0] <= (short) -frameImages[0].getWidth()) {
										animPos[0] = ResourceTools.playerLevel;
										animStopped = 4;
									}
									break;
								}
								case 4: {
									animPos[0] -= heroSlots;
									if (animPos[0] <= animPos[2]) {
										animStopped = 0;
										resetScroll();
									}
									break;
								}
							}
							// While the slide runs, the rest of the tick is skipped.
							return;
						}
					}
				}
				break;
			}
			case 1: {
				switch (subState) {
					case 0: {
						loadPhaseTwo();
						return;
					}
					case 1: {
						if (businessAnimation != null && flagStates != null) {
							battleTimer++;
							if (battleTimer == flagInterval) {
								battleTimer = 0;
								// Each flag row holds a sequence in [0] and a frame in [1]; the
								// frame wraps to 0 at the end of that sequence.
								for (byte i = 0; i < flagStates.length; i++) {
									flagStates[i][1]++;
									if (flagStates[i][1] >= businessAnimation
									.getFrameCount(flagStates[i][0])) {
										flagStates[i][1] = 0;
									}
								}
								return;
							}
						}
						break;
					}
					case 6: {
						// Loading is spread over several frames, one step per call
						switch (cursorIndex) {
							case 0: {
								busy = false;
								LoadingScreen.load(false);
								ResourceTools.flagSet = true;
								break;
							}
							case 1: {
								releaseSprites();
								releaseImageArrays();
								releaseImages();
								break;
							}
							case 5: {
								String reading;
								if ((reading = ResourceTools
								.readTextResource("/txt/story.txt")) != null) {
									byte[][] map;
									if ((map = ResourceTools.extractByteRows(reading,
									"grid", "end", "=")) != null) {
										levelTable = null;
										levelTable = map[GameData.kingdom];
									} else {
										ResourceTools.log("***MENU\u7c7bstory.txt\u4e2dgrid\u4e3a\u7a7a***");
									}
									byte[][] titles;
									if ((titles = ResourceTools.extractByteRows(reading,
									"title", "end", "=")) != null) {
										pageTitles = null;
										pageTitles = ResourceTools.extractLines(reading,
										"caption" + titles[GameData.kingdom][GameData.stage],
										"end", "=");
										if (pageTitles == null) {
											ResourceTools.log("***MENU\u7c7bbattleCaption\u4e3a\u7a7a***");
										}
									} else {
										ResourceTools.log("***MENU\u7c7btitle\u4e3a\u7a7a***");
									}
								} else {
									ResourceTools.log("***MENU\u7c7bstory.txt\u4e3a\u7a7a***");
								}
								break;
							}
							case 6: {
								String reading;
								// Runs only while avatarImage is unloaded, and every field is read
								// only if still null, so values parsed by an earlier load are
								// kept.
								if (avatarImage == null && (reading = ResourceTools
								.readTextResource("/txt/gameData.txt")) != null) {
									if (GameData.passData == null
									&& (GameData.passData = ResourceTools.getByteArray(
									reading, "pass")) == null) {
										ResourceTools.log("***MENU\u7c7bGameData.passData\u4e3a\u7a7a***");
									}

									if (clipRect == null) {
										clipRect = ResourceTools.getShortArray(reading,
										"captionRegion");
										if (clipRect == null) {
											ResourceTools.log("***MENU\u7c7bcaptionRegion\u4e3a\u7a7a***");
										}
									}

									if (pageFlags == null) {
										pageFlags = ResourceTools.getByteArray(reading,
										"captionInterval");
										if (pageFlags == null) {
											ResourceTools.log("***MENU\u7c7bcaptionInterval\u4e3a\u7a7a***");
										}
									}

									if (avatarPos == null) {
										avatarPos = ResourceTools.getShortArray(reading,
										"captionXY");
									}

									if (avatarPos != null) {
										String bitmap = null;
										// Only kingdoms 0 to 2 have an ending image; any other
										// value leaves bitmap null, logs, and loadImage is still
										// called with null.
										switch (GameData.kingdom) {
											case 0: {
												bitmap = "/wei-ending.ps";
												break;
											}
											case 1: {
												bitmap = "/shu-ending.ps";
												break;
											}
											case 2: {
												bitmap = "/wu-ending.ps";
												break;
											}
										}

										if (bitmap == null) {
											ResourceTools.log("***MENU\u7c7b\u9b4f\u8700\u5434\u56fe\u4e3a\u7a7a***");
										}

										avatarImage = ResourceTools.loadImage(bitmap);
										if (avatarImage == null) {
											ResourceTools.log("***MENU\u7c7bcaptionIMG\u4e3a\u7a7a***");
										}

										if (backdropImage == null) {
											backdropImage = ResourceTools
											.loadImage("/equipBG.ps");
											if (backdropImage == null) {
												ResourceTools.log("***MENU\u7c7bequipBgIMG\u4e3a\u7a7a***");
											}
										}
									} else {
										ResourceTools.log("***MENU\u7c7bcaptionXY\u4e3a\u7a7a***");
									}
								}
								break;
							}
							case 9: {
								if (clipRect != null) {
									// Starts the titles at the bottom edge of the caption region;
									// clipRect[1] = 40 and clipRect[3] = 100 give 140.
									pageWidth = (short) (clipRect[1] + clipRect[3]);
								}
								break;
							}
							case 10: {
								LoadingScreen.ready = true;
								ResourceTools.flagSet = false;
								busy = true;
								cursorIndex = -1;
								subState = 7;
								break;
							}
						}
						// The step counter advances on every call, including steps with no work,
						// so a load takes several ticks. Step 10 sets it to -1 so that this
						// increment leaves it at 0 for the next load.
						cursorIndex++;

						return;
					}
					case 7: {
						if (pageFlags != null && pageTitles != null) {
							// pageFlags[2] counts ticks; every pageFlags[0] ticks the titles move
							// up by pageFlags[1].
							pageFlags[2]++;
							if (pageFlags[2] >= pageFlags[0]) {
								pageFlags[2] = 0;
								pageWidth -= pageFlags[1];
							}

							// Ends once the last title line has scrolled above the top of the
							// region, with sceneState plus 3 counted per line. With clipRect[1] =
							// 40, 5 lines and sceneState 12, the limit is 40 - 60 - 15 = -35.
							if (pageWidth <= clipRect[1] - pageTitles.length
							* ResourceTools.sceneState - pageTitles.length * 3) {
								// Restores the hero's first two stats from their maximums, slots 4
								// and 5, before the story screen starts.
								GameData.storyRow = levelTable[GameData.stage];
								if (GameData.heroStats != null) {
									GameData.heroStats[GameData.heroIndex][0] = GameData.heroStats[GameData.heroIndex][4];
									GameData.heroStats[GameData.heroIndex][1] = GameData.heroStats[GameData.heroIndex][5];
								}
								state = 3;
								nextScreen = 7;
							}
						}
						return;
					}
					case 8: {
						switch (cursorIndex) {
							case 0: {
								busy = false;
								LoadingScreen.load(false);
								ResourceTools.flagSet = true;
								break;
							}
							case 1: {
								releaseSprites();
								releaseImageArrays();
								releaseImages();
								avatarImage = null;
								break;
							}
							case 6: {
								switch (GameData.kingdom) {
									case 0: {
										endAnim = ResourceTools.loadAnimation(true, "/wei.ani", "/", 0, 0,
										ResourceTools.playerLevel >> 1, ResourceTools.screenHeight);
										break;
									}
									case 1: {
										endAnim = ResourceTools.loadAnimation(true, "/shu.ani", "/", 0, 0,
										ResourceTools.playerLevel >> 1, ResourceTools.screenHeight);
										break;
									}
									case 2: {
										endAnim = ResourceTools.loadAnimation(true, "/wu.ani", "/", 0, 0,
										ResourceTools.playerLevel >> 1, ResourceTools.screenHeight);
										break;
									}
								}
								if (endAnim == null) {
									ResourceTools.log("***MENU\u7c7bpassANI\u4e3a\u7a7a***");
								}
								break;
							}
							case 10: {
								LoadingScreen.ready = true;
								ResourceTools.flagSet = false;
								busy = true;
								cursorIndex = -1;
								subState = 9;
								break;
							}
						}
						cursorIndex++;
						return;
					}
					case 9: {
						if (endAnim != null) {
							if (GameData.passData != null && GameData.passData[1] > 0) {
								// passData[1] is slept each tick, in milliseconds, to slow the
								// ending animation.
								ResourceTools.sleep(GameData.passData[1]);
							}

							endAnim.stepFrame();
							if (endAnim.frameIndex >= endAnim
							.getFrameCount(endAnim.sequenceIndex)) {
								// Stepping back one frame holds the ending animation on its last
								// frame instead of running past it.
								endAnim.frameIndex--;
							}
						}
						break;
					}
					case 11: {
						// Waits for the SMS result, one second per tick
						ResourceTools.sleep(1000);
						sendTimeout--;
						if (sendTimeout <= 0) {
							GameData.closeSms(GameData.smsHandle);
							currentText = null;
							currentText = ResourceTools.wrapText("\u53d1\u9001\u5931\u8d25\uff01",
							ResourceTools.playerLevel);
							subState = 13;
						}
						// Success is checked after the timeout, so a send that completes on the
						// tick where sendTimeout reaches 0 overwrites the failure text and
						// sub-state with the success result.
						if (GameData.smsSender != null && GameData.smsSender.isSent()) {
							switch (purchaseItem) {
								case 7: {
									GameData.unlockFlags[1] = true;
									break;
								}
								case 8: {
									GameData.unlockFlags[2] = true;
									break;
								}
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14: {
									// Items 9 to 14 all unlock the current stage, so this assumes
									// GameData.stage is at least 3 when one of them is bought.
									GameData.stageUnlocks[GameData.kingdom][GameData.stage - 3] = true;
									break;
								}
								case 15: {
									GameData.extraUnlocks[0] = true;
									break;
								}
							}
							GameData.saveRecord();
							GameData.closeSms(GameData.smsHandle);
							currentText = null;
							currentText = ResourceTools.wrapText("\u53d1\u9001\u6210\u529f\uff01",
							ResourceTools.playerLevel);
							subState = 12;
							return;
						}
						break;
					}
				}
				return;
			}
			case 2: {
				return;
			}
			case 3: {
				switch (nextScreen) {
					case -1: {
						loadPhaseTwo();
						return;
					}
					case 0: {
						saveRunningScreen();
						return;
					}
					case 1:
					case 6: {
						if (businessAnimation != null && flagStates != null) {
							battleTimer++;
							if (battleTimer == flagInterval) {
								battleTimer = 0;
								for (byte i = 0; i < flagStates.length; i++) {
									flagStates[i][1]++;
									if (flagStates[i][1] >= businessAnimation
									.getFrameCount(flagStates[i][0])) {
										flagStates[i][1] = 0;
									}
								}
								return;
							}
						}
						break;
					}
					case 7: {
						updateStoryScreen();
						return;
					}
					case 8: {
						if (detailWidget != null && detailTimer != null) {
							detailTimer[2]++;
							// detailTimer[2] counts ticks and detailTimer[3] is the interval
							// between widget advances.
							if (detailTimer[2] >= detailTimer[3]) {
								detailTimer[2] = 0;
								detailWidget.advance();
								return;
							}
						}
						break;
					}
					case 38: {
						// Slides the result rows in one by one, then widens the summary
						if (statRow < statLabels.length && statSpeed >= 0) {
							statOffsets[statRow] -= statSpeed;
							if (statOffsets[statRow] <= statBounds[0]) {
								statOffsets[statRow] = (short) statBounds[0];
								statRow++;
							}
						} else {
							revealWidth += 10;
							if (revealWidth >= resultLayout[5]) {
								revealWidth = resultLayout[5];
							}
						}
						break;
					}
					case 48: {
						ResourceTools.sleep(1000);
						sendTimeout--;
						if (sendTimeout <= 0) {
							GameData.closeSms(GameData.smsHandle);
							currentText = null;
							currentText = ResourceTools.wrapText("\u53d1\u9001\u5931\u8d25\uff01",
							ResourceTools.playerLevel);
							nextScreen = 49;
						}
						if (GameData.smsSender != null && GameData.smsSender.isSent()) {
							GameData.purchasedFlags[unlockIndex] = true;
							if (unlockIndex == 1) {
								// Buying item 1 also sets the second-to-last option value to 1.
								GameData.optionValues[GameData.optionValues.length - 2] = 1;
							}
							GameData.closeSms(GameData.smsHandle);
							currentText = null;
							currentText = ResourceTools.wrapText("\u53d1\u9001\u6210\u529f\uff01",
							ResourceTools.playerLevel);
							nextScreen = 49;
							return;
						}
						break;
					}
					case 51: {
						ResourceTools.sleep(1000);
						sendTimeout--;
						if (sendTimeout <= 0) {
							GameData.closeSms(GameData.smsHandle);
							currentText = null;
							currentText = ResourceTools.wrapText("\u53d1\u9001\u5931\u8d25\uff01",
							ResourceTools.playerLevel);
							nextScreen = 52;
						}
						if (GameData.smsSender != null && GameData.smsSender.isSent()) {
							GameData.closeSms(GameData.smsHandle);
							String text = null;
							switch (purchaseType) {
								case 0: {
									GameData.heroStats[GameData.heroIndex][0] = GameData.heroStats[GameData.heroIndex][4];
									GameData.heroStats[GameData.heroIndex][1] = GameData.heroStats[GameData.heroIndex][5];
									text = "\u53d1\u9001\u6210\u529f\uff01\u8840\u3001\u6c14\u52a0\u6ee1\uff01";
									break;
								}
								case 1: {
									// busy is cleared while the reward is rolled and set again
									// once the message is ready.
									busy = false;
									if ((text = ResourceTools.readTextResource("txt/buy.txt")) == null) {
										ResourceTools.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
									}
									short[] ranges;
									if ((ranges = ResourceTools.extractShorts(text, "rdm2", "end", "=")) != null) {
										randomDamage = (short) ResourceTools.randomRange(500, 999);
									} else {
										ResourceTools.log("***\u83b7\u53d6\u540d\u5c06\u6b66\u5668\u7684\u968f\u673a\u8303\u56f4\u4e3a\u7a7a***");
									}
									byte soldierType = 0;
									inventoryFull = true;
									String[] names;
									if (GameData.heroIndex == 0) {
										soldierType = (byte) ResourceTools.randomRange(1, 4);
										names = ResourceTools.extractLines(text, "soldiers" + soldierType,
										"end", "=");
									} else {
										names = ResourceTools.extractLines(text, "hero" + GameData.heroIndex,
										"end", "=");
									}
									if (ranges != null && names != null) {
										// ranges[1..] are ascending upper bounds; the first one at
										// or above randomDamage picks the weapon. With ranges {0,
										// 600, 800, 999} and a roll of 700, grade 2 matches,
										// giving names[1] and weaponGrade 1.
										for (byte grade = 1; grade < ranges.length; grade++) {
											if (randomDamage <= ranges[grade]) {
												weaponName = names[grade - 1];
												weaponGrade = (byte) (grade - 1);
												if (GameData.heroIndex == 0) {
													// soldierType starts at 1, so the stored owner type
													// starts at 0.
													weaponOwnerType = (byte) (soldierType - 1);
												} else {
													weaponOwnerType = 0;
												}
												// Puts the weapon into the first free slot
												for (byte slot = 0; slot < GameData.weaponAttack[GameData.heroIndex].length; slot++) {
													// An attack of -1 marks a free slot; if none is
													// free, inventoryFull stays true but the success
													// message is still shown.
													if (GameData.weaponAttack[GameData.heroIndex][slot] == -1) {
														GameData.weaponAttack[GameData.heroIndex][slot] = randomDamage;
														GameData.weaponNames[GameData.heroIndex][slot] = weaponName;
														GameData.weaponTypes[GameData.heroIndex][slot] = weaponOwnerType;
														GameData.weaponGrades[GameData.heroIndex][slot] = weaponGrade;
														GameData.weaponStates[GameData.heroIndex][slot][0] = 1;
														inventoryFull = false;
														break;
													}
												}
												currentText = null;
												currentText = ResourceTools.wrapText(
												"\u53d1\u9001\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a"
												+ names[grade - 1] + "\uff0c\u653b\u51fb+" + randomDamage,
												ResourceTools.playerLevel);
												nextScreen = 17;
												break;
											}
										}
									}
									busy = true;
									break;
								}
								case 2: {
									GameData.points += 10000;
									text = "\u53d1\u9001\u6210\u529f\uff01\u589e\u52a0\u70b9\u657010000\uff01";
									break;
								}
							}
							// nextScreen 17 means the weapon branch has already built its own
							// message, so the generic text is not wrapped over it.
							if (nextScreen != 17) {
								currentText = null;
								currentText = ResourceTools.wrapText(text, ResourceTools.playerLevel);
								nextScreen = 52;
							}
						}
						break;
					}
				}
				return;
			}
			case 7: {
				if (exitPending) {
					ResourceTools.sleep(1500);
					// If destroyApp throws, the trace is printed and the state stays 7, so the
					// exit is tried again on the next tick.
					try {
						GameMIDlet.self.destroyApp(true);
						return;
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 9: {
				switch (cursorIndex) {
					case 0: {
						busy = false;
						LoadingScreen.load(false);
						ResourceTools.flagSet = true;
						break;
					}
					case 6: {
						GameData.loadLevel();
						break;
					}
					case 10: {
						LoadingScreen.ready = true;
						ResourceTools.flagSet = false;
						busy = true;
						cursorIndex = -1;
						state = savedState;
						break;
					}
				}
				cursorIndex++;
				return;
			}
			case 10: {
				switch (cursorIndex) {
					case 0: {
						busy = false;
						LoadingScreen.load(true);
						ResourceTools.flagSet = true;
						break;
					}
					case 3: {
						// The level is loaded before GameData.nextStage is called, so this order
						// matters.
						GameData.loadLevel();
						break;
					}
					case 6: {
						GameData.nextStage();
						break;
					}
					case 10: {
						LoadingScreen.ready = true;
						ResourceTools.flagSet = false;
						busy = true;
						cursorIndex = -1;
						state = savedState;
						break;
					}
				}
				cursorIndex++;
				return;
			}
			case 11: {
				switch (cursorIndex) {
					case 0: {
						busy = false;
						LoadingScreen.load(false);
						ResourceTools.flagSet = true;
						break;
					}
					case 5: {
						GameData.loadStageData();
						break;
					}
					case 10: {
						LoadingScreen.ready = true;
						ResourceTools.flagSet = false;
						busy = true;
						cursorIndex = -1;
						// After stage data loads, the story screen runs only if another stage
						// follows; otherwise the screen returns to savedState.
						if (GameData.hasNextStage()) {
							state = 3;
							nextScreen = 7;
						} else {
							state = savedState;
						}
						break;
					}
				}
				cursorIndex++;

				return;
			}
		}
	}

	private void updateAnimation() {
		if (battleAnim != null) {
			warmupTimer++;
			// battleAnim advances only once every prevueTime ticks.
			if (warmupTimer >= prevueTime) {
				warmupTimer = 0;

				battleAnim.stepFrame();

				if (battleAnim.frameIndex >= battleAnim
				.getFrameCount(battleAnim.sequenceIndex)) {
					switch (battleAnim.sequenceIndex) {
						case 0: {
							battleAnim.setSequence(1);
							break;
						}
						case 1: {
							state = 0;
							break;
						}
						case 2: {
							// Sequence 2 holds on its last frame, and the check below skips the
							// reset to frame 0.
							battleAnim.frameIndex--;
							busy = true;
							break;
						}
						case 3: {
							// Sequence 3 drops the list menu and returns to the idle sequence 1
							// with the screen in state 0.
							if (listMenu != null) {
								listMenu = null;
							}
							battleAnim.setSequence(1);
							busy = true;
							state = 0;
							break;
						}
					}

					if (battleAnim.sequenceIndex != 2) {
						battleAnim.setFrame(0);
					}
				}
			}
		}
	}

	/**
	 * Moves down one page of clipHeight. With mode2 = 4 and clipHeight = 20 the offsets are 0,
	 * -20, -40, -60; reaching -80 wraps to 0 with command back at 1.
	 */
	private void stepBackward() {
		frameCounter -= clipHeight;
		command++;
		if (frameCounter <= -mode2 * clipHeight) {
			frameCounter = 0;
			command = 1;
		}
	}

	/**
	 * Moves up one page; going above 0 wraps to the last page, -(mode2 - 1) * clipHeight, which is
	 * -60 in the same example. command then becomes 8 when a dialog is open, otherwise 7.
	 */
	private void stepForward() {
		frameCounter += clipHeight;
		command--;

		if (frameCounter >= clipHeight) {
			frameCounter = (short) (-mode2 * clipHeight + clipHeight);
			if (dialogOpen) {
				command = 8;
			} else {
				command = 7;
			}
		}
	}

	/**
	 * Snaps the sliding image to its rest position and clears its counters and phase.
	 */
	private void resetScroll() {
		if (animPos != null) {
			animPos[0] = animPos[2];
			animPos[1] = animPos[3];
		}

		if (animCounters != null) {
			animCounters[0] = 0;
			animCounters[2] = 0;
		}

		animPhase = 0;
	}
}
