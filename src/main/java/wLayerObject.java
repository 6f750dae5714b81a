/**
 * Contract for objects drawn per layer: a visibility test and a draw, both keyed by layer id.
 */
public interface wLayerObject {
	
	public boolean isVisible(int layerId);
	
	public void renderWLayerObject(int layerId);
}
