/*
 * Checks the main menu: cursor moves with wrap over six options, and the sound and volume settings
 * survive a new launch. Also covered are help scrolling, the pages behind options 1 and 4, and
 * exit writing the config record and ending the game thread.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class menusTest {

	@Test
	public void theMainMenuMovesAndChooses() throws Exception {
		menus m = phone.mainMenu();
		assertEquals(0, m.myMenu.currentOptionId);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.DOWN);
		assertEquals(2, m.myMenu.currentOptionId);
		phone.action(Canvas.UP);
		assertEquals(1, m.myMenu.currentOptionId);
		phone.action(Canvas.UP);
		phone.action(Canvas.UP);
		// Two UPs from option 1 go 1 → 0 → 5, so the menu has six options.
		assertEquals("it wraps to the last option", 5, m.myMenu.currentOptionId);
		phone.choose(m.myMenu, 2);
		assertEquals(2, m.stateId);
		assertTrue(phone.shown(m).contains(gameObject.getText(39)));
	}

	@Test
	public void soundAndVolumeOptionsAreKeptAcrossLaunches() throws Exception {
		menus m = phone.mainMenu();
		int v = m.volume;
		phone.choose(m.myMenu, 2);
		assertTrue(engineCanvas.mm.active);
		phone.action(Canvas.RIGHT);
		assertFalse("sound off", engineCanvas.mm.active);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.RIGHT);
		phone.action(Canvas.RIGHT);
		// Sound is option 0 and volume option 1. Two RIGHTs raise the volume by 2, and the music's
		// volume is (volume + 1) × 10: v = 4 gives 6 and 70.
		assertEquals("the volume shown is v + 3 of 10", (v + 3) * 10, engineCanvas.mm.volume);
		phone.forward();
		assertEquals(0, m.stateId);

		phone.end();
		phone.launch();
		menus next = (menus) phone.canvas.states[2];
		// Sound 1 is off, so the relaunched music stays inactive while keeping its volume.
		assertEquals(1, next.sound);
		assertEquals(v + 2, next.volume);
		assertFalse(engineCanvas.mm.active);
		assertEquals((v + 3) * 10, engineCanvas.mm.volume);
	}

	@Test
	public void helpScrollsAndTheSoftKeyGoesBack() throws Exception {
		menus m = phone.mainMenu();
		phone.choose(m.myMenu, 3);
		assertEquals(3, m.stateId);
		assertTrue(phone.shown(m).contains(gameObject.getText(73)));
		guiHypertext page = (guiHypertext) m.myWinContent.elementAt(0);
		// posY goes negative as the page scrolls down within its window.
		assertTrue("longer than its window", page.totalH > page.winH);
		phone.action(Canvas.DOWN);
		int down = page.posY;
		assertTrue("scrolled down", down < 0);
		phone.action(Canvas.UP);
		assertTrue("scrolled up", page.posY > down);
		phone.forward();
		assertEquals(0, m.stateId);
	}

	/* Main-menu option n opens menus state st showing text t; the forward soft key goes back. */
	static void page(int n, int st, int t) throws Exception {
		// Each page is reached from a fresh main menu, so the cursor starts at option 0.
		menus m = phone.mainMenu();
		phone.choose(m.myMenu, n);
		assertEquals(st, m.stateId);
		assertTrue(phone.shown(m).contains(gameObject.getText(t)));
		phone.forward();
		assertEquals(0, m.stateId);
	}

	@Test
	public void theSurprisesPage() throws Exception {
		page(4, 4, 50);
	}

	@Test
	public void continueWithNoSavedLeagueSaysSoAndGoesBack() throws Exception {
		// Option 1 with no saved league opens state 26 showing text 71.
		page(1, 26, 71);
	}

	@Test
	public void exitEndsTheMidletAndWritesTheConfig() throws Exception {
		menus m = phone.mainMenu();
		int v = m.volume;
		phone.choose(m.myMenu, 2);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.LEFT);
		phone.forward();
		// Option 5 exits: the game thread's handle is cleared and the canvas is no longer shown.
		phone.choose(m.myMenu, 5);
		assertNull("the game loop ends", phone.canvas.hilo);
		assertFalse(phone.current() instanceof engineCanvas);
		DataInputStream cfg = gameObject.loadRecord("ch_LFP2009CFG");
		// The config record is read as three ints: sound 0, volume v - 1 after one LEFT, and 2.
		assertEquals(0, cfg.readInt());
		assertEquals(v - 1, cfg.readInt());
		assertEquals(2, cfg.readInt());
	}
}
