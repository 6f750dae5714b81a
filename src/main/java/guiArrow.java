public class guiArrow extends guiObject
{
	int dirId;
	
	public guiArrow(state state, int p_id, int s_x, int s_y, int p_dirId)
	{
		super(state, p_id);
		area.init(s_x, s_y, s_x + 7, s_y + 7);
		dirId = p_dirId;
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
			iG.drawImage(getImage(8), area.x1 - dirId*7, area.y1, 20);
		}
	}
}
