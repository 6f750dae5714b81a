/**
 * Abstract base for world objects. It holds the camera position, the screen origin and the
 * isometric factors as statics shared by every instance, and it declares the set, tick and remove
 * hooks.
 */
public abstract class wObject extends w3dPoint {
	static world myWorld; 
	static wCamera currentCamera;
	static int cam_x, cam_y, cam_z;
	static int xo, yo;
	static int iso_f1, iso_f2, iso_f3;
	
	public abstract void set();
	public abstract void tick();
	public abstract void remove();
}
