/*
 * Full-screen game canvas that owns the main loop thread, the keyboard state and the pause and
 * resume cycle. start seeds the shared random generator, initialises gameObject and music, then
 * launches run, which switches among four states through changeState, ticks the current one and
 * calls refreshAndWaitFrame to draw and pace frames of about 50 ms. Keypad keys reach static flags
 * through the key callbacks, while directional and fire keys are polled each frame from
 * getKeyStates into 8-frame histories. The loop spins while paused, and destroy saves the menu
 * configuration before stopping the thread.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class engineCanvas extends GameCanvas implements Runnable {

	midlet parent;
	/**
	 * 0 before start and after destroy, 1 while running, 2 while paused; read by the game thread,
	 * hence volatile.
	 */
	public static volatile int midletState = 0;
	/**
	 * Setting this to null ends the loop in run and the pause spin in refreshAndWaitFrame.
	 */
	volatile Thread hilo = null;
	static musicMng mm;
	public static int lastKeyCode;
	public static final int softLeftKeyCode = -6;
	public static final int softRightKeyCode = -7;
	public static boolean pound;
	public static boolean star;
	public static boolean acept;
	public static boolean left;
	public static boolean right;
	public static boolean up;
	public static boolean down;
	public static boolean softLeft;
	public static boolean softRight;
	public static boolean num0;
	public static boolean num1;
	public static boolean num3;
	public static boolean num7;
	public static boolean num9;
	public static boolean repeatedNum0, repeatedNum1, repeatedNum3,
			repeatedNum7, repeatedNum9, repeatedPound, repeatedStar,
			repeatedAcept, repeatedLeft, repeatedRight, repeatedUp,
			repeatedDown, repeatedSoftLeft, repeatedSoftRight;
	/**
	 * Bit masks from getKeyStates, in the order refreshAndWaitFrame maps indexes 0..4 to left,
	 * right, up, down and acept.
	 */
	static final int keysBits[] = { LEFT_PRESSED, RIGHT_PRESSED, UP_PRESSED,
			DOWN_PRESSED, FIRE_PRESSED };
	/**
	 * Per-key shift register of the last 8 polled frames, bit 0 newest.
	 */
	static int keys[] = new int[keysBits.length];
	static long startMillis, frameTime;
	boolean paintAll;
	boolean screenDirty;
	long old_t;
	/**
	 * Starts at -1 so the first pass of run sees next_stateId 0 as different and initialises state
	 * 0.
	 */
	int stateId = -1;
	int next_stateId;
	state currentState;
	state states[];

	public engineCanvas(midlet _parent) {
		// false leaves key events enabled, so keyPressed and the other callbacks still fire.
		super(false);
		setFullScreenMode(true);
		parent = _parent;
		gameObject.canvas = this;
	}

	public void initKeys() {
		for (int i = 0, length = keys.length; i < length; i++) {
			keys[i] = 0;
		}
		repeatedSoftRight = repeatedSoftLeft = repeatedNum9 = repeatedNum7 = repeatedNum3 = repeatedNum1 = repeatedNum0 = repeatedDown = repeatedUp = repeatedRight = repeatedLeft = repeatedAcept = repeatedStar = repeatedPound = num9 = num7 = num3 = num1 = num0 = softRight = softLeft = down = up = right = left = acept = star = pound = false;
	}

	/**
	 * Only keypad and soft keys are set here; directional and fire keys come from polling. A flag
	 * stays true until keyReleased or a consumer clears it.
	 */
	protected void keyPressed(int kc) {
		switch (kc) {
		case KEY_NUM0:
			num0 = true;
			break;
		case KEY_NUM1:
			num1 = true;
			break;
		case KEY_NUM3:
			num3 = true;
			break;
		case KEY_STAR:
			star = true;
			break;
		case KEY_NUM7:
			num7 = true;
			break;
		case KEY_NUM9:
			num9 = true;
			break;
		case softLeftKeyCode:
			softLeft = true;
			break;
		case softRightKeyCode:
			softRight = true;
			break;
		case KEY_POUND:
			pound = true;
			break;
		}
	}

	/**
	 * Sets the repeated flags that keyReleased clears together with the pressed flag.
	 */
	protected void keyRepeated(int kc) {
		switch (kc) {
		case KEY_NUM0:
			repeatedNum0 = true;
			break;
		case KEY_NUM1:
			repeatedNum1 = true;
			break;
		case KEY_NUM3:
			repeatedNum3 = true;
			break;
		case KEY_STAR:
			repeatedStar = true;
			break;
		case KEY_NUM7:
			repeatedNum7 = true;
			break;
		case KEY_NUM9:
			repeatedNum9 = true;
			break;
		case softLeftKeyCode:
			repeatedSoftLeft = true;
			break;
		case softRightKeyCode:
			repeatedSoftRight = true;
			break;
		case KEY_POUND:
			repeatedPound = true;
			break;
		}
	}

	protected void keyReleased(int kc) {
		// Recorded for every released code, including keys the switch ignores.
		lastKeyCode = kc;
		switch (kc) {
		case KEY_NUM0:
			repeatedNum0 = num0 = false;
			break;
		case KEY_NUM1:
			repeatedNum1 = num1 = false;
			break;
		case KEY_NUM3:
			repeatedNum3 = num3 = false;
			break;
		case KEY_STAR:
			repeatedStar = star = false;
			break;
		case KEY_NUM7:
			repeatedNum7 = num7 = false;
			break;
		case KEY_NUM9:
			repeatedNum9 = num9 = false;
			break;
		case softLeftKeyCode:
			repeatedSoftLeft = softLeft = false;
			break;
		case softRightKeyCode:
			repeatedSoftRight = softRight = false;
			break;
		case KEY_POUND:
			repeatedPound = pound = false;
			break;
		}
	}

	public void start() {
		midletState = 1;
		startMillis = frameTime = System.currentTimeMillis();
		gameObject.R = new Random(startMillis);
		try {
			// Initialisation errors are swallowed so the loop still starts.
			gameObject._init();
		} catch (Exception e) {
		}
		mm = new musicMng();
		mm.init();
		paintAll = true;
		screenDirty = false;
		hilo = new Thread(this);
		hilo.start();
	}

	public synchronized void hideNotify() {
		_pause();
	}

	public synchronized void showNotify() {
		_restore();
	}

	public synchronized void pause() {
		_pause();
	}

	public synchronized void restore() {
		_restore();
	}

	/**
	 * Guarded so repeated hide or pause calls pause the music only once; paintAll forces a full
	 * redraw on return.
	 */
	private void _pause() {
		if (midletState != 2) {
			midletState = 2;
			if (mm != null) {
				mm.pause();
			}
			paintAll = true;
		}
	}

	private void _restore() {
		if (midletState != 1) {
			// A fresh Graphics is taken on resume, and key flags are cleared so presses made or
			// ended while hidden do not register.
			initGraphicsContext(getGraphics());
			initKeys();
			if (mm != null) {
				mm.resume();
			}
			paintAll = true;
			midletState = 1;
		}
		// Wakes the game thread if it is waiting in refreshAndWaitFrame, even when already
		// running.
		notifyAll();
	}

	public synchronized void destroy() {
		if (states != null) {
			// Index 2 is the menus state built in run; its configuration goes to a record store
			// entry, and failures are ignored so shutdown continues.
			menus myMenus = (menus) states[2];
			if (myMenus != null) {
				ByteArrayOutputStream tempByteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream tempDataOutputStream = new DataOutputStream(
						tempByteArrayOutputStream);
				try {
					myMenus.saveConfig(tempDataOutputStream);
					gameObject.saveRecord("ch_LFP2009CFG", tempByteArrayOutputStream
							.toByteArray());
				} catch (Exception e) {
				} finally {
					try {
						tempByteArrayOutputStream.close();
					} catch (Exception e) {
					}
					try {
						tempDataOutputStream.close();
					} catch (Exception e) {
					}
				}
			}
		}
		midletState = 0;
		hilo = null;
		gameObject._finish();
	}

	public void refreshAndWaitFrame() {
		if (mm != null) {
			mm.tick();
		}
		try {
			// Waits out the rest of a 50 ms frame counted from the last frameTime: 20 ms already
			// spent gives a 30 ms wait, 60 ms spent gives -10 and only a yield. notifyAll from
			// restore can end the wait early.
			long frameSleepDuration = frameTime - System.currentTimeMillis()
					+ 50L;
			if (frameSleepDuration > 0) {
				synchronized (this) {
					wait(frameSleepDuration);
				}
			} else {
				Thread.yield();
			}
		} catch (Exception e) {
		}
		frameTime = System.currentTimeMillis();
		// Spins without sleeping while paused, until restore sets state 1 or destroy clears hilo.
		while (midletState != 1 && hilo != null) {
		}
		refreshScreen();
		int s = getKeyStates();
		// each entry keeps the key state of the last 8 frames, newest in bit 0
		for (int i = 0, length = keys.length; i < length; i++) {
			// Shift left and keep 8 bits, then set bit 0 if the key is down now.
			keys[i] = ((keys[i] << 1) & 0xff);
			if ((s & keysBits[i]) != 0) {
				keys[i] |= 0x01;
			}
			// Low bits 01 mean down now but not last frame, a new press; 10 mean just released. A
			// key held steadily reads 0x01, 0x03, 0x07 and reaches 0xff on its eighth frame, which
			// raises the repeated flag. Press flags are set only on the edge, so a consumer that
			// clears one will not see it again until the next press.
			switch (keys[i] & 0x03) {
			case 0x01:
				switch (i) {
				case 0:
					left = true;
					break;
				case 1:
					right = true;
					break;
				case 2:
					up = true;
					break;
				case 3:
					down = true;
					break;
				case 4:
					acept = true;
					break;
				}
				break;
			case 0x02:
				switch (i) {
				case 0:
					left = repeatedLeft = false;
					break;
				case 1:
					right = repeatedRight = false;
					break;
				case 2:
					up = repeatedUp = false;
					break;
				case 3:
					down = repeatedDown = false;
					break;
				case 4:
					acept = repeatedAcept = false;
					break;
				}
				break;
			default:
				if (keys[i] == 0xff) {
					switch (i) {
					case 0:
						repeatedLeft = true;
						break;
					case 1:
						repeatedRight = true;
						break;
					case 2:
						repeatedUp = true;
						break;
					case 3:
						repeatedDown = true;
						break;
					case 4:
						repeatedAcept = true;
						break;
					}
				}
				break;
			}
		}
	}

	protected void initGraphicsContext(Graphics g) {
		gameObject.iG = g;
	}

	public synchronized void paint(javax.microedition.lcdui.Graphics g) {
		// Any system repaint marks the whole screen for redrawing on the next refreshScreen.
		super.paint(g); // el emulador vuelca el buffer con paint
		paintAll = true;
	}

	public void refreshScreen() {
		if (isShown()) {
			if (gameObject.iG == null) {
				initGraphicsContext(getGraphics());
			}
			gameObject.fullClip(gameObject.iG);
			// paintAll tells the state whether to redraw everything; it is reset only after
			// flushGraphics.
			render(paintAll);
			flushGraphics();
			paintAll = false;
			screenDirty = false;
		}
	}

	public boolean keyPressed() {
		// Consumes a pending confirm-type press: returns true once and clears all four flags so
		// the same press is not seen twice.
		boolean result = pound || acept || num0 || star;
		if (result) {
			pound = acept = num0 = star = false;
		}
		return result;
	}

	public void changeState(int nS) {
		next_stateId = nS;
	}

	public void run() {
		try {
			states = new state[] {
					new soundScr(), // 0
					new intro(), // 1
					new menus(), // 2
					new match() // 3
			};
			for (int i = 0; i < states.length; i++) {
				states[i].myStateId = i;
			}
			changeState(0);
			old_t = System.currentTimeMillis();
			while (hilo != null) {
				// State changes requested through changeState take effect here at the top of a
				// frame; the old state finishes before the new one inits.
				if (next_stateId != stateId) {
					if (currentState != null) {
						currentState.finish();
					}
					stateId = next_stateId;
					currentState = states[stateId];
					currentState.init();
					paintAll = true;
				}
				// A paused state is neither ticked nor rendered, but frames and the frame counter
				// still advance.
				if (!currentState.pause) {
					currentState.tick();
				}
				refreshAndWaitFrame();
				gameObject.incFrame();
			}
		} catch (Exception e) {
		}
	}

	public void render(boolean fullrender) {
		if ((currentState != null) && (!currentState.pause)) {
			currentState.render(fullrender);
		}
	}
}
