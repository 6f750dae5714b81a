/**
 * Shows a 7x7 arrow from image 8 while flag2 is set; it takes no input.
 */
public class guiArrow extends guiObject
{
	int dirId;
	
	public guiArrow(state mng, int id, int x, int y, int dirId)
	{
		super(mng, id);
		area.init(x, y, x + 7, y + 7);
		this.dirId = dirId;
	}
	public int control()
	{
		return -1;
	}
	public void draw()
	{
		if(flag2 != 0)
		{
			area.setClip(iG);
			// Shifting left by dirId*7 under the clip selects the dirId-th 7-pixel frame.
			iG.drawImage(getImage(8), area.x1 - dirId*7, area.y1, 20);
		}
	}
}
