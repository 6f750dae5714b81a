/*
 * Draws a directional sprite from a wColoringSpriteBank using one of the bank's palettes; the
 * frame is the animation frame plus a direction index derived from the angle ay.
 */
import java.util.Vector;

public class wColoringIsometricSprite extends wManipulableSprite
{
	wColoringSpriteBank myBank;
	
	public wColoringIsometricSprite(int bank,int nDirs,int xOffset,int yOffset,int palIndex)
	{
		super(nDirs,xo-xOffset,yo-yOffset,palIndex);
		
		// The bank in that slot must be a wColoringSpriteBank, or the cast throws.
		myBank=(wColoringSpriteBank)wSpriteBank.banks[bank];
		
		width=myBank.totalW << 10;
		height=myBank.totalH << 10;
	}

	// implementando animatable
	
	public void set() {}
	
	public void tick() {}

	public void secChanged(wAnimation wa) {}

	public void animChanged(wAnimation wa) {}

	public void animFinished(wAnimation wa) {}

	public void preRender(Vector dest)
	{
		if (visible)
		{
			if (get2dCoords())
			{
				// The index is reduced modulo nDirs and added to the frame in render; a null dest
				// only updates this index.
				paintedDir=( ((int)(((long)(ay+dirAngle2+322560) << 10) / dirAngle)) >> 10 )%nDirs;				

				if (dest != null)
					dest.addElement(this);
			}
		}
	}
	
	public void render()
	{
		setClip();
		myBank.draw(x_2d,y_2d,anim.getFrame()+paintedDir,myBank.sprites_Palette[palIndex],alpha_value,iG);
	}
	
	protected void draw(int x,int y,int frame,byte[] paleta)
	{
		setClip();
		myBank.draw(x,y,frame,paleta,alpha_value,iG);
	}
}
