import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game's shared state, read and written by every screen. It also turns the music on and off,
 * keeps the profile and the campaign save in record stores, and starts the SMS purchases.
 */
public final class GameData
{
	// ---- current selection
	public static byte heroId;//当前武将，0为士兵
	public static byte kingdom;//势力 0魏 1蜀 2吴
	public static byte mapId;//地图编号，/txt/grid{mapId}.txt
	public static byte subIndex;//剧情关卡 0..4
	public static byte playerSide;//玩家在mapGrid中的值，从1开始
	public static byte difficulty = 1;//难度 0..3，默认<普通>
	public static boolean storyMode;
	// ---- profile, kept by saveRecord
	public static int points;
	public static boolean[] unlocked;//菜单按gameData.txt的unlock分配
	public static boolean[] stageOpened = {true, false, false};//已开通的国家剧情，短信7、8开通1、2
	public static boolean[] extraUnlocks = new boolean[1];//短信15：自由模式第一关以后
	public static boolean[][] stageUnlocks = new boolean[3][2];//短信9..14：[国家][关卡-3]
	public static byte[] kingdomStates;//国家剧情通关
	public static byte[] heroOwned;//已购买的武将
	// ---- per-hero tables, allocated by the menu's map loader; kept by the campaign save
	public static short[][] heroStats;//[武将]{命,气,攻,防,最大命,最大气}
	public static String[][] weaponNames, hiddenWeaponNames;
	public static short[][] weaponPowers, hiddenWeaponPowers;
	public static byte[][] weaponTypes, weaponLevels, hiddenWeaponTypes, hiddenWeaponLevels;
	public static byte[][][] weaponGems;
	public static byte[] equippedWeapon;
	public static byte[][] gemBag, gemBonus;
	public static byte[][] skillList, skillSlots;
	public static boolean[][] skillLearned;
	public static short[] statTotals;
	// ---- rewards waiting to be handed out when a map is finished
	public static String[] rewardWeaponNames;
	public static short[] rewardWeaponPowers;
	public static byte[] rewardWeaponTypes, rewardWeaponLevels, rewardGems, rewardGemBonus;
	// ---- the map being played
	public static byte[][] mapGrid, granaries;//granaries行为{行,列,所属}
	public static byte[] mapCursor, currentCity;//{行,列}
	public static byte[] savedMenuState = {-1, -1};//战斗后菜单回到的{state,nextScreen}
	public static short provisions = -1;//兵粮，-1表示从地图文件读取
	public static boolean battleWon, capitalBattle;
	public static String pendingMapPath;
	public static short totalKills, generalsKilled;
	public static int capturedCamps;
	// ---- battle
	public static short tileWidth, tileHeight;//ResourceTools.loadMapImage设置
	public static short[][] tileCollisionRects;//ResourceTools.loadMapImage设置
	public static String roleSpritePath;
	public static String[] roleSpriteNames;
	public static boolean fullHeal, introShown, pendingRestart, showCollision;
	// ---- settings and text
	public static short[] textLayout;
	public static byte[] passData;
	public static int gameScore = -1;
	public static String[] optionLabels = {"游戏难度:", "按键设置:", "音乐设置:"};
	// One label per row of the config.txt key1/key2 tables
	public static String[] keySettingNames = {"<方案一>", "<方案二>"};
	public static String[] musicSettingNames = {"<开>", "<关>"};
	public static boolean firstRun = true, resetPending;
	public static boolean recordLoaded;//loadRecord是否读到存档
	// ---- music and SMS
	public static MidiPlayer soundPlayer;//不为空表示音乐开启
	public static String musicId = "/mid/menu.mid";
	public static String victorySound = "/mid/win.mid";
	public static String defeatSound = "/mid/lose.mid";
	public static SmsSender smsSender, smsHandle;

	private static final String PROFILE = "record";
	private static final String SAVE = "save";
	/** The campaign as writeStageData last wrote it, for saveStageData to store. */
	private static byte[] stageData;
	private static boolean stageLoaded;

