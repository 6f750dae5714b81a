/**
 * Sprite base bound to a native bank taken from the global bank table by id. The cast fails if
 * that slot holds another bank type.
 */
public abstract class wNativeSprite extends wSprite {
	wNativeSpriteBank myBank;
	int palIndex;
	
	public wNativeSprite(int bankId, int nDirs, int tx, int ty, int palIndex) {
		super(nDirs, tx, ty);
		this.palIndex = palIndex;
		myBank = ((wNativeSpriteBank)wSpriteBank.banks[bankId]);
	}
}
