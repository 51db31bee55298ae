/*
 * Wraps several paragraphs to the view width and draws them as one scrolling column of outlined
 * text. setup must run first. It stores the view rectangle and the start position, copies the
 * start into a working cursor, joins the wrapped lines, and works out whether the text overflows
 * the view and how far up it may scroll. handleKey then moves cursor[1] between scrollLimit and
 * the start y. paint or paintClipped draws every line from cursor, stepping by font height plus
 * the gap in startPos[2].
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 用法：初始化，setup。调渲染，在要画的情况下调用paint。调用所需设置后，按键。
 */
public final class MultiPageScroller {
	/**
	 * 保存要绘制到屏幕中的字符串信息
	 */
	private String[] wrappedLines;
	private short[] viewRect;// 显示区域 x, y, 宽, 高
	private short[] startPos;// 保存多页文本首行的开始坐标
	/**
	 * Working copy of startPos: [0] is the x, [1] the scrolled first-line y, and [2] plus
	 * fontHeight the line step.
	 */
	private short[] cursor;
	private short scrollLimit;// 代表最多能够向上滚动多少个单位
	/**
	 * 是否能向上滚动屏幕，如果此值为false，代表多页文本能在一个屏幕中显示完全
	 */
	private boolean scrollable;
	private byte mode;
	/**
	 * Pixels moved per key press, capped in setup.
	 */
	private short scrollStep;
	/**
	 * Set by setup; both paint methods draw nothing until it is true.
	 */
	private boolean ready;

	/**
	 * 将一个多段字符串转换成单行字符串 初始化多页文本类的静态常量
	 *  1. String[]str==>wrappedLines 2. short[]
	 * screen_XYWH==>viewRect 3. short[]str_XY==>startPos 4. int type==>mode
	 * (0,没有定义) 5. speed==>scrollStep
	 */
	public final void setup(String[] str,/**
	 * 赋值给viewRect
	 */
	short[] screenXYWH, /**
	 * 赋值给startPos
	 */
	short[] strXY, /**
	 * 赋值给mode
	 */
	int type, /**
	 * 赋值给scrollStep
	 */
	int speed) {
		/** 让绘制生效 */
		ready = true;

		viewRect = screenXYWH;
		if (viewRect == null)
			ResourceTools
					.log("***Multipage类screen_XYWH为空***");
		if ((this.startPos = strXY) != null) {
			this.cursor = new short[startPos.length];
			for (byte i = 0; i < startPos.length; i++)
				this.cursor[i] = startPos[i];
		} else
			ResourceTools.log("***Multipage类str_XY为空***");
		this.mode = (byte) type;
		if (this.mode == 0)
			ResourceTools.log("***Multipage类type为零***");
		this.scrollStep = (short) speed;
		// Caps the step at viewRect[3] - viewRect[1]; with height 100 at y 20, a step of at most
		// 80 is allowed.
		if (scrollStep > this.viewRect[3] - this.viewRect[1])
			scrollStep = (short) (this.viewRect[3] - this.viewRect[1]);
		if (scrollStep == 0)
			ResourceTools.log("***Multipage类speed为零***");
		if (str != null) {
			for (short k = 0; k < str.length; k++) {
				// Each paragraph is wrapped on its own, so every paragraph starts on a new line.
				String[] lines = ResourceTools.wrapText(str[k],this.viewRect[2]);
				if (wrappedLines == null)
					wrappedLines = lines;
				else {
					String[] previous = wrappedLines;
					this.wrappedLines = null;
					// Grows the array by copying the earlier lines and then the new ones, so
					// paragraph order is kept.
					wrappedLines = new String[previous.length + lines.length];
					System.arraycopy(previous, 0, wrappedLines, 0,
							previous.length);
					System.arraycopy(lines, 0, wrappedLines,
							previous.length, lines.length);
				}
				lines = null;
			}
		} else
			ResourceTools.log("***Multipage类str为空***");
		// Example: y 10, fontHeight 12, gap 2 and five lines give 10 + 14*5 - 2 = 78.
		short textBottom = (short) (this.startPos[1] + (ResourceTools.fontHeight + this.startPos[2])
				* this.wrappedLines.length - this.startPos[2]);
		// When the last line ends at or above the view's bottom edge, no scrolling is needed.
		if (textBottom <= this.viewRect[1] + this.viewRect[3])
			this.scrollable = false;
		else {
			// Lowest first-line y, leaving the same margin below the text as above it: with start
			// y 10, view y 0, height 50 and textBottom 78, the limit is 10 - (78 - 40) = -28, so
			// the last line ends at 40.
			this.scrollLimit = (short) (this.startPos[1] - (textBottom - (this.viewRect[1]
					+ this.viewRect[3] - (this.startPos[1] - this.viewRect[1]))));
			this.scrollable = true;
		}
	}

