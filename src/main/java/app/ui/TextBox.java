/*
 * Lays out and draws a small multi-line text window from one markup string: '|' splits lines, '@'
 * at a line start marks a selectable line, and '#...#' tags either switch text colour or insert a
 * SpriteView built from up to three comma-separated integers. Each of showText, showAt and
 * showAtAlt clears the previous content, runs parseText to build TextLine objects and then measure
 * to size them. It then opens an Overlay window and sets left/top from it. paint later draws from
 * those fields, taking a row-by-row path for lines that parseText wrapped. The font and wrap width
 * are static, so all TextBox instances share them.
 */
package app.ui;

import app.engine.text.BitmapFont;
import game.GameCanvas;
import game.GameUtil;

import javax.microedition.lcdui.Graphics;

public final class TextBox {
	/**
	 * Pixel width a line may reach before parseText splits it into rows; every constructor resets
	 * it to 160.
	 */
	private static int wrapWidth;

	public byte style;
	private int align;
	/**
	 * At most 20 lines. Lines fill from index 0, and clearLines, measure and paint all stop at the
	 * first null.
	 */
	private TextLine[] lines = new TextLine[20];
	/**
	 * Static, so colour changes made while painting are restored after each segment to keep them
	 * from reaching later text or other boxes.
	 */
	private static BitmapFont font;
	private int lineCount;
	private int contentWidth;
	private int contentHeight;
	private int padding = 2;
	private int lineSpacing = 1;
	private int left;
	private int top;
	public boolean visible;
	public int windowId;
	private int selectColor;
	private int anchorX;
	private int anchorY;
	public int[] anchors; //parser添加对@的支持
	public int anchorCount; //anchors长度
	public int selectedIndex; //anchors被选中元素的索引
	private int fontColor = -1; //不为-1时强制将第一行文字的颜色设置为该颜色
	public int pageOffset;
	public TextBox(byte b, int ali) {
		// Constructing any TextBox resets the shared wrap width and the shared font colour to
		// 0x555555 for every instance.
		wrapWidth = 160;
		font = GameCanvas.textFont;
		font.setColor(0x555555);
		selectColor = 0xAAAAAA;
		visible = false;
		this.style = b;
		align = ali;
	}

	/**
	 * Nulls each built line's arrays and then the line, stopping at the first empty slot. The
	 * anchors array itself is kept and is refilled from index 0 by the next parse.
	 */
	private void clearLines() {
		//清空前一次所有行数
		for(int i=0;i<20;i++) {
			if(lines[i] == null) break;
			for(int j=0;j<25;j++) {//25 是tl的segment的最大数量
				if(lines[i].segments[j]!=null)
					lines[i].segments[j] = null;
			}
			for(int j=0;j<30;j++) //30 Wrapped segment的最大数量
				if(lines[i].wrappedSegments[j]!=null)
					lines[i].wrappedSegments[j] = null;
			lines[i].segments = null;
			lines[i].wrappedSegments = null;
			for(int j=0;j<5;j++) //5 widget的最大数量
				if(lines[i].widgets[j]!=null)
					lines[i].widgets[j] = null;
			lines[i].widgets = null;
			if(lines[i].colorStarts != null)
				lines[i].colorStarts = null;
			lines[i].colorStarts = null;
			lines[i].colorValues = null;
			lines[i] = null;
		}
		this.lineCount = 0;
		this.anchorCount = 0;
		this.selectedIndex = 0;
	}
	