	/** Turns the music on and plays music looping. */
	public static void playSound(String music)
	{
		if (soundPlayer == null)
			soundPlayer = new MidiPlayer();
		soundPlayer.playLoop(music, -1);
	}
	/** Turns the music off: a null soundPlayer is what the settings screens read as off. */
	public static void stopSound()
	{
		if (soundPlayer != null)
		{
			soundPlayer.stop();
			soundPlayer.close();
			soundPlayer = null;
		}
	}
	/** After a purchase attempt the player was only stopped; music plays again if it is on. */
	public static void restoreSound(String music)
	{
		if (soundPlayer != null)
			soundPlayer.playLoop(music, -1);
	}
	/**
	 * Starts sending the SMS of purchase index to its number with its command (m.ps smsPhoneNum
	 * and smsCommand, one entry per purchase). The screens then poll smsSender.isSent().
	 */
	public static void sendSms(int index)
	{
		// The last purchase's result must not count for this one.
		smsSender = null;
		smsHandle = null;
		if (ResourceTools.smsPhoneNums == null || ResourceTools.smsCommands == null
				|| index >= ResourceTools.smsPhoneNums.length || index >= ResourceTools.smsCommands.length)
		{
			ResourceTools.log("***GameData类smsPhoneNum或smsCommand为空***");
			return;
		}
		smsSender = smsHandle = new SmsSender(ResourceTools.smsPhoneNums[index], ResourceTools.smsCommands[index]);
	}
	/** Releases the handle; the result stays in smsSender until the next sendSms. */
	public static void closeSms(SmsSender handle)
	{
		if (handle == smsHandle)
			smsHandle = null;
	}
	/** Runs on every new menu, at start-up and after each battle. */
	public static void initialize()
	{
		// A revive that was not bought leaves this set; the next battle must not start with it.
		pendingRestart = false;
	}
	/** A new run: no map, no rewards, fresh hero tables. The profile is kept. */
	public static void resetProgress()
	{
		advance();
		heroStats = null;
		weaponNames = null;
		hiddenWeaponNames = null;
		weaponPowers = null;
		hiddenWeaponPowers = null;
		weaponTypes = null;
		weaponLevels = null;
		hiddenWeaponTypes = null;
		hiddenWeaponLevels = null;
		weaponGems = null;
		equippedWeapon = null;
		gemBag = null;
		gemBonus = null;
		skillList = null;
		skillSlots = null;
		skillLearned = null;
		battleWon = false;
		capitalBattle = false;
	}
	/**
	 * A map is finished and its rewards handed out: the queues are emptied and the map state
	 * dropped, so the next map loads from its own grid file.
	 */
	public static void advance()
	{
		rewardWeaponNames = null;
		rewardWeaponPowers = null;
		rewardWeaponTypes = null;
		rewardWeaponLevels = null;
		rewardGems = null;
		rewardGemBonus = null;
		mapGrid = null;
		granaries = null;
		mapCursor = null;
		currentCity = null;
		provisions = -1;
		totalKills = 0;
		generalsKilled = 0;
		capturedCamps = 0;
	}
	/** Saves the profile: what is unlocked and bought, points and difficulty. */
	public static void saveRecord()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			dos.writeInt(points);
			dos.writeByte(difficulty);
			write(dos, unlocked);
			write(dos, stageOpened);
			write(dos, extraUnlocks);
			write(dos, stageUnlocks);
			write(dos, kingdomStates);
			write(dos, heroOwned);
			dos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		new RecordStoreHolder(PROFILE).save(1, baos.toByteArray());
	}
	/** Loads the profile; false when there is none yet and the start values stay. */
	public static boolean loadRecord()
	{
		byte[] data = new RecordStoreHolder(PROFILE).load(1);
		if (data == null)
		{
			ResourceTools.log("***GameData类loadRecord方法data为空***");
			return false;
		}
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			points = dis.readInt();
			difficulty = dis.readByte();
			unlocked = readBooleans(dis);
			stageOpened = readBooleans(dis);
			extraUnlocks = readBooleans(dis);
			stageUnlocks = readBooleans2(dis);
			kingdomStates = readBytes(dis);
			heroOwned = readBytes(dis);
			dis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Writes the running campaign into stageData, for saveStageData to store. The menu also calls it
	 * when leaving the map menu without saving; that copy is only replaced by the next one.
	 */
	public static void writeStageData()
	{
		stageData = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			dos.writeBoolean(storyMode);
			dos.writeByte(kingdom);
			dos.writeByte(mapId);
			dos.writeByte(subIndex);
			dos.writeByte(playerSide);
			dos.writeByte(heroId);
			dos.writeShort(provisions);
			dos.writeShort(totalKills);
			dos.writeShort(generalsKilled);
			dos.writeInt(capturedCamps);
			write(dos, mapGrid);
			write(dos, granaries);
			write(dos, mapCursor);
			write(dos, currentCity);
			write(dos, roleSpritePath);
			write(dos, roleSpriteNames);
			write(dos, heroStats);
			write(dos, weaponNames);
			write(dos, hiddenWeaponNames);
			write(dos, weaponPowers);
			write(dos, hiddenWeaponPowers);
			write(dos, weaponTypes);
			write(dos, weaponLevels);
			write(dos, hiddenWeaponTypes);
			write(dos, hiddenWeaponLevels);
			write(dos, weaponGems);
			write(dos, equippedWeapon);
			write(dos, gemBag);
			write(dos, gemBonus);
			write(dos, skillList);
			write(dos, skillSlots);
			write(dos, skillLearned);
			write(dos, rewardWeaponNames);
			write(dos, rewardWeaponPowers);
			write(dos, rewardWeaponTypes);
			write(dos, rewardWeaponLevels);
			write(dos, rewardGems);
			write(dos, rewardGemBonus);
			dos.close();
			stageData = baos.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Stores the campaign that writeStageData wrote, and the profile with it: a run continued after a
	 * restart reads what it owned (heroOwned, kingdomStates) from the profile.
	 */
	public static void saveStageData()
	{
		if (stageData == null)
		{
			ResourceTools.log("***GameData类nextStage方法stageData为空***");
			return;
		}
		new RecordStoreHolder(SAVE).save(1, stageData);
		saveRecord();
	}
	/** "Save and quit": stores the campaign, then clears it so a new run starts clean. */
	public static void saveGame()
	{
		writeStageData();
		saveStageData();
		resetProgress();
	}
	/** Restores the stored campaign; hasNextStage tells whether there was one. */
	public static void loadStageData()
	{
		stageLoaded = false;
		byte[] data = new RecordStoreHolder(SAVE).load(1);
		if (data == null)
		{
			ResourceTools.log("***GameData类loadStageData方法data为空***");
			return;
		}
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			storyMode = dis.readBoolean();
			kingdom = dis.readByte();
			mapId = dis.readByte();
			subIndex = dis.readByte();
			playerSide = dis.readByte();
			heroId = dis.readByte();
			provisions = dis.readShort();
			totalKills = dis.readShort();
			generalsKilled = dis.readShort();
			capturedCamps = dis.readInt();
			mapGrid = readBytes2(dis);
			granaries = readBytes2(dis);
			mapCursor = readBytes(dis);
			currentCity = readBytes(dis);
			roleSpritePath = readString(dis);
			roleSpriteNames = readStrings(dis);
			heroStats = readShorts2(dis);
			weaponNames = readStrings2(dis);
			hiddenWeaponNames = readStrings2(dis);
			weaponPowers = readShorts2(dis);
			hiddenWeaponPowers = readShorts2(dis);
			weaponTypes = readBytes2(dis);
			weaponLevels = readBytes2(dis);
			hiddenWeaponTypes = readBytes2(dis);
			hiddenWeaponLevels = readBytes2(dis);
			short length = dis.readShort();
			weaponGems = length < 0 ? null : new byte[length][][];
			for (short i = 0; i < length; i++)
				weaponGems[i] = readBytes2(dis);
			equippedWeapon = readBytes(dis);
			gemBag = readBytes2(dis);
			gemBonus = readBytes2(dis);
			skillList = readBytes2(dis);
			skillSlots = readBytes2(dis);
			skillLearned = readBooleans2(dis);
			rewardWeaponNames = readStrings(dis);
			rewardWeaponPowers = readShorts(dis);
			rewardWeaponTypes = readBytes(dis);
			rewardWeaponLevels = readBytes(dis);
			rewardGems = readBytes(dis);
			rewardGemBonus = readBytes(dis);
			dis.close();
			stageLoaded = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/** True when loadStageData found a stored campaign. */
	public static boolean hasNextStage()
	{
		return stageLoaded;
	}

	/**
	 * Writes a String or an array of bytes, shorts, booleans or Strings, of any depth. Each value
	 * starts with a short: -1 for null, otherwise the length (0 before a String).
	 */
	private static void write(DataOutputStream dos, Object value) throws IOException
	{
		if (value == null)
		{
			dos.writeShort(-1);
		}
		else if (value instanceof String)
		{
			dos.writeShort(0);
			dos.writeUTF((String) value);
		}
		else if (value instanceof byte[])
		{
			dos.writeShort(((byte[]) value).length);
			dos.write((byte[]) value);
		}
		else if (value instanceof short[])
		{
			short[] shorts = (short[]) value;
			dos.writeShort(shorts.length);
			for (int i = 0; i < shorts.length; i++)
				dos.writeShort(shorts[i]);
		}
		else if (value instanceof boolean[])
		{
			boolean[] flags = (boolean[]) value;
			dos.writeShort(flags.length);
			for (int i = 0; i < flags.length; i++)
				dos.writeBoolean(flags[i]);
		}
		else
		{
			Object[] rows = (Object[]) value;
			dos.writeShort(rows.length);
			for (int i = 0; i < rows.length; i++)
				write(dos, rows[i]);
		}
	}
	private static String readString(DataInputStream dis) throws IOException
	{
		return dis.readShort() < 0 ? null : dis.readUTF();
	}
	private static byte[] readBytes(DataInputStream dis) throws IOException
	{
		short length = dis.readShort();
		if (length < 0)
			return null;
		byte[] values = new byte[length];
		dis.readFully(values);
		return values;
	}
	private static short[] readShorts(DataInputStream dis) throws IOException
	{
		short length = dis.readShort();
		if (length < 0)
			return null;
		short[] values = new short[length];
		for (short i = 0; i < length; i++)
			values[i] = dis.readShort();
		return values;
	}
	private static boolean[] readBooleans(DataInputStream dis) throws IOException
	{
		short length = dis.readShort();
		if (length < 0)
			return null;
		boolean[] values = new boolean[length];
		for (short i = 0; i < length; i++)
			values[i] = dis.readBoolean();
		return values;
	}
	private static String[] readStrings(DataInputStream dis) throws IOException
	{
		short length = dis.readShort();
		if (length < 0)
			return null;
		String[] values = new String[length];
		for (short i = 0; i < length; i++)
			values[i] = readString(dis);
		return values;
	}
	private static byte[][] readBytes2(DataInputStream dis) throws IOException
	{
		short length = dis.readShort();
		if (length < 0)
			return null;
		byte[][] values = new byte[length][];
		for (short i = 0; i < length; i++)
			values[i] = readBytes(dis);
		return values;
	}
	private static short[][] readShorts2(DataInputStream dis) throws IOException
	{
		short length = dis.readShort();
		if (length < 0)
			return null;
		short[][] values = new short[length][];
		for (short i = 0; i < length; i++)
			values[i] = readShorts(dis);
		return values;
	}
	private static boolean[][] readBooleans2(DataInputStream dis) throws IOException
	{
		short length = dis.readShort();
		if (length < 0)
			return null;
		boolean[][] values = new boolean[length][];
		for (short i = 0; i < length; i++)
			values[i] = readBooleans(dis);
		return values;
	}
	private static String[][] readStrings2(DataInputStream dis) throws IOException
	{
		short length = dis.readShort();
		if (length < 0)
			return null;
		String[][] values = new String[length][];
		for (short i = 0; i < length; i++)
			values[i] = readStrings(dis);
		return values;
	}
}
