/*
 * Holds one menu row: a fixed label plus an optional list of variant texts cycled with left and
 * right. The constructor measures the row's natural width; guiMenu takes the widest of these, and
 * setDim then overwrites width with the menu's width and sets the row's area. paint builds the
 * highlight bar from slices of the menu's bar image.
 */
import javax.microedition.lcdui.Image;

public class guiMenuOption extends guiObject
{
	guiMenu myMenu;

	String fixText;

	String[] modifiableText;

	int nVariants;

	int variant;

	int x_left_dir, x_center_modifiableText, x_right_dir;

	int width;

	boolean selectable;

	boolean[] variant_selectables;

	guiArrow leftArrow, rightArrow;

	/**
	 * Rows with variants are laid out as label, a 1-pixel gap, 7 pixels of left arrow, the widest
	 * variant, then 7 pixels of right arrow. Example: label 40 and widest variant 30 give
	 * x_left_dir 41, centre 63, x_right_dir 78, width 85.
	 */
	public guiMenuOption(state mng, int id, guiMenu menu, String fixText, String[] variants)
	{
		super(mng, id);
		selectable = true;
		myMenu = menu;
		this.fixText = fixText;
		modifiableText = variants;
		width = mfont.getTextWidth(this.fixText);
		if (modifiableText != null)
		{
			nVariants = modifiableText.length;
			variant_selectables = new boolean[nVariants];
			int mw = 0, w;
			for (int i = 0; i < nVariants; i++)
			{
				variant_selectables[i] = true;
				w = mfont.getTextWidth(modifiableText[i]);
				mw = mw > w ? mw : w;
			}
			width = width + 1;
			x_left_dir = width;
			width = width + 7;
			x_center_modifiableText = width + (mw >> 1);
			width = width + mw;
			x_right_dir = width;
			width = width + 7;
		}
	}

	public void setDim(int x, int y, int width, int menuBarH)
	{
		this.width = width;
		area.init(x, y, x + width, y + menuBarH);
		if (modifiableText != null)
		{
			// Arrows sit 6 pixels right and 3 down inside the row; new arrow objects replace the
			// old ones on each layout.
			x += 6;
			y += 3;
			leftArrow = new guiArrow(mng, -1, x + x_left_dir, y, 0);
			rightArrow = new guiArrow(mng, -1, x + x_right_dir, y, 1);
		}
	}

	public void setArrows(boolean act)
	{
		if (rightArrow != null)
			rightArrow.active = leftArrow.active = act;
	}

	public void draw()
	{
		paint(false);
	}

	public void paint(boolean selected)
	{
		int x = area.x1;
		int y = area.y1;
		int sx = x + 6;
		int sy = y + 1;
		int col = myMenu.optionsColor;
		if (selected)
		{
			int h = myMenu.menuBarH;
			iG.setClip(x, y, 4, h);
			Image bar = myMenu.menuBarImg;
			iG.drawImage(bar, x, y, 20);
			x += 4;
			// Image columns 0-3 form the left end, columns 4-18 are tiled across the middle and
			// columns 19-25 close the right end, giving 11 + (width - 11) pixels in all. Example:
			// width 60 gives 3 tiles and a 4-pixel rest.
			int cycles = (width - 11) / 15;
			int rest = (width - 11) % 15;
			for (int j = 0; j < cycles; j++)
			{
				iG.setClip(x, y, 15, h);
				iG.drawImage(bar, x - 4, y, 20);
				x += 15;
			}
			if (rest > 0)
			{
				iG.setClip(x, y, rest, h);
				iG.drawImage(bar, x - 4, y, 20);
				x += rest;
			}
			iG.setClip(x, y, 7, h);
			iG.drawImage(bar, x - 15 - 4, y, 20);
			col = myMenu.optionsColorSelected;
		}
		mfont.print(fixText, sx, sy, 20, false, iG, col);
		if (modifiableText != null)
		{
			mfont.print(modifiableText[variant], sx + x_center_modifiableText, sy, 17, false, iG);
			if (selected)
			{
				leftArrow.draw();
				rightArrow.draw();
			}
		}
	}

	public void changeOptionText(String string)
	{
		fixText = string;
		dirty = true;
	}

	/**
	 * Wraps both ways and skips disabled variants; at least one variant must be selectable, or the
	 * loop never ends.
	 */
	public void changeVariant(int dir)
	{
		do
			variant = (variant + dir + nVariants) % nVariants;
		while (!variant_selectables[variant]);
		dirty = true;
	}

	public int control()
	{
		return -1;
	}
}