	/**
	 * Centres the content on (160,120): for content 108 by 28 px, left = 160-54 = 106 and top =
	 * 120-14 = 106. The overlay frame starts 3 px up and left of the text.
	 */
	public final void showText(String text) {
		this.clearLines();
		lineCount = 0;

		parseText(text);
		
		measure();

		top = 120 - (contentHeight>>1);
		left = 160 - (contentWidth>>1);
		visible = true;
		// All three branches open the same box; styles other than 0 and 2 also reset pageOffset.
		if (style == 0) {
			windowId = Overlay.openBox(left-3, top-3, left-3, top-3, contentWidth+1, contentHeight+1, 1, Overlay.skin, true,-1,1);
		} else if (style == 2) {
			windowId = Overlay.openBox(left-3, top-3, left-3, top-3, contentWidth+1, contentHeight+1, 1, Overlay.skin, true,-1, 1);
		} else {
			windowId = Overlay.openBox(left-3, top-3, left-3, top-3, contentWidth+1, contentHeight+1,1,Overlay.skin, true, -1, 1);
			pageOffset = 0;
		}
	}
	
	/*
	 * 格式化文本(paint时重置颜色)
	 */
	private void parseText(String text) {
		// lineStart..lineEnd delimit the current line in text, and lineIndex counts finished lines.
		int lineStart = 0;
		int lineEnd = 0;
		int lineIndex = 0;
		// anchorIndex counts '@' marks; each stores the index of the line it starts, not a
		// character position.
		int anchorIndex = 0;
		boolean isAnchor = false;
		for (int i = 0; i < text.length(); i++) { //构建每一行
			
			if (text.charAt(i) == '@') {
				isAnchor = true;
				if(lineIndex == 0)
					lineStart = lineEnd + 1; //删除行首@标识
				else {
					lineStart = lineEnd;
				}
				if(this.anchors == null) {
					anchors = new int[10]; //最多10个选项
					for(int idx=0;idx<10;idx++)
						anchors[idx] = -1;
				}
				// More than 10 '@' marks overrun this array with an
				// ArrayIndexOutOfBoundsException.
				anchors[anchorIndex++] = lineIndex;
			}

			// lineEnd equals i here, so the substring leaves out the '|'. At the last character
			// lineEnd is bumped so that character is kept.
			if (text.charAt(i) == '|' || i == text.length() - 1) { //一行制造结束
				if (lineIndex > 0) {
					lineStart += 1;
				}
				if (i == text.length() - 1) {
					lineEnd += 1;
				}
				// For "Hi|@Yes|@No" this yields "Hi", "Yes" and "No", with anchors {1,2},
				// anchorCount 2 and selectedIndex 1.
				String line = text.substring(lineStart, lineEnd);
				{//新建一行
					if(isAnchor) //如果该行是动态链接，标识该Textline
						lines[lineIndex] = new TextLine(isAnchor);
					else
						lines[lineIndex] = new TextLine();
					
					TextLine tl = lines[lineIndex]; //当前行
					{//行内Segment长度初始化
						// Each line holds at most 5 widgets, 25 segments, 30 wrapped pieces and 30
						// colour entries; markup that exceeds them throws
						// ArrayIndexOutOfBoundsException. -1 marks an unused colour slot.
						tl.widgets = new SpriteView[5];
						tl.segments = new String[25];
						tl.wrappedSegments = new String[30];
						tl.colorStarts = new int[30];
						tl.colorValues = new int[30];
						for(int idx=0;idx<30;idx++) {
							tl.colorStarts[idx] = -1;
							tl.colorValues[idx] = -1;
						}
						tl.colorCount = 0;
					}
					{//改行内Segment构建
						// t1 is the start of pending characters and t2 moves with j. A tag spans
						// from its opening '#' at t1 to the closing '#' at t2.
						int t1 = 0;
						int t2 = 0;
						int seg_index = 0; //segments数组再添加新字符串或者parse好的对象时的的索引
						int widgetIndex = 0; //widgets数组的索引
						boolean isTag = false;
						char tempChar;
						for (int j = 0; j < line.length(); j++, t2++) {
							tempChar = line.charAt(j);
							if (tempChar == '#') { //检测到：#
								if(!isTag) { //现在是非标签,有可能此时未读取的有非标签
									if(t1 == t2) { //标签在开头,没有未读入的非标签
										// The literal "$" stands for the next widget in
										// tl.widgets. Later code tests it with ==, so a
										// placeholder must be stored as this literal.
										tl.segments[seg_index++] = "$";
										t1 = t2;
										isTag = true;
										continue;
									}
									//否则说明之间有非标签
									tl.segments[seg_index++] = line.substring(t1, t2);
									isTag = true;
									tl.segments[seg_index++] = "$";
									t1 = t2;
								}else {//现在是一个标签，有可能读完一个标签
									String widgetBlock = line.substring(t1, t2 + 1);
									// A colour tag removes the "$" pushed for it, so colorStarts
									// records the slot the following text will take. For
									// "#S_COLOR_3#Hi" the segments are {"Hi"}, with colorStarts[0]
									// = 0 in red.
									if(widgetBlock.substring(1, widgetBlock.length()-1).equals("S_COLOR_1")) {//设置白色
										tl.colorStarts[tl.colorCount] = seg_index -1;
										tl.colorValues[tl.colorCount++] = 0xFFFFFF;
										seg_index--;
										tl.segments[seg_index] = null;
									}else if(widgetBlock.substring(1, widgetBlock.length()-1).equals("S_COLOR_2")) {//设置黑色
										tl.colorStarts[tl.colorCount] = seg_index -1;
										tl.colorValues[tl.colorCount++] = 0;
										seg_index--;
										tl.segments[seg_index] = null;
									}else if(widgetBlock.substring(1, widgetBlock.length()-1).equals("S_COLOR_3")) {//设置为红色
										tl.colorStarts[tl.colorCount] = seg_index -1; //指向下一个String
										tl.colorValues[tl.colorCount++] = 0xFF0000;
										seg_index--;
										tl.segments[seg_index] = null;
									}else{
										try {
											int start = 0;
											int field = 0;
											int type = -1;
											int par = -1;
											int id = -1;
											// The leading '#' is skipped and the closing one left
											// off: "#1,2,3#" gives type 1, par 2, id 3. Missing
											// fields stay -1 and fields past the third are
											// ignored.
											for (int m = 0; m < widgetBlock.length(); m++) {
												if (widgetBlock.charAt(m) == ',' || m == widgetBlock.length() - 1) {
													String sub = widgetBlock.substring(start + 1, m);
													start = m;
													// 逗号分隔的参数依次为：类型、参数、编号
													switch (field++) {
													case 0:
														type = Integer.parseInt(sub);
														break;
													case 1:
														par = Integer.parseInt(sub);
														break;
													case 2:
														id = Integer.parseInt(sub);
														break;
													default:
														break;
													}
												}
											}
											tl.widgets[widgetIndex] = new SpriteView(type, par, id);
										}catch(Exception e) {
											System.out.println(e.toString());
											// A tag that does not parse is dropped with its
											// placeholder and takes no widget slot.
											tl.segments[--seg_index] = null;
											widgetIndex--;
										}
										widgetIndex++;
									}
									isTag = false;
									// Text after a tag resumes just past its closing '#'.
									t1 = t2 + 1;
								}
							}

							if (j == line.length() - 1) { //最后一个了
								if (t1 > t2) {//最后一个是#
									continue;
								} else {
									// Emits the trailing text up to and including the character at
									// j.
									tl.segments[seg_index++] = line.substring(t1, t2 + 1);
								}
							}
						}
					}
					
					{//计算当前这一行的所有segment加起来的宽度和最大高度
						// Widths add up across the line; the height is the tallest widget or the
						// font line height. Anchored lines get three times that height, so 12 px
						// text becomes 36 px.
						int tempWidth = 0;
						int tempHeight = 0;
						int curIndex = 0;
						for (int j = 0; j < 25; j++) { //25:TextLine中的元素的最大数量
							if(tl.segments[j] == null) break;
							if(tl.segments[j]=="$") { 
								if(tempHeight < tl.widgets[curIndex].bounds.height)
									tempHeight = tl.widgets[curIndex].bounds.height;
								tempWidth += tl.widgets[curIndex++].bounds.width;
								continue;
							}
							tempWidth += font.stringWidth(tl.segments[j]);
							if (tempHeight < font.lineHeight())
								tempHeight = font.lineHeight();
						}

						if (tl.anchored) {
							tl.height = tempHeight*3;
						} else {
							tl.height = tempHeight;
						}
						tl.width = tempWidth;
					}
				}
				//文本换行
				{
					TextLine currentLine = lines[lineIndex];
					// Only lines wider than wrapWidth get rowHeights, and paint uses that to
					// choose the wrapped path.
					if (currentLine.width > 0 && currentLine.width > wrapWidth) {// 需要换行
						TextLine tl = currentLine;
						//保存改行原有的颜色属性
						int colorIdx = 0;
						// The originals are copied because colorStarts/colorValues are rewritten
						// below to index wrappedSegments instead of segments.
						int[] originalColorStarts = new int[30];
						int[] originalColorValues = new int[30];
						for(int q=0;q<30;q++) {
							originalColorStarts[q] = tl.colorStarts[q];
							originalColorValues[q] = tl.colorValues[q];
						}
						tl.rowHeights = new int[30]; //每个wrapped元素所属的行的高度
						int currWidth = 0;
						int currHeight = 0;
						int widgetIndex = 0; //widget索引
						int wrappedIndex = 0; //wrapped索引
						int rowIndex = 0;
						// In the wrapped list "&" ends a row, and each finished row pushes its
						// height into rowHeights, which paint uses to step down.
						for(int k=0;k<26;k++) { //遍历segments
								if(tl.segments[k] == null)
									break;
								if(tl.segments[k] == "$") {
									if(currHeight < tl.widgets[widgetIndex].bounds.height)
										currHeight = tl.widgets[widgetIndex].bounds.height;
									
									// A widget that does not fit starts a new row after "&". The
									// height pushed for the finished row already includes this
									// widget, since currHeight was raised first.
									if (currWidth + tl.widgets[widgetIndex].bounds.width > wrapWidth) {//需要换行
										tl.wrappedSegments[wrappedIndex++] = "&"; //标识换行了
										tl.wrappedSegments[wrappedIndex++] = "$";
										tl.rowHeights[rowIndex++] = currHeight;
										currHeight = 0;
										currWidth = 0;
									}else {
										tl.wrappedSegments[wrappedIndex++] = "$";
									}
									currWidth += tl.widgets[widgetIndex++].bounds.width;
									continue;
								}
								// The colour tags are kept in tag order, each with the segment it starts.
								int segColor = -1;
								for (int q = 0; q < 30; q++)
									if (originalColorStarts[q] == k) segColor = originalColorValues[q];
								int tempWidth = 0;
								int t1 = 0;
								int t2 = 0;
								// Breaks text per character. With 8 px characters, a 25-character
								// segment at the start of a row gives a 20-character piece (160
								// px), "&", then the last 5 characters and "&". Every segment ends
								// its row, so the next segment always starts a new one.
								if(GameCanvas.firstRun) {
									for (int j=0;j < tl.segments[k].length();j++, t2++) {
										int width = font.charWidth(tl.segments[k],j);
										if (currWidth + tempWidth + width > wrapWidth) {//需要换行
											tl.wrappedSegments[wrappedIndex++] = tl.segments[k].substring(t1, t2);
											tl.colorStarts[colorIdx] = wrappedIndex - 1;
											tl.colorValues[colorIdx++] = segColor;
											tl.wrappedSegments[wrappedIndex++] = "&"; //标识换行了
											currWidth = 0;
											tempWidth = 0;
											if (currHeight < font.lineHeight())
												currHeight = font.lineHeight();
											tl.rowHeights[rowIndex++] = currHeight;
											t1 = t2;
										}
										tempWidth += width;
										if (j == tl.segments[k].length() - 1 && t1 <= t2) { //最后一个了
											tl.wrappedSegments[wrappedIndex++] = tl.segments[k].substring(t1, t2 + 1);
											tl.colorStarts[colorIdx] = wrappedIndex - 1;
											tl.colorValues[colorIdx++] = segColor;
											tl.wrappedSegments[wrappedIndex++] = "&"; //标识换行了
											tl.rowHeights[rowIndex++] = font.lineHeight();
										}
									}
								}else {
									// Splits text on spaces and appends whole words to the slot at
									// wrappedIndex. On overflow the slot after the accumulated
									// text becomes "&", and the word starts in the slot after
									// that.
									String[] words = GameUtil.split(tl.segments[k], (char)0x20);
									for(int j=0;j < words.length;j++, t2++) {
										int width = font.stringWidth(words[j]);
										if (currWidth + tempWidth + width > wrapWidth) {//需要换行
											if(tl.wrappedSegments[wrappedIndex + 1] == null) 
												tl.wrappedSegments[++wrappedIndex] = ""+words[j];
											else
												tl.wrappedSegments[++wrappedIndex] = tl.wrappedSegments[wrappedIndex] + words[j];
											// wrappedIndex-1 is the slot holding the accumulated
											// row text, so the colour entry tints that piece.
											tl.colorStarts[colorIdx] = wrappedIndex - 1;
											tl.colorValues[colorIdx++] = segColor;
											tl.wrappedSegments[wrappedIndex++] = "&"; //标识换行了
											currWidth = 0;
											tempWidth = 0;
											if (currHeight < font.lineHeight())
												currHeight = font.lineHeight();
											tl.rowHeights[rowIndex++] = currHeight;
											currHeight = 0;
											t1 = t2;
										}
										tempWidth += width;
										
										if(tl.wrappedSegments[wrappedIndex] == null) {
											tl.wrappedSegments[wrappedIndex] = ""+words[j];
										} else {
											tl.wrappedSegments[wrappedIndex] = tl.wrappedSegments[wrappedIndex] + words[j];
										}
										if (j == words.length - 1 && t1 <= t2) { //最后一个了
											if(tl.wrappedSegments[wrappedIndex + 1] == null) //看下一个是否为空
												tl.wrappedSegments[++wrappedIndex] = ""+words[j];
											else
												tl.wrappedSegments[++wrappedIndex] = tl.wrappedSegments[wrappedIndex] + words[j];
											tl.colorStarts[colorIdx] = wrappedIndex - 1;
											tl.colorValues[colorIdx++] = segColor;
											tl.wrappedSegments[wrappedIndex++] = "&"; //标识换行了
											tl.rowHeights[rowIndex++] = font.lineHeight();
										}
									}
								}
							}

						//排版换行后，宽度和高度需要重新算
						{
							// Row heights are summed, skipping unused zero slots. Anchored wrapped
							// lines then get four times the total.
							int tempWidth = 0;
							int tempHeight = 0;
							
							for(int k=0;k<tl.rowHeights.length;k++)
								if(tl.rowHeights[k] != 0)
									tempHeight += tl.rowHeights[k];
							
							// The width is that of the widest row, its pieces and widgets summed.
							int temp = 0;
							int widgetIdx = 0;
							for (int j = 0; j < tl.wrappedSegments.length; j++) {
								if(tl.wrappedSegments[j] == null) continue;
								if(tl.wrappedSegments[j] == "&") { temp = 0; continue; }
								temp += tl.wrappedSegments[j] == "$" ? tl.widgets[widgetIdx++].bounds.width : font.stringWidth(tl.wrappedSegments[j]);
								if(tempWidth < temp) tempWidth = temp;
							}
							if (tl.anchored) {
								tl.height = tempHeight<<2;
							} else {
								tl.height = tempHeight;
							}
							tl.width = tempWidth;
						}
					}
				}

				lineStart = lineEnd;
				lineIndex++;
				isAnchor = false;
			}
			lineEnd++;
		}
		this.lineCount = lineIndex; 
		this.anchorCount = anchorIndex; 
		if (anchorIndex > 0)
			this.selectedIndex = anchors[0];
	}
	public final void showAt(String text, int sx,int sy) {
		this.clearLines();
		lineCount = 0;
		parseText(text);

		anchorX = sx;
		anchorY = sy;
		measure();

		top = anchorY;
		left = anchorX - (contentWidth >> 1);

		visible = true;
		if (style == 0) {
			windowId = Overlay.openAt(1,anchorX,anchorY,contentWidth,contentHeight, 20,Overlay.skin, false);
			left = Overlay.rects[windowId][1] + 3;
			top = Overlay.rects[windowId][2] + 3;
		} else if (style == 2) {
			windowId = Overlay.openBox(left - 3, top - 3, left - 3, top - 3, contentWidth + 1, contentHeight + 1, 1,
					Overlay.skin, true, -1, 1);
		} else if (style == 3){
			windowId = Overlay.openAt(1, anchorX, anchorY, contentWidth, contentHeight, 20, Overlay.skin, true);
			left = Overlay.rects[windowId][1] + 3;
			top = Overlay.rects[windowId][2] + 3;
		}else{
			windowId = Overlay.openAt(1,anchorX,anchorY,contentWidth,contentHeight, 5,Overlay.skin, false);
			pageOffset = 0;
			left = Overlay.rects[windowId][1];
			top = Overlay.rects[windowId][2];
		}

	}
	public final void showAtAlt(String text, int sx,int sy) {
		this.clearLines();
		lineCount = 0;
		parseText(text);
		anchorX = sx;
		anchorY = sy;
		measure();
		top = anchorY;
		left = anchorX - (contentWidth >> 1);
		visible = true;
		if (style == 0) {
			windowId = Overlay.openAt(1,anchorX,anchorY,contentWidth,contentHeight, 20,Overlay.skin, false);
			left = Overlay.rects[windowId][1] + 3;
			top = Overlay.rects[windowId][2] + 3;
		} else if (style == 2) {
			windowId = Overlay.openBox(left - 3, top - 3, left - 3, top - 3, contentWidth + 1, contentHeight + 1, 1,
					Overlay.skin, true, -1, 1);
		} else {
			windowId = Overlay.openAt(1,anchorX,anchorY,contentWidth,contentHeight, 5,Overlay.skin, false);
			pageOffset = 0;
			left = Overlay.rects[windowId][1];
			top = Overlay.rects[windowId][2];
		}
	}
	private void measure() {
		int tempWidth = 0;
		int tempHeight = 0;

		for (int i = 0; i < 20; i++) {
			if (lines[i] == null)
				break;
			if (tempWidth < lines[i].width) {
				tempWidth = lines[i].width;
			}
			tempHeight += lines[i].height;
		}

		this.contentWidth = tempWidth;
		this.contentHeight = tempHeight;

		contentWidth += (padding << 1);
		contentHeight += (lineCount * (lineSpacing << 1));
	}

