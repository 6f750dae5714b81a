/*
 * On the sound screen each UP or DOWN toggles between the two choices, so two UPs from 1 come back
 * to 1. FIRE with choice 1 turns the music off and passes the choice on to the menus state.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class soundScrTest {

	@Test
	public void theChoiceSwitchesTheMusic() throws Exception {
		phone.launch();
		soundScr s = (soundScr) phone.canvas.currentState;
		assertEquals(0, s.sound);
		phone.action(Canvas.DOWN);
		assertEquals(1, s.sound);
		phone.action(Canvas.UP);
		phone.action(Canvas.UP);
		assertEquals(1, s.sound);
		phone.action(Canvas.FIRE);
		phone.waitFor(() -> phone.canvas.stateId == 1);
		assertFalse(engineCanvas.mm.active);
		assertEquals(1, ((menus) phone.canvas.states[2]).sound);
	}
}
