/**
 * Polygon whose vertices live in static pools shared by all instances. _init sizes the pools, and
 * each constructor appends its new vertices there. Vertices already in the pool that are not
 * removable are reused, and the constructor records the new range [firstCommonVert,
 * lastCommonVert). remove() compacts the pools and the polygon list, then renumbers the indices of
 * every later polygon. Each frame, _resetConverteds must run before get2dVert, so that positions
 * are projected again rather than reused from the last frame.
 */
public abstract class wManualPolygon extends wPolygon {
	static int nCommonVerts;
	static boolean[] removableVerts;
	static int[] common_x, common_y, common_z;
	static int[] xf, yf;
	static boolean[] converted;
	static int nPolygons;
	static wManualPolygon[] myPolygons;
	
	int id;
	/**
	 * Field initializers run after super(verts), so nVerts is already known here.
	 */
	short[] vertIndex = new short[nVerts];
	/**
	 * The range start is the pool size at construction; the end is set once the constructor has
	 * added its vertices.
	 */
	int firstCommonVert = nCommonVerts, lastCommonVert;
	
	
	/**
	 * Must run before any polygon is built; the constructor writes into these arrays without
	 * bounds checks of its own.
	 */
	public static void _init(int maxVerts, int maxPolygons){
		removableVerts = new boolean[maxVerts];
		common_x = new int[maxVerts];
		common_y = new int[maxVerts];
		common_z = new int[maxVerts];
		xf = new int[maxVerts];
		yf = new int[maxVerts];
		converted = new boolean[maxVerts];
		nCommonVerts = 0;
		myPolygons = new wManualPolygon[maxPolygons];
		nPolygons = 0;
	}
	
	public static void _finish(){
		removableVerts = null;
		common_x = common_y = common_z = null;
		xf = yf = null;
		converted = null;
		myPolygons = null;
	}
	
	public static void _resetConverteds(){
		for(int i=0;i<nCommonVerts;i++)
			converted[i] = false;
	}

	/**
	 * Projects pool vertex i once per frame into xf/yf with the isometric factors. The products
	 * are widened to long before the >>10 so that fixed-point products do not overflow int.
	 */
	public void get2dVert(int i){
		if(!converted[i]){
			converted[i] = true;
			
			int _iso_x, _iso_y, _iso_z;
			
			_iso_x = common_x[i] - cam_x;
			_iso_y = common_y[i] - cam_y;
			_iso_z = common_z[i] - cam_z;
			
			xf[i] = xo + (int)(((long)(_iso_x - _iso_z)*iso_f1) >> 10);
			yf[i] = yo + (int)(((long)(_iso_x + _iso_z)*iso_f2) >> 10) - (int)(((long)_iso_y * iso_f3) >> 10);
		}
	}
	
	public wManualPolygon(short[] verts, boolean destroyable) {
		super(verts);
		int i=0, j=0, v=0;
		// A position is reused only when it matches a non-removable pool vertex. As a result, a
		// destroyable polygon's vertices are never shared by later polygons.
		for(;i<nVerts;i++,v+=3){
			// reuse an existing non-removable vertex at the same position
			for(j=0;j<nCommonVerts;j++){
				if(!removableVerts[j])
					if(vert[v]==common_x[j])
						if(vert[v+1]==common_y[j])
							if(vert[v+2]==common_z[j]){
								vertIndex[i]=(short)j;
								break;
							}
			}
			if(j==nCommonVerts){
				removableVerts[nCommonVerts] = destroyable;
				common_x[nCommonVerts] = vert[v];
				common_y[nCommonVerts] = vert[v+1];
				common_z[nCommonVerts] = vert[v+2];
				vertIndex[i] = (short)nCommonVerts++;
			}
		}
		
		lastCommonVert = nCommonVerts;
		id = nPolygons++;
		myPolygons[id] = this;
	}
	
	/**
	 * Example: A owns pool entries 0-3 and B owns 4-7. Removing A moves 4-7 down to 0-3 and drops
	 * nCommonVerts from 8 to 4. It then shifts B's id, range and indices down by 4.
	 */
	public void remove(){
		int r0 = nCommonVerts - lastCommonVert;
		if(r0>0){
			System.arraycopy(common_x, lastCommonVert, common_x, firstCommonVert, r0);
			System.arraycopy(common_y, lastCommonVert, common_y, firstCommonVert, r0);
			System.arraycopy(common_z, lastCommonVert, common_z, firstCommonVert, r0);
			System.arraycopy(removableVerts, lastCommonVert, removableVerts, firstCommonVert, r0);
		}
		r0 = lastCommonVert - firstCommonVert;
		nCommonVerts -= r0;
		
		r0 = nPolygons - id - 1;
		if(r0>0){
			System.arraycopy(myPolygons, id+1, myPolygons, id, r0);
		}
		nPolygons--;
		
		for( r0=id;r0<nPolygons;r0++){
			myPolygons[r0].updateIndexVerts(firstCommonVert,lastCommonVert - firstCommonVert);
		}
		
		vertIndex = null;
		super.remove();
	}
	
	/**
	 * Only indices at or above the removed range's start move; earlier shared vertices keep their
	 * slots.
	 */
	private void updateIndexVerts(int firstIndex,int shiftedAmount){
		id--;
		firstCommonVert -= shiftedAmount;
		lastCommonVert -= shiftedAmount;
		for(int i=0;i<nVerts;i++){
			if(vertIndex[i]>=firstIndex)
				vertIndex[i] -= shiftedAmount;
		}
	}
	
	/**
	 * Writes this polygon's own coordinates into its pool entries in fixed point (<<10). A shared
	 * entry receives the same position from each polygon that uses it.
	 */
	protected void getRenderVars(){
		for( int _n = nVerts-1, _i = _n*3 ; _n>=0 ; _n--, _i-=3){
			int _v = vertIndex[_n];
			common_x[_v] = vert[_i] << 10;
			common_y[_v] = vert[_i+1] << 10;
			common_z[_v] = vert[_i+2] << 10;
		}
	}
}