	/**
	 * Lines are drawn from top+lineSpacing+1 downward, each advancing by its height plus
	 * 2*lineSpacing, matching the per-line spacing measure added.
	 */
	public final void paint(Graphics g) {
		if (visible) {
			int currentX = left;
			int currentY = top + (lineSpacing + 1);
			int tempWidth = 0;
			for (int i = 0; i < 20; i++) {
				if (lines[i] == null)
					return;

				tempWidth = currentX;
				// With align 3 each line is centred in the content width: a 60 px line in 108 px
				// starts 24 px right of left.
				if (align == 3) {
					tempWidth += (contentWidth - lines[i].width) >> 1;
				}
				
				// Only style 1 highlights the selected line, filling its full stored height.
				if(this.selectedIndex == i && style == 1) {
					g.setColor(selectColor);
					g.fillRect(tempWidth, currentY, lines[i].width, lines[i].height);
				}

				int temp = 0;
				if(fontColor != -1 && i == 0){//指定了第一行的文字颜色
					temp = font.getColor();
					font.setColor(fontColor);
				}

				TextLine tl = lines[i]; //当前行
				int lineY = currentY; //行内换行时的纵坐标
				int lineStartX = tempWidth; //行内换行时回到的横坐标
				int savedColor = 0;
				// Lines that parseText wrapped have rowHeights and are drawn from wrappedSegments;
				// the others are drawn from segments. The colour table indexes whichever list was
				// built last.
				if (tl.rowHeights != null) {
					int lineHeightIndex = 0; //wrapped 所属的line
					int widgetIndex = 0;
					for(int j = 0; j < 30; j++) {
						if(tl.wrappedSegments[j] == null) {
							break;
						}
						// A row break returns x to the line start and moves y down by the height
						// of the row just finished.
						if(tl.wrappedSegments[j] == "&") {
							tempWidth = lineStartX;
							lineY += tl.rowHeights[lineHeightIndex];
							lineHeightIndex++;
							continue;
						}
						if(tl.wrappedSegments[j] == "$") {
								// Widgets are drawn in the order their "$" markers appear, using
								// tl.widgets in sequence.
								tl.widgets[widgetIndex].bounds.x = (short) tempWidth;
								tl.widgets[widgetIndex].bounds.y = (short) lineY;
								tl.widgets[widgetIndex].setPosition(tempWidth, lineY);
								tl.widgets[widgetIndex].paint(g);
								tempWidth += tl.widgets[widgetIndex++].bounds.width;
							continue;
						}

						boolean isColor = false;
						// Finds a colour entry whose start equals this piece's index. The colour
						// is saved and restored around the draw, so each entry tints only its own
						// piece.
						for(int k=0;k<30;k++) {//30 是Wrapped Segments最大数量
							if(tl.colorStarts[k] != j ) continue;
							// Negative colour values keep the current colour.
							if(tl.colorValues[k] >= 0) {
								savedColor = font.getColor();
								font.setColor(tl.colorValues[k]);
								isColor = true;
								break;
							}
						}
						// Text is centred vertically in its row: in a 20 px row with a 12 px font
						// it is drawn 4 px down.
						font.drawString(g, tl.wrappedSegments[j], tempWidth, lineY + ((tl.rowHeights[lineHeightIndex] - font.lineHeight())>>1), 0x14);
						tempWidth += font.stringWidth(tl.wrappedSegments[j]);
						if(isColor)
							font.setColor(savedColor);
					}
				} else {
					int widgetIndex = 0;
					for(int k=0;k<25;k++) {
						if(tl.segments[k] == null) break;
						if(tl.segments[k] == "$") {
							tl.widgets[widgetIndex].bounds.x = (short) tempWidth;
							tl.widgets[widgetIndex].bounds.y = (short) lineY;
							tl.widgets[widgetIndex].paint(g);
							tempWidth += tl.widgets[widgetIndex++].bounds.width;
							continue;
						}
						boolean isColor = false;
						for(int j=0;j<30;j++) {
							if(lines[i].colorStarts[j] != k ) continue;
							if(tl.colorValues[j] >= 0) {
								savedColor = font.getColor();
								font.setColor(tl.colorValues[j]);
								isColor = true;
								break;
							}
						}
						// Unwrapped text is centred in tl.height, so in an anchored line three
						// font heights tall it sits in the middle band.
						font.drawString(g, tl.segments[k],  tempWidth, lineY + ((tl.height - font.lineHeight())>>1), 0x14);
						tempWidth += font.stringWidth(tl.segments[k]);
						if(isColor)
							font.setColor(savedColor);
					}
				}

				if(fontColor != -1 && i == 0){//指定了第一行的文字颜色
					font.setColor(temp);
				}

				currentY += lines[i].height + (lineSpacing << 1);
			}
		}
	}

	/**
	 * Parsed lines stay in place until the next show call clears them.
	 */
	public final void hide() {
		visible = false;
		Overlay.dismiss(windowId);
	}
}
