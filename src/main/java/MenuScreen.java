import javax.microedition.lcdui.Image;

public final class MenuScreen
{
	private byte state;

	private byte subState;

	public byte nextScreen;

	private byte cursorIndex;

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

	private final int[] buttonColors =
	{ 0xFFF799, 0xFFD050, 0xFF9D1E };

	private final int[] colors =
	{ 0xD03999, 0xB92C2C, 0xCA901F, 0x60D2C1, 0x215CA4, 0x4BAF37, 0x6942B0, 0xB92C2C, 0xCA901F,
			0x60D2C1, 0x215CA4, 0x4BAF37, 0x6942B0, 0xB92C2C, 0xCA901F, 0x60D2C1, 0x215CA4,
			0x4BAF37, 0x6942B0, 0xBEBEBE };

	private final String[] statLabels =
	{ "杀敌：", "斩将：", "夺阵：", "全区域占领：", "难度倍率：", "获得点数：" };

	private final byte[] costValues =
	{ 0x1, 0x14, 0xA, 0x64 };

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

	private byte interludeIndex;

	private byte heroSlots;

	private byte animStopped;

	private short clipWidth;

	private short clipHeight;

	private short[] overlayPos;

	private short frameCounter;

	private boolean dialogOpen;

	private byte command;

	private byte[] cursorPos2 =
	{ 0x0, 0x0 };

	private byte[][] mapGrid;

	private byte[] cellStep;

	private byte[][] battleGrid;

	private AnimatedSprite dialogWidget;

	private AnimatedSprite menuPanel;

	private byte animPhase;

	private byte count;

	private byte menuIndex;

	private byte[] cellBase;

	private byte frameCounter2;

	private String[] cellNames;

	private byte menuItemCount;

	private boolean inputEnabled;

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

	private byte tickCounter;

	private byte animTick;

	private AnimatedSprite flagAnim;

	private Image bannerImage;

	private short[][] pointTable;

	private byte[] rowFlags;

	private short[] flagXY;

	private byte[][] flagStates;

	private byte flagInterval;

	private byte battleTimer;

	private byte currentStage;

	private byte columnCount;

	private Image enemyImage;

	private short[] markerXY;

	private byte animStep;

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

	private short[] kingdomXY;

	private Image menuImage;

	private short[] emptyMessagePos;

	private String[] listItems;

	private Image arrowImage;

	private Image bgImage;

	private byte[][] enemyCoords;

	private Image thumbImage;

	private byte[][] heroSuffix;

	private String[] heroNames2;

	private String flashMessage;

	private boolean flashVisible;

	private Image[] iconImages;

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

	private short[] coinXY;

	private byte coinCount;

	private String[] descriptions;

	private short[] barXY;

	private String[] businessInfos;

	private String[] currentText;

	private String[] unlockOptions;

	private String[] tipLines;

	private byte inputState;

	private Image[] iconImages2;

	private short[] bagPositions;

	private byte gridCursorIndex;

	private boolean paused;

	private String weaponName;

	private short randomDamage;

	private byte weaponLevel;

	private byte levelCount;

	private short[] statCaps;

	private String[] gemNames;

	private byte alertState;

	private byte damageValue;

	private boolean gemAcquired;

	private String[] gemDescs;

	private short[] bagBounds;

	private byte bagCursor;

	private String[] skillNames;

	private short[] keyXY;

	private byte gridSize;

	private byte gridRow;

	private byte gridCol;

	private byte[] equippedSkillIds;

	private byte choiceIndex;

	private AnimatedSprite animator;

	private byte prevueTime;

	private byte animCycle;

	private byte currentPlayerId;

	private Image titleImage;

	private short[] titleXY;

	private Image startImage;

	private short[] startPos;

	private String dialogText;

	private Image logoImage;

	private byte[] inputBuffer;

	private short[] resultBuffer;

	private short[] basicStats;

	private short[] computedStats;

	private byte index;

	private byte readIndex;

	private short bonus;

	private byte bonusCount;

	private boolean confirmed;

	private boolean cancelled;

	private byte[][] storyHeroes;

	private Image avatarImage;

	private short[] avatarPos;

	private String[] pageTitles;

	private short[] clipRect;

	private short pageWidth;

	private byte[] pageFlags;

