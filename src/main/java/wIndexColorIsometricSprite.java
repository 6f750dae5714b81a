/*
 * Isometric sprite drawn from an index-color bank through one of the bank's palettes, with an
 * alpha value. Its anchor is the screen origin (xo, yo) as read at construction time, minus tx and
 * ty. Its cull box is the bank's totalW by totalH in fixed point. preRender turns the heading ay
 * into a direction index, and render adds that index to the current animation frame.
 */
import java.util.Vector;

public class wIndexColorIsometricSprite extends wManipulableSprite {
	wIndexColorSpriteBank myBank;
	
	public wIndexColorIsometricSprite(int bankId, int nDirs, int tx, int ty, int palIndex) {
		super(nDirs, xo - tx, yo - ty, palIndex);
		myBank = ((wIndexColorSpriteBank)wSpriteBank.banks[bankId]);
		width = myBank.totalW << 10;
		height = myBank.totalH << 10;
	}

	public void set() {
	}

	public void tick() {
	}

	public void secChanged(wAnimation anim) {
	}

	public void animChanged(wAnimation anim) {
	}

	public void animFinished(wAnimation anim) {
	}

	public void preRender(Vector renderables) {
		if(visible){
			if(get2dCoords()){
				// With nDirs=8, dirAngle2=23040 and dirAngle=46080. For ay=0: (23040+322560)<<10 /
				// 46080 = 7680, and 7680>>10 = 7, so paintedDir is 7. The half-sector term rounds
				// to the nearest direction.
				paintedDir = ((int)(((long)(ay+dirAngle2 + (315<<10)) << 10) / dirAngle)>>10) % nDirs;
				if(renderables!=null)
					renderables.addElement(this);
			}
		}
	}

	public void render() {
		setClip();
		myBank.draw(x_2d, y_2d, anim.getFrame() + paintedDir, myBank.sprites_Palette[palIndex], alpha_value, iG);
	}
	
	protected void draw(int _x_2d, int _y_2d, int paintedFrame, int[] colorArray){
		setClip();
		myBank.draw(_x_2d, _y_2d, paintedFrame, colorArray, alpha_value, iG);
	}

}
