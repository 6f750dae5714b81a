/*
 * Wraps a platform Font to measure and draw text at an anchor point, as single strings or arrays
 * of lines. height is the smaller of the requested and actual font height, and line spacing adds
 * marginY. Every draw path ends in the substring print, which resolves alignment itself,
 * optionally clips to the text box and picks its colour by indexing colors with the color field;
 * the color-taking overloads set that field, and it persists for later calls.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class font {

	public int mediumWidth;
	public int height;
	public int marginY = 1;
	public int trackingY = 0;
	public int color;
	Font myFont;
	/**
	 * Indexed by color; the default has two entries, so color must be 0 or 1 unless a longer array
	 * is given.
	 */
	int colors[] = new int[] { 0xFFFFFFFF, 0xFF000000 };

	public int getHeight() {
		return height + marginY;
	}

	public int getTextHeight(String text[]) {
		// Three lines at height 12 with marginY 1 take 39 pixels.
		return text.length * getHeight();
	}

	public int getTextWidth(String text[]) {
		int rW = 0;
		// The widest line wins; an empty array gives 0.
		for (int i = (text.length - 1); i >= 0; i--) {
			int tW = getTextWidth(text[i]);
			rW = ((rW > tW) ? rW : tW);
		}
		return rW;
	}

	public int getTextWidth(String text) {
		if (text != null) {
			return getTextWidth(text, 0, text.length());
		}
		return 0;
	}

	public int print(String text, int x, int y, int align, boolean inv, Graphics g) {
		if (text != null) {
			return print(text, 0, text.length(), x, y, align, inv, g);
		}
		return x;
	}
	
	public int print(String text, int x, int y, int align, boolean inv, Graphics g, int color) {
		this.color=color;
		if (text != null) {
			return print(text, 0, text.length(), x, y, align, inv, g);
		}
		return x;
	}

	public int print(String text, int ic, int fc, int x, int y, int align, boolean inv, Graphics g, int color) {
		this.color=color;
		if (text != null) {
			return print(text, ic, fc, x, y, align, inv, g);
		}
		return x;
	}

	public void print(String text[], int x, int y, int align, boolean inv, Graphics g) {
		if (text != null) {
			print(text, x, y, align, inv, g, 0, text.length);
		}
	}

	public void print(String text[], int x, int y, int align, boolean inv, Graphics g, int from, int numOfLines) {
		if (text != null) {
			// Clamped so a window past the end draws only the remaining lines.
			int to = Math.min(from + numOfLines, text.length);
			int mH = getHeight();
			int tH = getTextHeight(text);
			// Vertical anchoring is applied once to the whole block, then removed from align so
			// each line is drawn top-anchored at its own y; horizontal flags still pass to each
			// line.
			if ((align & (Graphics.BOTTOM)) != 0) {
				y -= tH;
				align &= (~Graphics.BOTTOM);
			} else if ((align & (Graphics.VCENTER)) != 0) {
				y -= (tH >> 1);
				align &= (~Graphics.VCENTER);
			}
			// With inv the caller's clip stays in place: the block is culled against it and whole
			// lines above or below the clip are skipped.
			if (inv) {
				int cX;
				int cY;
				int cRight;
				int cBottom;
				cX = g.getClipX();
				cY = g.getClipY();
				cRight = cX + g.getClipWidth();
				cBottom = cY + g.getClipHeight();
				int bottom = y + tH;
				// skip the lines that fall outside the clip area
				if ((y < cBottom) && (x < cRight) && (bottom > cY)
						&& ((x + getTextWidth(text)) > cX)) {
					// A clip top 30 pixels below y with 13-pixel lines skips 2 lines and moves y
					// down 26.
					int aux = (cY - y);
					if (aux >= mH) {
						int aux_index = (aux / mH);
						from += aux_index;
						y += (aux_index * mH);
					}
					aux = (bottom - cBottom);
					if (aux >= mH) {
						to -= (aux / mH);
					}
				} else {
					return;
				}
			}
			for (int i = from; i < to; i++) {
				print(text[i], x, y, align, inv, g);
				y += mH;
			}
		}
	}

	public void print(String text[], int x, int y, int align, boolean inv, Graphics g, int color) {
		this.color=color;
		if (text != null) {
			print(text, x, y, align, inv, g, 0, text.length);
		}
	}

	public void print(String text[], int x, int y, int align, boolean inv, Graphics g, int from, int numOfLines, int color) {
		this.color=color;
		if (text != null) {
			print(text, x, y, align, inv, g, from, numOfLines);
		}
	}

	public font(Font _myFont, int _height, int mW) {
		init(_myFont, _height, mW);
	}

	public font(Font _myFont, int _height, int mW, int _colors[]) {
		init(_myFont, _height, mW);
		colors = _colors;
	}

	protected void init(Font _myFont, int _height, int mW) {
		myFont = _myFont;
		// Never taller than the real font, so a larger request is capped.
		height = Math.min(_height, myFont.getHeight());
		mediumWidth = mW;
	}

	public int getTextWidth(String str, int offset, int end) {
		// end is an exclusive index, turned into the length substringWidth expects.
		return myFont.substringWidth(str, offset, end - offset);
	}

	public int getMaxWidth() {
		// 1.2 times the font height in integer math, 18 for a 15-pixel font.
		return myFont.getHeight() * 6 / 5;
	}

	public int print(String str, int ic, int fc, int x, int y, int align, boolean inv, Graphics g) {
		if (str != null) {
			// trackingY shifts every line down; the returned x is just past the drawn text, so
			// calls can be chained along a line.
			y += trackingY;
			int tW = getTextWidth(str, ic, fc);
			int tX = x;
			int tY = y;
			if ((align & (Graphics.BOTTOM)) != 0) {
				tY -= height;
			} else if ((align & (Graphics.VCENTER)) != 0) {
				tY -= (height >> 1);
			}
			if ((align & (Graphics.RIGHT)) != 0) {
				tX -= tW;
			} else if ((align & (Graphics.HCENTER)) != 0) {
				tX -= (tW >> 1);
			}
			if (inv == false) {
				// Without inv the clip becomes the text box and stays that way after drawing.
				g.setClip(tX, tY, tW, height);
			}
			// The entry chosen by color passes through gameObject.getMIDP2Color before use.
			g.setColor(gameObject.getMIDP2Color(colors[color]));
			g.setFont(myFont);
			g.drawSubstring(str, ic, fc - ic, tX, tY, Graphics.TOP | Graphics.LEFT);
			return (tX + tW);
		}
		return x;
	}
}
