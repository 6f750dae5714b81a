/*
 * Draws a four-corner polygon from the shared vertex pool as a single-color wireframe grid.
 * preRender projects the four corners through get2dVert, which caches each per frame. It builds
 * their screen bounding box and culls it against the viewport, and it stores the box's vertical
 * middle as the depth key d. render then draws the v1-v3 and v1-v2 edges plus nw and nh lines
 * between opposite edges. It relies on preRender having filled xf and yf for this frame.
 */
import java.util.Vector;

public class wGridPolygon extends wManualPolygon {
	int color;
	int nw, nh;
	
	public wGridPolygon(short[] verts, boolean destroyable, int color, int nw, int nh) {
		super(verts, destroyable);
		this.color = color;
		this.nw = nw;
		this.nh = nh;
	}

	public void tick() {
	}

	public void set() {
		getRenderVars();
	}

	public void preRender(Vector renderables) {
		if (visible) {
			short v1, v2, v3, v4;
			v1 = vertIndex[0];
			v2 = vertIndex[1];
			v3 = vertIndex[2];
			v4 = vertIndex[3];

			get2dVert(v1);
			get2dVert(v2);
			get2dVert(v3);
			get2dVert(v4);

			int l, r, u, d, df;

			// Bounding box of the first two corners, widened below by the other two; every value
			// is fixed point (<<10).
			l = xf[v2] > xf[v1] ? xf[v1] : xf[v2];
			r = xf[v2] < xf[v1] ? xf[v1] : xf[v2];
			u = yf[v2] > yf[v1] ? yf[v1] : yf[v2];
			d = yf[v2] < yf[v1] ? yf[v1] : yf[v2];

			df = xf[v4] > xf[v3] ? xf[v3] : xf[v4];
			if (df < l)
				l = df;
			df = xf[v4] < xf[v3] ? xf[v3] : xf[v4];
			if (df > r)
				r = df;
			df = yf[v4] > yf[v3] ? yf[v3] : yf[v4];
			if (df < u)
				u = df;
			df = yf[v4] < yf[v3] ? yf[v3] : yf[v4];
			if (df > d)
				d = df;

			// Keep the polygon only if its box overlaps the viewport; the right and bottom bounds
			// are compared strictly.
			if (l < viewPortXF_FP && u < viewPortYF_FP && r >= viewPortX_FP && d >= viewPortY_FP) {
				this.d = (u + d) >> 1;
				renderables.addElement(this);
			}
		}
	}

	public void render() {
		iG.setColor(color);
		setClip();
		short v1, v2, v3, v4;
		v1 = vertIndex[0];
		v2 = vertIndex[1];
		v3 = vertIndex[2];
		v4 = vertIndex[3];

		// The nw lines step 1/nw along v1→v2 and v3→v4. For example, a 10 px edge (10240) with
		// nw=4 gives a step of 2560, so lines fall at 2.5, 5, 7.5 and 10 px and the last one
		// closes edge v2-v4; truncating division can leave it a few units short.
		iG.drawLine(xf[v1] >> 10, yf[v1] >> 10, xf[v3] >> 10, yf[v3] >> 10);
		paintGrid((xf[v2] - xf[v1]) / nw, (yf[v2] - yf[v1]) / nw,
				(xf[v4] - xf[v3]) / nw, (yf[v4] - yf[v3]) / nw, xf[v1], yf[v1],
				xf[v3], yf[v3], nw);
		iG.drawLine(xf[v1] >> 10, yf[v1] >> 10, xf[v2] >> 10, yf[v2] >> 10);
		paintGrid((xf[v3] - xf[v1]) / nh, (yf[v3] - yf[v1]) / nh,
				(xf[v4] - xf[v2]) / nh, (yf[v4] - yf[v2]) / nh, xf[v1], yf[v1],
				xf[v2], yf[v2], nh);
	}

	// coordinates and steps are fixed point (<<10)
	private void paintGrid(int dx1, int dy1, int dx2, int dy2, int x1,
			int y1, int x2, int y2, int n) {
		// The parameters are local copies, so advancing them leaves xf and yf untouched.
		for (int i = 0; i < n; i++) {
			x1 += dx1;
			y1 += dy1;
			x2 += dx2;
			y2 += dy2;

			iG.drawLine(x1 >> 10, y1 >> 10, x2 >> 10, y2 >> 10);
		}
	}

}
