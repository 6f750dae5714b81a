/*
 * Base for drawable world objects. It provides isometric projection into fixed-point screen
 * coordinates, viewport culling with a depth key d, and dirty flags that propagate to the parent
 * group.
 */
import java.util.Vector;

public abstract class wRenderableObject extends wObject{
	int x_2d, y_2d;
	int tx,ty;
	int width,height;
	static Vector visibles;
	
	wGroup parent;
	int d;
	boolean dirty = true;
	boolean visible = true;
	
	protected boolean get2dCoords(){
		int _iso_x, _iso_y, _iso_z;
		
		_iso_x = x - cam_x;
		_iso_y = y - cam_y;
		_iso_z = z - cam_z;
		
		// The depth key is the point's isometric row before height is applied.
		d = ((_iso_x + _iso_z)*iso_f2) >> 10;
		x_2d = tx + (((_iso_x - _iso_z)*iso_f1) >> 10);
		y_2d = ty + d - ((_iso_y * iso_f3) >> 10);
		// Adds the camera-height term, so d is measured relative to a camera at y=0.
		d -= ((0 - cam_y)*iso_f3) >> 10;

		// Visible when the width-by-height box at (x_2d, y_2d) touches the viewport; the edges
		// count as overlapping.
		return  x_2d <= viewPortXF_FP 
				&& y_2d <= viewPortYF_FP 
				&& x_2d + width >= viewPortX_FP
				&& y_2d + height >= viewPortY_FP;
	}	
	
	public void preRender(Vector renderables) {
		if(visible){
			if(get2dCoords()){
				if(renderables != null)
					renderables.addElement(this);
			}
		}
	}

	public abstract void render();
	
	public static void _initVisiblesBuffer(int nVisibles){
		visibles = new Vector(nVisibles);
	}
	
	public static void _finishVisiblesBuffer(){
		visibles = null;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Stops at the first node that is already dirty, so repeated calls climb the parent chain only
	 * once.
	 */
	public void dirty(){
		if(!dirty){
			dirty = true;
			if(parent!=null)
				parent.dirty();
		}
	}
	
	public void remove(){
		parent = null;
	}

}
