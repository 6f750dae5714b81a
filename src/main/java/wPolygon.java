/**
 * Stores vertices as flat x,y,z short triples, with nVerts = length/3.
 */
public abstract class wPolygon extends wRenderableObject {
	public int nVerts;
	public short[] vert;
	
	public wPolygon(){
		
	}
	public wPolygon(short[] verts) {
		vert = verts;
		nVerts = verts.length/3;
	}
	
	public void remove() {
		vert = null;
		super.remove();
	}
}
