/*
 * Keeps an ordered list of objects that draw per layer. render asks each object whether it is
 * visible on this layer's id. If so, it sets the clip again and lets the object draw for that id.
 */
import java.util.Vector;

public class wLayer extends gameObject {
	static world myWorld;
	Vector objects;
	int id;
	
	public wLayer(int size, int id){
		objects = new Vector(size);
		this.id = id;
	}
	
	public void addObject(wLayerObject obj){
		objects.addElement(obj);
	}
	
	public void removeObject(wLayerObject obj){
		objects.removeElement(obj);
	}
	
	public void removeAllElements(){
		objects.removeAllElements();
	}
	
	public void render(){
		int n = objects.size();
		for(int i=0;i<n;i++){
			wLayerObject obj = (wLayerObject)objects.elementAt(i);
			if(obj.isVisible(id)){
				setClip();
				obj.renderWLayerObject(id);
			}
		}
	}
}
