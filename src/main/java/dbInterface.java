/*
 * Base for the game's databases: init stores the resource file name and key, finish clears them,
 * and subclasses supply binary load and save and an opponent id lookup.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class dbInterface extends gameObject {

	String fileName;
	String key;

	public void init(String _fileName, String _key) throws Exception {
		fileName = _fileName;
		key = _key;
	}

	public void finish() {
		fileName = null;
		key = null;
	}

	public String getKey() {
		return key;
	}

	public abstract void load(DataInputStream dataInputStream) throws Exception;

	public abstract void save(DataOutputStream dataOutputStream)
			throws Exception;

	public abstract int getOpponentId();

}
