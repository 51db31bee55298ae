import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceTools
{
	public static short screenWidth = 0;//屏幕宽度
	public static short screenHeight = 0;//屏幕高度
	public static Font smallFont;
	public static byte charWidth;//字符宽度
	public static byte fontHeight;//字体高度
	public static boolean gcOnScreenSwitch;
	public static boolean cutImages = false;
	public static boolean musicSupported = false;
	public static boolean startAnimationEnabled;//判断是否播放开场动画的一个参数
	public static byte softKeysSwapped = 0;//左右软键是否互换
	public static byte qwertyKeyboard = 0;//是否全键盘
	public static byte keyScheme = -1;
	public static byte[][] primaryKeyTables;
	public static byte[][] secondaryKeyTables;
	public static RecordStoreHolder keyStore = null;
	/** randomRange's one generator, so calls in the same millisecond still differ. */
	private static final Random randomGenerator = new Random();
	
	public static boolean loading = false;
	
	public static String[] logoPaths;
	public static short[] logoTimes;
	public static String exitText;
	public static String[] aboutLines;
	public static String[] help1Lines;
	public static String[] help2Lines;
	public static String[] help3Lines;
	public static String[] help4Lines;
	public static String addMenuText;
	public static String addMenuLink;
	public static String[] smsCommands;
	public static String[] smsPhoneNums;
	public static byte smsType;
	public static String[] smsMsgs;
	public static String[] msg1Lines;
	public static byte legameGoldBuy;
	public static String wapIp;
	public static String rootAd;
	public static byte isPhoneTest;
	public static String gameId;
	
	public static void loadSettings(String path)
	{
		// txt is read once and reused below. If the file is missing, every field set here ends up
		// null or 0.
		String txt = readTextResource(path);
		logoPaths = getStringArray(txt, "logo");
		logoTimes = getShortArray(txt, "logoTime");
		exitText = getValue(txt, "exit");
		addMenuText = getValue(txt, "addMenu");
		addMenuLink = getValue(txt, "addMenuLink");
		aboutLines = extractLines(txt, "about", "aboutEnd", "=");
		
		// getByte rejects values outside -128..127, and the failure yields 0 instead of wrapping.
		smsType = getByte(txt, "smsType");
		smsPhoneNums = getStringArray(txt, "smsPhoneNum");
		smsCommands = getStringArray(txt, "smsCommand");
		smsMsgs = extractLines(txt, "smsMsg:", "smsMsgEnd", "=");
		
		msg1Lines = extractLines(txt, "Msg1:", "Msg1End", "=");

		// The value is read as an int and then narrowed, so a value above 127 wraps, e.g. 200
		// becomes -56. A missing or non-numeric value gives 0.
		legameGoldBuy = (byte)getInt(txt, "legameGoldBuy");
		wapIp = getValue(txt, "wapIp");
		rootAd = getValue(txt, "rootAD");
		isPhoneTest =(byte) getInt(txt, "isPhoneTest");
		gameId = 	getValue(txt, "gameID");
		
		
	}
	public static void loadHelp(String path)
	{
		String txt = ResourceTools.readTextResource(path);
		ResourceTools.help1Lines = ResourceTools.extractLines(txt, "help1", "help1End", "=");
		ResourceTools.help2Lines = ResourceTools.extractLines(txt, "help2", "help2End", "=");
		ResourceTools.help3Lines = ResourceTools.extractLines(txt, "help3", "help3End", "=");
		ResourceTools.help4Lines = ResourceTools.extractLines(txt, "help4", "help4End", "=");		
	}
	public static void saveKey()
	{
		boolean isNotCreate = false;
		// When no store is held, a temporary one is opened just for this call and released
		// afterwards, leaving keyStore null as before.
		if(keyStore == null){
			keyStore = new RecordStoreHolder("key");
			isNotCreate = true;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try{
			dos.writeByte(keyScheme);
			dos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		byte[] data = baos.toByteArray();
		// keyScheme is kept as a single byte in record 1, the same record loadKey reads.
		keyStore.save(1, data);
		if(isNotCreate)
			keyStore = null;
	}
	public static void loadKey()
	{
		boolean isNotCreate = false;
		if(keyStore == null)
		{
			keyStore = new RecordStoreHolder("key");
			isNotCreate = true;
		}
		byte[] data = keyStore.load(1);
		// If the record is missing, keyScheme keeps its current value.
		if(data != null)
		{
			DataInputStream dis;
			try
			{
				dis = new DataInputStream(new ByteArrayInputStream(data));
				keyScheme = dis.readByte();
				dis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
		}
		else
		{
			System.out.println("***Tools类loadKey方法data为空***");
		}
		if(isNotCreate)
			keyStore = null;
	}
	public static void log(String msg)
	{
		System.out.println(msg);
	}
	/**
	 * 使当前线程睡眠一段时间并且忽略中断状态。
	 * @param ms - 要求当前线程睡眠的毫秒数。
	 */
	public static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 返回两个指定参数之间的随机整数。
	 * @param min - 生成的随机数最小边界(包括)。 
     * @param max - 生成的随机数最大边界(包括)。 
	 * @return 返回(min,max)区间之间的随机数。
	 */
	public static int randomRange(int min, int max)
	{
		// The remainder of nextInt lies in -(n-1)..n-1 with n = max-min+1, so its absolute value
		// is 0..n-1. For example, randomRange(3,5) gives 3, 4 or 5. Every call draws from the
		// same generator.
		return min + Math.abs((randomGenerator.nextInt()) % (max - min + 1));
	}
	/**
	 * 绘制描边字体
	 * @param g - 绘制的图形上下文。
	 * @param s - 需要绘制的字符串。
	 * @param x - 绘制的起始 x 坐标。
	 * @param y - 绘制的起始 y 坐标。
	 * @param shadow - 描边颜色
	 * @param fontColor - 字体颜色
	 * @param anchor - 绘制的锚点。 
	 */
	public static void drawOutlinedString(Graphics g, 
			String s, 
			int x, 
			int y, 
			int shadow, 
			int fontColor, 
			byte anchor)
	{
		g.setColor(shadow);
		// The outline color is drawn 2 pixels right and 2 pixels down first, so the text drawn
		// last sits on top of it.
		g.drawString(s, x + 2, y, anchor);
		g.drawString(s, x, y + 2, anchor);
		g.setColor(fontColor);
		g.drawString(s, x, y, anchor);
	}
	/**
	 * 将byte数组去重复，比如：byte[0,2,3,2,1,1]->byte[0,2,3,1]
	 * @param arr - 待处理的byte数组。
	 * @return - 返回已经去重的byte数组，如果传入的byte数组长度不大于1，原值返回。
	 */
	public static byte[] uniqueBytes(byte[] arr)
	{
		if(arr.length > 1)
		{
			byte[] result = new byte[1];
			result[0] = arr[0];
			for(byte i = 1;i < arr.length;i++)
			{
				for(byte j = 0;j < i;j++)
				{
					if(arr[i] != arr[j])
					{
						// An element is appended only after it has differed from every earlier
						// element. The first occurrence keeps its place and later repeats are
						// dropped.
						if(j == i - 1)
						{
							byte[] previous = result;
							result = new byte[result.length + 1];
							System.arraycopy(previous, 0, result, 0, previous.length);
							result[result.length - 1] = arr[i];
						}
					}
					else
					{
						break;
					}
				}
			}
			return result;
		}
		return arr;
	}
	/**
	 * 合并多个字符串数组
	 * @param arrs - 需要合并的多个字符串数组。
	 * @return - 返回已经合并的字符串数组，如果传入的字符串数组长度不大于1，只返回传入的数组
	 */
	public static String[] mergeStringArrays(String[][] arrs)
	{
		if(arrs.length > 1)
		{
			// The first array is used as the starting result, so when nothing new is added the
			// caller gets that same array back. For example, {"a","b"} and {"b","c"} merge to
			// {"a","b","c"}.
			String[] totalResult = arrs[0];
			for(byte i = 1;i < arrs.length;i++)
			{
				for(byte j = 0;j < arrs[i].length;j++)
				{
					for(byte k = 0;k < totalResult.length;k++)
					{
						if(!arrs[i][j].equals(totalResult[k]))
						{
							if(k == totalResult.length - 1)
							{
								String[] previous = totalResult;
								totalResult = new String[totalResult.length + 1];
								System.arraycopy(previous, 0, totalResult, 0, previous.length);
								totalResult[totalResult.length - 1] = arrs[i][j];
								break;
							}
						}
						else
						{
							break;
						}
					}
				}
			}
			return totalResult;
		}
		return arrs[0];
	}
	/**
	 * 求短整型数组中最大的短整型值。
	 * @param arr - short[] 传入短整型数组。
	 * @return - 返回数组中最大的值。
	 */
	public static short maxShort(short[] arr)
	{
		short max = arr[0];
		if(arr.length == 1)
			return arr[0];
		for(byte i = 0;i < arr.length;i++)
		{
			if(arr[i] > max)
				max = arr[i];
		}
		return max;
	}
	/**
	 * 查找字符串数组array中的字符串s，如果不存在，
	 * 返回-1，如果存在，返回该在字符串数组array中的索引。
	 * @param array - String[] 要查找的字符串数组。
	 * @param s - String 要查找的字符串。
	 * @return - 如果存在，返回值大于等于0；不存在，返回-1。
	 */
	public static byte indexOfString(String[] array, String s)
	{
		if((array != null) && (s != null))
		{
			for(byte i = 0;i < array.length;i++)
			{
				if(array[i].equals(s))
				{
					return i;
				}
			}			
		}
		else
		{
			System.out.println("***Tools类lookupStringArray2方法参数为空***");
		}
		return -1;
	}
	/**
	 * 查找字节数组array中的字节b，如果不存在，
	 * 返回-1，如果存在，返回该在字节数组array中的索引。
	 * @param array - byte[] 要查找的字节数组。
	 * @param b - byte 要查找的字节。
	 * @return - 如果存在，返回值大于等于0；不存在，返回-1。
	 */
	public static byte indexOfByte(byte[] array, byte b)
	{
		if((array != null))
		{
			for(byte i = 0;i < array.length;i++)
			{
				if(array[i] == b)
				{
					return i;
				}
			}			
		}
		else
		{
			System.out.println("***Tools类lookupByteArray1方法参数为空***");
		}
		return -1;
	}
	/**
	 * 释放一组已用完的图片（如加载画面的图片），下次使用时重新加载。
	 * @param images - 要释放的图片数组，可为null。
	 */
	public static void releaseImages(Image[] images)
	{
		if(images != null)
			for(int i = 0; i < images.length; i++)
				images[i] = null;
	}

	/**
	 * 创建一个图片并返回，如果路径不存在提醒，
	 * 存在，创建一个图片，路径为"/"+path, 如果为null，返回null。
	 * 可以用来取单张图片，未对内存进行优化。
	 * @param imgPath - 需要创建的图片路径。
	 * @return - 如果路径不存在，返回null，否则返回创建的图片。
	 */
	public static Image loadImage(String imgPath)//不要使用此方法大批量的加载图片，占用内存大。
	{
		if((imgPath == null) || (imgPath.equals("")))
			return null;
		else
		{
			Image image = null;
			String path = null;
			// A leading "/" is added when missing so the name is resolved from the resource root.
			if(!imgPath.startsWith("/"))
				path = "/" + imgPath;
			else
				path = imgPath;
			try
			{
				// The type is chosen by extension, ignoring case. An unknown extension or a read
				// failure returns null.
				if(imgPath.toLowerCase().endsWith(".png") || imgPath.toLowerCase().endsWith(".jpg") || imgPath.toLowerCase().endsWith(".gif"))
					image = Image.createImage(path);
				else if(imgPath.toLowerCase().endsWith(".ps"))
				{
					EncryptedImage ei = new EncryptedImage(path);
					image = ei.toImage();
					// ei is cleared as soon as the Image has been made from it, so only the Image
					// stays held.
					ei.clear();
				}
				else
				{
					System.out.println("不支持读取的文件格式" + imgPath);
					image = null;
				}
			}
			catch (IOException e)
			{
				System.out.println("图片" + imgPath + "未取到");
			}
			return image;
		}
	}
	/**
	 * 用来加载资源库中的数个纸娃娃(AnimatedSprite)。
	 * @param isColorFix - boolean 判断是否进行颜色修正。
	 * @param spritePath - String 精灵的资源库路径。
	 * @param imgPath - String 纸娃娃的图片路径。
	 * @param seqIndex - int 序列索引。
	 * @param x - int x坐标。
	 * @param y - int y坐标。
	 * @return - 返回创建的精灵图片。
	 */
	static AnimatedSprite createSpriteFromPaths(boolean isColorFix, String spritePath, String imgPath, int seqIndex, int frameIndex, int x, int y)
	{
		if((spritePath == null) || (imgPath == null))
		{
			System.out.println("精灵资源路径空");
			return null;
		}
		SpriteSheet sheet = new SpriteSheet();
		AnimatedSprite sprite = new AnimatedSprite();
		sheet.load(spritePath);
		if(isColorFix)
		{
			// Images are loaded only when isColorFix is set. Each name from the sheet is appended
			// to imgPath as is, so imgPath must end with its own separator.
			for(byte i = 0;i < sheet.imageCount;i++)
			{
				sheet.sourceImages[i] = loadImage(imgPath + sheet.imageNames[i]);
			}
			// Frames are cut only when cutImages is set.
			if(cutImages)
				sheet.cutFrames();
		}
		sprite.sheet = sheet;
		sprite.setSequence(seqIndex);
		sprite.setFrame(frameIndex);
		sprite.x = (short)x;
		sprite.y = (short)y;
		sprite.visible = true;
		return sprite;
		
	}
	/**
	 * 用来加载资源库中的数个纸娃娃(AnimatedSprite)。
	 * @param spritePath - String 精灵的资源库路径。
	 * @param imgPaths - String[] 纸娃娃的图片路径。
	 * @param seqIndex - int 序列索引。
	 * @param x - int x坐标。
	 * @param y - int y坐标。
	 * @return - 返回创建的精灵图片。
	 */
	static AnimatedSprite createSprite(String spritePath, String[] imgPaths, int seqIndex, int frameIndex, int x, int y)
	{
		if((spritePath == null) || (imgPaths == null))
		{
			System.out.println("精灵资源路径空");
			return null;
		}
		SpriteSheet sheet = new SpriteSheet();
		AnimatedSprite sprite = new AnimatedSprite();
		sheet.load(spritePath);
		// imgPaths must hold at least imageCount entries, one per sheet image in the same order.
		for(byte i = 0;i < sheet.imageCount;i++)
		{
			sheet.sourceImages[i] = loadImage(imgPaths[i]);
		}
		if(cutImages)
			sheet.cutFrames();
		sprite.sheet = sheet;
		sprite.setSequence(seqIndex);
		sprite.setFrame(frameIndex);
		sprite.x = (short)x;
		sprite.y = (short)y;
		sprite.visible = true;
		return sprite;
	}
	/**
	 * 画图片中数字。
	 * @param g - Graphics 绘制的图形上下文。
	 * @param numIMG - Image 一个包含数字图片的图片。
	 * @param number - short 要绘制的数字。
	 * @param x - short 绘制的起始 x 坐标。
	 * @param y - short 绘制的起始 y 坐标。
	 * @param numIMGWidth - short 包含数字图片的图片宽度。
	 * @param numIMGHeight - short 包含数字图片的图片高度。
	 * @param spacing - byte 数字之间的间距，0为数字间不留空隙，其他值，间距根据此参数定。
	 */
	public static void drawNumber(Graphics g, 
			Image numIMG, 
			short number, 
			short x, 
			short y, 
			short numIMGWidth, 
			short numIMGHeight, 
			byte hHints, 
			byte spacing)
	{
		String digits = null;
		if((digits = String.valueOf(number)) != null)
		{
			byte numWidth = (byte)(numIMGWidth / 10);//计算出每个数字的宽度
			byte numSpacing;
			if(spacing != 0)
				numSpacing = spacing;
			else
				numSpacing = numWidth;
			for(byte j = 0;j < digits.length();j++)
			{
				short digit;
				// Non-digit characters such as the minus sign are not drawn but still advance x by
				// one spacing.
				if(((digit = (short)(digits.charAt(j) - 48)) >= 0) && (digit <= 9))
				{
					if(numIMG != null)
					{
						// The clip set here stays on g after the method returns.
						g.setClip(x, y, numWidth, numIMGHeight);
						// The strip holds digits 0 to 9 left to right. Clipping to one cell and
						// shifting the strip left by digit times the cell width shows only that
						// digit. For example, a 100-pixel strip has 10-pixel cells, and 7 is drawn
						// from x-70.
						g.drawImage(numIMG, x - (digit * numWidth), y, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						System.out.println("***Tools类drawNumberIMG方法numIMG为空***");
					}
				}
				x += numSpacing;
			}
		}
		else
		{
			System.out.println("***Tools类drawNumberIMG方法num1为空***");
		}
	}
	/**
	 * 测试矩形相交
	 * @param x1 矩形1的x
	 * @param y1 矩形1的y
	 * @param w1 矩形1的宽
	 * @param h1 矩形1的高
	 * @param x2 矩形2的x
	 * @param y2 矩形2的y
	 * @param w2 矩形2的宽
	 * @param h2 矩形2的高
	 * @return 矩形是否相交
	 */
	public static boolean rectIntersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Strict comparisons mean rectangles that only share an edge do not intersect, e.g.
		// (0,0,10,10) and (10,0,10,10) give false.
		return x2 < x1 + w1 && y2 < y1 + h1 && x2 + w2 > x1 && y2 + h2 > y1;
	}
	/**
	 * 根据两点是否能走返回方向码
	 * @param tissId0 - 点0是否能走
	 * @param tissId1 - 点1是否能走
	 * @return byte 要走的方向码
	 */
	public static byte combineBits(int tissId0, int tissId1)
	{
		int flag = 0;
		// tissId0 becomes bit 1 and tissId1 becomes bit 0. Any input other than 0 or 1 gives 0.
		if(tissId0 == 0 && tissId1 == 0)
			flag = 0;
		else if(tissId0 == 1 && tissId1 == 0)
			flag = 2;
		else if(tissId0 == 0 && tissId1 == 1)
			flag = 1;
		else if(tissId0 == 1 && tissId1 == 1)
			flag = 3;
		return (byte) flag;
	}
	/**
	 * 以字符s为分隔符将String分割为string[]
	 * @param str - string 要被分割的字符串。
	 * @param s - string 分隔字符串。
	 * @return 返回分割后的字符串数组
	 */
	private static String[] splitString(String str, String s)
	{
		if((str == null) || (s == null))
			return null;
		String[] strList = null;
		int offset0 = 0;
		while(offset0 < str.length())
		{
			int offset1;
			if((offset1 = str.indexOf(s, offset0)) != -1)
			{
				// Empty pieces are skipped, so "a,,b" gives {"a","b"}, and a string of only
				// separators gives null rather than an empty array.
				if(!str.substring(offset0, offset1).equals(""))
				{
					if(strList == null)
					{
						strList = new String[1];
					}
					else
					{
						String[] strListExtra = new String[strList.length + 1];
						System.arraycopy(strList, 0, strListExtra, 0, strList.length);
						strList = strListExtra;
					}
					strList[strList.length - 1] = str.substring(offset0, offset1);
				}
				offset0 = offset1 + s.length();
			}
			else
			{
				if(!str.substring(offset0).equals(""))
				{
					if(strList == null)
					{
						strList = new String[1];
					}
					else
					{
						String[] strListExtra = new String[strList.length + 1];
						System.arraycopy(strList, 0, strListExtra, 0, strList.length);
						strList = strListExtra;
					}
					strList[strList.length - 1] = str.substring(offset0);
				}
				break;
			}
		}
		return strList;
	}
	/**
	 * 以字符s为分隔符将String分割为byte[]
	 * @param str - string 要被分割的字符串。
	 * @param s - string 分隔字符串。
	 * @return 返回分割后的byte数组
	 */
	private static byte[] splitBytes(String str, String s)
	{
		byte[] bArray = null;
		int[] iArray = null;
		if((iArray = splitInts(str, s)) != null)
		{
			bArray = new byte[iArray.length];
			for(int i = 0;i < iArray.length;i++)
			{
				bArray[i] = (byte)iArray[i];
			}
		}
		return bArray;
	}
	/**
	 * 以字符s为分隔符将String分割为short[]
	 * @param str - string 要被分割的字符串。
	 * @param s - string 分隔字符串。
	 * @return 返回分割后的short数组
	 */
	private static short[] splitShorts(String str, String s)
	{
		short[] sArray = null;
		int[] iArray = null;
		if((iArray = splitInts(str, s)) != null)
		{
			sArray = new short[iArray.length];
			for(int i = 0;i < iArray.length;i++)
			{
				sArray[i] = (short)iArray[i];
			}
		}
		return sArray;
	}
	/**
	 * 以字符s为分隔符将String分割为int[]
	 * @param str - string 要被分割的字符串。
	 * @param s - string 分隔字符串。
	 * @return 返回分割后的int数组
	 */
	private static int[] splitInts(String str, String s)
	{
		if((str == null) || (str.equals("")))
			return null;
		int[] iList = null;
		String[] stringArray = splitString(str, s);
		if(stringArray != null)
		{	
			iList = new int[stringArray.length];
			for(int i = 0;i < stringArray.length;i++)
			{
				// Parsing is strict: a piece such as " 2" throws NumberFormatException, which is
				// not caught here.
				iList[i] = Integer.parseInt(stringArray[i]);
			}
		}
		return iList;
	}
	/**
	 * 将字符串str以行的方式按照指定行宽width分割为String[]。
	 * @param str - string 要被分割的字符串
	 * @param width - int 按此行宽分割。
	 * @return 返回分割后的字符串数组。
	 */
	public static String[] wrapText(String str, int width)
	{
		if(width <= 0)
		{
			return null;
		}
		String[] resultList = null;
		if((str != null) && (!str.equals("")))
		{
			
			int stringLen;
			StringBuffer lineBuffer = new StringBuffer("");
			stringLen = str.length();//将读取到的字符串全部处理为列表
			for(int i = 0;i < stringLen;i++)
			{
				lineBuffer.append(str.charAt(i));
				// smallFont must be set before the first call, since line width is measured with
				// it.
				if(smallFont.stringWidth(lineBuffer.toString()) > width)
				{
					lineBuffer.deleteCharAt(lineBuffer.length() - 1);
					if(resultList == null)
					{
						resultList = new String[1];
						resultList[0] = lineBuffer.toString();
					}
					else
					{
						String[] temp = new String[resultList.length + 1];
						System.arraycopy(resultList, 0, temp, 0, resultList.length);
						resultList = temp;
						resultList[resultList.length - 1] = lineBuffer.toString();
					}						
					lineBuffer.delete(0, lineBuffer.length());
					// Stepping back makes the character that overflowed start the next line
					// instead of being dropped.
					i--;
				}
			}
			if(lineBuffer.length() > 0)
			{
				if(resultList == null)
				{
					resultList = new String[1];
					resultList[0] = lineBuffer.toString();
				}
				else
				{
					String[] temp = new String[resultList.length + 1];
					System.arraycopy(resultList, 0, temp, 0, resultList.length);
					resultList = temp;
					resultList[resultList.length - 1] = lineBuffer.toString();
				}
			}
		}
		else
		{
			// Empty or null text yields one empty line rather than null, so callers still get a
			// line to draw.
			return new String[]{""};//如果语句出现为空时，需要加入空字符串进入列表，
		}
		return resultList;
	}
	/**
	 * 将字符串str以分隔符s分割为子字符串后，然后以行的方式按照指定行宽width分割为String[]。
	 * @param str - string 要被分割的字符串
	 * @param s - string 分隔字符串。
	 * @param width - int 按此行宽分割。
	 * @return 返回分割后的字符串数组。
	 */
	public static String[] wrapTextBySeparator(String str, String s, int width)
	{
		String[] result = null;
		String[] stringArray = splitString(str, s);
		Vector resultVec = new Vector();
		for(int i = 0;(stringArray != null) && (i < stringArray.length);i++)
		{
			String[] lines = wrapText(stringArray[i], width);
			for(int j = 0;(lines != null) && (j < lines.length);j++)
			{
				resultVec.addElement(lines[j]);
			}
		}
		if(resultVec.size() > 0)
		{
			result = new String[resultVec.size()];					
			// Each piece is wrapped on its own, so a separator always forces a new line. The
			// result is null when no lines remain.
			resultVec.copyInto(result);
		}
		return result;
	}
	/**
	 * 读取一个资源文件
	 * @param resourcePath - string 要被读取文件的路径。
	 * @return 返回读取后的文件。
	 */
	public static String readTextResource(String resourcePath)
	{
		System.out.println("读取" + resourcePath);
		//创建一个支持"读取"方式的流
		InputStream is = (new ResourceTools()).getClass().getResourceAsStream(resourcePath);
		if(is == null)
		{
			System.out.println("文件" + resourcePath + "不存在");
			return null;
		}
		byte in_bytes[] = new byte[256];
		ByteArrayOutputStream os = new ByteArrayOutputStream(256);
		int count = 0;
		try
		{
			//如果读到返回情况为-1，说明读完了，停止读取
			while((count = is.read(in_bytes)) != -1)
			{
				if(resourcePath.toLowerCase().endsWith(".cfg"))
				{
					// .cfg文件每8个字节中的第8个字节需加5还原
					for(int i = 7;i < count;i += 8)
					{
						byte t = in_bytes[i];
						in_bytes[i] = (byte)(t + 5);
					}
				}
				os.write(in_bytes, 0, count);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// 读取完毕后关闭数据流，输入及输出都需关闭
		byte[] data = os.toByteArray(); 
		try
		{
			is.close();
			os.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		String resultString = null;
		try
		{
			// Bytes are decoded as UTF-8 only after all chunks are joined, so a multi-byte
			// character split across two reads still decodes whole.
			resultString = new String(data, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		System.out.println("读取文件" + resourcePath + "完成");
		return resultString;
	}
	/**
	 * 通过字符串，开始标记，结束标记，分隔标记四个参数，提取出数组。
	 * @param str 传入的字符串
	 * @param startFlag 开始标记，如果为null,标记为开头
	 * @param endFlag 结束标记，如果为null，标记到末尾
	 * @param seperator 分隔符，如果为null，提取的数组中的项没有键，如果不为null，以此字符串分割提取键和值
	 * @return String[] 提取到的数组
	 */
	public static String[] extractLines(String str, String startFlag, String endFlag, String seperator)
	{
		String[] valuesList = null;
		String tempString = null;
		if((tempString = extractSection(str, startFlag, endFlag)) == null)
			return null;
		// Lines must end with "\r\n". Blank lines are dropped by splitString, so the result holds
		// only non-empty lines.
		valuesList = splitString(tempString, "\r\n");
		for(int i = 0;(valuesList != null) && (i < valuesList.length);i++)
		{
			int offset = -1;
			if((seperator != null) && ((offset = valuesList[i].indexOf(seperator)) != -1))
			{
				// Only the text after the first separator is kept, e.g. "1=Start game" becomes
				// "Start game". Lines without it stay whole.
				valuesList[i] = valuesList[i].substring(offset + seperator.length());
			}
		}
		return valuesList;
	}
	/**
	 * 提取开始标记与结束标记之间的各行，每行取分隔符之后的值（没有分隔符时取整行），
	 * 转换为byte数组，无法解析的行为0。
	 * @param str 要处理的字符串
	 * @param startFlag 开始标记
	 * @param endFlag 结束标记
	 * @param seperator 分隔符，可以为null
	 * @return 返回存放对应值的数组，提取不到返回null。
	 */
	public static byte[] extractBytes(String str, String startFlag, String endFlag, String seperator)
	{
		byte[] result = null;
		int[] intResult = extractInts(str, startFlag, endFlag, seperator);
		if(intResult != null)
		{
			result = new byte[intResult.length];
			for(int i = 0;i < intResult.length;i++)
			{
				result[i] = (byte)(intResult[i]);
			}
		}
		return result;
	}
	/**
	 * 提取开始标记与结束标记之间的各行，每行取分隔符之后的值（没有分隔符时取整行），
	 * 转换为short数组，无法解析的行为0。
	 * @param str 要处理的字符串
	 * @param startFlag 开始标记
	 * @param endFlag 结束标记
	 * @param seperator 分隔符，可以为null
	 * @return 返回存放对应值的数组，提取不到返回null。
	 */
	public static short[] extractShorts(String str, String startFlag, String endFlag, String seperator)
	{
		short[] result = null;
		int[] intResult = extractInts(str, startFlag, endFlag, seperator);
		if(intResult != null)
		{
			result = new short[intResult.length];
			for(int i = 0;i < intResult.length;i++)
			{
				result[i] = (short)(intResult[i]);
			}
		}
		return result;
	}
	/**
	 * 提取开始标记与结束标记之间的各行，每行取分隔符之后的值（没有分隔符时取整行），
	 * 转换为int数组，无法解析的行为0。
	 * @param str 要处理的字符串
	 * @param startFlag 开始标记
	 * @param endFlag 结束标记
	 * @param seperator 分隔符，可以为null
	 * @return 返回存放对应值的数组，提取不到返回null。
	 */
	private static int[] extractInts(String str, String startFlag, String endFlag, String seperator)
	{
		String tempString = null;
		int[] valuesList = null;
		if((tempString = extractSection(str, startFlag, endFlag)) == null)
			return null;
		String[] stringArray = splitString(tempString, "\r\n");
		if(stringArray != null)
		{
			valuesList = new int[stringArray.length];
			for(int i = 0;(stringArray != null) && (i < stringArray.length);i++)
			{
				int startIndex = -1;
				if(seperator != null)
					startIndex = stringArray[i].indexOf(seperator);
				if(startIndex != -1)
				{
					String number = stringArray[i].substring(startIndex + seperator.length());
					try
					{
						valuesList[i] = Integer.parseInt(number);
					}
					catch (Exception e)
					{
						// Unparsable values become 0, so the array keeps exactly one slot per
						// non-empty line of the section.
						valuesList[i] = 0;
					}
				}
				else
				{
					try
					{
						valuesList[i] = Integer.parseInt(stringArray[i]);
					}
					catch(Exception e)
					{						
						valuesList[i] = 0;
					}
				}
			}
		}
		return valuesList;
	}
	/**
	 * 读取title与lastTitle之间的有KEY的二维数组。形式如下：<br>
	 * Map:<br>
	 * 1, 1, 1, 1<br>
	 * 1, 1, 1, 1<br>
	 * lastTitle<br>
	 * @param str 要处理的字符串
	 * @param title - 开始标记。
	 * @param lastTitle - 结束标记。
	 * @param KEY - 换行后的标志，这里为":"
	 * @return 返回二维数组
	 */
	public static byte[][] extractByteRows(String str, String title, String lastTitle, String KEY)
	{
		String tempString = null;
		byte[][] bytesList = null;
		String[] stringArray = null;
		if((tempString = extractSection(str, title, lastTitle)) == null)
			return null;
		if((stringArray = splitString(tempString, "\r\n")) != null)
		{
			bytesList = new byte[stringArray.length][];
		}
		for(int i = 0;(stringArray != null) && (i < stringArray.length);i++)
		{
			int startIndex = -1;
			if((startIndex = stringArray[i].indexOf(KEY)) != -1)
			{
				stringArray[i] = stringArray[i].substring(startIndex + KEY.length());
				// Lines without KEY leave their row null. The text after KEY is split on commas
				// into one row.
				bytesList[i] = splitBytes(stringArray[i], ",");
			}
		}
		return bytesList;
	}
	/**
	 * 读取title与lastTitle之间的二维数组。形式如下：<br>
	 * Map:<br>
	 * 1, 1, 1, 1<br>
	 * 1, 1, 1, 1<br>
	 * lastTitle<br>
	 * @param str 要处理的字符串
	 * @param title - 开始标记。
	 * @param lastTitle - 结束标记。
	 * @return 返回二维数组
	 */
	public static short[][] extractShortRows(String str, String title, String lastTitle, String KEY)
	{
		String tempString = null;
		short[][] shortsList = null;
		String[] stringArray = null;
		if((tempString = extractSection(str, title, lastTitle)) == null)
			return null;
		if((stringArray = splitString(tempString, "\r\n")) != null)
		{
			shortsList = new short[stringArray.length][];
		}
		for(int i = 0;(stringArray != null) && (i < stringArray.length);i++)
		{
			int startIndex = -1;
			if((startIndex = stringArray[i].indexOf(KEY)) != -1)
			{
				stringArray[i] = stringArray[i].substring(startIndex + KEY.length());
				shortsList[i] = splitShorts(stringArray[i], ",");
			}
		}
		return shortsList;
	}
	/**
	 * 读取title与lastTitle之间的有KEY标记的字符串二维数组。<br>
	 * Map:<br>
	 * 1, 1, 1, 1, <br>
	 * 1, 1, 1, 1, <br>
	 * lastTitle
	 * @param str 要处理的字符串
	 * @param title - 开始标记。
	 * @param lastTitle - 结束标记。
	 * @param KEY - 换行后的标志，这里为":"
	 * @return 返回二维数组
	 */
	public static String[][] extractStringRows(String str, String title, String lastTitle, String KEY)
	{
		String tempString = null;
		String[][] valuesList = null;
		String[] stringArray = null;
		if((tempString = extractSection(str, title, lastTitle)) == null)
			return null;
		if((stringArray = splitString(tempString, "\r\n")) != null)
		{
			valuesList = new String[stringArray.length][];
		}
		for(int i = 0;(stringArray != null) && (i < stringArray.length);i++)
		{
			int startIndex = -1;
			if((startIndex = stringArray[i].indexOf(KEY)) != -1)
			{
				stringArray[i] = stringArray[i].substring(startIndex + KEY.length());
				valuesList[i] = splitString(stringArray[i], ",");
			}
		}
		return valuesList;
	}
	/**
	 * 提取开始标记于结束标记之间的字符串。
	 * @param str 要处理的字符串
	 * @param startFlag - 开始标记，如果为null，为字符串开头。
	 * @param endFlag - 结束标记，如果为null，为字符串末尾。
	 * @return 返回之间的字符串值。
	 */
	private static String extractSection(String str, String startFlag, String endFlag)
	{
		if((str == null) || (str.equals("")))
			return null;
		int startIndex = 0;
		int endIndex = 0;
		if(startFlag != null)
			startIndex = str.indexOf(startFlag);
		if(startIndex > -1)
		{
			if((endFlag == null))
			{
				if(startFlag != null)
					return str.substring(startIndex + startFlag.length());
				else
					return str;
			}
			// The start marker is its first occurrence anywhere, and the end marker is searched
			// from where the start marker begins. With pairs like "about"/"aboutEnd", the start
			// line must come before the end line.
			endIndex = str.indexOf(endFlag, startIndex);
			if(endIndex > -1)
			{
				if(startFlag != null)
					return str.substring(startIndex + startFlag.length(), endIndex);
				else
					return str.substring(0, endIndex);
			}
			else
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * 提取key对应的value值，如果提取不到返回null
	 * @param key - 所提取的值对应的键名（一般为英文名），例如：对应文件中的keyValue: test=200
	 * ，用getValue方法提取值时，传入的参数应为test, 返回200。
	 * @return - 返回对应的值，对应的值不存在，返回null
	 */
	public static String getValue(String str, String key)
	{
		if((str == null) || (key == null) || str.equals("") || key.equals(""))
			return null;
		String[] lines = splitString(str, "\r\n");
		for(int i = 0;(lines != null) && (i < lines.length);i++)
		{
			String line = lines[i];
			
			if((line == null) || line.equals(""))
				continue;
			// A line matches only when it begins with the key followed directly by "=". So
			// "addMenu" never picks up the "addMenuLink=" line, and a space before "=" prevents a
			// match. The first matching line wins.
			if(line.startsWith(key + "="))
			{
				return line.substring((key + "=").length());
			}
		}
		return null;
	}
	/**
	 * 提取key对应的值返回int
	 * @param key 所提取的值对应的键名（一般为英文名），例如：<br>
	 * 对应文件中的键值key = val: test = 123，
	 * 用getInt方法提取值时，
	 * 传入的参数应为test, 返回int 123。<br>
	 * @return 返回存放对应值的int，如果提取不到，则返回0。
	 */
	public static int getInt(String str, String key)
	{
		int value = 0;
		try
		{
			value = Integer.parseInt(getValue(str, key));
		}
		catch (Exception e)
		{
		}
		return value;
	}
	/**
	 * 提取key对应的值返回short
	 * @param key 所提取的值对应的键名（一般为英文名），例如：<br>
	 * 对应文件中的键值key = val: test = 123，
	 * 用getShort方法提取值时，
	 * 传入的参数应为test, 返回short 123。<br>
	 * @return 返回存放对应值的short，如果提取不到，则返回0。
	 */
	public static short getShort(String str, String key)
	{
		short value = 0;
		try
		{
			value = Short.parseShort(getValue(str, key));
		}
		catch (Exception e)
		{
		}
		return value;
	}
	/**
	 * 提取key对应的值返回byte
	 * @param key 所提取的值对应的键名（一般为英文名），例如：<br>
	 * 对应文件中的键值key = val: test = 123，
	 * 用getByte方法提取值时，
	 * 传入的参数应为test, 返回byte 123。<br>
	 * @return 返回存放对应值的byte，如果提取不到，则返回0。
	 */
	public static byte getByte(String str, String key)
	{
		byte value = 0;
		try
		{
			value = Byte.parseByte(getValue(str, key));
		}
		catch (Exception e)
		{
		}
		return value;
	}
	/**
	 * 提取key对应的值返回short[]
	 * @param key 所提取的值对应的键名（一般为英文名），例如：<br>
	 * 对应文件中的keyValue: test=1,2,3，
	 * 用getShortArray方法提取值时，
	 * 传入的参数应为test, 返回short[] {1,2,3}。
	 * @return 返回存放对应值的short[]。
	 */
	public static short[] getShortArray(String str, String key)
	{
		return splitShorts(getValue(str, key), ",");
	}
	/**
	 * 提取key对应的值返回byte[]
	 * @param key 所提取的值对应的键名（一般为英文名），例如：<br>
	 * 对应文件中的keyValue: test=1,2,3，
	 * 用getByteArray方法提取值时，
	 * 传入的参数应为test, 返回byte[] {1,2,3}。
	 * @return 返回存放对应值的byte[]。
	 */
	public static byte[] getByteArray(String str, String key)
	{
		return splitBytes(getValue(str, key), ",");
	}
	/**
	 * 提取key对应的值返回String[]
	 * @param key 所提取的值对应的键名（一般为英文名），例如：<br>
	 * 对应文件中的keyValue: test=strious1,strious2,strious3，
	 * 用getStringArray方法提取值时，
	 * 传入的参数应为test, 返回String[] {strious1,strious2,strious3}。
	 * @return 返回存放对应值的String[]。如果提取不到，返回null。
	 */
	public static String[] getStringArray(String str, String key)
	{
		return splitString(getValue(str, key), ",");
	}
	/**
	 * 根据地图文件与图片文件夹路径加载地图文件并返回加载后的图片
	 * @param mapPath 地图文件路径
	 * @param mapImagePath 图片文件夹路径
	 * @return 返回加载后的地图图片
	 */
	public static Image loadMapImage(String mapPath, String mapImagePath)
	{
		if((mapPath == null) || mapPath.equals("") || mapImagePath.equals(""))
		{
			System.out.println("getImageByMap参数为null");
			return null;
		}
		GameDataLoader mapLoader = new GameDataLoader();
		// The loader steps run in this order before any of its fields are read.
		mapLoader.setPath(mapPath);
		mapLoader.loadHeader();
		mapLoader.loadGrid();
		mapLoader.loadImageEntries();
		mapLoader.loadTileFrames();
		// As a side effect, the map size and points in GameData are replaced by this map's values.
		GameData.tileWidth = mapLoader.mapWidth;
		GameData.tileHeight = mapLoader.mapHeight;
		if(GameData.tileCollisionRects != null)
			GameData.tileCollisionRects = null;
		GameData.tileCollisionRects = mapLoader.loadCollisionRects();
		byte cellWidth = mapLoader.tileWidth;
		byte cellHeight = mapLoader.tileHeight;
		Entry[] entries = mapLoader.entries;
		Metrics[] frames = mapLoader.frames;
		ByteTriple[][] layers = mapLoader.cellLayers;
		for(int i = 0;(entries != null) && (i < entries.length);i++)
		{
			entries[i].image = loadImage(mapImagePath + entries[i].name);
		}
		Image mapImage = Image.createImage(GameData.tileWidth, GameData.tileHeight);
		Graphics g = mapImage.getGraphics();
		if((layers != null) && (layers.length > 0))
		{
			for(int i = 0;(layers != null) && (i < layers.length);i++)
			{
				int cellColumns;
				// Partial cells round up, e.g. a 100-pixel wide map with 16-pixel tiles gives 7
				// columns.
				if((GameData.tileWidth % cellWidth) > 0)
					cellColumns = GameData.tileWidth / cellWidth + 1;
				else
					cellColumns = GameData.tileWidth / cellWidth;
				int cellRows;
				if((GameData.tileHeight % cellHeight) > 0)
					cellRows = GameData.tileHeight / cellHeight + 1;
				else
					cellRows = GameData.tileHeight / cellHeight;
				// Each row of cells becomes its own layer, painted in turn, so later rows draw over
				// earlier ones.
				TileLayer mapLayer = new TileLayer(frames, entries, cellColumns, cellRows, cellWidth, cellHeight, layers[i].length);
				for(int j = 0;(layers[i] != null) && (j < layers[i].length);j++)
				{
					mapLayer.setCell(layers[i][j].column, layers[i][j].row, layers[i][j].tileId);
				}
				mapLayer.paint(g);
			}
		}
		System.gc();
		return mapImage;
	}
}
