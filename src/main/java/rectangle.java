/*
 * Holds an axis-aligned box as two corners, x1/y1 and x2/y2, used to size a clip region. add grows
 * the box to cover another box, intersection shrinks it to the overlap, and
 * initAsImposibleRectangle prepares an empty box whose first add replaces it entirely.
 */
import javax.microedition.lcdui.Graphics;

public class rectangle {
	public int x1, y1, x2, y2;

	public rectangle() {}

	public rectangle(int x1, int y1, int x2, int y2) {
		init(x1, y1, x2, y2);
	}

	public void init(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * The minimums start at MAX_VALUE and the maximums at MIN_VALUE, so the next add takes every
	 * coordinate from its argument; add(5,5,10,10) yields exactly (5,5,10,10).
	 */
	public void initAsImposibleRectangle() {
		x1 = Integer.MAX_VALUE;
		y1 = Integer.MAX_VALUE;
		x2 = Integer.MIN_VALUE;
		y2 = Integer.MIN_VALUE;
	}

	public void add(int x1, int y1, int x2, int y2) {
		if (x1 < this.x1) {
			this.x1 = x1;
		}
		if (y1 < this.y1) {
			this.y1 = y1;
		}
		if (x2 > this.x2) {
			this.x2 = x2;
		}
		if (y2 > this.y2) {
			this.y2 = y2;
		}
	}

	public void add(rectangle rect) {
		add(rect.x1, rect.y1, rect.x2, rect.y2);
	}

	/**
	 * Each edge only moves inward; when the boxes do not overlap, x1 ends greater than x2 or y1
	 * greater than y2.
	 */
	public void intersection(int x1, int y1, int x2, int y2) {
		if (x1 > this.x1) {
			this.x1 = x1;
		}
		if (y1 > this.y1) {
			this.y1 = y1;
		}
		if (x2 < this.x2) {
			this.x2 = x2;
		}
		if (y2 < this.y2) {
			this.y2 = y2;
		}
	}

	public void intersection(rectangle rect) {
		intersection(rect.x1, rect.y1, rect.x2, rect.y2);
	}

	/**
	 * Width and height are x2-x1 and y2-y1, so (10,20,30,50) clips a 20x30 area at (10,20).
	 */
	public void setClip(Graphics g) {
		g.setClip(x1, y1, x2 - x1, y2 - y1);
	}
}
