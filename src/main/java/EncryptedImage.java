/*
 * Loads a resource into a byte buffer, then rebuilds a PNG from it by adding 5 to every eighth
 * byte and putting the fixed 16-byte header in front before calling Image.createImage. The
 * readByte, readShort and skip methods walk the shared position cursor over data. toImage resets
 * that cursor, changes data in place and then replaces it with the rebuilt bytes, so it is meant
 * to run once per loaded file.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 封装图片解密需要使用的数据
 */
public final class EncryptedImage {

	/** 去掉头部，偏移后文件头部 */
	byte[] data;
	/** 文件总长度 */
	private int length;
	/** 当前读取数据的文件位置 */
	int position;

	/** PNG 文件签名及 IHDR 块头 */
	private static final byte[] pngHeader = new byte[] { -119, 80, 78, 71, 13,
			10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82 };

	public EncryptedImage() {
		position = 0;
		length = 0;
	}

	/**
	 * 从文件中读取
	 * 
	 * @param filename
	 *            所在文件路径
	 */
	public EncryptedImage(String filename) {
		String filenamePath = null;
		try {
			// A leading slash makes getResourceAsStream resolve the name from the resource root.
			if (!filename.startsWith("/"))
				filenamePath = new StringBuffer().append("/").append(filename)
						.toString();
			else
				filenamePath = filename;
			InputStream is = getClass().getResourceAsStream(filenamePath);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);
			byte[] chunk = new byte[256];
			// A missing resource leaves data null, so toImage later returns null.
			if (is == null) {
				return;
			}
			// length holds each read's byte count here and is set to the total only after the
			// loop.
			while ((length = is.read(chunk)) != -1) {
				buffer.write(chunk, 0, length);
			}
			data = buffer.toByteArray();
			is.close();
			buffer.close();
			length = data.length;
			position = 0;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("读取加密图片：")
					.append(filenamePath).append("出错").toString());
		}
	}

	/**
	 * 1.data置空 2.读取下一个数据的位置 = 0 3.data长度 = 0
	 */
	public final void clear() {
		data = null;
		length = 0;
		position = 0;
	}

	/**
	 * 从data中读取1个字节
	 * 
	 * @return 读取的字节
	 * 
	 */
	public final byte readByte() {
		return data[position++];
	}

	/**
	 * 从data中读取2个字节 先读取的是高位
	 * 
	 * @return 读取的字节
	 */
	public final short readShort() {
		// Each byte is masked to 0..255 before combining, and the left operand is read first, so
		// 0x12 then 0xF0 gives 0x12F0.
		return (short) (((data[position++] & 0xff) << 8) + (data[position++] & 0xff));
	}

	/**
	 * 当前读取器移动n位
	 * 
	 * @param posBlock
	 *            移动的位数，越过末尾时回到0
	 */
	public final void skip(int posBlock) {
		position += posBlock;
		// Running past the end wraps the cursor to 0 rather than throwing.
		if (position >= length) {
			position = 0;
		}
	}

	/**
	 * 返回当前定义的加密图片
	 */
	public final Image toImage() {
		if (this.data == null)
			return null;
		length = this.data.length;
		this.position = 0;
		// Bytes at index 7, 15, 23 and so on get 5 added, wrapping on byte overflow; with 20 bytes
		// only indices 7 and 15 change.
		for (int i = 7; i < length; i += 8)
			this.data[i] = (byte) (this.data[i] + 5);
		length = 16 + this.data.length;
		byte[] pngData = new byte[length];
		// position was reset to 0, so data byte k lands at pngData[16 + k].
		for (int i = 16; i < length; i++)
			pngData[i] = readByte();
		for (int i = 0; i < 16; i++)
			pngData[i] = pngHeader[i];
		data = null;
		data = pngData;
		pngData = null;
		// length now counts the header too, so the whole rebuilt array is decoded.
		return Image.createImage(data, 0, length);
	}
}