	/**
	 * 接收映射后的按键状态
	 */
	public final void handleKey(int buttonkeys) {
		// Mode 1 scrolls with UP and DOWN, and mode 2 with LEFT and RIGHT. Other modes ignore keys.
		if (this.mode == 1 && this.scrollable)
			switch (buttonkeys) {
			// UP raises the first-line y toward its start, bringing earlier lines back into view.
			case Canvas.UP:
				this.scrollDown();
				break;
			case Canvas.DOWN:
				this.scrollUp();
				break;
			}
		else if (this.mode == 2 && this.scrollable)
			switch (buttonkeys) {
			case Canvas.LEFT:
				this.scrollDown();
				break;
			case Canvas.RIGHT:
				this.scrollUp();
				break;
			}
	}

	/**
	 * 向上滚动一步
	 */
	private void scrollUp() {
		// Moving the text up lowers the first-line y, which cannot go below scrollLimit.
		this.cursor[1] = (short) (this.cursor[1] - this.scrollStep);
		if (this.cursor[1] < this.scrollLimit) 
			this.cursor[1] = this.scrollLimit;
	}

	/**
	 * 向下滚动一步
	 */

	private void scrollDown() {
		// The first-line y cannot rise above its starting value, so the top line never drifts down
		// past where it began.
		this.cursor[1] = (short) (this.cursor[1] + this.scrollStep);
		if (this.cursor[1] > this.startPos[1])
			this.cursor[1] = this.startPos[1];
	}

	/**
	 * 画多段文本（限制在显示区域内）
	 * 
	 * @param g
	 *            画笔
	 */
	public final void paintClipped(Graphics g) {
		if (this.wrappedLines != null && ready) {
			// The clip starts at the text's start y rather than the view top, so lines scrolled
			// above the first row are hidden; its height reaches the view's bottom edge.
			g.setClip(
					this.viewRect[0],
					this.startPos[1],
					this.viewRect[2],
					this.viewRect[1] + this.viewRect[3] - this.startPos[1]);
			short singleStr_Y = this.cursor[1];
			for (short i = 0; i < this.wrappedLines.length; i++) {
				ResourceTools.drawOutlinedString(g, this.wrappedLines[i],
						this.cursor[0], singleStr_Y, 0, 16777215, (byte) 20);
				// Each line sits fontHeight plus the gap in cursor[2] below the one before it.
				singleStr_Y = (short) (singleStr_Y + (this.cursor[2] + ResourceTools.fontHeight));
			}
			// Restores the clip to (0, 0, screenWidth, screenHeight).
			g.setClip(0, 0, ResourceTools.screenWidth,
					ResourceTools.screenHeight);
		}
	}
	
	/**
	 * 画多段文本
	 * 
	 * @param g
	 *            画笔
	 */
	public final void paint(Graphics g) {
		if (this.wrappedLines != null && ready) {
			short singleStr_Y = this.cursor[1];
			for (short i = 0; i < this.wrappedLines.length; i++) {
				ResourceTools.drawOutlinedString(g, this.wrappedLines[i],
						this.cursor[0], singleStr_Y, 0, 16777215, (byte) 17);
				singleStr_Y = (short) (singleStr_Y + (this.cursor[2] + ResourceTools.fontHeight));
			}
			// Sets the clip to the full screen although this method sets none itself, so any clip
			// in force before the call is replaced.
			g.setClip(0, 0, ResourceTools.screenWidth,
					ResourceTools.screenHeight);
		}
	}
}
