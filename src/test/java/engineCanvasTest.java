/*
 * Checks that the game loop adds no frames, as counted by gameObject.frame, while the MIDlet is
 * paused or the canvas hidden. After each resume, the same sound screen state must come back with
 * its choice intact.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class engineCanvasTest {

	@Test
	public void aPausedGameGoesOnWhereItWas() throws Exception {
		phone.launch();
		engineCanvas c = phone.canvas;
		soundScr s = (soundScr) c.currentState;
		phone.action(Canvas.DOWN);

		c.parent.pauseApp();
		Thread.sleep(200);
		int f = gameObject.frame;
		Thread.sleep(500);
		assertEquals("no frames while paused", f, gameObject.frame);
		c.parent.startApp();
		phone.waitFor(() -> gameObject.frame > f + 5);

		c.hideNotify();
		Thread.sleep(200);
		int g = gameObject.frame;
		Thread.sleep(500);
		assertEquals(g, gameObject.frame);
		c.showNotify();
		phone.waitFor(() -> gameObject.frame > g + 5);

		// DOWN set the choice to 1 before both pauses, so finding 1 here and UP still toggling it
		// shows the state lived through them.
		assertSame(s, c.currentState);
		assertEquals(1, s.sound);
		phone.action(Canvas.UP);
		assertEquals(0, s.sound);
	}
}
