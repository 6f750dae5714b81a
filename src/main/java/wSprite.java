/**
 * Directional, animated sprite whose heading ay selects one of nDirs equal sectors.
 */
public abstract class wSprite extends wRenderableObject implements wAnimatable {
	int nDirs;
	int paintedDir;
	int dirAngle;
	int dirAngle2;
	
	int ay;
	
	wAnimation anim = wAnimation.VOID_ANIM;
	
	public wSprite(int nDirs, int tx, int ty){
		this.nDirs = nDirs;
		this.tx = tx; this.ty = ty;
		// dirAngle2 is half a sector and dirAngle a full one: nDirs=8 gives 23040 and 46080.
		dirAngle2 = 180 << 10;
		dirAngle2 /= this.nDirs;
		dirAngle = dirAngle2+dirAngle2;
	}
	
	public void setAy(int _ay) {
		ay = fixAngleValue(_ay);
	}

	public void addAy(int inc) {
		setAy(ay+inc);
	}
	
	protected void initAnim(int type, int animNum, int speed, boolean invert){
		anim.set(0, type, animNum, 0, wAnimation.getAnimSpeed(speed));
		anim.start();
		if(invert){
			anim.cont = -anim.speed;					
		}
	}
}
