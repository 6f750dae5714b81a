/*
 * Builds a flat, curved arrow as a strip of fill polygons plus a matching shadow group flattened
 * onto y = 0, and animates its tilt, sway and bend. The constructor lays out base vertices in
 * 10-bit fixed point and colours each polygon with getArrow. getVerts then turns the base vertices
 * into the per-polygon coordinate arrays. tick() changes the angles or curve and calls dirtyAll,
 * and set() recomputes the vertices before passing on to either group. preRender fills the
 * shadow's own visible list, which renderWLayerObject later draws.
 */
import java.util.Vector;

public class arrow extends wGroup implements wLayerObject {

    int nPolygons;
    int longitud;
    int curve;

    int o_x, o_y, o_z;
    int ax, ay;

    Vector shadowVisibles;
    wGroup shadow;

    boolean rotating_ax;
    int rotating_ax_min, rotating_ax_max, rotating_ax_add;
    boolean rotating_ay;
    int rotating_ay_add_n, rotating_ay_add_n2, rotating_ay_add;
    boolean curving;
    int curving_min, curving_max, curving_add;

    public arrow(int x, int y, int z, short length, short radius, int levels,
                 int solidArgb, int transparentArgb, int shadowArgb, int startAx, int startAy) {
        super(levels);

        nPolygons = levels;

        longitud = length << 10;
        o_x = x;
        o_y = y;
        o_z = z;
        ax = startAx;
        ay = startAy;

        // Each polygon row adds two vertices, and the head adds three: two base corners and the
        // tip.
        int n = 3 * (2 * nPolygons + 3);

        oVerts_x = new int[n];
        oVerts_y = new int[n];
        oVerts_z = new int[n];

        rVerts_x = new int[n];
        rVerts_y = new int[n];
        rVerts_z = new int[n];

        vertIndex = new short[nPolygons][];
        tVerts = new short[nPolygons][];
        sVerts = new short[nPolygons][];

        int e_width = (short) (5 * radius);

        // Division binds tighter than the shift, so the step is whole units before scaling; e.g.
        // length 100, radius 4, 5 levels gives e_width 20 and rows at 0, 16, 32, 48 and 64.
        int dz = (length - e_width) / nPolygons << 10;

        int p, idx;

        int v_radius = radius << 10;
        int v_e_width = e_width << 10;

        int i = 0;
        int Z = 0;
        // Every polygon but the last is a quad spanning two consecutive vertex rows (idx to
        // idx+3); the last is the head triangle, whose idx skips to the head's own corners.
        for (p = 0; p < nPolygons - 1; p++) {
            idx = p + p;

            vertIndex[p] = new short[]{(short) (idx), (short) (idx + 1), (short) (idx + 2), (short) (idx + 3)};
            tVerts[p] = new short[4 * 3];
            sVerts[p] = new short[4 * 3];

            oVerts_x[i] = v_radius;
            oVerts_z[i++] = Z;
            oVerts_x[i] = -v_radius;
            oVerts_z[i++] = Z;
            Z += dz;
        }
        idx = p + p + 2;
        vertIndex[p] = new short[]{(short) (idx), (short) (idx + 1), (short) (idx + 2)};
        tVerts[p] = new short[3 * 3];
        sVerts[p] = new short[3 * 3];

        oVerts_x[i] = v_radius;
        oVerts_z[i++] = Z;
        oVerts_x[i] = -v_radius;
        oVerts_z[i++] = Z;

        // arrow head: base corners and tip
        Z -= 8 * 1024;

        oVerts_x[i] = v_e_width >> 1;
        oVerts_z[i++] = Z;
        oVerts_x[i] = -(v_e_width >> 1);
        oVerts_z[i++] = Z;

        Z += v_e_width;

        oVerts_z[i] = Z;

        getVerts();
        getArrow(this, tVerts, solidArgb, transparentArgb);

        shadowVisibles = new Vector(nPolygons);
        shadow = new wGroup(nPolygons);
        getArrow(shadow, sVerts, shadowArgb, shadowArgb);

        dirtyAll();
    }

    /**
     * Colours run linearly from solidArgb at the first polygon towards transparentArgb, with
     * channels kept in 10-bit fixed point; e.g. alpha 255 to 0 over 5 polygons gives 255, 204,
     * 153, 102, 51, so the last polygon stops one step short of the target.
     */
    protected void getArrow(wGroup g, short[][] tVerts, int solidArgb, int transparentArgb) {
        int sA = (solidArgb >>> 24);
        int sR = (solidArgb >> 16) & 0xFF;
        int sG = (solidArgb >> 8) & 0xFF;
        int sB = (solidArgb) & 0xFF;

        int tA = (transparentArgb >>> 24);
        int tR = (transparentArgb >> 16) & 0xFF;
        int tG = (transparentArgb >> 8) & 0xFF;
        int tB = (transparentArgb) & 0xFF;

        int dA = ((tA - sA) << 10) / nPolygons;
        int dR = ((tR - sR) << 10) / nPolygons;
        int dG = ((tG - sG) << 10) / nPolygons;
        int dB = ((tB - sB) << 10) / nPolygons;

        sA <<= 10;
        sR <<= 10;
        sG <<= 10;
        sB <<= 10;

        for (int i = 0; i < nPolygons; i++) {
            g.addObject(new wFillPolygon(tVerts[i], true, (sA >> 10 << 24) + (sR >> 10 << 16) + (sG >> 10 << 8) + (sB >> 10)));

            sA += dA;
            sR += dR;
            sG += dG;
            sB += dB;
        }
    }

