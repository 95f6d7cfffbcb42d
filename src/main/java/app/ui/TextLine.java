/*
 * Holds one parsed line of TextBox markup: its text segments, widget placeholders, per-segment
 * colours and, once wrapped, its rows.
 */
package app.ui;

/*
 * 一行文本，由多个segment组成，每个元素有可能颜色会不同
 * 方便输出文本时设置多种颜色
 */
public final class TextLine {
	public String[] segments; 
	public String[] wrappedSegments; //经过换行排版后的seg数组
	public SpriteView[] widgets; //#标签特殊贴图类
	
	public int width;
	/**
	 * Tripled for anchored lines, and quadrupled once those wrap.
	 */
	public int height;
	public boolean anchored = false;
	public int[] colorStarts; //某个seg染色的起始索引数组
	public int[] colorValues; //segment色值
	public int colorCount; //当前colorStarts的实际长度
	public int[] rowHeights; //换行后每一行的高度,在解析文本时构建
	public TextLine (boolean anchored) {
		this.anchored = anchored;
	}
	public TextLine () {
	}
}
