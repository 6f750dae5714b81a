/**
 * Base for GUI widgets owned by a state: each one starts active and dirty with an empty area, is
 * cleared through that area, and gets its input handling and drawing from its subclass.
 */
public abstract class guiObject extends gameObject
{
	state mng;

	int id;

	boolean active;

	boolean dirty;

	rectangle area;

	public guiObject(state mng, int id)
	{
		area = new rectangle();
		this.mng = mng;
		this.id = id;
		active = true;
		dirty = true;
	}

	public void remove()
	{
		mng.guiObjects.removeElement(this);
	}

	public void setDirty()
	{
		dirty = true;
	}

	public void cls()
	{
		mng.cls(area);
	}

	public abstract int control();

	public abstract void draw();
}
