/**
 * Sprite base that adds a palette index and an alpha value, which starts at 255.
 */
public abstract class wManipulableSprite extends wSprite {
	int palIndex;
	int alpha_value = 255;
	
	public wManipulableSprite(int nDirs, int tx, int ty, int palIndex) {
		super(nDirs, tx, ty);
		this.palIndex = palIndex;
	}

}
