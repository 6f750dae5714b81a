/*
 * Steps through the intro: after the sound screen, state 0 shows an image, then state 1 follows on
 * its own. From there each FIRE moves on by one up to the splash at state 4, which waits for # to
 * reach canvas state 2.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class introTest {

	@Test
	public void theLogosAndTheSplashInTurnAKeySkipsAhead() throws Exception {
		phone.launch();
		phone.action(Canvas.FIRE);
		phone.waitFor(() -> phone.canvas.stateId == 1);
		intro in = (intro) phone.canvas.currentState;
		phone.waitFor(() -> in.stateId == 0 && in.bgImage != null);
		phone.waitFor(() -> in.stateId == 1, 3000); // logo1 for 1.45 s
		assertNotNull(in.bgImage);
		for (int i = 2; i <= 4; i++) {
			phone.action(Canvas.FIRE);
			assertEquals(i, in.stateId);
			assertNotNull(in.bgImage);
		}
		// Two idle seconds on the splash show that only a key, not a timer, leaves state 4.
		Thread.sleep(2000);
		assertEquals("the splash stays", 4, in.stateId);
		phone.press(Canvas.KEY_POUND);
		phone.waitFor(() -> phone.canvas.stateId == 2, 1000);
	}
}
