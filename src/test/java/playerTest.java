/*
 * Drives the player's controlled footballer in a 15-minute match. Eight direction keys must each
 * set the matching dir and move him, and four kick keys must each give their shotId. The control
 * marker must then follow a player next to the ball.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class playerTest {

	@Test
	public void myPlayerNearestTheBallRunsPassesShootsAndClears() throws Exception {
		match mt = matchTest.kickOff(4);
		team me = mt.myTeam;
		matchTest.playUntil(mt, () -> mt.playing, 5000);

		// Each pair is a key and the dir it must give, the keypad digit minus one: 9 gives 8, and
		// the d-pad stands for 4, 6, 2 and 8.
		int[][] moves = { { Canvas.KEY_NUM1, 0 }, { Canvas.KEY_NUM3, 2 }, { Canvas.KEY_NUM7, 6 }, { Canvas.KEY_NUM9, 8 },
				{ phone.canvas.getKeyCode(Canvas.LEFT), 3 }, { phone.canvas.getKeyCode(Canvas.RIGHT), 5 },
				{ phone.canvas.getKeyCode(Canvas.UP), 1 }, { phone.canvas.getKeyCode(Canvas.DOWN), 7 } };
		for (int i = 0; i < moves.length; i++) {
			boolean followed = false;
			for (int tries = 0; !followed && tries < 10; tries++) { // a player busy kicking or at a restart ignores the pad
				matchTest.playUntil(mt, () -> mt.playing && mt.evento == -1 && me.controlPlayer != null, 60000);
				player p = me.controlPlayer;
				int x = p.x, z = p.z;
				int[] seen = { -1 };
				// A second thread samples dir 300 ms into the 500 ms hold, while the key is still
				// down.
				new Thread(() -> {
					try {
						Thread.sleep(300);
						seen[0] = p.dir;
					} catch (InterruptedException e) {
					}
				}).start();
				phone.hold(moves[i][0], 500);
				// A try counts only if the dir matched and the player's position changed.
				followed = seen[0] == moves[i][1] && (p.x != x || p.z != z);
			}
			assertTrue("the player runs as key " + moves[i][0] + " says", followed);
		}

		int[] keys = { Canvas.KEY_STAR, phone.canvas.getKeyCode(Canvas.FIRE), Canvas.KEY_NUM0, Canvas.KEY_POUND };
		// * gives shotId 0, FIRE and 0 give 1, and # gives 2.
		int[] shots = { 0, 1, 1, 2 };
		for (int i = 0; i < keys.length; i++) {
			long until = System.currentTimeMillis() + 120000;
			player p;
			do {
				assertTrue("my player with the ball kicked it", System.currentTimeMillis() < until);
				matchTest.playUntil(mt, () -> mt.playing && mt.evento == -1 && me.possessionPlayer != null
						&& me.possessionPlayer == me.controlPlayer && me.controlPlayer.state != 2, 120000);
				p = me.controlPlayer;
				phone.press(keys[i]); // a busy player lets a press go by; the thumb presses again
			} while (p.state != 2);
			assertEquals(shots[i], p.shotId);
		}

		int changes = 0;
		player last = me.controlPlayer;
		long end = System.currentTimeMillis() + 30000;
		while (changes < 3) {
			assertTrue("the marker went to the player nearest the ball", System.currentTimeMillis() < end);
			matchTest.play(mt);
			player c = me.controlPlayer;
			if (c != null && c != last) {
				int f = gameObject.frame;
				phone.waitFor(() -> gameObject.frame >= f + 2); // the frame that chose it is over, marker and all
				// A change that did not last past the two frames is skipped.
				if (me.controlPlayer != c) {
					continue;
				}
				player was = last;
				last = c;
				// This check only compares the old and new holder; the new holder is remembered
				// even when the marker check is skipped.
				if (me.comportamiento != 0 || mt.evento != -1) { // a restart's taker has no marker
					continue;
				}
				assertTrue("the marker is drawn over it", team.topLayer.objects.contains(c));
				assertFalse("and no more over the last", team.topLayer.objects.contains(was));
				// Squared distances are taken in long, since a difference above 46340 squared
				// passes the int range.
				long d = (long) (c.x - mt.balon.x) * (c.x - mt.balon.x) + (long) (c.z - mt.balon.z) * (c.z - mt.balon.z);
				int nearer = 0;
				// Players 1 to 10 are compared, and at most one may be nearer the ball than the
				// chosen one.
				for (int i = 1; i < 11; i++) {
					player o = me.players[i];
					nearer += (long) (o.x - mt.balon.x) * (o.x - mt.balon.x) + (long) (o.z - mt.balon.z) * (o.z - mt.balon.z) < d ? 1 : 0;
				}
				assertTrue("it is one of the two nearest the ball", nearer <= 1);
				changes++;
			}
			Thread.sleep(10);
		}
	}
}
