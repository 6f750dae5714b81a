/*
 * Runs the front-end menus and the league flow as one state machine keyed by stateId. tick polls
 * the current state's menu, window content and soft keys, and changeState moves between states by
 * running finishState on the old one, recording prev_stateId and running initState on the new one.
 * Some transitions depend on fields set just before changeState: leagueState, next_stateId,
 * exitMenuType, selectTeam_headerTitle and the message fields. Sound, volume and match length
 * persist as three ints in one record, and a league in progress is saved as db data in another.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class menus extends state
{
	/**
	 * Guards the one-time creation of db, tactic positions and stadium in init, so leaving and
	 * re-entering this state keeps the loaded league.
	 */
	boolean					initialized		= false;

	guiHypertext			myHeader;

	guiSoftKey				softKeyBack;
	guiSoftKey				softKeyForward;

	guiHypertext			optionDescriptionText;
	/**
	 * Gui objects placed in the current window; windowContentControl ticks each one and
	 * removeWindow removes each one and empties the vector.
	 */
	Vector					myWinContent	= new Vector();
	int						optionDescriptionWinW;

	int						opponentTeamId;
	teamsDb					opponentTeam;

	/**
	 * Both hold variant indexes from the options menu. volume runs over the ten entries 0..9, and
	 * the default 5 maps to a player volume of (5+1)*10 = 60.
	 */
	int						sound			= 0;
	int						volume			= 5;
	int						mainMenu_currentOption;

	/**
	 * Read in state 14: 0 plays the journey with the stored goals, 1 opens the two-option exit
	 * menu.
	 */
	public int				match_rc;

	public int				localTeamMatchResultInfo_goals;
	public int				visitorTeamMatchResultInfo_goals;

	int						selectedTeamId;
	String					selectTeam_headerTitle;

	/**
	 * -1 leaves every team selectable in state 5; any other value disables that team's variant.
	 */
	int						unselectableTeamId;

	/**
	 * League sub-state read by state 8: 0 selects a team, 1 shows the new-season summary, 2 shows
	 * the league menu, 4 shows the resumed-season summary.
	 */
	int						leagueState;
	int						leagueMenu_currentOption;

	leagueDb				competitionDbInfo;

	int						tactic_campoY;

	String					prevMatch_title;
	/**
	 * Index into matchLongs, so the default 2 selects 7.
	 */
	int						prevMatch_matchLong		= 2;
	public static final int[]	matchLongs			= new int[] { 3, 5, 7, 10, 15 };
	int						prevMatchState;
	int						prevMatch_returnState;
	/**
	 * Keeps playJourney and journey++ from running twice if state 14 is built again; reset to
	 * false whenever the next match is chosen.
	 */
	boolean					journeyUpdated;

	/**
	 * 0 shows the end-of-season text, 1 shows the one-option menu leading to the classification.
	 */
	int						leagueFinalState;
	int						leagueFinalMenu_currentOption;

	public static final int	EXIT_MENU_3OPTIONS	= 0;
	public static final int	EXIT_MENU_2OPTIONS	= 1;
	/**
	 * Indexes the option arrays of state 19: 0 offers save-and-exit, exit and continue, 1 drops
	 * continue.
	 */
	int						exitMenuType;

	public static final int	NORMAL_MESSAGE		= 0;
	public static final int	SERVER_MESSAGE		= 1;

	/**
	 * Filled by normalMessage just before changing to state 26, which builds its window from them;
	 * finishState clears the title and content.
	 */
	int						message_returnState;
	int						messageType;
	int						messageWindow_w;
	int						messageWindow_h;
	int						messageWindowBorder_w;
	int						messageWindowBorder_h;
	String					messageTitle;
	Object[]				messageContent;

	/**
	 * Loads the saved configuration. Any read exception is swallowed, so the field defaults stay
	 * for whatever was not read, and the finally block closes the stream even then.
	 */
	public menus() throws Exception
	{
		DataInputStream dis = null;
		try
		{
			dis = loadRecord("ch_LFP2009CFG");
			if (dis != null)
			{
				sound = dis.readInt();
				volume = dis.readInt();
				prevMatch_matchLong = dis.readInt();
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (dis != null)
			{
				dis.close();
				dis = null;
			}
		}
		
		if (engineCanvas.mm != null)
		{
			// When the saved setting is the second variant and the manager reports active, on_off
			// is called once to bring playback in line with the saved choice.
			if (sound == 1 && engineCanvas.mm.active)
			{
				engineCanvas.mm.on_off();
			}
			// Maps the variant index 0..9 to 10..100.
			engineCanvas.mm.setVolume((volume + 1) * 10);
		}
	}

	/**
	 * Must write the same three ints in the same order the constructor reads them back; the caller
	 * owns and closes the stream.
	 */
	public void saveConfig(DataOutputStream dos) throws Exception
	{
		dos.writeInt(sound);
		dos.writeInt(volume);
		dos.writeInt(prevMatch_matchLong);
	}

	/**
	 * Builds the UI of new_stateId. Branches that redirect with changeState and return skip the
	 * paintAll and gc steps at the end, but the nested initState runs them itself.
	 */
	private void initState(int new_stateId)
	{
		System.gc();
		stateId = new_stateId;
		switch (stateId)
		{
			// Returning to the main menu ends any league: shields and db competition data are
			// released and the opponent and competition references dropped. A new or resumed
			// league loads everything again, and the cursor is restored from
			// mainMenu_currentOption.
			case 0:
				removeShields();

				db.finish();

				opponentTeam = null;
				competitionDbInfo = null;

				refreshBackground(true);
				myMenu = new guiMenu(this, -1, 0, new String[] { getText(15 /*JUGAR*/),
																			   	getText(16 /*2 JUGADORES*/),
																			  	getText(0 /*OPCIONES*/),
																			  	getText(1 /*AYUDA*/),
																			  	getText(17 /*SORPRESAS*/),
																			  	getText(12 /*SALIR*/)}, getImage(7 /*Dialog Sel*/), 112, 0, 0);
				myMenu.optionsColor = 0;
				myMenu.optionsColorSelected = 0;
				myMenu.currentOptionId = mainMenu_currentOption;
				myMenu.setPosition(64, 84, 3);
				myMenu.in();

				myHeader.changeContent(1, getText(13));
				break;

			case 2:
				// The menu sits 28 px below the window top, under the title. Its variants start
				// from the stored sound and volume, and finishState reads them back.
				createWindow(7, 44, 112, 60, getText(0 /*OPCIONES*/));
				myMenu = new guiMenu(this, -1, 0, new String[] { getText(39 /*SONIDO*/), getText(42 /*VOLUMEN*/)},
																   new String[][] { new String[] { getText(40 /*ACTIVADO*/), getText(41 /*DESACTIVADO*/)},
																   				  new String[] {"1","2","3","4","5","6","7","8","9","10" }
																   			   	  }, getImage(7 /*Dialog Sel*/), 56, 0, 0);
				myMenu.setOptionVariant(0, sound);
				myMenu.setOptionVariant(1, volume);
				
				myMenu.setPosition(64, currentWindowY + 10 + 10 + 8, 17);
				myMenu.in();
				addWindowContent(myMenu);
				setSoftKeyForward();
				break;

			case 3:
				// The help text is appended to the shared guiHypertext buffer by the caller before
				// changeState(3); state 4 appends its own description here.
				createOptionInfoWindow(guiHypertext.getHText());
				setSoftKeyForward();
				break;

			case 4:
				guiHypertext.appendDesc(getHTextDesc(0  /*AYUDA*/), 92);
				createOptionInfoWindow(guiHypertext.getHText());
				setSoftKeyForward();
				break;
			
			case 5:
				// Select a Team
				myHeader.changeContent(1, selectTeam_headerTitle);
				// A single option with one variant per team; teams[0][i] holds the name of
				// db.teams[i], so the variant index is the team id.
				int nTeams = db.nTeams;
				String[][] teams = new String[1][nTeams];
				for (int i = 0; i < nTeams; i++)
				{
					teams[0][i] = db.teams[i].name;
				}

				myMenu = new guiMenu(this, -1, 0, new String[] { null }, teams, getImage(7 /*Dialog Sel*/));
 				myMenu.setPosition(64, 76, 17);

				if (unselectableTeamId >= 0)
				{
					myMenu.options[0].variant_selectables[unselectableTeamId] = false;
					// Starts on the next team, wrapping around: with 20 teams and team 19
					// disabled, the cursor starts on 0.
					myMenu.setOptionVariant(0, (unselectableTeamId + 1) % nTeams); 
				}

				myMenu.in();
				setSoftKeyForward();
				setSoftKeyBack();
				break;

			case 7:
				// Tactics
				myHeader.changeContent(1, getText(3 /*TACTICA*/));

				// actionCallback redraws the tactic at the same y, so both must use this field.
				tactic_campoY = 90;

				loadImages(9, 10);
				createTacticMenu(-1, 32, tactic_campoY, -4 /*Men de tactica*/, 0, 0);

				drawTacticPos(87, tactic_campoY, gBackgroundBuffer);
				break;

			case 8:
				// League
				try
				{
					// Once journey reaches nJourneys the season is over. The nested
					// changeState(18) first runs finishState for state 8, which removes any
					// window, soft keys and menu.
					if (competitionDbInfo != null && competitionDbInfo.journey == competitionDbInfo.nJourneys)
					{
						// End championship
						if (engineCanvas.mm != null)
						{
							engineCanvas.mm.start(2, 1); // Fanfarria de final
						}

						leagueFinalState = 0;
						leagueFinalMenu_currentOption = 0;
						changeState(18);
						return;
					}
					else
					{
						// League state machine
						switch (leagueState)
						{
							case 0:
								// Select a team
								canvas.paintAll = false;

								// Loads teams and the league, then sends the player to team
								// selection. next_stateId = 8 brings the forward key back here,
								// where leagueState is now 1.
								loadTeams(db_fileName);
								db.initCompetition("1d_league.bin", db_leagueKey);
								competitionDbInfo = (leagueDb)db.competition;

								leagueState++;
								leagueMenu_currentOption = 0;
								unselectableTeamId = -1;
								selectTeam_headerTitle = getText(21 /*ELIGE TU EQUIPO*/);
								next_stateId = stateId;
								changeState(5);
								return;

							case 1:
								// Show New Championship info after Team Selection
								if (selectedTeamId == -1)
								{
									// Return to main menu, user press back on Team Selection
									changeState(0); 
									return;
								}

								setMyTeam(selectedTeamId);

								myHeader.changeContent(1, getText(15));

								// Rows are wrapped at 92 px, the inner width of the fixed info
								// window (110 - 9 - 9).
								guiHypertext.append(getTextInRows(getText(getText(23 /*RESUMEN PARA LA TEMPORADA DE X*/, competitionDbInfo.championshipName), db.myTeam.name), sfont, 92));
								guiHypertext.appendLn();
								guiHypertext.append(getTextInRows(competitionDbInfo.championshipComment, sfont, 92));
								guiHypertext.appendLn();
								guiHypertext.append(getTextInRows(getText(24 /*OBJETIVO:X*/, getTargetText()), sfont, 92));
								guiHypertext.append(mfont);
								guiHypertext.appendLn();
								guiHypertext.append(getText(28 /*SUERTE!*/));
								createInfoWindow(getText(22), guiHypertext.getHText());
								setSoftKeyForward();
								break;

							case 2:
								// Main Menu Championship
								myMenu = new guiMenu(this, -1, 0, new String[] { getText(19 /*LIGA*/),
																							   getText(3 /*TACTICAS*/),
																							   getText(18 /*SIGUIENTE PARTIDO*/),
																							   getText(0), /*OPCIONES*/
																							   getText(1), /*AYUDA*/ }, getImage(7 /*Dialog Sel*/));
								myMenu.optionsColor = 0;
								myMenu.optionsColorSelected = 0;

								// Sets the opponent, home or away side and the journey header
								// before the menu is shown.
								initJourney(competitionDbInfo.journey);

								myMenu.currentOptionId = leagueMenu_currentOption;
								myMenu.setPosition(64, 84, 3);
								myMenu.in();

								setSoftKeyBack();
								break;

							// Reached after a saved league is loaded from the main menu, with the
							// cursor reset to the first option.
							case 4:
								// Show continue championship info
								leagueMenu_currentOption = 0;
								myHeader.changeContent(1, competitionDbInfo.championshipName);
								guiHypertext.append(getTextInRows(getText(getText(getText(30 /*RESUMEN PARA LA TEMPORADA X*/, competitionDbInfo.championshipName), competitionDbInfo.journey + 1 + ""), db.myTeam.name), sfont, 92));
								guiHypertext.appendLn();
								guiHypertext.append(getTextInRows(competitionDbInfo.championshipComment, sfont, 92));
								guiHypertext.appendLn();
								guiHypertext.append(getTextInRows(getText(24 /*OBJETIVO:X*/, getTargetText()), sfont, 92));
								guiHypertext.append(mfont);
								guiHypertext.appendLn();
								guiHypertext.append(getText(28 /*SUERTE!*/));
								createInfoWindow(getText(29 /*TEMPORADA OBJETIVO*/), guiHypertext.getHText());
								setSoftKeyForward();
								break;
						}
					}
				}
				catch (Exception e)
				{
				}
				break;

			case 10: // Clasificacion
				myHeader.changeContent(1, getText(19));
					
				myMenu = new guiMenu(this, -1, 0, competitionDbInfo.getClassificationTableDatas(), getImage(7), 112, 0, 0);
				myMenu.optionsColor = 0;
				myMenu.optionsColorSelected = 0;

				// position is the team's 0-based row in the table, so the player's own row starts
				// selected and is scrolled into view.
				myMenu.currentOptionId = competitionDbInfo.teamsChampionshipInfo[db.myTeamId].position;
				myMenu.ensureCurrentOptionVisibility();

				myMenu.setPosition(64, 88, 3);
				myMenu.in();

				setSoftKeyBack();
				break;

			case 12:
				// Goals of -1 draw both shields with a dash instead of a score, 44 px down, above
				// the match-length window.
				drawMatchResult(prevMatch_title, -1, -1, 44);

				createWindow(12, 86, 102, 57, null);

				myMenu = new guiMenu(this, -1, 0, new String[] { getText(43 /*HEMOS JUGADO...*/ ) },
																				  new String[][] { new String[] {getText(44 /*3*/),
																								getText(45 /*5*/),
																								getText(46 /*7*/),
																								getText(47 /*10*/),
																								getText(48 /*15*/)}
																				}, getImage(7 /*Dialog Sel*/), 32, 0, 0);
				fixMenuInWindows();
				// finishState reads this variant back into prevMatch_matchLong before the window
				// is removed.
				myMenu.setOptionVariant(0, prevMatch_matchLong);
				myMenu.in();
				addWindowContent(myMenu);

				setSoftKeyBack();
				setSoftKeyForward();
				break;

			case 13:
				// Page 0 shows the pitch description; tick shows the match-setup page next and
				// starts the match on the following press.
				prevMatchState = 0;

				guiHypertext.append(mfont);
				guiHypertext.appendDesc(getHTextDesc(3 /*TERRENO DE JUEGO*/), 92);
				createInfoWindow(getText(63 /*PARTIDO*/), guiHypertext.getHText());
				setSoftKeyForward();
				break;

			case 14:
				// Showing match result

				switch (match_rc)
				{
					case 0:
						// Play championship journey and show result
						if (journeyUpdated == false)
						{
							// Applies the stored goals to the table and advances to the next
							// journey.
							competitionDbInfo.playJourney(this, localTeamMatchResultInfo_goals, visitorTeamMatchResultInfo_goals);
							competitionDbInfo.journey++;
							journeyUpdated = true;
						}

						drawMatchResult(getText(20 /*SITUACION ACTUAL*/), localTeamMatchResultInfo_goals, visitorTeamMatchResultInfo_goals, 70);

						setSoftKeyForward();
						break;

					case 1:
						// Match canceled
						exitMenuType = EXIT_MENU_2OPTIONS;
						changeState(19);
						return;
				}
				break;

			case 18: // Final de Liga
				myHeader.changeContent(1, getText(31));

				switch (leagueFinalState)
				{
					case 0:
						// position is 0-based, so it is printed +1. It counts as a success when it
						// is at or above the target cache: with cache 3, a fourth place (position
						// 3) still gets the congratulations window.
						byte position = competitionDbInfo.teamsChampionshipInfo[db.myTeamId].position;
						guiHypertext.append(getTextInRows(getText(getText(32 /*TEMPORADA TERMINADA OBJETIVO X*/, getTargetText()),  position + 1 + ""), sfont, 92));
						guiHypertext.appendLn();
						if (position <= db.myTeam.cache)
							guiHypertext.append(getTextInRows(getText(33 /*ENHORABUENA*/), sfont, 92));
						guiHypertext.appendLn();
						guiHypertext.append(mfont);
						if (position > db.myTeam.cache)
							guiHypertext.append(getTextInRows(getText(35 /*ANIMO*/), mfont, 92));

						if (position <= db.myTeam.cache)
						{
							createInfoWindow(getText(33 /*ENHORABUENA*/), guiHypertext.getHText());
						}
						else
						{
							createInfoWindow(getText(34 /*ESO HA IDO FATAL...*/), guiHypertext.getHText());
						}
						break;

					case 1:
						// Classification table
						createWindow(19, 48, 89, 72, getText(0));

						myMenu = new guiMenu(this, -1, 0, new String[] { getText(19)}, getImage(7), 40, 0, 0);
						myMenu.setPosition(64, currentWindowY + 10 + 10 + 8, 17);
						myMenu.currentOptionId = leagueFinalMenu_currentOption;
						myMenu.in();
						addWindowContent(myMenu);
						break;
				}
				setSoftKeyForward();
				break;

			case 19:
				font f = sfont;
				String[][] options = new String[][] { new String[] { getText(9 /*GUARDAR Y SALIR*/), getText(10/*SALIR*/), getText(11/*CONTINUAR*/)},
													  new String[] { getText(9 /*GUARDAR Y SALIR*/), getText(10/*SALIR*/)}
													};
				// Wraps text 8 to 88 px and sizes the box to fit the title, one row per option at
				// the selection image height, and 26 px of margins.
				String[] title = getTextInRows(8, f, 88);

				int boxH = f.getTextHeight(title) + options[exitMenuType].length * getImage(7).getHeight() + 8 + 9 + 9;

				// Centres the box on y 85: with boxH 100 the window starts at 85 - 50 = 35.
				createWindow(12, 85 - (boxH >> 1), 102, boxH, null);
				addWindowContent(new guiHypertext(this, -1, currentWindowX + 7, currentWindowY + 9, currentWindowW - 7 - 7, currentWindowH - 9 - 9, 17, 0, new Object[] { f, title }));
				
				myMenu = new guiMenu(this, -1, 0, options[exitMenuType], getImage(7));
				myMenu.setPosition(64, currentWindowY + currentWindowH - myMenu.height - 9, 17);
				myMenu.in();
				addWindowContent(myMenu);
				break;

			case 26:
				// Centres the window on the 128x160 screen: the 96x62 normal message lands at x
				// 16, y 49.
				createWindow((128 - messageWindow_w)  >> 1, (160 - messageWindow_h) >> 1, messageWindow_w, messageWindow_h, messageTitle);

				guiHypertext myHypertext = new guiHypertext(this, -1, currentWindowX + messageWindowBorder_w, currentWindowY + messageWindowBorder_h, currentWindowW - messageWindowBorder_w - messageWindowBorder_w, currentWindowH - messageWindowBorder_h - messageWindowBorder_h, 17, 0, messageContent);
				myHypertext.adjustDims();
				addWindowContent(myHypertext);

				setSoftKeyForward();
				break;
		}
		canvas.paintAll = true;
		System.gc();
	}

	/**
	 * Tears down what initState built for the current stateId. Case 8 falls through into the menu
	 * removal of case 0, case 2 into the window removal of cases 3 and 4, and case 18 into case
	 * 19.
	 */
	private void finishState()
	{
		System.gc();
		switch (stateId)
		{
			case 8:
				removeWindow(true);
				removeSoftKeyForward();
				removeSoftKeyBack();

			case 0:
				removeMenu();
				break;

			case 2:
				// Read before removeMenu, which discards the menu holding the chosen variants.
				sound = myMenu.getOptionVariant(0);
				volume = myMenu.getOptionVariant(1);
				removeMenu();

			case 3:
			case 4:
				removeWindow(true);
				removeSoftKeyForward();
				break;

			case 5:
				removeMenu();
				removeSoftKeyForward();
				removeSoftKeyBack();
				break;

			case 7:
				removeImages(9, 10);
				removeMenu();
				myRefreshBackground(true);
				break;

			case 10:
				removeMenu();
				removeWindow(true);
				removeSoftKeyBack();
				break;

			case 12:
				// Keeps the chosen match length; the next initState of state 12 preselects it.
				prevMatch_matchLong = myMenu.getOptionVariant(0);

				removeWindow(true);
				removeSoftKeyBack();
				removeSoftKeyForward();
				break;

			case 13:
				removeWindow(true);
				removeSoftKeyForward();
				break;

			case 14:
				myRefreshBackground(true);
				removeSoftKeyForward();
				break;

			case 18:
				removeSoftKeyForward();

			case 19:
				removeMenu();
				removeWindow(true);
				break;

			case 26:
				removeWindow(true);
				removeSoftKeyForward();
				messageTitle = null;
				messageContent = null;
				break;
		}
		System.gc();
	}

	/**
	 * Polls input for the current state and acts on the first control that returns an action of 0
	 * or more.
	 */
	public void tick()
	{
		int action;
		switch (stateId)
		{
			case 0: // Main menu
				action = myMenu.control();
				if (action >= 0)
				{
					// Only real selections update the remembered cursor.
					mainMenu_currentOption = myMenu.currentOptionId;
				}

				switch (action)
				{
					case 0:
						// Start new championship
						leagueState = 0;
						changeState(8);
						break;

					case 1:
						// Continue saved championship
						try
						{
							// Any case that does not break out of here falls to the message: a
							// missing record, or an exception while loading. The message then
							// returns to the main menu.
							DataInputStream dis = loadRecord("ch_LFP2009GAM");
							if (dis != null)
							{
								loadTeams(db_fileName);
								db.load(dis);
								competitionDbInfo = (leagueDb)db.competition;
								dis.close();
								dis = null;

								drawMyShieldInBackground();

								// leagueState 4 makes state 8 show the resumed-season summary.
								leagueState = 4;
								changeState(8);
								break;
							}
						}
						catch (Exception e)
						{
						}
						normalMessage(71, stateId);
						break;

					case 2:
						// Options
						changeState(2);
						break;

					case 3:
						// Help
						guiHypertext.appendDesc(getHTextDesc(1 /*AYUDA*/), 92);
						changeState(3);
						break;
					
					case 4:
						changeState(4);
						break;

					case 5: // Salir y exit <- Exit from game
						canvas.parent.destroyApp(false);
						break;
				}
				break;

			case 2: // Options
				windowContentControl();

				action = softKeyForward.control();
				if (action >= 0)
				{
					// Options can be opened from the main menu or the league menu, so the return
					// target is the recorded previous state.
					changeState(prev_stateId);
				}
				break;

			case 3: // Options info
				windowContentControl();

				action = softKeyForward.control();
				if (action >= 0)
				{
					changeState(prev_stateId);
				}
				break;

			case 4: // Options & help info
				windowContentControl();

				action = softKeyForward.control();
				if (action >= 0)
				{
					changeState(prev_stateId);
				}
				break;

			case 5: // Select a Team
				// Lets the player scroll through the team variants; the decision comes only from
				// the soft keys below.
				action = myMenu.control();
				
				action = softKeyForward.control();
				if (action >= 0)
				{
					selectedTeamId = myMenu.getOptionVariant(0);
					changeState(next_stateId);
					break;
				}

				action = softKeyBack.control();
				if (action >= 0)
				{
					// -1 tells league case 1 that the player backed out, which sends it to the
					// main menu.
					selectedTeamId = -1;
					changeState(prev_stateId);
					break;
				}
				break;

			case 7: // Tactics
				action = myMenu.control();
				if (action >= 0)
				{
					changeState(prev_stateId);
				}
				break;

			case 8: // League
				// Each menu action changes state and returns at once, so the later checks run only
				// when nothing was chosen.
				if (myMenu != null)
				{
					action = myMenu.control();
					if (action >= 0)
					{
						leagueMenu_currentOption = action;
					}

					switch (action)
					{
						case 0: // Ver clasificaciOn
							changeState(10);
							return;

						case 1: // Tactica
							changeState(7);
							return;

						case 2: // Siguiente Partido
							// Keeps leagueState at 2 so returning from the match shows the league
							// menu again. The header still holds the journey title, which becomes
							// the title of the match-length screen, and the result screen (14) is
							// set as the return point.
							leagueState = 2;

							prevMatch_title = (String)(myHeader.content[1]);
							prevMatch_returnState = 14;
							next_stateId = 13;
							journeyUpdated = false;
							changeState(12);
							return;

						case 3: // Options
							changeState(2);
							return;

						case 4: // Ayuda
							guiHypertext.appendDesc(getHTextDesc(2 /*AYUDA*/), 92);
							changeState(3);
							return;
					}
				}

				// On the summary pages the forward key switches to the league menu by rebuilding
				// state 8 through changeState(stateId).
				if (leagueState == 1 || leagueState == 4)
				{
					// Tick windows
					windowContentControl();

					// Continue
					action = softKeyForward.control();
					if (action >= 0)
					{
						leagueState = 2;
						changeState(stateId);
						return;
					}
				}

				if (softKeyBack != null)
				{
					// Exit from League
					action = softKeyBack.control();
					if (action >= 0)
					{
						// Remove Menu
						leagueMenu_currentOption = myMenu.currentOptionId;
						removeMenu();

						// Change to Exit Menu state
						leagueState = 2;
						removeSoftKeyBack();
						exitMenuType = EXIT_MENU_3OPTIONS;
						changeState(19);
						return;
					}
				}
				break;

			case 10: // Classification
				myMenu.control();

				// Back
				action = softKeyBack.control();
				if (action >= 0)
				{
					changeState(prev_stateId);
					return;
				}
				break;

			case 12: // Matchs Selection
				// Tick windows
				windowContentControl();

				// Back
				action = softKeyBack.control();
				if (action >= 0)
				{
					changeState(prev_stateId);
					break;
				}

				// Accept
				action = softKeyForward.control();
				if (action >= 0)
				{
					changeState(next_stateId);
					break;
				}
				break;

			case 13: // Prev match information
				// Tick windows
				windowContentControl();

				// Next info page or start match
				action = softKeyForward.control();
				if (action >= 0)
				{
					if (prevMatchState == 0)
					{
						prevMatchState++;
						removeWindow(true);
						guiHypertext.appendDesc(getHTextDesc(5 /*PROGRAMAR PARTIDO*/), 92);
						createInfoWindow(getText(63 /*PARTIDO*/), guiHypertext.getHText());
					}
					else
					{
						// Slot 3 of canvas.states is used as the match state. With
						// myTeam_localOrVisitor 0 the player's team plays at home, otherwise the
						// ids and the 0/1 arguments swap. The length is
						// matchLongs[prevMatch_matchLong], for example index 2 gives 7.
						match myMatch = ((match)canvas.states[3]);
						if (db.myTeam_localOrVisitor == 0)
						{
							myMatch.playMatch(db.myTeamId,
										   	  opponentTeamId,
											  0,
											  1,
											  matchLongs[prevMatch_matchLong]);
						}
						else
						{
							myMatch.playMatch(opponentTeamId,
										  	  db.myTeamId,
										  	  1,
										  	  0,
										  	  matchLongs[prevMatch_matchLong]);
						}

						// prevMatch_returnState was set to 14 when the match was chosen, so the
						// journey result follows the match.
						call(3, prevMatch_returnState);
					}
				}
				break;

			case 14: // Journey result
				// Accept
				action = softKeyForward.control();
				if (action >= 0)
				{
					changeState(8 /*LIGA*/);
					return;
				}
				break;

			case 18: // End championship
				switch (leagueFinalState)
				{
					case 0:
						windowContentControl();
						action = softKeyForward.control();
						if (action >= 0)
						{
							// Moves to the final menu page by rebuilding the same state.
							leagueFinalState++;
							changeState(stateId);
							return;
						}
						break;

					case 1:
						action = myMenu.control();
						if (action >= 0)
						{
							leagueFinalMenu_currentOption = myMenu.currentOptionId;
							switch (action)
							{
								case 0:
									// Classification Table
									changeState(10);
									return;
							}
						}

						action = softKeyForward.control();
						if (action >= 0)
						{
							changeState(0);
							return;
						}
						break;
				}
				break;

			case 19: // Exit/Save and Exit
				action = myMenu.control();
				switch (action)
				{
					case 0:
						// Save
						boolean correctSave = false;
						// Serializes db into memory and writes it as one record. Both streams are
						// closed in finally, and close failures are ignored.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
						try
						{
							db.save(dos);
							correctSave = saveRecord("ch_LFP2009GAM", baos.toByteArray());
						}
						catch (Exception e)
						{
						}
						finally
						{
							try
							{
								baos.close();
							}
							catch (Exception e)
							{
							}
							baos = null;

							try
							{
								dos.close();
							}
							catch (Exception e)
							{
							}
							dos = null;
						}

						// On failure the error message returns to the main menu; on success
						// execution falls into case 1 and exits to the main menu.
						if (!correctSave)
						{
							normalMessage(72 /*GARRAFALES ERRORES..*/, 0);
							break;
						}

					case 1:
						// Exit
						changeState(0);
						break;

					case 2:
						// Cancel
						changeState(8 /*Liga*/);
						break;
				}
				break;

			case 26:
				action = softKeyForward.control();
				if (action >= 0)
				{
					changeState(message_returnState);
				}
				break;
		}
	}

	/**
	 * Passing the current stateId rebuilds the state in place; prev_stateId then equals that same
	 * id.
	 */
	private void changeState(int new_stateId)
	{
		finishState();
		prev_stateId = stateId;
		initState(new_stateId);
	}

	/**
	 * Receives events from gui objects. In options, sound toggles on event 1 and volume applies at
	 * once. In tactics, the chosen option becomes the team's tactic and the field diagram is
	 * redrawn.
	 */
	public void actionCallback(guiObject object, int event)
	{
		switch (stateId)
		{
			case 2: // Options
				int vol;
				switch (myMenu.currentOptionId)
				{
					case 0:
						// Sound
						if (event == 1)
						{
							if (engineCanvas.mm != null)
							{
								engineCanvas.mm.on_off();
							}
						}
						break;

					case 1:
						// Volume
						vol = myMenu.getOptionVariant(myMenu.currentOptionId);
						if (engineCanvas.mm != null)
						{
							engineCanvas.mm.setVolume((vol + 1) * 10);
						}
						break;
				}
				break;

			case 7: // Tactics
				db.myTeam.tactic = (byte)((guiMenu)object).currentOptionId;
				drawTacticPos(87, tactic_campoY, gBackgroundBuffer);
				break;
		}
	}

	private void setMyTeam(int new_teamId)
	{
		db.setMyTeam(new_teamId);
		drawMyShieldInBackground();
	}

	private void setOpponent(int newOpponentTeamId)
	{
		opponentTeamId = newOpponentTeamId;
		opponentTeam = db.teams[opponentTeamId];
	}

	private void drawMyShieldInBackground()
	{
		// Needs a chosen team; with myTeamId below 0, or no sprite bank in slot 4, nothing is
		// drawn.
		if (db != null && db.myTeamId >= 0)
		{
			wNativeSpriteBank sb = (wNativeSpriteBank)wSpriteBank.banks[4];
			if (sb != null)
			{
				// Coordinates are passed shifted left by 10, the same form drawMatchResult uses,
				// so this draws the shield frame myTeamId at pixel 5,1.
				sb.draw(
						(5 << 10),
						(1 << 10),
						db.myTeamId,
						0,
						gBackgroundBuffer);

				canvas.paintAll = true;
			}
		}
	}

	private void myRefreshBackground(boolean paint)
	{
		// Backgound
		refreshBackground(paint);

		// My Shield if is needed
		drawMyShieldInBackground();
	}

	/**
	 * Builds the season goal from the team's cache. 0 means winning the league. A value below
	 * three quarters of the team count (integer division) means the cup place cache+1, so with 20
	 * teams the limit is 15 and a cache of 4 shows place 5. Anything else means avoiding
	 * relegation.
	 */
	private String getTargetText()
	{
		byte myCache = db.myTeam.cache;
		String auxString;
		if (myCache == 0)
		{
			// Ganar
			auxString = getText(25 /*GANAR*/);
		}
		else if (myCache < ((db.nTeams >> 2) * 3))
		{
			// Copa Europa
			auxString = getText(26 /*COPA DE EUROPA,POSICION*/, (myCache + 1) + "");
		}
		else
		{
			// Descenso
			auxString = 	getText(27); /*DESCENSO*/
		}
		return auxString;
	}

	private void drawMatchResult(String headerTitle, int localTeamGoals, int visitorTeamGoals, int screenY)
	{
		if (headerTitle != null)
		{
			myHeader.changeContent(1, headerTitle);
		}

		setViewPort(0, 0, 128, 160);

		int localTeamX;
		int visitorTeamX;

		wNativeSpriteBank sb =((wNativeSpriteBank)wSpriteBank.banks[4]);
		int shieldW = sb.totalW >> 1;
		int shieldH = sb.totalH >> 1;

		// -1 selects the unplayed layout: a 25 px dash between shields at 32 and 96. A played
		// match prints both goals around a 3 px dash instead.
		if (localTeamGoals == -1)
		{
			localTeamX = 32;
			visitorTeamX = 96;

			// Match not played
			drawHorizontalLine(gBackgroundBuffer, localTeamX + 19, screenY, 25, 1);
		}
		else
		{
			localTeamX = 30;
			visitorTeamX = 97;

			// Match Result
			drawHorizontalLine(gBackgroundBuffer, localTeamX + 32, screenY, 3, 1);
			lfont.print(localTeamGoals+"", localTeamX + 26, screenY, 3, false, gBackgroundBuffer, 0);
			lfont.print(visitorTeamGoals + "", localTeamX + 41, screenY, 3, false, gBackgroundBuffer);
		}

		// When the player is the visitor the x positions swap, so the player's shield appears on
		// the away side.
		if (db.myTeam_localOrVisitor != 0)
		{
			int tmp = localTeamX;
			localTeamX = visitorTeamX;
			visitorTeamX = tmp;
		}

		fullClip(gBackgroundBuffer);
		// Shields sit 2 px above screenY and the abbreviations print 2*shieldH+5 lower, at the
		// original screenY + shieldH + 3.
		screenY = screenY - shieldH - 2;
		sb.draw(
				(localTeamX - shieldW) << 10,
				(screenY) << 10,
				db.myTeamId,
				0,
				gBackgroundBuffer);
		sb.draw(
				(visitorTeamX - shieldW) << 10,
				(screenY) << 10,
				opponentTeamId,
				0,
				gBackgroundBuffer);

		screenY += (shieldH << 1) + 5;
		lfont.print(db.myTeam.abbreviation,
				localTeamX,
				screenY,
				17,
				false,
				gBackgroundBuffer,
				0);
		lfont.print(opponentTeam.abbreviation,
				visitorTeamX,
				screenY,
				17,
				false,
				gBackgroundBuffer);
	}

	private void initJourney(int journey)
	{
		competitionDbInfo.initJourney(journey);
		setOpponent(competitionDbInfo.getOpponentId());

		// The cast to byte assumes team ids fit in a byte.
		db.myTeam_localOrVisitor = competitionDbInfo.getLocalOrVisitor((byte)db.myTeamId);

		myHeader.changeContent(1, getText(5 /*JORNADA X*/, (competitionDbInfo.journey + 1) + ""));
	}

	private String getJourneyText(int journey)
	{
		return getText(5 /*JORNADA X*/, journey + "");
	}

	private void normalMessage(int text_Index, int returnState)
	{
		normalMessage(getText(text_Index), returnState);
	}

	private void normalMessage(String msg, int returnState)
	{
		messageType = NORMAL_MESSAGE;

		messageWindow_w = 96;
		messageWindow_h = 62;
		messageWindowBorder_w = 7;
		messageWindowBorder_h = 8;
		messageTitle = null;
		// Text wraps to the window width minus both borders: 96 - 7 - 7 = 82 px.
		messageContent = new Object[] { mfont, getTextInRows(msg, mfont, messageWindow_w - messageWindowBorder_w - messageWindowBorder_w) };
		message_returnState = returnState;

		changeState(26);
	}

	/**
	 * Creates optionDescriptionText && optionDescriptionWinW
	 */
	private void createOptionsDescription()
	{
		// The description area starts 8 px below the menu, which starts 28 px below the window
		// top, and leaves 8 px at the bottom. The separator is centred and half the window wide: a
		// 112 px window gives a 56 px line starting 28 px in.
		optionDescriptionWinW = currentWindowW - 19;
		optionDescriptionText = new guiHypertext(this,
												 -1,
												 currentWindowX + 9,
												 currentWindowY + 10 + 10 + 8 + myMenu.height + 8,
												 optionDescriptionWinW,
												 currentWindowH - 10 - 10 - 8 - myMenu.height - 8 - 8,
												 17,
												 0,
												 new Object[] { null });

		drawHorizontalLine(gBackgroundBuffer, currentWindowX + ((currentWindowW * 25) / 100), currentWindowY + 10 + 10 + 8 + myMenu.height + 4, (currentWindowW * 50) / 100, 1);
	}

	private void updateOptionDescription(String newDescription)
	{
		optionDescriptionText.changeContent(0, getTextInRows(newDescription, sfont, optionDescriptionWinW));
		optionDescriptionText.updateDims();
		canvas.paintAll = true;
	}

	private void fixMenuInWindows()
	{
		myMenu.setPosition(currentWindowX + (currentWindowW >> 1), currentWindowY + (currentWindowH >> 1), 3);
	}

	private void createWindow(int x, int y, int w, int h, String title)
	{
		// Registers the bounds in the base state, then paints the frame into the background
		// buffer, where it stays until the background is refreshed. The frame gets the title and a
		// width parameter of 80% of w.
		super.createWindow(x, y, w, h);
		guiWindow.drawWindow(x, y, w, h, title, (w * 80) / 100, -16047815, -14461817, gBackgroundBuffer);
	}

	private void createFixToScreenWindow(String title)
	{
		createWindow(9, 24, 110, 120, title);
	}

	private void createInfoWindow(String title, Object[] content)
	{
		createFixToScreenWindow(title);
		// Text area inset 9 px on each side, 32 px from the top and 12 px from the bottom; in the
		// 110 px window this gives the 92 px width used when wrapping text.
		addWindowContent(new guiHypertext(this,
												  -1,
												  currentWindowX + 9,
												  currentWindowY + 20 + 12,
												  currentWindowW - 9 - 9,
												  currentWindowH - 20 - 12 - 12,
												  17,
												  0,
												  content));
	}

	private void createOptionInfoWindow(Object[] content)
	{
		createInfoWindow((String)myHeader.content[1], content);
	}

	private void addWindowContent(guiObject go)
	{
		myWinContent.addElement(go);
	}

	private void removeWindow(boolean paint)
	{
		int n = myWinContent.size();
		for (int i = 0; i < n; i++)
		{
			((guiObject)myWinContent.elementAt(i)).remove();
		}
		myWinContent.removeAllElements();

		if (paint)
		{
			// Repainting the background erases the frame drawn by createWindow and puts the
			// player's shield back.
			myRefreshBackground(true);
		}
	}

	private void windowContentControl()
	{
		int n = myWinContent.size();
		for (int i = 0; i < n; i++)
		{
			((guiObject)myWinContent.elementAt(i)).control();
		}
	}

	private void setSoftKeyBack()
	{
		// Slot 0 is the back key and slot 1 the forward key; each state creates only the keys its
		// tick polls.
		softKeyBack = new guiSoftKey(this, 0, getImage(5));
	}

	private void removeSoftKeyBack()
	{
		if (softKeyBack != null)
		{
			softKeyBack.remove();
			softKeyBack = null;
		}
	}

	private void setSoftKeyForward()
	{
		softKeyForward = new guiSoftKey(this, 1, getImage(6));
	}

	private void removeSoftKeyForward()
	{
		if (softKeyForward != null)
		{
			softKeyForward.remove();
			softKeyForward = null;
		}
	}

	private void initHeader()
	{
		// The header's second item is the title slot; states replace it with changeContent(1, ...)
		// and read it back through content[1].
		myHeader = new guiHypertext(this, -1, 33, 5, 89, lfont.getHeight(), 20, 1, new Object[] { lfont, getText(13) });
	}

	private void removeHeader()
	{
		if (myHeader != null)
		{
			myHeader.remove();
			myHeader = null;
		}
	}

	/**
	 * Entry point of this state. The first call creates db and sets slot 2 of canvas.states to its
	 * state 0. Every call rebuilds the background, fonts, images, texts and header before
	 * initState, since initState writes to the header.
	 */
	public void init() throws Exception
	{
		super.init();

		canvas.paintAll = false;

		if (initialized == false)
		{
			db = new db(true);
			team._loadTacticsPos();
			stadium._init();

			canvas.states[2].setNewState(0);

			initialized = true;
		}

		initBackground("bg");

		refreshBackground(false);

		switch (stateId)
		{
			// A league already running needs its shields back when re-entered in these states.
			case 8:
			case 14:
				loadShields();
				break;
		}

		drawMyShieldInBackground();

		// Init fonts
		font f = new font(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 13, 0x3000);
		lfont = f;
		mfont = f;
		sfont = f;

		lfont.marginY = 1;

		loadImages(5, 8);

		guiTable.createTilesImage(sfont.getHeight(), sfont.getHeight(), tableColors1, tableColors2);

		init_specific_texts(1);

		initHeader();

		team._loadTacticsPos();
		initState(stateId);

		if (engineCanvas.mm != null)
		{
			engineCanvas.mm.stopAll();
			engineCanvas.mm.start(1, 0);
		}
	}

	/**
	 * Releases what init created, plus any menu, window and soft keys still open. db is kept, so a
	 * league survives the switch to another state.
	 */
	public void finish()
	{
		if (engineCanvas.mm != null)
		{
			engineCanvas.mm.stopAll();
		}
		
		super.finish();

		guiObjects.removeAllElements();

		removeHeader();
		removeMenu();
		removeWindow(false);

		removeSoftKeyBack();
		removeSoftKeyForward();

		optionDescriptionText = null;

		messageContent = null;

		selectTeam_headerTitle = null;

		mfont = null;
		lfont = null;

		specific_asciiTexts = null;

		finishBackground();

		removeImages(5, 8);
		guiTable.removeTilesImage();

		System.gc();
	}
}
