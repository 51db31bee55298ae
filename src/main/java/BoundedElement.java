/**
 * Base holding a top-left position, a size and a visibility flag.
 */
public abstract class BoundedElement {
	/**
	 * 左上角x轴坐标
	 */
	public short x;

	/**
	 * 左上角y轴坐标
	 */
	public short y;
	/**
	 * 绘制图的面积
	 */
	public short width, height;
	/**
	 * 是否绘制，或者响应事件
	 */
	public boolean visible = true;
}
