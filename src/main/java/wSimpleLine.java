/*
 * Draws a single-color line between two vertices of the shared pool. preRender projects both ends.
 * It culls their bounding box against the viewport and stores the box's vertical middle as the
 * depth key. render then draws the line in whole pixels from the cached xf/yf values.
 */
import java.util.Vector;

public class wSimpleLine extends wManualPolygon {
	int color;
	
	public wSimpleLine(short[] verts, boolean destroyable, int color) {
		super(verts, destroyable);
		this.color = color;
	}

	public void tick() {
	}

	public void set() {
		getRenderVars();
	}

	public void preRender(Vector renderables) {
		if(visible){
			short v1, v2;
			v1 = vertIndex[0];
			v2 = vertIndex[1];
			
			get2dVert(v1);
			get2dVert(v2);
			
			int l,r,u,d;
			
			l = xf[v2]>xf[v1]?xf[v1]:xf[v2];
			r = xf[v2]<xf[v1]?xf[v1]:xf[v2];
			u = yf[v2]>yf[v1]?yf[v1]:yf[v2];
			d = yf[v2]<yf[v1]?yf[v1]:yf[v2];
			// Right and bottom are compared strictly, so a box just touching the far viewport edge
			// is dropped.
			if(l<viewPortXF_FP && u<viewPortYF_FP && r>=viewPortX_FP && d>=viewPortY_FP){
				this.d = (u + d) >> 1;
				renderables.addElement(this);
			}
		}
		
	}

	public void render() {
		iG.setColor(color);
		setClip();
		short v1, v2;
		v1 = vertIndex[0];
		v2 = vertIndex[1];
		iG.drawLine(xf[v1]>>10, yf[v1]>>10, xf[v2]>>10, yf[v2]>>10);
	}

}
