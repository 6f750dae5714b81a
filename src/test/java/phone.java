import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* The handset for the tests: launches the real MIDlet in MicroEmulator (Headless,
 * in this JVM), presses its keys through the display and waits for the game. */
public class phone {

	interface cond {
		boolean ok() throws Exception;
	}

	static engineCanvas canvas;

	/* A launch of the MIDlet, as a new run of the phone's VM: statics of the last run are gone. */
	static void launch() throws Exception {
		engineCanvas old = gameObject.canvas;
		midlet.expirationChecked = false;
		if (old == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "128", "160", "midlet" });
		} else {
			Field f = Class.forName("org.microemu.app.Common").getDeclaredField("instance");
			f.setAccessible(true);
			Object common = f.get(null);
			Method m = common.getClass().getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
			m.setAccessible(true);
			m.invoke(common, midlet.class, MIDletBridge.getMIDletAccess());
		}
		waitFor(() -> current() != null && (current() != old));
		canvas = current() instanceof engineCanvas ? (engineCanvas) current() : null;
		if (canvas != null) {
			waitFor(() -> canvas.currentState != null);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		MIDletAccess a = MIDletBridge.getMIDletAccess();
		return a == null || a.getDisplayAccess() == null ? null : a.getDisplayAccess().getCurrent();
	}

	/* A key held for a few frames, as a thumb does. */
	static void press(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		Thread.sleep(160);
		display().keyReleased(keyCode);
		Thread.sleep(160);
	}

	/* A game action key (UP, DOWN, LEFT, RIGHT, FIRE of Canvas). */
	static void action(int gameAction) throws Exception {
		press(canvas.getKeyCode(gameAction));
	}

	static void waitFor(cond c) throws Exception {
		waitFor(c, 15000);
	}

	static void waitFor(cond c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game did not get there in " + millis + " ms");
			}
			Thread.sleep(20);
		}
	}
}
