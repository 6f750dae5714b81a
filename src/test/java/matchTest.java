/*
 * Plays real matches through the phone helper. kickOff reaches a match from the league menu at a
 * chosen length, play presses FIRE only when the player's side must kick off, and playUntil polls
 * a condition while calling play. The tests check parts and scoreboard messages, timing, and the
 * result written back to the league. They also cover restarts and goals, the ball against the goal
 * frame, a throw-in with no controlled player, the CPU side's passes and shots, and the pause
 * menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class matchTest {

	/* The next match, from the league menu, at length index n (3, 5, 7, 10, 15 minutes); by default the first
	 * match of a new league with the first club. */
	static match kickOff(int n) throws Exception {
		// A new league with club 0, so the player's club is entry 0 of the league tables.
		return kickOff(leagueTest.newLeague(0), n);
	}

	static match kickOff(menus m, int n) throws Exception {
		phone.choose(m.myMenu, 2);
		guiMenuOption length = m.myMenu.options[0];
		// Variants wrap over five, so any n from 0 to 4 is reached within four presses.
		while (length.variant != n) {
			phone.action(Canvas.RIGHT);
		}
		// Three forwards confirm the length and pass the two pre-match pages; the canvas then
		// switches to state 3, the match.
		phone.forward();
		phone.forward();
		phone.forward();
		phone.waitFor(() -> phone.canvas.stateId == 3);
		int f = gameObject.frame;
		phone.waitFor(() -> gameObject.frame > f + 1); // match.init is over
		return (match) phone.canvas.currentState;
	}

	/* My side kicks off when it has to: the only key the tests' player presses. */
	static void play(match mt) throws Exception {
		// Event 9 with play stopped is a kick-off, and comportamiento 1 marks the side that takes
		// it, as the kick-off assertions below show.
		if (mt.evento == 9 && !mt.playing && mt.myTeam.comportamiento == 1) {
			phone.action(Canvas.FIRE);
		}
	}

	/* Plays until the condition holds or the time runs out. */
	static void playUntil(match mt, phone.cond c, long millis) throws Exception {
		// The condition is tested before each call to play, so no FIRE is pressed once it holds;
		// waitFor polls every 20 ms and throws an AssertionError after millis.
		phone.waitFor(() -> {
			if (c.ok()) {
				return true;
			}
			play(mt);
			return false;
		}, millis);
	}

	@Test
	public void fromKickOffToFullTimeAndTheResultInTheLeague() throws Exception {
		match mt = kickOff(0);
		menus m = mt.myMenusState;
		// A match opens at part 11 with event 9, a kick-off, and text 17 on the scoreboard.
		assertEquals(11, mt.part);
		assertEquals(9, mt.evento);
		assertEquals(gameObject.getText(17), mt.marcador.opMsg_Text);
		for (int t = 0; t < 2; t++) {
			short[] formation = new short[22];
			for (int i = 0; i < 11; i++) {
				// For each side, getTacticFormacion fills the 22 shorts of player i for its
				// tactic, which must equal that player's myTacticsPos entry.
				team.getTacticFormacion(11, mt.equipos[t].db.tactic, i, formation, 32768);
				assertArrayEquals(formation, mt.equipos[t].myTacticsPos[i]);
			}
		}
		// The player's side plays the tactic the club holds in the league.
		assertEquals(state.db.myTeam.tactic, mt.myTeam.db.tactic);

		playUntil(mt, () -> mt.minute >= 45, 120000);
		// time / 1024 is compared with 45 × 20 = 900 frames for half of a 3-minute match, within
		// 25.
		assertEquals("a 3-minute match runs 20 frames a minute", 45 * 20, mt.time / 1024, 25);
		assertTrue("its seconds stay under a minute", mt.second >= 0 && mt.second < 60);
		// Part 13 comes between the halves with text 7; at part 22 the minute is still 45 and side
		// 1 kicks off.
		playUntil(mt, () -> mt.part == 13, 60000);
		phone.waitFor(() -> gameObject.getText(7).equals(mt.marcador.opMsg_Text));
		playUntil(mt, () -> mt.part == 22, 10000);
		assertEquals(45, mt.minute);
		assertEquals("the other side kicks off", 1, mt.equipos[1].comportamiento);
		playUntil(mt, () -> mt.part == 24, 150000);
		phone.waitFor(() -> gameObject.getText(6).equals(mt.marcador.opMsg_Text));
		// The final score is taken from the match, to be matched against the result page and the
		// league.
		int home = mt.equipos[0].matchInfo_goals, away = mt.equipos[1].matchInfo_goals;

		phone.waitFor(() -> phone.canvas.stateId == 2 && m.stateId == 14 && m.softKeyForward != null, 10000);
		assertEquals(gameObject.getText(20), m.myHeader.content[1]);
		javax.microedition.lcdui.Image shields = ((wNativeSpriteBank) wSpriteBank.banks[4]).getSpriteImage(0);
		// Shields are sampled at (10, 12) and expected at (30, 66) and (97, 66), so they are drawn
		// with their top-left corners at (20, 54) and (87, 54).
		assertEquals("my shield", leagueTest.pixel(shields, 10, 12), leagueTest.pixel(state.backgroundBuffer, 30, 66));
		shields = ((wNativeSpriteBank) wSpriteBank.banks[4]).getSpriteImage(m.opponentTeamId);
		assertEquals("its shield", leagueTest.pixel(shields, 10, 12), leagueTest.pixel(state.backgroundBuffer, 97, 66));
		assertEquals(home, m.localTeamMatchResultInfo_goals);
		assertEquals(away, m.visitorTeamMatchResultInfo_goals);
		int points = 0, goals = 0, against = 0;
		// After one journey each club has 0, 1 or 3 points, and goals scored across the league
		// equal goals conceded; ten matches give 20 points if all are drawn and 30 if none is.
		for (int i = 0; i < 20; i++) {
			teamsLeagueDb t = m.competitionDbInfo.teamsChampionshipInfo[i];
			assertTrue("every club played once", t.points == 0 || t.points == 1 || t.points == 3);
			points += t.points;
			goals += t.goals;
			against += t.receivedGoals;
		}
		assertEquals(goals, against);
		assertTrue(points >= 20 && points <= 30);
		// Entry 0 is the player's club, the home side here, so home goals are its goals.
		teamsLeagueDb mine = m.competitionDbInfo.teamsChampionshipInfo[0];
		assertEquals(home, mine.goals);
		assertEquals(away, mine.receivedGoals);
		assertEquals(home > away ? 3 : home == away ? 1 : 0, mine.points);
		phone.forward();
		assertEquals(8, m.stateId);
		// The league menu's header moves on to journey 2.
		assertEquals(gameObject.getText(5, "2"), m.myHeader.content[1]);
	}

	@Test
	public void outOfPlayRestartsAndGoals() throws Exception {
		// Length index 4 is the 15-minute match, the longest, leaving the most time for events.
		match mt = kickOff(4);
		boolean[] seen = new boolean[10];
		// Indexed by event: 5 to 8 map to the scoreboard text expected for each, and entries 0 to
		// 4 are unused.
		int[] message = { 0, 0, 0, 0, 0, 18, 21, 22, 19 };
		long end = System.currentTimeMillis() + 300000;
		while (!(seen[5] && seen[6] && seen[7] && seen[8])) {
			assertTrue("throw-in, goal kick, corner and goal in 5 minutes", System.currentTimeMillis() < end);
			play(mt);
			if (mt.playing && mt.myTeam.possessionPlayer != null && mt.myTeam.possessionPlayer == mt.myTeam.controlPlayer) {
				phone.press(Canvas.KEY_POUND); // my side clears the ball, often out of play
			}
			int e = mt.evento;
			// Each of the four events is checked only the first time it is seen.
			if (e >= 5 && e <= 8 && !seen[e]) {
				seen[e] = true;
				phone.waitFor(() -> gameObject.getText(message[e]).equals(mt.marcador.opMsg_Text), 3000);
				if (e == 8) {
					int home = mt.equipos[0].matchInfo_goals, away = mt.equipos[1].matchInfo_goals;
					assertEquals(1, home + away);
					assertArrayEquals(new String[] { "" + home, "" + away }, mt.marcador.nGoals);
					// With one goal in all, the side that let it in is side 1 when home scored,
					// otherwise side 0.
					team conceded = mt.equipos[home == 1 ? 1 : 0];
					phone.waitFor(() -> mt.evento == 9, 20000);
					assertEquals("the side that let it in kicks off", 1, conceded.comportamiento);
					// The ball must be within 64 × 1024 units of the origin on both x and z.
					assertTrue("from the centre", Math.abs(mt.balon.x) < 64 * 1024 && Math.abs(mt.balon.z) < 64 * 1024);
				}
			}
			// 20 ms between polls leaves the game thread time to run frames.
			Thread.sleep(20);
		}
	}

	/* A ball on goal 0, over its line this frame from (fromX, y) to (x, y): what the goal frame and the line make of it. */
	static int strike(ball b, player p, int fromX, int x, int y) {
		// init and shot set the ball moving at goal 0. x and z are then moved to where the ball is
		// after this frame's step, so collisionGoal(0) judges a single crossing from (fromX, y) to
		// (x, y) and returns its code.
		b.init(fromX, y, -4137440);
		b.shot(92160, 0, 30000, 0, p, 1); // at the goal
		b.x = x;
		b.z = -4167440;
		return b.collisionGoal(0);
	}

	@Test
	public void theBallOffTheGoalFrameOverTheLineAndInTheKeepersLookAhead() throws Exception {
		match mt = kickOff(4);
		playUntil(mt, () -> mt.playing, 30000);
		phone.forward(); // the match stands still while the ball is put where it strikes
		assertTrue(mt.pause_match);
		ball b = mt.balon;
		player p = mt.myTeam.players[5];
		// bar is the height and post the sideways offset the checks use; d = 13000 puts the ball
		// just under or over the bar, and just inside or outside the post.
		int bar = 249856, post = 359424, d = 13000;
		strike(b, p, 0, 0, bar - d);
		assertTrue("under the middle of the bar the ball goes down", b.voy < 0);
		strike(b, p, 0, 0, bar + d);
		assertTrue("over it, up", b.voy > 0);
		strike(b, p, post - d, post - d, 100000);
		assertTrue("inside the middle of the post, towards the middle of the goal", b.anguloDireccion_cos < 0);
		strike(b, p, post + d, post + d, 100000);
		assertTrue("outside it, away", b.anguloDireccion_cos > 0);
		strike(b, p, post - d, post - d, bar - d);
		assertTrue("where they meet, both", b.voy < 0 && b.anguloDireccion_cos < 0);
		// The ball starts at x = 320000, inside the post at 359424, and ends at 210000 at height
		// 100000, under the bar at 249856; it stays in the mouth, and code 4 is expected.
		assertEquals("a fast ball across the goal mouth under the bar is in", 4, strike(b, p, 320000, 210000, 100000));

		b.init(0, 0, 0);
		b.shot(92160, 20000, 20000, 0, p, 0);
		// Ticks the free ball up to 100 times until it reports a collision.
		for (int i = 0; i < 100 && !b.collision; i++) {
			b.preTick();
		}
		b.rematable = true; // still to be headed
		b.updateFutureMotionArray(); // the keeper looks ahead between the ball's step and its tick
		assertTrue("the bounce stays", b.collision);
		assertTrue("and so does the header", b.rematable);
	}

	@Test
	public void aThrowInAgainstMySideWithNobodyUnderControl() throws Exception {
		match mt = kickOff(4);
		team me = mt.myTeam;
		// Event -1 while playing is open play, so no restart is under way when the test pauses.
		playUntil(mt, () -> mt.playing && mt.evento == -1, 30000);
		phone.forward();
		assertTrue(mt.pause_match);
		me.controlPlayer = me.old_controlPlayer = null; // as when my keeper has lost the ball and is the nearest to it
		mt.stopPlaying(5, me.local); // my side has put it out over the touchline
		phone.action(Canvas.FIRE); // continue
		int f = gameObject.frame;
		// The test passes if 40 frames go by with the game thread still running.
		playUntil(mt, () -> gameObject.frame > f + 40, 10000);
		assertTrue(phone.canvas.hilo.isAlive());
	}

	@Test
	public void theCpuSidePlaysTheBallAndShoots() throws Exception {
		match mt = kickOff(4);
		// Side 1 is the CPU's in these matches, the player's club being side 0.
		team cpu = mt.equipos[1];
		boolean possession = false, pass = false, shot = false;
		long end = System.currentTimeMillis() + 180000;
		while (!(possession && pass && shot)) {
			assertTrue("the CPU side had the ball, passed and shot", System.currentTimeMillis() < end);
			play(mt);
			possession |= cpu.possessionPlayer != null;
			for (int i = 0; i < 11; i++) {
				player p = cpu.players[i];
				// State 2 is the kicking state, as playerTest checks after a kick. While the
				// moving ball is his, shotId 0 counts as a pass and 1 as a shot, but not from
				// demarcation 0.
				if (p.state == 2 && mt.balon.myPlayerOr == p && mt.balon.motion) {
					pass |= p.shotId == 0;
					shot |= p.shotId == 1 && p.db.demarcation != 0;
				}
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void thePauseMenuContinuesTheMatchOrQuitsIt() throws Exception {
		match mt = kickOff(4);
		menus m = mt.myMenusState;
		playUntil(mt, () -> mt.playing && mt.minute >= 1, 60000);
		phone.forward(); // the left soft key
		assertTrue(mt.pause_match);
		// The pause menu's options include texts 12 and 13; the values are kept so the check after
		// a second can show nothing moved.
		assertTrue(phone.shown(mt).contains(gameObject.getText(12) + "/" + gameObject.getText(13) + "/"));
		int time = mt.time, x = mt.balon.x, z = mt.balon.z;
		Thread.sleep(1000);
		assertEquals("the match stands still", time, mt.time);
		assertEquals(x, mt.balon.x);
		assertEquals(z, mt.balon.z);
		phone.action(Canvas.FIRE);
		assertFalse(mt.pause_match);
		// After FIRE continues the match, time must grow again.
		playUntil(mt, () -> mt.time > time, 10000);

		phone.forward();
		// Pause option 1 leaves the match for menus state 19 with two options; its option 1
		// returns to the main menu.
		phone.choose(mt.myMenu, 1);
		phone.waitFor(() -> phone.canvas.stateId == 2 && m.stateId == 19 && m.myMenu != null);
		assertEquals(2, m.myMenu.options.length);
		assertTrue(phone.shown(m).contains(gameObject.getText(9) + "/" + gameObject.getText(10) + "/"));
		phone.choose(m.myMenu, 1);
		assertEquals(0, m.stateId);
	}
}
