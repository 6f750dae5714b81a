/*
 * Stand-in: TrialOnLaunches, outside code of the publisher that can't be had.
 * A small working trial on launches, written from its two callers in midlet.java:
 * the launches that passed the check are counted in a RecordStore; once the
 * count reaches LAUNCHES the trial is over and a plain screen says so.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TrialOnLaunches {

	static final int LAUNCHES = 10;
	static final String STORE = "ch_LFP2009TRIAL";

	static int launches() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			byte[] b = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			return b == null ? 0 : ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		} catch (Exception e) {
			return LAUNCHES; // sin almacen no hay prueba
		}
	}

	public static boolean expirationOnLaunches(final MIDlet m) {
		if (launches() < LAUNCHES) {
			return false;
		}
		Form f = new Form("LFP 2009");
		f.append("试用已结束。");
		f.addCommand(new Command("退出", Command.EXIT, 1));
		f.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				m.notifyDestroyed();
			}
		});
		Display.getDisplay(m).setCurrent(f);
		return true;
	}

	public static void lshjavaCheckedExpiration() {
		int n = launches() + 1;
		byte[] b = { (byte) (n >> 8), (byte) n };
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, b, 0, 2);
			} else {
				rs.addRecord(b, 0, 2);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
