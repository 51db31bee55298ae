/*
 * Runs one battle scene as a state machine: updateBattle advances loading, combat, menus and
 * purchase waits once per frame, onKeyPressed and onKeyReleased turn keys into actions or state
 * changes, and paint draws whatever the current state shows. Loading is spread over several frames
 * through subState, reading map, foreground, role, enemy and tuning text before building HUD
 * images and menu geometry. In combat, moveRole either moves the role sprite or scrolls the map
 * window, and every movement and knockback first asks the collision tests, which share the
 * pushBack field as the gap left to the obstacle. Enemies approach along one axis, then the other,
 * then roll for an attack, and hit tests compare attack and hurt boxes from the sprite sheets.
 * Each frame the draw list in sequence is rebuilt and sorted by feet depth so nearer objects paint
 * last. Stats go back to GameData through saveRoleStats on victory, quitting or giving up.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {

	/**
	 * Text anchor for centred strings; with the MIDP values TOP 16 and HCENTER 1 the sum is 17,
	 * which fits the byte type used here.
	 */
	private static final byte ANCHOR_CENTER = Graphics.TOP | Graphics.HCENTER;
	private static final byte ANCHOR_LEFT = Graphics.TOP | Graphics.LEFT;

	/**
	 * state selects the mode: 0 loading, 1 combat, 2 in-battle menu, 3 victory, 4 defeat, 5 revive
	 * offer, 6 revive wait, 7 revive result, 8 first-battle hint. While state is 0, subState
	 * counts loading frames and only the values 0, 2, 5, 6, 8 and 10 do work.
	 */
	private byte state, subState;
	private byte[][] mapData;//地图
	private Image[] mapImages;//地图图片
	/**
	 * offsetX and offsetY are the negated window position, so a window at x 80 draws the map from
	 * x -80; moveRole and pushMap keep the two pairs in step while scrolling.
	 */
	private short offsetX, offsetY;//地图左上角坐标（绘图）
	private short windowX, windowY;//窗口左上角坐标（计算）
	private short mapWidth, mapHeight;//地图宽度、高度
	private boolean scrollable;//地图是否可滚动
	private Image[] foregroundImages;//前景图
	private byte[] foregroundIndex;//前景图下标
	private boolean[] foregroundInView;//前景图是否在窗口内
	/**
	 * foregroundPos, foregroundWidth and foregroundHeight share their index with foregroundIndex,
	 * and updateForeground also reads collisionForeground with that same index for depth.
	 */
	private short[][] foregroundPos;//前景图位置
	private short[] foregroundWidth;//前景图宽度
	private short[] foregroundHeight;//前景图高度
	private short[] foregroundOffsetX;//前景左上角x坐标（绘图）
	private short[] foregroundOffsetY;//前景左上角y坐标（绘图）
	private short[][] collisionForeground;//前景碰撞
	/**
	 * Map-space rectangles {x, y, width, height} built from per-tile collision boxes when the map
	 * loads, and tested by isCollisionMapBlocked.
	 */
	private short[][] collisionMap;//自定义碰撞位置
	/**
	 * Shared output of every collision test: the signed gap in pixels from the mover to the
	 * obstacle along its direction. Callers read it right after a test returns true and use it as
	 * the shortened step.
	 */
	private byte pushBack;
	private AnimatedSprite role;//主角
	/**
	 * Key code held down in combat, read every frame by updateBattle; onKeyReleased sets it to -1
	 * only when the released key matches, and closing the menu also sets -1.
	 */
	private byte keyAction;
	/**
	 * currentAction and lastAction let setRoleAction restart an animation only when the requested
	 * sequence changes; loadLevel sets both to -1 so the first request always applies.
	 */
	private byte currentAction;
	private byte lastAction;
	private byte speed;//移动速度
	/**
	 * Direction code used everywhere: 4 is +y, 5 is -y, 6 is -x and 7 is +x. Subtracting 4 gives
	 * the offset inside each four-sequence band, so facing 6 walks with sequence 6 and stands with
	 * sequence 2.
	 */
	private byte facing;
	private byte enemyNum;//敌人数量
	/**
	 * roleVisible[0][0] decides whether the role is drawn. It is toggled every frame while
	 * invincibility blinks.
	 */
	private boolean[][] roleVisible;//主角是否显示
	private String aniPath;//主角文本路径
	/**
	 * roleAttr[0] holds 0 sequence, 1 frame, 2 screen x, 3 screen y, 4 map x, 5 map y of the feet,
	 * 6 body width and 7 body height. Width and height also size every enemy footprint and the map
	 * limits.
	 */
	private short[][] roleAttr;//主角属性
	/**
	 * enemyActive[i][0] marks an enemy as alive or spawned. enemyActive[i][2] marks it as inside
	 * the window this frame, set by updateEnemyVisibility. Only enemies with [2] set can be hit or can
	 * block movement.
	 */
	private boolean[][] enemyActive;//敌人是否活动
	private String enemyPath;//敌人文本路径
	/**
	 * enemyAttr[i] holds 0 sequence, 1 frame, 2 map x, 3 map y of the feet, 4 walk speed, 5 kind,
	 * 6 facing 4..7 and 7 troop row. Kind 1 enemies count for victory and act when the role enters
	 * their area box; kind 2 enemies keep respawning off screen and always chase.
	 */
	private short[][] enemyAttr;//敌人属性
	/**
	 * Knockback and attack-step distance in pixels from gameData.txt; -1 until loaded turns off
	 * the hit reactions that test it.
	 */
	private byte bruiseSpeed;//被打后退距离
	/**
	 * knockoutInterval is split evenly over flyCount frames, so 40 pixels over 8 frames moves 5
	 * pixels per frame during a fling.
	 */
	private byte knockoutInterval;//击飞总距离
	private byte roleCollisionH;//人物碰撞高度
	private byte flyCount;//飞行次数
	/**
	 * The knockback applied to the enemy that roleAttack is processing: bruiseSpeed, or the gap to
	 * whatever blocks that enemy.
	 */
	private byte pendingPush;
	/**
	 * attackCounter[0][1] counts the role's fling frames up to flyCount and [0][2] counts sprint
	 * frames up to sprintCount; both go back to 0 when their motion ends.
	 */
	private byte[][] attackCounter;//击飞计数和冲刺计数
	/**
	 * Row 0 is the role; the purchase refills loop over every row, but only row 0 is read in
	 * combat.
	 */
	private short[][] roleStats;//0当前血量 1当前气力 2攻击 3防御 4最大血量 5最大气力
	/**
	 * enemyState[i] holds 0 approach mode (1 horizontal first, 2 vertical first, 3 one axis done),
	 * 1 fling frame count, 2 horizontal arrived flag, 3 vertical arrived flag, 4 chosen detour
	 * direction, 5 death blink count (-1 once gone), 6 index into enemyAnims, 7 attack timer.
	 */
	private byte[][] enemyState;
	/**
	 * The layout of enemyStats[i]: 0 current HP, 2 attack, 3 defence, 4 max HP, 6 image set. Once
	 * loadLevel finishes, [6] is an index into enemyFrames or enemyCutFrames.
	 */
	private int[][] enemyStats;//敌兵属性
	/**
	 * Per-enemy cumulative thresholds for a roll of 1..100: at or below [0] nothing happens, then
	 * up to [1] a normal attack, and up to [2]..[5] the four entries of enemySkills.
	 */
	private byte[][] enemyAttackChance;//敌人攻击概率
	/**
	 * enemyPushState[i] holds 0 a flag (-1 before any hit, 0 same obstacle as last time, 1 a
	 * different one), 1 obstacle type (0 collisionMap, 1 foreground, 2 enemy) and 2 obstacle
	 * index, written by setEnemyPushState.
	 */
	private byte[][] enemyPushState;//敌人碰撞状态
	/**
	 * Extra pixels enemies keep between their footprint and the role's when they stop approaching.
	 */
	private byte range;
	/**
	 * Gates combat keys in updateBattle and menu keys in onKeyPressed; animations and menu
	 * transitions clear it and set it again when they finish.
	 */
	private boolean canAct;
	private short sleepTime;
	/**
	 * Half width and half height of the box around a kind 1 enemy; the enemy acts only while the
	 * role's body overlaps it.
	 */
	private short[] area;
	/**
	 * Enemy HP bar width and height; the red part is scaled by calcHpBarWidth.
	 */
	private byte[] hpBarSize;
	private Image[] enemyImages;//全部敌兵图片
	private Image[][] enemyFrames;//敌兵图片帧
	private Image[][] enemyCutFrames;//敌兵切图帧
	private AnimatedSprite[] enemyAnims;//全部敌兵动画
	private Image hpImage;
	private Image mpImage;
	private Image bottomImage;
	private Image menuImage;
	private Image yesImage;
	private Image noImage;
	private Image num1Image;
	private Image num2Image;
	private Image numBgImage;
	/**
	 * hpSize and mpSize hold 0 full width, 1 height and 2 the width currently shown, recomputed by
	 * drawMap each paint to clip the bar image.
	 */
	private byte[] hpSize;
	private byte[] mpSize;
	private short[] bottomPos;//底图坐标
	/**
	 * Holds the role's sequence, frame, x and y while drawMap borrows the sprite to draw the
	 * portrait, so they can be put back.
	 */
	private short[] savedRolePos;
	private byte flashCounter;//气力满闪烁计数器
	private byte blinkCounter;//低血量闪烁计数器
	/**
	 * Damage scale per skill id, with [0] used for normal attacks; calcRoleDamage and
	 * calcEnemyDamage divide by 10, so 12 means 1.2 times.
	 */
	private byte[] multiples;
	/**
	 * hudPos holds 0,1 the menu bar image, 8,9 the kill-count background at the bottom right, 10
	 * the digit x chosen each paint by digit count, and 11 the digit y.
	 */
	private short[] hudPos;//HUD位置
	private AnimatedSprite killNumAnim;
	private boolean showKillNum;
	private boolean highlightKillNum;
	private byte killNumHighlightTimer;
	/**
	 * Draw list rebuilt each frame as rows {type, index, depth}: type 0 role, 1 enemy, 2
	 * foreground. sortSequence orders it by depth so lower feet paint later.
	 */
	private short[][] sequence;//显示序列
	private byte sprintCount;//冲刺帧数
	private byte sprintDistance;//冲刺距离
	/**
	 * Power cost per skill type, indexed by the values read from GameData.skillSlots.
	 */
	private short[] mpConsume;
	/**
	 * Set when the role's sequence 37 finishes; enemies in flight then fly opposite to their own
	 * facing instead of along the role's facing, and the first enemy to land clears it.
	 */
	private boolean enemyAttackFlag;
	/**
	 * Frames an enemy in position waits between attack rolls, picked from enemyAttack by
	 * GameData.difficulty.
	 */
	private byte attackInterval;
	private byte[][] enemySkills;//敌人技能
	private long lastTimeMillis;
	private Image loseImage;
	private short[] losePos;
	private Image equipBgImage;
	/**
	 * While true, enemy attack boxes are not tested against the role. Kills set it until a living
	 * kind 1 enemy is found, purchases and revives set it for the invincible period, and the end
	 * of blinking clears it.
	 */
	private boolean attackLock;
	/**
	 * Minimap side in pixels, 30 or 16 depending on the room left beside the bottom image.
	 */
	private byte minimapSize;
	private String[] menuTexts;
	/**
	 * Seconds left while waiting for an SMS send, counted down by one per update in menu state 10
	 * and state 6.
	 */
	private byte countdown;//发送倒计时
	private String resultText;//发送结果
	private boolean matchlessFlag;
	/**
	 * Invincibility length in milliseconds, compared against System.currentTimeMillis in the
	 * blinking step.
	 */
	private short matchlessTime;//无敌时间
	private long blinkStartTime = 0L;//开始闪烁的时间
	private boolean showPowerWarn;
	/**
	 * warnTimer[0] counts paints since the power warning started and [1] is how many paints it
	 * stays.
	 */
	private byte[] warnTimer = {0, 10};//气力不够提示计时
	private short warnY;
	/**
	 * menuSpeed[0] is pixels per frame by which the menu panel grows or shrinks at each edge, and
	 * menuSpeed[1] is the gap between menu rows.
	 */
	private byte[] menuSpeed;//菜单速度
	/**
	 * Panel rectangle {x, y, width, height}; a closed panel is a zero-height line at mid screen,
	 * and open ones are centred vertically.
	 */
	private short[] menuRect;
	/**
	 * menuState inside state 2: 0 main list (opening or open), 1 closing, 3 setting confirmed, 4
	 * closing before help, 5 help opening or open, 6 help closing, 7 item choice, 8 item text, 9
	 * confirm text, 10 waiting for send, 11 send result.
	 */
	private byte menuState;
	/**
	 * The positions 0..4 match the menuCursor cases in onKeyPressed and paint. Item 3 is hidden
	 * whenever ResourceTools.musicSupported is false.
	 */
	private final String[] menuLabels = { "短信购买", "操作提示", "按键设置:", "音乐设置:", "退出战斗" };//菜单项
	private byte menuCount;//菜单个数
	private short menuHeight;//菜单高度
	private byte menuCursor;//菜单项光标
	private byte keySettingCursor;
	private byte musicSettingCursor;
	/**
	 * helpData[0] is the help panel's open and close speed and helpData[1] its full height.
	 */
	private short[] helpData;
	private short[] helpRect = {0, 0, 0, 0};
	/**
	 * helpRect and helpPos are filled by loadLevel and handed to MultiPageScroller.setup each time
	 * help opens.
	 */
	private short[] helpPos = {0, 0, 5};
	private MultiPageScroller helpScroller;
	private boolean showMenuHint = false;//是否显示翻页提示
	/**
	 * Step of the first-battle hint dialog in state 8: 0 opening, 1 closing back to combat, 2
	 * closing before help, 3 help shown.
	 */
	private byte subMenuState;
	/**
	 * Counts confirmations in state 5; the first confirm only swaps in the second text, and the
	 * next one sends the message.
	 */
	private byte confirmCount;
	private boolean showTip1 = true;
	/**
	 * Both scrolling tips share tipX. It starts at ResourceTools.screenWidth and is reset there
	 * when a tip finishes.
	 */
	private short tipX = ResourceTools.screenWidth;
	private String dangerTip = "危险！您可以按*键，发送短信立刻补满血气!";
	private boolean showTip2 = false;
	private String tip2 = "想要称霸战场？您可以按#键购买气力无限，*键购买血气全满!";
	private String[] equipNames = { "满血满气", "气力永满" };
	/**
	 * Selected purchase: 0 full HP and power, 1 power kept full. It also picks message 5 +
	 * equipIndex from smsMsgs and msg1Lines.
	 */
	private byte equipIndex;
	/**
	 * Set when * or # opened a purchase straight from combat, so going back returns to combat
	 * instead of the main menu list.
	 */
	private boolean returnFlag;

	/**
	 * 构造器
	 */
	public BattleScene() {
		// Start at loading step 0 so the first updateBattle calls begin loading.
		state = 0;
		subState = 0;
		// The scrolling purchase tip is shown only when GameData.difficulty is 1.
		if (GameData.difficulty == 1) {
			showTip2 = true;
		}
	}
	
	/**
	 * 重置
	 */
	public final void resetBattle() {
		// Drops the power-always-full purchase, then releases map data and every image and sprite
		// so another battle can load from scratch.
		GameData.fullHeal = false;
		//清除地图数据
		clearMapData();
		
		role = null;
		enemyImages = null;
		enemyFrames = null;
		enemyCutFrames = null;
		enemyAnims = null;
		hpImage = null;
		mpImage = null;
		bottomImage = null;
		menuImage = null;
		yesImage = null;
		noImage = null;
		num1Image = null;
		num2Image = null;
		numBgImage = null;
		killNumAnim = null;
		loseImage = null;
		equipBgImage = null;
	}
	
	/**
	 * Resets the map geometry and the loaded paths; updateBattle calls it before reading a new map
	 * so nothing from a previous map is kept.
	 */
	private void clearMapData(){
		// The tile size in GameData goes back to 0, and the map size is only computed when both
		// dimensions are nonzero again after loading.
		GameData.tileWidth = 0;
		GameData.tileHeight = 0;
		
		mapWidth = 0;
		mapHeight = 0;
		offsetX = 0;
		offsetY = 0;
		windowX = 0;
		windowY = 0;
		
		keyAction = 0;

		mapData = null;
		mapImages = null;
		
		foregroundImages = null;
		foregroundIndex = null;
		foregroundInView = null;
		foregroundPos = null;
		foregroundWidth = null;
		foregroundHeight = null;
		foregroundOffsetX = null;
		foregroundOffsetY = null;
		collisionForeground = null;
		collisionMap = null;
		
		aniPath = null;
		enemyPath = null;
		enemyNum = 0;
	}

	/**
	 * 实时更新
	 */
	public final void updateBattle() {
		//休眠
		if (sleepTime > 0) {
			// Per-frame pause from gameData.txt; it stays 0 until loadLevel reads it, so loading
			// frames run without sleeping.
			ResourceTools.sleep(sleepTime);
		}
		//状态控制
		switch (state) {
		//加载战斗场景
		case 0:
			// One loading step per call; after the switch subState is incremented, so steps 0, 2,
			// 5, 6, 8 and 10 run on separate frames and the values in between only advance the
			// counter.
			switch (subState) {
			case 0:
				// Step 0 shows the loading screen and marks ResourceTools as loading; step 10
				// clears both flags.
				LoadingScreen.load(false);
				ResourceTools.loading = true;
				break;
			case 2:		
				// Step 2 reads the map description named by GameData.pendingMapPath, then clears
				// the path so a later load needs a new one.
				if(GameData.pendingMapPath != null){
					String mapFile = GameData.pendingMapPath;					
					try {
						String foregroundTextPath = null;
						String[] tileImagePaths = null;
						 
						// Previous map state goes first, because the loops below append to
						// collisionMap and test for nulls.
						clearMapData();
						
						String map;
						if((map = ResourceTools.readTextResource(mapFile)) != null){
							//地图图片
							String linkText;
							// The map text names a link text holding tile image paths, the tile
							// grid and the starting window position.
							if((linkText = ResourceTools.readTextResource(ResourceTools.getValue(map, "link"))) != null){//读取路况文本
								if ((tileImagePaths = ResourceTools.getStringArray(linkText, "element")) == null) {//读取地图路径
									ResourceTools.log("***mapPath为空***");
								}
								// Rows between the "link" and "end" markers become the tile grid,
								// where each value is an index into mapImages.
								mapData = ResourceTools.extractByteRows(linkText, "link", "end", "=");
								if (mapData == null) {
									ResourceTools.log("***map为空***");
								}
								windowX = ResourceTools.getShort(linkText, "WindowX");
								windowY = ResourceTools.getShort(linkText, "WindowY");
								// The drawing origin is the negated window so that map pixel
								// windowX lands at screen x 0.
								offsetX = (short)-windowX;
								offsetY = (short)-windowY;
							}else{
								ResourceTools.log("***link文本路径为空***");
							}
							
							//前景图
							if((foregroundTextPath = ResourceTools.getValue(map, "foreground")) == null){
								ResourceTools.log("***前景层文本路径为空***");
							}
							
							//主角
							aniPath = ResourceTools.getValue(map, "aniPath");
							if (aniPath == null) {
								ResourceTools.log("***主角文本路径为空***");
							}
							
							//敌人
							enemyNum = ResourceTools.getByte(map, "enemyNum");//获取敌人数量
							if(enemyNum > 0){
								enemyPath = ResourceTools.getValue(map, "enemyPath");
								if (enemyPath == null) {
									ResourceTools.log("***敌人文本路径为空***");
								}
							}else{
								ResourceTools.log("***敌人数量为零***");
							}
						}else{
							ResourceTools.log("***map为空***");
						}
						
						// The foreground text gives collision rectangles, image paths, the image
						// index used by each placed foreground and the placed positions.
						if(foregroundTextPath != null){
							String foregroundTxt = ResourceTools.readTextResource(foregroundTextPath);//读取前景图参数
							//获取 碰撞区
							collisionForeground = ResourceTools.extractShortRows(foregroundTxt, "碰撞区", "结束", "=");
							if (collisionForeground == null) {
								ResourceTools.log("***collision_foreground为空***");
							}
							//获取 前景图路径
							String[] foregroundPath;
							if ((foregroundPath = ResourceTools.getStringArray(foregroundTxt, "foregroundPath")) == null) {
								ResourceTools.log("***foregroundPath为空***");
							}
							//获取 前景图数组
							foregroundIndex = ResourceTools.getByteArray(foregroundTxt, "foreground_num");												
							if (foregroundIndex == null) {
								ResourceTools.log("***foreground_num为空***");
							}
							//获取 前景图坐标
							foregroundPos = ResourceTools.extractShortRows(foregroundTxt, "前景图坐标", "结束", "=");
							if (foregroundPos == null) {
								ResourceTools.log("***foreground_XY为空***");
							}
							
							// Per-placement arrays are sized by foregroundIndex, while
							// foregroundImages is sized by the distinct paths, so two placements
							// can share one image.
							if(foregroundIndex != null && foregroundPath != null){
								foregroundWidth = new short[foregroundIndex.length];
								foregroundHeight = new short[foregroundIndex.length];
								foregroundInView = new boolean[foregroundIndex.length];
								foregroundOffsetX = new short[foregroundIndex.length];
								foregroundOffsetY = new short[foregroundIndex.length];
								//初始化图片数组大小
								foregroundImages = new Image[foregroundPath.length];
								//加载前景图
								for(byte i = 0; i < foregroundImages.length; i++){//将前景地图图片装载到图片数组中
									foregroundImages[i] = ResourceTools.loadImage(foregroundPath[i]);
								}
								//获得前景图片宽高
								for(byte i = 0; i < foregroundIndex.length; i++){//初始化坐标
									// Width and height come from the image each placement refers
									// to and are used to test whether it is inside the window.
									foregroundWidth[i] = (short)foregroundImages[foregroundIndex[i]].getWidth();
									foregroundHeight[i] = (short)foregroundImages[foregroundIndex[i]].getHeight();
									
									foregroundOffsetX[i] = 0;
									foregroundOffsetY[i] = 0;
									foregroundInView[i] = false;
								}
							}
						}else{
							ResourceTools.log("***前景层为空***");
						}
						
						//地图
						if(tileImagePaths != null && mapData != null){
							//初始化图片数组大小
							mapImages = new Image[tileImagePaths.length];
							//加载地图图片
							for(byte i = 0; i < mapImages.length; i++){//将地图图片装载到图片数组中
								// Each tile image is loaded, then GameData.tileCollisionRects is
								// read for that same tile index and cleared at the end of the
								// iteration, so each set of rectangles applies only to tile i.
								mapImages[i] = ResourceTools.loadMapImage(tileImagePaths[i], "map/");
								//图块碰撞区
								if(GameData.tileCollisionRects != null){
									// GameData.tileCollisionRects are tile-relative. They are copied once
									// for every cell whose tile index equals i, shifted by that
									// cell's pixel origin. With 16x16 tiles, the cell at row 2,
									// column 3 turns rectangle {4,4,8,8} into {52,36,8,8}.
									short addY = 0;
									
									// Scans every grid cell; addX and addY follow the cell's pixel
									// origin, adding the tile width per column and the tile height
									// per row.
									for(byte row = 0; row < mapData.length; row++){//遍历二维数组
										short addX = 0;
										for(byte col = 0; col < mapData[row].length; col++){
											if(mapData[row][col] == i){//如果单个数据相同
												if(collisionMap != null){
													short[][] previousRects = collisionMap;
													collisionMap = null;
													// Each matching cell grows collisionMap by one block
													// the size of tileCollisionRects; the old rows are
													// copied to the front and the new block fills the
													// end.
													collisionMap = new short[previousRects.length + GameData.tileCollisionRects.length][4];
													
													System.arraycopy(previousRects, 0, collisionMap, 0, previousRects.length);
												}else{
													collisionMap = new short[GameData.tileCollisionRects.length][4];
												}
												
												// k starts at the first row of the new block, so the
												// rectangles of a cell never overwrite earlier
												// cells.
												for(byte j = 0, k = (byte)(collisionMap.length - GameData.tileCollisionRects.length); j < GameData.tileCollisionRects.length; j++, k++){
													collisionMap[k][0] = (short)(addX + GameData.tileCollisionRects[j][0]);
													collisionMap[k][1] = (short)(addY + GameData.tileCollisionRects[j][1]);
													collisionMap[k][2] = GameData.tileCollisionRects[j][2];
													collisionMap[k][3] = GameData.tileCollisionRects[j][3];
												}
											}
											
											addX += GameData.tileWidth;
										}
										
										addY += GameData.tileHeight;
									}
								}
								GameData.tileCollisionRects = null;
							}
							
							//获得地图窗口宽高
							if(GameData.tileWidth != 0 && GameData.tileHeight != 0){
								// Map size in pixels is the tile size times the column count of
								// row 0 and the row count, so rows are taken to be equal length.
								mapWidth = (short)(GameData.tileWidth * mapData[0].length);
								mapHeight = (short)(GameData.tileHeight * mapData.length);
								
								// Scrolling needs both dimensions to exceed
								// ResourceTools.screenWidth and ResourceTools.screenHeight. A map
								// larger in only one direction does not scroll at all.
								if(mapWidth > ResourceTools.screenWidth && mapHeight > ResourceTools.screenHeight){
									scrollable = true;
								}else{
									scrollable = false;
								}
							}
						}else{				
							ResourceTools.log("***读取" + mapFile + "文件失败***");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The path is consumed even when parsing threw, so a failed map is not read
					// again on a later call.
					GameData.pendingMapPath = null;
				}else{
					ResourceTools.log("***GameData.gameMap为空***");
				}
				break;
			case 5:
				// Step 5 reads role, enemy and tuning data; see loadLevel.
				loadLevel();
				break;
			case 6:
				//菜单
				menuState = 0;
				// One item fewer when ResourceTools.musicSupported is false, matching the hidden item 3.
				menuCount = (byte)menuLabels.length;
				if (!ResourceTools.musicSupported) {
					menuCount--;
				}
				// The height has one row per item plus one row for the soft-key labels. Each row
				// is fontHeight plus the menuSpeed[1] gap. For example, 5 items, fontHeight 12 and
				// gap 4 give 6 * 16 = 96.
				menuHeight = (short)((menuCount + 1) * ResourceTools.fontHeight + (menuCount + 1) * menuSpeed[1]);
				// The menu starts as a zero-height strip at mid screen, and menu state 0 grows it
				// outward from there.
				menuRect = new short[4];
				menuRect[0] = 0;
				menuRect[1] = (short)(ResourceTools.screenHeight >> 1);
				menuRect[2] = ResourceTools.screenWidth;
				menuRect[3] = 0;
				break;
			// Step 8 loads HUD images and positions; every reference is cleared first so a reload
			// never keeps stale images.
			case 8:
				//加载HUD图片
				hpImage = null;
				mpImage = null;
				bottomImage = null;
				savedRolePos = null;
				hpSize = null;
				mpSize = null;
				menuImage = null;
				yesImage = null;
				noImage = null;
				hudPos = null;
				num1Image = null;
				num2Image = null;
				numBgImage = null;
				killNumAnim = null;
				showKillNum = false;
				
				// The kill flash animation is placed 13 pixels from the right and 12 from the
				// bottom of the screen.
				killNumAnim = ResourceTools.createSpriteFromPaths(true, "/ani/flash.ani", "/ani/", 0, 0, ResourceTools.screenWidth - 13, ResourceTools.screenHeight - 12);
				if (killNumAnim == null) {
					ResourceTools.log("***killNumAni为空***");
				}
				hpSize = new byte[3];
				// The HP bar starts at full width; drawMap recomputes the shown width each paint.
				hpImage = ResourceTools.loadImage("/hp.ps");
				if (hpImage != null) {
					hpSize[0] = (byte)hpImage.getWidth();
					hpSize[1] = (byte)hpImage.getHeight();
					hpSize[2] = hpSize[0];
				} else {
					ResourceTools.log("***hpIMG为空***");
				}
				mpSize = new byte[3];
				mpImage = ResourceTools.loadImage("/mp.ps");
				if (mpImage != null) {
					mpSize[0] = (byte)mpImage.getWidth();
					mpSize[1] = (byte)mpImage.getHeight();
					// The power bar starts at zero width until the first paint computes it.
					mpSize[2] = 0;
				} else {
					ResourceTools.log("***mpIMG为空***");
				}
				bottomImage = ResourceTools.loadImage("/bottom.ps");
				if (bottomImage == null) {
					ResourceTools.log("***bottomIMG为空***");
				}
				// When more than 18 pixels remain beside the bottom image the minimap is 30
				// pixels, otherwise 16; a 240-wide screen with a 200-wide image gives 40, so 30.
				if (ResourceTools.screenWidth - bottomImage.getWidth() > 18) {
					minimapSize = 30;
				} else {
					minimapSize = 16;
				}
				menuImage = ResourceTools.loadImage("/gameMenu.ps");
				if (menuImage == null) {
					ResourceTools.log("***gameMenuIMG为空***");
				}
				yesImage = ResourceTools.loadImage("/yes.ps");
				if (yesImage == null) {
					ResourceTools.log("***yesIMG为空***");
				}
				noImage = ResourceTools.loadImage("/no.ps");
				if (noImage == null) {
					ResourceTools.log("***noIMG为空***");
				}
				num1Image = ResourceTools.loadImage("/num1.ps");
				if (num1Image == null) {
					ResourceTools.log("***num1IMG为空***");
				}
				num2Image = ResourceTools.loadImage("/num2.ps");
				if (num2Image == null) {
					ResourceTools.log("***num2IMG为空***");
				}
				numBgImage = ResourceTools.loadImage("/numBg.ps");
				if (numBgImage == null) {
					ResourceTools.log("***numBgIMG为空***");
				}
				// Defeat images are loaded only when gameData.txt gave loseXY; paint state 4 draws
				// them only if all three are present.
				if (losePos != null) {
					equipBgImage = ResourceTools.loadImage("/equipBG.ps");
					if (equipBgImage == null) {
						ResourceTools.log("***equipBgIMG为空***");
					}
					loseImage = ResourceTools.loadImage("/lose.ps");
					if (loseImage == null) {
						ResourceTools.log("***loseIMG为空***");
					}
				}
				// The menu bar sits at the bottom edge and the kill-count background in the
				// bottom-right corner; hudPos[10] is set in drawMap.
				hudPos = new short[12];
				hudPos[0] = 0;
				hudPos[1] = (short)(ResourceTools.screenHeight - menuImage.getHeight());
				hudPos[2] = 0;
				hudPos[3] = 0;
				hudPos[4] = (short)(hudPos[2] - yesImage.getWidth());
				hudPos[5] = 0;
				hudPos[6] = 0;
				hudPos[7] = hudPos[5];
				hudPos[8] = (short)(ResourceTools.screenWidth - numBgImage.getWidth());
				hudPos[9] = (short)(ResourceTools.screenHeight - numBgImage.getHeight());
				hudPos[10] = 0;
				hudPos[11] = (short)(ResourceTools.screenHeight - num2Image.getHeight());
				bottomPos = new short[2];
				bottomPos[0] = 0;
				bottomPos[1] = 0;
				savedRolePos = new short[4];
				break;
			case 10:
				// Step 10 starts the battle music looping, then goes to the first-battle hint the
				// first time and straight to combat afterwards.
				if(GameData.soundPlayer != null){
					GameData.soundPlayer.playLoop(GameData.musicId, -1);
				}
				if (!GameData.introShown) {
					canAct = false;
					GameData.introShown = true;
					// The hint reuses menuRect and menuHeight from step 6, which is why that step
					// runs before this one.
					subMenuState = 0;
					state = 8;//首次进入显示提示
				} else {
					state = 1;
				}
				
				LoadingScreen.ready = true;
				ResourceTools.loading = false;
				break;
			}
			
			//状态流转
			subState++;
			break;
		//战斗
		case 1:
			// Combat needs the role sprite; without it the whole frame is skipped.
			if (role == null) break;
			//是否结束
			checkVictory();
			//是否可以行动
			if (canAct) {
				// Directions 4..7 move +y, -y, -x and +x. Each sequence band is its base plus
				// (facing - 4).
				switch (keyAction) {
				// Each direction key selects the walk sequence for that direction, moves by speed
				// through moveRole, and remembers the facing for the idle, attack and fling
				// choices.
				case Canvas.UP:
					setRoleAction(5);
					moveRole(5, speed);
					
					facing = 5;
					break;
				case Canvas.LEFT:
					setRoleAction(6);
					moveRole(6, speed);
					
					facing = 6;
					break;
				case Canvas.RIGHT:
					setRoleAction(7);
					moveRole(7, speed);
					
					facing = 7;
					break;
				case Canvas.DOWN:
					setRoleAction(4);
					moveRole(4, speed);
					
					facing = 4;
					break;
				// Holding fire keeps the attack sequence 20..23 for the current facing and runs
				// roleAttack's hit test every frame; facing -1 falls back on the current sequence
				// plus 20.
				case Canvas.FIRE://攻击
					if (facing != -1) {
						setRoleAction(facing + 20 - 4);
					} else {
						setRoleAction(roleAttr[0][0] + 20);
					}
					roleAttack();
					break;
				// With no key, the standing sequence 0..3 for the facing is selected;
				// setRoleAction does nothing if it is already playing.
				default://待机
					if (facing != -1) {
						setRoleAction(facing - 4);
					} else {
						setRoleAction(roleAttr[0][0] % 4);
					}
					break;
				}
			}
			//更新图片
			role.stepFrame();
			
			if (role.frameIndex == role.getFrameCount(role.sequenceIndex)) {
				//序列标记跳转
				if (role.sequenceIndex >= 16 && role.sequenceIndex <= 19) {
					switch (facing) {
					case 4:
						facing = 5;
						break;
					case 5:
						facing = 4;
						break;
					case 6:
						facing = 7;
						break;
					case 7:
						facing = 6;
						break;
					}
					role.setSequence(facing - 4);
					role.setFrame(0);					
					canAct = true;
				} else if (role.sequenceIndex >= 20 && role.sequenceIndex <= 23) {
					canAct = false;
					setRoleAction(facing + 24 - 4);
				} else if (role.sequenceIndex >= 24 && role.sequenceIndex <= 27) {
					canAct = true;
					setRoleAction(role.sequenceIndex - 24);
				} else if (role.sequenceIndex >= 8 && role.sequenceIndex <= 11) {
					switch (facing) {
					case 4:
						facing = 5;
						break;
					case 5:
						facing = 4;
						break;
					case 6:
						facing = 7;
						break;
					case 7:
						facing = 6;
						break;
					}
					canAct = true;
					setRoleAction(facing - 4);
				} else if (role.sequenceIndex == 36) {
					role.setSequence(37);
					role.setFrame(0);
				} else if (role.sequenceIndex == 37) {
					// The frame is stepped back one before the closing hit, so the attack box is
					// read from the last real frame.
					role.frameIndex--;
					roleSpecialAttack(2, 0);
					role.setSequence(0);
					role.setFrame(0);
					facing = 4;
					canAct = true;
					enemyAttackFlag = true;
				} else if (role.sequenceIndex >= 47 && role.sequenceIndex <= 50) {
					roleSpecialAttack(2, 2);
					role.setSequence(role.sequenceIndex - 47);
					role.setFrame(0);
					canAct = true;
				} else if (role.sequenceIndex >= 38 && role.sequenceIndex <= 41) {
					roleSpecialAttack(2, 3);
					role.setSequence(role.sequenceIndex - 38);
					role.setFrame(0);
					canAct = true;
				} else if (role.sequenceIndex == 45) {
					roleSpecialAttack(2, 4);
					role.setSequence(4);
					role.setFrame(0);
					canAct = true;
				} else if (role.sequenceIndex == 43) {
					roleSpecialAttack(2, 5);
					role.setSequence(4);
					role.setFrame(0);
					canAct = true;
				} else if (role.sequenceIndex == 46) {
					roleSpecialAttack(2, 6);
					role.setSequence(4);
					role.setFrame(0);
					canAct = true;
				} else if (role.sequenceIndex == 44) {
					roleSpecialAttack(2, 7);
					role.setSequence(4);
					role.setFrame(0);
					canAct = true;
				} else if (role.sequenceIndex == 42) {
					roleSpecialAttack(2, 8);
					role.setSequence(4);
					role.setFrame(0);
					canAct = true;
				} else {
					role.setFrame(0);
				}
			}
			
			// During a fling (12..15) the role moves knockoutInterval / flyCount pixels per frame
			// along its facing; after flyCount frames it moves into the landing sequence, 4
			// higher.
			if (role.sequenceIndex >= 12 && role.sequenceIndex <= 15) {
				if (knockoutInterval > 0 && flyCount > 0) {
					byte interval = (byte)(knockoutInterval / flyCount);//每帧飞行距离
					switch (facing) {
					case 4:
						moveRole(4, interval);
						break;
					case 5:
						moveRole(5, interval);
						break;
					case 6:
						moveRole(6, interval);
						break;
					case 7:						
						moveRole(7, interval);
						break;
					}
					
					attackCounter[0][1]++;					
					if (attackCounter[0][1] >= flyCount) {
						attackCounter[0][1] = 0;
						role.setSequence(role.sequenceIndex + 4);
						role.setFrame(0);
						
						//死亡
						if (GameData.pendingRestart) {
							if(GameData.soundPlayer != null){
								GameData.soundPlayer.playLoop(GameData.defeatSound, 1);
							}
							state = 4;
						}
					}
				}
			} else if (role.sequenceIndex >= 28 && role.sequenceIndex <= 31) {
				// During a sprint (28..31) each frame first hits enemies with actType 0 and then
				// moves sprintDistance / sprintCount pixels, for example 60 over 6 frames is 10
				// per frame, then stands.
				if (sprintCount > 0 && sprintDistance > 0) {
					byte interval = (byte)(sprintDistance / sprintCount);//每帧冲刺距离
					switch (facing) {
					case 4:
						roleSpecialAttack(0, 1);
						moveRole(4, interval);
						break;
					case 5:
						roleSpecialAttack(0, 1);
						moveRole(5, interval);
						break;
					case 6:
						roleSpecialAttack(0, 1);
						moveRole(6, interval);
						break;
					case 7:
						roleSpecialAttack(0, 1);
						moveRole(7, interval);
						break;
					}
					
					attackCounter[0][2]++;					
					if (attackCounter[0][2] >= sprintCount) {
						attackCounter[0][2] = 0;
						
						role.setSequence(role.sequenceIndex - 28);
						role.setFrame(0);
						canAct = true;
					}
				}
			} else if (role.sequenceIndex == 36) {
				// During sequence 36 the role can still walk with the held key, and each frame
				// hits touching enemies with actType 1, the hurt reaction.
				switch (keyAction) {
				case Canvas.UP:
					moveRole(5, speed);
					break;
				case Canvas.LEFT:						
					moveRole(6, speed);
					break;
				case Canvas.RIGHT:
					moveRole(7, speed);
					break;
				case Canvas.DOWN:						
					moveRole(4, speed);
					break;
				}
				
				roleSpecialAttack(1, 0);
			} else if (role.sequenceIndex == 37) {
				roleSpecialAttack(1, 0);
			} else if (role.sequenceIndex >= 47 && role.sequenceIndex <= 50) {
				roleSpecialAttack(2, 2);
			} else if (role.sequenceIndex >= 38 && role.sequenceIndex <= 41) {
				roleSpecialAttack(2, 3);
			} else if (role.sequenceIndex == 45) {
				roleSpecialAttack(1, 4);
			} else if (role.sequenceIndex == 43) {
				roleSpecialAttack(1, 5);
			} else if (role.sequenceIndex == 46) {
				roleSpecialAttack(1, 6);
			} else if (role.sequenceIndex == 44) {
				roleSpecialAttack(1, 7);
			} else if (role.sequenceIndex == 42) {
				roleSpecialAttack(1, 8);
			}
			// Every enemy is advanced here: its frame, the sequence transitions at the end of an
			// animation, its AI, its attack against the role and its fling.
			if (enemyAttr != null) {
				for (byte i = 0; i < enemyAttr.length; i++) {//计算敌兵图片
					//更新敌兵
					enemyAttr[i][1]++;
					// Enemies share one sprite per animation id, so the frame count comes from
					// that shared sprite for this enemy's sequence.
					if (enemyAttr[i][1] == enemyAnims[enemyState[i][6]].getFrameCount(enemyAttr[i][0])) {
						// Sequence ends: a landing returns to standing (sequence % 4), an attack
						// moves to recovery (+4), recovery returns to standing, and a hurt returns
						// to standing in the enemy's facing ([6] - 4).
						if (enemyAttr[i][0] >= 16 && enemyAttr[i][0] <= 19) {
							enemyAttr[i][0] = (short)(enemyAttr[i][0] % 4);
						} else if (enemyAttr[i][0] >= 20 && enemyAttr[i][0] <= 23) {//攻击
							enemyAttr[i][0] += 4;
						} else if (enemyAttr[i][0] >= 24 && enemyAttr[i][0] <= 27) {
							enemyAttr[i][0] -= 24;
						} else if (enemyAttr[i][0] >= 8 && enemyAttr[i][0] <= 11) {
							enemyAttr[i][0] = (short)(enemyAttr[i][6] - 4);
						}						
						//序列转换
						if (enemyAnims[enemyState[i][6]].sequenceIndex < 20 && enemyAttr[i][0] >= 8 && enemyAttr[i][0] <= 11) {
							enemyAttr[i][1]--;
						} else {
							// A finished special sequence fires its closing hit on the role
							// through enemySpecialAttack and sets walk sequence 4; 36 chains into
							// 37 first.
							if (enemyAttr[i][0] == 36) {
								enemyAttr[i][1]--;
								enemySpecialAttack(i, 1, 0);
								enemyAttr[i][0] = 37;
							} else if (enemyAttr[i][0] == 37) {
								enemyAttr[i][1]--;
								enemySpecialAttack(i, 2, 0);
								enemyAttr[i][0] = 4;
							} else if (enemyAttr[i][0] >= 47 && enemyAttr[i][0] <= 50) {
								enemyAttr[i][1]--;
								enemySpecialAttack(i, 2, 2);
								enemyAttr[i][0] = 4;
							} else if (enemyAttr[i][0] >= 38 && enemyAttr[i][0] <= 41) {
								enemyAttr[i][1]--;
								enemySpecialAttack(i, 2, 3);
								enemyAttr[i][0] = 4;
							} else if (enemyAttr[i][0] == 45) {
								enemyAttr[i][1]--;
								enemySpecialAttack(i, 2, 4);
								enemyAttr[i][0] = 4;
							} else if (enemyAttr[i][0] == 43) {
								enemyAttr[i][1]--;
								enemySpecialAttack(i, 2, 5);
								enemyAttr[i][0] = 4;
							} else if (enemyAttr[i][0] == 46) {
								enemyAttr[i][1]--;
								enemySpecialAttack(i, 2, 6);
								enemyAttr[i][0] = 4;
							} else if (enemyAttr[i][0] == 44) {
								enemyAttr[i][1]--;
								enemySpecialAttack(i, 2, 7);
								enemyAttr[i][0] = 4;
							} else if (enemyAttr[i][0] == 42) {
								enemyAttr[i][1]--;
								enemySpecialAttack(i, 2, 8);
								enemyAttr[i][0] = 4;
							}
							enemyAttr[i][1] = 0;
						}
					}
					
					//敌兵AI
					if (enemyActive[i][0] && enemyAttr[i][5] == 1 && area != null && 
							ResourceTools.rectIntersects(enemyAttr[i][2] - area[0], enemyAttr[i][3] - (roleAttr[0][7] >> 1) - area[1], area[0] << 1, area[1] << 1, roleAttr[0][4] - (roleAttr[0][6] >> 1), roleAttr[0][5] - roleAttr[0][7], roleAttr[0][6], roleAttr[0][7]) && 
							enemyAttr[i][0] < 8) {
						enemyAi(i, enemyAttr[i][4]);
					} else if (enemyActive[i][0] && enemyAttr[i][5] == 1 && enemyAttr[i][0] >= 4 && enemyAttr[i][0] < 8) {
						//站立
						enemyAttr[i][0] -= 4;
						enemyAttr[i][1] = 0;
					} else if (enemyActive[i][0] && enemyAttr[i][0] < 8 && enemyAttr[i][5] == 2) {
						enemyAi(i, enemyAttr[i][4]);
					}
					
					//敌兵攻击
					if(enemyAttr[i][0] >= 20 && enemyAttr[i][0] <= 23){
						short[] checkRect;//攻击框
						if((checkRect = enemyAnims[enemyState[i][6]].sheet.findHitBoxes(enemyAttr[i][0], enemyAttr[i][1], enemyAttr[i][2], enemyAttr[i][3], 2)) != null && !attackLock){
							//与角色是否碰撞
							if(roleAttr != null){
								short[] beAtkRect;//被攻击框
								if((beAtkRect = role.sheet.findHitBoxes(role.sequenceIndex, role.frameIndex, roleAttr[0][4], roleAttr[0][5], 1)) == null) ResourceTools.log("***主角受攻击框为空***");
								
								if(beAtkRect != null && ResourceTools.rectIntersects(checkRect[0], checkRect[1], checkRect[2], checkRect[3], beAtkRect[0], beAtkRect[1], beAtkRect[2], beAtkRect[3])){//是否碰撞
									// The role is pushed by bruiseSpeed in the enemy's facing and
									// turned to face the same way; invFacing picks the hurt band
									// offset, 4 to 1, 5 to 0, 6 to 3 and 7 to 2.
									int invFacing = 0;
									if(bruiseSpeed != -1){
										canAct = false;
										
										switch (enemyAttr[i][6]) {
										case 4:
											moveRole(4, bruiseSpeed);
											invFacing = 1;
											facing = 4;
											break;
										case 5:
											moveRole(5, bruiseSpeed);
											invFacing = 0;
											facing = 5;
											break;
										case 6:
											moveRole(6, bruiseSpeed);
											invFacing = 3;
											facing = 6;
											break;
										case 7:
											moveRole(7, bruiseSpeed);
											invFacing = 2;
											facing = 7;
											break;
										}
										
										if (role.sequenceIndex != invFacing + 8) {
											setRoleAction(invFacing + 8);
										}
										
										//攻击最后一帧击飞主角
										if (enemyAttr[i][0] >= 20 && enemyAttr[i][0] <= 23 && 
												enemyAttr[i][1] == enemyAnims[enemyState[i][6]].getFrameCount(enemyAttr[i][0]) - 1) {
											setRoleAction(invFacing + 12);
										}
										
										if (multiples != null) {
											// Damage is subtracted on every overlapping frame, so
											// a long overlap deals the hit more than once; roleDie
											// runs once HP drops below zero.
											roleStats[0][0] -= calcEnemyDamage(enemyStats[i][2], roleStats[0][3], multiples[0]);
											
											if (roleStats[0][0] < 0) {
												roleDie();
											}
										}
										
										//增加气力
										addPower((short)(roleStats[0][5] / 100));					
									}
								}
							}	
						} else {
							ResourceTools.log("***敌人攻击框为空***");
						}
						
						// The attacker also steps bruiseSpeed along its own facing every attack
						// frame, with collision checks but without changing its sequence.
						switch (enemyAttr[i][6]) {
						case 4:
							moveEnemy(true, false, i, (byte)4, bruiseSpeed);
							break;
						case 5:
							moveEnemy(true, false, i, (byte)5, bruiseSpeed);
							break;
						case 6:
							moveEnemy(true, false, i, (byte)6, bruiseSpeed);
							break;
						case 7:
							moveEnemy(true, false, i, (byte)7, bruiseSpeed);
							break;
						}
					}
					// A flung enemy (12..15) moves knockoutInterval / flyCount pixels per frame,
					// opposite to its own facing when enemyAttackFlag is set and along the role's
					// facing otherwise.
					if (enemyAttr[i][0] >= 12 && enemyAttr[i][0] <= 15) {
						if (knockoutInterval != -1 && flyCount != -1) {
							byte interval = (byte)(knockoutInterval / flyCount);//每帧飞行距离	
							//敌兵根据被主角攻击相反方向飞行，否则根据主角方向飞行
							if (enemyAttackFlag) {
								switch (enemyAttr[i][6]) {
								case 4:
									moveEnemy(true, false, i, (byte)5, interval);
									break;
								case 5:						
									moveEnemy(true, false, i, (byte)4, interval);
									break;
								case 6:
									moveEnemy(true, false, i, (byte)7, interval);
									break;
								case 7:
									moveEnemy(true, false, i, (byte)6, interval);
									break;
								}
							} else {
								switch (facing) {
								case 4:
									moveEnemy(true, false, i, (byte)4, interval);
									break;
								case 5:						
									moveEnemy(true, false, i, (byte)5, interval);
									break;
								case 6:
									moveEnemy(true, false, i, (byte)6, interval);
									break;
								case 7:
									moveEnemy(true, false, i, (byte)7, interval);
									break;
								}
							}
							
							enemyState[i][1]++;					
							// After flyCount frames a living enemy lands (+4, 16..19), and a dead
							// one enters the death sequence (+20, 32..35) with its blink counter
							// reset, which drawMap then counts down.
							if (enemyState[i][1] >= flyCount) {								
								enemyAttackFlag = false;
								
								enemyState[i][1] = 0;
								if (enemyStats[i][0] > 0) {
									enemyAttr[i][0] += 4;
									enemyAttr[i][1] = 0;
								} else {
									enemyAttr[i][0] += 20;
									enemyAttr[i][1] = 0;
									enemyState[i][5] = 0;
								}
							}
						}
						
					} else if (enemyAttr[i][0] == 36) {
						enemySpecialAttack(i, 1, 0);
					} else if (enemyAttr[i][0] == 37) {
						enemySpecialAttack(i, 1, 0);
					} else if (enemyAttr[i][0] >= 47 && enemyAttr[i][0] <= 50) {
						enemySpecialAttack(i, 2, 2);
					} else if (enemyAttr[i][0] >= 38 && enemyAttr[i][0] <= 41) {
						enemySpecialAttack(i, 2, 3);
					} else if (enemyAttr[i][0] == 45) {
						enemySpecialAttack(i, 1, 4);
					} else if (enemyAttr[i][0] == 43) {
						enemySpecialAttack(i, 1, 5);
					} else if (enemyAttr[i][0] == 46) {
						enemySpecialAttack(i, 1, 6);
					} else if (enemyAttr[i][0] == 44) {
						enemySpecialAttack(i, 1, 7);
					} else if (enemyAttr[i][0] == 42) {
						enemySpecialAttack(i, 1, 8);
					}
				}
			}
			
			//生成敌兵
			spawnEnemies();
			//更新主角属性
			if (roleAttr != null) {
				// roleAttr's sequence, frame and screen position are copied from the sprite each
				// frame so hit tests and the HUD read current values.
				roleAttr[0][0] = role.sequenceIndex;
				roleAttr[0][1] = role.frameIndex;
				roleAttr[0][2] = role.x;
				roleAttr[0][3] = role.y;
			}
			//序列
			initSequence();
			//更新前景层
			updateForeground();
			//更新敌兵
			updateEnemyVisibility();
			//序列排序
			sortSequence();
			
			// While invincible the role is drawn on alternate frames until matchlessTime
			// milliseconds have passed since the first blinking frame; then it is shown again and
			// enemy hits resume.
			if(matchlessFlag){
				if (blinkStartTime == 0L) {
					blinkStartTime = System.currentTimeMillis(); // 记录开始时间
				}

				if (roleVisible[0][0]) {
					roleVisible[0][0] = false;
				} else {
					roleVisible[0][0] = true;
				}
				
				if (System.currentTimeMillis() - blinkStartTime >= matchlessTime) {
					blinkStartTime = 0L;
					roleVisible[0][0] = true;
					
					attackLock = false;
					
					matchlessFlag = false;
				}
			}
			break;
			
		//菜单状态
		case 2:
			// Menu state 0 grows the panel by menuSpeed[0] at each edge, so the height rises twice
			// as fast; with speed 8 and menuHeight 96 it passes 96 on the seventh frame and snaps
			// to the centred full size.
			switch (menuState) {
			case 0://展开
				menuRect[1] -= menuSpeed[0];
				menuRect[3] += menuSpeed[0] << 1;	
				if (menuRect[3] > menuHeight) {
					menuRect[1] = (short)((ResourceTools.screenHeight - menuHeight) >> 1);
					menuRect[3] = menuHeight;
					
					canAct = true;
				}
				break;
			// Closing shrinks the panel the same way; at zero height it returns to combat and
			// forgets the held key, so the role does not keep walking.
			case 1://收起
				menuRect[1] += menuSpeed[0];
				menuRect[3] -= menuSpeed[0] << 1;	
				if (menuRect[3] <= 0) {
					menuRect[1] = (short)(ResourceTools.screenHeight >> 1);
					menuRect[3] = 0;
					
					keyAction = -1;//清除上一次动作
					canAct = true;
					state = 1;
				}
				break;
			// States 4 and 5 close the menu panel and reopen it at the help height, using
			// helpData[0] as speed; state 6 closes help and goes back to state 0, which reopens
			// the main list.
			case 4://收起
				menuRect[1] += helpData[0];
				menuRect[3] -= helpData[0] << 1;
				if (menuRect[3] <= 0) {
					menuRect[1] = (short)(ResourceTools.screenHeight >> 1);
					menuRect[3] = 0;
					
					menuState = 5;
				}
				break;
			case 5://展开
				menuRect[1] -= helpData[0];
				menuRect[3] += helpData[0] << 1;
				if (menuRect[3] > helpData[1]) {
					menuRect[1] = (short)((ResourceTools.screenHeight - helpData[1]) >> 1);
					menuRect[3] = helpData[1];
					
					canAct = true;
				}
				break;
			case 6://收起
				menuRect[1] += helpData[0];
				menuRect[3] -= helpData[0] << 1;	
				if (menuRect[3] <= 0) {
					menuRect[1] = (short)(ResourceTools.screenHeight >> 1);
					menuRect[3] = 0;
					
					if (helpScroller != null) {
						helpScroller = null;
					}
					
					menuState = 0;
				}
				break;
			// The purchase wait ends in failure when the countdown runs out, or in success as soon
			// as GameData.smsSender reports the message sent; either way the result shows in menu
			// state 11.
			case 10://发送短信等待
				// Each tick sleeps one second, so a countdown of 10 gives GameData.smsSender about
				// ten seconds.
				ResourceTools.sleep(1000);
				countdown--;
				if (countdown <= 0) {
					GameData.restoreSound(GameData.musicId);
					
					matchlessFlag = false;
					
					resultText = null;
					resultText = "发送失败！";
					menuState = 11;
				}
				
				if (GameData.smsSender != null && GameData.smsSender.isSent()) {
					//发送成功
					GameData.restoreSound(GameData.musicId);
					// Item 0 refills HP and power of every roleStats row; item 1 refills power and
					// sets GameData.fullHeal, which makes onRoleAction refill power after each
					// use.
					if (equipIndex == 0) {
						//加血加气
						for (byte i = 0; i < roleStats.length; i++) {
							roleStats[i][0] = roleStats[i][4];
							roleStats[i][1] = roleStats[i][5];
						}
					} else {
						//加气
						roleStats[0][1] = roleStats[0][5];
						
						GameData.fullHeal = true;
					}
					
					// A successful purchase resets the role to standing and starts invincibility,
					// with attackLock set until the blinking ends.
					role.setSequence(0);
					role.setFrame(0);
					canAct = true;
					attackLock = true;
					
					matchlessFlag = true;
					
					resultText = null;
					resultText = "发送成功！";
					menuState = 11;
				}
				break;
			}
			break;
		// The revive wait works like the purchase wait but always refills HP and power, clears
		// GameData.pendingRestart so the defeat is cancelled, and shows the result in state 7.
		case 6:
			ResourceTools.sleep(1000);
			countdown--;
			if (countdown <= 0) {
				GameData.restoreSound(GameData.musicId);
				
				matchlessFlag = false;
				
				resultText = null;
				resultText = "发送失败！";
				state = 7;
			}
			
			if (GameData.smsSender != null && GameData.smsSender.isSent()) {
				//发送成功
				GameData.restoreSound(GameData.musicId);
				//加血加气
				for (byte i = 0; i < roleStats.length; i++) {
					roleStats[i][0] = roleStats[i][4];
					roleStats[i][1] = roleStats[i][5];
				}
				
				role.setSequence(0);
				role.setFrame(0);
				canAct = true;
				attackLock = true;
				
				matchlessFlag = true;
				GameData.pendingRestart = false;
				
				resultText = null;
				resultText = "发送成功！";
				state = 7;
			}
			break;
		// The first-battle hint reuses the menu animation: 0 opens the question panel, 1 closes it
		// into combat, 2 closes it before help, and 3 opens the help panel.
		case 8:
			switch (subMenuState) {
			case 0://展开
				menuRect[1] -= menuSpeed[0];
				menuRect[3] += menuSpeed[0] << 1;	
				if (menuRect[3] > menuHeight) {
					menuRect[1] = (short)((ResourceTools.screenHeight - menuHeight) >> 1);
					menuRect[3] = menuHeight;
					
					canAct = true;
				}
				break;
			case 1://收起
				menuRect[1] += menuSpeed[0];
				menuRect[3] -= menuSpeed[0] << 1;
				if (menuRect[3] <= 0) {
					menuRect[1] = (short)(ResourceTools.screenHeight >> 1);
					menuRect[3] = 0;
					
					canAct = true;
					state = 1;
				}
				break;
			case 2://收起
				menuRect[1] += helpData[0];
				menuRect[3] -= helpData[0] << 1;
				if (menuRect[3] <= 0) {
					menuRect[1] = (short)(ResourceTools.screenHeight >> 1);
					menuRect[3] = 0;
					
					subMenuState = 3;
				}
				break;
			case 3://展开
				menuRect[1] -= helpData[0];
				menuRect[3] += helpData[0] << 1;
				if (menuRect[3] > helpData[1]) {
					menuRect[1] = (short)((ResourceTools.screenHeight - helpData[1]) >> 1);
					menuRect[3] = helpData[1];
					
					canAct = true;
				}
				break;
			}
			break;
		}
	}
	
	/**
	 * Victory comes when no kind 1 enemy is still active; kind 2 enemies never count. It also
	 * handles slow power regeneration at low HP.
	 */
	private void checkVictory(){//是否胜利
		boolean over = true;
		for(byte i = 0; i < enemyAttr.length; i++){
			if(enemyAttr[i][5] == 1 && enemyActive[i][0]){
				over = false;
				break;
			}
		}
		
		// On victory the kind 1 enemies are counted into GameData.generalsKilled, stats are saved,
		// the victory sound plays once and state 3 shows the result.
		if(over){//结束
			for(byte i = 0; i < enemyAttr.length; i++){
				// Only kind 1 enemies whose troop row is 8..24 add to GameData.generalsKilled.
				if(enemyAttr[i][5] == 1 && enemyAttr[i][7] >= 8 && enemyAttr[i][7] <= 24){
					GameData.generalsKilled++;
				}
			}
			
			GameData.battleWon = true;
			
			saveRoleStats();
			
			if(GameData.soundPlayer != null){
				GameData.soundPlayer.playLoop(GameData.victorySound, 1);
			}
			
			state = 3;
			return;
		}
		// At or below 30% of max HP, power rises by 1% of max once per second; with 500 max HP the
		// threshold is 150. The first low-HP frame only records the time.
		if(roleStats[0][0] <= roleStats[0][4] * 3 / 10){
			if (lastTimeMillis == 0L) {
				lastTimeMillis = System.currentTimeMillis();
				return;
			}
			if (System.currentTimeMillis() - lastTimeMillis >= 1000L) {
				lastTimeMillis = 0L;
				
				roleStats[0][1] += roleStats[0][5] / 100;
				if (roleStats[0][1] > roleStats[0][5]) {
					roleStats[0][1] = roleStats[0][5];
				}
			}
		}
	}
	/**
	 * 攻击
	 */
	private void roleAttack() {
		// attacked records whether any enemy was flung on the last attack frame, in which case the
		// role moves into recovery.
		boolean attacked = false;
		
		//与敌兵是否碰撞
		short[] attackRect;//攻击框
		// The role's attack box (type 2) is tested only against enemies marked in view this frame
		// ([2] set by updateEnemyVisibility).
		if((attackRect = role.sheet.findHitBoxes(role.sequenceIndex, role.frameIndex, roleAttr[0][4], roleAttr[0][5], 2)) != null){//如果存在
			if (enemyAttr != null && enemyActive != null) {
				for (byte i = 0; i < enemyActive.length; i++) {
					if (enemyActive[i][2]) {
						short[] hurtRect;//敌兵被攻击框
						if((hurtRect = enemyAnims[enemyState[i][6]].sheet.findHitBoxes(enemyAttr[i][0], enemyAttr[i][1], enemyAttr[i][2], enemyAttr[i][3], 1)) == null) ResourceTools.log("***敌人受攻击框为空***"); 
						
						if(hurtRect != null && ResourceTools.rectIntersects(attackRect[0], attackRect[1], attackRect[2], attackRect[3], hurtRect[0], hurtRect[1], hurtRect[2], hurtRect[3])){
							int invFacing = 0;
							
							// With bruiseSpeed at -1 (not loaded) there is no knockback and
							// invFacing stays 0.
							if(bruiseSpeed != -1){
								// Each enemy's knockback is bruiseSpeed, replaced by the gap to the
								// obstacle when that enemy's path is blocked.
								pendingPush = bruiseSpeed;
								//是否能够后退
								switch(facing){							
								case 4:
									// The enemy is pushed in the role's facing, checked against
									// collisionMap, foreground and map edge, and turned to face the
									// role.
									if(isCollisionMapBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], 0, bruiseSpeed, 0) || isForegroundBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], 0, bruiseSpeed, 0) || isPastMapEdge(enemyAttr[i][2], enemyAttr[i][3], 0, bruiseSpeed, 0)){
										pendingPush = pushBack;
									}
									
									enemyAttr[i][3] += pendingPush;
									enemyAttr[i][6] = 5;
									invFacing = 1;
									break;
								case 5:
									// Facing 5 pushes the enemy toward -y and turns it to face +y;
									// 6 pushes toward -x facing +x; 7 pushes toward +x facing -x.
									if(isCollisionMapBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], 0, -bruiseSpeed, 1) || isForegroundBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], 0, -bruiseSpeed, 1) || isPastMapEdge(enemyAttr[i][2], enemyAttr[i][3], 0, -bruiseSpeed, 1)){
										pendingPush = pushBack;
									}
									
									enemyAttr[i][3] -= pendingPush;
									enemyAttr[i][6] = 4;
									invFacing = 0;
									break;
								case 6:
									if(isCollisionMapBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], -bruiseSpeed, 0, 2) || isForegroundBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], -bruiseSpeed, 0, 2) || isPastMapEdge(enemyAttr[i][2], enemyAttr[i][3], -bruiseSpeed, 0, 2)){
										pendingPush = pushBack;
									}
									
									enemyAttr[i][2] -= pendingPush;
									enemyAttr[i][6] = 7;
									invFacing = 3;
									break;
								case 7:
									if(isCollisionMapBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], bruiseSpeed, 0, 3) || isForegroundBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], bruiseSpeed, 0, 3) || isPastMapEdge(enemyAttr[i][2], enemyAttr[i][3], bruiseSpeed, 0, 3)){
										pendingPush = pushBack;
									}
									
									enemyAttr[i][2] += pendingPush;
									enemyAttr[i][6] = 6;
									invFacing = 2;
									break;
								}
							}
							
							//敌兵受伤
							if (enemyAttr[i][0] != invFacing + 8) {
								enemyAttr[i][0] = (short)(invFacing + 8);
								enemyAttr[i][1] = -1;
							}
							
							//攻击最后一帧击飞敌兵
							if (enemyStats[i][0] > 0 && role.sequenceIndex >= 20 && role.sequenceIndex <= 23 && 
									role.frameIndex == role.getFrameCount(role.sequenceIndex) - 1) {
								enemyAttr[i][0] = (short)(invFacing + 12);
								enemyAttr[i][1] = -1;
								attacked = true;
							}
							
							// Damage needs the multiples table; onEnemyHit then handles a kill and
							// the power reward.
							if (multiples != null) {
								enemyStats[i][0] -= calcRoleDamage(roleStats[0][2], enemyStats[i][3], multiples[0]);
								
								onEnemyHit(i, (byte)invFacing, true);
							}
						}
					}
				}
				
				//设置攻击状态
				if (attacked) {
					// Recovery is entered only after a fling, blocking input until the recovery
					// sequence ends.
					setRoleAction(facing + 24 - 4);
					canAct = false;
				}
			}
		}else{
			ResourceTools.log("***主角攻击框为空***");
		}
		
		//攻击时前移
		switch (facing) {
		// Each attack frame also steps the role bruiseSpeed along its facing, through moveRole's
		// collision checks.
		case 4:
			moveRole(4, bruiseSpeed);
			break;
		case 5:
			moveRole(5, bruiseSpeed);
			break;
		case 6:
			moveRole(6, bruiseSpeed);
			break;
		case 7:
			moveRole(7, bruiseSpeed);
			break;
		}
	}
	
	/**
	 * Runs after any damage. When HP reaches zero or below it counts the kill, starts the
	 * kill-count flash and highlight, clamps HP to 0, flings the enemy and recomputes attackLock.
	 */
	private void onEnemyHit(byte idx, byte invFacing, boolean normalAttack) {
		if (enemyStats[idx][0] <= 0) {
			GameData.totalKills++;
			
			if (!showKillNum) {
				showKillNum = true;
			}
			highlightKillNum = true;
			killNumHighlightTimer = 0;
			// Normal attacks add a tenth of max power per kill, so 200 max power gives 20; skill
			// kills add none.
			if (normalAttack) addPower((short)(roleStats[0][5] / 10));
			enemyStats[idx][0] = 0;
			
			if (enemyAttr[idx][0] != invFacing + 12) {
				enemyAttr[idx][0] = (short)(invFacing + 12);
				enemyAttr[idx][1] = 0;
			}
			
			// attackLock stays true only when no kind 1 enemy has HP left, so enemy hits stop once
			// the last one dies.
			attackLock = true;
			
			for (byte j = 0; j < enemyAttr.length; j++) {
				if (enemyAttr[j][5] == 1 && enemyStats[j][0] > 0) {
					attackLock = false;
					return;
				}
			}
		}
	}
	
	/**
	 * Role damage is atk * scale / 10 - def * GameData.difficulty, and a result of zero or less gives 10.
	 * For example, atk 50, scale 12, def 10 and difficulty 2 give 60 - 20 = 40.
	 */
	private static int calcRoleDamage(int atk, int def, byte scale){
		// Multiplying before dividing keeps the fraction, but the integer result still truncates,
		// so atk 7 with scale 1 gives 0 before the defence is subtracted.
		int result = atk * scale / 10 - def * GameData.difficulty;
		return (result > 0) ? result : 10;
	}
	
	/**
	 * Enemy damage is atk * scale * GameData.difficulty / 10 - def, and a result of zero or less gives 10.
	 * For example, 30 * 10 * 2 / 10 - 15 = 45.
	 */
	private static int calcEnemyDamage(int atk, int def, byte scale){
		// Difficulty raises enemy damage here, while in calcRoleDamage it weights the enemy's
		// defence instead.
		int result = atk * scale * GameData.difficulty / 10 - def;
		return (result > 0) ? result : 10;
	}
	
	/**
	 * 增加气力
	 * @param amount
	 */
	private void addPower(short amount){
		// This raises power (roleStats[0][1]), not HP, clamped to the max in [5].
		roleStats[0][1] += amount;
		// Power never exceeds its maximum.
		if (roleStats[0][1] > roleStats[0][5]) {
			roleStats[0][1] = roleStats[0][5];
		}
	}
	
	/**
	 * 设置主角动作
	 * @param act
	 */
	private void setRoleAction(int act) {
		// Repeating the same action keeps the animation running; calls that set the sprite
		// sequence directly do not update lastAction.
		currentAction = (byte)act;//当前姿势
		if (currentAction != lastAction) {
			role.setSequence(act);
			role.setFrame(0);
			lastAction = currentAction;
		}
	}
	
	/**
	 * 移动主角
	 * @param direction
	 * @param movSpd
	 */
	private void moveRole(int direction, byte movSpd){
		// Each direction first runs the enemy, foreground and map-collision tests for a step of
		// movSpd, and on a hit uses pushBack, the remaining gap, as the step.
		switch(direction){
		case 4:
			if (isEnemyBlocking(-1, roleAttr[0][4], roleAttr[0][5], 0, movSpd, 0) || isForegroundBlocked(-1, roleAttr[0][4], roleAttr[0][5], 0, movSpd, 0) || isCollisionMapBlocked(-1, roleAttr[0][4], roleAttr[0][5], 0, movSpd, 0)) {
				movSpd = pushBack;
			}
			// The map scrolls instead of the sprite once the role would pass the screen centre and
			// the window is not yet at the bottom edge; then only the map position, window and
			// offset change.
			if (scrollable && role.y + movSpd > ResourceTools.screenHeight >> 1 && offsetY != -mapHeight + ResourceTools.screenHeight) {//移动地图
				roleAttr[0][5] += movSpd;
				windowY += movSpd;
				
				if (windowY > mapHeight - ResourceTools.screenHeight) {
					windowY = (short)(mapHeight - ResourceTools.screenHeight);
				}
				offsetY -= movSpd;
				
				// If the offset is within one step of the bottom edge, pushMap snaps it onto the
				// edge and takes the overshoot off the role's map y. With mapHeight 400 and
				// screenHeight 320 the edge is -80, so an offset of -82 is moved back by 2.
				if (offsetY > -mapHeight + ResourceTools.screenHeight - movSpd && offsetY < -mapHeight + ResourceTools.screenHeight + movSpd) {//防止越界
					pushMap((byte)(-mapHeight + ResourceTools.screenHeight - offsetY), false);
					windowY = (short)(mapHeight - ResourceTools.screenHeight);
				}
			} else {
				role.y += movSpd;
				roleAttr[0][3] += movSpd;
				roleAttr[0][5] += movSpd;
			}
			// The feet may not go below the map; when scrolling the sprite is put at the screen
			// bottom, otherwise at mapHeight.
			if(roleAttr[0][5] > mapHeight){
				if (scrollable) {
					role.y = ResourceTools.screenHeight;
					roleAttr[0][3] = ResourceTools.screenHeight;
				} else {
					role.y = mapHeight;
					roleAttr[0][3] = mapHeight;
				}
				roleAttr[0][5] = mapHeight;
			}
			break;
		case 5:
			if (isEnemyBlocking(-1, roleAttr[0][4], roleAttr[0][5], 0, -movSpd, 1) || isForegroundBlocked(-1, roleAttr[0][4], roleAttr[0][5], 0, -movSpd, 1) || isCollisionMapBlocked(-1, roleAttr[0][4], roleAttr[0][5], 0, -movSpd, 1)) {
				movSpd = pushBack;
			}
			// Moving toward -y scrolls while the window is not at the top; offsetY 0 means the top
			// edge is showing.
			if (scrollable && role.y - movSpd < ResourceTools.screenHeight >> 1 && offsetY != 0){
				roleAttr[0][5] -= movSpd;
				windowY -= movSpd;
				
				if (windowY < 0) {
					windowY = 0;
				}
				offsetY += movSpd;
				
				if (offsetY > -movSpd && offsetY < movSpd) {//防止越界
					pushMap((byte)-offsetY, false);
					windowY = 0;
				}
			} else {								
				role.y -= movSpd;
				roleAttr[0][3] -= movSpd;
				roleAttr[0][5] -= movSpd;
			}
			// The feet may not rise above the role's height, so the whole body stays on the map.
			if(roleAttr[0][5] < roleAttr[0][7]){
				role.y = roleAttr[0][7];
				roleAttr[0][3] = roleAttr[0][7];
				roleAttr[0][5] = roleAttr[0][7];
			}
			break;
		case 6:
			if (isEnemyBlocking(-1, roleAttr[0][4], roleAttr[0][5], -movSpd, 0, 2) || isForegroundBlocked(-1, roleAttr[0][4], roleAttr[0][5], -movSpd, 0, 2) || isCollisionMapBlocked(-1, roleAttr[0][4], roleAttr[0][5], -movSpd, 0, 2)) {
				movSpd = pushBack;
			}
			// Horizontal movement follows the same rules, with screenWidth, mapWidth and offsetX,
			// and a limit of half the body width at each side.
			if (scrollable && role.x - movSpd < ResourceTools.screenWidth >> 1 && offsetX != 0) {
				roleAttr[0][4] -= movSpd;
				windowX -= movSpd;
				
				if (windowX < 0) {
					windowX = 0;
				}
				offsetX += movSpd;
				
				if (offsetX > -movSpd && offsetX < movSpd) {//防止越界
					pushMap((byte)-offsetX, true);
					windowX = 0;
				}
			} else {
				role.x -= movSpd;
				roleAttr[0][2] -= movSpd;
				roleAttr[0][4] -= movSpd;
			}
			if(roleAttr[0][4] < roleAttr[0][6] >> 1){
				role.x = (short)(roleAttr[0][6] >> 1);
				roleAttr[0][2] = (short)(roleAttr[0][6] >> 1);
				roleAttr[0][4] = (short)(roleAttr[0][6] >> 1);
			}
			break;
		case 7:
			if (isEnemyBlocking(-1, roleAttr[0][4], roleAttr[0][5], movSpd, 0, 3) || isForegroundBlocked(-1, roleAttr[0][4], roleAttr[0][5], movSpd, 0, 3) || isCollisionMapBlocked(-1, roleAttr[0][4], roleAttr[0][5], movSpd, 0, 3)){
				movSpd = pushBack;
			}
			if (scrollable && role.x + movSpd > ResourceTools.screenWidth >> 1 && offsetX != -mapWidth + ResourceTools.screenWidth) {
				roleAttr[0][4] += movSpd;
				windowX += movSpd;
				
				if (windowX > mapWidth - ResourceTools.screenWidth) {
					windowX = (short)(mapWidth - ResourceTools.screenWidth);
				}
				offsetX -= movSpd;
				
				if (offsetX > -mapWidth + ResourceTools.screenWidth - movSpd && offsetX < -mapWidth + ResourceTools.screenWidth + movSpd) {//防止越界
					pushMap((byte)(-mapWidth + ResourceTools.screenWidth - offsetX), true);
					windowX = (short)(mapWidth - ResourceTools.screenWidth);
				}
			} else {
				role.x += movSpd;
				roleAttr[0][2] += movSpd;
				roleAttr[0][4] += movSpd;
			}
			// At the right edge the map x is clamped to mapWidth minus half the width, and the
			// sprite goes to the matching screen x depending on whether the map scrolls.
			if(roleAttr[0][4] > mapWidth - (roleAttr[0][6] >> 1)){
				if (scrollable) {
					role.x = (short)(ResourceTools.screenWidth - (roleAttr[0][6] >> 1));
					roleAttr[0][2] = (short)(ResourceTools.screenWidth - (roleAttr[0][6] >> 1));
				} else {
					role.x = (short)(mapWidth - (roleAttr[0][6] >> 1));
					roleAttr[0][2] = (short)(mapWidth - (roleAttr[0][6] >> 1));
				}
				roleAttr[0][4] = (short)(mapWidth - (roleAttr[0][6] >> 1));
			}
			break;
		}
	}
	
	/**
	 * 敌兵特技攻击主角
	 * @param idx 敌兵
	 * @param actType 类型
	 * @param skillId 技能ID
	 */
	private void enemySpecialAttack(byte idx, int actType, int skillId) {
		// Applies an enemy's special hit: when its attack box meets the role's hurt box the role
		// loses input, reacts by actType and takes damage scaled by multiples[skillId].
		short[] atkRect;
		if ((atkRect = enemyAnims[enemyState[idx][6]].sheet.findHitBoxes(enemyAttr[idx][0], enemyAttr[idx][1], enemyAttr[idx][2], enemyAttr[idx][3], 2)) != null && !attackLock) {
			short[] beAtkRect;
			if ((beAtkRect = role.sheet.findHitBoxes(role.sequenceIndex, role.frameIndex, roleAttr[0][4], roleAttr[0][5], 1)) == null) {
				ResourceTools.log("***主角受攻击框为空***");
			}
			if (beAtkRect != null && ResourceTools.rectIntersects(atkRect[0], atkRect[1], atkRect[2], atkRect[3], beAtkRect[0], beAtkRect[1], beAtkRect[2], beAtkRect[3])) {
				canAct = false;
				switch (actType) {
				case 0:
				case 2:
					//敌兵相对主角的方位
					int dir = enemyAttr[idx][2] < roleAttr[0][4] - (roleAttr[0][6] >> 1) && enemyAttr[idx][3] > roleAttr[0][5] - roleAttr[0][7] && enemyAttr[idx][3] < roleAttr[0][5] ? 3
							: enemyAttr[idx][2] > roleAttr[0][4] + (roleAttr[0][6] >> 1) && enemyAttr[idx][3] > roleAttr[0][5] - roleAttr[0][7] && enemyAttr[idx][3] < roleAttr[0][5] ? 2
							: enemyAttr[idx][3] >= roleAttr[0][5] ? 1 : 0;
					facing = (byte)(dir + 4);
					switch (dir) {
					case 0:
						dir = 1;
						break;
					case 1:
						dir = 0;
						break;
					case 2:
						dir = 3;
						break;
					case 3:
						dir = 2;
						break;
					}
					setRoleAction(dir + 12);
					break;
				case 1:
					// actType 1 is only the hurt reaction in the role's current facing, without
					// knockback.
					setRoleAction(facing - 4 + 8);
					break;
				}
				roleStats[0][0] -= calcEnemyDamage(enemyStats[idx][2], roleStats[0][3], multiples[skillId]);
				if (roleStats[0][0] < 0) {
					roleDie();
				}
			}
		} else {
			ResourceTools.log("***特技攻击框为空***");
		}
	}
	
	/**
	 * 主角死亡
	 */
	private void roleDie() {
		// Sequence + 4 moves a hurt role (8..11) into flight (12..15); a role already flung stays
		// in flight. pendingRestart turns the landing into defeat.
		roleStats[0][0] = 0;
		// The sequence step is only applied below 12, so a role already flung or landing keeps its
		// animation; the landing then ends the battle.
		if (role.sequenceIndex < 12) role.setSequence(role.sequenceIndex + 4);
		role.setFrame(0);
		GameData.pendingRestart = true;
	}

	/**
	 * 特殊攻击
	 * @param actType 类型
	 * @param skillId 技能ID
	 */
	private void roleSpecialAttack(int actType, int skillId){
		// Applies a role skill hit to every in-view enemy whose hurt box meets the role's attack
		// box: actType 0 flings along the role's facing, 2 flings away from the role and turns the
		// enemy, and 1 only hurts.
		short[] attackRect;//攻击框
		if((attackRect = role.sheet.findHitBoxes(role.sequenceIndex, role.frameIndex, roleAttr[0][4], roleAttr[0][5], 2)) != null){//如果存在
			//是否与敌兵碰撞
			if (enemyAttr != null && enemyActive != null) {
				for (byte i = 0; i < enemyActive.length; i++) {
					if (enemyActive[i][2]) {
						short[] hurtRect;//敌兵被攻击框
						if((hurtRect = enemyAnims[enemyState[i][6]].sheet.findHitBoxes(enemyAttr[i][0], enemyAttr[i][1], enemyAttr[i][2], enemyAttr[i][3], 1)) == null) ResourceTools.log("***敌人冲刺受攻击框为空***");
						
						if(hurtRect != null && ResourceTools.rectIntersects(attackRect[0], attackRect[1], attackRect[2], attackRect[3], hurtRect[0], hurtRect[1], hurtRect[2], hurtRect[3])){
							int invFacing = 0;
							
							// invFacing is the axis partner of the role's facing, 4 to 1, 5 to 0,
							// 6 to 3, 7 to 2, so the enemy's reaction band faces the role.
							switch (facing) {
							case 4:
								invFacing = 1;
								break;
							case 5:
								invFacing = 0;
								break;
							case 6:	
								invFacing = 3;
								break;
							case 7:
								invFacing = 2;
								break;
							}
							
							switch (actType) {
							case 0:
							case 2:
								if (actType == 2) {
									// For actType 2 the side is taken from the enemy's position
									// around the role with the same test as enemySpecialAttack,
									// and the enemy's facing is set to match.
									invFacing = enemyAttr[i][2] < roleAttr[0][4] - (roleAttr[0][6] >> 1) && enemyAttr[i][3] > roleAttr[0][5] - roleAttr[0][7] && enemyAttr[i][3] < roleAttr[0][5] ? 3
											: enemyAttr[i][2] > roleAttr[0][4] + (roleAttr[0][6] >> 1) && enemyAttr[i][3] > roleAttr[0][5] - roleAttr[0][7] && enemyAttr[i][3] < roleAttr[0][5] ? 2
											: enemyAttr[i][3] >= roleAttr[0][5] ? 1 : 0;
									enemyAttr[i][6] = (short)(invFacing + 4);
								}
								
								if (enemyAttr[i][0] != invFacing + 12) {
									enemyAttr[i][0] = (short)(invFacing + 12);
									enemyAttr[i][1] = 0;
								}										
								break;
							case 1:
								if (enemyAttr[i][0] != invFacing + 8) {
									enemyAttr[i][0] = (short)(invFacing + 8);
									enemyAttr[i][1] = -1;
								}										
								break;
							}
							// Skill damage uses the scale of this skill id, and onEnemyHit is told
							// this was not a normal attack, so kills give no power.
							enemyStats[i][0] -= calcRoleDamage(roleStats[0][2], enemyStats[i][3], multiples[skillId]);
						
							onEnemyHit(i, (byte)invFacing, false);
						}
					}
				}
			}
		} else {
			ResourceTools.log("***特技攻击框为空***");
		}
	}
	
	/**
	 * 敌兵AI
	 * @param idx
	 * @param speed
	 */
	private void enemyAi(byte idx, short speed){
		// Horizontal approach runs while the horizontal flag is clear and the mode is 1 or 3;
		// vertical approach runs while the vertical flag is clear and the mode is above 1; with
		// both flags set the enemy tries an attack.
		if (enemyState[idx][2] < 1 && (enemyState[idx][0] == 1 || enemyState[idx][0] == 3)) {//横向靠近
			// The enemy moves toward +x while its right edge is left of the role's left edge minus
			// range; both edges use the role's width.
			if (enemyAttr[idx][2] + (roleAttr[0][6] >> 1) < roleAttr[0][4] - (roleAttr[0][6] >> 1) - range) {
				if (isForegroundBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], speed, 0, 3) || isCollisionMapBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], speed, 0, 3) || isEnemyBlocking(idx, enemyAttr[idx][2], enemyAttr[idx][3], speed, 0, 3)) {//是否碰撞
					// A nonzero gap means the obstacle is some pixels away, so the enemy closes
					// exactly that distance and walks on next frame.
					if (pushBack != 0) {
						moveEnemy(false, true, idx, (byte)7, pushBack);
						return;
					}
					// Touching an obstacle: if it is the first or the same one as last time, the
					// enemy sidesteps vertically toward the role's y and keeps that detour in
					// state[4]; a different obstacle clears the flags so the approach starts over.
					if (enemyPushState[idx][0] == 0) {
						if (enemyState[idx][4] == 0) {
							if (enemyAttr[idx][3] < roleAttr[0][5]) {
								moveEnemy(true, true, idx, (byte)4, speed);
								enemyState[idx][4] = 4;
								return;
							}
							moveEnemy(true, true, idx, (byte)5, speed);
							enemyState[idx][4] = 5;
							return;
						}
						moveEnemy(true, true, idx, enemyState[idx][4], speed);
						return;
					}
					clearEnemyState(idx);
					return;
				}
				// isBlockedByRole tests the role's own footprint, so the enemy stops on contact.
				if (!isBlockedByRole(enemyAttr[idx][2], enemyAttr[idx][3], speed, 0, 3)) {
					moveEnemy(false, true, idx, (byte)7, speed);
					return;
				}
				if (pushBack != 0) {
					moveEnemy(false, true, idx, (byte)7, pushBack);
					return;
				}
				// With no room left, a walking enemy stands; sequence minus sequence / 4 * 4 is
				// the sequence modulo 4, so 6 becomes 2.
				if (enemyAttr[idx][0] >= 4) {
					enemyAttr[idx][0] -= enemyAttr[idx][0] / 4 << 2;
					enemyAttr[idx][1] = 0;
					return;
				}
			} else {
				// Within range on the right side the horizontal leg is done, and mode 3 hands over
				// to the vertical approach.
				if (enemyAttr[idx][2] - (roleAttr[0][6] >> 1) <= roleAttr[0][4] + (roleAttr[0][6] >> 1) + range) {//横向到位
					enemyState[idx][0] = 3;
					enemyState[idx][2] = 1;
					return;
				}
				if (isForegroundBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], -speed, 0, 2) || isCollisionMapBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], -speed, 0, 2) || isEnemyBlocking(idx, enemyAttr[idx][2], enemyAttr[idx][3], -speed, 0, 2)){//是否碰撞
					if (pushBack != 0) {
						moveEnemy(false, true, idx, (byte)6, pushBack);
						return;
					}
					if (enemyPushState[idx][0] == 0) {
						if (enemyState[idx][4] == 0) {
							if (enemyAttr[idx][3] < roleAttr[0][5]) {
								moveEnemy(true, true, idx, (byte)4, speed);
								enemyState[idx][4] = 4;
								return;
							}
							moveEnemy(true, true, idx, (byte)5, speed);
							enemyState[idx][4] = 5;
							return;
						}
						moveEnemy(true, true, idx, enemyState[idx][4], speed);
						return;
					}
					clearEnemyState(idx);
					return;
				}
				if (!isBlockedByRole(enemyAttr[idx][2], enemyAttr[idx][3], -speed, 0, 2)) {
					moveEnemy(false, true, idx, (byte)6, speed);
					return;
				}
				if (pushBack != 0) {
					moveEnemy(false, true, idx, (byte)6, pushBack);
					return;
				}
				if (enemyAttr[idx][0] >= 4) {
					enemyAttr[idx][0] -= enemyAttr[idx][0] / 4 << 2;
					enemyAttr[idx][1] = 0;
					return;
				}
			}
		} else if (enemyState[idx][3] < 1 && enemyState[idx][0] > 1) {//纵向靠近
			// Vertically the enemy walks toward +y while its feet are above the role's feet minus
			// roleCollisionH and range, and detours sideways toward the role's x when blocked.
			if (enemyAttr[idx][3] < roleAttr[0][5] - roleCollisionH - range) {
				if (isForegroundBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, speed, 0) || isCollisionMapBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, speed, 0) || isEnemyBlocking(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, speed, 0)){//是否碰撞
					if (pushBack != 0) {
						moveEnemy(false, true, idx, (byte)4, pushBack);
						return;
					}
					if (enemyPushState[idx][0] == 0) {
						if (enemyState[idx][4] == 0) {
							if (enemyAttr[idx][2] > roleAttr[0][4]) {
								moveEnemy(true, true, idx, (byte)6, speed);
								enemyState[idx][4] = 6;
								return;
							}
							moveEnemy(true, true, idx, (byte)7, speed);
							enemyState[idx][4] = 7;
							return;
						}
						moveEnemy(true, true, idx, enemyState[idx][4], speed);
						return;
					}
					clearEnemyState(idx);
					return;
				}
				if (!isBlockedByRole(enemyAttr[idx][2], enemyAttr[idx][3], 0, speed, 0)) {
					moveEnemy(false, true, idx, (byte)4, speed);
					return;
				}
				if (pushBack != 0) {
					moveEnemy(false, true, idx, (byte)4, pushBack);
					return;
				}
				if (enemyAttr[idx][0] >= 4) {
					enemyAttr[idx][0] -= enemyAttr[idx][0] / 4 << 2;
					enemyAttr[idx][1] = 0;
					return;
				}
			} else {
				// Close enough vertically ends this leg; mode 3 then sends a horizontally
				// unfinished enemy back to the horizontal approach.
				if (enemyAttr[idx][3] - roleCollisionH <= roleAttr[0][5] + range) {//纵向到位
					enemyState[idx][0] = 3;
					enemyState[idx][3] = 1;
					return;
				}
				if (isForegroundBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, -speed, 1) || isCollisionMapBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, -speed, 1) || isEnemyBlocking(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, -speed, 1)){//是否碰撞
					if (pushBack != 0) {
						moveEnemy(false, true, idx, (byte)5, pushBack);
						return;
					}
					if (enemyPushState[idx][0] == 0) {
						if (enemyState[idx][4] == 0) {
							if (enemyAttr[idx][2] > roleAttr[0][4]) {
								moveEnemy(true, true, idx, (byte)6, speed);
								enemyState[idx][4] = 6;
								return;
							}
							moveEnemy(true, true, idx, (byte)7, speed);
							enemyState[idx][4] = 7;
							return;
						}
						moveEnemy(true, true, idx, enemyState[idx][4], speed);
						return;
					}
					clearEnemyState(idx);
					return;
				}
				if (!isBlockedByRole(enemyAttr[idx][2], enemyAttr[idx][3], 0, -speed, 1)) {
					moveEnemy(false, true, idx, (byte)5, speed);
					return;
				}
				if (pushBack != 0) {
					moveEnemy(false, true, idx, (byte)5, pushBack);
					return;
				}
				if (enemyAttr[idx][0] >= 4) {
					enemyAttr[idx][0] -= enemyAttr[idx][0] / 4 << 2;
					enemyAttr[idx][1] = 0;
					return;
				}
			}
		} else if (enemyState[idx][2] == 1 && enemyState[idx][3] == 1) {//到位后攻击
			// The attack timer in state[7] survives clearEnemyState, so an enemy that keeps
			// re-approaching still attacks every attackInterval frames.
			enemyState[idx][7]++;
			if (enemyState[idx][7] >= attackInterval && enemyAttackChance != null && enemyAttr[idx][0] < 4) {
				enemyState[idx][7] = 0;
				//攻击
				byte rand;
				// A roll at or below the first threshold does nothing, and no attack starts while
				// the role is flung or landing (12..19). With thresholds {30, 70, 80, 90, 95,
				// 100}, 25 does nothing, 50 attacks normally and 85 uses enemySkills[idx][1].
				if ((rand = (byte)ResourceTools.randomRange(1, 100)) > enemyAttackChance[idx][0] && (role.sequenceIndex < 12 || role.sequenceIndex > 19)) {
					if (rand <= enemyAttackChance[idx][1]) {//普通攻击
						int dir;
						// The normal attack faces the role: left of it in its band gives facing 7
						// and sequence 23, right gives 6 and 22, above and overlapping
						// horizontally gives 4 and 20, and anything else 5 and 21.
						if (enemyAttr[idx][2] + (roleAttr[0][6] >> 1) <= roleAttr[0][4] - (roleAttr[0][6] >> 1) && enemyAttr[idx][3] > roleAttr[0][5] - roleAttr[0][7] 
								&& enemyAttr[idx][3] - roleAttr[0][7] < roleAttr[0][5]) {
							enemyAttr[idx][6] = 7;
							dir = 3;
						} else if (enemyAttr[idx][2] - (roleAttr[0][6] >> 1) >= roleAttr[0][4] + (roleAttr[0][6] >> 1) 
								&& enemyAttr[idx][3] > roleAttr[0][5] - roleAttr[0][7] && enemyAttr[idx][3] - roleAttr[0][7] < roleAttr[0][5]) {
							enemyAttr[idx][6] = 6;
							dir = 2;
						} else if (enemyAttr[idx][3] < roleAttr[0][5] 
								&& enemyAttr[idx][2] + (roleAttr[0][6] >> 1) > roleAttr[0][4] - (roleAttr[0][6] >> 1) && enemyAttr[idx][2] - (roleAttr[0][6] >> 1) < roleAttr[0][4] + (roleAttr[0][6] >> 1)) {
							enemyAttr[idx][6] = 4;
							dir = 0;
						} else {
							enemyAttr[idx][6] = 5;
							dir = 1;
						}
						enemyAttr[idx][0] = (short)(20 + dir);
						enemyAttr[idx][1] = 0;
					} else if (rand <= enemyAttackChance[idx][2]) {//技能1
						enemyAttr[idx][0] = enemySkills[idx][0];
						enemyAttr[idx][1] = 0;
					} else if (rand <= enemyAttackChance[idx][3]){//技能2
						enemyAttr[idx][0] = enemySkills[idx][1];
						enemyAttr[idx][1] = 0;
					} else if (rand <= enemyAttackChance[idx][4]){//技能3
						enemyAttr[idx][0] = enemySkills[idx][2];
						enemyAttr[idx][1] = 0;
					} else if (rand <= enemyAttackChance[idx][5]){//技能4
						enemyAttr[idx][0] = enemySkills[idx][3];
						enemyAttr[idx][1] = 0;
					}
				}
			} else {
				// Between rolls a walking enemy stands and its frame restarts.
				if (enemyAttr[idx][0] < 8) {
					enemyAttr[idx][0] -= enemyAttr[idx][0] / 4 << 2;
				}
				enemyAttr[idx][1] = 0;
			}
			
			// After every turn in position the arrived flags clear and a new random approach mode
			// is picked, so the enemy re-checks its distance on following frames.
			clearEnemyState(idx);
			randomEnemyApproach(idx);
		}
	}
	
	/**
	 * 移动敌兵
	 * @param checkBlocking 是否检测碰撞
	 * @param setWalkSequence 是否切换行走动作
	 * @param idx
	 * @param direction
	 * @param moveVal
	 */
	private void moveEnemy(boolean checkBlocking, boolean setWalkSequence, byte idx, byte direction, short moveVal){
		// checkBlocking checks every obstacle and shortens the step to the reported gap.
		// setWalkSequence switches to the walk sequence of that direction. The position is always
		// clamped to the map limits.
		switch (direction) {
		// Moving toward +y is capped at mapHeight, the lowest feet position.
		case 4:
			if (checkBlocking && (isForegroundBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, moveVal, 0) || isCollisionMapBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, moveVal, 0) || isBlockedByRole(enemyAttr[idx][2], enemyAttr[idx][3], 0, moveVal, 0) || isEnemyBlocking(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, moveVal, 0))) {
				moveVal = pushBack;
			}
			
			enemyAttr[idx][3] += moveVal;
			
			if (enemyAttr[idx][3] > mapHeight) {
				enemyAttr[idx][3] = mapHeight;
			}
			
			if (setWalkSequence && enemyAttr[idx][0] != 4) {
				enemyAttr[idx][0] = 4;
				enemyAttr[idx][1] = 0;
				enemyAttr[idx][6] = 4;
			}
			break;
		case 5:
			if (checkBlocking && (isForegroundBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, -moveVal, 1) || isCollisionMapBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, -moveVal, 1) || isBlockedByRole(enemyAttr[idx][2], enemyAttr[idx][3], 0, -moveVal, 1) || isEnemyBlocking(idx, enemyAttr[idx][2], enemyAttr[idx][3], 0, -moveVal, 1))){
				moveVal = pushBack;
			}
			
			enemyAttr[idx][3] -= moveVal;
			
			// Moving toward -y stops at the role's height, so the enemy's whole body stays on the
			// map.
			if (enemyAttr[idx][3] < roleAttr[0][7]) {
				enemyAttr[idx][3] = roleAttr[0][7];
			}
			
			if (setWalkSequence && enemyAttr[idx][0] != 5) {
				enemyAttr[idx][0] = 5;
				enemyAttr[idx][1] = 0;
				enemyAttr[idx][6] = 5;
			}
			break;
		case 6:
			if (checkBlocking && (isForegroundBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], -moveVal, 0, 2) || isCollisionMapBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], -moveVal, 0, 2) || isBlockedByRole(enemyAttr[idx][2], enemyAttr[idx][3], -moveVal, 0, 2) || isEnemyBlocking(idx, enemyAttr[idx][2], enemyAttr[idx][3], -moveVal, 0, 2))) {
				moveVal = pushBack;
			}
			
			enemyAttr[idx][2] -= moveVal;
			//不能越过地图边缘
			if (enemyAttr[idx][2] < roleAttr[0][6] >> 1) {
				enemyAttr[idx][2] = (short)(roleAttr[0][6] >> 1);
			}
			
			if (setWalkSequence && enemyAttr[idx][0] != 6) {
				enemyAttr[idx][0] = 6;
				enemyAttr[idx][1] = 0;
				enemyAttr[idx][6] = 6;
			}
			break;
		case 7:
			if (checkBlocking && (isForegroundBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], moveVal, 0, 3) || isCollisionMapBlocked(idx, enemyAttr[idx][2], enemyAttr[idx][3], moveVal, 0, 3) || isBlockedByRole(enemyAttr[idx][2], enemyAttr[idx][3], moveVal, 0, 3) || isEnemyBlocking(idx, enemyAttr[idx][2], enemyAttr[idx][3], moveVal, 0, 3))){
				moveVal = pushBack;
			}
			
			enemyAttr[idx][2] += moveVal;
			
			// The right limit is mapWidth minus half the role's width, mirroring the left limit.
			if (enemyAttr[idx][2] > mapWidth - (roleAttr[0][6] >> 1)) {
				enemyAttr[idx][2] = (short)(mapWidth - (roleAttr[0][6] >> 1));
			}
			
			if (setWalkSequence && enemyAttr[idx][0] != 7) {
				enemyAttr[idx][0] = 7;
				enemyAttr[idx][1] = 0;
				enemyAttr[idx][6] = 7;
			}
			break;
		}
	}
	
	/**
	 * isPastMapEdge checks only the map limits, using the role's width and height. pushBack is
	 * reset to 0 even when nothing blocks.
	 */
	private boolean isPastMapEdge(short x, short y, int dx, int dy, int dir){
		// With mapHeight 400 and feet at 396, a down step of 6 is refused and pushBack becomes 4,
		// the room left.
		if(roleAttr != null){
			pushBack = 0;
			//是否超出地图
			switch(dir){
			case 0://下
				if(y + dy > mapHeight){			
					pushBack = (byte)(mapHeight - y);

					return true;
				}
				break;
			case 1://上
				if(y + dy < roleAttr[0][7]){
					pushBack = (byte)(y - roleAttr[0][7]);

					return true;
				}
				break;
			case 2://左
				if(x + dx < roleAttr[0][6] >> 1){
					pushBack = (byte)(x - (roleAttr[0][6] >> 1));
					
					return true;
				}
				break;
			case 3://右				
				if(x + dx > mapWidth - (roleAttr[0][6] >> 1)){
					pushBack = (byte)(mapWidth - (roleAttr[0][6] >> 1) - x);
					
					return true;
				}
				break;
			}
		}
		
		return false;
	}
	
	/**
	 * 移动碰撞逻辑
	 * @param idx
	 * @param x
	 * @param y
	 * @param dx
	 * @param dy
	 * @param dir
	 * @return
	 */
	// 敌人 - 敌人 碰撞
	private boolean isEnemyBlocking(int idx, short x, short y, int dx, int dy, int dir) {
		// The mover's footprint is the role's width centred on x by roleCollisionH above y,
		// shifted by the step; only active, in-view enemies other than idx are tested, and idx -1
		// means the mover is the role or a spawn check.
		if(enemyAttr != null && roleCollisionH != -1){
			for(byte j = 0; j < enemyAttr.length; j++){
				if(enemyActive[j][0] && enemyActive[j][2] && j != idx && ResourceTools.rectIntersects(x - (roleAttr[0][6] >> 1) + dx, y - roleCollisionH + dy, roleAttr[0][6], roleCollisionH, 
						enemyAttr[j][2] - (roleAttr[0][6] >> 1), enemyAttr[j][3] - roleCollisionH, roleAttr[0][6], roleCollisionH)) {
					if(idx != -1){//记录敌兵碰撞对象
						setEnemyPushState(idx, 2, j);
					}
					
					// 计算与碰撞物体的距离
					pushBack = 0;
					switch(dir) {
					case 0:  // 向下
						// Gaps are edge to edge; moving right from x 100 toward an enemy at 130
						// with width 20 leaves 130 - 10 - 110 = 10 pixels.
						pushBack = (byte)(enemyAttr[j][3] - roleCollisionH - y);
						break;
					case 1:  // 向上
						pushBack = (byte)(y - roleCollisionH - enemyAttr[j][3]);
						break;
					case 2:  // 向左
						pushBack = (byte)(x - (roleAttr[0][6] >> 1) - (enemyAttr[j][2] + (roleAttr[0][6] >> 1)));
						break;
					case 3:  // 向右
						pushBack = (byte)(enemyAttr[j][2] - (roleAttr[0][6] >> 1) - (x + (roleAttr[0][6] >> 1)));
						break;
					}
					return true;
				}
			}
		}
		return false;
	}

	// 敌人 - 主角 碰撞
	private boolean isBlockedByRole(short x, short y, int dx, int dy, int dir) {
		//是否碰撞主角
		if(roleAttr != null && roleCollisionH != -1 && ResourceTools.rectIntersects(x - (roleAttr[0][6] >> 1) + dx, y - roleCollisionH + dy, roleAttr[0][6], roleCollisionH, 
				roleAttr[0][4] - (roleAttr[0][6] >> 1), roleAttr[0][5] - roleCollisionH, roleAttr[0][6], roleCollisionH)){
			//计算距离
			pushBack = 0;
			// Same footprint test against the role's footprint; enemies use it so they stop on
			// contact and do not overlap the role.
			switch(dir) {
			case 0:  // 向下
				pushBack = (byte)(roleAttr[0][5] - roleCollisionH - y);
				break;
			case 1:  // 向上
				pushBack = (byte)(y - roleCollisionH - roleAttr[0][5]);
				break;
			case 2:  // 向左
				pushBack = (byte)(x - (roleAttr[0][6] >> 1) - (roleAttr[0][4] + (roleAttr[0][6] >> 1)));
				break;
			case 3:  // 向右
				pushBack = (byte)(roleAttr[0][4] - (roleAttr[0][6] >> 1) - (x + (roleAttr[0][6] >> 1)));
				break;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 是否碰撞前景图
	 * @param idx
	 * @param x
	 * @param y
	 * @param dx
	 * @param dy
	 * @param dir
	 * @return
	 */
	private boolean isForegroundBlocked(int idx, short x, short y, int dx, int dy, int dir){	
		// The first foreground rectangle hit is used for the gap; for an enemy mover that hit is
		// also recorded as obstacle type 1.
		if(collisionForeground != null && roleCollisionH != -1){				
			byte j = 0;
			boolean hited = false;
			
			for(j = 0; j < collisionForeground.length; j++){
				if(ResourceTools.rectIntersects(x - (roleAttr[0][6] >> 1) + dx, y - roleCollisionH + dy, roleAttr[0][6], roleCollisionH, collisionForeground[j][0], collisionForeground[j][1], collisionForeground[j][2], collisionForeground[j][3])){//碰撞												
					if(idx != -1){//记录敌兵碰撞对象
						setEnemyPushState(idx, 1, j);
					}
					
					hited = true;

					break;
				}
			}
			
			if (!hited) {
				return false;
			}
			
			//计算距离
			pushBack = 0;
			switch(dir) {
			case 0:  // 向下
				// Moving down, the gap is from the feet to the rectangle's top; moving up, from
				// the footprint top to the rectangle's bottom.
				pushBack = (byte)(collisionForeground[j][1] - y);
				break;
			case 1:  // 向上
				pushBack = (byte)(y - roleCollisionH - (collisionForeground[j][1] + collisionForeground[j][3]));
				break;
			case 2:  // 向左
				pushBack = (byte)(x - (roleAttr[0][6] >> 1) - (collisionForeground[j][0] + collisionForeground[j][2]));
				break;
			case 3:  // 向右
				pushBack = (byte)(collisionForeground[j][0] - (x + (roleAttr[0][6] >> 1)));
				break;
			}

			return true;
		}
		
		return false;
	}
	
	/**
	 * Same as the foreground test but over the per-tile rectangles, recorded as obstacle type 0.
	 */
	private boolean isCollisionMapBlocked(int idx, short x, short y, int dx, int dy, int dir){	
		if(collisionMap != null && roleCollisionH != -1){				
			byte j = 0;
			boolean hited = false;
			
			for(j = 0; j < collisionMap.length; j++){
				if(ResourceTools.rectIntersects(x - (roleAttr[0][6] >> 1) + dx, y - roleCollisionH + dy, roleAttr[0][6], roleCollisionH, collisionMap[j][0], collisionMap[j][1], collisionMap[j][2], collisionMap[j][3])){//碰撞	
					if(idx != -1){//记录敌兵碰撞对象
						setEnemyPushState(idx, 0, j);
					}
					
					hited = true;

					break;
				}
			}
			
			if (!hited) {
				return false;
			}
			
			//计算距离
			pushBack = 0;
			switch(dir) {
			case 0:  // 向下
				pushBack = (byte)(collisionMap[j][1] - y);
				break;
			case 1:  // 向上
				pushBack = (byte)(y - roleCollisionH - (collisionMap[j][1] + collisionMap[j][3]));
				break;
			case 2:  // 向左
				pushBack = (byte)(x - (roleAttr[0][6] >> 1) - (collisionMap[j][0] + collisionMap[j][2]));
				break;
			case 3:  // 向右
				pushBack = (byte)(collisionMap[j][0] - (x + (roleAttr[0][6] >> 1)));
				break;
			}
			
			return true;
		}
		
		return false;
	}

	/**
	 * 推地图
	 * @param distance
	 * @param horizontal
	 */
	private void pushMap(byte distance, boolean horizontal){
		// Shifts the drawing offset by the overshoot and moves the role's map position back by the
		// same amount, keeping both on the same scroll edge.
		if (horizontal) {//横向
			offsetX += distance;
			roleAttr[0][4] -= distance;
		} else {//纵向
			offsetY += distance;
			roleAttr[0][5] -= distance;
		}
	}
	
	/**
	 * 更新前景图
	 */
	private void updateForeground(){
		// A foreground entry inside the window joins the draw list with the top of its collision
		// rectangle as depth, and its screen position is its map position minus the window.
		if(foregroundInView != null){
			for(byte i = 0; i < foregroundInView.length; i++){
				if(ResourceTools.rectIntersects(windowX, windowY, ResourceTools.screenWidth, ResourceTools.screenHeight, foregroundPos[i][0], foregroundPos[i][1], foregroundWidth[i], foregroundHeight[i])){
					//加入显示序列
					addSequence((byte)2, i, collisionForeground[i][1]);
					
					foregroundInView[i] = true;
					foregroundOffsetX[i] = (short)-(windowX - foregroundPos[i][0]);
					foregroundOffsetY[i] = (short)-(windowY - foregroundPos[i][1]);
				}else{
					foregroundInView[i] = false;
				}
			}
		}
	}
	
	/**
	 * Marks each active enemy whose body box meets the window and adds it to the draw list at its
	 * feet depth; only marked enemies can be hit or block movement this frame.
	 */
	private void updateEnemyVisibility(){
		if(enemyActive != null){
			for(byte i = 0; i < enemyActive.length; i++){
				if(enemyActive[i][0] && ResourceTools.rectIntersects(windowX, windowY, ResourceTools.screenWidth, ResourceTools.screenHeight, enemyAttr[i][2] - (roleAttr[0][6] >> 1), enemyAttr[i][3] - roleAttr[0][7], roleAttr[0][6], roleAttr[0][7])){						
					addSequence((byte)1, i, enemyAttr[i][3]);
					
					enemyActive[i][2] = true;
				}else{
					enemyActive[i][2] = false;
				}
			}
		}
	}
	
	/**
	 * The list always starts with the role at its feet depth, so it is never empty before sorting.
	 */
	private void initSequence(){
		sequence = null;
		sequence = new short[1][3];
		
		sequence[0][0] = 0;
		sequence[0][1] = 0;
		sequence[0][2] = roleAttr[0][5];
	}
	
	/**
	 * Grows the list by one row per call by copying into a new array; called by the update
	 * functions above after initSequence.
	 */
	private void addSequence(byte type, byte idx, short depth){
		if(sequence != null){
			short[][] previous = sequence;
			sequence = null;
			sequence = new short[previous.length + 1][3];
			
			System.arraycopy(previous, 0, sequence, 0, previous.length);
			sequence[sequence.length - 1][0] = type;
			sequence[sequence.length - 1][1] = idx;
			sequence[sequence.length - 1][2] = depth;
		}else{
			ResourceTools.log("***addSequence方法错误***");
		}
	}
	
	/**
	 * Exchange sort by ascending depth; on equal depth a foreground row is moved later, so with
	 * role and foreground both at 120 the foreground paints over the role.
	 */
	private void sortSequence(){
		for(byte i = 0; i < sequence.length - 1; i++){
			for(byte j = (byte)(i + 1); j < sequence.length; j++){
				if((sequence[i][2] > sequence[j][2]) || (sequence[i][2] == sequence[j][2] && sequence[i][0] == 2)){//如果前排序大于后排序或者排序相等且前为前景图
					short[] temp = sequence[i];
					sequence[i] = sequence[j];
					sequence[j] = temp;
				}
			}
		}
	}
	
	/**
	 * 在画面外生成敌人
	 */
	private void spawnEnemies() {
		// Each inactive kind 2 enemy tries one random point just outside the window, centred on
		// one side; a point off the map or blocked waits for another try next frame.
		for (byte i = 0; i < enemyActive.length; i++) {
			if (enemyAttr[i][5] == 2 && !enemyActive[i][0]) {
				int facingIndex = -1;
				byte point = (byte)ResourceTools.randomRange(0, 3);
				
				switch (point) {
				case 0:
					enemyAttr[i][2] = (short)(windowX + (ResourceTools.screenWidth >> 1));
					enemyAttr[i][3] = (short)(windowY + ResourceTools.screenHeight + roleAttr[0][7]);
					
					facingIndex = 0;
					break;
				case 1:
					enemyAttr[i][2] = (short)(windowX + (ResourceTools.screenWidth >> 1));
					enemyAttr[i][3] = (short)(windowY - roleAttr[0][7]);
					
					facingIndex = 1;
					break;
				case 2:
					enemyAttr[i][2] = (short)(windowX - (roleAttr[0][6] >> 1));
					enemyAttr[i][3] = (short)(windowY + (ResourceTools.screenHeight >> 1));
					
					facingIndex = 2;
					break;
				case 3:
					enemyAttr[i][2] = (short)(windowX + ResourceTools.screenWidth + (roleAttr[0][6] >> 1));
					enemyAttr[i][3] = (short)(windowY + (ResourceTools.screenHeight >> 1));
					
					facingIndex = 3;
					break;
				}
				
				if (enemyAttr[i][2] >= roleAttr[0][6] >> 1 && enemyAttr[i][2] <= mapWidth - (roleAttr[0][6] >> 1) 
						&& enemyAttr[i][3] >= roleAttr[0][7] && enemyAttr[i][3] <= mapHeight 
						&& (!isForegroundBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], 0, 0, facingIndex) 
						&& !isCollisionMapBlocked(-1, enemyAttr[i][2], enemyAttr[i][3], 0, 0, facingIndex) 
						&& !isBlockedByRole(enemyAttr[i][2], enemyAttr[i][3], 0, 0, facingIndex) 
						&& !isEnemyBlocking(-1, enemyAttr[i][2], enemyAttr[i][3], 0, 0, facingIndex))) {
					// A successful spawn refills HP from max, resets the death blink, starts
					// walking toward +y and activates the enemy.
					enemyStats[i][0] = enemyStats[i][4];
					enemyState[i][5] = 0;
					enemyAttr[i][0] = 4;
					enemyAttr[i][1] = 0;
					enemyActive[i][0] = true;
				}
			}
		}
	}
	
	/**
	 * type 0 releases sequence 36 only when power is full and the role is not hurt or flung,
	 * emptying power; otherwise the power warning floats up from the role's head.
	 */
	private void onRoleAction(byte type) {
		if (type == 0) {
			if (role.sequenceIndex < 12) {
				if (roleStats[0][1] == roleStats[0][5]) {//气力满时释放
					canAct = false;
					role.setSequence(36);
					role.setFrame(0);
					roleStats[0][1] = 0;
				} else {
					warnTimer[0] = 0;
					warnY = (short)(roleAttr[0][3] - roleAttr[0][7]);
					showPowerWarn = true;
				}
			}
		} else if (type > 0 && role.sequenceIndex < 8){//特技
			if (roleStats[0][1] >= mpConsume[type]) {
				roleStats[0][1] -= mpConsume[type];				
				canAct = false;
				
				switch (type) {
				case 1:
					role.setSequence(role.sequenceIndex % 4 + 28);
					break;
				case 2:
					role.setSequence(role.sequenceIndex % 4 + 47);
					break;
				case 3:
					role.setSequence(role.sequenceIndex % 4 + 38);
					break;
				case 4:
					role.setSequence(45);
					break;
				case 5:
					role.setSequence(43);
					break;
				case 6:
					role.setSequence(46);
					break;
				case 7:
					role.setSequence(44);
					break;
				case 8:
					role.setSequence(42);
					break;
				}
				role.setFrame(0);
			} else {
				warnTimer[0] = 0;
				warnY = (short)(roleAttr[0][3] - roleAttr[0][7]);
				showPowerWarn = true;
			}
		}
		
		// With the power purchase active, any power used is refilled at once.
		if (GameData.fullHeal) {
			roleStats[0][1] = roleStats[0][5];
		}
	}
	
	/**
	 * 按键监听
	 */
	public final void onKeyPressed(int keyCode) {
		// Keys are handled by state; in combat the soft keys can be swapped first so the rest of
		// the method always sees the confirm key as primaryKeys[5].
		switch (state) {
		case 1:
			//左右软键互换
			if (ResourceTools.softKeysSwapped != 0) {
				if (keyCode == KeyMapping.primaryKeys[6]) {
					keyCode = KeyMapping.primaryKeys[5];
				} else if (keyCode == KeyMapping.primaryKeys[5]) {
					keyCode = KeyMapping.primaryKeys[6];
				}
			}
			
			// The confirm soft key opens the menu: input waits for the opening animation, the
			// cursor resets and the settings cursors reflect the current key scheme and whether
			// sound is on.
			if (keyCode == KeyMapping.primaryKeys[5]) {
				canAct = false;
				menuState = 0;
				menuCursor = 0;
				keySettingCursor = ResourceTools.keyScheme > 0 ? ResourceTools.keyScheme : 0;
				if (GameData.soundPlayer != null) {
					musicSettingCursor = 0;
				} else {
					musicSettingCursor = 1;
				}
				
				state = 2;
				return;
			}
			// The * and # keys (42 and 35) jump straight to the confirmation text for item 0 or 1,
			// and returnFlag makes going back return to combat.
			if (keyCode == 42) {//* 满血满气
				canAct = true;
				equipIndex = 0;
				menuTexts = null;
				menuTexts = ResourceTools.wrapText(ResourceTools.smsMsgs[5 + equipIndex], ResourceTools.screenWidth);//自动换行
				menuState = 8;
				returnFlag = true;
				
				state = 2;
				return;
			}
			if (keyCode == 35) {//# 气力永满
				canAct = true;
				equipIndex = 1;
				menuTexts = null;
				menuTexts = ResourceTools.wrapText(ResourceTools.smsMsgs[5 + equipIndex], ResourceTools.screenWidth);//自动换行
				menuState = 8;
				returnFlag = true;
				
				state = 2;
				return;
			}
			// Any other key is held as the combat action until released; the number keys below
			// also start skills.
			keyAction = (byte)keyCode;
			
			//特殊技能
			if (GameData.skillSlots != null && mpConsume != null) {
				// Keys 1, 3, 7 and 9 map through the current hero's GameData.skillSlots row to a skill
				// type.
				switch(keyCode){
				case Canvas.KEY_NUM1://1
					onRoleAction(GameData.skillSlots[GameData.heroId][0]);
					break;
				case Canvas.KEY_NUM3://3
					onRoleAction(GameData.skillSlots[GameData.heroId][1]);
					break;
				case Canvas.KEY_NUM7://7
					onRoleAction(GameData.skillSlots[GameData.heroId][2]);
					break;
				case Canvas.KEY_NUM9://9
					onRoleAction(GameData.skillSlots[GameData.heroId][3]);
					break;
				}
			}
			break;
		case 2:
			// Menu keys are ignored while a panel is animating.
			if (!canAct) {
				break;
			}
			// Canvas.FIRE confirms like primaryKeys[5], and primaryKeys[6] goes back.
			if (keyCode != KeyMapping.primaryKeys[5] && keyCode != Canvas.FIRE) {
				if (keyCode == KeyMapping.primaryKeys[6]) {
					// Back closes the main list, leaves the settings result or item choice for the
					// list, closes help, or leaves the purchase screens for combat or the list
					// depending on returnFlag.
					switch (menuState) {
					case 0:
						canAct = false;
						menuState = 1;
						break;
					case 2:
					case 3:
					case 7:
						menuState = 0;
						break;
					case 5:
						canAct = false;
						menuState = 6;
						break;
					case 8:
					case 9:
					case 11:
						if (returnFlag) {
							returnFlag = false;
							state = 1;
						} else {
							menuState = 0;
						}
						break;
					}
					return;
				}
				switch (keyCode) {
				case Canvas.UP:
					switch (menuState) {
					case 0:
						// The cursor wraps over all five labels and skips item 3 when music is
						// unsupported, in both directions.
						menuCursor--;
						if (menuCursor < 0) {
							menuCursor = (byte)(menuLabels.length - 1);
						} else if (!ResourceTools.musicSupported && menuCursor == 3) {
							menuCursor = 2;
						}
						break;
					case 5:
						if (helpScroller != null) {
							helpScroller.handleKey(keyCode);
						}
						break;
					case 7:
						equipIndex--;
						if (equipIndex < 0) {
							equipIndex = (byte)(equipNames.length - 1);
						}
						break;
					}
					break;
				case Canvas.LEFT:
					switch (menuState) {
					case 0:
						// Left and right cycle the key or music setting only while the cursor is
						// on that item.
						switch (menuCursor) {
						case 2:
							keySettingCursor--;
							if (keySettingCursor < 0) {
								keySettingCursor = (byte)(GameData.keySettingNames.length - 1);
							}
							break;
						case 3:
							musicSettingCursor--;
							if (musicSettingCursor < 0) {
								musicSettingCursor = (byte)(GameData.musicSettingNames.length - 1);
							}
							break;
						}
						break;
					case 5:
						if (helpScroller != null) {
							helpScroller.handleKey(keyCode);
						}
						break;
					}
					break;
				case Canvas.RIGHT:
					switch (menuState) {
					case 0:
						switch (menuCursor) {
						case 2:
							keySettingCursor++;
							if (keySettingCursor >= GameData.keySettingNames.length) {
								keySettingCursor = 0;
							}
							break;
						case 3:
							musicSettingCursor++;
							if (musicSettingCursor >= GameData.musicSettingNames.length) {
								musicSettingCursor = 0;
							}
							break;
						}
						break;
					case 5:
						if (helpScroller != null) {
							helpScroller.handleKey(keyCode);
						}
						break;
					}
					break;
				case Canvas.DOWN:
					switch (menuState) {
					case 0:
						menuCursor++;
						if (menuCursor >= menuLabels.length) {
							menuCursor = 0;
						} else if (!ResourceTools.musicSupported && menuCursor == 3) {
							menuCursor = 4;
						}
						break;
					case 5:
						if (helpScroller != null) {
							helpScroller.handleKey(keyCode);
						}
						break;
					case 7:
						equipIndex++;
						if (equipIndex >= equipNames.length) {
							equipIndex = 0;
						}
						break;
					}
					break;
				}
				return;
			}
			// Confirm keys act on the current panel: from the list they open the item choice,
			// help, key settings, music settings or leave the battle.
			switch (menuState) {
			case 0:					
				switch (menuCursor) {
				case 0://短信购买
					equipIndex = 0;
					menuState = 7;
					return;
				case 1://操作提示
					if (ResourceTools.help1Lines != null && helpRect != null) {
						canAct = false;
						if (helpScroller != null) {
							helpScroller = null;
						}
						helpScroller = new MultiPageScroller();
						helpScroller.setup(ResourceTools.help1Lines, helpRect, helpPos, 2, helpRect[3]);
						showMenuHint = true;
						menuState = 4;
						return;
					}
					break;
				case 2://按键设置
					canAct = false;
					// Key settings always open the help panel, showing the help text for the
					// chosen scheme when both texts exist.
					if (ResourceTools.help2Lines != null && ResourceTools.help3Lines != null && helpRect != null) {
						if (helpScroller != null) {
							helpScroller = null;
						}
						helpScroller = new MultiPageScroller();
						if (keySettingCursor == 0) {
							helpScroller.setup(ResourceTools.help2Lines, helpRect, helpPos, 1, ResourceTools.fontHeight);
						} else {
							helpScroller.setup(ResourceTools.help3Lines, helpRect, helpPos, 1, ResourceTools.fontHeight);
						}
					}
					// keySettingCursor picks the key table pair and is saved through the "key" record
					// store.
					ResourceTools.keyScheme = keySettingCursor;
					// The chosen scheme switches KeyMapping to its key tables and is saved,
					// creating the record store on first use.
					if (ResourceTools.primaryKeyTables != null && ResourceTools.secondaryKeyTables != null && ResourceTools.keyScheme > -1) {
						KeyMapping.setKeyTables(ResourceTools.primaryKeyTables[ResourceTools.keyScheme], ResourceTools.secondaryKeyTables[ResourceTools.keyScheme]);
						
						if (ResourceTools.keyStore == null) {
							ResourceTools.keyStore = new RecordStoreHolder("key");
						}
						
						ResourceTools.saveKey();
					}
					showMenuHint = false;
					menuState = 4;
					return;
				case 3://音乐设置
					if (musicSettingCursor == 0) {
						GameData.playSound(GameData.musicId);
					} else {
						GameData.stopSound();
					}
					menuState = 3;
					return;
				case 4://退出战斗
					// Quitting saves stats and hands control back by setting the game canvas state
					// to 1.
					saveRoleStats();
					
					GameMIDlet.self.gameCanvas.state = 1;
					break;
				}
				break;
			case 2:
				break;
			case 3:
				menuState = 0;
				break;
			case 5:
				canAct = false;
				menuState = 6;
				break;
			case 7:
				menuTexts = null;
				menuTexts = ResourceTools.wrapText(ResourceTools.smsMsgs[5 + equipIndex], ResourceTools.screenWidth);//自动换行
				menuState = 8;
				break;
			case 8:
				menuTexts = null;
				menuTexts = ResourceTools.wrapText(ResourceTools.msg1Lines[5 + equipIndex], ResourceTools.screenWidth);//自动换行
				menuState = 9;
				break;
			// Confirming the purchase stops the music, sends message 5 + equipIndex and waits up
			// to 10 one-second ticks.
			case 9:
				if (GameData.soundPlayer != null) {
					GameData.soundPlayer.stop();
				}
				
				GameData.sendSms(5 + equipIndex);
				
				// The countdown is 10 one-second ticks spent waiting for GameData.smsSender.
				countdown = 10;
				menuState = 10;
				break;
			case 11:
				if (returnFlag) {
					returnFlag = false;
					state = 1;
				} else {
					menuState = 0;
				}
				break;
			}
			break;
		// Any key on the victory screen stops the sound and returns to the game canvas.
		case 3:
			if(GameData.soundPlayer != null){
				GameData.soundPlayer.stop();
			}
			GameMIDlet.self.gameCanvas.state = 1;
			break;
		case 4:
			// On the defeat screen, keyCode 8 or confirm offers a revive with message 4.
			if (keyCode == 8 || keyCode == KeyMapping.primaryKeys[5]) {
				if(GameData.soundPlayer != null){
					GameData.soundPlayer.stop();
				}
				
				menuTexts = null;
				menuTexts = ResourceTools.wrapText(ResourceTools.smsMsgs[4], ResourceTools.screenWidth);//自动换行
				confirmCount = 0;
				state = 5;
			}
			break;
		case 5:
			// Two confirmations are needed in state 5; the first replaces the text with
			// msg1Lines[4] and the second sends message 4 and waits 10 ticks.
			if (keyCode == KeyMapping.primaryKeys[5]) {//确认
				if (confirmCount > 0) {
					confirmCount = 0;
					
					GameData.sendSms(4);
					
					countdown = 10;
					state = 6;
				} else {
					menuTexts = null;
					menuTexts = ResourceTools.wrapText(ResourceTools.msg1Lines[4], ResourceTools.screenWidth);//自动换行
					confirmCount++;	
				}				
			} else if (keyCode == KeyMapping.primaryKeys[6]) {//返回
				saveRoleStats();
				
				GameMIDlet.self.gameCanvas.state = 1;
			}
			break;
		case 7:
			// After the revive result, a success (still invincible) goes back to combat; a failure
			// saves stats and leaves the battle.
			if (keyCode == 8 || keyCode == KeyMapping.primaryKeys[5] || keyCode == KeyMapping.primaryKeys[6]) {//返回
				if (matchlessFlag) {
					state = 1;
					return;
				}
				saveRoleStats();
				
				GameMIDlet.self.gameCanvas.state = 1;
			}
			break;
		case 8:
			if (!canAct) {
				break;
			}
			// In the first-battle hint, confirm on the question opens help, and confirm in help
			// closes the dialog into combat.
			if (keyCode == KeyMapping.primaryKeys[5]) {
				switch (subMenuState) {
				case 0:
					if (ResourceTools.help1Lines != null && helpRect != null) {
						canAct = false;
						if (helpScroller != null) {
							helpScroller = null;
						}
						helpScroller = new MultiPageScroller();
						helpScroller.setup(ResourceTools.help1Lines, helpRect, helpPos, 2, helpRect[3]);
						subMenuState = 2;
					}
					break;
				case 3:
					subMenuState = 1;
					break;
				}
				return;
			}
			if (keyCode == KeyMapping.primaryKeys[6]) {
				switch (subMenuState) {
				case 0:
				case 3:
					subMenuState = 1;
					break;
				}
				return;
			}
			// Only left and right page the help in the hint dialog.
			switch (keyCode) {
			case Canvas.LEFT:
				if (subMenuState == 3 && helpScroller != null) {
					helpScroller.handleKey(keyCode);
				}
				break;
			case Canvas.RIGHT:
				if (subMenuState == 3 && helpScroller != null) {
					helpScroller.handleKey(keyCode);
				}
				break;
			}
			break;
		}
	}

	/**
	 * 按键取消
	 */
	public final void onKeyReleased(int keyCode) {
		switch (state) {
		case 1:
			// Releasing a different key than the one held leaves the held action in place.
			if (keyAction == keyCode) {
				keyAction = -1;
			}
			break;
		}
	}
	
	/**
	 * 保存主角属性
	 */
	private void saveRoleStats(){
		// saveRoleStats stores each stat minus its base in GameData.heroStats, floored at 0. loadLevel adds
		// the base back. With a base of 100, HP 150 is stored as 50 and returns as 150, while HP
		// 80 is stored as 0 and returns as 100.
		for (byte i = 0; i < GameData.statTotals.length; i++) {
			// The loop runs over statTotals, so only that many leading stats are saved for the
			// current hero.
			GameData.heroStats[GameData.heroId][i] = (short)(roleStats[0][i] - GameData.statTotals[i]);
			if (GameData.heroStats[GameData.heroId][i] < 0) {
				GameData.heroStats[GameData.heroId][i] = 0;
			}
		}
	}
	
	/**
	 * 页面绘制
	 */
	public final void paint(Graphics g) {
		// Combat, menus and the hint all draw the battlefield first; the result, defeat and
		// waiting screens paint over a black background.
		switch(state){
		case 1:
			drawMap(g);
			break;
		case 2:
			drawMap(g);
			// The clip is reset because drawMap leaves it set by its last HUD element.
			g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			switch (menuState) {
			case 0:
			case 1:
			case 4: {
				//显示底色
				g.setColor(0xffffff);
				g.fillRect(menuRect[0], menuRect[1] - 2, menuRect[2], menuRect[3] + 4);
				g.setColor(0x000000);
				g.fillRect(menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
				//滚动设置
				g.setClip(menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
				//分开显示
				short y = (short)(menuRect[1] + menuSpeed[1]);
				// The labels are drawn from the panel top with menuSpeed[1] before each row, and
				// the selected one is white while the others are grey.
				for (byte i = 0; i < menuLabels.length; i++) {
					// The label list skips item 3 when musicSupported is false, the same as cursor movement.
					if (i == 3 && !ResourceTools.musicSupported) {
						i = 4;
					}
					//补充
					String settingText;
					switch (i) {
					case 2:
						settingText = GameData.keySettingNames[keySettingCursor];
						break;
					case 3:
						settingText = GameData.musicSettingNames[musicSettingCursor];
						break;
					default:
						settingText = "";
						break;
					}
					//分开颜色
					if (menuCursor == i) {
						ResourceTools.drawOutlinedString(g, menuLabels[i] + settingText, ResourceTools.screenWidth >> 1, y, 255, 0xffffff, ANCHOR_CENTER);
					} else {
						ResourceTools.drawOutlinedString(g, menuLabels[i] + settingText, ResourceTools.screenWidth >> 1, y, 255, 0x949494, ANCHOR_CENTER);
					}
					
					y += ResourceTools.fontHeight + menuSpeed[1];
				}
				// Soft key labels follow the same swap as onKeyPressed, so the confirm label is
				// always on the confirm key's side.
				if (ResourceTools.softKeysSwapped == 0) {
					ResourceTools.drawOutlinedString(g, "确定", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "返回", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				} else {
					ResourceTools.drawOutlinedString(g, "返回", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "确定", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				}
				break;
			}
			case 2:
				break;
			case 3:
				//显示底色
				g.setColor(0xffffff);
				g.fillRect(menuRect[0], menuRect[1] - 2, menuRect[2], menuRect[3] + 4);
				g.setColor(0x000000);
				g.fillRect(menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
				ResourceTools.drawOutlinedString(g, "设置成功！", ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 0xffffff, ANCHOR_CENTER);
				if (ResourceTools.softKeysSwapped == 0) {
					ResourceTools.drawOutlinedString(g, "确定", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "返回", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				} else {
					ResourceTools.drawOutlinedString(g, "返回", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "确定", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				}
				break;
			case 5://显示帮助信息
			case 6:
				//显示底色
				g.setColor(0xffffff);
				g.fillRect(menuRect[0], menuRect[1] - 2, menuRect[2], menuRect[3] + 4);
				g.setColor(0x000000);
				g.fillRect(menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
				
				if(helpScroller != null){
					//滚动设置
					g.setClip(menuRect[0], menuRect[1], menuRect[2], menuRect[3] - ResourceTools.fontHeight - 5 - 2);
					helpScroller.paint(g);
				}
				if (showMenuHint) {
					ResourceTools.drawOutlinedString(g, "<< >>", ResourceTools.screenWidth >> 1, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_CENTER);
				}
				if (ResourceTools.softKeysSwapped == 0) {
					ResourceTools.drawOutlinedString(g, "确定", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "返回", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				} else {
					ResourceTools.drawOutlinedString(g, "返回", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "确定", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				}
				break;
			case 7: {
				//显示底色
				g.setColor(0xffffff);
				g.fillRect(menuRect[0], menuRect[1] - 2, menuRect[2], menuRect[3] + 4);
				g.setColor(0x000000);
				g.fillRect(menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
				//分开显示
				short y = (short)((ResourceTools.screenHeight >> 1) - ResourceTools.fontHeight);
				for (byte i = 0; i < equipNames.length; i++) {
					//分开颜色
					if (equipIndex == i) {
						ResourceTools.drawOutlinedString(g, equipNames[i], ResourceTools.screenWidth >> 1, y, 255, 0xffffff, ANCHOR_CENTER);
					} else {
						ResourceTools.drawOutlinedString(g, equipNames[i], ResourceTools.screenWidth >> 1, y, 255, 0x949494, ANCHOR_CENTER);
					}
					
					y += ResourceTools.fontHeight + 3;
				}
				if (ResourceTools.softKeysSwapped == 0) {
					ResourceTools.drawOutlinedString(g, "确定", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "返回", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				} else {
					ResourceTools.drawOutlinedString(g, "返回", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "确定", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				}
				break;
			}
			case 8:
			case 9:
				g.setColor(0x000000);
				g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
				if (menuTexts != null) {
					// Purchase texts start 10 pixels from the top, with rows spaced by font height
					// plus GameData.textLayout[2].
					short y = 10;
					for (byte i = 0; i < menuTexts.length; i++) {
						ResourceTools.drawOutlinedString(g, menuTexts[i], GameData.textLayout[0], y, 255, 0xffffff, ANCHOR_CENTER);
						y += ResourceTools.fontHeight + GameData.textLayout[2];
					}
				}
				if (ResourceTools.softKeysSwapped == 0) {
					ResourceTools.drawOutlinedString(g, "是", 0, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "否", ResourceTools.screenWidth - ResourceTools.charWidth, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				} else {
					ResourceTools.drawOutlinedString(g, "否", 0, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "是", ResourceTools.screenWidth - ResourceTools.charWidth, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				}
				break;
			case 10:
				g.setColor(0x000000);
				g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
				ResourceTools.drawOutlinedString(g, "" + countdown, ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 0xffffff, ANCHOR_CENTER);
				break;
			case 11:
				g.setColor(0x000000);
				g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
				ResourceTools.drawOutlinedString(g, resultText, ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 0xffffff, ANCHOR_CENTER);
				if (ResourceTools.softKeysSwapped == 0) {
					ResourceTools.drawOutlinedString(g, "是", 0, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "否", ResourceTools.screenWidth - ResourceTools.charWidth, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				} else {
					ResourceTools.drawOutlinedString(g, "否", 0, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "是", ResourceTools.screenWidth - ResourceTools.charWidth, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				}
				break;
			}
			break;
		case 3:
			g.setColor(0x000000);
			g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			ResourceTools.drawOutlinedString(g, "打倒敌将！", ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 0xffffff, ANCHOR_CENTER);
			break;
		case 4:
			g.setColor(0x000000);
			g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			if (losePos != null && loseImage != null && equipBgImage != null) {
				// The defeat image goes on a centred background; without loseXY or either image a
				// text message is drawn instead.
				g.drawImage(equipBgImage, ResourceTools.screenWidth - equipBgImage.getWidth() >> 1, ResourceTools.screenHeight - equipBgImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
				g.drawImage(loseImage, losePos[0], losePos[1], Graphics.TOP | Graphics.HCENTER);
			} else {
				ResourceTools.drawOutlinedString(g, "我军战败！", ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 0xffffff, ANCHOR_CENTER);
			}
			break;
		case 5:
			g.setColor(0x000000);
			g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			if (menuTexts != null) {
				short y;
				// The first revive text starts at GameData.textLayout[1] and the second at y 15.
				if (confirmCount == 0) {
					y = GameData.textLayout[1];
				} else {
					y = 15;
				}
				for (byte i = 0; i < menuTexts.length; i++) {
					ResourceTools.drawOutlinedString(g, menuTexts[i], GameData.textLayout[0], y, 255, 0xffffff, ANCHOR_CENTER);
					y += ResourceTools.fontHeight + GameData.textLayout[2];
				}
			}
			if (ResourceTools.softKeysSwapped == 0) {
				ResourceTools.drawOutlinedString(g, "是", 0, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				ResourceTools.drawOutlinedString(g, "否", ResourceTools.screenWidth - ResourceTools.charWidth, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
			} else {
				ResourceTools.drawOutlinedString(g, "否", 0, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				ResourceTools.drawOutlinedString(g, "是", ResourceTools.screenWidth - ResourceTools.charWidth, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
			}
			break;
		case 6:
			g.setColor(0x000000);
			g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			ResourceTools.drawOutlinedString(g, "" + countdown, ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 0xffffff, ANCHOR_CENTER);
			break;
		case 7:
			g.setColor(0x000000);
			g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			ResourceTools.drawOutlinedString(g, resultText, ResourceTools.screenWidth >> 1, ResourceTools.screenHeight >> 1, 255, 0xffffff, ANCHOR_CENTER);
			if (ResourceTools.softKeysSwapped == 0) {
				ResourceTools.drawOutlinedString(g, "是", 0, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				ResourceTools.drawOutlinedString(g, "否", ResourceTools.screenWidth - ResourceTools.charWidth, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
			} else {
				ResourceTools.drawOutlinedString(g, "否", 0, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				ResourceTools.drawOutlinedString(g, "是", ResourceTools.screenWidth - ResourceTools.charWidth, ResourceTools.screenHeight - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
			}
			break;
		case 8:
			drawMap(g);
			g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			switch (subMenuState) {
			case 0:
			case 1:
			case 2:
				//显示底色
				g.setColor(0xffffff);
				g.fillRect(menuRect[0], menuRect[1] - 2, menuRect[2], menuRect[3] + 4);
				g.setColor(0x000000);
				g.fillRect(menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
				//滚动设置
				g.setClip(menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
				ResourceTools.drawOutlinedString(g, "是否查看提示？", ResourceTools.screenWidth >> 1, (ResourceTools.screenHeight >> 1) - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_CENTER);
				if (ResourceTools.softKeysSwapped == 0) {
					ResourceTools.drawOutlinedString(g, "确定", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "返回", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				} else {
					ResourceTools.drawOutlinedString(g, "返回", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "确定", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				}
				break;
			case 3://显示帮助信息
				//显示底色
				g.setColor(0xffffff);
				g.fillRect(menuRect[0], menuRect[1] - 2, menuRect[2], menuRect[3] + 4);
				g.setColor(0x000000);
				g.fillRect(menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
				if(helpScroller != null){
					//滚动设置
					g.setClip(menuRect[0], menuRect[1], menuRect[2], menuRect[3] - ResourceTools.fontHeight - 5 - 2);
					helpScroller.paint(g);
				}
				ResourceTools.drawOutlinedString(g, "<< >>", ResourceTools.screenWidth >> 1, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_CENTER);
				if (ResourceTools.softKeysSwapped == 0) {
					ResourceTools.drawOutlinedString(g, "确定", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "返回", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				} else {
					ResourceTools.drawOutlinedString(g, "返回", 0, menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
					ResourceTools.drawOutlinedString(g, "确定", ResourceTools.screenWidth - (ResourceTools.charWidth << 1), menuRect[1] + menuRect[3] - ResourceTools.fontHeight, 255, 0xffffff, ANCHOR_LEFT);
				}
				break;
			}
			break;
		}
	}
	
	/**
	 * 绘制地图
	 * @param g
	 */
	private void drawMap(Graphics g){		
		// Draws tiles inside the screen, then the sorted draw list, then the HUD: bars, portrait,
		// minimap, kill count, warnings, tips and the collision overlay.
		short tileY = offsetY;
		
		g.setColor(0x000000);
		g.fillRect(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
		for(byte i = 0; i < mapData.length; i++){
			short tileX = offsetX;
			for(byte j = 0; j < mapData[i].length; j++){
				// Tiles outside the screen are skipped; each tile is drawn at the offset plus its
				// column and row times the tile size.
				if(ResourceTools.rectIntersects(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight, tileX, tileY, GameData.tileWidth, GameData.tileHeight) && mapImages[mapData[i][j]] != null){
					g.drawImage(mapImages[mapData[i][j]], tileX, tileY, Graphics.TOP | Graphics.LEFT);
				}					
				
				tileX += GameData.tileWidth;
			}
			
			tileY += GameData.tileHeight;
		}
		
		for (byte i1 = 0; i1 < sequence.length; i1++) {
			switch (sequence[i1][0]) {
			case 0://绘制主角
				// The role is skipped on invincibility blink-off frames.
				if(role != null && roleVisible[0][0]){
					role.draw(g);
				}
				break;
			case 1://绘制敌兵
				// An enemy whose blink counter reached -1 has finished dying and is not drawn.
				if(enemyAnims[enemyState[sequence[i1][1]][6]] != null && enemyState[sequence[i1][1]][5] != -1){
					//死亡效果
					if (enemyAttr[sequence[i1][1]][0] >= 32 && enemyAttr[sequence[i1][1]][0] <= 35) {
						// In the death sequence the counter rises every paint and the enemy draws
						// only on even counts, so it flickers three times; at 7 it becomes
						// inactive.
						enemyState[sequence[i1][1]][5]++;
						if (enemyState[sequence[i1][1]][5] == 7) {
							enemyActive[sequence[i1][1]][0] = false;
							enemyState[sequence[i1][1]][5] = -1;
						}
					}
					if (enemyState[sequence[i1][1]][5] % 2 == 0) {//闪烁
						//更新动画图片
						if (ResourceTools.cutImages) {
							enemyAnims[enemyState[sequence[i1][1]][6]].sheet.sliceImages = enemyCutFrames[enemyStats[sequence[i1][1]][6]];
						} else {
							enemyAnims[enemyState[sequence[i1][1]][6]].sheet.sourceImages = enemyFrames[enemyStats[sequence[i1][1]][6]];
						}
						
						enemyAnims[enemyState[sequence[i1][1]][6]].setSequence(enemyAttr[sequence[i1][1]][0]);
						enemyAnims[enemyState[sequence[i1][1]][6]].setFrame(enemyAttr[sequence[i1][1]][1]);
						enemyAnims[enemyState[sequence[i1][1]][6]].x = (short)(enemyAttr[sequence[i1][1]][2] - windowX);//绘图坐标
						enemyAnims[enemyState[sequence[i1][1]][6]].y = (short)(enemyAttr[sequence[i1][1]][3] - windowY);
						
						enemyAnims[enemyState[sequence[i1][1]][6]].draw(g);
						
						if (enemyStats != null && hpBarSize != null) {
							byte barWidth;//血条宽度
							// A living enemy whose bar would round to 0 still gets 1 pixel, so a
							// sliver always shows until death.
							if ((barWidth = calcHpBarWidth(enemyStats[sequence[i1][1]][0], enemyStats[sequence[i1][1]][4], hpBarSize[0])) == 0 && enemyStats[sequence[i1][1]][0] > 0) {
								barWidth = 1;
							}
							
							g.setColor(0x000000);
							g.fillRect(enemyAttr[sequence[i1][1]][2] - windowX - (hpBarSize[0] >> 1), enemyAttr[sequence[i1][1]][3] - windowY - roleAttr[0][7] - 5, hpBarSize[0], hpBarSize[1]);
							g.setColor(0xff0000);
							g.fillRect(enemyAttr[sequence[i1][1]][2] - windowX - (hpBarSize[0] >> 1), enemyAttr[sequence[i1][1]][3] - windowY - roleAttr[0][7] - 5, barWidth, hpBarSize[1]);
						}
					}
				}
				break;
			case 2://绘制前景图
				if(foregroundImages[foregroundIndex[sequence[i1][1]]] != null){
					g.drawImage(foregroundImages[foregroundIndex[sequence[i1][1]]], foregroundOffsetX[sequence[i1][1]], foregroundOffsetY[sequence[i1][1]], Graphics.TOP | Graphics.LEFT);
				}
				break;
			}			
		}
		
		if(bottomImage != null){
			g.drawImage(bottomImage, bottomPos[0], bottomPos[1], Graphics.TOP | Graphics.LEFT);
		}	
		
		if(hpImage != null){
			// The bar image is clipped to the HP share, so a full image is revealed in tenths of
			// its width.
			hpSize[2] = calcHpBarWidth(roleStats[0][0], roleStats[0][4], hpSize[0]);//更新血量
			
			if (hpSize[2] == 0 && roleStats[0][0] > 0) {
				hpSize[2] = 1;
			}
			g.setClip(bottomPos[0] + 22, bottomPos[0] + 2, hpSize[2], hpSize[1]);
			g.drawImage(hpImage, bottomPos[0] + 22, bottomPos[0] + 2, Graphics.TOP | Graphics.LEFT);
		}
		
		if(mpImage != null){
			mpSize[2] = calcHpBarWidth(roleStats[0][1], roleStats[0][5], mpSize[0]);
			
			if (mpSize[2] == 0 && roleStats[0][1] > 0) {
				mpSize[2] = 1;
			}
			g.setClip(bottomPos[0] + 24, bottomPos[0] + 10, mpSize[2], mpSize[1]);
			g.drawImage(mpImage, bottomPos[0] + 24, bottomPos[0] + 10, Graphics.TOP | Graphics.LEFT);
			
			// With full power the bar gets a green outline every third paint, and the counter
			// restarts each time.
			if (roleStats[0][1] == roleStats[0][5]) {
				flashCounter++;				
				if (flashCounter % 3 == 0) {
					flashCounter = 0;
					
					g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
					g.setColor(0x00ff8e);
					g.drawRect(bottomPos[0] + 24, bottomPos[0] + 10, mpSize[0] - 1, mpSize[1] - 1);
				}
			}
		}
		
		//绘制主角头像
		if (role != null) {
			// The role sprite doubles as the portrait: saved, switched to sequence 7 frame 0,
			// drawn clipped to 22 by 23 at the bottom image, then restored.
			savedRolePos[0] = role.sequenceIndex;
			savedRolePos[1] = role.frameIndex;
			savedRolePos[2] = role.x;
			savedRolePos[3] = role.y;
			role.setSequence(7);
			role.setFrame(0);			
			role.x = (short)(bottomPos[0] + (roleAttr[0][6] >> 1) - 2);
			role.y = (short)(bottomPos[1] + roleAttr[0][7] - 1);
			g.setClip(bottomPos[0], bottomPos[1], 22, 23);
			role.draw(g);
			role.setSequence(savedRolePos[0]);
			role.setFrame(savedRolePos[1]);
			role.x = savedRolePos[2];
			role.y = savedRolePos[3];
			g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
		}
		
		//小地图
		g.setColor(0xf39700);
		g.drawRect(ResourceTools.screenWidth - minimapSize - 4, 0, minimapSize + 3, minimapSize + 3);
		g.drawRect(ResourceTools.screenWidth - minimapSize - 3, 1, minimapSize + 1, minimapSize + 1);
		g.setColor(0x000000);
		g.fillRect(ResourceTools.screenWidth - minimapSize - 2, 2, minimapSize, minimapSize);
		g.setColor(0x00ffff);
		// Map position is scaled to the minimap. For example, x 300 on a 600-pixel map with
		// minimapSize 30 gives 300 * 100 / 600 = 50, and 50 * 30 / 100 = 15. mapWidth and mapHeight
		// must be nonzero.
		byte x = (byte)(roleAttr[0][4] * 100 / mapWidth * minimapSize / 100);
		byte y = (byte)(roleAttr[0][5] * 100 / mapHeight * minimapSize / 100);
		// The dot is clamped to minimapSize - 2, so the 2-pixel dot stays inside the box.
		if (x >= minimapSize - 2) {
			x = (byte)(minimapSize - 2);
		}
		if (y >= minimapSize - 2) {
			y = (byte)(minimapSize - 2);
		}
		g.fillRect(ResourceTools.screenWidth - minimapSize - 2 + x, y + 2, 2, 2);			
		g.setColor(0xff0013);
		for (byte i1 = 0; i1 < enemyAttr.length; i1++) {
			if (enemyAttr[i1][5] == 1 && enemyActive[i1][0]) {
				byte ex = (byte)(enemyAttr[i1][2] * 100 / mapWidth * minimapSize / 100);
				byte ey = (byte)(enemyAttr[i1][3] * 100 / mapHeight * minimapSize / 100);
				if (ex >= minimapSize - 2) {
					ex = (byte)(minimapSize - 2);
				}
				if (ey >= minimapSize - 2) {
					ey = (byte)(minimapSize - 2);
				}
				g.fillRect(ResourceTools.screenWidth - minimapSize - 2 + ex, ey + 2, 2, 2);
			}
		}
		
		if (menuImage != null) {
			g.drawImage(menuImage, hudPos[0], hudPos[1], Graphics.TOP | Graphics.LEFT);
		}
		if (numBgImage != null) {
			g.drawImage(numBgImage, hudPos[8], hudPos[9], Graphics.TOP | Graphics.LEFT);
		}
		// The kill flash plays once per kill and stops when stepping it brings the frame index
		// back to 0.
		if (showKillNum && killNumAnim != null) {
			killNumAnim.draw(g);
			killNumAnim.nextFrame();
			if (killNumAnim.frameIndex == 0) {
				showKillNum = false;					
			}
		}
		//杀敌数
		if (num1Image != null && num2Image != null) {
			// The digit x shifts left by digit count, so 1 to 4 digits stay inside the background;
			// highlighted digits use num2Image for 4 paints.
			byte length = (byte)String.valueOf(GameData.totalKills).length();
			if (highlightKillNum) {
				switch (length) {
				case 1:
					hudPos[10] = (short)(hudPos[8] + 23);
					break;
				case 2:
					hudPos[10] = (short)(hudPos[8] + 17);
					break;
				case 3:
					hudPos[10] = (short)(hudPos[8] + 10);
					break;
				case 4:
					hudPos[10] = (short)(hudPos[8] + 3);
					break;
				}
				ResourceTools.drawNumber(g, num2Image, GameData.totalKills, hudPos[10], (short)(hudPos[11] - 4), (short)num2Image.getWidth(), (short)num2Image.getHeight(), ANCHOR_LEFT, (byte)10);
				killNumHighlightTimer++;
				if (killNumHighlightTimer == 4) {					
					highlightKillNum = false;
				}
			} else {
				switch (length) {
				case 1:
					hudPos[10] = (short)(hudPos[8] + 25);
					break;
				case 2:
					hudPos[10] = (short)(hudPos[8] + 20);
					break;
				case 3:
					hudPos[10] = (short)(hudPos[8] + 13);
					break;
				case 4:
					hudPos[10] = (short)(hudPos[8] + 5);
					break;
				}
				ResourceTools.drawNumber(g, num1Image, GameData.totalKills, hudPos[10], hudPos[11], (short)num1Image.getWidth(), (short)num1Image.getHeight(), ANCHOR_LEFT, (byte)0);
			}
		}
		
		// The warning text rises 1 pixel per paint for warnTimer[1] paints, drawn above the role's
		// screen x.
		if (showPowerWarn) {
			warnTimer[0]++;
			warnY--;
			if (warnTimer[0] >= warnTimer[1]) {
				warnTimer[0] = 0;
				showPowerWarn = false;
			}
			g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			ResourceTools.drawOutlinedString(g, "气力不够", roleAttr[0][2], warnY, 0xffffff, 0x0000ff, ANCHOR_CENTER);
		}
		
		// At or below 30% HP the screen gets a red border every third paint, and the danger tip
		// scrolls once per battle scene.
		if (roleStats[0][0] <= roleStats[0][4] * 3 / 10) {
			g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			blinkCounter++;
			
			if (blinkCounter % 3 == 0) {
				blinkCounter = 0;
				
				g.setColor(0xff0000);
				g.drawRect(0, 0, ResourceTools.screenWidth - 1, ResourceTools.screenHeight - 1);
			}
			if (showTip1) {
				// The tip moves 1 pixel left per paint from tipX, over a black strip at the
				// bottom.
				tipX--;
				//显示底色
				g.setColor(0x000000);
				g.fillRect(0, ResourceTools.screenHeight - ResourceTools.fontHeight, ResourceTools.screenWidth, ResourceTools.fontHeight);
				g.setColor(0xffffff);
				g.drawString(dangerTip, tipX, ResourceTools.screenHeight - ResourceTools.fontHeight, Graphics.TOP | Graphics.LEFT);
				// A tip ends once it has scrolled its length times ResourceTools.charWidth pixels
				// to the left.
				if (tipX <= -dangerTip.length() * ResourceTools.charWidth) {
					tipX = ResourceTools.screenWidth;
					showTip1 = false;
				}
			}
		}
		
		if (showTip2) {
			g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
			
			tipX--;
			//显示底色
			g.setColor(0x000000);
			g.fillRect(0, ResourceTools.screenHeight - ResourceTools.fontHeight, ResourceTools.screenWidth, ResourceTools.fontHeight);
			g.setColor(0xffffff);
			g.drawString(tip2, tipX, ResourceTools.screenHeight - ResourceTools.fontHeight, Graphics.TOP | Graphics.LEFT);
			// With 20 characters and charWidth 12 the tip ends after reaching x -240, which puts
			// tipX back at the screen width for the other tip.
			if (tipX <= -tip2.length() * ResourceTools.charWidth) {
				tipX = ResourceTools.screenWidth;
				showTip2 = false;
			}
		}
		
		//绘制碰撞矩形
		if(GameData.showCollision){
			if(collisionMap != null){
				g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
				g.setColor(0x0000ff);
				for(byte i = 0; i < collisionMap.length; i++){
					g.drawRect(-(windowX - collisionMap[i][0]), -(windowY - collisionMap[i][1]), collisionMap[i][2], collisionMap[i][3]);//碰撞区
				}
			}
		}
		
		if(GameData.showCollision){
			if(collisionForeground != null){
				g.setClip(0, 0, ResourceTools.screenWidth, ResourceTools.screenHeight);
				g.setColor(0xff0000);
				for(byte i = 0; i < collisionForeground.length; i++){
					g.drawRect(-(windowX - collisionForeground[i][0]), -(windowY - collisionForeground[i][1]), collisionForeground[i][2], collisionForeground[i][3]);//碰撞区
				}
			}
		}
	}
	
	/**
	 * 计算血条宽度
	 * @param currentHp
	 * @param maxHp
	 * @param maxWidth
	 * @return
	 */
	private static byte calcHpBarWidth(int currentHp, int maxHp, int maxWidth) {
		// Rounds to tenths before scaling: HP 45 of 100 with width 40 gives 45 * 10 / 100 = 4,
		// then 4 * 40 / 10 = 16 pixels.
		return (byte)((currentHp * 10 / maxHp * maxWidth) / 10);
	}
	
	/**
	 * Records the obstacle hit by an enemy; the flag becomes 1 when an earlier record exists and
	 * differs, and 0 for the first hit or a repeat, which enemyAi uses to keep or drop a detour.
	 */
	private void setEnemyPushState(int idx, int type, int obstacleIndex) {
		if (enemyPushState != null) {
			if (enemyPushState[idx][0] != -1 && (enemyPushState[idx][1] != type || enemyPushState[idx][2] != obstacleIndex)) {
				enemyPushState[idx][0] = 1;
			} else {
				enemyPushState[idx][0] = 0;
			}
			enemyPushState[idx][1] = (byte)type;
			enemyPushState[idx][2] = (byte)obstacleIndex;
		}
	}
	
	/**
	 * Clears both arrived flags and the detour direction but keeps the attack timer and the other
	 * entries.
	 */
	private void clearEnemyState(int idx) {
		if (enemyState != null) {
			enemyState[idx][2] = 0;
			enemyState[idx][3] = 0;
			enemyState[idx][4] = 0;
		}
	}
	
	/**
	 * Picks 1 or 2 at random, choosing whether the next approach starts horizontally or
	 * vertically.
	 */
	private void randomEnemyApproach(int enemyID) {
		enemyState[enemyID][0] = (byte)ResourceTools.randomRange(1, 2);
	}
	
	/**
	 * Loading step 5: resets combat state, builds the enemy and role arrays, reads troop tables,
	 * loads enemy animations and images, reads tuning values and builds the first draw list. Any
	 * exception is printed and loading continues with whatever was set.
	 */
	private void loadLevel() {
		try {
			currentAction = -1;
			lastAction = -1;
			facing = 4;
			// -1 marks knockback, fling and footprint values as not loaded, so checks that test
			// for -1 skip them until gameData.txt is read below.
			bruiseSpeed = -1;
			knockoutInterval = -1;
			roleCollisionH = -1;
			flyCount = -1;
			speed = 0;
			pendingPush = 0;
			roleVisible = null;
			roleAttr = null;
			enemyAttr = null;
			enemyActive = null;
			enemyPushState = null;
			range = 0;
			enemyAttackChance = null;
			canAct = true;
			enemyState = null;
			attackCounter = null;
			sleepTime = 0;
			area = null;
			enemyStats = null;
			hpBarSize = null;
			enemyImages = null;
			enemyFrames = null;
			enemyCutFrames = null;
			role = null;
			enemyAnims = null;
			roleStats = null;
			flashCounter = 0;
			blinkCounter = 0;
			multiples = null;
			highlightKillNum = false;
			killNumHighlightTimer = 0;
			sprintCount = -1;
			sprintDistance = -1;
			mpConsume = null;
			enemyAttackFlag = false;

			// All three activity flags start true, including in-view, until the first visibility
			// pass corrects [2].
			if(enemyNum > 0){
				//敌人行为数组
				enemyAttr = new short[enemyNum][];
				//敌人激活数组
				enemyActive = new boolean[enemyNum][3];
				for(byte i1 = 0; i1 < enemyActive.length; i1++){
					for(byte j = 0; j < enemyActive[i1].length; j++){
						enemyActive[i1][j] = true;
					}
				}
				//敌人攻击状态
				enemyState = new byte[enemyNum][8];
				for (byte i1 = 0; i1 < enemyState.length; i1++) {
					for (byte j = 0; j < enemyState[i1].length; j++) {
						if (j == 0) {
							randomEnemyApproach(i1);
						} else {
							enemyState[i1][j] = 0;
						}
					}
				}
				//击飞计数和冲刺计数
				attackCounter = new byte[1][3];
				for (byte i1 = 0; i1 < attackCounter.length; i1++) {
					for (byte j = 0; j < attackCounter[i1].length; j++) {
						attackCounter[i1][j] = 0;
					}
				}
				
				// Obstacle records start at -1, so the first recorded hit counts as the same
				// obstacle and starts a detour.
				if (enemyPushState == null) {
					enemyPushState = new byte[enemyNum][3];
				}
				for (byte i1 = 0; i1 < enemyPushState.length; i1++) {
					for (byte j = 0; j < enemyPushState[i1].length; j++) {
						enemyPushState[i1][j] = -1;
					}
				}
			}
			if(aniPath != null){
				String roleText = ResourceTools.readTextResource(aniPath);//读取主角文本
				aniPath = null;
				
				roleVisible = new boolean[1][1];
				for(byte i1 = 0; i1 < roleVisible.length; i1++){
					for(byte j = 0; j < roleVisible[i1].length; j++){
						roleVisible[i1][j] = true;
					}
				}
				
				// The role's attribute row also gives the sprite's starting sequence, frame and
				// screen position.
				roleAttr = ResourceTools.extractShortRows(roleText, "精灵属性", "结束", "=");
				if (roleAttr == null) {
					ResourceTools.log("***roleAni_attribute为空***");
				}
				
				//速度属性
				speed = ResourceTools.getByte(roleText, "speed");
				if(speed <= 0){
					ResourceTools.log("***speed为零***");
				}
				
				String[] roleAniPath = ResourceTools.getStringArray(roleText, "path");
				//生成人物动画
				if (roleAttr != null && GameData.roleSpritePath != null && GameData.roleSpriteNames != null && roleAniPath != null) {
					role = ResourceTools.createSprite(GameData.roleSpritePath, GameData.roleSpriteNames, roleAttr[0][0], roleAttr[0][1], roleAttr[0][2], roleAttr[0][3]);
				}
			}else{
				ResourceTools.log("***精灵文本路径为空***");
			}
			
			if(enemyPath != null){
				String enemyText = ResourceTools.readTextResource(enemyPath);//读取敌人文本
				enemyPath = null;
				
				// Only the first enemyNum parsed attribute rows are copied into enemyAttr, one row
				// per enemy.
				System.arraycopy(ResourceTools.extractShortRows(enemyText, "精灵属性", "结束", "="), 0, enemyAttr, 0, enemyNum);
				if (enemyAttr == null) {
					ResourceTools.log("***enemyAni_attribute为空***");
				}
				
				String troopListText = ResourceTools.readTextResource("txt/enemyList.txt");//读取兵种列表
				byte[][] enemyAttackChances = ResourceTools.extractByteRows(troopListText, "兵种攻击概率", "结束", "=");
				byte[][] enemyRandomSkills = ResourceTools.extractByteRows(troopListText, "skill", "end", "=");
				if (enemyAttackChances != null && enemyAttr != null) {
					if (enemyRandomSkills != null) {
						enemySkills = new byte[enemyAttr.length][];
					} else {
						ResourceTools.log("***敌军随机技能为空***");
					}
					
					enemyAttackChance = new byte[enemyAttr.length][];
					for (byte i1 = 0; i1 < enemyAttackChance.length; i1++) {
						// Each enemy's attack chances and skills are the rows of its troop row
						// enemyAttr[i][7] in the troop list.
						enemyAttackChance[i1] = enemyAttackChances[enemyAttr[i1][7]];
						
						enemySkills[i1] = enemyRandomSkills[enemyAttr[i1][7]];
					}
				} else {
					ResourceTools.log("***兵种攻击概率为空***");
				}
				
				short[][] enemyPropsArray;
				if ((enemyPropsArray = ResourceTools.extractShortRows(troopListText, "兵种属性", "结束", "=")) != null && enemyAttr != null) {
					if (GameData.heroStats[GameData.heroId] != null) {
						roleStats = new short[1][GameData.heroStats[GameData.heroId].length];
						for (byte i1 = 0; i1 < roleStats.length; i1++) {
							byte j = 0;
							// Each role stat is the saved hero value plus its base from
							// statTotals, the inverse of saveRoleStats.
							for (byte k = 0; k < roleStats[i1].length; k++) {//加上初始值
								// Each stat is the saved GameData.heroStats value plus its base, cycling
								// through GameData.statTotals.
								roleStats[i1][k] = (short)(GameData.heroStats[GameData.heroId][k] + GameData.statTotals[j]);
								
								if (++j >= GameData.statTotals.length) {
									j = 0;
								}
							}
						}
					}
										
					// foreignGranaryCount counts GameData.granaries entries whose owner differs from
					// GameData.playerSide.
					byte foreignGranaryCount = 0;
					// For a capital battle, every granary owned by another side counts once.
					if (GameData.capitalBattle) {
						for (byte i1 = 0; i1 < GameData.granaries.length; i1++) {
							if (GameData.granaries[i1][2] != GameData.playerSide) {
								foreignGranaryCount++;
							}
						}
					}
					
					enemyStats = new int[enemyAttr.length][enemyPropsArray[0].length];
					for(byte i1 = 0; i1 < enemyStats.length; i1++){
						for(byte j = 0; j < enemyStats[i1].length; j++){
							enemyStats[i1][j] = enemyPropsArray[enemyAttr[i1][7]][j];
							
							// The first six troop values grow by 50% per counted granary: 100 with
							// two granaries becomes 100 + 100 * 2 * 5 / 10 = 200. The flag is then
							// cleared so only this battle is affected.
							if (GameData.capitalBattle && foreignGranaryCount > 0 && j < 6) {
								enemyStats[i1][j] += enemyStats[i1][j] * foreignGranaryCount * 5 / 10;//每计一次，前六项属性提高50%
							}
						}									
					}
					GameData.capitalBattle = false;
				} else {
					ResourceTools.log("***兵种属性为空***");
				}				
					
				if (enemyAttr != null) {
					//ani资源路径
					String[][] imgPath;
					if ((imgPath = ResourceTools.extractStringRows(troopListText, "ani资源路径", "结束", "=")) != null) {
						// Each enemy's raw image-set id is gathered into enemyImageSets.
						// usedImageSets holds the distinct ids, and usedAnimIds holds the distinct
						// animation ids behind them, with one enemyAnims sprite per animation id.
						byte[] enemyImageSets = new byte[enemyAttr.length];
						for (byte i1 = 0; i1 < enemyImageSets.length; i1++) {
							enemyImageSets[i1] = (byte)enemyStats[i1][6];
						}
						byte[] usedImageSets;
						if ((usedImageSets = ResourceTools.uniqueBytes(enemyImageSets)) != null) {
							//敌人动画编号
							byte[] aniIds = ResourceTools.extractBytes(troopListText, "ani编号", "结束", "=");
							//ani路径
							String[][] aniFilePaths = ResourceTools.extractStringRows(troopListText, "ani路径", "结束", "=");
							
							// Each used image set maps through aniIds to an animation id, and
							// duplicates are removed so each animation file loads into a single
							// sprite.
							byte[] usedSetAnimIds = new byte[usedImageSets.length];
							for (byte i1 = 0; i1 < usedSetAnimIds.length; i1++) {
								usedSetAnimIds[i1] = aniIds[usedImageSets[i1]];
							}
							
							byte[] usedAnimIds;									
							if((usedAnimIds = ResourceTools.uniqueBytes(usedSetAnimIds)) != null){								
								enemyAnims = new AnimatedSprite[usedAnimIds.length];
								for (byte i1 = 0; i1 < enemyAnims.length; i1++) {
									enemyAnims[i1] = ResourceTools.createSpriteFromPaths(false, aniFilePaths[usedAnimIds[i1]][0], aniFilePaths[usedAnimIds[i1]][1], 0, 0, 0, 0);
									if (enemyAnims[i1] == null) {
										ResourceTools.log("***enemy_ani[" + i1 + "]为空***");
									}
								}
							} else {
								ResourceTools.log("***aniLoadNum2为空***");
							}
							
							// usedSetImagePaths has one row of image paths per used image set, in
							// usedImageSets order.
							String[][] usedSetImagePaths = new String[usedImageSets.length][];
							for (byte i1 = 0; i1 < usedSetImagePaths.length; i1++) {
								usedSetImagePaths[i1] = imgPath[usedImageSets[i1]];
							}
							// With cutImages, each image set is cut into frames through its
							// animation's sheet and the source images are dropped. Otherwise each
							// distinct path loads once and is shared across sets.
							if (ResourceTools.cutImages) {
								enemyFrames = new Image[usedSetImagePaths.length][usedSetImagePaths[0].length];
								for (byte i1 = 0; i1 < enemyFrames.length; i1++) {
									for (byte j = 0; j < enemyFrames[i1].length; j++) {
										enemyFrames[i1][j] = ResourceTools.loadImage(usedSetImagePaths[i1][j]);
									}
								}
								//计算切图长度
								if(enemyFrames != null){
									short[] cutFrameCounts = new short[enemyAnims.length];
									for (byte i1 = 0; i1 < cutFrameCounts.length; i1++) {
										short count;
										// Each sprite's cut-frame count is its frameRects length
										// divided by 6, and the largest count sizes every row of
										// enemyCutFrames.
										if ((count = (short)(enemyAnims[i1].sheet.frameRects.length / 6)) <= 0) {
											ResourceTools.log("***SpLib类的getCutImgNum方法错误***");
										}
										cutFrameCounts[i1] = count;
									}
									//最大帧数
									short maxCutFrames;
									if ((maxCutFrames = ResourceTools.maxShort(cutFrameCounts)) > 0) {
										enemyCutFrames = new Image[usedSetImagePaths.length][maxCutFrames];
										for (byte i1 = 0; i1 < enemyCutFrames.length; i1++) {
											// Each image set is cut with the sheet of the sprite
											// whose animation id it uses.
											enemyCutFrames[i1] = enemyAnims[ResourceTools.indexOfByte(usedAnimIds, aniIds[usedImageSets[i1]])].sheet.cutFramesFrom(enemyFrames[i1]);
										}
										enemyFrames = null;
									} else {
										ResourceTools.log("***cutImgLength为零***");
									}
								}else{
									ResourceTools.log("***enemyAni_IMG为空***");
								}
							} else {
								String[] distinctImagePaths;
								if ((distinctImagePaths = ResourceTools.mergeStringArrays(usedSetImagePaths)) != null) {
									enemyImages = new Image[distinctImagePaths.length];
									for (byte i1 = 0; i1 < enemyImages.length; i1++) {
										enemyImages[i1] = ResourceTools.loadImage(distinctImagePaths[i1]);
									}
									if (enemyImages != null) {
										enemyFrames = new Image[usedSetImagePaths.length][usedSetImagePaths[0].length];
										for (byte i1 = 0; i1 < enemyFrames.length; i1++) {
											for (byte j = 0; j < enemyFrames[i1].length; j++) {
												// Each frame points at the shared image loaded for
												// its path, found by searching the merged path list.
												enemyFrames[i1][j] = enemyImages[ResourceTools.indexOfString(distinctImagePaths, usedSetImagePaths[i1][j])];
											}
										}
									} else {
										ResourceTools.log("***ani_IMG为空***");
									}
								} else {
									ResourceTools.log("***aniImgPath2为空***");
								}
							}
							
							for (byte i1 = 0; i1 < enemyState.length; i1++) {
								// This must run before the next line: it reads the raw id in
								// enemyStats[i1][6], which the next line replaces with its position
								// in usedImageSets. If the ids were 3, 5, 3 and usedImageSets held 3
								// and 5, they would become 0, 1, 0.
								enemyState[i1][6] = ResourceTools.indexOfByte(usedAnimIds, aniIds[enemyStats[i1][6]]);
								enemyStats[i1][6] = ResourceTools.indexOfByte(usedImageSets, (byte)enemyStats[i1][6]);
							}
						} else {
							ResourceTools.log("***subscript2为空***");
						}
					}else{
						ResourceTools.log("***imgPath为空***");
					}
				}								
			}else{
				ResourceTools.log("***敌人文本路径为空***");
			}
			
			String gameDataText = ResourceTools.readTextResource("txt/gameData.txt");
			//帮助界面
			helpData = ResourceTools.getShortArray(gameDataText, "helpH");//读取操作提示
			if (helpData == null) {
				ResourceTools.log("***help_data为空***");
			} else {
				// The help panel is centred for height helpData[1], with its text area leaving
				// room for one font line plus 5 pixels; a 320 screen, height 200 and font 16 give
				// top 60 and text height 179.
				helpRect[1] = (short)((ResourceTools.screenHeight - helpData[1]) >> 1);
				helpRect[2] = ResourceTools.screenWidth;
				helpRect[3] = (short)(helpData[1] - ResourceTools.fontHeight - 5);
				
				helpPos[0] = (short)(ResourceTools.screenWidth >> 1);
				helpPos[1] = (short)(helpRect[1] + 5);
			}
			//菜单速度
			menuSpeed = ResourceTools.getByteArray(gameDataText, "menuSpeed");
			if(menuSpeed == null) ResourceTools.log("***menuSpeed为空***");
			// These tuning values come from gameData.txt; a missing or non-positive value is only
			// logged.
			matchlessTime = ResourceTools.getShort(gameDataText, "matchless");
			bruiseSpeed = ResourceTools.getByte(gameDataText, "bruiseSpeed");
			if(bruiseSpeed <= 0) ResourceTools.log("***bruiseSpeed为零***");
			knockoutInterval = ResourceTools.getByte(gameDataText, "knockoutInterval");
			if(knockoutInterval <= 0) ResourceTools.log("***knockoutInterval为零***");
			roleCollisionH = ResourceTools.getByte(gameDataText, "roleCollision_H");//获取主角碰撞高度
			if(roleCollisionH <= 0) ResourceTools.log("***roleCollision_H为零***");
			flyCount = ResourceTools.getByte(gameDataText, "flyCount");//获取被攻击飞行次数
			if(flyCount <= 0) ResourceTools.log("***flyCount为零***");
			range = ResourceTools.getByte(gameDataText, "range");
			if(range <= 0) ResourceTools.log("***range为零***");
			sleepTime = ResourceTools.getShort(gameDataText, "sleepTime");//获取休眠时间
			if (sleepTime <= 0) {
				ResourceTools.log("读取sleepTime为零");
			}
			area = ResourceTools.getShortArray(gameDataText, "area");
			if(area == null) ResourceTools.log("***enemy_area为空***");
			
			//宽 高
			hpBarSize = ResourceTools.getByteArray(gameDataText, "hpWH");
			if(hpBarSize == null) ResourceTools.log("***hpWH为空***");
			
			//主角技能参数
			sprintCount = ResourceTools.getByte(gameDataText, "sprintCount");
			if(sprintCount <= 0) ResourceTools.log("***sprintCount为零***");
			sprintDistance = ResourceTools.getByte(gameDataText, "sprintDistance");
			if(sprintDistance <= 0) ResourceTools.log("***sprintDistance为零***");
			//敌兵攻击参数
			byte[] enemyAttValue = ResourceTools.getByteArray(gameDataText, "enemyAttack");
			if (enemyAttValue != null) {
				// GameData.difficulty also indexes enemyAttack, so it must be within that array.
				attackInterval = enemyAttValue[GameData.difficulty];
			} else {
				ResourceTools.log("***AttackInterval为空***");
			}
			
			losePos = ResourceTools.getShortArray(gameDataText, "loseXY");
			if (losePos == null) {
				ResourceTools.log("***loseXY为空***");
			}
								
			// Damage scales come from multiple.txt and skill power costs from skill.txt.
			String multipleTXT = ResourceTools.readTextResource("txt/multiple.txt");
			if (multipleTXT != null) {
				multiples = ResourceTools.extractBytes(multipleTXT, "multiple", "结束", "=");
				if (multiples == null) {
					ResourceTools.log("***multiple为空***");
				}
			} else {
				ResourceTools.log("***multipleTXT为空***");
			}	
			String skillTXT = ResourceTools.readTextResource("txt/skill.txt");
			if (skillTXT != null) {
				mpConsume = ResourceTools.extractShorts(skillTXT, "mpConsume", "end", "=");
				if (mpConsume == null) {
					ResourceTools.log("***mpConsume为空***");
				}
			} else {
				ResourceTools.log("***skillTXT为空***");
			}
			
			//初始化序列
			initSequence();
			//更新前景层
			updateForeground();
			//更新敌兵
			updateEnemyVisibility();
			//排序序列
			sortSequence();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