    /**
     * The shadow lives in its own group, so it has to be removed alongside this one.
     */
    public void remove() {
        super.remove();
        shadow.remove();
    }

    short[][] vertIndex;
    short[][] tVerts;
    short[][] sVerts;

    int[] oVerts_x;
    int[] oVerts_y;
    int[] oVerts_z;

    int[] rVerts_x;
    int[] rVerts_y;
    int[] rVerts_z;

    /**
     * Three rotations are applied in turn: tilt about x by -ax, then a bend about z, then a turn
     * about y by -ay that is added to the origin.
     */
    protected void getVerts() {
        int negAx = -ax;
        int negAy = -ay;

        int sx = gameObject.sin(negAx);
        int cx = gameObject.cos(negAx);

        int sy = gameObject.sin(negAy);
        int cy = gameObject.cos(negAy);

        int n = oVerts_x.length;
        // The bend angle scales with each vertex's base z, so a vertex halfway along the length is
        // turned by about -curve/2 and the base by none.
        int cA = (int) ((((long) (-curve)) << 10) / longitud);

        for (int i = 0; i < n; i++) {
            int y = oVerts_y[i];
            int z = oVerts_z[i];
            int x = oVerts_x[i];

            rVerts_y[i] = (y * cx - z * sx) >> 10;
            y = (y * sx + z * cx) >> 10;
            z = (z * cA) >> 10;
            int C = gameObject.cos(z);
            int S = gameObject.sin(z);
            rVerts_x[i] = (x * C + y * S) >> 10;
            rVerts_z[i] = (x * (-S) + y * C) >> 10;
        }

        int p, idx, idx_;
        for (p = 0; p < nPolygons; p++) {
            short[] index = vertIndex[p];
            short[] curVerts = tVerts[p];
            short[] curShadowVerts = sVerts[p];
            idx_ = 0;
            for (int i : index) {
                idx = i;

                int x = rVerts_x[idx];
                int z = rVerts_z[idx];
                // The shadow copy takes only x and z; its y slots are never written, so they stay
                // at the zero the array started with.
                curVerts[idx_] = curShadowVerts[idx_++] = (short) ((o_x + ((x * cy + z * sy) >> 10)) >> 10);
                curVerts[idx_++] = (short) ((o_y + rVerts_y[idx]) >> 10);
                curVerts[idx_] = curShadowVerts[idx_++] = (short) ((o_z - ((-x * sy + z * cy) >> 10)) >> 10);
            }
        }
    }

    /**
     * The vertices must be recomputed before either group runs set, or both would use the previous
     * frame's coordinates.
     */
    public void set() {
        getVerts();
        super.set();
        shadow.set();
    }

    public void dirtyAll() {
        super.dirtyAll();
        shadow.dirtyAll();
    }

    public void preRender(Vector visibles) {
        super.preRender(visibles);

        // The list is cleared first because shadow.preRender appends to it on every call.
        shadowVisibles.removeAllElements();
        shadow.preRender(shadowVisibles);
    }

    public void tick() {
        boolean repaint = false;

        if (rotating_ax) {
            // Each bound is tested before the step, so ax can end up past it by less than one
            // rotating_ax_add.
            if (engineCanvas.up && ax < rotating_ax_max) {
                ax += rotating_ax_add;
                repaint = true;
            }
            if (engineCanvas.down && ax > rotating_ax_min) {
                ax -= rotating_ax_add;
                repaint = true;
            }
        }

        if (rotating_ay) {
            ay += rotating_ay_add;
            // After rotating_ay_add_n ticks the step reverses, so ay swings between its starting
            // value and start plus n*add; e.g. add 2 and n 10 rise by 20, then fall back.
            if (--rotating_ay_add_n2 <= 0) {
                rotating_ay_add_n2 = rotating_ay_add_n;
                rotating_ay_add = -rotating_ay_add;
            }
            repaint = true;
        }

        if (curving) {
            curve += curving_add;
            // The curve is clamped to the limit it reaches and the direction is flipped, giving a
            // back-and-forth sweep.
            if (curve >= curving_max) {
                curve = curving_max;
                curving_add = -curving_add;
            } else if (curve <= curving_min) {
                curve = curving_min;
                curving_add = -curving_add;
            }
            repaint = true;
        }

        // Both groups are marked dirty only when some value changed this tick.
        if (repaint) dirtyAll();
    }

    public boolean isVisible(int layerId) {
        return visible;
    }

    /**
     * Only the shadow polygons gathered in preRender are drawn here.
     */
    public void renderWLayerObject(int layerId) {
        int n = shadowVisibles.size();
        for (int i = 0; i < n; i++) {
            ((wRenderableObject) shadowVisibles.elementAt(i)).render();
        }
    }


    /**
     * Limits and step are stored before enabling, so the next tick sees a complete setup.
     */
    public void initRotatingAx(int min, int max, int add) {
        rotating_ax_min = min;
        rotating_ax_max = max;
        rotating_ax_add = add;
        rotating_ax = true;
    }

    public void finishRotatingAx() {
        rotating_ax = false;
    }

    public void initRotatingAy(int add, int n) {
        rotating_ay_add = add;
        rotating_ay_add_n2 = n;
        rotating_ay_add_n = n;
        rotating_ay = true;
    }

    public void finishRotatingAy() {
        rotating_ay = false;
    }

    public void initCurving(int min, int max, int add) {
        curving_add = add;
        curving_min = min;
        curving_max = max;
        curving = true;
    }

    public void finishCurving() {
        curving = false;
    }

}