	private byte[] storyGrid;

	private AnimatedSprite detailWidget;

	private byte savedState;

	private boolean finished = false;

	private byte mode;

	private AnimatedSprite avatarAnim;

	private short[] cornerXY;

	private byte cornerFrame;

	private Image cornerImage;

	private boolean optionChanged = false;

	private byte optionIndex;

	private SoundPlayer soundPlayer;

	private byte soundState;

	private Image hintImage;

	private boolean hintShown;

	public MenuScreen()
	{
		state = -3;
		cursorIndex = 0x0;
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
			GameData.record = GameData.loadRecord();
		}
		GameData.initialize();
		if (GameData.soundPlayer != null)
		{
			// Menu music starts only when a sound player exists; without one the menu stays
			// silent.
			GameData.soundPlayer.play(GameData.musicId, -0x1);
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
		avatarImage = null;
		detailWidget = null;
	}

	private void releaseSprites()
	{
		hintImage = null;
		startImage = null;
		animator = null;
		if (frameImages != null)
		{
			for (byte idx = 0x0; idx < frameImages.length; idx++)
			{
				frameImages[idx] = null;
			}
			frameImages = null;
		}
		backgroundImage = null;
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
		flagAnim = null;
	}

	private void releaseImages()
	{
		bannerImage = null;
		enemyImage = null;
		backdropImage = null;
		falchionImage = null;
		bookImage = null;
		gridTileImage = null;
		gridSelectImage = null;
		cursorImage = null;
		menuImage = null;
		arrowImage = null;
		bgImage = null;
		thumbImage = null;
		cornerImage = null;
		avatarAnim = null;
		dialogWidget = null;
		if (iconImages != null)
		{
			for (byte idx = 0x0; idx < iconImages.length; idx++)
			{
				iconImages[idx] = null;
			}
			iconImages = null;
		}
		if (iconImages2 != null)
		{
			for (byte idx = 0x0; idx < iconImages2.length; idx++)
			{
				iconImages2[idx] = null;
			}
			iconImages2 = null;
		}
		titleImage = null;
		logoImage = null;
		// The per-screen data arrays and the list menu are also dropped here, so they must be
		// rebuilt after the next load.
		cursorPos = null;
		heroSuffix = null;
		cellCode = null;
		enemyCoords = null;
		battleGrid = null;
		cellNames = null;
		listItems = null;
		listMenu = null;
	}

