/*
 * Each of the first TrialOnLaunches.LAUNCHES launches must run the game, whose thread ends with
 * the MIDlet. The launch after them shows a Form instead of a canvas.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class midletTest {

	@Test
	public void theLaunchesOfTheTrialRunTheGameThenTheTrialScreen() throws Exception {
		for (int i = 0; i < TrialOnLaunches.LAUNCHES; i++) {
			phone.launch();
			assertNotNull("launch " + (i + 1) + " runs the game", phone.canvas);
			Thread game = phone.canvas.hilo;
			phone.end();
			assertFalse("the game thread ends with the MIDlet", game.isAlive());
		}
		phone.launch();
		assertNull(phone.canvas);
		assertTrue(phone.current() instanceof Form);
	}
}
