/*
 * Walks a new league through the menus state. The screens covered are the club choice (5), summary
 * and league menu (8), standings (10), tactics (7), options and help, the exit menu (19), the
 * pre-match pages (12, 13) and the season's end (18). Helpers build a league with a chosen club,
 * read back the saved league record, and sample single pixels so that shields and formations can
 * be checked on the drawn buffers.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class leagueTest {

	/* A new league with the club n places right of the first, up to the league menu. */
	static menus newLeague(int n) throws Exception {
		menus m = phone.mainMenu();
		phone.choose(m.myMenu, 0);
		// Main-menu option 0 opens the club choice, state 5; each RIGHT moves one club on,
		// wrapping over the 20 clubs.
		phone.waitFor(() -> m.stateId == 5);
		for (int i = 0; i < n; i++) {
			phone.action(Canvas.RIGHT);
		}
		// The first forward confirms the club and shows its summary in state 8; the second opens
		// the league menu, which the wait on myMenu requires.
		phone.forward();
		phone.forward();
		phone.waitFor(() -> m.stateId == 8 && m.myMenu != null);
		return m;
	}

	static byte[] saved() throws Exception {
		// The whole saved league record as bytes, or null when loadRecord finds none;
		// assertArrayEquals treats two nulls as equal, so callers can compare before and after
		// even with no save.
		java.io.DataInputStream d = gameObject.loadRecord("ch_LFP2009GAM");
		if (d == null) {
			return null;
		}
		// available() is taken as the record's full length, so readFully fills the array exactly.
		byte[] b = new byte[d.available()];
		d.readFully(b);
		return b;
	}

	static int pixel(Image img, int x, int y) {
		int[] p = new int[1];
		// A 1×1 area with scanlength 1 copies the ARGB value at (x, y) into p[0].
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0];
	}

	@Test
	public void aNewLeagueFromTheTeamChoiceToTheLeagueMenu() throws Exception {
		menus m = phone.mainMenu();
		phone.choose(m.myMenu, 0);
		phone.waitFor(() -> m.stateId == 5);
		assertEquals(gameObject.getText(21), m.myHeader.content[1]);
		guiMenuOption clubs = m.myMenu.options[0];
		// The club option has 20 variants: LEFT from 0 wraps to 19, then two RIGHTs go 19 → 0 → 1.
		assertEquals(20, clubs.nVariants);
		phone.action(Canvas.LEFT);
		assertEquals(19, clubs.variant);
		phone.action(Canvas.RIGHT);
		phone.action(Canvas.RIGHT);
		assertEquals(1, clubs.variant);
		phone.back();
		assertEquals("back out to the main menu", 0, m.stateId);

		phone.choose(m.myMenu, 0);
		phone.waitFor(() -> m.stateId == 5);
		phone.action(Canvas.RIGHT);
		phone.forward();
		assertEquals(8, m.stateId);
		// One RIGHT from club 0, then forward, makes club 1 the player's team.
		assertEquals(1, state.db.myTeamId);
		String summary = phone.shown(m);
		assertTrue(summary, summary.contains(gameObject.getText(25)));
		assertTrue(summary.contains(state.db.myTeam.name));
		phone.forward();
		assertEquals(gameObject.getText(5, "1"), m.myHeader.content[1]);
		assertEquals(5, m.myMenu.options.length);
		// Bank 4 holds one shield image per club; pixel (10, 12) of shield 1 expected at (15, 13)
		// means the shield is drawn with its top-left at (5, 1).
		Image shield = ((wNativeSpriteBank) wSpriteBank.banks[4]).getSpriteImage(1);
		assertEquals(pixel(shield, 10, 12), pixel(state.backgroundBuffer, 15, 13));
	}

	@Test
	public void theStandings() throws Exception {
		menus m = newLeague(3);
		phone.choose(m.myMenu, 0);
		assertEquals(10, m.stateId);
		guiMenuOption[] rows = m.myMenu.options;
		assertEquals(20, rows.length);
		for (int i = 0; i < rows.length; i++) {
			// Rows run 1 to 20, each as "position. name - 0" before any journey has been played.
			assertTrue(rows[i].fixText, rows[i].fixText.matches((i + 1) + "\\. .+ - 0"));
		}
		// On entry the cursor sits on the row of the player's club, club 3 here.
		assertTrue(rows[m.myMenu.currentOptionId].fixText.contains(state.db.teams[3].name));
		phone.back();
		assertEquals(8, m.stateId);
	}

	@Test
	public void tacticsDrawTheChosenFormationAndTheClubKeepsIt() throws Exception {
		menus m = newLeague(0);
		int tactic = state.db.myTeam.tactic;
		phone.choose(m.myMenu, 1);
		assertEquals(7, m.stateId);
		assertEquals(9, m.myMenu.options.length);
		assertEquals(tactic, m.myMenu.currentOptionId);
		// A 60×90 block at (57, 45) of the background, where the formation is drawn, is read
		// before and after DOWN.
		int[] before = new int[60 * 90], after = new int[60 * 90];
		state.backgroundBuffer.getRGB(before, 0, 60, 57, 45, 60, 90);
		phone.action(Canvas.DOWN);
		state.backgroundBuffer.getRGB(after, 0, 60, 57, 45, 60, 90);
		// The 9 tactics wrap, so DOWN from tactic 8 gives (8 + 1) % 9 = 0; the club's tactic
		// changes with the cursor, before FIRE confirms it.
		assertEquals((tactic + 1) % 9, state.db.myTeam.tactic);
		assertFalse("the field shows the new formation", java.util.Arrays.equals(before, after));
		phone.action(Canvas.FIRE);
		assertEquals(8, m.stateId);
		phone.choose(m.myMenu, 1);
		// Reopening the tactics starts the cursor on the tactic the club kept.
		assertEquals((tactic + 1) % 9, m.myMenu.currentOptionId);
	}

	@Test
	public void optionsAndHelpFromTheLeagueMenu() throws Exception {
		menus m = newLeague(0);
		// League-menu option 3 opens the options (state 2) and option 4 the help (state 3);
		// forward returns to 8 with the cursor left on the option used.
		phone.choose(m.myMenu, 3);
		assertEquals(2, m.stateId);
		phone.forward();
		assertEquals(8, m.stateId);
		phone.choose(m.myMenu, 4);
		assertEquals(3, m.stateId);
		assertTrue(phone.shown(m).contains(gameObject.getText(73)));
		phone.forward();
		assertEquals(8, m.stateId);
		assertEquals(4, m.myMenu.currentOptionId);
	}

	@Test
	public void theExitMenuSavesExitsOrContinues() throws Exception {
		menus m = newLeague(0);
		// Back from the league menu opens the exit menu, state 19; its three options are save and
		// exit, exit, and continue.
		phone.back();
		assertEquals(19, m.stateId);
		assertEquals(3, m.myMenu.options.length);
		phone.choose(m.myMenu, 2);
		assertEquals("continue", 8, m.stateId);
		phone.back();
		// The record is read before and after exiting without saving, so equal bytes show that
		// nothing was written.
		byte[] before = saved();
		phone.choose(m.myMenu, 1);
		assertEquals("exit without saving", 0, m.stateId);
		assertArrayEquals(before, saved());

		// A league with club 2 is then saved through option 0, and the record must differ from
		// what it held before.
		m = newLeague(2);
		phone.back();
		phone.choose(m.myMenu, 0);
		assertEquals("save and exit", 0, m.stateId);
		assertFalse(java.util.Arrays.equals(before, saved()));
	}

	@Test
	public void aSavedLeagueContinuesWithItsClubStandingsAndTactic() throws Exception {
		// Club 5 with its tactic moved up one and confirmed; the standings are kept before saving
		// through exit option 0.
		menus m = newLeague(5);
		phone.choose(m.myMenu, 1);
		phone.action(Canvas.UP);
		int tactic = state.db.myTeam.tactic;
		phone.action(Canvas.FIRE);
		String[] standings = m.competitionDbInfo.getClassificationTableDatas();
		phone.back();
		phone.choose(m.myMenu, 0);

		// After a fresh launch, main-menu option 1 continues the saved league straight to its
		// summary in state 8.
		m = phone.mainMenu();
		phone.choose(m.myMenu, 1);
		assertEquals(8, m.stateId);
		String summary = phone.shown(m);
		assertTrue(summary, summary.contains(state.db.teams[5].name));
		assertTrue(summary.contains(m.competitionDbInfo.championshipName));
		phone.forward();
		assertEquals(gameObject.getText(5, "1"), m.myHeader.content[1]);
		assertEquals(5, state.db.myTeamId);
		assertEquals(tactic, state.db.myTeam.tactic);
		assertArrayEquals(standings, m.competitionDbInfo.getClassificationTableDatas());
	}

	@Test
	public void theNextMatchLengthAndThePreMatchPages() throws Exception {
		menus m = newLeague(0);
		phone.choose(m.myMenu, 2);
		assertEquals(12, m.stateId);
		guiMenuOption length = m.myMenu.options[0];
		assertArrayEquals(new String[] { "3", "5", "7", "10", "15" }, length.modifiableText);
		int v = length.variant;
		phone.action(Canvas.LEFT);
		phone.back();
		assertEquals(8, m.stateId);
		phone.choose(m.myMenu, 2);
		// LEFT moved the variant down one with wrap, which is (v + 4) % 5; for example v = 0 gives
		// 4, the "15", and reopening must show that.
		assertEquals((v + 4) % 5, m.myMenu.options[0].variant);
		for (int i = 1; i <= 5; i++) {
			phone.action(Canvas.RIGHT);
			// Five RIGHTs come full circle, so the i-th press gives (v + 4 + i) % 5.
			assertEquals((v + 4 + i) % 5, m.myMenu.options[0].variant);
		}
		while (!length(m).equals("15")) {
			phone.action(Canvas.RIGHT);
		}
		phone.forward();
		assertEquals(13, m.stateId);
		// prevMatch_matchLong indexes the minutes table matchLongs, so the chosen "15" is the
		// length the match will use.
		assertEquals(15, menus.matchLongs[m.prevMatch_matchLong]);
		assertTrue(phone.shown(m).contains(gameObject.getText(64)));
		// The second forward stays in state 13 but shows the next pre-match page, with text 70.
		phone.forward();
		assertEquals(13, m.stateId);
		assertTrue(phone.shown(m).contains(gameObject.getText(70)));
	}

	/**
	 * The text of the length option's current variant, for example "15" at variant 4.
	 */
	static String length(menus m) {
		guiMenuOption o = m.myMenu.options[0];
		return o.modifiableText[o.variant];
	}

	@Test
	public void theLastJourneyEndsTheSeason() throws Exception {
		menus m = newLeague(0);
		leagueDb c = m.competitionDbInfo;
		// Journeys 0 to 36 are played straight on the league data. getLocalOrVisitor(0) gives the
		// side of the player's club, and the goals 1 - visitor and visitor give that side a 1-0
		// win either way.
		for (int j = 0; j < 37; j++) {
			c.journey = j;
			int visitor = c.getLocalOrVisitor((byte) 0);
			c.playJourney(m, 1 - visitor, visitor); // my club wins the journeys before the last
			// Leaves journey at 37 when the loop ends, the index of the last journey.
			c.journey++;
		}
		// Going into the standings and back redraws the league menu, whose header must then show
		// journey 38.
		phone.choose(m.myMenu, 0);
		phone.back();
		assertEquals(gameObject.getText(5, "38"), m.myHeader.content[1]);
		match mt = matchTest.kickOff(m, 0);
		// As in matchTest, part 24 is reached once the match is over.
		matchTest.playUntil(mt, () -> mt.part == 24, 240000);
		phone.forward(); // pausing after the final whistle
		assertTrue(mt.pause_match);
		// With the match over, the pause menu's option 0 cannot be chosen and the cursor starts on
		// option 1; the second forward closes the pause.
		assertFalse(mt.myMenu.options[0].selectable);
		assertEquals(1, mt.myMenu.currentOptionId);
		phone.forward();
		assertFalse(mt.pause_match);

		phone.waitFor(() -> phone.canvas.stateId == 2 && m.stateId == 14 && m.softKeyForward != null, 10000);
		phone.forward();
		assertEquals(18, m.stateId);
		assertEquals(gameObject.getText(31), m.myHeader.content[1]);
		// Position 0 is first place; 37 wins give the club 111 points before the last match.
		byte position = c.teamsChampionshipInfo[0].position;
		assertEquals(0, position);
		String end = phone.shown(m);
		assertTrue(end, end.contains(gameObject.getText(25)));
		assertTrue(end.contains("1"));
		phone.forward();
		assertEquals(18, m.stateId);
		// From the season's end, option 0 opens all 20 rows of the standings with the cursor on
		// the top row; back returns to 18, and forward goes to the main menu.
		phone.choose(m.myMenu, 0);
		assertEquals(10, m.stateId);
		assertEquals(20, m.myMenu.options.length);
		assertEquals(0, m.myMenu.currentOptionId);
		phone.back();
		assertEquals(18, m.stateId);
		phone.forward();
		assertEquals(0, m.stateId);
	}
}