	/** Loads the main menu resources, one step per call. */
	private void loadPhaseOne()
	{
		switch (cursorIndex)
		{
		case 0x0:
			inputEnabled = false;
			LoadingScreen.load(false);
			ResourceTools.flagSet = true;
			break;

		case 0x1:
			// This step drops the image arrays and images left by the battle screens but keeps the
			// menu sprites, interlude frames and word strip. Steps 4 and 7 reload only the fields
			// that are still null.
			if (detailWidget != null)
			{
				detailWidget = null;
			}
			releaseImageArrays();
			releaseImages();
			detailWidget = null;
			break;

		case 0x3:
			if (finished)
			{
				GameData.saveRecord();
				finished = false;
			}
			break;

		case 0x4:
			// The start animation is built only while running and not yet created. In every other
			// case, including when the animator already exists, the static word3 image is loaded.
			// The first run asks for frame argument 0, later runs for 1.
			if (ResourceTools.running && animator == null)
			{
				if (GameData.firstRun)
				{
					animator = ResourceTools
							.createSpriteFromPaths(true, "/start.ani", "/", 0x0, 0x0, 0x0, 0x0);
				}
				else
				{
					animator = ResourceTools.createSpriteFromPaths(true, "/start.ani", "/", 0x1, 0x0, 0x0, 0x0);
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
			if (backgroundImage == null)
			{
				backgroundImage = ResourceTools.loadImage("/word1.ps");
				if (backgroundImage == null)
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
			if (backgroundImage != null)
			{
				clipWidth = (short) backgroundImage.getWidth();
				clipHeight = (short) backgroundImage.getHeight();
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
				dialogOpen = false;
			}
			else
			{
				dialogOpen = true;
			}
			break;

		case 0x7:
			String text;
			if ((text = ResourceTools.readTextResource("/txt/gameData.txt")) != null)
			{
				if (GameData.businessXY == null
						&& (GameData.businessXY = ResourceTools.getShortArray(text, "businessXY")) == null)
				{
					ResourceTools.log("***MENU类GameData.business_XY为空***");
				}
				mode = ResourceTools.getByte(text, "mode");
				// gameScore is read only while it is still -1, and businessXY only while it is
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
				if (animator == null)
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
								0x0, (int) wordAni[0x0], (int) wordAni[0x1]);
					}
					if (menuPanel == null)
					{
						ResourceTools.log("***MENU类wordANI为空***");
					}
				}
				animPhase = ResourceTools.getByte(text, "wordInterval");
				if (animPhase <= 0x0)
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
					if (animSequence == null)
					{
						animSequence = ResourceTools.getByteArray(text, "type");
						if (animSequence == null)
						{
							ResourceTools.log("***MENU类interlude_Effect为空***");
						}
					}
					heroSlots = ResourceTools.getByte(text, "interludeSpeed");
					// The row count is half of playerLevel divided by interludeSpeed, stored in a
					// byte. For example, playerLevel 240 and speed 6 give 120 / 6 = 20. An
					// interludeSpeed of 0 throws ArithmeticException here, before the check below
					// runs, and results above 127 wrap when narrowed to a byte.
					heroSlots = (byte) ((ResourceTools.playerLevel >> 0x1) / heroSlots);
					if (heroSlots <= 0x0)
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
				if (emptyMessagePos == null)
				{
					emptyMessagePos = ResourceTools.getShortArray(text, "strXY");
					if (emptyMessagePos == null)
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
			frameCounter = 0x0;
			count = 0x0;
			menuIndex = -0x1;
			command = 0x1;
			inputEnabled = true;
			animStopped = 0x0;
			interludeIndex = 0x0;
			animCycle = 0x0;
			resetMenu();
			break;

		case 0xA:
			LoadingScreen.ready = true;
			ResourceTools.flagSet = false;
			cursorIndex = -0x1;
			// firstRun is cleared on every branch, so states -2 and -1 can only be reached on the
			// first pass. Every later pass lands in state 0.
			if (ResourceTools.paused && GameData.firstRun)
			{
				GameData.firstRun = false;
				state = -0x2;
			}
			else if (animator != null && GameData.firstRun)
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
		cursorIndex++;
	}

	/** Loads the battle and hero selection resources, one step per call. */
	private void loadPhaseTwo()
	{
		switch (cursorIndex)
		{
		case 0x0:
			inputEnabled = false;
			LoadingScreen.load(false);
			ResourceTools.flagSet = true;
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
						// of playerLevel.
						heroInfoLines =
								ResourceTools.wrapText(new StringBuffer().append(infoParts[0x0]).append(cost)
										.append(infoParts[0x1]).toString(), ResourceTools.playerLevel);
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
					buyHeroOk = ResourceTools.wrapText(buyHeroInfo[0x0], ResourceTools.playerLevel);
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
			if (flagAnim == null && flagXY != null)
			{
				flagAnim = ResourceTools.createSpriteFromPaths(true, "/ani/flag.ani", "/ani/", 0x0, 0x0, 0x0,
						0x0);
				if (flagAnim == null)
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
			if (GameData.storyMode && storyHeroes == null)
			{
				String text;
				if ((text = ResourceTools.readTextResource("/txt/story.txt")) != null)
				{
					storyHeroes = ResourceTools.extractByteRows(text, "hero", "end", "=");
					if (storyHeroes == null)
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
			battleTimer = 0x0;
			currentStage = 0x0;
			countryIndex = 0x0;
			countryOffset = 0x0;
			heroSelect = 0x0;
			break;

		case 0xA:
			LoadingScreen.ready = true;
			ResourceTools.flagSet = false;
			inputEnabled = true;
			cursorIndex = -0x1;
			if (GameData.storyMode)
			{
				// In story mode, mode 3 goes to subState 1 and leaves gameMode untouched. Any
				// other mode is applied to gameMode and restarts hero selection at 0 in subState
				// 2. Outside story mode, control passes to nextScreen 1.
				if (mode == 0x3)
				{
					subState = 0x1;
				}
				else
				{
					GameData.gameMode = mode;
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
		cursorIndex++;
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

}
