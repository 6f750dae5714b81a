/*
 * Holds a fixed-size array of child renderables and forwards remove, set, preRender and render to
 * them in array order. Adding a child makes this group its parent, so a child's dirty() also marks
 * the group. set() re-sets only the dirty children and clears their flags.
 */
import java.util.Vector;

public class wGroup extends wRenderableObject {
	int nObjects;
	wRenderableObject[] objs;
	
	public wGroup(int maxObjects){
		objs = new wRenderableObject[maxObjects];
		nObjects = 0;
	}
	
	public wGroup(wRenderableObject[] objs){
		this.objs = objs;
		nObjects = objs.length;
		for(int i=0;i<nObjects;i++){
			objs[i].parent = this;
		}
	}
	
	/**
	 * Marks this group and its ancestors through dirty(), then recurses into nested groups; plain
	 * children get only the flag.
	 */
	public void dirtyAll(){
		dirty();
		for(int i=0;i<nObjects;i++){
			wRenderableObject o = objs[i];
			if(o instanceof wGroup)
				((wGroup)o).dirtyAll();
			else
				o.dirty = true;
		}
	}
	
	/**
	 * Returns false once the array is full, which is already the case for a group built from an
	 * existing array.
	 */
	public boolean addObject(wRenderableObject obj){
		if(nObjects<objs.length){
			obj.parent = this;
			objs[nObjects++] = obj;
			return true;
		}
		return false;
	}

	public void remove() {
		for(int i=0;i<nObjects;i++){
			objs[i].remove();
		}
		super.remove();
	}

	public void set() {
		for(int i=0;i<nObjects;i++){
			wRenderableObject o = objs[i];
			if(o.dirty){
				o.set();
				o.dirty = false;
			}
		}
	}

	public void tick() {
		//nothing done by default
	}

	public void preRender(Vector renderables) {
		if(visible){
			for(int i=0;i<nObjects;i++){
				objs[i].preRender(renderables);
			}
		}
	}

	public void render() {
		for(int i=0;i<nObjects;i++){
			objs[i].render();
		}
	}

}
