import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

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
		// Headless runs every launch in this one JVM, so statics a real handset would lose are
		// cleared here by hand.
		midlet.expirationChecked = false;
		gameObject.iG = null;
		// Only the first launch starts MicroEmulator. Later ones restart the MIDlet in the running
		// emulator through its private startMidlet.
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
		// Waits for a new screen, not the canvas of the last run still showing.
		waitFor(() -> current() != old && (current() instanceof engineCanvas || current() instanceof Form));
		canvas = current() instanceof engineCanvas ? (engineCanvas) current() : null;
		if (canvas != null) {
			waitFor(() -> canvas.currentState != null);
			// Five frames on, the first state has run its init.
			int f = gameObject.frame;
			waitFor(() -> gameObject.frame > f + 5);
		}
	}

	/* Launches (after ending the last run) and goes to the main menu: sound on, intro skipped. */
	static menus mainMenu() throws Exception {
		end();
		launch();
		// FIRE takes the sound screen's first choice, sound on.
		action(Canvas.FIRE);
		// At most 8 presses of # step through the intro to canvas state 2.
		for (int i = 0; i < 8 && canvas.stateId != 2; i++) {
			press(Canvas.KEY_POUND);
		}
		menus m = (menus) canvas.currentState;
		waitFor(() -> m.stateId == 0 && m.myMenu != null);
		return m;
	}

	/* Goes to option n of a menu with the d-pad and chooses it. */
	static void choose(guiMenu menu, int n) throws Exception {
		// n must be an option of the menu; the d-pad moves one option a press.
		while (menu.currentOptionId != n) {
			action(n > menu.currentOptionId ? Canvas.DOWN : Canvas.UP);
		}
		action(Canvas.FIRE);
	}

	/* The soft key drawn bottom left ("forward") and the one drawn bottom right ("back"). */
	static void forward() throws Exception {
		press(engineCanvas.softLeftKeyCode);
	}

	static void back() throws Exception {
		press(engineCanvas.softRightKeyCode);
	}

	/* All the text that the state's gui objects show. */
	static String shown(state st) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < st.guiObjects.size(); i++) {
			Object o = st.guiObjects.elementAt(i);
			if (o instanceof guiHypertext) {
				Object[] c = ((guiHypertext) o).content;
				for (int j = 0; c != null && j < c.length; j++) {
					if (c[j] instanceof String) {
						b.append(c[j]);
					} else if (c[j] instanceof String[]) {
						for (int k = 0; k < ((String[]) c[j]).length; k++) {
							b.append(((String[]) c[j])[k]);
						}
					}
				}
			} else if (o instanceof guiMenu) {
				guiMenuOption[] ops = ((guiMenu) o).options;
				for (int j = 0; j < ops.length; j++) {
					b.append(ops[j].fixText == null ? "" : ops[j].fixText);
					b.append(ops[j].modifiableText == null ? "" : ops[j].modifiableText[ops[j].variant]);
					// '/' after each option and '|' after each object let tests match neighbouring
					// options, as "a/b/".
					b.append('/');
				}
			}
			b.append('|');
		}
		return b.toString();
	}

	/* Ends a running game as destroyApp does, once its thread has stopped. */
	static void end() throws Exception {
		// Does nothing when no game thread runs; join waits at most 5 s for it to stop.
		if (canvas != null && canvas.hilo != null) {
			Thread game = canvas.hilo;
			canvas.destroy();
			game.join(5000);
			canvas.parent.notifyDestroyed();
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(canvas.parent).getDisplayAccess();
	}

	static Displayable current() {
		MIDletAccess a = MIDletBridge.getMIDletAccess();
		// Null until the MIDlet and its display are up.
		return a == null || a.getDisplayAccess() == null ? null : a.getDisplayAccess().getCurrent();
	}

	/* A key held for a few frames, as a thumb does. */
	static void press(int keyCode) throws Exception {
		hold(keyCode, 160);
	}

	static void hold(int keyCode, long millis) throws Exception {
		DisplayAccess d = display();
		d.keyPressed(keyCode);
		Thread.sleep(millis);
		d.keyReleased(keyCode);
		int f = gameObject.frame;
		// Also ends when the game loop has stopped, as after exit, since no frame would come.
		waitFor(() -> gameObject.frame >= f + 3 || canvas.hilo == null); // the game has read the release
	}

	/* A game action key (UP, DOWN, LEFT, RIGHT, FIRE of Canvas). */
	static void action(int gameAction) throws Exception {
		press(canvas.getKeyCode(gameAction));
	}

	static void waitFor(cond c) throws Exception {
		// The default wait is 15 s.
		waitFor(c, 15000);
	}

	static void waitFor(cond c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms. Past millis, the AssertionError fails the test.
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game did not get there in " + millis + " ms");
			}
			Thread.sleep(20);
		}
	}
}
