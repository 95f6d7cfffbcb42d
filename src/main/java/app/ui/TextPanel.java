/*
 * Lays text out into an array of lines inside layout bounds and draws it in one of four modes:
 * static lines, a single bouncing marquee line, a scrolling window, or fixed-height pages. setText
 * resets position state, allocates the line array at the current maxLines and runs paginate, which
 * fills lines and lineCount and, when paging, pageLength and pageCount; paint and handleInput then
 * read those fields. An enable method must run before setText, since maxLines and the marquee flag
 * only shape the next layout. In scrolling mode visibleLines is computed by paint, which
 * handleInput then relies on.
 */
package app.ui;

import game.GameCanvas;
import game.GameUtil;
import game.input.Input;
import app.engine.text.BitmapFont;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Widget {

    /**
     * Line capacity of this view; enabling a mode sets it for the view's next layouts.
     */
    private int maxLines = 30;
    public BitmapFont font;
    public String text;
    /**
     * Laid-out lines; unused slots stay null, and the paint loops skip null slots while the paging
     * pass stops at the first one.
     */
    private String[] lines;
    /**
     * Number of lines paginate filled, used as the upper limit for drawing, scrolling and the
     * scroll bar.
     */
    private int lineCount;
    private String title = "";
    private boolean paged = false;
    private boolean scrolling = false;
    /**
     * First line shown in scrolling mode; handleInput keeps it between 0 and lineCount - 1.
     */
    private int scrollPos = 0;
    /**
     * Rows that fit in the bounds, set only by the scrolling branch of paint; otherwise it stays
     * 0, so the scroll bar shows whenever there is at least one line.
     */
    private int visibleLines = 0;

    public final void setTitle(String t) {
        this.title = t;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Nulls every line slot and drops the array after the base cleanup, then disposes the scroll
     * bar if one exists.
     */
    public final void dispose() {
        super.dispose();
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; i++) {
                this.lines[i] = null;
            }
            this.lines = null;
        }
        if (this.scrollBar != null) {
            this.scrollBar.dispose();
        }
    }

    /**
     * The old bar gets dispose() before it is dropped and a new one is built with the given text.
     */
    public final void rebuildScrollBar(String text) {
        if (this.scrollBar == null) {
            this.scrollBar = new ProgressBar(14, 3, text);
        } else {
            this.scrollBar.dispose();
            this.scrollBar = null;
            this.scrollBar = new ProgressBar(14, 3, text);
        }
    }

    /**
     * Takes bounds from the layout table entry given by bx and by and centres text (align 3);
     * lines stay unallocated until setText.
     */
    public TextPanel(int bx, int by) {
        this.font = GameCanvas.textFont;
        short[] layoutData = Layouts.readBounds(bx, by);
        this.bounds = new Rect(layoutData);
        this.align = 3;
        this.visible = true;
        // fontId -1 tells paint to keep the font's current style.
        this.fontId = -1;
        this.lineCount = 0;
    }
    /**
     * Optional bar, created only by rebuildScrollBar and drawn at the end of paint.
     */
    private ProgressBar scrollBar = null;

    public final void enableMarquee() {
        // Marquee keeps the whole text in one slot, so the next setText allocates only 15 slots.
        this.marquee = true;
        maxLines = 15;
    }

    public final void enableScroll() {
        // Raises the capacity used by the next setText to 80 lines.
        this.scrolling = true;
        if (this.scrolling) {
            maxLines = 80;
        } else {
            maxLines = 15;
        }
    }

    public final void enablePaging() {
        // Raises the capacity used by the next setText to 150 lines.
        this.paged = true;
        if (this.paged) {
            maxLines = 150;
        } else {
            maxLines = 15;
        }
    }
    private boolean marquee = false;
    /**
     * Marquee direction, -1 moving the text left and 1 moving it right; paginate resets it to -1.
     */
    private int scrollDir = -1;
    private short marqueeOffset = 0;
    /**
     * Pixel width of the marquee text, measured once in paginate and compared with the box width
     * in paint.
     */
    private int textWidth = 0;

    public TextPanel(int idx) {
        this.font = GameCanvas.textFont;
        // Uses the fixed layout entry 3, 3.
        short[] layoutData = Layouts.readBounds(3, 3);
        this.bounds = new Rect(layoutData);
        this.align = 3;
        this.visible = true;
        this.text = null;
        this.fontId = -1;
        this.lineCount = 0;
        // With null text paginate only allocates the 30-slot line array.
        paginate(this.text);
    }

    public final void setText(String txt) {
        // Page and scroll positions are reset and a fresh array is allocated at the current
        // maxLines, so no line from a previous text survives the new layout.
        this.text = txt;
        this.lines = null;
        this.pageIndex = 0;
        this.lineCount = 0;
        if (this.lines == null) {
            this.lines = new String[maxLines];
        }
        paginate(this.text);
        this.scrollPos = 0;
    }

    private void paginate(String txt) {
        // Null text leaves the array allocated but empty.
        if (this.lines == null) {
            this.lines = new String[maxLines];
        }
        if (txt == null) {
            return;
        }
        // Marquee mode stores the text unsplit in slot 0 and skips wrapping and paging.
        if (this.marquee) {
            this.lines[0] = txt;
            this.lineCount = 1;
            this.textWidth = this.font.stringWidth(txt);
            this.scrollDir = -1;
            this.marqueeOffset = 0;
            return;
        }
        // '|' marks a forced line break
        int start = 0;
        int end = 0;
        int lineIndex = 0;
        int lineWidth = 0;
        // GameCanvas.firstRun selects character wrapping; otherwise the text is split at '|' and
        // wrapped word by word.
        if (GameCanvas.firstRun) {
            // wrap character by character
            for (int pos = 0; pos < txt.length(); pos++, end++) {
                // A '|' or the last character closes the line. At the last character end is bumped
                // so substring includes it, and after a '|' start skips past it: for "ab|cd", pos
                // 2 yields "ab" with start 3, and pos 4 yields "cd".
                if (txt.charAt(pos) == '|' || pos == txt.length() - 1) {
                    if (pos == txt.length() - 1) {
                        end++;
                    }
                    this.lines[lineIndex++] = txt.substring(start, end);
                    start = end + 1;
                    lineWidth = 0;
                    this.lineCount++;
                } else {
                    int advance = this.font.charWidth(txt, pos);
                    // A character that would overflow the width begins the next line, so its
                    // advance seeds lineWidth; with width 20 and 6 px characters three fit (18 px)
                    // and the fourth moves down.
                    if (lineWidth + advance > this.bounds.width) {
                        this.lines[lineIndex++] = txt.substring(start, end);
                        start = end;
                        lineWidth = advance;
                        this.lineCount++;
                    } else {
                        lineWidth += advance;
                    }
                }
            }
        } else {
            // split into paragraphs first, then wrap word by word
            String[] paragraphs = new String[maxLines];
            for (int pos = 0; pos < txt.length(); pos++, end++) {
                if (txt.charAt(pos) == '|' || pos == txt.length() - 1) {
                    if (pos == txt.length() - 1) {
                        end++;
                    }
                    paragraphs[lineIndex++] = txt.substring(start, end);
                    start = end + 1;
                }
            }
            int lineCounter = 0;
            // Stops at the first null slot, just after the last segment.
            for (int p = 0; p < paragraphs.length && paragraphs[p] != null; p++) {
                // Words are joined to a line with no separator added here.
                String[] words = GameUtil.split(paragraphs[p], ' ');
                for (int i = 0; i < words.length; i++) {
                    int wordWidth = this.font.stringWidth(words[i]);
                    // A word that does not fit moves to the next slot, appending if that slot is
                    // already filled, and lineWidth restarts at the word's width. The index on the
                    // left is incremented before the right side reads lines[lineCounter], so both
                    // refer to the new line.
                    if (wordWidth + lineWidth > this.bounds.width) {
                        if (this.lines[lineCounter + 1] == null) {
                            this.lines[++lineCounter] = words[i];
                        } else {
                            StringBuffer stringbuffer = new StringBuffer();
                            this.lines[++lineCounter] = stringbuffer.append(this.lines[lineCounter]).append(words[i]).toString();
                        }
                        this.lineCount++;
                        lineWidth = wordWidth;
                        continue;
                    }
                    if (this.lines[lineCounter] == null) {
                        this.lines[lineCounter] = words[i];
                    } else {
                        StringBuffer stringbuffer = new StringBuffer();
                        this.lines[lineCounter] = stringbuffer.append(this.lines[lineCounter]).append(words[i]).toString();
                    }
                    lineWidth += wordWidth;
                }

                // Ending the line here makes each paragraph start on a fresh line.
                lineCounter++;
                this.lineCount++;
                lineWidth = 0;
            }
        }

        // pageLength counts the lines placed before the first page break. pageCount starts at one
        // page for each new text and grows at each break.
        if (this.paged) {
            int usedHeight = 0;
            int pages = 1;
            boolean pageFull = false;
            int linesPerPage = 0;
            this.pageCount = pages;
            for (int j = 0; j < this.lines.length && this.lines[j] != null; j++) {
                // With height 40 and lineHeight 12, three lines use 36 px and the fourth starts
                // page 2, so pageLength is 3; seven lines give three pages.
                if (usedHeight + this.font.lineHeight() > this.bounds.height) {
                    usedHeight = 0;
                    pages++;
                    pageFull = true;
                    this.pageCount = pages;
                }
                usedHeight += this.font.lineHeight();
                if (!pageFull) {
                    linesPerPage++;
                    this.pageLength = linesPerPage;
                }
            }
        }
    }
    /**
     * Current page, wrapped by handleInput into 0 to pageCount - 1.
     */
    public int pageIndex = 0;
    public int pageCount = 0;
    private int pageLength;

    public final void paint(Graphics g) {
        if (!this.visible || this.text == null || this.text == "") {
            return;
        }
        // The font's own style and colour are saved here so they can be restored after drawing
        // with fontId and color.
        int savedStyle = 0;
        int savedColor = this.font.getColor();
        this.font.setColor(this.color);
        if (this.fontId != -1) {
            savedStyle = this.font.getStyle();
            this.font.setStyle(this.fontId);
        }
        // Static mode puts line i at row i from the top, without clipping.
        if (!this.paged && !this.marquee && !this.scrolling) {

            for (int i = 0; i < this.lines.length; i++) {
                if (this.lines[i] == null || i > this.lineCount) {
                    continue;
                }
                if (this.align == 3) {
                    // Align 3 centres each line: width 100 and a 60 px line give an x offset of
                    // 20.
                    this.font.drawString(g, this.lines[i], this.bounds.x + (this.bounds.width - this.font.stringWidth(this.lines[i]) >> 1), this.bounds.y + this.font.lineHeight() * i, 0);
                } else {
                    this.font.drawString(g, this.lines[i], this.bounds.x, this.bounds.y + this.font.lineHeight() * i, 0);
                }
            }
        } else if (!this.paged && this.marquee && !this.scrolling) {
            // Clips to the box extended 20 px downward and centres the single line vertically.
            g.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height + 20);
            this.font.drawString(g, this.lines[0], this.bounds.x + this.marqueeOffset, this.bounds.y + (this.bounds.height - this.font.lineHeight() >> 1), 0);
            // The text moves only when it is wider than the box. The offset moves 3 px per paint
            // and reverses once it passes -delta or 0. With textWidth 150 and width 100,
            // delta is 50, and the offset reaches -51 before turning.
            if (this.textWidth > this.bounds.width) {
                int delta = this.textWidth - this.bounds.width;

                if (this.bounds.x + this.marqueeOffset < this.bounds.x - delta || this.bounds.right + (int) this.marqueeOffset > this.bounds.right) {
                    this.scrollDir = -this.scrollDir;
                }
                this.marqueeOffset += 3 * this.scrollDir;
            }

            // Resets the clip to a fixed 320 by 240 area rather than to the clip set before paint.
            g.setClip(0, 0, 320, 240);
        } else if (!this.paged && !this.marquee && this.scrolling) {
            // Recomputed on every paint; handleInput uses this value to decide whether scrolling
            // is allowed.
            this.visibleLines = this.bounds.height / this.font.lineHeight();
            g.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
            int voff = 0;
            // voff also advances over null slots, so at most visibleLines slots starting at
            // scrollPos are considered.
            for (int i = this.scrollPos; i < this.lines.length && voff < this.visibleLines; i++, voff++) {
                if (this.lines[i] == null || i > this.lineCount) {
                    continue;
                }
                if (this.align == 3) {
                    this.font.drawString(g, this.lines[i], this.bounds.x + (this.bounds.width - this.font.stringWidth(this.lines[i]) >> 1), this.bounds.y + this.font.lineHeight() * voff, 0);
                } else {
                    this.font.drawString(g, this.lines[i], this.bounds.x, this.bounds.y + this.font.lineHeight() * voff, 0);
                }
            }

            g.setClip(0, 0, 320, 240);
        } else {
            for (int voff = 0, i = this.pageIndex * this.pageLength; i < this.pageIndex * this.pageLength + this.pageLength; i++, voff++) {
                if (this.lines[i] == null || i > this.lineCount) {
                    continue;
                }
                this.font.drawString(g, this.lines[i], this.bounds.x, this.bounds.y + this.font.lineHeight() * voff, 0);

            }
        }


        if (this.fontId != -1) {
            this.font.setStyle(savedStyle);
        }
        this.font.setColor(savedColor);

        // The bar appears only when lineCount exceeds visibleLines, and its progress is capped at
        // lineCount.
        if (this.scrollBar != null && this.visibleLines < this.lineCount) {
            if (this.scrollPos > this.lineCount) {
                this.scrollBar.setProgress(this.lineCount, this.lineCount);
            } else {
                this.scrollBar.setProgress(this.scrollPos, this.lineCount);
            }
            this.scrollBar.paint(g);
        }
    }

    /**
     * Returns true only when paging mode consumed a key; scrolling changes scrollPos but still
     * returns false.
     */
    public final boolean handleInput() {
        if (this.scrolling) {
            // Scrolling needs at least visibleLines + 1 lines; before the first paint visibleLines
            // is 0, so any text of two or more lines can scroll.
            if (this.visibleLines <= this.lineCount - 1) {
                // Keys 1 and 2, held or newly pressed, move scrollPos by one line, clamped to 0
                // and lineCount - 1.
                if (Input.isHeld(1) || Input.isPressed(1)) {
                    this.scrollPos--;
                    if (this.scrollPos < 0) {
                        this.scrollPos = 0;
                    }
                }
                if (Input.isHeld(2) || Input.isPressed(2)) {
                    this.scrollPos++;

                    if (this.scrollPos >= this.lineCount - 1) {
                        this.scrollPos = this.lineCount - 1;
                    }
                }
            }
        }
        if (this.paged) {
            // In paged mode keys 1 and 2 are consumed without changing the page.
            if (Input.isHeld(1)) {
                return true;
            }
            if (Input.isHeld(2)) {
                return true;
            }

            // Keys 4 and 8 step the page back and forward with wrap-around: from page 0, key 4
            // goes to pageCount - 1.
            if (Input.isHeld(4)) {
                if (this.pageIndex - 1 < 0) {
                    this.pageIndex = this.pageCount - 1;
                } else {
                    this.pageIndex--;
                }
                return true;
            }
            if (Input.isHeld(8)) {
                if (this.pageIndex + 1 >= this.pageCount) {
                    this.pageIndex = 0;
                } else {
                    this.pageIndex++;
                }
                return true;
            }
        }
        return false;
    }

    public final int getType() {
        return 6;
    }
}
