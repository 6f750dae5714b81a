/*
 * Draws one soft-key button and reports it once, when its key is released.
 */
import javax.microedition.lcdui.Image;

public class guiSoftKey extends guiObject
{
	boolean pressed;

	Image img;

	int w;

	public guiSoftKey(state mng, int id, Image img)
	{
		super(mng, id);
		pressed = false;
		this.img = img;
		// The image holds two equal frames side by side; w is one frame, and draw shifts left by w
		// to show the second frame while pressed.
		w = this.img.getWidth() >> 1;
		int x = 0;
		// Id 0 sits at x 128 - w and reads the right soft key; any other id sits at x 0 and reads
		// the left one.
		if (this.id == 0)
			x = 128 - w;
		area.init(x, 145, x + w, 160);
		mng.guiObjects.addElement(this);
	}

	public void draw()
	{
		int x = area.x1;
		if (pressed)
			x -= w;
		area.setClip(iG);
		iG.drawImage(img, x, area.y1, 20);
	}

	public int control()
	{
		if (active)
		{
			boolean s;
			s = guiSoftKey.canvas.softLeft;
			if (id == 0)
				s = guiSoftKey.canvas.softRight;
			if (pressed != s)
			{
				pressed = s;
				dirty = true;
				if (pressed == false)
				{
					return id;
				}
			}
		}
		return -1;
	}
}
