import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MenuScreen
{
	private byte state;

	private byte subState;

	public byte nextScreen;

	private byte loadStep;

	private final String[] settingLabels = { "游戏难度:", "按键设置:", "音乐设置:" };

	private final String[] difficultyNames = { "<简单>", "<普通>", "<困难>", "<噩梦>" };

	private final String[] statNames = { "命", "气", "攻", "防" };

	private final int[] barColors =
	{ 0x8A0A0A, 0xF26272, 0x005B85, 0x34D2C6, 0x898C7B, 0xFFFFFF, 0x4E752A, 0x7FBF44, 0xD6CD47 };

	private final int[] listColors =
	{ 0xB9766B, 0x4E7FA9, 0x9C3291, 0x8CA722, 0xB92C2C, 0xCA901F, 0x60D2C1, 0x4BAF37, 0x215CA4, 0x6942B0,
			0xB2A662 };

	private final int[] colorPalette =
	{ 0xB92C2C, 0xCA901F, 0x60D2C1, 0x4BAF37, 0x215CA4 };

	private final int[] highlightColors =
	{ 0x8C1F1F, 0x966B18, 0x40897E, 0x327425, 0x173E6F };

	private final int[] weaponLevelColors =
	{ 0xFFF799, 0xFFD050, 0xFF9D1E };

	private final int[] skillColors =
	{ 0xD03999, 0xB92C2C, 0xCA901F, 0x60D2C1, 0x215CA4, 0x4BAF37, 0x6942B0, 0xB92C2C, 0xCA901F,
			0x60D2C1, 0x215CA4, 0x4BAF37, 0x6942B0, 0xB92C2C, 0xCA901F, 0x60D2C1, 0x215CA4,
			0x4BAF37, 0x6942B0, 0xBEBEBE };

	private final String[] statLabels =
	{ "杀敌：", "斩将：", "夺阵：", "全区域占领：", "难度倍率：", "获得点数：" };

	private final byte[] scoreWeights =
	{ 0x1, 0x14, 0xA, 0x64 };

	private byte[] cellCode;

	private byte[] cursorPos;

	private Image menuBackground;

	private Image menuWordsImage;

	private Image gridTileImage;

	private Image gridSelectImage;

	private Image cursorImage;

	private Image yesImage;

	private Image noImage;

	private Image[] frameImages;

	private short[] animPos;

	private byte[] animCounters;

	private byte[] interludeEffects;

	private byte interludeSlidePhase;

	private byte interludeSlideStep;

	private byte animPhase;

	private short clipWidth;

	private short clipHeight;

	private short[] overlayPos;

	private short wordStripOffsetY;

	private boolean hasExtraMenuEntry;

	private byte command;

	private byte[] gridCellSize =
	{ 0x0, 0x0 };

	private byte[][] mapGrid;

	private byte[] cellStep;

	private byte[][] cellLinks;

	private AnimatedSprite penSprite;

	private AnimatedSprite menuPanel;

	private byte wordFrameInterval;

	private byte wordFrameTimer;

	private byte pendingMenuKey;

	private byte[] penOffset;

	private byte penFrameTimer;

	private String[] cellNames;

	private byte menuItemCount;

	private boolean busy;

	private short[] aboutPositions;

	private MultiPageScroller listMenu;

	private short[] aboutRegion;

	private byte settingIndex;

	private byte optionCount;

	private byte keySettingChoice;

	private byte musicSettingChoice;

	private byte difficultyChoice;

	private byte difficultyCount;

	private byte settingsPage;

	private byte animCycle;

	private byte animTick;

	private AnimatedSprite flagAnimation;

	private Image mapMenuWordsImage;

	private short[][] rowSpans;

	private byte[] mapMenuRowSize;

	private short[] flagXY;

	private byte[][] flagStates;

	private byte flagInterval;

	private byte flagTimer;

	private byte currentStage;

	private byte mapMenuRowCount;

	private Image choiceImage;

	private short[] choicePos;

	private byte choiceOffsetY;

	private byte cursorRow;

	private Image[] itemImages;

	private short[] heroXY;

	private String[] heroNames;

	private short[] infoPos;

	private byte heroSelect;

	private String[] battleNames;

	private byte battleOffsetY;

	private byte countryIndex;

	private byte countryOffset;

	private String[] heroInfoLines;

	private short[] buyXY;

	private short[] pointsPos;

	private short cost;

	private String[] buyHeroOk;

	private String[] buyHeroLabels;

	private String[] buyHeroInfo;

	private Image buyImage;

	private Image[] kingdomImages;

	private byte countryOffsetY;

	private byte[] countryChoices;

	private short[] mapMenuXY;

	private Image menuImage;

	private short[] messagePos;

	private String[] listItems;

	private Image granaryImage;

	private Image enemyImage;

	private byte[][] homeCells;

	private Image arrowImage;

	private byte[][] heroPlacements;

	private String[] heroListNames;

	private String flashMessage;

	private boolean flashVisible;

	private Image[] gemIcons;

	private short[] barPos;

	private short[] barBounds;

	private short barBottomY;

	private byte statIndex;

	private String statusText;

	private Image backdropImage;

	private Image falchionImage;

	private Image bookImage;

	private short[] backdropPos;

	private short[] falchionPositions;

	private String[] buyOptions;

	private short[] optionXY;

	private byte coinCount;

	private String[] descriptions;

	private short[] barXY;

	private String[] businessInfos;

	private String[] currentText;

	private String[] unlockOptions;

	private String[] tipLines;

	private byte unlockIndex;

	private Image[] weaponIcons;

	private short[] bagPositions;

	private byte gridCursorIndex;

	private boolean weaponBagFull;

	private String weaponName;

	private short randomDamage;

	private byte newWeaponType;

	private byte newWeaponLevel;

	private short[] statCaps;

	private String[] gemNames;

	private byte gemChoice;

	private byte newGemBonus;

	private boolean gemBagFull;

	private String[] gemDescs;

	private short[] bagBounds;

	private byte bagCursor;

	private String[] skillNames;

	private short[] skillMpCosts;

	private byte skillShopIndex;

	private byte gemSlot;

	private byte skillSlotIndex;

	private byte[] skillChoices;

	private byte skillChoice;

	private AnimatedSprite startAnim;

	private byte prevueTime;

	private byte warmupTimer;

	private byte currentPlayerId;

	private Image winImage;

	private short[] winImagePos;

	private Image startImage;

	private short[] startPos;

	private String resultMessage;

	private Image thumbImage;

	private byte[] resultLayout;

	private short[] resultRowXs;

	private short[] basicStats;

	private short[] computedStats;

	private byte index;

	private byte resultSlideSpeed;

	private short shownPoints;

	private byte bonusCount;

	private boolean rewardBagFull;

	private boolean rewardIsGem;

	private byte[][] itemTable;

	private Image endingImage;

	private short[] endingImagePos;

	private String[] pageTitles;

	private short[] clipRect;

	private short captionScrollY;

	private byte[] captionTiming;

	private byte[] levelTable;

	private AnimatedSprite kingdomPassAnim;

	private byte savedState;

	private boolean finished = false;

	private byte mode;

	private AnimatedSprite hufuAnim;

	private short[] hufuXY;

	private byte delayTicks;

	private Image cornerImage;

	private boolean hintVisible = false;

	private byte confirmCount;

	private SubScreen subScreen;

	private byte keyZone;

	private Image hintImage;

	private boolean exitRequested;

	public MenuScreen()
	{
		state = -3;
		loadStep = 0x0;
		// The saved state is restored only when no reset is pending and the saved value is -1 or
		// above. Otherwise progress is reset, and resetPending is cleared so a later construction
		// can restore again.
		if (GameData.resetPending == false && GameData.savedMenuState[0x0] > -1)
		{
			state = GameData.savedMenuState[0x0];
			nextScreen = GameData.savedMenuState[0x1];
		}
		else
		{
			GameData.resetPending = false;
			GameData.resetProgress();
		}
		if (GameData.firstRun)
		{
			// The record is loaded only on the first run, and before initialize().
			GameData.recordLoaded = GameData.loadRecord();
		}
		GameData.initialize();
		if (GameData.soundPlayer != null)
		{
			// Menu music starts only when a sound player exists; without one the menu stays
			// silent.
			GameData.soundPlayer.playLoop(GameData.musicId, -0x1);
		}
	}

	/** Drops all menu images and animations. */
	public final void release()
	{
		menuBackground = null;
		yesImage = null;
		noImage = null;
		// Every helper sets fields to null and checks arrays for null first, so release() can run
		// more than once without error.
		releaseSprites();
		releaseImageArrays();
		releaseImages();
		endingImage = null;
		kingdomPassAnim = null;
	}

	private void releaseSprites()
	{
		hintImage = null;
		startImage = null;
		startAnim = null;
		if (frameImages != null)
		{
			for (byte idx = 0x0; idx < frameImages.length; idx++)
			{
				frameImages[idx] = null;
			}
			frameImages = null;
		}
		menuWordsImage = null;
		menuPanel = null;
	}

	private void releaseImageArrays()
	{
		buyImage = null;
		if (itemImages != null)
		{
			for (byte idx = 0x0; idx < itemImages.length; idx++)
			{
				itemImages[idx] = null;
			}
			itemImages = null;
		}
		if (kingdomImages != null)
		{
			for (byte idx = 0x0; idx < kingdomImages.length; idx++)
			{
				kingdomImages[idx] = null;
			}
			kingdomImages = null;
		}
		flagAnimation = null;
	}

	private void releaseImages()
	{
		mapMenuWordsImage = null;
		choiceImage = null;
		backdropImage = null;
		falchionImage = null;
		bookImage = null;
		gridTileImage = null;
		gridSelectImage = null;
		cursorImage = null;
		menuImage = null;
		granaryImage = null;
		enemyImage = null;
		arrowImage = null;
		cornerImage = null;
		hufuAnim = null;
		penSprite = null;
		if (gemIcons != null)
		{
			for (byte idx = 0x0; idx < gemIcons.length; idx++)
			{
				gemIcons[idx] = null;
			}
			gemIcons = null;
		}
		if (weaponIcons != null)
		{
			for (byte idx = 0x0; idx < weaponIcons.length; idx++)
			{
				weaponIcons[idx] = null;
			}
			weaponIcons = null;
		}
		winImage = null;
		thumbImage = null;
		// The per-screen data arrays and the list menu are also dropped here, so they must be
		// rebuilt after the next load.
		cursorPos = null;
		heroPlacements = null;
		cellCode = null;
		homeCells = null;
		cellLinks = null;
		cellNames = null;
		listItems = null;
		listMenu = null;
	}

	/** Loads the main menu resources, one step per call. */
	private void loadMainMenuStep()
	{
		switch (loadStep)
		{
		case 0x0:
			busy = false;
			LoadingScreen.load(false);
			ResourceTools.loading = true;
			break;

		case 0x1:
			// This step drops the image arrays and images left by the battle screens but keeps the
			// menu sprites, interlude frames and word strip. Steps 4 and 7 reload only the fields
			// that are still null.
			if (kingdomPassAnim != null)
			{
				kingdomPassAnim = null;
			}
			releaseImageArrays();
			releaseImages();
			kingdomPassAnim = null;
			break;

		case 0x3:
			if (finished)
			{
				GameData.saveRecord();
				finished = false;
			}
			break;

		case 0x4:
			// The start animation is built only while startAnimationEnabled is set and not yet created. In every other
			// case, including when the animator already exists, the static word3 image is loaded.
			// The first run asks for frame argument 0, later runs for 1.
			if (ResourceTools.startAnimationEnabled && startAnim == null)
			{
				if (GameData.firstRun)
				{
					startAnim = ResourceTools
							.createSpriteFromPaths(true, "/start.ani", "/", 0x0, 0x0, 0x0, 0x0);
				}
				else
				{
					startAnim = ResourceTools.createSpriteFromPaths(true, "/start.ani", "/", 0x1, 0x0, 0x0, 0x0);
				}
			}
			else
			{
				startImage = ResourceTools.loadImage("/word3.ps");
				if (startImage == null)
				{
					ResourceTools.log("***MENU类word3IMG为空***");
				}
			}
			// The hint image is loaded only when an exit text path is set, and only once.
			if (ResourceTools.exitText != null && hintImage == null)
			{
				hintImage = ResourceTools.loadImage(ResourceTools.exitText);
			}
			if (menuBackground == null)
			{
				menuBackground = ResourceTools.loadImage("/menuBG.ps");
				if (menuBackground == null)
				{
					ResourceTools.log("***MENU类menuBgIMG为空***");
				}
			}
			if (menuWordsImage == null)
			{
				menuWordsImage = ResourceTools.loadImage("/word1.ps");
				if (menuWordsImage == null)
				{
					ResourceTools.log("***MENU类word1IMG为空***");
				}
			}
			if (yesImage == null)
			{
				yesImage = ResourceTools.loadImage("/yes.ps");
				if (yesImage == null)
				{
					ResourceTools.log("***MENU类yesIMG为空***");
				}
			}
			if (noImage == null)
			{
				noImage = ResourceTools.loadImage("/no.ps");
				if (noImage == null)
				{
					ResourceTools.log("***MENU类noIMG为空***");
				}
			}
			if (menuWordsImage != null)
			{
				clipWidth = (short) menuWordsImage.getWidth();
				clipHeight = (short) menuWordsImage.getHeight();
				// the word strip holds either 7 or 8 menu entries
				if (clipHeight % 0x7 == 0x0)
				{
					// A height divisible by 7 is always split into 7 rows, even when it is also a
					// multiple of 8. A 112-pixel strip gives rows of 16, not 14. A 140-pixel strip
					// gives rows of 20, and menuItemCount becomes 8 when addMenuText is set,
					// although the strip still holds only 7 rows.
					clipHeight = (short) (clipHeight / 0x7);
					if (ResourceTools.addMenuText == null)
					{
						menuItemCount = 0x7;
					}
					else
					{
						menuItemCount = 0x8;
					}
				}
				else
				{
					clipHeight = (short) (clipHeight / 0x8);
					menuItemCount = 0x8;
				}
			}
			break;

		case 0x6:
			if (ResourceTools.addMenuText == null)
			{
				hasExtraMenuEntry = false;
			}
			else
			{
				hasExtraMenuEntry = true;
			}
			break;

		case 0x7:
			String text;
			if ((text = ResourceTools.readTextResource("/txt/gameData.txt")) != null)
			{
				if (GameData.textLayout == null
						&& (GameData.textLayout = ResourceTools.getShortArray(text, "businessXY")) == null)
				{
					ResourceTools.log("***MENU类GameData.business_XY为空***");
				}
				mode = ResourceTools.getByte(text, "mode");
				// gameScore is read only while it is still -1, and textLayout only while it is
				// null, so both keep their values across menu visits. mode, prevue and
				// wordInterval are re-read on every load.
				if (GameData.gameScore == -0x1
						&& (GameData.gameScore = ResourceTools.getInt(text, "gameScore")) <= 0x0)
				{
					ResourceTools.log("***MENU类GameData.score为零***");
				}
				prevueTime = ResourceTools.getByte(text, "prevue");
				if (prevueTime <= 0x0)
				{
					ResourceTools.log("***MENU类prevueTime为零***");
				}
				if (startAnim == null)
				{
					// word3XY positions only the static start image, so it is skipped when the
					// animation is used.
					startPos = ResourceTools.getShortArray(text, "word3XY");
					if (startPos == null)
					{
						ResourceTools.log("***MENU类word3_XY为空***");
					}
				}
				if (overlayPos == null)
				{
					overlayPos = ResourceTools.getShortArray(text, "wordXY");
					if (overlayPos == null)
					{
						ResourceTools.log("***MENU类word1IMG_XY为空***");
					}
				}
				if (menuPanel == null)
				{
					short[] wordAni;
					if ((wordAni = ResourceTools.getShortArray(text, "wordANI")) == null)
					{
						ResourceTools.log("***MENU类wordANI_XY为空***");
					}
					else
					{
						menuPanel = ResourceTools.createSpriteFromPaths(true, "ani/word.ani", "ani/", 0x2,
								0x0, wordAni[0x0], wordAni[0x1]);
					}
					if (menuPanel == null)
					{
						ResourceTools.log("***MENU类wordANI为空***");
					}
				}
				wordFrameInterval = ResourceTools.getByte(text, "wordInterval");
				if (wordFrameInterval <= 0x0)
				{
					ResourceTools.log("***MENU类wordANI_interval为零***");
				}
				if (animPos == null)
				{
					animPos = ResourceTools.getShortArray(text, "interludeXY");
				}
				if (animPos != null)
				{
					if (frameImages == null)
					{
						// Seven interlude frames are loaded, named /interlude1.ps to
						// /interlude7.ps, because the file index is idx + 1.
						frameImages = new Image[0x7];
						for (byte idx = 0x0; idx < frameImages.length; idx++)
						{
							frameImages[idx] = ResourceTools
									.loadImage(new StringBuffer().append("/interlude")
											.append(idx + 0x1).append(".ps").toString());
							if (frameImages[idx] == null)
							{
								ResourceTools.log(new StringBuffer()
										.append("***MENU类interlude_IMG为空*** 编号 = ").append(idx)
										.toString());
							}
						}
					}
					if (animCounters == null)
					{
						animCounters = ResourceTools.getByteArray(text, "interlude");
						if (animCounters == null)
						{
							ResourceTools.log("***MENU类interlude_Count为空***");
						}
					}
					if (interludeEffects == null)
					{
						interludeEffects = ResourceTools.getByteArray(text, "type");
						if (interludeEffects == null)
						{
							ResourceTools.log("***MENU类interlude_Effect为空***");
						}
					}
					interludeSlideStep = ResourceTools.getByte(text, "interludeSpeed");
					// The row count is half of screenWidth divided by interludeSpeed, stored in a
					// byte. For example, screenWidth 240 and speed 6 give 120 / 6 = 20. An
					// interludeSpeed of 0 throws ArithmeticException here, before the check below
					// runs, and results above 127 wrap when narrowed to a byte.
					interludeSlideStep = (byte) ((ResourceTools.screenWidth >> 0x1) / interludeSlideStep);
					if (interludeSlideStep <= 0x0)
					{
						ResourceTools.log("***MENU类interludeSpeed为零***");
					}
				}
				else
				{
					ResourceTools.log("***MENU类interlude_XY为空***");
				}
				if (aboutRegion == null)
				{
					aboutRegion = ResourceTools.getShortArray(text, "aboutRegion");
					if (aboutRegion == null)
					{
						ResourceTools.log("***MENU类abouts_Region为空***");
					}
				}
				if (aboutPositions == null)
				{
					aboutPositions = ResourceTools.getShortArray(text, "aboutsXY");
					if (aboutPositions == null)
					{
						ResourceTools.log("***MENU类abouts_XY为空***");
					}
				}
				if (messagePos == null)
				{
					messagePos = ResourceTools.getShortArray(text, "strXY");
					if (messagePos == null)
					{
						ResourceTools.log("***MENU类str_XY为空***");
					}
				}
				if (unlockOptions == null)
				{
					unlockOptions = ResourceTools.getStringArray(text, "unlock");
					if (unlockOptions == null)
					{
						ResourceTools.log("***MENU类unlock_option为空***");
					}
				}
				if (GameData.unlocked == null)
				{
					// There is one flag per unlock option, and every flag starts false.
					GameData.unlocked = new boolean[unlockOptions.length];
					for (byte idx = 0x0; idx < GameData.unlocked.length; idx++)
					{
						GameData.unlocked[idx] = false;
					}
				}
			}
			else
			{
				ResourceTools.log("***MENU类gameData.txt为空***");
			}
			break;

		case 0x9:
			// These counters are reset before resetMenu(), so each visit replays the menu
			// animation from the start.
			wordStripOffsetY = 0x0;
			wordFrameTimer = 0x0;
			pendingMenuKey = -0x1;
			command = 0x1;
			busy = true;
			animPhase = 0x0;
			interludeSlidePhase = 0x0;
			warmupTimer = 0x0;
			resetMenu();
			break;

		case 0xA:
			LoadingScreen.ready = true;
			ResourceTools.loading = false;
			loadStep = -0x1;
			// firstRun is cleared on every branch, so states -2 and -1 can only be reached on the
			// first pass. Every later pass lands in state 0.
			if (ResourceTools.musicSupported && GameData.firstRun)
			{
				GameData.firstRun = false;
				state = -0x2;
			}
			else if (startAnim != null && GameData.firstRun)
			{
				GameData.firstRun = false;
				state = -0x1;
			}
			else
			{
				GameData.firstRun = false;
				state = 0x0;
			}
			break;
		}
		// Each call runs exactly one step, and numbers without a case (2, 5, 8) are empty steps.
		// Case 0xA sets the index to -1, so this increment leaves it at 0, ready for the next
		// load.
		loadStep++;
	}

	/** Loads the battle and hero selection resources, one step per call. */
	private void loadBattleSelectStep()
	{
		switch (loadStep)
		{
		case 0x0:
			busy = false;
			LoadingScreen.load(false);
			ResourceTools.loading = true;
			break;

		case 0x1:
			// This step keeps the item and kingdom images, the buy image and the flag animation
			// from an earlier visit. Step 6 loads each of them only when it is null.
			releaseSprites();
			releaseImages();
			break;

		case 0x5:
		{
			String text;
			if ((text = ResourceTools.readTextResource("/txt/gameData.txt")) != null)
			{
				if (flagXY == null)
				{
					flagXY = ResourceTools.getShortArray(text, "flagXY");
					if (flagXY == null)
					{
						ResourceTools.log("***MENU类flagANI_XY为空***");
					}
				}
				if (flagStates == null)
				{
					// Each flag gets one row of two bytes, and flagXY is read as x,y pairs, so 10
					// shorts give 5 flags. After clearing, only the first flag starts set.
					flagStates = new byte[flagXY.length >> 0x1][0x2];
				}
				clearFlagStates();
				flagStates[0x0][0x0] = 0x1;
				flagInterval = ResourceTools.getByte(text, "flag");
				if (flagInterval <= 0x0)
				{
					ResourceTools.log("***MENU类flagInterval为零***");
				}
				if (battleNames == null)
				{
					battleNames = ResourceTools.getStringArray(text, "battle");
					if (battleNames == null)
					{
						ResourceTools.log("***MENU类battle_name为空***");
					}
				}
				battleOffsetY = ResourceTools.getByte(text, "battleOffset");
				if (battleOffsetY <= 0x0)
				{
					ResourceTools.log("***MENU类battleOffsetY为零***");
				}
				countryOffsetY = ResourceTools.getByte(text, "countryOffsetY");
				if (countryOffsetY <= 0x0)
				{
					ResourceTools.log("***MENU类countryOffsetY为零***");
				}
				if (heroXY == null)
				{
					heroXY = ResourceTools.getShortArray(text, "hero");
					if (heroXY == null)
					{
						ResourceTools.log("***MENU类portrait_XY为空***");
					}
				}
				if (heroNames == null)
				{
					heroNames = ResourceTools.getStringArray(text, "name");
					if (heroNames == null)
					{
						ResourceTools.log("***MENU类portrait_name为空***");
					}
				}
				if (infoPos == null)
				{
					infoPos = ResourceTools.getShortArray(text, "nameXY");
					if (infoPos == null)
					{
						ResourceTools.log("***MENU类name_XY为空***");
					}
				}
				// heroScore is read only while cost is still 0, so it keeps its first value across
				// later loads. The info text below is built at most once, using that value.
				if (cost == 0)
				{
					cost = ResourceTools.getShort(text, "heroScore");
					if (cost <= 0x0)
					{
						ResourceTools.log("***MENU类heroScore为零***");
					}
				}
				if (heroInfoLines == null && cost != 0)
				{
					String[] infoParts;
					if ((infoParts = ResourceTools.getStringArray(text, "info")) == null)
					{
						ResourceTools.log("***MENU类info为空***");
					}
					else
					{
						// The price sits between the two info parts. With a cost of 500 the text
						// reads info[0] + "500" + info[1], and it is then wrapped to a line width
						// of screenWidth.
						heroInfoLines =
								ResourceTools.wrapText(new StringBuffer().append(infoParts[0x0]).append(cost)
										.append(infoParts[0x1]).toString(), ResourceTools.screenWidth);
					}
				}
				if (buyHeroInfo == null)
				{
					buyHeroInfo = ResourceTools.getStringArray(text, "buyHeroInfo");
					if (buyHeroInfo == null)
					{
						ResourceTools.log("***MENU类buyHeroInfo为空***");
					}
				}
				if (buyHeroOk == null && buyHeroInfo != null)
				{
					buyHeroOk = ResourceTools.wrapText(buyHeroInfo[0x0], ResourceTools.screenWidth);
					if (buyHeroOk == null)
					{
						ResourceTools.log("***MENU类buyHero_OK为空***");
					}
				}
				if (buyXY == null)
				{
					buyXY = ResourceTools.getShortArray(text, "buyXY");
					if (buyXY == null)
					{
						ResourceTools.log("***MENU类info_XY为空***");
					}
				}
				if (pointsPos == null)
				{
					pointsPos = ResourceTools.getShortArray(text, "score");
					if (pointsPos == null)
					{
						ResourceTools.log("***MENU类score_XY为空***");
					}
				}
				// A new ownership table marks heroes 0, 4 and 8 as owned from the start, so
				// heroNames must hold at least 9 names.
				if (GameData.heroOwned == null)
				{
					(GameData.heroOwned = new byte[heroNames.length])[0x0] = 0x1;
					GameData.heroOwned[0x4] = 0x1;
					GameData.heroOwned[0x8] = 0x1;
				}
				if (GameData.kingdomStates == null)
				{
					GameData.kingdomStates = new byte[0x3];
					for (byte idx = 0x0; idx < GameData.kingdomStates.length; idx++)
					{
						GameData.kingdomStates[idx] = 0x0;
					}
				}
			}
			break;
		}

		case 0x6:
			if (flagAnimation == null && flagXY != null)
			{
				flagAnimation = ResourceTools.createSpriteFromPaths(true, "/ani/flag.ani", "/ani/", 0x0, 0x0, 0x0,
						0x0);
				if (flagAnimation == null)
				{
					ResourceTools.log("***MENU类flagANI为空***");
				}
			}
			// the buy button is only needed while some hero is still locked
			for (byte idx = 0x0; idx < GameData.heroOwned.length; idx++)
			{
				if (GameData.heroOwned[idx] == 0x0 && heroXY != null && buyImage == null)
				{
					buyImage = ResourceTools.loadImage("/buy.ps");
					if (buyImage == null)
					{
						ResourceTools.log("***MENU类buyIMG为空***");
					}
					break;
				}
			}
			if (heroXY != null && itemImages == null)
			{
				// Fourteen item images, 1.ps to 14.ps, are loaded, but only when portrait
				// positions are available.
				itemImages = new Image[0xE];
				for (byte idx = 0x0; idx < itemImages.length; idx++)
				{
					itemImages[idx] = ResourceTools
							.loadImage(new StringBuffer().append(idx + 0x1).append(".ps").toString());
				}
			}
			if (kingdomImages == null)
			{
				kingdomImages = new Image[0x3];
				kingdomImages[0x0] = ResourceTools.loadImage("wei.ps");
				if (kingdomImages[0x0] == null)
				{
					ResourceTools.log("***MENU类魏国图为空***");
				}
				kingdomImages[0x1] = ResourceTools.loadImage("shu.ps");
				if (kingdomImages[0x1] == null)
				{
					ResourceTools.log("***MENU类蜀国图为空***");
				}
				kingdomImages[0x2] = ResourceTools.loadImage("wu.ps");
				if (kingdomImages[0x2] == null)
				{
					ResourceTools.log("***MENU类吴国图为空***");
				}
			}
			break;

		case 0x7:
			// The story hero table is read only in story mode. Once read it is kept, because
			// release() never clears it.
			if (GameData.storyMode && itemTable == null)
			{
				String text;
				if ((text = ResourceTools.readTextResource("/txt/story.txt")) != null)
				{
					itemTable = ResourceTools.extractByteRows(text, "hero", "end", "=");
					if (itemTable == null)
					{
						ResourceTools.log("***MENU类story_hero为空***");
					}
				}
				else
				{
					ResourceTools.log("***MENU类story.txt为空***");
				}
			}
			break;

		case 0x9:
			// These counters are reset on every load so that battle and hero selection always
			// start from the first entry.
			flagTimer = 0x0;
			currentStage = 0x0;
			countryIndex = 0x0;
			countryOffset = 0x0;
			heroSelect = 0x0;
			break;

		case 0xA:
			LoadingScreen.ready = true;
			ResourceTools.loading = false;
			busy = true;
			loadStep = -0x1;
			if (GameData.storyMode)
			{
				// In story mode, mode 3 goes to subState 1 and leaves kingdom untouched. Any
				// other mode is applied to kingdom and restarts hero selection at 0 in subState
				// 2. Outside story mode, control passes to nextScreen 1.
				if (mode == 0x3)
				{
					subState = 0x1;
				}
				else
				{
					GameData.kingdom = mode;
					heroSelect = 0x0;
					subState = 0x2;
				}
			}
			else
			{
				nextScreen = 0x1;
			}
			break;
		}
		// Steps 2, 3, 4 and 8 do nothing. Case 0xA sets the index to -1, so this increment
		// restarts the step counter at 0.
		loadStep++;
	}

	private void clearFlagStates()
	{
		for (byte idx = 0x0; idx < flagStates.length; idx++)
		{
			for (byte col = 0x0; col < flagStates[idx].length; col++)
			{
				flagStates[idx][col] = 0x0;
			}
		}
	}

	/** Puts the interlude image and the word panel back at rest, so the main menu starts still. */
	private void resetMenu()
	{
		resetScroll();
		if (menuPanel != null)
		{
			menuPanel.setSequence(0x2);
			menuPanel.setFrame(0x0);
		}
	}

    /**
     * Runs one loading step per call, chosen by loadStep, then advances it. Case 3 and unknown
     * values only advance. Case 10 sets loadStep to -1 so the final increment leaves it at 0
     * and the next call starts over. Most fields are loaded only while still null, so repeated
     * passes keep what is already there.
     */
    private void loadMapScreenStep() {
        switch (loadStep) {
            case 0:
                busy = false;
                LoadingScreen.load( false);
                ResourceTools.loading = true;
                break;
            case 1:
                // Releases sprites, image arrays and the ending image before any of the loading steps
                // below run.
                this.releaseSprites();
                this.releaseImageArrays();
                this.endingImage = null;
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
                byte[] heroNums = {0};
                String heroListText;
                if ((heroListText = ResourceTools.readTextResource("/txt/heroList.txt")) != null) {
                    if (this.heroListNames == null) {
                        this.heroListNames = ResourceTools.extractLines(heroListText, "hero", "end", "=");
                    }
                    if (this.heroListNames == null) {
                        ResourceTools.log("***MENU\u7C7Bhero_name\u4E3A\u7A7A***");
                    }
                    if ((heroNums = ResourceTools.extractBytes(heroListText, "heroNum", "end", "=")) == null) {
                        ResourceTools.log("***MENU\u7C7BheroNum\u4E3A\u7A7A***");
                    }
                    short[][] attributeRows;
                    if ((attributeRows = ResourceTools.extractShortRows(heroListText, "attribute", "end", "=")) == null) {
                        ResourceTools.log("***MENU\u7C7Battribute\u4E3A\u7A7A***");
                    } else {
                        // Every table below is sized by the number of hero rows in attributeRows.
                        // Rows are filled with -1 to mark them as not yet set.
                        if (GameData.heroStats == null) {
                            GameData.heroStats = new short[attributeRows.length][attributeRows[0].length];
                            for (byte b = 0; b < GameData.heroStats.length; b++) {
                                for (byte b2 = 0; b2 < GameData.heroStats[b].length; b2++) {
                                    GameData.heroStats[b][b2] = -1;
                                }
                            }
                        }
                        // The file row for this hero is copied in only while its first value is
                        // still the -1 marker, so values already in place are kept. The row itself
                        // is assigned, not a copy.
                        if (GameData.heroStats[GameData.heroId][0] == -1) {
                            GameData.heroStats[GameData.heroId] = attributeRows[GameData.heroId];
                        }
                        if (GameData.equippedWeapon == null) {
                            GameData.equippedWeapon = new byte[attributeRows.length];
                            for (byte b = 0; b < GameData.equippedWeapon.length; b++) {
                                GameData.equippedWeapon[b] = 0;
                            }
                        }
                        if (GameData.weaponNames == null) {
                            GameData.weaponNames = new String[attributeRows.length][6];
                            String[] weaponLines;
                            if ((weaponLines = ResourceTools.extractLines(heroListText, "weapon", "end", "=")) == null) {
                                ResourceTools.log("***MENU\u7C7Bweapon\u4E3A\u7A7A***");
                            } else {
                                for (byte b = 0; b < GameData.weaponNames.length; b++) {
                                    GameData.weaponNames[b][0] = weaponLines[b];
                                }
                            }
                        }
                        if (GameData.weaponTypes == null) {
                            GameData.weaponTypes = new byte[attributeRows.length][6];
                            for (byte b = 0; b < GameData.weaponTypes.length; b++) {
                                for (byte b2 = 0; b2 < GameData.weaponTypes[b].length; b2++) {
                                    // Slot 0 of each hero starts at 0, and the other five slots
                                    // start at -1.
                                    if (b2 == 0) {
                                        GameData.weaponTypes[b][b2] = 0;
                                    } else {
                                        GameData.weaponTypes[b][b2] = -1;
                                    }
                                }
                            }
                        }
                        if (GameData.weaponLevels == null) {
                            GameData.weaponLevels = new byte[attributeRows.length][6];
                            for (byte b = 0; b < GameData.weaponLevels.length; b++) {
                                for (byte b2 = 0; b2 < GameData.weaponLevels[b].length; b2++) {
                                    if (b2 == 0) {
                                        GameData.weaponLevels[b][b2] = 0;
                                    } else {
                                        GameData.weaponLevels[b][b2] = -1;
                                    }
                                }
                            }
                        }
                        if (GameData.weaponPowers == null) {
                            GameData.weaponPowers = new short[attributeRows.length][6];
                            for (byte b = 0; b < GameData.weaponPowers.length; b++) {
                                for (byte b2 = 0; b2 < GameData.weaponPowers[b].length; b2++) {
                                    // Slot 0 starts at 100 hit points, and unused slots start at
                                    // -1.
                                    if (b2 == 0) {
                                        GameData.weaponPowers[b][b2] = 100;
                                    } else {
                                        GameData.weaponPowers[b][b2] = -1;
                                    }
                                }
                            }
                        }
                        if (GameData.hiddenWeaponPowers == null) {
                            // mp, names, hiddenWeaponTypes, status and weaponGems take their sizes from
                            // weaponPowers, so weaponPowers must be allocated before them.
                            GameData.hiddenWeaponPowers = new short[GameData.weaponPowers.length][GameData.weaponPowers[0].length];
                            for (byte b = 0; b < GameData.hiddenWeaponPowers.length; b++) {
                                for (byte b2 = 0; b2 < GameData.hiddenWeaponPowers[b].length; b2++) {
                                    GameData.hiddenWeaponPowers[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.hiddenWeaponNames == null) {
                            GameData.hiddenWeaponNames = new String[GameData.weaponPowers.length][GameData.weaponPowers[0].length];
                            for (byte b = 0; b < GameData.hiddenWeaponNames.length; b++) {
                                for (byte b2 = 0; b2 < GameData.hiddenWeaponNames[b].length; b2++) {
                                    GameData.hiddenWeaponNames[b][b2] = null;
                                }
                            }
                        }
                        if (GameData.hiddenWeaponTypes == null) {
                            GameData.hiddenWeaponTypes = new byte[GameData.weaponPowers.length][GameData.weaponPowers[0].length];
                            for (byte b = 0; b < GameData.hiddenWeaponTypes.length; b++) {
                                for (byte b2 = 0; b2 < GameData.hiddenWeaponTypes[b].length; b2++) {
                                    GameData.hiddenWeaponTypes[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.hiddenWeaponLevels == null) {
                            GameData.hiddenWeaponLevels = new byte[GameData.weaponPowers.length][GameData.weaponPowers[0].length];
                            for (byte b = 0; b < GameData.hiddenWeaponLevels.length; b++) {
                                for (byte b2 = 0; b2 < GameData.hiddenWeaponLevels[b].length; b2++) {
                                    GameData.hiddenWeaponLevels[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.weaponGems == null) {
                            GameData.weaponGems = new byte[GameData.weaponPowers.length][GameData.weaponPowers[0].length][9];
                            for (byte b = 0; b < GameData.weaponGems.length; b++) {
                                for (byte b2 = 0; b2 < GameData.weaponGems[b].length; b2++) {
                                    for (byte b3 = 0; b3 < GameData.weaponGems[b][b2].length; b3++) {
                                        // Only the first entry of slot 0 starts at 1. Every other
                                        // entry is -1.
                                        if (b2 == 0 && b3 == 0) {
                                            GameData.weaponGems[b][b2][b3] = 1;
                                        } else {
                                            GameData.weaponGems[b][b2][b3] = -1;
                                        }
                                    }
                                }
                            }
                        }
                        if (GameData.gemBag == null) {
                            // Twelve entries per hero row, all starting at -1.
                            GameData.gemBag = new byte[GameData.weaponNames.length][12];
                            for (byte b = 0; b < GameData.gemBag.length; b++) {
                                for (byte b2 = 0; b2 < GameData.gemBag[b].length; b2++) {
                                    GameData.gemBag[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.gemBonus == null) {
                            // Sized from gemBag, which must therefore be allocated first.
                            GameData.gemBonus = new byte[GameData.gemBag.length][GameData.gemBag[0].length];
                            for (byte b = 0; b < GameData.gemBonus.length; b++) {
                                for (byte b2 = 0; b2 < GameData.gemBonus[b].length; b2++) {
                                    GameData.gemBonus[b][b2] = -1;
                                }
                            }
                        }
                        if (GameData.skillList == null && (GameData.skillList = ResourceTools.extractByteRows(heroListText, "skill", "end", "=")) == null) {
                            ResourceTools.log("***MENU\u7C7BGameData.skill_bag\u4E3A\u7A7A***");
                        }
                        // Copies the first four entries of each skill row, so skillList must be
                        // loaded and have at least four entries per row.
                        if (GameData.skillSlots == null) {
                            GameData.skillSlots = new byte[attributeRows.length][4];
                            for (byte b = 0; b < GameData.skillSlots.length; b++) {
                                for (byte b3 = 0; b3 < GameData.skillSlots[b].length; b3++) {
                                    GameData.skillSlots[b][b3] = GameData.skillList[b][b3];
                                }
                            }
                        }
                        if (GameData.skillLearned == null) {
                            GameData.skillLearned = new boolean[GameData.skillList.length][GameData.skillList[0].length];
                        }
                        // Runs on every pass. It only sets flags to true and never clears them.
                        // Each row's list of skill ids ends at the first negative value. Every id
                        // must be below the length of the first row, because that length sizes
                        // learned.
                        for (byte b = 0; b < GameData.skillList.length; b++) {
                            for (byte b3 = 0; b3 < GameData.skillList[b].length && GameData.skillList[b][b3] > -1; b3++) {
                                GameData.skillLearned[b][GameData.skillList[b][b3]] = true;
                            }
                        }
                    }
                } else {
                    ResourceTools.log("***MENU\u7C7BheroList.txt\u4E3A\u7A7A***");
                }
                if (this.cursorPos == null) {
                    this.cursorPos = new byte[2];
                    String gridText;
                    if ((gridText = ResourceTools.readTextResource("/txt/grid" + GameData.mapId + ".txt")) != null) {
                        byte[][] powerRows;
                        if ((powerRows = ResourceTools.extractByteRows(gridText, "\u52BF\u529B", "\u7ED3\u675F", "=")) == null) {
                            ResourceTools.log("***MENU\u7C7B\u52BF\u529B\u4E3A\u7A7A***");
                        } else {
                            // Each power row holds a stage number followed by power ids. The break
                            // leaves only the inner loop, so a later row that also lists kingdom
                            // overrides the stage.
                            for (byte row = 0; row < powerRows.length; row++) {
                                for (byte b4 = 1; b4 < powerRows[row].length; b4++) {
                                    if (GameData.kingdom == powerRows[row][b4]) {
                                        GameData.playerSide = powerRows[row][0];
                                        break;
                                    }
                                }
                            }
                        }
                        if (this.heroPlacements == null) {
                            this.heroPlacements = ResourceTools.extractByteRows(gridText, "hero", "end", "=");
                            if (this.heroPlacements == null) {
                                ResourceTools.log("***MENU\u7C7Bhero_suffix\u4E3A\u7A7A***");
                            }
                        }
                        boolean noHeroRow = true;
                        this.currentPlayerId = -1;
                        byte b6 = 0;
                        // Each hero row is read as {hero id, row, column, stage}. A row is used
                        // when the hero id, that hero's entry in heroNum and the stage all match
                        // the current game.
                        while (b6 < this.heroPlacements.length) {
                            if (GameData.heroId == this.heroPlacements[b6][0] && GameData.kingdom == heroNums[this.heroPlacements[b6][0]] && GameData.playerSide == this.heroPlacements[b6][3]) {
                                this.currentPlayerId = this.heroPlacements[b6][0];
                                this.cursorPos[0] = this.heroPlacements[b6][1];
                                this.cursorPos[1] = this.heroPlacements[b6][2];
                                noHeroRow = false;
                                break;
                            }
                            ++b6;
                        }
                        // With no matching hero row, the start cell comes from the "other" rows.
                        // These are indexed by stage - 1, so stage counts from 1.
                        if (noHeroRow) {
                            byte[][] otherRows;
                            if ((otherRows = ResourceTools.extractByteRows(gridText, "other", "end", "=")) != null) {
                                this.cursorPos[0] = otherRows[GameData.playerSide - 1][0];
                                this.cursorPos[1] = otherRows[GameData.playerSide - 1][1];
                            } else {
                                ResourceTools.log("***MENU\u7C7Bsuffix\u4E3A\u7A7A***");
                            }
                        }
                        if (GameData.mapCursor == null) {
                            // This shares the cursorPos array rather than copying it, so later
                            // writes through either name are seen by both.
                            GameData.mapCursor = this.cursorPos;
                        }
                    } else {
                        ResourceTools.log("***MENU\u7C7Bgrid" + GameData.mapId + ".txt\u4E3A\u7A7A***");
                    }
                }
                // After a grid change, the cursor goes back to the stored start cell. Otherwise,
                // any saved position is used.
                if (GameData.mapCursor != null && GameData.battleWon) {
                    this.cursorPos[0] = GameData.mapCursor[0];
                    this.cursorPos[1] = GameData.mapCursor[1];
                } else if (GameData.mapCursor != null && !GameData.battleWon && GameData.currentCity != null) {
                    if (this.cursorPos == null) {
                        this.cursorPos = new byte[2];
                    }
                    this.cursorPos[0] = GameData.currentCity[0];
                    this.cursorPos[1] = GameData.currentCity[1];
                }
                // cellCode is made once from the cursor, and GameData.currentCity is then pointed at
                // that same array. Later writes to cellCode therefore reach currentCity.
                if (this.cellCode == null) {
                    this.cellCode = new byte[2];
                    this.cellCode[0] = this.cursorPos[0];
                    this.cellCode[1] = this.cursorPos[1];
                    GameData.currentCity = this.cellCode;
                }
                break;
            case 5:
                String text;
                if ((text = ResourceTools.readTextResource("/txt/gameData.txt")) != null) {
                    this.mode = ResourceTools.getByte(text, "mode");
                    if (GameData.passData == null) {
                        if ((GameData.passData = ResourceTools.getByteArray(text, "pass")) == null) {
                            ResourceTools.log("***MENU\u7C7BGameData.passData\u4E3A\u7A7A***");
                        }
                    }
                    if (this.hufuXY == null) {
                        this.hufuXY = ResourceTools.getShortArray(text, "hufuXY");
                        if (this.hufuXY == null) {
                            ResourceTools.log("***MENU\u7C7BhufuXY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.pointsPos == null) {
                        this.pointsPos = ResourceTools.getShortArray(text, "score");
                        if (this.pointsPos == null) {
                            ResourceTools.log("***MENU\u7C7Bscore_XY\u4E3A\u7A7A***");
                        }
                    }
                    this.mapMenuRowCount = ResourceTools.getByte(text, "menu2");
                    // Only logged, so the load goes on. Case 6 divides the word2 image height by this
                    // count, and a zero there throws ArithmeticException.
                    if (this.mapMenuRowCount <= 0) {
                        ResourceTools.log("***MENU\u7C7Bmenu2Num\u4E3A\u96F6***");
                    }
                    // mapMenuXY is read again on every pass because case 6 moves its y value in
                    // place while building rowSpans and then sets it to null.
                    this.mapMenuXY = null;
                    this.mapMenuXY = ResourceTools.getShortArray(text, "word2XY");
                    if (this.mapMenuXY == null) {
                        ResourceTools.log("***MENU\u7C7Btemp_XY\u4E3A\u7A7A***");
                    }
                    this.choiceOffsetY = ResourceTools.getByte(text, "choiceY");
                    if (this.barPos == null) {
                        this.barPos = ResourceTools.getShortArray(text, "stoneXY");
                        if (this.barPos == null) {
                            ResourceTools.log("***MENU\u7C7Bstone_XY\u4E3A\u7A7A***");
                        }
                    }
                    // Keeps the stone row's y apart from barPos.
                    this.barBottomY = this.barPos[1];
                    if (this.backdropPos == null) {
                        this.backdropPos = ResourceTools.getShortArray(text, "equipXY");
                        if (this.backdropPos == null) {
                            ResourceTools.log("***MENU\u7C7Bequip_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.falchionPositions == null) {
                        this.falchionPositions = ResourceTools.getShortArray(text, "falchionXY");
                        if (this.falchionPositions == null) {
                            ResourceTools.log("***MENU\u7C7BfalchionXY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.buyOptions == null) {
                        this.buyOptions = ResourceTools.getStringArray(text, "option");
                        if (this.buyOptions == null) {
                            ResourceTools.log("***MENU\u7C7Bbuy_option\u4E3A\u7A7A***");
                        } else if (ResourceTools.legameGoldBuy != 1) {
                            final String[] buy_option2 = this.buyOptions;
                            this.buyOptions = null;
                            this.buyOptions = new String[buy_option2.length - 1];
                            for (byte b7 = 0; b7 < this.buyOptions.length; b7++) {
                                this.buyOptions[b7] = buy_option2[b7];
                            }
                        }
                    }
                    if (this.optionXY == null) {
                        this.optionXY = ResourceTools.getShortArray(text, "optionXY");
                        if (this.optionXY == null) {
                            ResourceTools.log("***MENU\u7C7Boption_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.descriptions == null) {
                        this.descriptions = ResourceTools.getStringArray(text, "optionInfo");
                        if (this.descriptions == null) {
                            ResourceTools.log("***MENU\u7C7Boption_info\u4E3A\u7A7A***");
                        } else if (ResourceTools.legameGoldBuy != 1) {
                            final String[] option_info2 = this.descriptions;
                            this.descriptions = null;
                            this.descriptions = new String[option_info2.length - 1];
                            for (byte b8 = 0; b8 < this.descriptions.length; b8++) {
                                this.descriptions[b8] = option_info2[b8];
                            }
                        }
                    }
                    if (this.barXY == null) {
                        this.barXY = ResourceTools.getShortArray(text, "optionScore");
                        if (this.barXY == null) {
                            ResourceTools.log("***MENU\u7C7Boption_score\u4E3A\u7A7A***");
                        } else if (ResourceTools.legameGoldBuy != 1) {
                            final short[] option_score2 = this.barXY;
                            this.barXY = null;
                            this.barXY = new short[option_score2.length - 1];
                            for (byte b9 = 0; b9 < this.barXY.length; b9++) {
                                this.barXY[b9] = option_score2[b9];
                            }
                        }
                    }
                    if (this.businessInfos == null) {
                        this.businessInfos = ResourceTools.getStringArray(text, "businessInfo");
                        if (this.businessInfos == null) {
                            ResourceTools.log("***MENU\u7C7Bobusiness_info\u4E3A\u7A7A***");
                        }
                    }
                    if (GameData.textLayout == null) {
                        GameData.textLayout = ResourceTools.getShortArray(text, "businessXY");
                        if (GameData.textLayout == null) {
                            ResourceTools.log("***MENU\u7C7BGameData.business_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.statCaps == null) {
                        this.statCaps = new short[4];
                    }
                    // Recomputed on every pass. The caps follow unlock flag 4: 9999 and 999 when
                    // it is set, 5000 and 500 otherwise.
                    if (GameData.unlocked[4]) {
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
                        this.tipLines = ResourceTools.getStringArray(text, "unlockInfo");
                        if (this.tipLines == null) {
                            ResourceTools.log("***MENU\u7C7Bunlock_info\u4E3A\u7A7A***");
                        }
                    }
                    if (this.bagPositions == null) {
                        this.bagPositions = ResourceTools.getShortArray(text, "bagXY");
                        if (this.bagPositions == null) {
                            ResourceTools.log("***MENU\u7C7Bweapon_bagXY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.gemDescs == null) {
                        this.gemDescs = ResourceTools.getStringArray(text, "gemInfo");
                        if (this.gemDescs == null) {
                            ResourceTools.log("***MENU\u7C7Bgem_info\u4E3A\u7A7A***");
                        }
                    }
                    if (this.bagBounds == null) {
                        this.bagBounds = ResourceTools.getShortArray(text, "gemBGXY");
                        if (this.bagBounds == null) {
                            ResourceTools.log("***MENU\u7C7Bgem_BGXY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.skillNames == null) {
                        this.skillNames = ResourceTools.getStringArray(text, "skillName");
                        if (this.skillNames == null) {
                            ResourceTools.log("***MENU\u7C7Bskill_name\u4E3A\u7A7A***");
                        }
                    }
                    if (this.cellStep == null) {
                        this.cellStep = ResourceTools.getByteArray(text, "gridXY");
                        if (this.cellStep == null) {
                            ResourceTools.log("***MENU\u7C7Bgrid_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.penOffset == null) {
                        this.penOffset = ResourceTools.getByteArray(text, "penOffset");
                        if (this.penOffset == null) {
                            ResourceTools.log("***MENU\u7C7BpenOffset\u4E3A\u7A7A***");
                        }
                    }
                    this.animCycle = ResourceTools.getByte(text, "showtime");
                    if (this.animCycle == 0) {
                        ResourceTools.log("***MENU\u7C7BshowTime\u4E3A\u96F6***");
                    }
                    if (this.aboutRegion == null) {
                        this.aboutRegion = ResourceTools.getShortArray(text, "aboutRegion");
                        if (this.aboutRegion == null) {
                            ResourceTools.log("***MENU\u7C7Babouts_Region\u4E3A\u7A7A***");
                        }
                    }
                    if (this.aboutPositions == null) {
                        this.aboutPositions = ResourceTools.getShortArray(text, "aboutsXY");
                        if (this.aboutPositions == null) {
                            ResourceTools.log("***MENU\u7C7Babouts_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.messagePos == null) {
                        this.messagePos = ResourceTools.getShortArray(text, "strXY");
                        if (this.messagePos == null) {
                            ResourceTools.log("***MENU\u7C7Bstr_XY\u4E3A\u7A7A***");
                        }
                    }
                    if (this.unlockOptions == null) {
                        this.unlockOptions = ResourceTools.getStringArray(text, "unlock");
                        if (this.unlockOptions == null) {
                            ResourceTools.log("***MENU\u7C7Bunlock_option\u4E3A\u7A7A***");
                        }
                    }
                    // One flag per unlock option, all starting false.
                    if (GameData.unlocked == null) {
                        GameData.unlocked = new boolean[this.unlockOptions.length];
                        for (byte b10 = 0; b10 < GameData.unlocked.length; b10++) {
                            GameData.unlocked[b10] = false;
                        }
                    }
                    if (this.infoPos == null) {
                        this.infoPos = ResourceTools.getShortArray(text, "nameXY");
                        if (this.infoPos == null) {
                            ResourceTools.log("***MENU\u7C7Bname_XY\u4E3A\u7A7A***");
                        }
                    }
                }
                if ((text = ResourceTools.readTextResource("txt/skill.txt")) != null) {
                    this.skillMpCosts = ResourceTools.extractShorts(text, "mpConsume", "end", "=");
                    if (this.skillMpCosts == null) {
                        ResourceTools.log("***mpConsume\u4E3A\u7A7A***");
                    }
                } else {
                    ResourceTools.log("***skillTXT\u4E3A\u7A7A***");
                }
                if ((text = ResourceTools.readTextResource("/txt/buy.txt")) != null) {
                    if (this.gemNames == null) {
                        this.gemNames = ResourceTools.extractLines(text, "gem", "end", "=");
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
                if (this.mapMenuWordsImage == null) {
                    this.mapMenuWordsImage = ResourceTools.loadImage("/word2.ps");
                    if (this.mapMenuWordsImage == null) {
                        ResourceTools.log("***MENU\u7C7Bword2IMG\u4E3A\u7A7A***");
                    } else {
                        if (this.mapMenuRowSize == null) {
                            this.mapMenuRowSize = new byte[2];
                        }
                        this.mapMenuRowSize[0] = (byte) this.mapMenuWordsImage.getWidth();
                        // Row height is the word2 image height split into mapMenuRowCount rows, so 120 pixels
                        // over 4 rows gives 30. Both values are cast to byte, so anything over 127
                        // wraps.
                        this.mapMenuRowSize[1] = (byte) (this.mapMenuWordsImage.getHeight() / this.mapMenuRowCount);
                        if (this.mapMenuXY != null) {
                            if (this.rowSpans == null) {
                                this.rowSpans = new short[this.mapMenuRowCount][2];
                            }
                            // Rows are stacked down from mapMenuXY, one menu row apart. With XY
                            // (40,100) and a row height of 30, the rows start at y 100, 130 and
                            // 160.
                            for (byte b11 = 0; b11 < this.rowSpans.length; ++b11) {
                                this.rowSpans[b11][0] = this.mapMenuXY[0];
                                this.rowSpans[b11][1] = this.mapMenuXY[1];
                                this.mapMenuXY[1] += this.mapMenuRowSize[1];
                            }
                            // mapMenuXY is dropped because its y now points past the last row;
                            // case 5 reads it fresh from gameData.txt on the next pass.
                            this.mapMenuXY = null;
                        }
                    }
                }
                if (this.choiceImage == null) {
                    this.choiceImage = ResourceTools.loadImage("/choice.ps");
                    if (this.choiceImage == null) {
                        ResourceTools.log("***MENU\u7C7BchoiceIMG\u4E3A\u7A7A***");
                    }
                    if (this.choicePos == null) {
                        this.choicePos = new short[2];
                    }
                    // The choice image is centred in a span of ResourceTools.screenWidth pixels
                    // and shifted 12 left. For 240 and an image 100 wide that is (140 >> 1) - 12 =
                    // 58. The y offset needs rowSpans, so word2.ps must have loaded in case 6 on
                    // this pass or an earlier one.
                    this.choicePos[0] = (short) (((ResourceTools.screenWidth - this.choiceImage.getWidth()) >> 1) - 12);
                    this.choicePos[1] = (short) (this.rowSpans[0][1] + this.choiceOffsetY);
                }
                if (this.gridTileImage == null) {
                    this.gridTileImage = ResourceTools.loadImage("/grid1.ps");
                    if (this.gridTileImage != null) {
                        // Stores the grid tile size as width and height, cast to byte.
                        this.gridCellSize[0] = (byte) this.gridTileImage.getWidth();
                        this.gridCellSize[1] = (byte) this.gridTileImage.getHeight();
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
                // When softKeysSwapped is not 0, the animation's x is placed 18 pixels in from the
                // screenWidth instead of at the configured x.
                if (this.hufuXY != null && this.hufuAnim == null) {
                    if (ResourceTools.softKeysSwapped == 0) {
                        this.hufuAnim = ResourceTools.createSpriteFromPaths(true, "ani/hufu.ani", "ani/", 0, 0, this.hufuXY[0], this.hufuXY[1]);
                    } else {
                        this.hufuAnim = ResourceTools.createSpriteFromPaths(true, "ani/hufu.ani", "ani/", 0, 0, ResourceTools.screenWidth - 18, this.hufuXY[1]);
                    }
                }
                // menu.ps is loaded only when the hufu animation could not be made.
                if (this.hufuAnim == null && this.menuImage == null) {
                    this.menuImage = ResourceTools.loadImage("/menu.ps");
                    if (this.menuImage == null) {
                        ResourceTools.log("***MENU\u7C7BmenuIMG\u4E3A\u7A7A***");
                    }
                }
                if (this.granaryImage == null) {
                    this.granaryImage = ResourceTools.loadImage("/barn.ps");
                    if (this.granaryImage == null) {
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
                if (this.gemIcons == null) {
                    this.gemIcons = new Image[6];
                    for (byte b12 = 0; b12 < this.gemIcons.length; ++b12) {
                        this.gemIcons[b12] = ResourceTools.loadImage("/stone" + (b12 + 1) + ".ps");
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
                if (this.weaponIcons == null) {
                    // Hero 0 gets four icons, wicon14 to wicon17. Every other hero gets the single
                    // icon named after its id.
                    if (GameData.heroId == 0) {
                        this.weaponIcons = new Image[4];
                        for (byte b12 = 0; b12 < this.weaponIcons.length; ++b12) {
                            if ((this.weaponIcons[b12] = ResourceTools.loadImage("/wicon" + (b12 + 14) + ".ps")) == null) {
                                ResourceTools.log("***MENU\u7C7B\u5C0F\u5175\u6B66\u5668\u56FE\u6807\u4E3A\u7A7A***");
                            }
                        }
                    } else {
                        this.weaponIcons = new Image[1];
                        if ((this.weaponIcons[0] = ResourceTools.loadImage("/wicon" + GameData.heroId + ".ps")) == null) {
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
                if (this.penSprite == null) {
                    // The pen sits over the cursor cell. x = gridXY[0] + gridXY[2] * column +
                    // penOffset[0], and y = gridXY[1] + gridXY[3] * row + penOffset[1]. With
                    // gridXY (10,20,24,24), cursor (row 2, column 3) and offset (4,-6), that gives
                    // x 86 and y 62. It needs cursorPos from case 4 and cellStep and penOffset from
                    // case 5.
                    this.penSprite = ResourceTools.createSpriteFromPaths(true, "/ani/pen.ani", "/ani/", 0, 0, this.cellStep[0] + this.cellStep[2] * this.cursorPos[1] + this.penOffset[0], this.cellStep[1] + this.cellStep[3] * this.cursorPos[0] + this.penOffset[1]);
                    if (this.penSprite == null) {
                        ResourceTools.log("***MENU\u7C7BpenANI\u4E3A\u7A7A***");
                        break;
                    }
                    break;
                } else {
                    break;
                }
            case 7:
                String gridText;
                if ((gridText = ResourceTools.readTextResource("/txt/grid" + GameData.mapId + ".txt")) != null) {
                    if (GameData.granaries == null && (GameData.granaries = ResourceTools.extractByteRows(gridText, "barn", "end", "=")) == null) {
                        ResourceTools.log("***MENU\u7C7BGameData.granary_suffix\u4E3A\u7A7A***");
                    }
                    // -1 marks the food value as unread. It is taken from the food list at stage -
                    // 1.
                    if (GameData.provisions == -1) {
                        short[] foods;
                        if ((foods = ResourceTools.extractShorts(gridText, "food", "end", "=")) != null) {
                            GameData.provisions = foods[GameData.playerSide - 1];
                        } else {
                            ResourceTools.log("***MENU\u7C7B\u8BFB\u53D6\u5175\u7CAE\u503C\u5931\u8D25\uFF01***");
                        }
                    }
                    if (this.homeCells == null) {
                        this.homeCells = ResourceTools.extractByteRows(gridText, "home", "end", "=");
                        if (this.homeCells == null) {
                            ResourceTools.log("***MENU\u7C7Bhome_suffix\u4E3A\u7A7A***");
                        }
                    }
                    if (GameData.mapGrid != null) {
                        // The local grid and GameData.mapGrid are the same array. Marking the
                        // cursor cell with the stage changes the shared map.
                        this.mapGrid = GameData.mapGrid;
                        if (GameData.battleWon) {
                            this.mapGrid[this.cursorPos[0]][this.cursorPos[1]] = GameData.playerSide;
                        }
                    } else {
                        GameData.mapGrid = (this.mapGrid = ResourceTools.extractByteRows(gridText, "\u65B9\u5757\u987A\u5E8F", "\u7ED3\u675F", "="));
                    }
                    if (this.mapGrid == null) {
                        ResourceTools.log("***MENU\u7C7Bgrid\u4E3A\u7A7A***");
                    }
                    if (this.cellLinks == null) {
                        this.cellLinks = ResourceTools.extractByteRows(gridText, "\u94FE\u63A5\u70B9", "\u7ED3\u675F", "=");
                        if (this.cellLinks == null) {
                            ResourceTools.log("***MENU\u7C7Bjuncture\u4E3A\u7A7A***");
                        }
                    }
                    if (this.cellNames == null) {
                        this.cellNames = ResourceTools.extractLines(gridText, "\u5730\u56FE", "\u7ED3\u675F", "=");
                        if (this.cellNames == null) {
                            ResourceTools.log("***MENU\u7C7Bmap\u4E3A\u7A7A***");
                        }
                    }
                    if (this.listItems == null) {
                        // The section name is the condition header followed by the stage number,
                        // so each stage reads its own lines.
                        this.listItems = ResourceTools.extractLines(gridText, "\u80DC\u8D25\u6761\u4EF6" + GameData.playerSide, "\u7ED3\u675F", "=");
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
                // screenWidth. With barPos x 10 and an icon 16 wide, the bar starts at 28
                // and is 240 - 28 - 2 = 210 wide.
                if (this.barBounds == null && this.gemIcons[5] != null) {
                    this.barBounds = new short[2];
                    this.barBounds[0] = (short) (this.barPos[0] + this.gemIcons[5].getWidth() + 2);
                    this.barBounds[1] = (short) (ResourceTools.screenWidth - this.barBounds[0] - 2);
                }
                // One counter per entry in statNames, each starting at zero.
                if (GameData.statTotals == null) {
                    GameData.statTotals = new short[this.statNames.length];
                    for (byte b13 = 0; b13 < GameData.statTotals.length; ++b13) {
                        GameData.statTotals[b13] = 0;
                    }
                    break;
                }
                break;
            case 9:
                // Resets every cursor and counter before the menu is shown again.
                this.cursorRow = 0;
                this.penFrameTimer = 0;
                this.animTick = 0;
                this.statIndex = 0;
                this.coinCount = 0;
                this.unlockIndex = 0;
                this.gridCursorIndex = 0;
                this.gemChoice = 0;
                this.bagCursor = 0;
                this.skillShopIndex = 0;
                this.resetViewState();
                this.flashMessage = null;
                this.flashVisible = false;
                break;
            // Reverses the flags set in case 0 and hands the menu over for display.
            case 10:
                LoadingScreen.ready = true;
                ResourceTools.loading = false;
                this.busy = true;
                // Set to -1, not 0, because the increment at the end of the method still runs.
                this.loadStep = -1;
                this.updateCellTooltip();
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
        ++this.loadStep;
    }

    /** Puts the remaining map cursors back on their first entry and the menu choice image on row 0. */
    private void resetViewState() {
        this.gemSlot = 0;
        this.skillSlotIndex = 0;
        this.skillChoice = 0;
        if (this.choicePos != null && this.rowSpans != null) {
            this.choicePos[1] = (short) (this.rowSpans[0][1] + this.choiceOffsetY);
        }
    }

   /**
    * Handles the unit standing on cellCode when that cell matches a granary row [x, y, owner].
    * Only the first matching granary is handled, and nothing happens if either array is null.
    */
   private void resolveOccupation() {
      if (this.cellCode != null && GameData.granaries != null) {
         for(byte i = 0; i < GameData.granaries.length; ++i) {
            if (this.cellCode[0] == GameData.granaries[i][0] && this.cellCode[1] == GameData.granaries[i][1]) {
               if (GameData.playerSide != GameData.granaries[i][2]) {
                  // The gain is ten times the unit's current HP percentage, so a healthier unit
                  // gains more. For example, 60 of 100 HP gives 60% and 600 provisions.
                  short provisionGain = (short)((byte)(GameData.heroStats[GameData.heroId][0] * 100 / GameData.heroStats[GameData.heroId][4]) * 1000 / 100);
                  this.currentText = null;
                  // The message is built before HP is raised to max, so the difference it shows is
                  // the amount healed.
                  this.currentText = ResourceTools.wrapText(new StringBuffer().append("占领粮仓！生命+").append(GameData.heroStats[GameData.heroId][4] - GameData.heroStats[GameData.heroId][0]).append(",兵粮+").append(provisionGain).append("！敌大营部队能力下降！").toString(), ResourceTools.screenWidth);
                  GameData.provisions += provisionGain;
                  GameData.heroStats[GameData.heroId][0] = GameData.heroStats[GameData.heroId][4];
                  // Ownership changes only after the gain has been paid out, so a second visit
                  // takes the own-side branch below.
                  GameData.granaries[i][2] = GameData.playerSide;
                  this.nextScreen = 35;
               } else if (GameData.heroStats[GameData.heroId][0] < GameData.heroStats[GameData.heroId][4]) {
                  // The cost is ten times the missing HP percentage. For example, 60 of 100 HP
                  // costs (100 - 60) * 10 = 400.
                  short provisionCost = (short)((byte)(100 - (byte)(GameData.heroStats[GameData.heroId][0] * 100 / GameData.heroStats[GameData.heroId][4])) * 1000 / 100);
                  if (GameData.provisions >= provisionCost) {
                     this.currentText = null;
                     this.currentText = ResourceTools.wrapText(new StringBuffer().append("生命+").append(GameData.heroStats[GameData.heroId][4] - GameData.heroStats[GameData.heroId][0]).append(",兵粮-").append(provisionCost).append("！").toString(), ResourceTools.screenWidth);
                     GameData.provisions -= provisionCost;
                     GameData.heroStats[GameData.heroId][0] = GameData.heroStats[GameData.heroId][4];
                  } else {
                     // Not enough provisions: heal only the share that can be paid for
                     byte percent = (byte)(GameData.provisions * 100 / provisionCost);
                     short hpGain = (short)((GameData.heroStats[GameData.heroId][4] - GameData.heroStats[GameData.heroId][0]) * percent / 100);
                     this.currentText = null;
                     // The message uses provisions before they are zeroed below, so it shows the
                     // amount actually spent.
                     this.currentText = ResourceTools.wrapText(new StringBuffer().append("生命+").append(hpGain).append(",兵粮-").append(GameData.provisions).append("！").toString(), ResourceTools.screenWidth);
                     GameData.provisions = 0;
                     // This must use the same formula as hpGain so the number shown matches the HP
                     // applied.
                     GameData.heroStats[GameData.heroId][0] += (GameData.heroStats[GameData.heroId][4] - GameData.heroStats[GameData.heroId][0]) * percent / 100;
                  }

                  this.nextScreen = 35;
               }

               return;
            }
         }

      }
   }

   /**
    * True only when the row for the player's side in homeCells matches cursorPos. playerSide is
    * used 1-based here, so it must be at least 1.
    */
   private boolean isAtEnemyCapital() {
      return this.cellCode != null && this.homeCells != null && this.homeCells[GameData.playerSide - 1][0] == this.cursorPos[0] && this.homeCells[GameData.playerSide - 1][1] == this.cursorPos[1];
   }

   /**
    * Runs only while battleWon is set, and clears it so each victory pays out once.
    */
   private void showRewardMenu() {
      if (GameData.battleWon) {
         String dataText = null;
         this.resultMessage = null;
         // The counter goes up before the stats are computed, so this camp counts toward
         // computedStats[2].
         ++GameData.capturedCamps;
         GameData.battleWon = false;
         if (this.winImage == null) {
            this.winImage = ResourceTools.loadImage("/win1.ps");
            if (this.winImage == null) {
               ResourceTools.log("***MENU类win1IMG为空***");
            }

            if ((dataText = ResourceTools.readTextResource("/txt/gameData.txt")) != null) {
               this.winImagePos = ResourceTools.getShortArray(dataText, "win1XY");
               if (this.winImagePos == null) {
                  ResourceTools.log("***MENU类win1XY为空***");
               }
            } else {
               ResourceTools.log("***MENU类gameData.txt为空***");
            }
         }

         if (this.isAtEnemyCapital()) {
            this.index = 0;
            this.shownPoints = 0;
            if (ResourceTools.getByte(dataText, "win2") == 1) {
               this.thumbImage = ResourceTools.loadImage("/win2.ps");
               if (this.thumbImage == null) {
                  ResourceTools.log("***MENU类win2IMG为空***");
               }
            }

            this.resultSlideSpeed = ResourceTools.getByte(dataText, "reckoningSpeed");
            if (this.resultSlideSpeed <= 0) {
               ResourceTools.log("***MENU类reckoningSpeed为零***");
            }

            this.resultLayout = ResourceTools.getByteArray(dataText, "reckoningX");
            if (this.resultLayout == null) {
               ResourceTools.log("***MENU类reckoningXY为空***");
            }

            if (this.resultRowXs == null) {
               this.resultRowXs = new short[this.statLabels.length];
            }

            for(byte i = 0; i < this.resultRowXs.length; ++i) {
               this.resultRowXs[i] = ResourceTools.screenWidth;
            }

            int allOccupied = 1;

            // The inner break leaves only one row. The flag cannot return to 1, so any cell that
            // is neither empty (0) nor the player's side clears it.
            for(byte row = 0; row < this.mapGrid.length; ++row) {
               for(byte col = 0; col < this.mapGrid[row].length; ++col) {
                  if (this.mapGrid[row][col] != 0 && this.mapGrid[row][col] != GameData.playerSide) {
                     allOccupied = 0;
                     break;
                  }
               }
            }

            if (this.basicStats == null) {
               this.basicStats = new short[3];
            }

            // Generals are subtracted from total kills so they are not scored in both rows.
            this.basicStats[0] = (short)(GameData.totalKills - GameData.generalsKilled);
            this.basicStats[1] = GameData.generalsKilled;
            this.basicStats[2] = (short)GameData.capturedCamps;
            if (this.computedStats == null) {
               this.computedStats = new short[this.statLabels.length];
            }

            // Plain kills score a tenth of a point each, clamped to 1..999. For example, 35 kills
            // give 3, and 0 kills still give 1.
            this.computedStats[0] = (short)(this.basicStats[0] * this.scoreWeights[0] / 10);
            if (this.computedStats[0] <= 0) {
               this.computedStats[0] = 1;
            } else if (this.computedStats[0] > 999) {
               this.computedStats[0] = 999;
            }

            // Each general is worth 20 points and each captured camp is worth 10.
            this.computedStats[1] = (short)(this.basicStats[1] * this.scoreWeights[1]);
            this.computedStats[2] = (short)(GameData.capturedCamps * this.scoreWeights[2]);
            if (allOccupied != 0) {
               this.computedStats[3] = 100;
            } else {
               this.computedStats[3] = 0;
            }

            // Row 4 is displayed as 0. The sum below covers rows 0..3 only (length 6 - 2), leaving
            // out row 4 and the result in row 5.
            this.computedStats[4] = 0;
            short total = 0;

            for(byte i = 0; i < this.computedStats.length - 2; ++i) {
               total = (short)(total + this.computedStats[i]);
            }

            // The difficulty scales the total: 0 halves it, 1 keeps it, 2 takes 1.5x, 3 triples
            // it. For example, 120 at difficulty 2 gives 180. Any other difficulty leaves row 5
            // from the previous call.
            switch(GameData.difficulty) {
            case 0:
               this.computedStats[5] = (short)(total * 5 / 10);
               break;
            case 1:
               this.computedStats[5] = total;
               break;
            case 2:
               this.computedStats[5] = (short)(total * 15 / 10);
               break;
            case 3:
               this.computedStats[5] = (short)(total * 3);
            }

            GameData.points += this.computedStats[5];
         }

         // An item is granted only when the draw from 1..10 is 3 or less. A second draw from
         // 1..100 then picks a weapon (up to 50) or a gem.
         if (ResourceTools.randomRange(1, 10) <= 3) {
            String buyText;
            if ((buyText = ResourceTools.readTextResource("txt/buy.txt")) == null) {
               ResourceTools.log("***MENU类buy.txt为空***");
            } else if (ResourceTools.randomRange(1, 100) <= 50) {
               short[] damageRanges;
               // In the rdm2 list, element 0 is the damage maximum. Elements 1 onward are the
               // upper bounds of each grade, in ascending order.
               if ((damageRanges = ResourceTools.extractShorts(buyText, "rdm2", "end", "=")) != null) {
                  this.randomDamage = (short)ResourceTools.randomRange(1, damageRanges[0]);
                  switch(GameData.difficulty) {
                  case 0:
                     this.randomDamage = (short)(this.randomDamage >> 1);
                     break;
                  case 2:
                     this.randomDamage = (short)(this.randomDamage * 15 / 10);
                     break;
                  case 3:
                     this.randomDamage = (short)(this.randomDamage * 3);
                  }
               } else {
                  ResourceTools.log("***获取名将武器的随机范围为空***");
               }

               if (this.randomDamage < 1) {
                  this.randomDamage = 1;
               } else if (this.randomDamage > 999) {
                  this.randomDamage = 999;
               }

               // Damage above 500 needs unlocked[3]. The gem cap of 50 needs unlocked[2].
               if (!GameData.unlocked[3] && this.randomDamage > 500) {
                  this.randomDamage = 500;
               }

               if (GameData.rewardWeaponPowers == null) {
                  GameData.rewardWeaponPowers = new short[1];
                  GameData.rewardWeaponPowers[0] = this.randomDamage;
               } else {
                  short[] oldDamages = GameData.rewardWeaponPowers;
                  GameData.rewardWeaponPowers = null;
                  GameData.rewardWeaponPowers = new short[oldDamages.length + 1];
                  System.arraycopy(oldDamages, 0, GameData.rewardWeaponPowers, 0, oldDamages.length);
                  GameData.rewardWeaponPowers[oldDamages.length] = this.randomDamage;
               }

               byte soldierType = 0;
               String[] weaponNames;
               if (GameData.heroId == 0) {
                  // The soldier section number is 1-based. newWeaponType stores it 0-based, and
                  // heroes always get 0.
                  soldierType = (byte)ResourceTools.randomRange(1, 4);
                  weaponNames = ResourceTools.extractLines(buyText, new StringBuffer().append("soldiers").append(soldierType).toString(), "end", "=");
               } else {
                  weaponNames = ResourceTools.extractLines(buyText, new StringBuffer().append("hero").append(GameData.heroId).toString(), "end", "=");
               }

               if (damageRanges != null && weaponNames != null) {
                  // The first grade whose bound is at least the damage wins. Names have no entry
                  // for the leading maximum, which is why they are read at grade - 1. For example,
                  // bounds {999, 200, 500, 999} with damage 350 give grade 2, name index 1 and
                  // newWeaponLevel 1.
                  for(byte grade = 1; grade < damageRanges.length; ++grade) {
                     if (this.randomDamage <= damageRanges[grade]) {
                        this.weaponName = weaponNames[grade - 1];
                        this.newWeaponLevel = (byte)(grade - 1);
                        if (GameData.heroId == 0) {
                           this.newWeaponType = (byte)(soldierType - 1);
                        } else {
                           this.newWeaponType = 0;
                        }

                        // rewardWeaponNames, rewardWeaponTypes and rewardWeaponLevels each grow by one per match.
                        // They are read by the same index.
                        if (GameData.rewardWeaponNames == null) {
                           GameData.rewardWeaponNames = new String[1];
                           GameData.rewardWeaponNames[0] = this.weaponName;
                        } else {
                           String[] oldNames = GameData.rewardWeaponNames;
                           GameData.rewardWeaponNames = null;
                           GameData.rewardWeaponNames = new String[oldNames.length + 1];
                           System.arraycopy(oldNames, 0, GameData.rewardWeaponNames, 0, oldNames.length);
                           GameData.rewardWeaponNames[oldNames.length] = this.weaponName;
                        }

                        if (GameData.rewardWeaponTypes == null) {
                           GameData.rewardWeaponTypes = new byte[1];
                           GameData.rewardWeaponTypes[0] = this.newWeaponType;
                        } else {
                           byte[] oldOwners = GameData.rewardWeaponTypes;
                           GameData.rewardWeaponTypes = null;
                           GameData.rewardWeaponTypes = new byte[oldOwners.length + 1];
                           System.arraycopy(oldOwners, 0, GameData.rewardWeaponTypes, 0, oldOwners.length);
                           GameData.rewardWeaponTypes[oldOwners.length] = this.newWeaponType;
                        }

                        if (GameData.rewardWeaponLevels == null) {
                           GameData.rewardWeaponLevels = new byte[1];
                           GameData.rewardWeaponLevels[0] = this.newWeaponLevel;
                        } else {
                           byte[] oldGrades = GameData.rewardWeaponLevels;
                           GameData.rewardWeaponLevels = null;
                           GameData.rewardWeaponLevels = new byte[oldGrades.length + 1];
                           System.arraycopy(oldGrades, 0, GameData.rewardWeaponLevels, 0, oldGrades.length);
                           GameData.rewardWeaponLevels[oldGrades.length] = this.newWeaponLevel;
                        }
                        break;
                     }
                  }
               } else {
                  ResourceTools.log("***MENU类rdm1 || weapon为空***");
               }

               // The message is set whether or not a grade matched.
               this.resultMessage = "获得武器！";
            } else {
               byte[] gemRanges = ResourceTools.extractBytes(buyText, "rdm3", "end", "=");
               // A gem of type 4 has its value stored as 0 further down.
               byte gemType = (byte)ResourceTools.randomRange(0, 4);
               short gemValue = (short)ResourceTools.randomRange(1, gemRanges[0]);
               switch(GameData.difficulty) {
               case 0:
                  // The difficulty scaling matches the weapon branch. The result is then clamped
                  // to 1..99.
                  gemValue >>= 1;
                  break;
               case 2:
                  gemValue = (short)(gemValue * 15 / 10);
                  break;
               case 3:
                  gemValue = (short)(gemValue * 3);
               }

               if (gemValue < 1) {
                  gemValue = 1;
               } else if (gemValue > 99) {
                  gemValue = 99;
               }

               if (!GameData.unlocked[2] && gemValue > 50) {
                  gemValue = 50;
               }

               // rewardGems and rewardGemBonus grow together. Only rewardGems is tested, so both must be
               // null or both non-null.
               if (GameData.rewardGems == null) {
                  GameData.rewardGems = new byte[1];
                  GameData.rewardGems[0] = gemType;
                  GameData.rewardGemBonus = new byte[1];
                  GameData.rewardGemBonus[0] = (byte)gemValue;
               } else {
                  byte[] oldTypes = GameData.rewardGems;
                  GameData.rewardGems = null;
                  GameData.rewardGems = new byte[oldTypes.length + 1];
                  System.arraycopy(oldTypes, 0, GameData.rewardGems, 0, oldTypes.length);
                  GameData.rewardGems[oldTypes.length] = gemType;
                  byte[] oldValues = GameData.rewardGemBonus;
                  GameData.rewardGemBonus = null;
                  GameData.rewardGemBonus = new byte[oldValues.length + 1];
                  System.arraycopy(oldValues, 0, GameData.rewardGemBonus, 0, oldValues.length);
                  GameData.rewardGemBonus[oldValues.length] = (byte)gemValue;
               }

               if (gemType == 4) {
                  GameData.rewardGemBonus[GameData.rewardGemBonus.length - 1] = 0;
               }

               this.resultMessage = "获得宝石！";
            }
         }

         this.nextScreen = 36;
      }

   }

	public final void update() {
		switch (state) {
			case -4: {
				loadMainMenuStep();
				return;
			}
			case -3: {
				loadMainMenuStep();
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
					wordFrameTimer++;
					// The panel advances only once every wordFrameInterval ticks.
					if (wordFrameTimer == wordFrameInterval) {
						wordFrameTimer = 0;
						menuPanel.stepFrame();
						if (menuPanel.frameIndex == menuPanel
						.getFrameCount(menuPanel.sequenceIndex)) {
							// At the end of sequence 0, a pendingMenuKey of 5 or 2 scrolls the
							// list one page. pendingMenuKey is then set to -1 so the scroll happens
							// once.
							if (menuPanel.sequenceIndex == 0) {
								menuPanel.setSequence(1);
								menuPanel.setFrame(0);

								if (pendingMenuKey == 5) {
									pendingMenuKey = -1;
									nextMenuItem();

								} else if (pendingMenuKey == 2) {
									pendingMenuKey = -1;
									previousMenuItem();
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

						if (interludeSlidePhase > 0 && animPos != null) {
							// Phases 1 and 2 slide right: the image leaves past
							// ResourceTools.screenWidth, re-enters from minus its own width, then
							// stops at rest x animPos[2]. Phases 3 and 4 do the same leftwards.
							switch (interludeSlidePhase) {
								case 1: {
									animPos[0] += interludeSlideStep;
									if (animPos[0] >= ResourceTools.screenWidth) {
										animPos[0] = (short) -frameImages[0].getWidth();
										interludeSlidePhase = 2;
									}
									break;
								}
								case 2: {
									animPos[0] += interludeSlideStep;
									if (animPos[0] >= animPos[2]) {
										interludeSlidePhase = 0;
										resetScroll();
									}
									break;
								}
								case 3: {
									animPos[0] -= interludeSlideStep;
									if (animPos[0] <= (short) -frameImages[0].getWidth()) {
										animPos[0] = ResourceTools.screenWidth;
										interludeSlidePhase = 4;
									}
									break;
								}
								case 4: {
									animPos[0] -= interludeSlideStep;
									if (animPos[0] <= animPos[2]) {
										interludeSlidePhase = 0;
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
						loadBattleSelectStep();
						return;
					}
					case 1: {
						if (flagAnimation != null && flagStates != null) {
							flagTimer++;
							if (flagTimer == flagInterval) {
								flagTimer = 0;
								// Each flag row holds a sequence in [0] and a frame in [1]; the
								// frame wraps to 0 at the end of that sequence.
								for (byte i = 0; i < flagStates.length; i++) {
									flagStates[i][1]++;
									if (flagStates[i][1] >= flagAnimation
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
						switch (loadStep) {
							case 0: {
								busy = false;
								LoadingScreen.load(false);
								ResourceTools.loading = true;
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
										"caption" + titles[GameData.kingdom][GameData.subIndex],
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
								// Runs only while endingImage is unloaded, and every field is read
								// only if still null, so values parsed by an earlier load are
								// kept.
								if (endingImage == null && (reading = ResourceTools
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

									if (captionTiming == null) {
										captionTiming = ResourceTools.getByteArray(reading,
										"captionInterval");
										if (captionTiming == null) {
											ResourceTools.log("***MENU\u7c7bcaptionInterval\u4e3a\u7a7a***");
										}
									}

									if (endingImagePos == null) {
										endingImagePos = ResourceTools.getShortArray(reading,
										"captionXY");
									}

									if (endingImagePos != null) {
										String endingPath = null;
										// Only kingdoms 0 to 2 have an ending image; any other
										// value leaves endingPath null, logs, and loadImage is still
										// called with null.
										switch (GameData.kingdom) {
											case 0: {
												endingPath = "/wei-ending.ps";
												break;
											}
											case 1: {
												endingPath = "/shu-ending.ps";
												break;
											}
											case 2: {
												endingPath = "/wu-ending.ps";
												break;
											}
										}

										if (endingPath == null) {
											ResourceTools.log("***MENU\u7c7b\u9b4f\u8700\u5434\u56fe\u4e3a\u7a7a***");
										}

										endingImage = ResourceTools.loadImage(endingPath);
										if (endingImage == null) {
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
									captionScrollY = (short) (clipRect[1] + clipRect[3]);
								}
								break;
							}
							case 10: {
								LoadingScreen.ready = true;
								ResourceTools.loading = false;
								busy = true;
								loadStep = -1;
								subState = 7;
								break;
							}
						}
						// The step counter advances on every call, including steps with no work,
						// so a load takes several ticks. Step 10 sets it to -1 so that this
						// increment leaves it at 0 for the next load.
						loadStep++;

						return;
					}
					case 7: {
						if (captionTiming != null && pageTitles != null) {
							// captionTiming[2] counts ticks; every captionTiming[0] ticks the titles move
							// up by captionTiming[1].
							captionTiming[2]++;
							if (captionTiming[2] >= captionTiming[0]) {
								captionTiming[2] = 0;
								captionScrollY -= captionTiming[1];
							}

							// Ends once the last title line has scrolled above the top of the
							// region, with fontHeight plus 3 counted per line. With clipRect[1] =
							// 40, 5 lines and fontHeight 12, the limit is 40 - 60 - 15 = -35.
							if (captionScrollY <= clipRect[1] - pageTitles.length
							* ResourceTools.fontHeight - pageTitles.length * 3) {
								// Restores the hero's first two stats from their maximums, slots 4
								// and 5, before the story screen starts.
								GameData.mapId = levelTable[GameData.subIndex];
								if (GameData.heroStats != null) {
									GameData.heroStats[GameData.heroId][0] = GameData.heroStats[GameData.heroId][4];
									GameData.heroStats[GameData.heroId][1] = GameData.heroStats[GameData.heroId][5];
								}
								state = 3;
								nextScreen = 7;
							}
						}
						return;
					}
					case 8: {
						switch (loadStep) {
							case 0: {
								busy = false;
								LoadingScreen.load(false);
								ResourceTools.loading = true;
								break;
							}
							case 1: {
								releaseSprites();
								releaseImageArrays();
								releaseImages();
								endingImage = null;
								break;
							}
							case 6: {
								switch (GameData.kingdom) {
									case 0: {
										kingdomPassAnim = ResourceTools.createSpriteFromPaths(true, "/wei.ani", "/", 0, 0,
										ResourceTools.screenWidth >> 1, ResourceTools.screenHeight);
										break;
									}
									case 1: {
										kingdomPassAnim = ResourceTools.createSpriteFromPaths(true, "/shu.ani", "/", 0, 0,
										ResourceTools.screenWidth >> 1, ResourceTools.screenHeight);
										break;
									}
									case 2: {
										kingdomPassAnim = ResourceTools.createSpriteFromPaths(true, "/wu.ani", "/", 0, 0,
										ResourceTools.screenWidth >> 1, ResourceTools.screenHeight);
										break;
									}
								}
								if (kingdomPassAnim == null) {
									ResourceTools.log("***MENU\u7c7bpassANI\u4e3a\u7a7a***");
								}
								break;
							}
							case 10: {
								LoadingScreen.ready = true;
								ResourceTools.loading = false;
								busy = true;
								loadStep = -1;
								subState = 9;
								break;
							}
						}
						loadStep++;
						return;
					}
					case 9: {
						if (kingdomPassAnim != null) {
							if (GameData.passData != null && GameData.passData[1] > 0) {
								// passData[1] is slept each tick, in milliseconds, to slow the
								// ending animation.
								ResourceTools.sleep(GameData.passData[1]);
							}

							kingdomPassAnim.stepFrame();
							if (kingdomPassAnim.frameIndex >= kingdomPassAnim
							.getFrameCount(kingdomPassAnim.sequenceIndex)) {
								// Stepping back one frame holds the ending animation on its last
								// frame instead of running past it.
								kingdomPassAnim.frameIndex--;
							}
						}
						break;
					}
					case 11: {
						// Waits for the SMS result, one second per tick
						ResourceTools.sleep(1000);
						delayTicks--;
						if (delayTicks <= 0) {
							GameData.closeSms(GameData.smsHandle);
							currentText = null;
							currentText = ResourceTools.wrapText("\u53d1\u9001\u5931\u8d25\uff01",
							ResourceTools.screenWidth);
							subState = 13;
						}
						// Success is checked after the timeout, so a send that completes on the
						// tick where delayTicks reaches 0 overwrites the failure text and
						// sub-state with the success result.
						if (GameData.smsSender != null && GameData.smsSender.isSent()) {
							switch (keyZone) {
								case 7: {
									GameData.stageOpened[1] = true;
									break;
								}
								case 8: {
									GameData.stageOpened[2] = true;
									break;
								}
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14: {
									// Items 9 to 14 all unlock the current stage, so this assumes
									// GameData.subIndex is at least 3 when one of them is bought.
									GameData.stageUnlocks[GameData.kingdom][GameData.subIndex - 3] = true;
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
							ResourceTools.screenWidth);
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
						loadBattleSelectStep();
						return;
					}
					case 0: {
						loadMainMenuStep();
						return;
					}
					case 1:
					case 6: {
						if (flagAnimation != null && flagStates != null) {
							flagTimer++;
							if (flagTimer == flagInterval) {
								flagTimer = 0;
								for (byte i = 0; i < flagStates.length; i++) {
									flagStates[i][1]++;
									if (flagStates[i][1] >= flagAnimation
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
						loadMapScreenStep();
						return;
					}
					case 8: {
						if (hufuAnim != null && hufuXY != null) {
							hufuXY[2]++;
							// hufuXY[2] counts ticks and hufuXY[3] is the interval
							// between widget advances.
							if (hufuXY[2] >= hufuXY[3]) {
								hufuXY[2] = 0;
								hufuAnim.nextFrame();
								return;
							}
						}
						break;
					}
					case 38: {
						// Slides the result rows in one by one, then widens the summary
						if (index < statLabels.length && resultSlideSpeed >= 0) {
							resultRowXs[index] -= resultSlideSpeed;
							if (resultRowXs[index] <= resultLayout[0]) {
								resultRowXs[index] = resultLayout[0];
								index++;
							}
						} else {
							shownPoints += 10;
							if (shownPoints >= computedStats[5]) {
								shownPoints = computedStats[5];
							}
						}
						break;
					}
					case 48: {
						ResourceTools.sleep(1000);
						delayTicks--;
						if (delayTicks <= 0) {
							GameData.closeSms(GameData.smsHandle);
							currentText = null;
							currentText = ResourceTools.wrapText("\u53d1\u9001\u5931\u8d25\uff01",
							ResourceTools.screenWidth);
							nextScreen = 49;
						}
						if (GameData.smsSender != null && GameData.smsSender.isSent()) {
							GameData.unlocked[unlockIndex] = true;
							if (unlockIndex == 1) {
								// Buying item 1 also sets the second-to-last option value to 1.
								GameData.heroOwned[GameData.heroOwned.length - 2] = 1;
							}
							GameData.closeSms(GameData.smsHandle);
							currentText = null;
							currentText = ResourceTools.wrapText("\u53d1\u9001\u6210\u529f\uff01",
							ResourceTools.screenWidth);
							nextScreen = 49;
							return;
						}
						break;
					}
					case 51: {
						ResourceTools.sleep(1000);
						delayTicks--;
						if (delayTicks <= 0) {
							GameData.closeSms(GameData.smsHandle);
							currentText = null;
							currentText = ResourceTools.wrapText("\u53d1\u9001\u5931\u8d25\uff01",
							ResourceTools.screenWidth);
							nextScreen = 52;
						}
						if (GameData.smsSender != null && GameData.smsSender.isSent()) {
							GameData.closeSms(GameData.smsHandle);
							String text = null;
							switch (coinCount) {
								case 0: {
									GameData.heroStats[GameData.heroId][0] = GameData.heroStats[GameData.heroId][4];
									GameData.heroStats[GameData.heroId][1] = GameData.heroStats[GameData.heroId][5];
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
									weaponBagFull = true;
									String[] names;
									if (GameData.heroId == 0) {
										soldierType = (byte) ResourceTools.randomRange(1, 4);
										names = ResourceTools.extractLines(text, "soldiers" + soldierType,
										"end", "=");
									} else {
										names = ResourceTools.extractLines(text, "hero" + GameData.heroId,
										"end", "=");
									}
									if (ranges != null && names != null) {
										// ranges[1..] are ascending upper bounds; the first one at
										// or above randomDamage picks the weapon. With ranges {0,
										// 600, 800, 999} and a roll of 700, grade 2 matches,
										// giving names[1] and newWeaponLevel 1.
										for (byte grade = 1; grade < ranges.length; grade++) {
											if (randomDamage <= ranges[grade]) {
												weaponName = names[grade - 1];
												newWeaponLevel = (byte) (grade - 1);
												if (GameData.heroId == 0) {
													// soldierType starts at 1, so the stored owner type
													// starts at 0.
													newWeaponType = (byte) (soldierType - 1);
												} else {
													newWeaponType = 0;
												}
												// Puts the weapon into the first free slot
												for (byte slot = 0; slot < GameData.weaponPowers[GameData.heroId].length; slot++) {
													// An attack of -1 marks a free slot; if none is
													// free, weaponBagFull stays true but the success
													// message is still shown.
													if (GameData.weaponPowers[GameData.heroId][slot] == -1) {
														GameData.weaponPowers[GameData.heroId][slot] = randomDamage;
														GameData.weaponNames[GameData.heroId][slot] = weaponName;
														GameData.weaponTypes[GameData.heroId][slot] = newWeaponType;
														GameData.weaponLevels[GameData.heroId][slot] = newWeaponLevel;
														GameData.weaponGems[GameData.heroId][slot][0] = 1;
														weaponBagFull = false;
														break;
													}
												}
												currentText = null;
												currentText = ResourceTools.wrapText(
												"\u53d1\u9001\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a"
												+ names[grade - 1] + "\uff0c\u653b\u51fb+" + randomDamage,
												ResourceTools.screenWidth);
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
								currentText = ResourceTools.wrapText(text, ResourceTools.screenWidth);
								nextScreen = 52;
							}
						}
						break;
					}
				}
				return;
			}
			case 7: {
				if (exitRequested) {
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
				switch (loadStep) {
					case 0: {
						busy = false;
						LoadingScreen.load(false);
						ResourceTools.loading = true;
						break;
					}
					case 6: {
						GameData.writeStageData();
						break;
					}
					case 10: {
						LoadingScreen.ready = true;
						ResourceTools.loading = false;
						busy = true;
						loadStep = -1;
						state = savedState;
						break;
					}
				}
				loadStep++;
				return;
			}
			case 10: {
				switch (loadStep) {
					case 0: {
						busy = false;
						LoadingScreen.load(true);
						ResourceTools.loading = true;
						break;
					}
					case 3: {
						// The campaign is written here, before GameData.saveStageData stores
						// it, so this order matters.
						GameData.writeStageData();
						break;
					}
					case 6: {
						GameData.saveStageData();
						break;
					}
					case 10: {
						LoadingScreen.ready = true;
						ResourceTools.loading = false;
						busy = true;
						loadStep = -1;
						state = savedState;
						break;
					}
				}
				loadStep++;
				return;
			}
			case 11: {
				switch (loadStep) {
					case 0: {
						busy = false;
						LoadingScreen.load(false);
						ResourceTools.loading = true;
						break;
					}
					case 5: {
						GameData.loadStageData();
						break;
					}
					case 10: {
						LoadingScreen.ready = true;
						ResourceTools.loading = false;
						busy = true;
						loadStep = -1;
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
				loadStep++;

				return;
			}
		}
	}

	private void updateAnimation() {
		if (startAnim != null) {
			warmupTimer++;
			// startAnim advances only once every prevueTime ticks.
			if (warmupTimer >= prevueTime) {
				warmupTimer = 0;

				startAnim.stepFrame();

				if (startAnim.frameIndex >= startAnim
				.getFrameCount(startAnim.sequenceIndex)) {
					switch (startAnim.sequenceIndex) {
						case 0: {
							startAnim.setSequence(1);
							break;
						}
						case 1: {
							state = 0;
							break;
						}
						case 2: {
							// Sequence 2 holds on its last frame, and the check below skips the
							// reset to frame 0.
							startAnim.frameIndex--;
							busy = true;
							break;
						}
						case 3: {
							// Sequence 3 drops the list menu and returns to the idle sequence 1
							// with the screen in state 0.
							if (listMenu != null) {
								listMenu = null;
							}
							startAnim.setSequence(1);
							busy = true;
							state = 0;
							break;
						}
					}

					if (startAnim.sequenceIndex != 2) {
						startAnim.setFrame(0);
					}
				}
			}
		}
	}

	/**
	 * Moves down one page of clipHeight. With menuItemCount = 4 and clipHeight = 20 the offsets are 0,
	 * -20, -40, -60; reaching -80 wraps to 0 with command back at 1.
	 */
	private void nextMenuItem() {
		wordStripOffsetY -= clipHeight;
		command++;
		if (wordStripOffsetY <= -menuItemCount * clipHeight) {
			wordStripOffsetY = 0;
			command = 1;
		}
	}

	/**
	 * Moves up one page; going above 0 wraps to the last page, -(menuItemCount - 1) * clipHeight, which is
	 * -60 in the same example. command then becomes 8 when there is an extra menu entry, otherwise 7.
	 */
	private void previousMenuItem() {
		wordStripOffsetY += clipHeight;
		command--;

		if (wordStripOffsetY >= clipHeight) {
			wordStripOffsetY = (short) (-menuItemCount * clipHeight + clipHeight);
			if (hasExtraMenuEntry) {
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

	/** Starts the panel's tick count afresh and the interlude image from rest, for the slide update() runs. */
	private void startPanelAnim() {
		wordFrameTimer = 0;
		resetScroll();
	}

    /** 按子状态推进菜单逻辑 */
    private void updateState() {
        switch (subState) {
            // 选中关卡：英雄已解锁则进入英雄选择，否则显示 SMS 文本
            case 1:
                GameData.kingdom = currentStage;
                if (GameData.stageOpened[GameData.kingdom]) {
                    heroSelect = 0;
                    subState   = 2;
                } else {
                    // keyZone is 6 plus the stage index, e.g. index 1 gives 7. It selects the
                    // smsMsgs and msg1Lines text and the level loaded in case 10. Cases 12 and 13
                    // send 7 and 8 back to subState 1.
                    keyZone     = 6;
                    keyZone     += GameData.kingdom;
                    currentText    = null;
                    currentText = ResourceTools.wrapText(ResourceTools.smsMsgs[keyZone],ResourceTools.screenWidth);
                    confirmCount   = 0;
                    subState       = 10;
                }
                break;

            // 英雄已拥有时加载 buy.txt 中的动画资源，否则进入购买
            case 2:
                // Entries of itemTable are 1-based item ids, and heroOwned is indexed by id minus
                // 1. An entry of 0 would index -1, so every entry reachable by kingdom and
                // heroSelect must be at least 1.
                if (GameData.heroOwned[itemTable[GameData.kingdom][heroSelect] - 1] != 1) {
                    subState = 3;
                } else {
                    clearFlagStates();
                    flagStates[0][0] = 1;
                    currentStage = 0;
                    GameData.heroId = itemTable[GameData.kingdom][heroSelect];
                    // Hero 14 is stored as 0. The heroId > 0 check below then skips the
                    // animation lookup, leaving both animation fields null.
                    if (GameData.heroId == 14) { GameData.heroId = 0; }
                    String buyText;
                    if ((buyText = ResourceTools.readTextResource("txt/buy.txt")) != null) {
                        // Both fields are reset before loading, so a failed lookup or hero 0 never
                        // keeps the previous hero's animation.
                        GameData.roleSpritePath   = null;
                        GameData.roleSpriteNames = null;
                        if (GameData.heroId > 0) {
                            String[] roleInfo;
                            if ((roleInfo = ResourceTools.extractLines(buyText, "hero" + GameData.heroId, "end", "=")) != null) {
                                // The animation path is the fourth field of the "heroN" section.
                                GameData.roleSpritePath = roleInfo[3];
                            } else ResourceTools.log("***MENU类aniPath为空***");
                            if ((GameData.roleSpriteNames = ResourceTools.getStringArray(buyText, "hero" + GameData.heroId + "img")) == null)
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
                    // hired (kingdomStates[1], [0] and [2]), and id 13 needs all three. Any other id
                    // only needs gold.
                    switch (itemTable[GameData.kingdom][heroSelect] - 1) {
                        case 3:
                            // Exact gold is enough: with gold 100 and cost 100, the purchase goes
                            // through and leaves 0. Gold is checked before the prerequisite, so
                            // lack of gold is the message shown first (buyHeroInfo[1]). A missing
                            // prerequisite uses entries 2 to 5.
                            if (GameData.points - cost >= 0) {
                                if (GameData.kingdomStates[1] == 0) {
                                    buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[2], ResourceTools.screenWidth);
                                    subState      = 5;
                                } else {
                                    GameData.points -= cost;
                                    GameData.heroOwned[itemTable[GameData.kingdom][heroSelect] - 1] = 1;
                                    subState = 4;
                                }
                            } else {
                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                subState      = 5;
                            }
                            break;

                        case 7:
                            if (GameData.points - cost >= 0) {
                                if (GameData.kingdomStates[0] == 0) {
                                    buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[3], ResourceTools.screenWidth);
                                    subState      = 5;
                                } else {
                                    GameData.points -= cost;
                                    GameData.heroOwned[itemTable[GameData.kingdom][heroSelect] - 1] = 1;
                                    subState = 4;
                                }
                            } else {
                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                subState      = 5;
                            }
                            break;

                        case 11:
                            if (GameData.points - cost >= 0) {
                                if (GameData.kingdomStates[2] == 0) {
                                    buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[4], ResourceTools.screenWidth);
                                    subState      = 5;
                                } else {
                                    GameData.points -= cost;
                                    GameData.heroOwned[itemTable[GameData.kingdom][heroSelect] - 1] = 1;
                                    subState = 4;
                                }
                            } else {
                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                subState      = 5;
                            }
                            break;

                        case 12:
                            if (GameData.points - cost >= 0) {
                                if (GameData.kingdomStates[0] == 0 || GameData.kingdomStates[1] == 0 || GameData.kingdomStates[2] == 0) { // 前三个未全部雇佣
                                    buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[5], ResourceTools.screenWidth);
                                    subState      = 5;
                                } else {
                                    GameData.points -= cost;
                                    GameData.heroOwned[itemTable[GameData.kingdom][heroSelect] - 1] = 1;
                                    subState = 4;
                                }
                            } else {
                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                subState      = 5;
                            }
                            break;

                        default:
                            if (GameData.points - cost >= 0) {
                                GameData.points -= cost;
                                GameData.heroOwned[itemTable[GameData.kingdom][heroSelect] - 1] = 1;
                                subState = 4;
                            } else {
                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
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
                // mapId is assigned even when it is 1. Level 1 leaves this screen
                // unchanged, so subState 7 repeats on every update.
                if ((GameData.mapId = levelTable[GameData.subIndex]) != 1) {
					if (GameData.heroStats != null) {
                		// Entries 4 and 5 of the current hero's row are copied into entries 0 and
                		// 1 before the screen switch.
                		GameData.heroStats[GameData.heroId][0] = GameData.heroStats[GameData.heroId][4];
                		GameData.heroStats[GameData.heroId][1] = GameData.heroStats[GameData.heroId][5];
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
                // sends SMS keyZone and waits 10 ticks in subState 11.
                if (confirmCount > 0) {
                    confirmCount = 0;
                    GameData.sendSms(keyZone);
                    delayTicks = 10;
                    subState   = 11;
                    return;
                } else {
                    currentText = null;
                    currentText = ResourceTools.wrapText(ResourceTools.msg1Lines[keyZone], ResourceTools.screenWidth);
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
        // mapId is set before the test, so it holds countryOffset + 1 even when no text is
        // shown. Level 1 never shows the text.
        if ((GameData.mapId = (byte) (countryOffset + 1)) > 1 && !GameData.extraUnlocks[0]) {
            // keyZone 15 reuses the subState 10 text flow. Cases 12 and 13 route it to state 3
            // with nextScreen 1.
            keyZone = 15;
            currentText = null;
            currentText = ResourceTools.wrapText(ResourceTools.smsMsgs[keyZone], ResourceTools.screenWidth);
            confirmCount = 0;
            state = 1;
            subState = 10;
            return;
        }
        // Only nextScreen is set here, and state is left unchanged.
        nextScreen = 2;
    }

    /**
     * Handles one key press. The main branch is on state, and on nextScreen while state is 3. The
     * confirm key (primaryKeys[5]) and the back key (primaryKeys[6]) are matched before the raw
     * codes 1, 2, 5, 6 and 8. A configured key equal to one of those codes therefore acts only as
     * confirm or back. Nothing runs while busy is false, and several branches clear it to
     * hold input during an animation or a file read. Weapon slots are encoded in weaponPowers: -1
     * is an empty slot, -2 is an unidentified weapon whose real stats sit in the hidden* arrays,
     * and a value above 0 is a usable weapon.
     */
    public final void handleKey(int key) {
        if (busy) {
            // 确认键
            if (key == KeyMapping.primaryKeys[5]) {
                confirm: switch (this.state) {
                    case -2:
                        // Plays GameData.musicId. With bg present the menu waits in state -1 for
                        // the center key; otherwise it goes straight to state 0.
                        GameData.playSound(GameData.musicId);
                        if (startAnim != null) {
                            this.state = -1;
                            return;
                        }
                        this.state = 0;
                        return;
                    case 0:
                        handleCommand();
                        return;
                    case 1:
                        updateState();
                        return;
                    case 2:
                        this.state = 0;
                        return;
                    case 3:
                        switch (nextScreen) {
                            case 1:
                                selectLevel();
                                break confirm;
                            case 2:
                                {
                                    // A hero whose heroOwned entry is not 1 leads to purchase
                                    // screen 3 instead of being chosen.
                                    if (GameData.heroOwned[heroSelect] != 1) {
                                        nextScreen = 3;
                                        break confirm;
                                    }
                                    if (countryChoices != null) {
                                        countryChoices = null;
                                    }
                                    // Loads the stage choices stored under "country"+mapId.
                                    // Element 0 is their count and the choices themselves start at
                                    // index 1. If the file or key is missing, only a log line is
                                    // written.
                                    String countryText = ResourceTools.readTextResource("/txt/country.txt");
                                    if (countryText != null) {
                                        countryChoices = ResourceTools.getByteArray(countryText, "country" + GameData.mapId);
                                        if (countryChoices == null) {
                                            ResourceTools.log("***MENU\u7c7bcountry_choice\u4e3a\u7a7a***");
                                        }
                                    } else {
                                        ResourceTools.log("***MENU\u7c7bcountry.txt\u4e3a\u7a7a***");
                                    }
                                    // Only row 0 of flagStates is marked, so the stage list starts
                                    // at its first entry.
                                    clearFlagStates();
                                    flagStates[0][0] = 1;
                                    currentStage = 0;
                                    // heroId is heroSelect + 1, except that 14 wraps to 0.
                                    // Example: heroSelect 0 gives hero 1, and heroSelect 13
                                    // gives hero 0.
                                    GameData.heroId = (byte) (heroSelect + 1);
                                    if (GameData.heroId == 14) {
                                        GameData.heroId = 0;
                                    }
                                    nextScreen = 6;
                                    break confirm;
                                }
                            case 3:
                                buyHeroLabels = null;
                                if (buyHeroInfo != null) {
                                    // Purchase rules depend on heroSelect: 3 needs
                                    // kingdomStates[1], 7 needs kingdomStates[0], 11 needs
                                    // kingdomStates[2], 12 needs all three, and any other hero needs
                                    // only points. Points are checked first, so a player short of
                                    // points sees buyHeroInfo[1] even when the flag is also
                                    // missing. Screen 4 means bought, and screen 5 shows
                                    // buyHeroLabels. Example: points 800 and cost 500 for hero 7
                                    // with kingdomStates[0] set leaves 300 points and the hero
                                    // unlocked.
                                    switch (heroSelect) {
                                        case 3:
                                            if (GameData.points - cost >= 0) {
                                                if (GameData.kingdomStates[1] == 0) {
                                                    buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[2], ResourceTools.screenWidth);
                                                    nextScreen = 5;
                                                    break confirm;
                                                }
                                                GameData.points -= cost;
                                                GameData.heroOwned[heroSelect] = 1;
                                                nextScreen = 4;
                                                break confirm;
                                            }
                                            buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                            nextScreen = 5;
                                            break confirm;
                                        case 7:
                                            if (GameData.points - cost >= 0) {
                                                if (GameData.kingdomStates[0] == 0) {
                                                    buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[3], ResourceTools.screenWidth);
                                                    nextScreen = 5;
                                                    break confirm;
                                                }
                                                GameData.points -= cost;
                                                GameData.heroOwned[heroSelect] = 1;
                                                nextScreen = 4;
                                                break confirm;
                                            }
                                            buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                            nextScreen = 5;
                                            break confirm;
                                        case 11:
                                            if (GameData.points - cost >= 0) {
                                                if (GameData.kingdomStates[2] == 0) {
                                                    buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[4], ResourceTools.screenWidth);
                                                    nextScreen = 5;
                                                    break confirm;
                                                }
                                                GameData.points -= cost;
                                                GameData.heroOwned[heroSelect] = 1;
                                                nextScreen = 4;
                                                break confirm;
                                            }
                                            buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                            nextScreen = 5;
                                            break confirm;
                                        case 12:
                                            if (GameData.points - cost >= 0) {
                                                if (GameData.kingdomStates[0] != 0 && GameData.kingdomStates[1] != 0
                                                        && GameData.kingdomStates[2] != 0) {
                                                    GameData.points -= cost;
                                                    GameData.heroOwned[heroSelect] = 1;
                                                    nextScreen = 4;
                                                    break confirm;
                                                }
                                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[5], ResourceTools.screenWidth);
                                                nextScreen = 5;
                                                break confirm;
                                            }
                                            buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                            nextScreen = 5;
                                            break confirm;
                                        default:
                                            if (GameData.points - cost >= 0) {
                                                GameData.points -= cost;
                                                GameData.heroOwned[heroSelect] = 1;
                                                nextScreen = 4;
                                                break confirm;
                                            }
                                            buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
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
                                    // kingdom 0.
                                    GameData.kingdom = countryChoices[currentStage + 1];
                                    String buyText = ResourceTools.readTextResource("txt/buy.txt");
                                    if (buyText != null) {
                                        // roleSpritePath and roleSpriteNames are cleared first, so heroId 0
                                        // leaves both null here. Its animation is chosen at march
                                        // time from the equipped weapon.
                                        GameData.roleSpritePath = null;
                                        GameData.roleSpriteNames = null;
                                        if (GameData.heroId > 0) {
                                            String[] roleInfo = ResourceTools.extractLines(buyText, "hero" + GameData.heroId,
                                                    "end", "=");
                                            if (roleInfo != null) {
                                                // Field 3 of the hero's record is used as its
                                                // animation path.
                                                GameData.roleSpritePath = roleInfo[3];
                                            } else {
                                                ResourceTools.log("***MENU\u7c7baniPath\u4e3a\u7a7a***");
                                            }
                                            GameData.roleSpriteNames = ResourceTools.getStringArray(buyText,
                                                    "hero" + GameData.heroId + "img");
                                            if (GameData.roleSpriteNames == null) {
                                                ResourceTools.log("***MENU\u7c7bGameData.role_aniIMG\u4e3a\u7a7a***");
                                            }
                                        }
                                    } else {
                                        ResourceTools.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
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
                                switch (cursorRow) {
                                    case 0:
                                        nextScreen = 10;
                                        // savedState keeps 3 so that state 10 can come back into
                                        // this chain.
                                        savedState = this.state;
                                        this.state = 10;
                                        return;
                                    case 1:
                                        if (listItems != null) {
                                            // The list view is built once and reused until screens
                                            // 10, 11 or 55 drop it.
                                            if (listMenu == null) {
                                                listMenu = new MultiPageScroller();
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
                                        skillSlotIndex = 0;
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
                                        computeStatTotals();
                                        updateStatHint();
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
                                    currentText = ResourceTools.wrapText("\u8bf7\u5728\u201c\u9526\u56ca\u5999\u8ba1\u201d\u4e2d\u6b66\u5668\u9274\u5b9a\u540e\u518d\u6b21\u88c5\u5907\u8be5\u6b66\u5668\uff01",
                                            ResourceTools.screenWidth);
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
                                    skillChoices = null;
                                    skillChoices = new byte[skillCount + 1];
                                    skillChoices[skillCount] = -1;
                                    for (byte i = 0; i < GameData.skillList[GameData.heroId].length
                                            && GameData.skillList[GameData.heroId][i] > -1; i++) {
                                        skillChoices[i] = GameData.skillList[GameData.heroId][i];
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
                                                updateStatHint();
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
                                                updateStatHint();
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
                                                updateStatHint();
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
                                            currentText = ResourceTools.wrapText(ResourceTools.smsMsgs[coinCount], ResourceTools.screenWidth);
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
                                                currentText = ResourceTools.wrapText(businessInfos[coinCount], ResourceTools.screenWidth);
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
                                currentText = ResourceTools.wrapText("\u70b9\u6570\u4e0d\u591f\uff01", ResourceTools.screenWidth);
                                nextScreen = 18;
                                break confirm;
                            case 16:
                                {
                                    // Input is held while buy.txt is read and the purchase
                                    // resolves. It is released at the end of this block whatever
                                    // the outcome.
                                    busy = false;
                                    String buyText = ResourceTools.readTextResource("txt/buy.txt");
                                    if (buyText == null) {
                                        ResourceTools.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                    } else {
                                        // The price is taken as soon as buy.txt reads. The points
                                        // were checked when leaving shop 15, and nothing here
                                        // checks them again.
                                        GameData.points -= barXY[coinCount];
                                        purchase: switch (coinCount) {
                                            case 4:
                                                {
                                                    short[] damageBounds = ResourceTools.extractShorts(buyText, "rdm1", "end", "=");
                                                    if (damageBounds != null) {
                                                        // randomDamage is drawn with ResourceTools.randomRange(1,
                                                        // damageBounds[0]). If "rdm1" is missing, it keeps whatever
                                                        // value it had before.
                                                        randomDamage = (short) ResourceTools.randomRange(1, damageBounds[0]);
                                                    } else {
                                                        ResourceTools.log("***\u83b7\u53d6\u540d\u5c06\u6b66\u5668\u7684\u968f\u673a\u8303\u56f4\u4e3a\u7a7a***");
                                                    }
                                                    byte weaponIndex = 0;
                                                    // weaponBagFull stays true unless a free slot takes the
                                                    // weapon. In that case, closing result message 17
                                                    // leads to replacement grid 20.
                                                    weaponBagFull = true;
                                                    String[] tierNames;
                                                    // heroId 0 draws weaponIndex with ResourceTools.randomRange(1,
                                                    // 4) and reads the "soldiers"+weaponIndex list. The
                                                    // weapon's type becomes weaponIndex-1, and march
                                                    // time adds the 1 back to find its animation.
                                                    if (GameData.heroId == 0) {
                                                        weaponIndex = (byte) ResourceTools.randomRange(1, 4);
                                                        tierNames = ResourceTools.extractLines(buyText, "soldiers" + weaponIndex,
                                                                "end", "=");
                                                    } else {
                                                        tierNames = ResourceTools.extractLines(buyText, "hero" + GameData.heroId,
                                                                "end", "=");
                                                    }
                                                    if (damageBounds != null && tierNames != null) {
                                                        // damageBounds[1..] are read in order as upper bounds. The
                                                        // first tier whose bound is at least randomDamage
                                                        // names the weapon tierNames[tier-1] and sets
                                                        // newWeaponLevel to tier-1. Example: damageBounds {100, 30, 70,
                                                        // 100} with randomDamage 50 gives tier 2, tierNames[1]
                                                        // and level 1. If randomDamage exceeds every bound,
                                                        // no text is set and the screen stays 16.
                                                        byte tier = 1;
                                                        while (true) {
                                                            if (tier >= damageBounds.length) {
                                                                break purchase;
                                                            }
                                                            if (randomDamage <= damageBounds[tier]) {
                                                                weaponName = tierNames[tier - 1];
                                                                newWeaponLevel = (byte) (tier - 1);
                                                                if (GameData.heroId == 0) {
                                                                    newWeaponType = (byte) (weaponIndex - 1);
                                                                } else {
                                                                    newWeaponType = 0;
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
                                                                    GameData.weaponPowers[GameData.heroId][slot] = randomDamage;
                                                                    GameData.weaponNames[GameData.heroId][slot] = weaponName;
                                                                    GameData.weaponTypes[GameData.heroId][slot] = newWeaponType;
                                                                    GameData.weaponLevels[GameData.heroId][slot] = newWeaponLevel;
                                                                    GameData.weaponGems[GameData.heroId][slot][0] = 1;
                                                                    weaponBagFull = false;
                                                                    break;
                                                                }
                                                                currentText = null;
                                                                currentText = ResourceTools.wrapText("\u83b7\u5f97\u6b66\u5668\uff1a"
                                                                        + tierNames[tier - 1] + "\uff0c\u653b\u51fb+" + randomDamage,
                                                                        ResourceTools.screenWidth);
                                                                nextScreen = 17;
                                                                break purchase;
                                                            }
                                                            tier++;
                                                        }
                                                    }
                                                    ResourceTools.log("***MENU\u7c7brdm1 || weapon\u4e3a\u7a7a***");
                                                    break;
                                                }
                                            case 7:
                                                // Entry 7 adds 2000 food.
                                                GameData.provisions += 2000;
                                                currentText = null;
                                                currentText = ResourceTools.wrapText("\u6536\u8d2d\u5175\u7cae\u6210\u529f\uff01\u5175\u7cae\u589e\u52a02000\uff01",
                                                        ResourceTools.screenWidth);
                                                nextScreen = 17;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    busy = true;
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
                                if (weaponBagFull) {
                                    weaponBagFull = false;
                                    gridCursorIndex = 0;
                                    nextScreen = 20;
                                } else if (gemBagFull) {
                                    gemBagFull = false;
                                    nextScreen = 25;
                                }
                                // rewardBagFull marks a reward weapon or gem from screens 39/40 that
                                // found no place, and rewardIsGem marks the gem case. Either way,
                                // closing this message finishes that reward.
                                if (rewardBagFull) {
                                    if (rewardIsGem) {
                                        rewardIsGem = false;
                                        showNextGemReward();
                                        break confirm;
                                    }
                                    showNextWeaponReward();
                                    break confirm;
                                }
                                return;
                            case 19:
                                // Only a locked entry opens the prompt, and only when
                                // ResourceTools.smsMsgs is loaded.
                                if (!GameData.unlocked[unlockIndex] && ResourceTools.smsMsgs != null) {
                                    currentText = null;
                                    currentText = ResourceTools.wrapText(ResourceTools.smsMsgs[3], ResourceTools.screenWidth);
                                    confirmCount = 0;
                                    nextScreen = 47;
                                    break confirm;
                                }
                                return;
                            case 20:
                                currentText = null;
                                currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u6b66\u5668\uff1f", ResourceTools.screenWidth);
                                nextScreen = 21;
                                break confirm;
                            case 21:
                                // Here rewardBagFull means the weapon is a reward from screen 39. It
                                // goes in unidentified: name "", the visible fields set to -2, and
                                // the real stats copied into the hidden* arrays from reward index
                                // bonusCount-1, so bonusCount must be at least 1. The equipped
                                // slot cannot be replaced this way; trying shows a message on
                                // screen 44, which leads back to 20. Without rewardBagFull, the shop
                                // weapon (weaponName, randomDamage, newWeaponType, newWeaponLevel)
                                // overwrites the slot.
                                if (rewardBagFull) {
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
                                        currentText = ResourceTools.wrapText("\u672a\u9274\u5b9a\u6b66\u5668\u4e0d\u80fd\u66ff\u6362\u5df2\u88c5\u5907\u7684\u6b66\u5668\uff01",
                                                ResourceTools.screenWidth);
                                        nextScreen = 44;
                                    }
                                } else {
                                    GameData.weaponNames[GameData.heroId][gridCursorIndex] = weaponName;
                                    GameData.weaponPowers[GameData.heroId][gridCursorIndex] = randomDamage;
                                    GameData.weaponTypes[GameData.heroId][gridCursorIndex] = newWeaponType;
                                    GameData.weaponLevels[GameData.heroId][gridCursorIndex] = newWeaponLevel;
                                }
                                // Resets all gem data of the replaced slot. [0] = -2 marks an
                                // unidentified reward weapon, and 1 gives a shop weapon one open
                                // socket.
                                if (nextScreen != 44) {
                                    for (byte i = 0; i < GameData.weaponGems[GameData.heroId][gridCursorIndex].length; i++) {
                                        GameData.weaponGems[GameData.heroId][gridCursorIndex][i] = -1;
                                    }
                                    if (rewardBagFull) {
                                        GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = -2;
                                    } else {
                                        GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = 1;
                                    }
                                    if (rewardBagFull) {
                                        showNextWeaponReward();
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
                                    currentText = ResourceTools.wrapText(businessInfos[coinCount], ResourceTools.screenWidth);
                                    nextScreen = 24;
                                    break confirm;
                                }
                                return;
                            case 24:
                                {
                                    String buyText = ResourceTools.readTextResource("txt/buy.txt");
                                    if (buyText == null) {
                                        ResourceTools.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                        break confirm;
                                    }
                                    // The gem price is taken without a new points check.
                                    GameData.points -= barXY[coinCount];
                                    short[] gemBonusRange = ResourceTools.extractShorts(buyText, "rdm3", "end", "=");
                                    if (gemBonusRange != null) {
                                        // Gem type 4 carries no bonus; any other type draws its
                                        // bonus with ResourceTools.randomRange(1, gemBonusRange[0]). If "rdm3" is
                                        // missing, newGemBonus keeps its last value.
                                        if (gemChoice != 4) {
                                            newGemBonus = (byte) ResourceTools.randomRange(1, gemBonusRange[0]);
                                        } else {
                                            newGemBonus = 0;
                                        }
                                    } else {
                                        ResourceTools.log("***\u83b7\u53d6\u5b9d\u77f3\u9644\u52a0\u503c\u968f\u673a\u8303\u56f4\u4e3a\u7a7a***");
                                    }
                                    // gemBagFull stays true only when no bag cell is -1. Closing
                                    // the message then leads to gem grid 25.
                                    gemBagFull = true;
                                    for (byte i = 0; i < GameData.gemBag[GameData.heroId].length; i++) {
                                        if (GameData.gemBag[GameData.heroId][i] == -1) {
                                            GameData.gemBag[GameData.heroId][i] = gemChoice;
                                            GameData.gemBonus[GameData.heroId][i] = newGemBonus;
                                            gemBagFull = false;
                                            break;
                                        }
                                    }
                                    // With gemNames null the text is not rebuilt and the screen
                                    // stays 24. A bonus of 0 leaves out the "+n" part of the text.
                                    if (gemNames != null) {
                                        currentText = null;
                                        if (newGemBonus != 0) {
                                            currentText = ResourceTools.wrapText("\u5f97\u5230" + gemNames[gemChoice] + ","
                                                    + gemDescs[gemChoice] + "+" + newGemBonus + "\uff01", ResourceTools.screenWidth);
                                        } else {
                                            currentText = ResourceTools.wrapText("\u5f97\u5230" + gemNames[gemChoice] + ","
                                                    + gemDescs[gemChoice] + "\uff01", ResourceTools.screenWidth);
                                        }
                                        nextScreen = 17;
                                    }
                                    break confirm;
                                }
                            case 25:
                                currentText = null;
                                currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u5b9d\u77f3\uff1f", ResourceTools.screenWidth);
                                nextScreen = 26;
                                break confirm;
                            case 26:
                                // The reward gem (when rewardBagFull is set) or the shop gem overwrites the
                                // chosen bag cell. The gem that was there is lost.
                                if (rewardBagFull) {
                                    GameData.gemBag[GameData.heroId][bagCursor] = GameData.rewardGems[bonusCount - 1];
                                    GameData.gemBonus[GameData.heroId][bagCursor] = GameData.rewardGemBonus[bonusCount - 1];
                                    showNextGemReward();
                                    break confirm;
                                }
                                GameData.gemBag[GameData.heroId][bagCursor] = gemChoice;
                                GameData.gemBonus[GameData.heroId][bagCursor] = newGemBonus;
                                nextScreen = 15;
                                break confirm;
                            case 28:
                                currentText = null;
                                // An already learned skill only shows a notice, and the next
                                // confirm on 29 returns here without charging.
                                if (GameData.skillLearned[GameData.heroId][skillShopIndex]) {
                                    currentText = ResourceTools.wrapText("\u5df2\u4e60\u5f97\u8be5\u6280\u80fd\uff01", ResourceTools.screenWidth);
                                } else {
                                    currentText = ResourceTools.wrapText("\u662f\u5426\u8d2d\u4e70\u8be5\u6280\u80fd\uff1f", ResourceTools.screenWidth);
                                }
                                nextScreen = 29;
                                break confirm;
                            case 29:
                                if (GameData.skillLearned[GameData.heroId][skillShopIndex]) {
                                    nextScreen = 28;
                                    break confirm;
                                }
                                // Takes the price and stores the skill id in the first -1 entry of
                                // skillList. If no entry is free, the skill is still marked
                                // learned.
                                GameData.points -= barXY[coinCount];
                                for (byte i = 0; i < GameData.skillList[GameData.heroId].length; i++) {
                                    if (GameData.skillList[GameData.heroId][i] == -1) {
                                        GameData.skillList[GameData.heroId][i] = skillShopIndex;
                                        break;
                                    }
                                }
                                GameData.skillLearned[GameData.heroId][skillShopIndex] = true;
                                currentText = null;
                                currentText = ResourceTools.wrapText("\u4e60\u5f97\u6280\u80fd\uff1a" + skillNames[skillShopIndex] + "\uff01",
                                        ResourceTools.screenWidth);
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
                                            currentText = ResourceTools.wrapText("\u8be5\u6b66\u5668\u9576\u5d4c\u5b9d\u77f3\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650\uff01",
                                                    ResourceTools.screenWidth);
                                        } else {
                                            currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u7194\u5408\u8be5\u5b9d\u77f3\uff1f",
                                                    ResourceTools.screenWidth);
                                        }
                                        nextScreen = 33;
                                        break confirm;
                                    }
                                    // weaponGems layout: [0] is the number of open sockets, [1..4]
                                    // are the gem types and [5..8] are their bonuses. gemSlot
                                    // counts from 0, so a socket's type is at gemSlot+1 and its
                                    // bonus at gemSlot+5. Example: gemSlot 2 uses [3] and [7].
                                    if (GameData.weaponGems[GameData.heroId][gridCursorIndex][gemSlot + 1] > -1) {
                                        currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u5b9d\u77f3\uff1f", ResourceTools.screenWidth);
                                        nextScreen = 32;
                                        break confirm;
                                    }
                                    currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u9576\u5d4c\u8be5\u5b9d\u77f3\uff1f", ResourceTools.screenWidth);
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
                                GameData.skillSlots[GameData.heroId][skillSlotIndex] = skillChoices[skillChoice];
                                nextScreen = 13;
                                break confirm;
                            case 35:
                                nextScreen = 8;
                                break confirm;
                            case 36:
                                winImage = null;
                                nextScreen = 8;
                                // Closing the battle result reloads the map and checks whether the
                                // stage is cleared, which leads to screen 37.
                                resolveOccupation();
                                if (isAtEnemyCapital()) {
                                    nextScreen = 37;
                                    break confirm;
                                }
                                return;
                            case 37:
                                nextScreen = 38;
                                break confirm;
                            case 38:
                                advanceResults();
                                break confirm;
                            case 39:
                                {
                                    // A reward weapon is stored unidentified in the first empty
                                    // slot (power -1). If every slot is taken, rewardBagFull stays
                                    // true and replacement grid 20 opens at slot 0.
                                    rewardBagFull = true;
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
                                        rewardBagFull = false;
                                        break;
                                    }
                                    if (rewardBagFull) {
                                        gridCursorIndex = 0;
                                        nextScreen = 20;
                                        break confirm;
                                    }
                                    showNextWeaponReward();
                                    break confirm;
                                }
                            case 40:
                                // A reward gem goes into the first empty bag cell. If the bag is
                                // full, rewardBagFull and rewardIsGem stay set and gem grid 25 opens.
                                rewardBagFull = true;
                                for (byte i = 0; i < GameData.gemBag[GameData.heroId].length; i++) {
                                    if (GameData.gemBag[GameData.heroId][i] == -1) {
                                        GameData.gemBag[GameData.heroId][i] = GameData.rewardGems[bonusCount - 1];
                                        GameData.gemBonus[GameData.heroId][i] = GameData.rewardGemBonus[bonusCount - 1];
                                        rewardBagFull = false;
                                        break;
                                    }
                                }
                                if (rewardBagFull) {
                                    rewardIsGem = true;
                                    gridCursorIndex = 0;
                                    nextScreen = 25;
                                    break confirm;
                                }
                                showNextGemReward();
                                break confirm;
                            case 41:
                                showNextWeaponReward();
                                break confirm;
                            case 42:
                                showNextGemReward();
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
                                        currentText = ResourceTools.wrapText(businessInfos[coinCount], ResourceTools.screenWidth);
                                    } else {
                                        currentText = ResourceTools.wrapText("\u70b9\u6570\u4e0d\u591f\uff01", ResourceTools.screenWidth);
                                    }
                                    nextScreen = 46;
                                    break confirm;
                                }
                                if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] > 0) {
                                    currentText = ResourceTools.wrapText("\u8be5\u6b66\u5668\u4e0d\u9700\u8981\u9274\u5b9a\uff01", ResourceTools.screenWidth);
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
                                        currentText = ResourceTools.wrapText("\u9274\u5b9a\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a"
                                                + GameData.weaponNames[GameData.heroId][gridCursorIndex] + ",\u653b+"
                                                + GameData.weaponPowers[GameData.heroId][gridCursorIndex] + "!", ResourceTools.screenWidth);
                                        break confirm;
                                    }
                                    nextScreen = 45;
                                    break confirm;
                                }
                                nextScreen = 45;
                                break confirm;
                            case 47:
                                // This prompt takes two presses. The first replaces the text with
                                // ResourceTools.msg1Lines[3] and counts the press. The second resets the
                                // count, calls GameData.sendSms(3), sets delayTicks to 10 and
                                // moves to 48. The back key resets the count.
                                if (confirmCount > 0) {
                                    confirmCount = 0;
                                    GameData.sendSms(3);
                                    delayTicks = 10;
                                    nextScreen = 48;
                                    break confirm;
                                }
                                currentText = null;
                                currentText = ResourceTools.wrapText(ResourceTools.msg1Lines[3], ResourceTools.screenWidth);
                                confirmCount++;
                                break confirm;
                            case 49:
                                nextScreen = 19;
                                break confirm;
                            case 50:
                                // Same two-press prompt for shop entries 0–2. The second press
                                // uses coinCount for both the text and the sendSms call, then
                                // moves to 51.
                                if (confirmCount > 0) {
                                    confirmCount = 0;
                                    GameData.sendSms(coinCount);
                                    delayTicks = 10;
                                    nextScreen = 51;
                                    break confirm;
                                }
                                currentText = null;
                                currentText = ResourceTools.wrapText(ResourceTools.msg1Lines[coinCount], ResourceTools.screenWidth);
                                confirmCount++;
                                break confirm;
                            case 52:
                                nextScreen = 15;
                                break confirm;
                            case 53:
                                // settingsPage 1 is the option list. Option 2 plays
                                // GameData.musicId when musicSettingChoice is 0 and stops sound
                                // otherwise, then switches to mode 3. In any other mode, confirm
                                // closes the settings.
                                if (settingsPage == 1) {
                                    switch (settingIndex) {
                                        case 0:
                                            showHelp4Lines();
                                            return;
                                        case 1:
                                            applyKeySetting();
                                            return;
                                        case 2:
                                            if (musicSettingChoice == 0) {
                                                GameData.playSound(GameData.musicId);
                                            } else {
                                                GameData.stopSound();
                                            }
                                            settingsPage = 3;
                                            break confirm;
                                        default:
                                            break confirm;
                                    }
                                }
                                backToSettingsList();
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
                        releaseListView();
                        if (startAnim != null) {
                            startAnim.setSequence(3);
                            startAnim.setFrame(0);
                            busy = false;
                            return;
                        }
                        break;
                    case 5:
                        // In state 5 the difficulty is written straight to GameData.difficulty.
                        // Screen 53 calls showHelp4Lines there instead.
                        if (settingsPage == 1) {
                            switch (settingIndex) {
                                case 0:
                                    GameData.difficulty = difficultyChoice;
                                    break;
                                case 1:
                                    applyKeySetting();
                                    break confirm;
                                case 2:
                                    if (musicSettingChoice == 0) {
                                        GameData.playSound(GameData.musicId);
                                        break;
                                    }
                                    GameData.stopSound();
                                    break;
                                default:
                                    return;
                            }
                            settingsPage = 3;
                            return;
                        }
                        backToSettingsList();
                        return;
                    case 6:
                        releaseListView();
                        if (startAnim != null) {
                            startAnim.setSequence(3);
                            startAnim.setFrame(0);
                            busy = false;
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
            if (key == KeyMapping.primaryKeys[6]) {
                back: switch (this.state) {
                    case -2:
                        if (startAnim != null) {
                            this.state = -1;
                            return;
                        }
                        this.state = 0;
                        return;
                    case 0:
                        return;
                    case 1:
                        // Back in the sub menu: subState 1 exits to state -4. Subscreen 2
                        // returns to 1 only when mode is 3, and exits otherwise. Subscreens 3,
                        // 4 and 5 return to 2. Subscreens 10, 12 and 13 branch on keyZone: zones
                        // 7–8 return to subState 1 and zone 15 enters the screen chain at 1.
                        // Zones 9–14 lead to state -3 from 10 and 13, but to subState 6 from
                        // 12.
                        switch (subState) {
                            case 1:
                                this.state = -4;
                                break back;
                            case 2:
                                if (mode == 3) {
                                    subState = 1;
                                    break back;
                                }
                                this.state = -4;
                                break back;
                            case 3:
                                subState = 2;
                                break back;
                            case 4:
                            case 5:
                                subState = 2;
                                return;
                            case 10:
                                switch (keyZone) {
                                    case 7:
                                    case 8:
                                        subState = 1;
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
                                        subState = 1;
                                        return;
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                        subState = 6;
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
                                        subState = 1;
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
                                initSettings();
                                nextScreen = 53;
                                break back;
                            case 9:
                            case 35:
                                // Screens 9 and 35 both return to the map, but only 9 saves
                                // savedState and switches to state 9.
                                if (nextScreen == 9) {
                                    savedState = this.state;
                                    this.state = 9;
                                }
                                updateCellTooltip();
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
                                    updateCellTooltip();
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
                                if (weaponBagFull) {
                                    weaponBagFull = false;
                                    gridCursorIndex = 0;
                                    nextScreen = 20;
                                    break back;
                                }
                                if (gemBagFull) {
                                    gemBagFull = false;
                                    nextScreen = 25;
                                    break back;
                                }
                                return;
                            case 20:
                                // Back on the replacement grid asks whether to give up the weapon
                                // on screen 22. Confirming there just closes the message, so the
                                // shop weapon is not stored.
                                currentText = null;
                                currentText = ResourceTools.wrapText("\u662f\u5426\u653e\u5f03\u66ff\u6362\u6b66\u5668\uff0c\u540c\u65f6\u4e22\u5f03\u8be5\u6b66\u5668\uff1f",
                                        ResourceTools.screenWidth);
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
                                currentText = ResourceTools.wrapText("\u662f\u5426\u653e\u5f03\u66ff\u6362\u5b9d\u77f3\uff0c\u540c\u65f6\u4e22\u5f03\u8be5\u5b9d\u77f3\uff1f",
                                        ResourceTools.screenWidth);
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
                                winImage = null;
                                nextScreen = 8;
                                resolveOccupation();
                                if (isAtEnemyCapital()) {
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
                                currentText = ResourceTools.wrapText("\u662f\u5426\u4e22\u5f03\u8be5\u6b66\u5668\uff1f", ResourceTools.screenWidth);
                                nextScreen = 41;
                                break back;
                            case 40:
                                currentText = null;
                                currentText = ResourceTools.wrapText("\u662f\u5426\u4e22\u5f03\u8be5\u5b9d\u77f3\uff1f", ResourceTools.screenWidth);
                                nextScreen = 42;
                                break back;
                            case 41:
                                currentText = null;
                                currentText = ResourceTools.wrapText("\u83b7\u5f97\u672a\u9274\u5b9a\u6b66\u5668\uff01", ResourceTools.screenWidth);
                                nextScreen = 39;
                                break back;
                            case 42:
                                currentText = null;
                                // Rebuilds the reward gem text and leaves out "+n" when its bonus
                                // is 0.
                                if (GameData.rewardGemBonus[bonusCount - 1] != 0) {
                                    currentText = ResourceTools.wrapText("\u5f97\u5230" + gemNames[GameData.rewardGems[bonusCount - 1]]
                                            + "," + gemDescs[GameData.rewardGems[bonusCount - 1]] + "+"
                                            + GameData.rewardGemBonus[bonusCount - 1], ResourceTools.screenWidth);
                                } else {
                                    currentText = ResourceTools.wrapText("\u5f97\u5230" + gemNames[GameData.rewardGems[bonusCount - 1]]
                                            + "," + gemDescs[GameData.rewardGems[bonusCount - 1]], ResourceTools.screenWidth);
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
                        releaseListView();
                        if (startAnim != null) {
                            startAnim.setSequence(3);
                            startAnim.setFrame(0);
                            busy = false;
                            return;
                        }
                        break;
                    case 5:
                        if (settingsPage == 1) {
                            // In option mode back only drops ResourceTools.keyStore; in the other modes
                            // the settings close. Either way bg sequence 3 plays with input held
                            // when bg exists, and otherwise the main menu opens.
                            if (ResourceTools.keyStore != null) {
                                ResourceTools.keyStore = null;
                            }
                        } else {
                            backToSettingsList();
                        }
                        if (startAnim != null) {
                            startAnim.setSequence(3);
                            startAnim.setFrame(0);
                            busy = false;
                            return;
                        }
                        this.state = 0;
                        return;
                    case 6:
                        releaseListView();
                        if (startAnim != null) {
                            startAnim.setSequence(3);
                            startAnim.setFrame(0);
                            busy = false;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            keys: switch (key) {
                // 上
                case Canvas.UP:
                    up: switch (this.state) {
                        case 0:
                        case 2:
                            break keys;
                        case 1:
                            switch (subState) {
                                case 1:
                                    if (flagStates != null && currentStage - 1 >= 0) {
                                        currentStage--;
                                        clearFlagStates();
                                        flagStates[currentStage][0] = 1;
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 3:
                            switch (nextScreen) {
                                case 1:
                                    // Screen 1 moves countryOffset and currentStage together, and only
                                    // the current row of flagStates is marked.
                                    if (flagStates != null && currentStage - 1 >= 0) {
                                        countryOffset--;
                                        currentStage--;
                                        clearFlagStates();
                                        flagStates[currentStage][0] = 1;
                                        break up;
                                    }
                                    break keys;
                                case 6:
                                    if (flagStates != null && currentStage - 1 >= 0) {
                                        currentStage--;
                                        clearFlagStates();
                                        flagStates[currentStage][0] = 1;
                                        break up;
                                    }
                                    break keys;
                                case 8:
                                    // cursorPos is {row, col} and wraps at the grid edges. The
                                    // sprite y is cellStep[1] + penOffset[1] + row × cellStep[3].
                                    // Example: with cellStep {4, 6, 20, 18}, penOffset {10, 30}
                                    // and 5 rows, wrapping up to row 4 puts y at 6 + 30 + 72 =
                                    // 108. updateCellTooltip runs after every move.
                                    cursorPos[0]--;
                                    if (cursorPos[0] == -1) {
                                        cursorPos[0] = (byte) (mapGrid.length - 1);
                                        if (penSprite != null) {
                                            penSprite.y = (short) (cellStep[1] + penOffset[1]
                                                    + (mapGrid.length - 1) * cellStep[3]);
                                        }
                                    } else if (penSprite != null) {
                                        penSprite.y -= cellStep[3];
                                    }
                                    updateCellTooltip();
                                    break up;
                                case 9:
                                    if (choicePos != null) {
                                        // The cursor y moves by mapMenuRowSize[1] per item. When the
                                        // index wraps, y snaps to the wrapped item's rowSpans
                                        // entry plus choiceOffsetY.
                                        cursorRow--;
                                        choicePos[1] -= mapMenuRowSize[1];
                                        if (cursorRow < 0) {
                                            cursorRow = (byte) (mapMenuRowCount - 1);
                                            choicePos[1] = (short) (rowSpans[mapMenuRowCount - 1][1] + choiceOffsetY);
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
                                    skillSlotIndex--;
                                    if (skillSlotIndex < 0) {
                                        skillSlotIndex = (byte) (GameData.skillSlots[0].length - 1);
                                        break up;
                                    }
                                    break keys;
                                case 14:
                                    // barBottomY follows statIndex in steps of fontHeight +
                                    // barPos[2], starting at barPos[1]. Example: with
                                    // fontHeight 12, barPos[1] 40 and barPos[2] 4, index 3
                                    // sits at 40 + 3 × 16 = 88.
                                    statIndex--;
                                    barBottomY -= ResourceTools.fontHeight + barPos[2];
                                    if (statIndex < 0) {
                                        statIndex = (byte) (statCaps.length - 1);
                                        barBottomY = (short) (barPos[1] + (statCaps.length - 1) * (ResourceTools.fontHeight + barPos[2]));
                                    }
                                    updateStatHint();
                                    break up;
                                case 15:
                                    if (buyOptions != null) {
                                        coinCount--;
                                        if (coinCount < 0) {
                                            coinCount = (byte) (buyOptions.length - 1);
                                            break up;
                                        }
                                    }
                                    break keys;
                                case 19:
                                    if (unlockOptions != null) {
                                        unlockIndex--;
                                        if (unlockIndex < 0) {
                                            unlockIndex = (byte) (unlockOptions.length - 1);
                                            break up;
                                        }
                                    }
                                    break keys;
                                case 23:
                                    if (gemNames != null) {
                                        gemChoice--;
                                        if (gemChoice < 0) {
                                            gemChoice = (byte) (gemNames.length - 1);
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
                                        skillShopIndex--;
                                        if (skillShopIndex < 0) {
                                            skillShopIndex = (byte) (skillNames.length - 1);
                                            break up;
                                        }
                                    }
                                    break keys;
                                case 34:
                                    skillChoice--;
                                    if (skillChoice < 0) {
                                        skillChoice = (byte) (skillChoices.length - 1);
                                        break up;
                                    }
                                    break keys;
                                case 53:
                                    // In option mode the option index wraps over optionCount. In
                                    // mode 2 the key is passed to listMenu.
                                    if (settingsPage == 1) {
                                        settingIndex--;
                                        if (settingIndex < 0) {
                                            settingIndex = (byte) (optionCount - 1);
                                            break up;
                                        }
                                        break keys;
                                    }
                                    if (settingsPage == 2 && listMenu != null) {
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
                            if (settingsPage == 1) {
                                settingIndex--;
                                if (settingIndex < 0) {
                                    settingIndex = (byte) (optionCount - 1);
                                    break keys;
                                }
                                break;
                            }
                            if (settingsPage == 2 && listMenu != null) {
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
                case Canvas.LEFT:
                    left: switch (this.state) {
                        case 0:
                            // With menuPanel present, the move plays sequence 0 and update() changes
                            // the item at its end while input is held. Left uses pendingMenuKey 2 and
                            // interludeSlidePhase 3; right uses 5 and 1. Without a panel the item
                            // changes at once.
                            if (menuPanel != null) {
                                menuPanel.setSequence(0);
                                menuPanel.setFrame(0);
                                pendingMenuKey = 2;
                                busy = false;
                                interludeSlidePhase = 3;
                                startPanelAnim();
                                break keys;
                            }
                            previousMenuItem();
                            break keys;
                        case 1:
                            switch (subState) {
                                case 2:
                                    if (itemTable != null) {
                                        // The hero choice in the sub menu wraps over the itemTable
                                        // row for GameData.kingdom.
                                        heroSelect--;
                                        if (heroSelect < 0) {
                                            heroSelect = (byte) (itemTable[GameData.kingdom].length - 1);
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
                                    // flagStates.length, moving countryIndex and countryOffset
                                    // together.
                                    if (battleNames != null && flagStates != null
                                            && countryIndex - flagStates.length >= 0) {
                                        countryIndex -= flagStates.length;
                                        countryOffset -= flagStates.length;
                                        break left;
                                    }
                                    break keys;
                                case 2:
                                    if (heroNames != null) {
                                        // heroSelect wraps over heroNames. It indexes
                                        // heroOwned and sets heroId on confirm.
                                        heroSelect--;
                                        if (heroSelect < 0) {
                                            heroSelect = (byte) (heroNames.length - 1);
                                            break left;
                                        }
                                    }
                                    break keys;
                                case 8:
                                    // Columns use the same scheme on x: cellStep[0] + penOffset[0]
                                    // + col × cellStep[2].
                                    cursorPos[1]--;
                                    if (cursorPos[1] == -1) {
                                        cursorPos[1] = (byte) (mapGrid[0].length - 1);
                                        if (penSprite != null) {
                                            penSprite.x = (short) (cellStep[0] + penOffset[0]
                                                    + (mapGrid[0].length - 1) * cellStep[2]);
                                        }
                                    } else if (penSprite != null) {
                                        penSprite.x -= cellStep[2];
                                    }
                                    updateCellTooltip();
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
                                    if (settingsPage == 1) {
                                        switch (settingIndex) {
                                            case 1:
                                                // On screen 53 only the key and music options change
                                                // with left and right, each wrapping between 0 and
                                                // 1. Difficulty changes only in state 5, where it
                                                // wraps over difficultyCount.
                                                keySettingChoice--;
                                                if (keySettingChoice < 0) {
                                                    keySettingChoice = 1;
                                                    break keys;
                                                }
                                                break left;
                                            case 2:
                                                musicSettingChoice--;
                                                if (musicSettingChoice < 0) {
                                                    musicSettingChoice = 1;
                                                }
                                                break left;
                                            default:
                                                break left;
                                        }
                                    }
                                    if (settingsPage == 2 && listMenu != null) {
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
                            if (settingsPage == 1) {
                                switch (settingIndex) {
                                    case 0:
                                        difficultyChoice--;
                                        if (difficultyChoice < 0) {
                                            difficultyChoice = (byte) (difficultyCount - 1);
                                            break left;
                                        }
                                        break keys;
                                    case 1:
                                        keySettingChoice--;
                                        if (keySettingChoice < 0) {
                                            keySettingChoice = 1;
                                            break left;
                                        }
                                        break keys;
                                    case 2:
                                        musicSettingChoice--;
                                        if (musicSettingChoice < 0) {
                                            musicSettingChoice = 1;
                                        }
                                        break keys;
                                    default:
                                        break keys;
                                }
                            }
                            if (settingsPage == 2 && listMenu != null) {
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
                case Canvas.RIGHT:
                    right: switch (this.state) {
                        case 0:
                            if (menuPanel != null) {
                                menuPanel.setSequence(0);
                                menuPanel.setFrame(0);
                                pendingMenuKey = 5;
                                busy = false;
                                interludeSlidePhase = 1;
                                startPanelAnim();
                                break keys;
                            }
                            nextMenuItem();
                            break keys;
                        case 1:
                            switch (subState) {
                                case 2:
                                    if (itemTable != null) {
                                        heroSelect++;
                                        if (heroSelect >= itemTable[GameData.kingdom].length) {
                                            heroSelect = 0;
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
                                    if (battleNames != null && flagStates != null
                                            && countryIndex + flagStates.length < battleNames.length) {
                                        countryIndex += flagStates.length;
                                        countryOffset += flagStates.length;
                                        // The jump passed the last name, so currentStage moves
                                        // back by the overshoot. Example: with battleNames.length
                                        // 10, flagStates.length 4, countryOffset 7 and currentStage 3,
                                        // countryOffset becomes 11; the overshoot of 2 moves
                                        // currentStage to 1 and countryOffset is clamped to 9.
                                        if (countryOffset >= battleNames.length) {
                                            currentStage -= countryOffset - (battleNames.length - 1);
                                            clearFlagStates();
                                            flagStates[currentStage][0] = 1;
                                            countryOffset = (byte) (battleNames.length - 1);
                                            break right;
                                        }
                                    }
                                    break keys;
                                case 2:
                                    if (heroNames != null) {
                                        heroSelect++;
                                        if (heroSelect >= heroNames.length) {
                                            heroSelect = 0;
                                            break right;
                                        }
                                    }
                                    break keys;
                                case 8:
                                    cursorPos[1]++;
                                    if (cursorPos[1] == mapGrid[0].length) {
                                        cursorPos[1] = 0;
                                        if (penSprite != null) {
                                            penSprite.x = (short) (cellStep[0] + penOffset[0]);
                                        }
                                    } else if (penSprite != null) {
                                        penSprite.x += cellStep[2];
                                    }
                                    updateCellTooltip();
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
                                    if (settingsPage == 1) {
                                        switch (settingIndex) {
                                            case 1:
                                                keySettingChoice++;
                                                if (keySettingChoice > 1) {
                                                    keySettingChoice = 0;
                                                    break keys;
                                                }
                                                break right;
                                            case 2:
                                                musicSettingChoice++;
                                                if (musicSettingChoice > 1) {
                                                    musicSettingChoice = 0;
                                                }
                                                break right;
                                            default:
                                                break right;
                                        }
                                    }
                                    if (settingsPage == 2 && listMenu != null) {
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
                            if (settingsPage == 1) {
                                switch (settingIndex) {
                                    case 0:
                                        difficultyChoice++;
                                        if (difficultyChoice >= difficultyCount) {
                                            difficultyChoice = 0;
                                            break right;
                                        }
                                        break keys;
                                    case 1:
                                        keySettingChoice++;
                                        if (keySettingChoice > 1) {
                                            keySettingChoice = 0;
                                            break right;
                                        }
                                        break keys;
                                    case 2:
                                        musicSettingChoice++;
                                        if (musicSettingChoice > 1) {
                                            musicSettingChoice = 0;
                                        }
                                        break keys;
                                    default:
                                        break keys;
                                }
                            }
                            if (settingsPage == 2 && listMenu != null) {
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
                case Canvas.DOWN:
                    down: switch (this.state) {
                        case 0:
                        case 2:
                            break keys;
                        case 1:
                            switch (subState) {
                                case 1:
                                    if (flagStates != null && currentStage + 1 < flagStates.length) {
                                        currentStage++;
                                        clearFlagStates();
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
                                            && countryOffset + 1 < battleNames.length) {
                                        countryOffset++;
                                        currentStage++;
                                        clearFlagStates();
                                        flagStates[currentStage][0] = 1;
                                        break down;
                                    }
                                    break keys;
                                case 6:
                                    // countryChoices[0] is the number of stage choices, so
                                    // currentStage stays below it.
                                    if (flagStates != null && currentStage + 1 < countryChoices[0]) {
                                        currentStage++;
                                        clearFlagStates();
                                        flagStates[currentStage][0] = 1;
                                        break down;
                                    }
                                    break keys;
                                case 8:
                                    cursorPos[0]++;
                                    if (cursorPos[0] == mapGrid.length) {
                                        cursorPos[0] = 0;
                                        if (penSprite != null) {
                                            penSprite.y = (short) (cellStep[1] + penOffset[1]);
                                        }
                                    } else if (penSprite != null) {
                                        penSprite.y += cellStep[3];
                                    }
                                    updateCellTooltip();
                                    break down;
                                case 9:
                                    if (choicePos != null) {
                                        cursorRow++;
                                        choicePos[1] += mapMenuRowSize[1];
                                        if (cursorRow >= mapMenuRowCount) {
                                            cursorRow = 0;
                                            choicePos[1] = (short) (rowSpans[0][1] + choiceOffsetY);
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
                                    skillSlotIndex++;
                                    if (skillSlotIndex >= GameData.skillSlots[0].length) {
                                        skillSlotIndex = 0;
                                        break down;
                                    }
                                    break keys;
                                case 14:
                                    statIndex++;
                                    barBottomY += ResourceTools.fontHeight + barPos[2];
                                    if (statIndex >= statCaps.length) {
                                        statIndex = 0;
                                        barBottomY = barPos[1];
                                    }
                                    updateStatHint();
                                    break down;
                                case 15:
                                    if (buyOptions != null) {
                                        coinCount++;
                                        if (coinCount >= buyOptions.length) {
                                            coinCount = 0;
                                            break down;
                                        }
                                    }
                                    break keys;
                                case 19:
                                    if (unlockOptions != null) {
                                        unlockIndex++;
                                        if (unlockIndex >= unlockOptions.length) {
                                            unlockIndex = 0;
                                            break down;
                                        }
                                    }
                                    break keys;
                                case 23:
                                    if (gemNames != null) {
                                        gemChoice++;
                                        if (gemChoice >= gemNames.length) {
                                            gemChoice = 0;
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
                                        skillShopIndex++;
                                        if (skillShopIndex >= skillNames.length) {
                                            skillShopIndex = 0;
                                            break down;
                                        }
                                    }
                                    break keys;
                                case 34:
                                    skillChoice++;
                                    if (skillChoice >= skillChoices.length) {
                                        skillChoice = 0;
                                        break down;
                                    }
                                    break keys;
                                case 53:
                                    if (settingsPage == 1) {
                                        settingIndex++;
                                        if (settingIndex >= optionCount) {
                                            settingIndex = 0;
                                            break down;
                                        }
                                        break keys;
                                    }
                                    if (settingsPage == 2 && listMenu != null) {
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
                            if (settingsPage == 1) {
                                settingIndex++;
                                if (settingIndex >= optionCount) {
                                    settingIndex = 0;
                                    break keys;
                                }
                                break;
                            }
                            if (settingsPage == 2 && listMenu != null) {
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
                case Canvas.FIRE:
                    switch (this.state) {
                        // State -1 waits for the center key, which starts bg sequence 1 and opens
                        // the main menu.
                        case -1:
                            if (startAnim != null) {
                                startAnim.setSequence(1);
                                startAnim.setFrame(0);
                            }
                            this.state = 0;
                            return;
                        case 0:
                            handleCommand();
                            return;
                        case 1:
                            // Runs the sub menu action first, then checks the new subState. In
                            // 7, mapId comes from levelTable[subIndex]; unless it is 1,
                            // stats 4/5 are copied into 0/1 and the chain starts at screen 7. In
                            // 9, the menu ends with state -3.
                            updateState();
                            switch (subState) {
                                case 7:
                                    GameData.mapId = levelTable[GameData.subIndex];
                                    if (GameData.mapId != 1) {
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
                                    selectLevel();
                                    break;
                                case 2:
                                    {
                                        if (GameData.heroOwned[heroSelect] != 1) {
                                            nextScreen = 3;
                                            break;
                                        }
                                        if (countryChoices != null) {
                                            countryChoices = null;
                                        }
                                        String countryText = ResourceTools.readTextResource("/txt/country.txt");
                                        if (countryText != null) {
                                            countryChoices = ResourceTools.getByteArray(countryText, "country" + GameData.mapId);
                                            if (countryChoices == null) {
                                                ResourceTools.log("***MENU\u7c7bcountry_choice\u4e3a\u7a7a***");
                                            }
                                        } else {
                                            ResourceTools.log("***MENU\u7c7bcountry.txt\u4e3a\u7a7a***");
                                        }
                                        clearFlagStates();
                                        flagStates[0][0] = 1;
                                        currentStage = 0;
                                        GameData.heroId = (byte) (heroSelect + 1);
                                        if (GameData.heroId == 14) {
                                            GameData.heroId = 0;
                                        }
                                        nextScreen = 6;
                                        break;
                                    }
                                case 3:
                                    buyHeroLabels = null;
                                    if (buyHeroInfo != null) {
                                        switch (heroSelect) {
                                            case 3:
                                                if (GameData.points - cost >= 0) {
                                                    if (GameData.kingdomStates[1] == 0) {
                                                        buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[2], ResourceTools.screenWidth);
                                                        nextScreen = 5;
                                                        break;
                                                    }
                                                    GameData.points -= cost;
                                                    GameData.heroOwned[heroSelect] = 1;
                                                    nextScreen = 4;
                                                    break;
                                                }
                                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                                nextScreen = 5;
                                                break;
                                            case 7:
                                                if (GameData.points - cost >= 0) {
                                                    if (GameData.kingdomStates[0] == 0) {
                                                        buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[3], ResourceTools.screenWidth);
                                                        nextScreen = 5;
                                                        break;
                                                    }
                                                    GameData.points -= cost;
                                                    GameData.heroOwned[heroSelect] = 1;
                                                    nextScreen = 4;
                                                    break;
                                                }
                                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                                nextScreen = 5;
                                                break;
                                            case 11:
                                                if (GameData.points - cost >= 0) {
                                                    if (GameData.kingdomStates[2] == 0) {
                                                        buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[4], ResourceTools.screenWidth);
                                                        nextScreen = 5;
                                                        break;
                                                    }
                                                    GameData.points -= cost;
                                                    GameData.heroOwned[heroSelect] = 1;
                                                    nextScreen = 4;
                                                    break;
                                                }
                                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                                nextScreen = 5;
                                                break;
                                            case 12:
                                                if (GameData.points - cost >= 0) {
                                                    if (GameData.kingdomStates[0] != 0 && GameData.kingdomStates[1] != 0
                                                            && GameData.kingdomStates[2] != 0) {
                                                        GameData.points -= cost;
                                                        GameData.heroOwned[heroSelect] = 1;
                                                        nextScreen = 4;
                                                        break;
                                                    }
                                                    buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[5], ResourceTools.screenWidth);
                                                    nextScreen = 5;
                                                    break;
                                                }
                                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
                                                nextScreen = 5;
                                                break;
                                            default:
                                                if (GameData.points - cost >= 0) {
                                                    GameData.points -= cost;
                                                    GameData.heroOwned[heroSelect] = 1;
                                                    nextScreen = 4;
                                                    break;
                                                }
                                                buyHeroLabels = ResourceTools.wrapText(buyHeroInfo[1], ResourceTools.screenWidth);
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
                                        GameData.kingdom = countryChoices[currentStage + 1];
                                        String buyText = ResourceTools.readTextResource("txt/buy.txt");
                                        if (buyText != null) {
                                            GameData.roleSpritePath = null;
                                            GameData.roleSpriteNames = null;
                                            if (GameData.heroId > 0) {
                                                String[] roleInfo = ResourceTools.extractLines(buyText, "hero" + GameData.heroId,
                                                        "end", "=");
                                                if (roleInfo != null) {
                                                    GameData.roleSpritePath = roleInfo[3];
                                                } else {
                                                    ResourceTools.log("***MENU\u7c7baniPath\u4e3a\u7a7a***");
                                                }
                                                GameData.roleSpriteNames = ResourceTools.getStringArray(buyText,
                                                        "hero" + GameData.heroId + "img");
                                                if (GameData.roleSpriteNames == null) {
                                                    ResourceTools.log("***MENU\u7c7bGameData.role_aniIMG\u4e3a\u7a7a***");
                                                }
                                            }
                                        } else {
                                            ResourceTools.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                        }
                                        if (GameData.heroStats != null) {
                                            GameData.heroStats[GameData.heroId][0] = GameData.heroStats[GameData.heroId][4];
                                            GameData.heroStats[GameData.heroId][1] = GameData.heroStats[GameData.heroId][5];
                                        }
                                        nextScreen = 7;
                                        break;
                                    }
                                case 9:
                                    switch (cursorRow) {
                                        case 0:
                                            nextScreen = 10;
                                            savedState = this.state;
                                            this.state = 10;
                                            break fire;
                                        case 1:
                                            if (listItems != null) {
                                                if (listMenu == null) {
                                                    listMenu = new MultiPageScroller();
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
                                            skillSlotIndex = 0;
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
                                            computeStatTotals();
                                            updateStatHint();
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
                                        currentText = ResourceTools.wrapText("\u8bf7\u5728\u201c\u9526\u56ca\u5999\u8ba1\u201d\u4e2d\u6b66\u5668\u9274\u5b9a\u540e\u518d\u6b21\u88c5\u5907\u8be5\u6b66\u5668\uff01",
                                                ResourceTools.screenWidth);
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
                                        skillChoices = null;
                                        skillChoices = new byte[skillCount + 1];
                                        skillChoices[skillCount] = -1;
                                        for (byte i = 0; i < GameData.skillList[GameData.heroId].length
                                                && GameData.skillList[GameData.heroId][i] > -1; i++) {
                                            skillChoices[i] = GameData.skillList[GameData.heroId][i];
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
                                                    updateStatHint();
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
                                                    updateStatHint();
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
                                                    updateStatHint();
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
                                                currentText = ResourceTools.wrapText(ResourceTools.smsMsgs[coinCount], ResourceTools.screenWidth);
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
                                                    currentText = ResourceTools.wrapText(businessInfos[coinCount], ResourceTools.screenWidth);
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
                                    currentText = ResourceTools.wrapText("\u70b9\u6570\u4e0d\u591f\uff01", ResourceTools.screenWidth);
                                    nextScreen = 18;
                                    break;
                                case 16:
                                    {
                                        busy = false;
                                        String buyText = ResourceTools.readTextResource("txt/buy.txt");
                                        if (buyText == null) {
                                            ResourceTools.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                        } else {
                                            GameData.points -= barXY[coinCount];
                                            purchase: switch (coinCount) {
                                                case 4:
                                                    {
                                                        short[] damageRanges = ResourceTools.extractShorts(buyText, "rdm1", "end", "=");
                                                        if (damageRanges != null) {
                                                            randomDamage = (short) ResourceTools.randomRange(1, damageRanges[0]);
                                                        } else {
                                                            ResourceTools.log("***\u83b7\u53d6\u540d\u5c06\u6b66\u5668\u7684\u968f\u673a\u8303\u56f4\u4e3a\u7a7a***");
                                                        }
                                                        byte weaponIndex = 0;
                                                        weaponBagFull = true;
                                                        String[] weaponNames;
                                                        if (GameData.heroId == 0) {
                                                            weaponIndex = (byte) ResourceTools.randomRange(1, 4);
                                                            weaponNames = ResourceTools.extractLines(buyText, "soldiers" + weaponIndex,
                                                                    "end", "=");
                                                        } else {
                                                            weaponNames = ResourceTools.extractLines(buyText, "hero" + GameData.heroId,
                                                                    "end", "=");
                                                        }
                                                        if (damageRanges != null && weaponNames != null) {
                                                            byte tier = 1;
                                                            while (true) {
                                                                if (tier >= damageRanges.length) {
                                                                    break purchase;
                                                                }
                                                                if (randomDamage <= damageRanges[tier]) {
                                                                    weaponName = weaponNames[tier - 1];
                                                                    newWeaponLevel = (byte) (tier - 1);
                                                                    if (GameData.heroId == 0) {
                                                                        newWeaponType = (byte) (weaponIndex - 1);
                                                                    } else {
                                                                        newWeaponType = 0;
                                                                    }
                                                                    byte slot = 0;
                                                                    while (slot < GameData.weaponPowers[GameData.heroId].length) {
                                                                        if (GameData.weaponPowers[GameData.heroId][slot] != -1) {
                                                                            slot++;
                                                                            continue;
                                                                        }
                                                                        GameData.weaponPowers[GameData.heroId][slot] = randomDamage;
                                                                        GameData.weaponNames[GameData.heroId][slot] = weaponName;
                                                                        GameData.weaponTypes[GameData.heroId][slot] = newWeaponType;
                                                                        GameData.weaponLevels[GameData.heroId][slot] = newWeaponLevel;
                                                                        GameData.weaponGems[GameData.heroId][slot][0] = 1;
                                                                        weaponBagFull = false;
                                                                        break;
                                                                    }
                                                                    currentText = null;
                                                                    currentText = ResourceTools.wrapText("\u83b7\u5f97\u6b66\u5668\uff1a"
                                                                            + weaponNames[tier - 1] + "\uff0c\u653b\u51fb+" + randomDamage,
                                                                            ResourceTools.screenWidth);
                                                                    nextScreen = 17;
                                                                    break purchase;
                                                                }
                                                                tier++;
                                                            }
                                                        }
                                                        ResourceTools.log("***MENU\u7c7brdm1 || weapon\u4e3a\u7a7a***");
                                                        break;
                                                    }
                                                case 7:
                                                    GameData.provisions += 2000;
                                                    currentText = null;
                                                    currentText = ResourceTools.wrapText("\u6536\u8d2d\u5175\u7cae\u6210\u529f\uff01\u5175\u7cae\u589e\u52a02000\uff01",
                                                            ResourceTools.screenWidth);
                                                    nextScreen = 17;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        busy = true;
                                        break;
                                    }
                                case 17:
                                case 18:
                                case 22:
                                case 27:
                                    currentText = null;
                                    nextScreen = 15;
                                    if (weaponBagFull) {
                                        weaponBagFull = false;
                                        gridCursorIndex = 0;
                                        nextScreen = 20;
                                    } else if (gemBagFull) {
                                        gemBagFull = false;
                                        nextScreen = 25;
                                    }
                                    if (rewardBagFull) {
                                        if (rewardIsGem) {
                                            rewardIsGem = false;
                                            showNextGemReward();
                                            break;
                                        }
                                        showNextWeaponReward();
                                    }
                                    break;
                                case 19:
                                    if (!GameData.unlocked[unlockIndex] && ResourceTools.smsMsgs != null) {
                                        currentText = null;
                                        currentText = ResourceTools.wrapText(ResourceTools.smsMsgs[3], ResourceTools.screenWidth);
                                        confirmCount = 0;
                                        nextScreen = 47;
                                    }
                                    break;
                                case 20:
                                    currentText = null;
                                    currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u6b66\u5668\uff1f", ResourceTools.screenWidth);
                                    nextScreen = 21;
                                    break;
                                case 21:
                                    if (rewardBagFull) {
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
                                            currentText = ResourceTools.wrapText("\u672a\u9274\u5b9a\u6b66\u5668\u4e0d\u80fd\u66ff\u6362\u5df2\u88c5\u5907\u7684\u6b66\u5668\uff01",
                                                    ResourceTools.screenWidth);
                                            nextScreen = 44;
                                        }
                                    } else {
                                        GameData.weaponNames[GameData.heroId][gridCursorIndex] = weaponName;
                                        GameData.weaponPowers[GameData.heroId][gridCursorIndex] = randomDamage;
                                        GameData.weaponTypes[GameData.heroId][gridCursorIndex] = newWeaponType;
                                        GameData.weaponLevels[GameData.heroId][gridCursorIndex] = newWeaponLevel;
                                    }
                                    if (nextScreen != 44) {
                                        for (byte i = 0; i < GameData.weaponGems[GameData.heroId][gridCursorIndex].length; i++) {
                                            GameData.weaponGems[GameData.heroId][gridCursorIndex][i] = -1;
                                        }
                                        if (rewardBagFull) {
                                            GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = -2;
                                        } else {
                                            GameData.weaponGems[GameData.heroId][gridCursorIndex][0] = 1;
                                        }
                                        if (rewardBagFull) {
                                            showNextWeaponReward();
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
                                        currentText = ResourceTools.wrapText(businessInfos[coinCount], ResourceTools.screenWidth);
                                        nextScreen = 24;
                                    }
                                    break;
                                case 24:
                                    {
                                        String buyText = ResourceTools.readTextResource("txt/buy.txt");
                                        if (buyText == null) {
                                            ResourceTools.log("***MENU\u7c7bbuy.txt\u4e3a\u7a7a***");
                                            break;
                                        }
                                        GameData.points -= barXY[coinCount];
                                        short[] gemRanges = ResourceTools.extractShorts(buyText, "rdm3", "end", "=");
                                        if (gemRanges != null) {
                                            if (gemChoice != 4) {
                                                newGemBonus = (byte) ResourceTools.randomRange(1, gemRanges[0]);
                                            } else {
                                                newGemBonus = 0;
                                            }
                                        } else {
                                            ResourceTools.log("***\u83b7\u53d6\u5b9d\u77f3\u9644\u52a0\u503c\u968f\u673a\u8303\u56f4\u4e3a\u7a7a***");
                                        }
                                        gemBagFull = true;
                                        for (byte i = 0; i < GameData.gemBag[GameData.heroId].length; i++) {
                                            if (GameData.gemBag[GameData.heroId][i] == -1) {
                                                GameData.gemBag[GameData.heroId][i] = gemChoice;
                                                GameData.gemBonus[GameData.heroId][i] = newGemBonus;
                                                gemBagFull = false;
                                                break;
                                            }
                                        }
                                        if (gemNames != null) {
                                            currentText = null;
                                            if (newGemBonus != 0) {
                                                currentText = ResourceTools.wrapText("\u5f97\u5230" + gemNames[gemChoice] + ","
                                                        + gemDescs[gemChoice] + "+" + newGemBonus + "\uff01", ResourceTools.screenWidth);
                                            } else {
                                                currentText = ResourceTools.wrapText("\u5f97\u5230" + gemNames[gemChoice] + ","
                                                        + gemDescs[gemChoice] + "\uff01", ResourceTools.screenWidth);
                                            }
                                            nextScreen = 17;
                                        }
                                        break;
                                    }
                                case 25:
                                    currentText = null;
                                    currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u5b9d\u77f3\uff1f", ResourceTools.screenWidth);
                                    nextScreen = 26;
                                    break;
                                case 26:
                                    if (rewardBagFull) {
                                        GameData.gemBag[GameData.heroId][bagCursor] = GameData.rewardGems[bonusCount - 1];
                                        GameData.gemBonus[GameData.heroId][bagCursor] = GameData.rewardGemBonus[bonusCount - 1];
                                        showNextGemReward();
                                        break;
                                    }
                                    GameData.gemBag[GameData.heroId][bagCursor] = gemChoice;
                                    GameData.gemBonus[GameData.heroId][bagCursor] = newGemBonus;
                                    nextScreen = 15;
                                    break;
                                case 28:
                                    currentText = null;
                                    if (GameData.skillLearned[GameData.heroId][skillShopIndex]) {
                                        currentText = ResourceTools.wrapText("\u5df2\u4e60\u5f97\u8be5\u6280\u80fd\uff01", ResourceTools.screenWidth);
                                    } else {
                                        currentText = ResourceTools.wrapText("\u662f\u5426\u8d2d\u4e70\u8be5\u6280\u80fd\uff1f", ResourceTools.screenWidth);
                                    }
                                    nextScreen = 29;
                                    break;
                                case 29:
                                    if (GameData.skillLearned[GameData.heroId][skillShopIndex]) {
                                        nextScreen = 28;
                                        break;
                                    }
                                    GameData.points -= barXY[coinCount];
                                    for (byte i = 0; i < GameData.skillList[GameData.heroId].length; i++) {
                                        if (GameData.skillList[GameData.heroId][i] == -1) {
                                            GameData.skillList[GameData.heroId][i] = skillShopIndex;
                                            break;
                                        }
                                    }
                                    GameData.skillLearned[GameData.heroId][skillShopIndex] = true;
                                    currentText = null;
                                    currentText = ResourceTools.wrapText("\u4e60\u5f97\u6280\u80fd\uff1a" + skillNames[skillShopIndex] + "\uff01",
                                            ResourceTools.screenWidth);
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
                                                currentText = ResourceTools.wrapText("\u8be5\u6b66\u5668\u9576\u5d4c\u5b9d\u77f3\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650\uff01",
                                                        ResourceTools.screenWidth);
                                            } else {
                                                currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u7194\u5408\u8be5\u5b9d\u77f3\uff1f",
                                                        ResourceTools.screenWidth);
                                            }
                                            nextScreen = 33;
                                            break;
                                        }
                                        if (GameData.weaponGems[GameData.heroId][gridCursorIndex][gemSlot + 1] > -1) {
                                            currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u66ff\u6362\u8be5\u5b9d\u77f3\uff1f",
                                                    ResourceTools.screenWidth);
                                            nextScreen = 32;
                                            break;
                                        }
                                        currentText = ResourceTools.wrapText("\u662f\u5426\u786e\u8ba4\u9576\u5d4c\u8be5\u5b9d\u77f3\uff1f", ResourceTools.screenWidth);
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
                                    GameData.skillSlots[GameData.heroId][skillSlotIndex] = skillChoices[skillChoice];
                                    nextScreen = 13;
                                    break;
                                case 35:
                                    nextScreen = 8;
                                    break;
                                case 36:
                                    winImage = null;
                                    nextScreen = 8;
                                    resolveOccupation();
                                    if (isAtEnemyCapital()) {
                                        nextScreen = 37;
                                    }
                                    break;
                                case 37:
                                    nextScreen = 38;
                                    break;
                                case 39:
                                    {
                                        rewardBagFull = true;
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
                                            rewardBagFull = false;
                                            break;
                                        }
                                        if (rewardBagFull) {
                                            gridCursorIndex = 0;
                                            nextScreen = 20;
                                            break;
                                        }
                                        showNextWeaponReward();
                                        break;
                                    }
                                case 40:
                                    rewardBagFull = true;
                                    for (byte i = 0; i < GameData.gemBag[GameData.heroId].length; i++) {
                                        if (GameData.gemBag[GameData.heroId][i] == -1) {
                                            GameData.gemBag[GameData.heroId][i] = GameData.rewardGems[bonusCount - 1];
                                            GameData.gemBonus[GameData.heroId][i] = GameData.rewardGemBonus[bonusCount - 1];
                                            rewardBagFull = false;
                                            break;
                                        }
                                    }
                                    if (rewardBagFull) {
                                        rewardIsGem = true;
                                        gridCursorIndex = 0;
                                        nextScreen = 25;
                                        break;
                                    }
                                    showNextGemReward();
                                    break;
                                case 41:
                                    showNextWeaponReward();
                                    break;
                                case 42:
                                    showNextGemReward();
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
                                            currentText = ResourceTools.wrapText(businessInfos[coinCount], ResourceTools.screenWidth);
                                        } else {
                                            currentText = ResourceTools.wrapText("\u70b9\u6570\u4e0d\u591f\uff01", ResourceTools.screenWidth);
                                        }
                                        nextScreen = 46;
                                        break;
                                    }
                                    if (GameData.weaponPowers[GameData.heroId][gridCursorIndex] > 0) {
                                        currentText = ResourceTools.wrapText("\u8be5\u6b66\u5668\u4e0d\u9700\u8981\u9274\u5b9a\uff01", ResourceTools.screenWidth);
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
                                            currentText = ResourceTools.wrapText("\u9274\u5b9a\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a"
                                                    + GameData.weaponNames[GameData.heroId][gridCursorIndex] + ",\u653b+"
                                                    + GameData.weaponPowers[GameData.heroId][gridCursorIndex] + "!", ResourceTools.screenWidth);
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
                                        GameData.sendSms(3);
                                        delayTicks = 10;
                                        nextScreen = 48;
                                        break;
                                    }
                                    currentText = null;
                                    currentText = ResourceTools.wrapText(ResourceTools.msg1Lines[3], ResourceTools.screenWidth);
                                    confirmCount++;
                                    break;
                                case 49:
                                    nextScreen = 19;
                                    break;
                                case 50:
                                    if (confirmCount > 0) {
                                        confirmCount = 0;
                                        GameData.sendSms(coinCount);
                                        delayTicks = 10;
                                        nextScreen = 51;
                                        break;
                                    }
                                    currentText = null;
                                    currentText = ResourceTools.wrapText(ResourceTools.msg1Lines[coinCount], ResourceTools.screenWidth);
                                    confirmCount++;
                                    break;
                                case 52:
                                    nextScreen = 15;
                                    break;
                                case 53:
                                    if (settingsPage == 1) {
                                        switch (settingIndex) {
                                            case 0:
                                                showHelp4Lines();
                                                break fire;
                                            case 1:
                                                applyKeySetting();
                                                break fire;
                                            case 2:
                                                if (musicSettingChoice == 0) {
                                                    GameData.playSound(GameData.musicId);
                                                } else {
                                                    GameData.stopSound();
                                                }
                                                settingsPage = 3;
                                                break fire;
                                            default:
                                                break fire;
                                        }
                                    }
                                    backToSettingsList();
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
                            // march at once. If it is now 38, advanceResults runs immediately, so
                            // screen 37 reaches the ending in one center press where the confirm
                            // key needs two. On the map itself the center key marches, while the
                            // confirm key opens game menu 9.
                            afterFire: switch (nextScreen) {
                                case 8:
                                    {
                                        // 在地图上向相邻城池行军
                                        byte route = 0;
                                        while (true) {
                                            if (route >= cellLinks.length) {
                                                break keys;
                                            }
                                            if (cellLinks[route][0] == cellCode[0] && cellLinks[route][1] == cellCode[1]) {
                                                // cellLinks[0].length is taken as the width of every
                                                // row, so all rows must be that long. The body reads
                                                // step + 1, so a row needs an even length or a -1
                                                // before its end.
                                                for (byte step = 2; step < cellLinks[0].length && cellLinks[route][step] != -1; step += 2) {
                                                    // Each march costs 100 food. This is checked before
                                                    // any neighbour is compared, so with less than 100
                                                    // food nothing moves.
                                                    if (GameData.provisions - 100 >= 0) {
                                                        // The target cell belongs to another country (its
                                                        // mapGrid value differs from
                                                        // GameData.playerSide), so this starts a battle.
                                                        // An own cell is handled below as a plain move.
                                                        if (mapGrid[cursorPos[0]][cursorPos[1]] != GameData.playerSide
                                                                && cellLinks[route][step] == cursorPos[0]
                                                                && cellLinks[route][step + 1] == cursorPos[1] && cellNames != null) {
                                                            // Input stays held from here on. The battle setup
                                                            // below still finishes in this press.
                                                            busy = false;
                                                            // cellNames is indexed by cellLinks row, so the
                                                            // target's name is the one on the row whose origin
                                                            // is the target cell. If no row starts there,
                                                            // pendingMapPath keeps its previous value.
                                                            for (byte other = 0; other < cellLinks.length; other++) {
                                                                if (cellLinks[other][0] == cursorPos[0] && cellLinks[other][1] == cursorPos[1]) {
                                                                    GameData.pendingMapPath = cellNames[other];
                                                                    break;
                                                                }
                                                            }
                                                            GameData.provisions -= 100;
                                                            // GameData receives these very array objects, so a
                                                            // later change made through either side is seen by
                                                            // both.
                                                            GameData.mapGrid = null;
                                                            GameData.mapGrid = mapGrid;
                                                            GameData.mapCursor = null;
                                                            GameData.mapCursor = cursorPos;
                                                            GameData.currentCity = null;
                                                            GameData.currentCity = cellCode;
                                                            // The battle returns to this state with 7 as the
                                                            // second return value.
                                                            GameData.savedMenuState[0] = this.state;
                                                            GameData.savedMenuState[1] = 7;
                                                            // Only heroId 0 picks its animation here, based on
                                                            // the equipped weapon's type t. It reads
                                                            // "soldiers"+(t+1) and "img"+(t+1), then takes the
                                                            // img table row at GameData.kingdom. Example:
                                                            // type 2 reads "soldiers3" and "img3".
                                                            if (GameData.heroId == 0) {
                                                                String buyText = ResourceTools.readTextResource("txt/buy.txt");
                                                                if (buyText != null) {
                                                                    GameData.roleSpritePath = null;
                                                                    GameData.roleSpriteNames = null;
                                                                    String[] roleInfo = ResourceTools.extractLines(buyText, "soldiers"
                                                                            + (GameData.weaponTypes[GameData.heroId][GameData.equippedWeapon[GameData.heroId]] + 1),
                                                                            "end", "=");
                                                                    if (roleInfo != null) {
                                                                        GameData.roleSpritePath = roleInfo[3];
                                                                    } else {
                                                                        ResourceTools.log("***MENU\u7c7baniPath\u4e3a\u7a7a***");
                                                                    }
                                                                    String[][] imgTable = ResourceTools.extractStringRows(buyText, "img"
                                                                            + (GameData.weaponTypes[GameData.heroId][GameData.equippedWeapon[GameData.heroId]] + 1),
                                                                            "end", "=");
                                                                    if (imgTable != null) {
                                                                        GameData.roleSpriteNames = imgTable[GameData.kingdom];
                                                                        if (GameData.roleSpriteNames == null) {
                                                                            ResourceTools.log("***MENU\u7c7bGameData.role_aniIMG\u4e3a\u7a7a***");
                                                                        }
                                                                    } else {
                                                                        ResourceTools.log("***MENU\u7c7bimgPath\u4e3a\u7a7a***");
                                                                    }
                                                                } else {
                                                                    ResourceTools.log("***MENU\u7c7bbuy.txt1\u4e3a\u7a7a***");
                                                                }
                                                            }
                                                            computeStatTotals();
                                                            int capital;
                                                            // homeCells row 1 is used when playerSide is
                                                            // 2, and row 0 otherwise. Marching onto that cell
                                                            // sets capitalBattle.
                                                            if (GameData.playerSide == 2) {
                                                                capital = 1;
                                                            } else {
                                                                capital = 0;
                                                            }
                                                            if (homeCells[capital][0] == cursorPos[0] && homeCells[capital][1] == cursorPos[1]) {
                                                                GameData.capitalBattle = true;
                                                            }
                                                            if (penSprite != null) {
                                                                penSprite.setSequence(1);
                                                                penSprite.setFrame(0);
                                                                break keys;
                                                            }
                                                            break;
                                                        }
                                                        // Moving inside own territory also costs 100 food.
                                                        // It makes the cursor cell the current city and
                                                        // redraws the map, and it does not start a battle.
                                                        if (mapGrid[cursorPos[0]][cursorPos[1]] == GameData.playerSide
                                                                && cellLinks[route][step] == cursorPos[0]
                                                                && cellLinks[route][step + 1] == cursorPos[1]) {
                                                            GameData.provisions -= 100;
                                                            cellCode[0] = cursorPos[0];
                                                            cellCode[1] = cursorPos[1];
                                                            resolveOccupation();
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
                                    advanceResults();
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 4:
                            releaseListView();
                            return;
                        case 5:
                            // The center key in state 5 option mode applies the key setting
                            // whichever option is selected.
                            if (settingsPage == 1) {
                                applyKeySetting();
                                return;
                            }
                            backToSettingsList();
                            return;
                        case 6:
                            releaseListView();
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

    private void advanceResults() {
        // Once shownPoints equals computedStats[5], every result line has been revealed and rewards are
        // offered: unidentified weapons first on screen 39, then items.
        if (shownPoints == computedStats[5]) {
            bonusCount = 0;
            if (GameData.rewardWeaponPowers != null) {
                bonusCount = (byte) GameData.rewardWeaponPowers.length;
            }
            if (bonusCount > 0) {
                currentText = null;
                currentText = ResourceTools.wrapText("获得未鉴定武器！", ResourceTools.screenWidth);
                nextScreen = 39;
                return;
            } else {
                showItemReward();
                return;
            }
        } else {
            // Reveal one result line per step until every line is shown
            if (index < statLabels.length) {
                // A negative resultSlideSpeed ends the reveal early by jumping shownPoints to the final value.
                if (resultSlideSpeed >= 0) {
                    resultRowXs[index] = resultLayout[0];
                    index++;
                    return;
                }
            }
            shownPoints = computedStats[5];
        }
    }

    private void showItemReward() {
        bonusCount = 0;
        if (GameData.rewardGems != null) {
            bonusCount = (byte) GameData.rewardGems.length;
        }
        if (bonusCount > 0) {
            currentText = null;
            // Items are shown from the last entry backwards. rewardGemBonus and both name tables
            // must cover every index in rewardGems. A count of 0 drops the "+count" suffix.
            if (GameData.rewardGemBonus[bonusCount - 1] != 0) {
                currentText = ResourceTools.wrapText(new StringBuffer().append("得到").append(gemNames[GameData.rewardGems[bonusCount - 1]]).append(",").append(gemDescs[GameData.rewardGems[bonusCount - 1]]).append("+").append(GameData.rewardGemBonus[bonusCount - 1]).toString(), ResourceTools.screenWidth);
            } else {
                currentText = ResourceTools.wrapText(new StringBuffer().append("得到").append(gemNames[GameData.rewardGems[bonusCount - 1]]).append(",").append(gemDescs[GameData.rewardGems[bonusCount - 1]]).toString(), ResourceTools.screenWidth);
            }
            nextScreen = 40;
            return;
        } else {
            advanceBattle();
            return;
        }
    }

    private void showNextWeaponReward() {
        // Each call consumes one weapon message. With 2 weapons, the message shows at 2 and at 1,
        // and at 0 the item rewards begin.
        bonusCount--;
        if (bonusCount > 0) {
            currentText = null;
            currentText = ResourceTools.wrapText("获得未鉴定武器！", ResourceTools.screenWidth);
            nextScreen = 39;
            return;
        }
        showItemReward();
    }

    private void showNextGemReward() {
        // With 3 items, the texts for entries 2, 1 and 0 are shown before the battle advances.
        bonusCount--;
        if (bonusCount > 0) {
            currentText = null;
            if (GameData.rewardGemBonus[bonusCount - 1] != 0) {
                currentText = ResourceTools.wrapText(new StringBuffer().append("得到").append(gemNames[GameData.rewardGems[bonusCount - 1]]).append(",").append(gemDescs[GameData.rewardGems[bonusCount - 1]]).append("+").append(GameData.rewardGemBonus[bonusCount - 1]).toString(), ResourceTools.screenWidth);
            } else {
                currentText = ResourceTools.wrapText(new StringBuffer().append("得到").append(gemNames[GameData.rewardGems[bonusCount - 1]]).append(",").append(gemDescs[GameData.rewardGems[bonusCount - 1]]).toString(), ResourceTools.screenWidth);
            }
            nextScreen = 40;
            return;
        }
        advanceBattle();
    }

    private void advanceBattle() {
        rewardBagFull = false;
        GameData.advance();
        if (GameData.storyMode) {
            // Each stage holds five battles, subIndex 0 to 4. The increment happens before the
            // test, so reaching 5 ends the stage.
            if (++GameData.subIndex < 5) {
                this.state = 1;
                if (GameData.subIndex >= 3) {
                    // Battles 3 and 4 of each stage carry a key-zone message. One already marked
                    // in cleared[stage][subIndex - 3] skips its message and goes straight to
                    // subState 6.
                    if (GameData.stageUnlocks[GameData.kingdom][GameData.subIndex - 3]) {
                        subState = 6;
                        return;
                    }
                    // keyZone = 9 + 2 * kingdom + (subIndex - 3), so stage 0 uses 9 and 10,
                    // stage 1 uses 11 and 12, and stage 2 uses 13 and 14. Any other kingdom
                    // keeps the previous keyZone and shows that message.
                    switch (GameData.kingdom) {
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
                    currentText = ResourceTools.wrapText(ResourceTools.smsMsgs[keyZone], ResourceTools.screenWidth);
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
            // Flag 1 needs kingdomStates 0, 1 and 2 all at 1. Any other mode sets every level and
            // flag at once, so unlocked needs at least five entries.
            if (mode == 3) {
                switch (GameData.kingdom) {
                    case 0:
                        GameData.unlocked[2] = true;
                        break;
                    case 1:
                        GameData.unlocked[3] = true;
                        break;
                    case 2:
                        GameData.unlocked[4] = true;
                        break;
                }
                GameData.unlocked[0] = true;
                GameData.kingdomStates[GameData.kingdom] = 1;
                if (GameData.kingdomStates[0] == 1 && GameData.kingdomStates[1] == 1 && GameData.kingdomStates[2] == 1) {
                    GameData.unlocked[1] = true;
                }
            } else {
                byte index = 0;
                while (index < GameData.kingdomStates.length) {
                    GameData.kingdomStates[index] = 1;
                    index = (byte) (index + 1);
                }
                index = 0;
                while (index < GameData.unlocked.length) {
                    GameData.unlocked[index] = true;
                    index = (byte) (index + 1);
                }
            }
            this.state = 1;
            if (GameData.passData[0] == 1) {
                subState = 8;
                return;
            }
            subState = 9;
            return;
        }
        // GameData.advance leaving storyMode false ends the run with state -3.
        finished = true;
        this.state = -3;
    }

    private void handleCommand() {
        switch (command) {
            case 1:
                GameData.storyMode = true;
                GameData.subIndex = 0;
                subState = 0;
                break;
            case 3:
                GameData.storyMode = false;
                nextScreen = -1;
                break;
            case 4:
                // Both help texts must exist even though only one is shown; keyScheme above 0
                // picks help2Lines.
                if (ResourceTools.help1Lines != null) {
                    if (ResourceTools.help2Lines != null) {
                        if (aboutRegion != null) {
                            if (listMenu != null) {
                                listMenu = null;
                            }
                            listMenu = new MultiPageScroller();
                            if (ResourceTools.keyScheme <= 0) {
                                listMenu.setup(ResourceTools.help1Lines, aboutRegion, aboutPositions, 1, 15);
                            } else {
                                listMenu.setup(ResourceTools.help2Lines, aboutRegion, aboutPositions, 1, 15);
                            }
                        }
                    }
                }
                if (startAnim != null) {
                    startAnim.setSequence(2);
                    startAnim.setFrame(0);
                    busy = false;
                    break;
                }
                break;
            case 5:
                initSettings();
                if (startAnim != null) {
                    startAnim.setSequence(2);
                    startAnim.setFrame(0);
                    busy = false;
                    break;
                }
                break;
            case 6:
                if (ResourceTools.help3Lines != null && aboutRegion != null) {
                    if (listMenu != null) {
                        listMenu = null;
                    }
                    listMenu = new MultiPageScroller();
                    listMenu.setup(ResourceTools.help3Lines, aboutRegion, aboutPositions, 1, 15);
                }
                if (startAnim != null) {
                    startAnim.setSequence(2);
                    startAnim.setFrame(0);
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
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                    break;
                }
        }
        // Every command ends with state set to the command itself, replacing any state set in the
        // switch.
        this.state = command;
        if (this.state != 2) {
            return;
        }
        // Loading a save asks for confirmation first
        this.savedState = this.state;
        currentText = null;
        currentText = ResourceTools.wrapText("读取存档将恢复到保存时的数据！是否载入？", ResourceTools.screenWidth);
        this.state = 12;
    }

    // Sums the bonuses of the current hero's equipped item into the stat totals
    private static void computeStatTotals() {
        // Totals are zeroed first because the loop below only adds to them.
        for (byte stat = 0; stat < GameData.statTotals.length; stat++) {
            GameData.statTotals[stat] = 0;
        }
        // Entry [0] of the equipped item row is the count of bonus slots. Slot types start at
        // index 1 and their amounts sit four places later, from index 5, so a count above 4 would
        // read amounts as types.
        for (byte socket = 0; socket < GameData.weaponGems[GameData.heroId][GameData.equippedWeapon[GameData.heroId]][0]; socket++) {
            // Negative types mark empty slots, and types outside 0 to 3 fall to the default and
            // add nothing.
            if (GameData.weaponGems[GameData.heroId][GameData.equippedWeapon[GameData.heroId]][socket + 1] > -1) {
                switch (GameData.weaponGems[GameData.heroId][GameData.equippedWeapon[GameData.heroId]][socket + 1]) {
                    case 0:
                        GameData.statTotals[0] += GameData.weaponGems[GameData.heroId][GameData.equippedWeapon[GameData.heroId]][socket + 5];
                        break;
                    case 1:
                        GameData.statTotals[1] += GameData.weaponGems[GameData.heroId][GameData.equippedWeapon[GameData.heroId]][socket + 5];
                        break;
                    case 2:
                        GameData.statTotals[2] += GameData.weaponGems[GameData.heroId][GameData.equippedWeapon[GameData.heroId]][socket + 5];
                        break;
                    case 3:
                        GameData.statTotals[3] += GameData.weaponGems[GameData.heroId][GameData.equippedWeapon[GameData.heroId]][socket + 5];
                        break;
                    default:
                        break;
                }
            }
        }
        // The hero's base value for the equipped item always goes to total 2, even when no slot
        // adds to it.
        GameData.statTotals[2] += GameData.weaponPowers[GameData.heroId][GameData.equippedWeapon[GameData.heroId]];
    }

    private void releaseListView() {
        // The list is released and state reset only while no start animation exists.
        if (startAnim == null) {
            if (listMenu != null) {
                listMenu = null;
            }
            this.state = 0;
        }
    }

    private void initSettings() {
        settingIndex = 0;
        keySettingChoice = 0;
        // musicSettingChoice starts at 0 when a sound player exists and at 1 otherwise.
        if (GameData.soundPlayer != null) {
            musicSettingChoice = 0;
        } else {
            musicSettingChoice = 1;
        }
        difficultyChoice = GameData.difficulty;
        difficultyCount = (byte) difficultyNames.length;
        // Without unlocked[0], the last difficulty is not offered, so 4 names give 3 choices.
        if (!GameData.unlocked[0]) {
            difficultyCount = (byte) (difficultyCount - 1);
        }
        settingsPage = 1;
        optionCount = (byte) settingLabels.length;
        // When music is not supported, the last setting row is hidden, leaving 2 of 3.
        if (!ResourceTools.musicSupported) {
            optionCount = (byte) (optionCount - 1);
        }
    }

    private void applyKeySetting() {
        // Acts only when settingIndex is 1; otherwise nothing changes.
        if (settingIndex == 1) {
            if (ResourceTools.help1Lines != null) {
                if (ResourceTools.help2Lines != null) {
                    if (aboutRegion != null) {
                        if (listMenu != null) {
                            listMenu = null;
                        }
                        listMenu = new MultiPageScroller();
                        if (keySettingChoice == 0) {
                            listMenu.setup(ResourceTools.help1Lines, aboutRegion, aboutPositions, 1, 15);
                        } else {
                            listMenu.setup(ResourceTools.help2Lines, aboutRegion, aboutPositions, 1, 15);
                        }
                    }
                }
            }
            // keySettingChoice also selects the key tables, so it must be a valid index into primaryKeyTables and
            // secondaryKeyTables.
            ResourceTools.keyScheme = keySettingChoice;
            if (!(ResourceTools.secondaryKeyTables == null || ResourceTools.primaryKeyTables == null || ResourceTools.keyScheme <= -1)) {
                KeyMapping.setKeyTables(ResourceTools.primaryKeyTables[ResourceTools.keyScheme], ResourceTools.secondaryKeyTables[ResourceTools.keyScheme]);
                // The "key" record store is opened once and kept in ResourceTools.
                if (ResourceTools.keyStore == null) {
                    ResourceTools.keyStore = new RecordStoreHolder("key");
                }
                ResourceTools.saveKey();
            }
            settingsPage = 2;
        }
    }

    private void backToSettingsList() {
        if (listMenu != null) {
            listMenu = null;
        }
        hintVisible = false;
        settingsPage = 1;
    }

    private void showHelp4Lines() {
        if (ResourceTools.help4Lines != null && aboutRegion != null) {
            if (listMenu != null) {
                listMenu = null;
            }
            listMenu = new MultiPageScroller();
            // aboutRegion[3] is passed as the last argument, so aboutRegion needs at least four
            // entries.
            listMenu.setup(ResourceTools.help4Lines, aboutRegion, aboutPositions, 2, aboutRegion[3]);
            hintVisible = true;
            settingsPage = 2;
        }
    }

    // Builds the tooltip for the map cell under the cursor
    private void updateCellTooltip() {
        boolean changed = false;
        flashVisible = false;
        flashMessage = null;
        // On the cell matching cellCode, the tooltip shows the current hero's stats 0 and 1
        // instead of names.
        if (cursorPos[0] == cellCode[0] && cursorPos[1] == cellCode[1]) {
            flashMessage = new StringBuffer().append("命/气：").append(GameData.heroStats[GameData.heroId][0]).append("/").append(GameData.heroStats[GameData.heroId][1]).toString();
            changed = true;
        } else if (!(heroListNames == null || heroPlacements == null)) {
            int index = 0;
            while (index < heroPlacements.length) {
                // An entry is {heroId, row, col, code}. It counts only while the map still holds
                // that code at that row and column.
                if (heroPlacements[index][1] == cursorPos[0] && heroPlacements[index][2] == cursorPos[1] && heroPlacements[index][3] == mapGrid[heroPlacements[index][1]][heroPlacements[index][2]]) {
                    // Meeting the current player's own entry stops the scan, so entries after it
                    // are never listed.
                    if (currentPlayerId == heroPlacements[index][0]) {
                        break;
                    }
                    if (flashMessage == null) {
                        flashMessage = heroListNames[heroPlacements[index][0]];
                        changed = true;
                    } else {
                        // Several heroes on one cell are joined with "、": names A and B give
                        // "A、B".
                        flashMessage = new StringBuffer().append(flashMessage).append("、").append(heroListNames[heroPlacements[index][0]]).toString();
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
        switch (this.statIndex) {
            case 0:
                // Stats 0 and 1 compare their value at index + 4 against the cap, and the cost is
                // that value / 25, so 500 costs 20 points.
                if (GameData.heroStats[GameData.heroId][this.statIndex + 4] < this.statCaps[this.statIndex]) {
                    this.statusText = new StringBuffer().append("命+100,点数-").append(GameData.heroStats[GameData.heroId][this.statIndex + 4] / 25).toString();
                    return;
                }
                this.statusText = new StringBuffer().append(this.statNames[this.statIndex]).append("已达到最大值！").toString();
                return;
            case 1:
                if (GameData.heroStats[GameData.heroId][this.statIndex + 4] < this.statCaps[this.statIndex]) {
                    this.statusText = new StringBuffer().append("气+100,点数-").append(GameData.heroStats[GameData.heroId][this.statIndex + 4] / 25).toString();
                    return;
                }
                this.statusText = new StringBuffer().append(this.statNames[this.statIndex]).append("已达到最大值！").toString();
                return;
            case 2:
                // Stats 2 and 3 use their value at the same index, and the cost is half of it, so
                // 30 costs 15 points.
                if (GameData.heroStats[GameData.heroId][this.statIndex] < this.statCaps[this.statIndex]) {
                    this.statusText = new StringBuffer().append("攻+10,点数-").append(GameData.heroStats[GameData.heroId][this.statIndex] >> 1).toString();
                    return;
                }
                this.statusText = new StringBuffer().append(this.statNames[this.statIndex]).append("已达到最大值！").toString();
                return;
            case 3:
                if (GameData.heroStats[GameData.heroId][this.statIndex] < this.statCaps[this.statIndex]) {
                    this.statusText = new StringBuffer().append("防+5,点数-").append(GameData.heroStats[GameData.heroId][this.statIndex] >> 1).toString();
                    return;
                }
                this.statusText = new StringBuffer().append(this.statNames[this.statIndex]).append("已达到最大值！").toString();
                return;
            // Any other index leaves statusText unchanged.
            default:
                return;
        }
    }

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
                graphics.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                ResourceTools.drawOutlinedString(graphics, "是否开启音乐？",
                    ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 16777215, (byte) 17);
                // The yes and no labels swap sides with the handset's soft key layout, as in
                // paintSoftKeys.
                if (ResourceTools.softKeysSwapped == 0) {
                    ResourceTools.drawOutlinedString(graphics, "是",
                        1, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 16777215, (byte) 20);
                    ResourceTools.drawOutlinedString(graphics, "否",
                        ResourceTools.screenWidth - ResourceTools.charWidth - 1, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 16777215, (byte) 20);
                } else {
                    ResourceTools.drawOutlinedString(graphics, "否",
                        1, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 16777215, (byte) 20);
                    ResourceTools.drawOutlinedString(graphics, "是",
                        ResourceTools.screenWidth - ResourceTools.charWidth - 1, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 16777215, (byte) 20);
                }
            }
            case 0 -> {
                if (this.startAnim != null) {
                    this.startAnim.draw(graphics);
                } else if (this.startImage != null && this.startPos != null) {
                    graphics.drawImage(this.startImage, this.startPos[0], this.startPos[1], 17);
                }

                if (this.command == 8) {
                    ResourceTools.drawOutlinedString(graphics, ResourceTools.addMenuText,
                        ResourceTools.screenWidth >> 1, this.overlayPos[1], 12500670, 0, (byte) 17);
                } else {
                    paintAnimation(graphics);
                    if (this.menuWordsImage != null) {
                        // The clip keeps menuWordsImage inside the overlay window while
                        // wordStripOffsetY shifts it vertically. The clip is then reset to the full
                        // screen so the panel is not clipped.
                        graphics.setClip(this.overlayPos[0], this.overlayPos[1], this.clipWidth, this.clipHeight);
                        graphics.drawImage(this.menuWordsImage, this.overlayPos[0],
                            this.overlayPos[1] + this.wordStripOffsetY, 20);
                        graphics.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                    }
                    if (this.menuPanel != null) {
                        this.menuPanel.draw(graphics);
                    }
                }
            }
            case -1 -> {
                if (this.startAnim != null) {
                    this.startAnim.draw(graphics);
                }
            }
            case 2 -> {
                if (this.messagePos != null) {
                    ResourceTools.drawOutlinedString(graphics, "无记录",
                        this.messagePos[0], this.messagePos[1], 0, 16777215, (byte) 17);
                }
                paintSoftKeys(graphics);
            }
            case 1 -> {
                byte index;
                switch (this.subState) {
                    case 1 -> {
                        if (this.flagAnimation != null && this.flagXY != null && this.flagStates != null) {
                            index = 0;
                            byte offset = 0;

                            while (index < this.flagStates.length) {
                                // flagStates rows are {sequence, frame} and flagXY holds x,y
                                // pairs, so offset steps by 2 per flag.
                                this.flagAnimation.setSequence(this.flagStates[index][0]);
                                this.flagAnimation.setFrame(this.flagStates[index][1]);
                                this.flagAnimation.x = this.flagXY[offset];
                                this.flagAnimation.y = this.flagXY[offset + 1];
                                this.flagAnimation.draw(graphics);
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
                            ResourceTools.drawOutlinedString(graphics, "是否短信开通?",
                                ResourceTools.screenWidth >> 1, ResourceTools.screenHeight - ResourceTools.fontHeight, 0, 16777215, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 2 -> {
                        if (this.pointsPos != null) {
                            ResourceTools.drawOutlinedString(graphics,
                                "点数: " + GameData.points,
                                this.pointsPos[0], this.pointsPos[1], 0, 16777215, (byte) 20);
                        }

                        if (this.itemImages != null && this.heroXY != null) {
                            // itemTable holds 1-based hero numbers per country, so 1 is subtracted
                            // before indexing itemImages, heroOwned and heroNames. On page 2 of
                            // state 3, heroSelect is used directly as that index instead.
                            if (this.itemImages[this.itemTable[GameData.kingdom][this.heroSelect] - 1] != null) {
                                graphics.drawImage(this.itemImages[this.itemTable[GameData.kingdom][this.heroSelect] - 1],
                                    this.heroXY[0], this.heroXY[1], 20);
                            }
                            // While the hero is unbought (heroOwned 0), the buy image is laid
                            // over the portrait.
                            if (this.buyImage != null
                                && GameData.heroOwned[this.itemTable[GameData.kingdom][this.heroSelect] - 1] == 0) {
                                graphics.drawImage(this.buyImage,
                                    this.heroXY[0], this.heroXY[1], 20);
                            }
                        } else if (GameData.heroOwned[this.itemTable[GameData.kingdom][this.heroSelect] - 1] == 0) {
                            ResourceTools.drawOutlinedString(graphics, "未购买",
                                ResourceTools.screenWidth >> 1, (ResourceTools.screenHeight >> 1) - ResourceTools.fontHeight, 0, 16777215, (byte) 17);
                        } else {
                            ResourceTools.drawOutlinedString(graphics, "已购买",
                                ResourceTools.screenWidth >> 1, (ResourceTools.screenHeight >> 1) - ResourceTools.fontHeight, 0, 16777215, (byte) 17);
                        }

                        if (this.heroNames != null && this.infoPos != null) {
                            ResourceTools.drawOutlinedString(graphics,
                                "< " + this.heroNames[this.itemTable[GameData.kingdom][this.heroSelect] - 1] + " >",
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 3 -> {
                        if (this.heroInfoLines != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.heroInfoLines.length) {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.heroInfoLines[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ResourceTools.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 4 -> {
                        if (this.buyHeroOk != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.buyHeroOk.length) {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.buyHeroOk[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ResourceTools.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 5 -> {
                        if (this.buyHeroLabels != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.buyHeroLabels.length) {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.buyHeroLabels[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ResourceTools.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 7 -> {
                        if (this.endingImagePos != null && this.endingImage != null) {
                            if (this.backdropImage != null) {
                                graphics.drawImage(this.backdropImage, 0, 0, 20);
                            }
                            graphics.drawImage(this.endingImage,
                                this.endingImagePos[0], this.endingImagePos[1], 17);
                        }

                        if (this.clipRect != null) {
                            graphics.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
                            if (this.pageTitles != null) {
                                short posY = this.captionScrollY;
                                index = 0;

                                while (index < this.pageTitles.length) {
                                    ResourceTools.drawOutlinedString(graphics,
                                        this.pageTitles[index],
                                        ResourceTools.screenWidth >> 1, posY, 12500670, 0, (byte) 17);
                                    ++index;
                                    posY += ResourceTools.fontHeight + 3;
                                }
                            }
                        }
                    }
                    case 9 -> {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                        if (this.kingdomPassAnim != null) {
                            this.kingdomPassAnim.draw(graphics);
                            // On 240x320 screens only, rows 0..146 and 239..319 are filled over
                            // the kingdom pass animation, leaving a band from 147 to 238.
                            if (ResourceTools.screenWidth == 240 && ResourceTools.screenHeight == 320) {
                                graphics.fillRect(0, 0, ResourceTools.screenWidth, 147);
                                graphics.fillRect(0, 239, ResourceTools.screenWidth, 81);
                            }
                        } else {
                            String clearText = null;
                            switch (GameData.kingdom) {
                                case 0 -> clearText = "魏国通关！";
                                case 1 -> clearText = "蜀国通关！";
                                case 2 -> clearText = "吴国通关！";
                            }
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                            ResourceTools.drawOutlinedString(graphics, clearText,
                                ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 16777215, (byte) 17);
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
                                ResourceTools.drawOutlinedString(graphics, this.currentText[index], GameData.textLayout[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ResourceTools.fontHeight + GameData.textLayout[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 11 -> ResourceTools.drawOutlinedString(graphics,
                        "" + this.delayTicks, ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 0, 16777215, (byte) 17);
                }
            }
            case 3 -> {
                byte index;
                switch (this.nextScreen) {
                    case 1 -> {
                        if (this.flagAnimation != null && this.flagXY != null && this.flagStates != null) {
                            index = 0;
                            byte offset = 0;
                            // Labels start at countryIndex, so paging shifts the names across the
                            // fixed flag slots; flags past the end of battleNames get no label.
                            byte nameIndex = this.countryIndex;

                            while (index < this.flagStates.length) {
                                this.flagAnimation.setSequence(this.flagStates[index][0]);
                                this.flagAnimation.setFrame(this.flagStates[index][1]);
                                this.flagAnimation.x = this.flagXY[offset];
                                this.flagAnimation.y = this.flagXY[offset + 1];
                                this.flagAnimation.draw(graphics);
                                if (this.battleNames != null && nameIndex < this.battleNames.length) {
                                    ResourceTools.drawOutlinedString(graphics,
                                        this.battleNames[nameIndex],
                                        this.flagXY[offset], this.flagXY[offset + 1] - this.battleOffsetY, 0, 16777215, (byte) 17);
                                }

                                ++index;
                                offset += 2;
                                ++nameIndex;
                            }
                        }

                        ResourceTools.drawOutlinedString(graphics, "<< >>",
                            ResourceTools.screenWidth >> 1, ResourceTools.screenHeight - ResourceTools.fontHeight, 0, 16777215, (byte) 17);
                        paintSoftKeys(graphics);
                    }
                    case 2 -> {
                        if (this.pointsPos != null) {
                            ResourceTools.drawOutlinedString(graphics,
                                "点数: " + GameData.points,
                                this.pointsPos[0], this.pointsPos[1], 0, 16777215, (byte) 20);
                        }

                        if (this.itemImages != null && this.heroXY != null) {
                            if (this.itemImages[this.heroSelect] != null) {
                                graphics.drawImage(this.itemImages[this.heroSelect],
                                    this.heroXY[0], this.heroXY[1], 20);
                            }
                            if (this.buyImage != null && GameData.heroOwned[this.heroSelect] == 0) {
                                graphics.drawImage(this.buyImage,
                                    this.heroXY[0], this.heroXY[1], 20);
                            }
                        } else if (GameData.heroOwned[this.heroSelect] == 0) {
                            ResourceTools.drawOutlinedString(graphics, "未购买",
                                ResourceTools.screenWidth >> 1, (ResourceTools.screenHeight >> 1) - ResourceTools.fontHeight, 0, 16777215, (byte) 17);
                        } else {
                            ResourceTools.drawOutlinedString(graphics, "已购买",
                                ResourceTools.screenWidth >> 1, (ResourceTools.screenHeight >> 1) - ResourceTools.fontHeight, 0, 16777215, (byte) 17);
                        }

                        if (this.heroNames != null && this.infoPos != null) {
                            ResourceTools.drawOutlinedString(graphics,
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
                                ResourceTools.drawOutlinedString(graphics,
                                    this.heroInfoLines[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ResourceTools.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 4 -> {
                        if (this.buyHeroOk != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.buyHeroOk.length) {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.buyHeroOk[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ResourceTools.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 5 -> {
                        if (this.buyHeroLabels != null && this.buyXY != null) {
                            short posY = this.buyXY[1];
                            index = 0;

                            while (index < this.buyHeroLabels.length) {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.buyHeroLabels[index],
                                    this.buyXY[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ResourceTools.fontHeight + this.buyXY[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 6 -> {
                        if (this.flagAnimation != null && this.flagXY != null && this.flagStates != null) {
                            index = 0;
                            byte offset = 0;

                            // countryChoices[0] is not drawn. Flag i shows the kingdom in
                            // countryChoices[i+1], so there is one flag fewer than the array
                            // length.
                            while (index < this.countryChoices.length - 1) {
                                this.flagAnimation.setSequence(this.flagStates[index][0]);
                                this.flagAnimation.setFrame(this.flagStates[index][1]);
                                this.flagAnimation.x = this.flagXY[offset];
                                this.flagAnimation.y = this.flagXY[offset + 1];
                                this.flagAnimation.draw(graphics);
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
                        // Cell links come from cellLinks, one entry per positive mapGrid cell in
                        // row-major order, so index advances only on positive cells and that order
                        // must match cellLinks's order. Each entry is own row, own column, then
                        // linked row/column pairs; this cell's top-left is (posX, posY) and
                        // gridCellSize gives the cell box width and height.
                        if (this.mapGrid != null && this.cellStep != null && this.cellLinks != null) {
                            short posX = this.cellStep[0];
                            short posY = this.cellStep[1];
                            index = 0;
                            byte row = 0;

                            while (row < this.mapGrid.length) {
                                byte col = 0;
                                while (col < this.mapGrid[row].length) {
                                    if (this.mapGrid[row][col] > 0) {
                                        // Each link entry holds this cell's row and column, then the linked cells' pairs up to -1.
                                        for (byte point = 2; point < this.cellLinks[index].length
                                                && this.cellLinks[index][point] != -1
                                                && this.cellLinks[index][point + 1] != -1; point += 2) {
                                            graphics.setColor(16777215);
                                            // A straight horizontal link is drawn only toward the
                                            // larger column and a vertical one only toward the
                                            // larger row, so each straight link is drawn once,
                                            // from its left or upper end.
                                            if (this.cellLinks[index][0] == this.cellLinks[index][point]
                                                    && this.cellLinks[index][1] != this.cellLinks[index][point + 1]) {
                                                if (this.cellLinks[index][1] < this.cellLinks[index][point + 1]) {
                                                    // Every link is two 1-pixel lines, one pixel either
                                                    // side of the cell's centre line, so a link looks 3
                                                    // pixels wide with a gap. This pair runs from the
                                                    // cell's right edge to the linked cell's left edge.
                                                    graphics.drawLine(posX + this.gridCellSize[0],
                                                        posY + (this.gridCellSize[1] >> 1) - 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1],
                                                        posY + (this.gridCellSize[1] >> 1) - 1);
                                                    graphics.drawLine(posX + this.gridCellSize[0],
                                                        posY + (this.gridCellSize[1] >> 1) + 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1],
                                                        posY + (this.gridCellSize[1] >> 1) + 1);
                                                }
                                            } else if (this.cellLinks[index][0] != this.cellLinks[index][point]
                                                    && this.cellLinks[index][1] == this.cellLinks[index][point + 1]) {
                                                if (this.cellLinks[index][0] < this.cellLinks[index][point]) {
                                                    // Vertical pair from the cell's bottom edge down to
                                                    // the linked cell's top edge, centred on the cell's
                                                    // middle column.
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1) - 1,
                                                        posY + this.gridCellSize[1],
                                                        posX + (this.gridCellSize[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]);
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1) + 1,
                                                        posY + this.gridCellSize[1],
                                                        posX + (this.gridCellSize[0] >> 1) + 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]);
                                                }
                                            } else if (this.cellLinks[index][1] > this.cellLinks[index][point + 1]) {
                                                // The column index is at least 1 here, because the
                                                // linked column is smaller and never below 0. If the
                                                // neighbour to the left is empty the path leaves
                                                // sideways first; otherwise it leaves vertically
                                                // first so it doesn't cross that neighbour.
                                                if (this.mapGrid[this.cellLinks[index][0]][this.cellLinks[index][1] - 1] < 1) {
                                                    // Horizontal-first path: along the row to the linked
                                                    // cell's centre column, then straight down (linked
                                                    // row larger) or up (else branch) to that cell.
                                                    if (this.cellLinks[index][0] < this.cellLinks[index][point]) {
                                                        graphics.drawLine(posX,
                                                            posY + (this.gridCellSize[1] >> 1) - 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) - 1,
                                                            posY + (this.gridCellSize[1] >> 1) - 1);
                                                        graphics.drawLine(posX,
                                                            posY + (this.gridCellSize[1] >> 1) + 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) + 1,
                                                            posY + (this.gridCellSize[1] >> 1) + 1);
                                                        graphics.drawLine(this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) - 1,
                                                            posY + (this.gridCellSize[1] >> 1),
                                                            this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) - 1,
                                                            this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]);
                                                        graphics.drawLine(this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) + 1,
                                                            posY + (this.gridCellSize[1] >> 1) + 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) + 1,
                                                            this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]);
                                                    } else {
                                                        graphics.drawLine(posX,
                                                            posY + (this.gridCellSize[1] >> 1) + 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) - 1,
                                                            posY + (this.gridCellSize[1] >> 1) + 1);
                                                        graphics.drawLine(this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) - 1,
                                                            posY + (this.gridCellSize[1] >> 1),
                                                            this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) - 1,
                                                            this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point] + this.gridCellSize[1]);
                                                        graphics.drawLine(this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) + 1,
                                                            posY + (this.gridCellSize[1] >> 1) - 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) + 1,
                                                            this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point] + this.gridCellSize[1]);
                                                        graphics.drawLine(posX,
                                                            posY + (this.gridCellSize[1] >> 1) - 1,
                                                            this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1]
                                                                + (this.gridCellSize[0] >> 1) + 1,
                                                            posY + (this.gridCellSize[1] >> 1) - 1);
                                                    }
                                                } else if (this.cellLinks[index][0] < this.cellLinks[index][point]) {
                                                    // Vertical-first path going down: from the bottom
                                                    // edge to the linked row's centre, then across to
                                                    // the linked cell's right edge.
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1) - 1,
                                                        posY + this.gridCellSize[1],
                                                        posX + (this.gridCellSize[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) - 1);
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1) + 1,
                                                        posY + this.gridCellSize[1],
                                                        posX + (this.gridCellSize[0] >> 1) + 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) + 1);
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) - 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1] + this.gridCellSize[0],
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) - 1);
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1),
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) + 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1] + this.gridCellSize[0],
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) + 1);
                                                } else {
                                                    // Vertical-first path going up: from the top edge to
                                                    // the linked row's centre, then across to the linked
                                                    // cell's right edge.
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1) - 1,
                                                        posY,
                                                        posX + (this.gridCellSize[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) + 1);
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1) + 1,
                                                        posY,
                                                        posX + (this.gridCellSize[0] >> 1) + 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) - 1);
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1),
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) - 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1] + this.gridCellSize[0],
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) - 1);
                                                    graphics.drawLine(posX + (this.gridCellSize[0] >> 1) - 1,
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) + 1,
                                                        this.cellStep[0] + this.cellStep[2] * this.cellLinks[index][point + 1] + this.gridCellSize[0],
                                                        this.cellStep[1] + this.cellStep[3] * this.cellLinks[index][point]
                                                            + (this.gridCellSize[1] >> 1) + 1);
                                                }
                                            }
                                        }

                                        ++index;
                                        if (index >= this.cellLinks.length) {
                                            index = (byte) (this.cellLinks.length - 1);
                                            ResourceTools.log("***MENU类缺少连接线***");
                                        }
                                    }

                                    // Tiles are drawn after the links so they cover the link ends.
                                    // The player's own cell gets gridTileImage; every other
                                    // nonzero cell gets gridSelectImage.
                                    if (this.mapGrid[row][col] == GameData.playerSide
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
                                posX = this.cellStep[0];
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

                        if (this.homeCells != null && this.enemyImage != null) {
                            for (index = 0; index < this.homeCells.length; ++index) {
                                // homeCells rows are {row, col}: x comes from element 1 and y
                                // from element 0. GameData.granaries and heroPlacements use the same
                                // order.
                                graphics.drawImage(this.enemyImage, this.cellStep[0]
                                        + this.homeCells[index][1] * this.cellStep[2], this.cellStep[1]
                                        + this.homeCells[index][0] * this.cellStep[3], 20);
                            }
                        }

                        if (GameData.granaries != null && this.granaryImage != null) {
                            for (index = 0; index < GameData.granaries.length; ++index) {
                                graphics.drawImage(this.granaryImage, this.cellStep[0]
                                        + GameData.granaries[index][1] * this.cellStep[2], this.cellStep[1]
                                        + GameData.granaries[index][0] * this.cellStep[3], 20);
                            }
                        }

                        if (this.heroPlacements != null && this.arrowImage != null) {
                            for (index = 0; index < this.heroPlacements.length; ++index) {
                                // heroPlacements rows are {player id, row, col, cell value}. An arrow
                                // marks another player's entry only while the map cell still holds
                                // the recorded value.
                                if (this.currentPlayerId != this.heroPlacements[index][0]
                                        && this.heroPlacements[index][3] == this.mapGrid[this.heroPlacements[index][1]][this.heroPlacements[index][2]]) {
                                    graphics.drawImage(this.arrowImage, this.cellStep[0]
                                            + this.heroPlacements[index][2] * this.cellStep[2], this.cellStep[1]
                                            + this.heroPlacements[index][1] * this.cellStep[3], 20);
                                }
                            }
                        }

                        if (this.penSprite != null) {
                            ++this.penFrameTimer;
                            // penOffset[2] is the number of paint calls per pen frame step.
                            if (this.penFrameTimer >= this.penOffset[2]) {
                                this.penFrameTimer = 0;
                                this.penSprite.stepFrame();
                                // A frame index equal to the frame count is treated as past the
                                // end. Sequence 1 then holds its last frame and sets the canvas
                                // state to 2; every other sequence loops back to frame 0.
                                if (this.penSprite.frameIndex
                                        == this.penSprite.getFrameCount(this.penSprite.sequenceIndex)) {
                                    if (this.penSprite.sequenceIndex == 1) {
                                        this.penSprite.setFrame(this.penSprite.getFrameCount(this.penSprite.sequenceIndex) - 1);
                                        GameMIDlet.self.gameCanvas.state = 2;
                                    } else {
                                        this.penSprite.setFrame(0);
                                    }
                                }
                            }

                            this.penSprite.draw(graphics);
                        }

                        if (this.flashVisible && this.flashMessage != null) {
                            ResourceTools.drawOutlinedString(graphics, this.flashMessage,
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        if (this.cornerImage != null) {
                            // The corner image sits at bottom right for layout 0 and bottom left
                            // otherwise.
                            if (ResourceTools.softKeysSwapped == 0) {
                                graphics.drawImage(this.cornerImage,
                                    ResourceTools.screenWidth - this.cornerImage.getWidth(), ResourceTools.screenHeight - this.cornerImage.getHeight(), 20);
                            } else {
                                graphics.drawImage(this.cornerImage,
                                    0, ResourceTools.screenHeight - this.cornerImage.getHeight(), 20);
                            }
                        }

                        if (GameData.provisions <= 500) {
                            // At 500 provisions or fewer the count blinks in step with the map
                            // cursor; above that it is always drawn.
                            if (this.animTick >= this.animCycle) {
                                ResourceTools.drawOutlinedString(graphics,
                                    "兵粮：" + GameData.provisions,
                                    ResourceTools.screenWidth >> 1, ResourceTools.screenHeight - ResourceTools.fontHeight, 0, 16777215, (byte) 17);
                            }
                        } else {
                            ResourceTools.drawOutlinedString(graphics,
                                "兵粮：" + GameData.provisions,
                                ResourceTools.screenWidth >> 1, ResourceTools.screenHeight - ResourceTools.fontHeight, 0, 16777215, (byte) 17);
                        }

                        if (this.hufuAnim != null) {
                            this.hufuAnim.draw(graphics);
                        }
                    }
                    case 9 -> {
                        if (this.choiceImage != null && this.choicePos != null) {
                            graphics.drawImage(this.choiceImage,
                                this.choicePos[0], this.choicePos[1], 20);
                        }

                        if (this.rowSpans != null && this.mapMenuWordsImage != null) {
                            // The selected row is drawn 8 pixels left of the first row's x.
                            short selectedX = (short) (this.rowSpans[0][0] - 8);

                            for (index = 0; index < this.rowSpans.length; ++index) {
                                if (index == this.cursorRow) {
                                    // mapMenuWordsImage is a vertical strip of row captions, each
                                    // mapMenuRowSize[1] tall. The clip shows one band, chosen by
                                    // shifting the image up by index times the row height.
                                    graphics.setClip(selectedX, this.rowSpans[index][1], this.mapMenuRowSize[0], this.mapMenuRowSize[1]);
                                    graphics.drawImage(this.mapMenuWordsImage,
                                        selectedX, this.rowSpans[index][1] - index * this.mapMenuRowSize[1], 20);
                                } else {
                                    graphics.setClip(this.rowSpans[index][0], this.rowSpans[index][1], this.mapMenuRowSize[0],
                                            this.mapMenuRowSize[1]);
                                    graphics.drawImage(this.mapMenuWordsImage,
                                        this.rowSpans[index][0],
                                        this.rowSpans[index][1] - index * this.mapMenuRowSize[1], 20);
                                }
                            }

                            // The clip is reset so later drawing isn't cut to the last row.
                            graphics.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 10 -> {
                        if (this.messagePos != null) {
                            ResourceTools.drawOutlinedString(graphics, "保存成功！",
                                this.messagePos[0], this.messagePos[1], 0, 16777215, (byte) 17);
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
                            ResourceTools.drawOutlinedString(graphics,
                                "点数: " + GameData.points,
                                this.pointsPos[0], this.pointsPos[1], 0, 16777215, (byte) 20);
                        }

                        // Every bag cell is sized from weaponIcons[0], so all icons are expected
                        // to share its size.
                        if (this.bagPositions != null && this.weaponIcons[0] != null) {
                            graphics.setColor(10135730);
                            graphics.fillRect(this.bagPositions[0],
                                this.bagPositions[1], this.bagPositions[2], this.bagPositions[3]);
                            graphics.setColor(2701638);
                            short posX = (short) (this.bagPositions[0] + 2);
                            short posY = (short) (this.bagPositions[1] + 2);

                            for (index = 0; index < GameData.weaponNames[0].length; ++index) {
                                // The row break uses half of weaponNames[0].length, while the
                                // cursor fold uses half the weaponTypes length, so both arrays need
                                // the same per-hero length for the cursor to sit on a drawn cell.
                                if (index == GameData.weaponNames[0].length >> 1) {
                                    posX = (short) (this.bagPositions[0] + 2);
                                    posY = (short) (posY + (this.weaponIcons[0].getHeight() + 2));
                                }

                                // A weaponLevels value of 0..2 picks a weaponLevelColors entry; -1 keeps
                                // the plain cell colour.
                                if (GameData.weaponLevels[GameData.heroId][index] > -1) {
                                    graphics.setColor(this.weaponLevelColors[GameData.weaponLevels[GameData.heroId][index]]);
                                } else {
                                    graphics.setColor(2701638);
                                }

                                graphics.fillRect(posX, posY, this.weaponIcons[0].getWidth(), this.weaponIcons[0].getHeight());
                                // A weaponTypes value of 0 or more is an icon index, -1 leaves the
                                // cell empty, and anything below -1 shows "?".
                                if (GameData.weaponTypes[GameData.heroId][index] > -1) {
                                    graphics.drawImage(this.weaponIcons[GameData.weaponTypes[GameData.heroId][index]], posX, posY, 20);
                                } else if (GameData.weaponTypes[GameData.heroId][index] < -1) {
                                    graphics.setColor(16777215);
                                    graphics.drawString("?", posX + (this.weaponIcons[0].getWidth() >> 1), posY, 17);
                                }

                                // The equipped slot gets a 6x6 corner marker drawn over its icon.
                                if (index == GameData.equippedWeapon[GameData.heroId]) {
                                    graphics.setColor(16711680);
                                    graphics.fillRect(posX, posY, 6, 6);
                                }

                                posX = (short) (posX + (this.weaponIcons[0].getWidth() + 2));
                            }

                            // The bag is two rows, each holding half the slots. The cursor folds
                            // into a column index and moves down a row when it is in the second
                            // half. Example: 8 slots, cursor 6 gives column 2 on the second row.
                            if ((index = this.gridCursorIndex) >= GameData.weaponTypes[GameData.heroId].length >> 1) {
                                index = (byte) (index - (GameData.weaponTypes[GameData.heroId].length >> 1));
                            }

                            // Cells are spaced by the icon width plus a 2-pixel gap, hence
                            // index*width + index*2 after the 2-pixel inset.
                            short cursorX = (short) (this.bagPositions[0] + 2
                                + index * this.weaponIcons[0].getWidth() + (index << 1));
                            short cursorY = (short) (this.bagPositions[1] + 2);

                            if (this.gridCursorIndex >= GameData.weaponTypes[GameData.heroId].length >> 1) {
                                cursorY = (short) (cursorY + (this.weaponIcons[0].getHeight() + 2));
                            }

                            graphics.setColor(16711680);
                            graphics.drawRect(cursorX - 2, cursorY - 2, this.weaponIcons[0].getWidth() + 4, this.weaponIcons[0].getHeight() + 4);
                            // Two nested frames, 2 pixels apart, mark the bag cursor.
                            graphics.drawRect(cursorX, cursorY, this.weaponIcons[0].getWidth(), this.weaponIcons[0].getHeight());
                            graphics.setColor(2701638);
                            graphics.fillRect(this.bagPositions[4],
                                this.bagPositions[5], this.bagPositions[6], this.bagPositions[7]);
                            // Strips along the socket panel; the first sits at the height of the
                            // top icon row.
                            graphics.setColor(4937826);
                            graphics.fillRect(this.bagPositions[4],
                                this.bagPositions[5] + 2, this.bagPositions[6], this.weaponIcons[0].getHeight());
                            graphics.fillRect(this.bagPositions[4],
                                this.bagPositions[5] + this.weaponIcons[0].getHeight() + 4, this.bagPositions[6], 2);
                            graphics.fillRect(this.bagPositions[4],
                                this.bagPositions[5] + (this.weaponIcons[0].getHeight() << 1) + 6, this.bagPositions[6], 2);
                            // Per-slot socket rows hold the socket count at [0], gem ids at [1..4]
                            // (-1 for empty) and gem levels at [5..8].
                            if (GameData.weaponGems[GameData.heroId][this.gridCursorIndex][0] > 0) {
                                short socketX = (short) (this.bagPositions[4] + 5);
                                short socketY = (short) (this.bagPositions[5]
                                    + this.weaponIcons[0].getHeight() + 4);
                                if (this.gemIcons[5] != null) {
                                    // The gap spaces four socket icons evenly between margins of
                                    // socketX on each side. Example: width 240, socketX 15, icon
                                    // 20 gives (240 - 30 - 80) / 3 = 43. The result is stored in a
                                    // byte, so it has to stay below 128.
                                    byte gap = (byte)
                                        ((ResourceTools.screenWidth - (socketX << 1) - 4
                                                * this.gemIcons[5].getWidth()) / 3);

                                    for (byte socket = 0; socket < GameData.weaponGems[GameData.heroId][this.gridCursorIndex][0]; ++socket) {
                                        graphics.drawImage(this.gemIcons[5], socketX, socketY, 20);
                                        if (GameData.weaponGems[GameData.heroId][this.gridCursorIndex][socket + 1] > -1) {
                                            graphics.drawImage(this.gemIcons[GameData.weaponGems[GameData.heroId][this.gridCursorIndex][socket + 1]],
                                                socketX + 1, socketY + 1, 20);
                                            ResourceTools.drawOutlinedString(graphics,
                                                "+" + GameData.weaponGems[GameData.heroId][this.gridCursorIndex][socket + 5],
                                                socketX, this.bagPositions[5], 0, 16777215, (byte) 20);
                                        }

                                        socketX = (short) (socketX + (gap + this.gemIcons[5].getWidth()));
                                    }
                                }
                            }

                            if (GameData.weaponNames[GameData.heroId][this.gridCursorIndex] != null) {
                                if (GameData.weaponPowers[GameData.heroId][this.gridCursorIndex] > 0) {
                                    ResourceTools.drawOutlinedString(graphics,
                                        GameData.weaponNames[GameData.heroId][this.gridCursorIndex]
                                            + ":攻+" + GameData.weaponPowers[GameData.heroId][this.gridCursorIndex],
                                        this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                                } else {
                                    ResourceTools.drawOutlinedString(graphics,
                                        "???",
                                        this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                                }
                            } else {
                                ResourceTools.drawOutlinedString(graphics,
                                    "无武器！", this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 13 -> {
                        ResourceTools.drawOutlinedString(graphics,
                            "气：" + GameData.heroStats[GameData.heroId][5],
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
                            if (index == this.skillSlotIndex) {
                                color = 16777215;
                            } else {
                                color = 12500670;
                            }

                            String skillName;
                            if (GameData.skillSlots[GameData.heroId][index] > -1) {
                                skillName = this.skillNames[GameData.skillSlots[GameData.heroId][index]];
                            } else {
                                skillName = "空";
                            }

                            ResourceTools.drawOutlinedString(
                                graphics,
                                "技能" + (index + 1) + "："
                                    + skillName,
                                (ResourceTools.screenWidth >> 1) - 4 * ResourceTools.charWidth, posY, 0, color, (byte) 20
                            );
                            ++index;
                            posY += ResourceTools.fontHeight + this.falchionPositions[5];
                        }

                        // skillMpCosts holds the energy cost per skill id, where 0 means the skill uses
                        // all energy.
                        if (this.skillMpCosts != null && GameData.skillSlots[GameData.heroId][this.skillSlotIndex] > -1) {
                            if (this.skillMpCosts[GameData.skillSlots[GameData.heroId][this.skillSlotIndex]] == 0) {
                                ResourceTools.drawOutlinedString(graphics, "气力消耗：全部",
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            } else {
                                ResourceTools.drawOutlinedString(graphics,
                                    "气力消耗："
                                        + this.skillMpCosts[GameData.skillSlots[GameData.heroId][this.skillSlotIndex]],
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 14 -> {
                        if (this.pointsPos != null) {
                            ResourceTools.drawOutlinedString(graphics,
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
                                if (this.gemIcons[index] != null) {
                                    graphics.setColor(this.barColors[colorIndex]);
                                    graphics.fillRect(0, currentY, ResourceTools.screenWidth, ResourceTools.fontHeight);

                                    byte statIndex;
                                    // The first two bars (命, 气) read heroStats columns 4 and 5;
                                    // the last two (攻, 防) read columns 2 and 3. Page 13 also reads
                                    // 气 from column 5.
                                    if (index < 2) {
                                        statIndex = (byte) (index + 4);
                                    } else {
                                        statIndex = index;
                                    }

                                    ResourceTools.drawOutlinedString(graphics,
                                        this.statNames[index] + GameData.heroStats[GameData.heroId][statIndex] + "+" + GameData.statTotals[index],
                                        0, currentY, 0, 16777215, (byte) 20);
                                    graphics.drawImage(this.gemIcons[index],
                                        this.barPos[0], currentY, 20);
                                    graphics.setColor(this.barColors[colorIndex + 1]);
                                    statIndex = (byte) (index < 2 ? index + 4 : index);
                                    // The percentage is taken before scaling, using integer
                                    // division. Example: stat 50, cap 200, bar width 80 gives
                                    // 50*100/200 = 25, then 25*80/100 = 20 pixels. statCaps[index]
                                    // must be nonzero.
                                    short barWidth = (short) (GameData.heroStats[GameData.heroId][statIndex] * 100
                                        / this.statCaps[index] * this.barBounds[1] / 100);
                                    // A stat above its cap would overrun the outline, so the fill
                                    // is clamped to the full bar width.
                                    if (barWidth > this.barBounds[1]) {
                                        barWidth = this.barBounds[1];
                                    }

                                    graphics.drawRect(this.barBounds[0],
                                        currentY + 2, this.barBounds[1], ResourceTools.fontHeight - 4);
                                    graphics.fillRect(this.barBounds[0],
                                        currentY + 2, barWidth, ResourceTools.fontHeight - 4);
                                }

                                ++index;
                                // Each stat uses two barColors entries: 2*i for the row background
                                // and 2*i+1 for the bar. Four stats need entries 0..7.
                                colorIndex += 2;
                                currentY += ResourceTools.fontHeight + this.barPos[2];
                            }

                            if (this.gemIcons[5] != null) {
                                graphics.drawImage(this.gemIcons[5],
                                    this.barPos[0] - 1, this.barBottomY - 1, 20);
                            }
                        }

                        ResourceTools.drawOutlinedString(graphics,
                            this.statusText, this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        paintSoftKeys(graphics);
                    }
                    case 15 -> {
                        if (this.pointsPos != null) {
                            ResourceTools.drawOutlinedString(graphics,
                                "点数: " + GameData.points,
                                this.pointsPos[0], this.pointsPos[1], 0, 16777215, (byte) 20);
                        }

                        if (this.buyOptions != null && this.optionXY != null) {
                            short posY = this.optionXY[1];
                            // Three-row carousel: previous, selected, next. The previous item
                            // wraps to the last entry and the next wraps to the first.
                            if (this.coinCount - 1 < 0) {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.buyOptions[this.buyOptions.length - 1],
                                    this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            } else {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.buyOptions[this.coinCount - 1],
                                    this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            }
                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            // listColors is indexed by coinCount, so buyOptions can have at most
                            // 11 entries.
                            graphics.setColor(this.listColors[this.coinCount]);
                            graphics.fillRect(0, posY, ResourceTools.screenWidth, ResourceTools.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ResourceTools.screenWidth - 1, ResourceTools.fontHeight);
                            ResourceTools.drawOutlinedString(graphics,
                                ">> " + this.buyOptions[this.coinCount] + " <<",
                                this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            // Next entry, wrapping from the last to the first.
                            if (this.coinCount + 1 >= this.buyOptions.length) {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.buyOptions[0],
                                    this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            } else {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.buyOptions[this.coinCount + 1],
                                    this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            }
                        }

                        if (this.descriptions != null) {
                            ResourceTools.drawOutlinedString(graphics,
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
                                ResourceTools.drawOutlinedString(graphics, this.currentText[index], GameData.textLayout[0], posY, 0, 16777215, (byte) 17);
                                ++index;
                                posY += ResourceTools.fontHeight + GameData.textLayout[2];
                            }
                        }

                        paintSoftKeys(graphics);
                    }
                    case 19 -> {
                        if (this.optionXY != null) {
                            short posY = this.optionXY[1];

                            // Previous entry, wrapping from the first to the last.
                            if ((index = (byte) (this.unlockIndex - 1)) < 0) {
                                index = (byte) (this.unlockOptions.length - 1);
                            }
                            ResourceTools.drawOutlinedString(graphics,
                                this.unlockOptions[index],
                                this.optionXY[0] - (ResourceTools.charWidth << 2), posY, 0, 16777215, (byte) 20);

                            String stateText;
                            if (GameData.unlocked[index]) {
                                stateText = ":已解锁";
                            } else {
                                stateText = ":未解锁";
                            }

                            ResourceTools.drawOutlinedString(graphics, stateText, this.optionXY[0], posY, 0, 16777215, (byte) 20);

                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            // colorPalette and highlightColors are indexed by unlockIndex, so
                            // unlockOptions can have at most 5 entries. GameData.unlocked uses the
                            // same indices.
                            graphics.setColor(this.colorPalette[this.unlockIndex]);
                            graphics.fillRect(0, posY, ResourceTools.screenWidth >> 1, ResourceTools.fontHeight);
                            // Only a locked entry gets the highlight colour on its right half; an
                            // unlocked one keeps the palette colour across the full bar.
                            if (!GameData.unlocked[this.unlockIndex]) {
                                graphics.setColor(this.highlightColors[this.unlockIndex]);
                            }

                            graphics.fillRect(ResourceTools.screenWidth >> 1, posY, ResourceTools.screenWidth >> 1, ResourceTools.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ResourceTools.screenWidth - 1, ResourceTools.fontHeight);
                            ResourceTools.drawOutlinedString(graphics, ">>", 2, posY, 0, 16777215, (byte) 20);
                            ResourceTools.drawOutlinedString(graphics, "<<", ResourceTools.screenWidth - 2, posY, 0, 16777215, (byte) 24);
                            ResourceTools.drawOutlinedString(graphics,
                                this.unlockOptions[this.unlockIndex],
                                this.optionXY[0] - (ResourceTools.charWidth << 2), posY, 0, 16777215, (byte) 20);
                            if (GameData.unlocked[this.unlockIndex]) {
                                stateText = ":已解锁";
                            } else {
                                stateText = ":未解锁";
                            }

                            ResourceTools.drawOutlinedString(graphics, stateText, this.optionXY[0], posY, 0, 16777215, (byte) 20);

                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            if ((index = (byte) (this.unlockIndex + 1)) >= this.unlockOptions.length) {
                                index = 0;
                            }

                            ResourceTools.drawOutlinedString(graphics,
                                this.unlockOptions[index],
                                this.optionXY[0] - (ResourceTools.charWidth << 2), posY, 0, 16777215, (byte) 20);

                            if (GameData.unlocked[index]) {
                                stateText = ":已解锁";
                            } else {
                                stateText = ":未解锁";
                            }

                            ResourceTools.drawOutlinedString(graphics, stateText, this.optionXY[0], posY, 0, 16777215, (byte) 20);
                        }

                        if (this.tipLines != null) {
                            ResourceTools.drawOutlinedString(graphics,
                                this.tipLines[this.unlockIndex],
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 23 -> {
                        if (this.gemNames != null && this.optionXY != null) {
                            short posY = this.optionXY[1];
                            // Both icon columns are placed from the width of gemNames[0], so every
                            // name is assumed to be about that long. Example: a 2-character name
                            // at charWidth 12 gives a half-width of 12, plus 5 pixels of margin.
                            short leftIconX = (short) (this.optionXY[0] - (this.gemNames[0].length() * ResourceTools.charWidth >> 1) - this.gemIcons[0].getWidth() - 5);
                            short rightIconX = (short) (this.optionXY[0] + (this.gemNames[0].length() * ResourceTools.charWidth >> 1) + 5);
                            if (this.gemChoice - 1 < 0) {
                                index = (byte) (this.gemNames.length - 1);
                            } else {
                                index = (byte) (this.gemChoice - 1);
                            }

                            ResourceTools.drawOutlinedString(graphics, this.gemNames[index], this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            graphics.drawImage(this.gemIcons[index], leftIconX, posY, 20);
                            graphics.drawImage(this.gemIcons[index], rightIconX, posY, 20);
                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            // gemChoice<<1 picks the background colour paired with that gem type
                            // in barColors.
                            graphics.setColor(this.barColors[this.gemChoice << 1]);
                            graphics.fillRect(0, posY, ResourceTools.screenWidth, ResourceTools.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ResourceTools.screenWidth - 1, ResourceTools.fontHeight);
                            ResourceTools.drawOutlinedString(graphics,
                                ">> " + this.gemNames[this.gemChoice] + " <<",
                                this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            graphics.drawImage(this.gemIcons[this.gemChoice], 0, posY, 20);
                            graphics.drawImage(this.gemIcons[this.gemChoice],
                                ResourceTools.screenWidth - this.gemIcons[this.gemChoice].getWidth(), posY, 20);
                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            if (this.gemChoice + 1 >= this.gemNames.length) {
                                index = 0;
                            } else {
                                index = (byte) (this.gemChoice + 1);
                            }

                            ResourceTools.drawOutlinedString(graphics, this.gemNames[index], this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            graphics.drawImage(this.gemIcons[index], leftIconX, posY, 20);
                            graphics.drawImage(this.gemIcons[index], rightIconX, posY, 20);
                        }

                        if (this.gemDescs != null) {
                            ResourceTools.drawOutlinedString(graphics,
                                this.gemDescs[this.gemChoice],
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
                            if (GameData.gemBag[GameData.heroId][this.bagCursor] > -1) {
                                short posY;
                                // The gem bag is 3 rows of 4. Cursor 0..3 is row 0, 4..7 row 1, 8
                                // and above row 2; the highlight strip goes on the cursor's row.
                                if (this.bagCursor < 4) {
                                    posY = this.bagBounds[5];
                                } else if (this.bagCursor > 3 && this.bagCursor < 8) {
                                    posY = (short) (this.bagBounds[5]
                                        + this.gemIcons[5].getHeight());
                                } else {
                                    posY = (short) (this.bagBounds[5] + (this.gemIcons[5].getHeight() << 1));
                                }

                                // The strip colour is the background entry for the gem type, at
                                // barColors[2*type].
                                graphics.setColor(this.barColors[GameData.gemBag[GameData.heroId][this.bagCursor] << 1]);
                                graphics.fillRect(0, posY, ResourceTools.screenWidth, this.gemIcons[5].getHeight());
                            }

                            if (this.gemIcons[5] != null) {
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
                                        graphics.drawImage(this.gemIcons[5], posX, posY, 20);
                                        if (GameData.gemBag[GameData.heroId][slot] > -1) {
                                            graphics.drawImage(this.gemIcons[GameData.gemBag[GameData.heroId][slot]], posX + 1, posY + 1, 20);
                                        }

                                        if (slot == this.bagCursor) {
                                            markX = posX;
                                            markY = posY;
                                        }

                                        ++slot;
                                        ++column;
                                        posX = (short) (posX + this.gemIcons[5].getWidth());
                                    }

                                    ++index;
                                    posX = this.bagBounds[4];
                                    posY = (short) (posY + this.gemIcons[5].getHeight());
                                }

                                // markX and markY stay at 0 if bagCursor matches none of the 12
                                // cells.
                                graphics.setColor(16711680);
                                graphics.drawRect(markX, markY, this.gemIcons[5].getWidth(), this.gemIcons[5].getHeight());
                                graphics.drawRect(markX + 2, markY + 2,
                                    this.gemIcons[5].getWidth() - 4, this.gemIcons[5].getHeight() - 4);
                                graphics.setColor(10135730);
                                // posY now sits below the last row, so this separator closes the
                                // grid.
                                graphics.fillRect(this.bagBounds[0],
                                    posY + 2, this.bagBounds[2], 2);
                            }
                        }

                        // gemBag value -1 means an empty slot. A positive gemBonus entry is
                        // appended to the description.
                        if (this.gemDescs != null && GameData.gemBag[GameData.heroId][this.bagCursor] != -1) {
                            if (GameData.gemBonus[GameData.heroId][this.bagCursor] > 0) {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.gemDescs[GameData.gemBag[GameData.heroId][this.bagCursor]]
                                        + GameData.gemBonus[GameData.heroId][this.bagCursor],
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            } else {
                                ResourceTools.drawOutlinedString(graphics,
                                    this.gemDescs[GameData.gemBag[GameData.heroId][this.bagCursor]],
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            }
                        } else {
                            ResourceTools.drawOutlinedString(graphics, "无宝石！",
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 28 -> {
                        if (this.skillNames != null) {
                            short posY = this.optionXY[1];

                            if (this.skillShopIndex - 1 < 0) {
                                index = (byte) (this.skillNames.length - 1);
                            } else {
                                index = (byte) (this.skillShopIndex - 1);
                            }

                            ResourceTools.drawOutlinedString(graphics,
                                this.skillNames[index], this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            // skillColors is indexed by skillShopIndex, so skillNames can have at most 20
                            // entries.
                            graphics.setColor(this.skillColors[this.skillShopIndex]);
                            graphics.fillRect(0, posY, ResourceTools.screenWidth, ResourceTools.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ResourceTools.screenWidth - 1, ResourceTools.fontHeight);
                            ResourceTools.drawOutlinedString(graphics,
                                ">> " + this.skillNames[this.skillShopIndex] + " <<",
                                this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            if (this.skillShopIndex + 1 >= this.skillNames.length) {
                                index = 0;
                            } else {
                                index = (byte) (this.skillShopIndex + 1);
                            }

                            ResourceTools.drawOutlinedString(graphics,
                                this.skillNames[index], this.optionXY[0], posY, 0, 16777215, (byte) 17);
                        }

                        if (GameData.skillLearned != null) {
                            if (GameData.skillLearned[GameData.heroId][this.skillShopIndex]) {
                                ResourceTools.drawOutlinedString(graphics,
                                    "已习得！",
                                    this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                            } else {
                                ResourceTools.drawOutlinedString(graphics,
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

                        if (this.gemIcons[5] != null && this.falchionPositions != null) {
                            short startX = (short) (this.falchionPositions[0] + this.falchionPositions[2]);

                            for (index = 0; index < GameData.weaponGems[GameData.heroId][this.gridCursorIndex][0]; ++index) {
                                graphics.drawImage(this.gemIcons[5],
                                    startX, this.falchionPositions[1] + this.falchionPositions[3], 20);
                                if (GameData.weaponGems[GameData.heroId][this.gridCursorIndex][index + 1] > -1) {
                                    graphics.drawImage(this.gemIcons[GameData.weaponGems[GameData.heroId][this.gridCursorIndex][index + 1]],
                                        startX + 1, this.falchionPositions[1] + this.falchionPositions[3] + 1, 20);
                                }
                                startX = (short)
                                    (startX + (this.falchionPositions[2] + this.gemIcons[5].getWidth()));
                            }

                            // The selection frame is drawn only when the slot has more than one
                            // socket. Its x repeats the spacing used by the socket loop above.
                            if (GameData.weaponGems[GameData.heroId][this.gridCursorIndex][0] > 1) {
                                startX = (short) (this.falchionPositions[0] + this.falchionPositions[2]
                                    + this.gemSlot
                                    * (this.falchionPositions[2] + this.gemIcons[5].getWidth()));
                                graphics.setColor(16711680);
                                graphics.drawRect(startX - 2,
                                    this.falchionPositions[1] + this.falchionPositions[3] - 2,
                                    this.gemIcons[5].getWidth() + 4,
                                    this.gemIcons[5].getHeight() + 4);
                                graphics.drawRect(startX, this.falchionPositions[1] + this.falchionPositions[3],
                                    this.gemIcons[5].getWidth(), this.gemIcons[5].getHeight());
                            }
                        }

                        ResourceTools.drawOutlinedString(graphics,
                            "是否镶嵌宝石？", ResourceTools.screenWidth >> 1, 0, 0, 16777215, (byte) 17);
                        // The selected socket's gem id sits at gemSlot+1 and its level at
                        // gemSlot+5, matching the socket row layout.
                        if (this.gemDescs != null
                            && GameData.weaponGems[GameData.heroId][this.gridCursorIndex][this.gemSlot + 1] > -1) {
                            ResourceTools.drawOutlinedString(graphics,
                                this.gemDescs[GameData.weaponGems[GameData.heroId][this.gridCursorIndex][this.gemSlot + 1]]
                                    + GameData.weaponGems[GameData.heroId][this.gridCursorIndex][this.gemSlot + 5],
                                this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }

                        paintSoftKeys(graphics);
                    }
                    case 34 -> {
                        if (this.skillNames != null) {
                            short posY = this.optionXY[1];
                            // Carousel over skillChoices, wrapping at both ends. A -1 id is
                            // shown as the unequip option. skillColors is indexed by position, so it
                            // needs at least as many entries as skillChoices.
                            if (this.skillChoice - 1 < 0) {
                                index = (byte) (this.skillChoices.length - 1);
                            } else {
                                index = (byte) (this.skillChoice - 1);
                            }

                            graphics.setColor(this.skillColors[index]);
                            graphics.fillRect(0, posY, ResourceTools.screenWidth, ResourceTools.fontHeight);

                            String skillText;
                            if (this.skillChoices[index] > -1) {
                                skillText = this.skillNames[this.skillChoices[index]];
                            } else {
                                skillText = "卸载技能";
                            }

                            ResourceTools.drawOutlinedString(graphics, skillText, this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            graphics.setColor(this.skillColors[this.skillChoice]);
                            graphics.fillRect(0, posY, ResourceTools.screenWidth, ResourceTools.fontHeight);
                            graphics.setColor(16777215);
                            graphics.drawRect(0, posY, ResourceTools.screenWidth - 1, ResourceTools.fontHeight);
                            if (this.skillChoices[this.skillChoice] > -1) {
                                skillText = this.skillNames[this.skillChoices[this.skillChoice]];
                            } else {
                                skillText = "卸载技能";
                            }

                            ResourceTools.drawOutlinedString(graphics,
                                ">> " + skillText + " <<", this.optionXY[0], posY, 0, 16777215, (byte) 17);
                            posY = (short) (posY + (ResourceTools.fontHeight + this.optionXY[2]));
                            if (this.skillChoice + 1 >= this.skillChoices.length) {
                                index = 0;
                            } else {
                                index = (byte) (this.skillChoice + 1);
                            }

                            graphics.setColor(this.skillColors[index]);
                            graphics.fillRect(0, posY, ResourceTools.screenWidth, ResourceTools.fontHeight);
                            if (this.skillChoices[index] > -1) {
                                skillText = this.skillNames[this.skillChoices[index]];
                            } else {
                                skillText = "卸载技能";
                            }

                            ResourceTools.drawOutlinedString(graphics, skillText, this.optionXY[0], posY, 0, 16777215, (byte) 17);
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
                            ResourceTools.drawOutlinedString(graphics,
                                "战斗胜利！", ResourceTools.screenWidth >> 1, 60, 0, 16777215, (byte) 17);
                        }

                        if (this.resultMessage != null) {
                            ResourceTools.drawOutlinedString(graphics,
                                this.resultMessage, this.infoPos[0], this.infoPos[1], 12500670, 0, (byte) 17);
                        }
                    }
                    // Without the thumbnail a plain victory screen is drawn, with its confirm and
                    // cancel labels swapped to match the soft key layout.
                    case 37 -> {
                        if (this.thumbImage != null) {
                            graphics.drawImage(this.thumbImage, ResourceTools.screenWidth >> 1, 0, 17);
                        } else {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                            ResourceTools.drawOutlinedString(graphics, "战役胜利！",
                                ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 16777215, (byte) 17);
                            if (ResourceTools.softKeysSwapped == 0) {
                                ResourceTools.drawOutlinedString(graphics, "确定", 0,
                                    ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 16777215, (byte) 20);
                                ResourceTools.drawOutlinedString(graphics, "取消",
                                    ResourceTools.screenWidth - (ResourceTools.charWidth << 1), ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 16777215, (byte) 20);
                            } else {
                                ResourceTools.drawOutlinedString(graphics, "取消", 0,
                                    ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 16777215, (byte) 20);
                                ResourceTools.drawOutlinedString(graphics, "确定",
                                    ResourceTools.screenWidth - (ResourceTools.charWidth << 1), ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 16777215, (byte) 20);
                            }
                        }
                    }
                    case 38 -> {
                        if (this.thumbImage != null) {
                            graphics.drawImage(this.thumbImage, ResourceTools.screenWidth >> 1, 0, 17);
                        }

                        if (this.resultLayout != null) {
                            // resultLayout[1] is the first row's y, [2] the column width and [3]
                            // the extra row gap. resultRowXs supplies each row's x and sets the row
                            // count.
                            short posY = this.resultLayout[1];
                            index = 0;

                            while (index < this.resultRowXs.length) {
                                short posX = this.resultRowXs[index];
                                ResourceTools.drawOutlinedString(graphics, this.statLabels[index],
                                    this.resultRowXs[index], posY, 0, 16773828, (byte) 20);
                                posX = (short) (posX + this.resultLayout[2]);
                                // Only the first basicStats.length rows have a raw count; row 2 is
                                // counted in 座 and the rest in 人.
                                if (index < this.basicStats.length) {
                                    String unit;
                                    if (index == 2) {
                                        unit = "座";
                                    } else {
                                        unit = "人";
                                    }

                                    ResourceTools.drawOutlinedString(graphics,
                                        this.basicStats[index] + unit,
                                        posX, posY, 0, 16773828, (byte) 20);
                                }

                                posX = (short) (posX + this.resultLayout[2]);
                                // Row 4 shows the difficulty multiplier and the last row shows the
                                // shownPoints; every other row shows its computedStats value.
                                if (index != 4 && index != this.computedStats.length - 1) {
                                    ResourceTools.drawOutlinedString(graphics,
                                        this.computedStats[index] + "点",
                                        posX, posY, 0, 16773828, (byte) 20);
                                } else if (index == this.computedStats.length - 1) {
                                    ResourceTools.drawOutlinedString(graphics,
                                        this.shownPoints + "点",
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
                                    ResourceTools.drawOutlinedString(graphics, multText, posX, posY, 0, 16773828, (byte) 20);
                                }
                                ++index;
                                posY += ResourceTools.fontHeight + this.resultLayout[3];
                            }
                        }
                    }
                    // Shows the remaining delayTicks as a number.
                    case 48, 51 -> ResourceTools.drawOutlinedString(graphics, "" + this.delayTicks,
                        this.messagePos[0], this.messagePos[1], 0, 16777215, (byte) 17);
                    case 53 -> {
                        // settingsPage selects the settings page: 1 is the option list, 2 the list
                        // menu, 3 the confirmation.
                        switch (this.settingsPage) {
                            case 1 -> {
                                String value = null;
                                short posY = this.aboutRegion[1];

                                for (index = 0; index < this.optionCount; ++index) {
                                    switch (index) {
                                        // This list has no value text for its first option, unlike
                                        // state 5 which shows the difficulty there.
                                        case 0 -> value = "";
                                        case 1 -> value = GameData.keySettingNames[this.keySettingChoice];
                                        case 2 -> value = GameData.musicSettingNames[this.musicSettingChoice];
                                    }

                                    int color;
                                    if (index == this.settingIndex) {
                                        color = 16777215;
                                    } else {
                                        color = 12698049;
                                    }

                                    ResourceTools.drawOutlinedString(graphics,
                                        GameData.optionLabels[index] + value,
                                        ResourceTools.screenWidth >> 1, posY, 0, color, (byte) 17);
                                    // Spare height in aboutRegion is shared evenly between the
                                    // options. Example: region 60..220, 3 options, font 16 gives
                                    // (160 - 48) / 3 = 37, so rows are 53 pixels apart.
                                    posY += (this.aboutRegion[3] - this.aboutRegion[1] - this.optionCount * ResourceTools.fontHeight) / this.optionCount + ResourceTools.fontHeight;
                                }
                            }
                            case 2 -> {
                                if (this.listMenu != null) {
                                    this.listMenu.paintClipped(graphics);
                                }
                                if (this.hintVisible) {
                                    ResourceTools.drawOutlinedString(graphics, "<< >>",
                                        ResourceTools.screenWidth >> 1, ResourceTools.screenHeight - ResourceTools.fontHeight, 16777215, 0, (byte) 17);
                                }
                            }
                            case 3 -> ResourceTools.drawOutlinedString(graphics, "设置成功！",
                                this.messagePos[0], this.messagePos[1], 0, 16777215, (byte) 17);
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
                        ResourceTools.drawOutlinedString(graphics, "<< >>",
                            ResourceTools.screenWidth >> 1, ResourceTools.screenHeight - ResourceTools.fontHeight, 16777215, 0, (byte) 17);
                        paintSoftKeys(graphics);
                    }
                }
            }
            // The list goes first so the animation and soft keys are painted over it.
            case 4, 6 -> {
                if (this.listMenu != null) {
                    this.listMenu.paintClipped(graphics);
                }
                if (this.startAnim != null) {
                    this.startAnim.draw(graphics);
                }
                paintAnimation(graphics);
                paintSoftKeys(graphics);
            }
            case 5 -> {
                switch (this.settingsPage) {
                    case 1 -> {
                        String value = null;
                        short posY = this.aboutRegion[1];

                        for (byte index = 0; index < this.optionCount; ++index) {
                            switch (index) {
                                case 0 -> value = this.difficultyNames[this.difficultyChoice];
                                case 1 -> value = GameData.keySettingNames[this.keySettingChoice];
                                case 2 -> value = GameData.musicSettingNames[this.musicSettingChoice];
                            }

                            int color;
                            if (index == this.settingIndex) {
                                color = 16777215;
                            } else {
                                color = 12698049;
                            }

                            ResourceTools.drawOutlinedString(
                                graphics,
                                this.settingLabels[index] + value,
                                ResourceTools.screenWidth >> 1, posY, 0, color, (byte) 17
                            );
                            posY += (this.aboutRegion[3] - this.aboutRegion[1] - this.optionCount * ResourceTools.fontHeight) / this.optionCount + ResourceTools.fontHeight;
                        }
                    }
                    case 2 -> {
                        if (this.listMenu != null) {
                            this.listMenu.paintClipped(graphics);
                        }
                    }
                    case 3 -> ResourceTools.drawOutlinedString(graphics, "设置成功！",
                        this.messagePos[0], this.messagePos[1], 0, 16777215, (byte) 17);
                }
                // In state 5 the soft keys are drawn before startAnim and the bobbing image, so
                // those are painted over them.
                paintSoftKeys(graphics);
                if (this.startAnim != null) {
                    this.startAnim.draw(graphics);
                }
                paintAnimation(graphics);
            }
            case 7 -> {
                if (this.hintImage != null) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
                    graphics.drawImage(this.hintImage,
                        ResourceTools.screenWidth - this.hintImage.getWidth() >> 1,
                        ResourceTools.screenHeight - this.hintImage.getHeight() >> 1, 20);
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
                    for (byte index = 0; index < this.currentText.length; posY += ResourceTools.fontHeight + GameData.textLayout[2]) {
                        ResourceTools.drawOutlinedString(graphics, this.currentText[index], GameData.textLayout[0], posY, 0, 16777215, (byte) 17);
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
     * it indexes interludeEffects and frameImages at command-1.
     */
    private void paintAnimation(Graphics graphics) {
        if (this.frameImages != null && this.animCounters != null && this.interludeEffects != null) {

            // Mode 1 bobs the image up and down, mode 2 slides it across the screen.
            if (this.interludeEffects[this.command - 1] == 1) {
                // animCounters[0] counts paints up to animCounters[1]. Each time it reaches it,
                // the phase moves on: phases 1 and 2 move down one pixel and 3 and 4 move back up,
                // so y returns to its start every four steps.
                if (this.interludeSlidePhase == 0) {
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
            } else if (this.interludeEffects[this.command - 1] == 2
                    && this.interludeSlidePhase == 0) {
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
                            if (this.animPos[0] + this.frameImages[0].getWidth() == ResourceTools.screenWidth) {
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
        if (ResourceTools.softKeysSwapped == 0) {
            if (this.yesImage != null) {
                graphics.drawImage(this.yesImage,
                    0, ResourceTools.screenHeight - this.yesImage.getHeight(), 20);
            }

            if (this.noImage != null) {
                graphics.drawImage(this.noImage,
                    ResourceTools.screenWidth - this.noImage.getWidth(), ResourceTools.screenHeight - this.noImage.getHeight(), 20);
            }
        } else {
            if (this.noImage != null) {
                graphics.drawImage(this.noImage,
                    0, ResourceTools.screenHeight - this.noImage.getHeight(), 20);
            }

            if (this.yesImage != null) {
                graphics.drawImage(this.yesImage,
                    ResourceTools.screenWidth - this.yesImage.getWidth(), ResourceTools.screenHeight - this.yesImage.getHeight(), 20);
            }
        }

    }
}
