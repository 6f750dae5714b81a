/*
 * Keeps one side's match state and drives its players frame by frame. The formation tables are
 * static and shared: they are read once from the "tconst.bin" resource, and each team scales them
 * into its own myTacticsPos rows. cambiaComportamiento switches the team into a mode and does that
 * mode's one-time setup. tick then runs that mode each frame: it updates possession from the
 * ball's last player, runs the mode's control logic, calls preTick on every player, recomputes
 * tactical targets and ball distances, and then ticks each player. The static world, ball,
 * scoreboard, match and layer references must be assigned before _init and before any team is
 * built, and _finish clears them again.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class team extends gameObject
{
	/**
	 * The first index is 11 - playersCount and the second is the tactic. Each entry is a byte
	 * array whose first four values choose rows in def_tacticsPos, med_tacticsPos, del_tacticsPos
	 * and med_del_tacticsPos.
	 */
	static byte[][][] tacticsPos;
	/**
	 * Indexed by the playerID passed to getTacticFormacion. Its two values are always the first
	 * pair written into that formation row.
	 */
	static byte[][] port_tacticsPos;
	static byte[][][] def_tacticsPos;
	static byte[][][] med_tacticsPos;
	static byte[][][] del_tacticsPos;
	static byte[][][] med_del_tacticsPos;

	/**
	 * The row is chosen by possession (0 or 1) and the column by ballZone (0 to 4). Each value is
	 * a row index into myTacticsPos, so with possession 0 and ballZone 1 the team uses row 2.
	 */
	public static final int[][] myTacticVariantsIndex = new int[][] { {0, 2, 3, 4, 6}, {0, 1, 3, 5, 6} };
	/**
	 * Indexed by controlMode, so the pause after placing the ball is 4 frames for mode 0 and 27
	 * frames for mode 1.
	 */
	private static final int[] saque_pauses = {4, 27};

	static world myWorld;
	static ball balon;
	static scoreboard marcador;
	static match encuentro;
	static wLayer topLayer;
	static wLayer bottomLayer;
	static wLayer shadowLayer;

	/**
	 * The mode set by cambiaComportamiento. tick and getMyTacticPos both switch on it, and values
	 * with no case do nothing.
	 */
	int comportamiento;
	int actionFrame;
	int actionFrame2;
	int actionFrame3;
	int actionState;
	int changes_actionState;
	int changes_actionFrame;
	int changes_actionFrame2;
	teamsDb db;
	team opponent;
	int nPlayers;
	/**
	 * Always has 11 slots. Loops only touch the first nPlayers, and slot 0 is the goalkeeper.
	 */
	player players[] = new player[11];
	
	/**
	 * 0 selects the key-driven path (userControl, indicator layers, setControl). Any other value
	 * takes the cpuControl path.
	 */
	int controlMode;

	// control vars
	int local;
	/**
	 * Used as a sign on z: tactic z values, the ground-height constants and ball depth are all
	 * multiplied by it. changeGround negates it.
	 */
	int ground;
	int goalId;
	int equipacion;
	/**
	 * 1 while the ball's last player belongs to this team, otherwise 0. tick recomputes it at the
	 * start of each frame.
	 */
	int possession;
	int possessionCount;
	/**
	 * Ranges from 0 to 4 and is set in getMyTacticPosRadix. tick reads it before it is recomputed,
	 * so the warning sound uses the previous frame's zone.
	 */
	int ballZone;
	int myTacticPos;
	/**
	 * Row r is filled by getTacticFormacion with playerID r. Within a row, player i's x sits at
	 * index 2i and its unsigned z at 2i+1, which limits a row to 11 players.
	 */
	short[][] myTacticsPos = new short[11][22];
	int player_saque_carrerrilla_x;
	int player_saque_carrerrilla_z;
	int ball_saque_x;
	int saque_angle;
	int corner_dir;
	int controlPlayerRetroceso_pasesCount;
	int playerToBallID;
	player possessionPlayer;
	player controlPlayer;
	player old_controlPlayer;
	/**
	 * After each change of control player this is set 5 frames ahead. Until then mode 0 will not
	 * hand control to the player nearest the ball.
	 */
	int controlPlayerFrame = 0;
	/**
	 * True only while tick runs the mode switch. It is cleared before preTick and the player
	 * ticks.
	 */
	boolean animsOneFrameLess;
	/**
	 * Counts playing frames with possession and is reset to 0 only by comportamiento 18.
	 */
	int totalPossessionCount;
	int matchInfo_goals;

	// temporal vars
	int punto_celebracion_x;
	int punto_celebracion_z;
	int saque_pos_x;
	int saque_pos_z;
	int saque_min_time;
	int myGROUND_HEIGHT2;
	int myGROUND_PENALTY_POINT_Z;
	int finalTourAngle;
	int[] finalTourAnims;

	/**
	 * When zero or positive, it replaces the ball-derived depth for one call of
	 * getMyTacticPosRadix, which then resets it to -1.
	 */
	int precalculated_ballPos;
	/**
	 * Set for both teams by comportamiento 5. Modes 5 and 12 copy it into precalculated_ballPos
	 * every frame.
	 */
	int precalculated_ballPos_inFoul;

	/**
	 * Equals 61440. It is the largest angular distance getPasePlayer accepts for a pass target.
	 */
	int paseMaxAngleDis = ((180<<10)/3);

	/**
	 * Kept in [-100000, 100000] by updatePrisa and mapped to other ranges by getPrisa.
	 */
	private int prisa;
	
	/**
	 * myWorld must already be set. Layers 2, 1 and 0 become the top, bottom and shadow layers that
	 * the indicator and player code write to.
	 */
	public static void _init() throws IOException
	{
		topLayer = myWorld.getLayer(2);
		bottomLayer = myWorld.getLayer(1);
		shadowLayer = myWorld.getLayer(0);
	}

	/**
	 * Runs only while tacticsPos is null, so the tables are read once and shared by every team.
	 * The reads must follow the file layout: a count plus matrices for tacticsPos, one port
	 * matrix, then a count plus matrices for def, med, del and med_del in that order.
	 */
	public static void _loadTacticsPos() throws IOException
	{
		if(tacticsPos == null)
		{
		DataInputStream stream = new DataInputStream(getInputStream("tconst.bin"));
		int size = stream.readUnsignedShort();
		tacticsPos = new byte[size][][];
		for(int i = 0; i < size; i++) {
			tacticsPos[i] = (byte[][])readObject(RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, stream);
		}

		port_tacticsPos = (byte[][])readObject(RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, stream);

		size = stream.readUnsignedShort();
		def_tacticsPos = new byte[size][][];
		for(int i = 0; i < size; i++) {
			def_tacticsPos[i] = (byte[][])readObject(RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, stream);
		}

		size = stream.readUnsignedShort();
		med_tacticsPos = new byte[size][][];
		for(int i = 0; i < size; i++) {
			med_tacticsPos[i] = (byte[][])readObject(RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, stream);
		}

		size = stream.readUnsignedShort();
		del_tacticsPos = new byte[size][][];
		for(int i = 0; i < size; i++) {
			del_tacticsPos[i] = (byte[][])readObject(RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, stream);
		}

		size = stream.readUnsignedShort();
		med_del_tacticsPos = new byte[size][][];
		for(int i = 0; i < size; i++) {
			med_del_tacticsPos[i] = (byte[][])readObject(RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, stream);
		}
		stream.close();
		}
	}

	/**
	 * Only the scene references are cleared. The tactic tables stay loaded, so a later
	 * _loadTacticsPos call will not read the file again.
	 */
	public static void _finish()
	{
		myWorld = null;
		balon = null;
		marcador = null;
		encuentro = null;
		topLayer = null;
		bottomLayer = null;
		shadowLayer = null;
	}

	/**
	 * With scale 32768 every table byte is multiplied by 32: a byte of 10 becomes 320 and -5
	 * becomes -160. The player count and the db tactic choose which table rows are used.
	 */
	public void updateTacticFormacion()
	{
		for(int i = 0; i < 11; i++)
			getTacticFormacion(nPlayers, db.tactic, i, myTacticsPos[i], 32768);
	}

	/**
	 * Builds one formation row into dst. tacticParts comes from tacticsPos[11 -
	 * playersCount][tactic], so 11 players selects index 0. It writes the port pair, then the def
	 * part, then either the med_del part (playerID 9 or above, row playerID - 9) or the med and
	 * del parts. Each byte v becomes (v * scale) >> 10. dst must have room for all the parts or an
	 * index exception is thrown.
	 */
	public static void getTacticFormacion(int playersCount, int tactic, int playerID, short dst[], int scale)
	{
		byte[] tacticParts = tacticsPos[11 - playersCount][tactic];

		/* load posiciones tabla */
		int h = 0;
		dst[h++] = (short)((port_tacticsPos[playerID][0] * scale) >> 10);
		dst[h++] = (short)((port_tacticsPos[playerID][1] * scale) >> 10);

		byte[] partPos = def_tacticsPos[tacticParts[0]][playerID];
		for(int i = 0; i < partPos.length; i++) {
			dst[h++] = (short)((partPos[i] * scale) >> 10);
		}
		if(playerID >= 9) {
			byte[] medDelPos = med_del_tacticsPos[tacticParts[3]][playerID-9];
			for(int i = 0; i < medDelPos.length; i++) {
				dst[h++] = (short)((medDelPos[i] * scale) >> 10);
			}
		} else {
			partPos = med_tacticsPos[tacticParts[1]][playerID];
			for(int i = 0; i < partPos.length; i++) {
				dst[h++] = (short)((partPos[i] * scale) >> 10);
			}
			partPos = del_tacticsPos[tacticParts[2]][playerID];
			for(int i = 0; i < partPos.length; i++) {
				dst[h++] = (short)((partPos[i] * scale) >> 10);
			}
		}
    }

	/**
	 * nPlayers must be 11 before updateTacticFormacion, because getTacticFormacion selects its
	 * table with it. The players array is still empty here, so initPlayers has to be called before
	 * the team is ticked.
	 */
	public team(int controlMode, teamsDb db, int ground, int local)
	{
		this.controlMode = controlMode;
		this.db = db;
		this.local = local;
		nPlayers = 11;
		updateTacticFormacion();
		setGround(ground);
	}

	/**
	 * goalId is 0 only when ground is -1; any other value gives 1. The two ground constants are
	 * multiplied by ground, so their sign follows the side.
	 */
	public void setGround(int ground)
	{
		this.ground = ground;
		if(this.ground == -1) goalId = 0;
		else goalId = 1;
		myGROUND_HEIGHT2 = 4157440 * ground;
		myGROUND_PENALTY_POINT_Z = 3194880 * ground;
	}

	/**
	 * Flips the side and recomputes goalId and the signed ground constants.
	 */
	public void changeGround()
	{
		setGround(-ground);
	}

	/**
	 * Only a team in controlMode 0 clears the top and bottom layers. A CPU team leaves them alone.
	 */
	private void noIndicators()
	{
		if(controlMode == 0) {
			bottomLayer.removeAllElements();
			topLayer.removeAllElements();
		}
	}

	/**
	 * Stores the argument directly into each player's unmovable flag, so passing false frees every
	 * player.
	 */
	private void allPlayersMovables(boolean unmovable)
	{
		for(int i = 0; i < nPlayers; i++) {
			players[i].unmovable = unmovable;
		}
	}

	/**
	 * Slot 0 gets a goalkeeper and the other slots get groundPlayers. Palette indices run upward
	 * from getPalIndex: 0 to 10 for local 0, and 14 to 24 otherwise. Each player is added to the
	 * world and to the shadow layer, so _init must have run first.
	 */
	public void initPlayers(team opponent)
	{
		this.opponent = opponent;
		int palIndex = getPalIndex();
		players[0] = new goalkeeper(db.getPlayer(0), 0, 0, this, this.opponent, palIndex++);
		myWorld.addComponent(players[0]);
		shadowLayer.addObject(players[0]);
		for(int i = 1; i < nPlayers; i++)
		{
			players[i] = new groundPlayer(db.getPlayer(i), i, i, this, this.opponent, palIndex++);
			myWorld.addComponent(players[i]);
			shadowLayer.addObject(players[i]);
		}
	}

	public void setPalette()
	{
		for(int i = 0; i < nPlayers; i++) {
			players[i].setPalette();
		}
	}

	private int getPalIndex()
	{
		if(local != 0) return 14;
		else return 0;
	}

	/**
	 * Sets only target positions, not the players' current coordinates. A row x of 100 gives
	 * tacticPosX 102400, and a z of 200 with ground -1 gives tacticPosZ -204800.
	 */
	protected void setPlayersPos(int myTacticPos)
	{
		this.myTacticPos = myTacticPos;
		for(int i = 0; i < nPlayers; i++)
		{
			player pl = players[i];
			pl.tacticPosX = myTacticsPos[this.myTacticPos][i + i] << 10;
			pl.tacticPosZ = (myTacticsPos[this.myTacticPos][i + i + 1] * ground) << 10;
		}
	}

	/**
	 * Places each player on its target and calls init on it. Then it resets the possession
	 * variables and recomputes ball distances.
	 */
	protected void initPlayersPosToMyPos()
	{
		for(int i = 0; i < nPlayers; i++) {
			player pl = players[i];
			pl.x = pl.tacticPosX;
			pl.z = pl.tacticPosZ;
			pl.y = 0;
			pl.init();
		}
		initPlayersPosVars();
	}

	/**
	 * updateBallReferences must run before the facing loop, so that ballAngle already matches the
	 * new positions.
	 */
	private void initPlayersPosVars()
	{
		possessionPlayer = null;
		possessionCount = 0;
		old_controlPlayer = null;
		precalculated_ballPos = -1;
		updateBallReferences();
		for(int i = 0; i < nPlayers; i++) {
			player pl = players[i];
			pl.setAnguloDireccion(pl.ballAngle);
		}
	}

	/**
	 * Starts every player on the same tour path. It also resets finalTourAngle to
	 * Integer.MAX_VALUE and finalTourAnims to a single 0.
	 */
	public void initTourToMyPos(short[] pathInfo)
	{
		for(int i = 0; i < nPlayers; i++) {
			players[i].initTour(pathInfo, false);
		}
		finalTourAngle = Integer.MAX_VALUE;
		finalTourAnims = new int[]{0};
	}

	/**
	 * Does the one-time setup for the new mode that tick will then run. It returns 50 only for
	 * comportamiento 6 and 0 for every other value.
	 */
	public int cambiaComportamiento(int newComportamiento)
	{
		comportamiento = newComportamiento;

		int nextFrames = 0;
		switch(comportamiento) {
			case 1:
				init_saque_centro();
			break;
			case 2:
				noIndicators();
				// tick's case 2 waits until actionFrame, 25 frames ahead, before the throw is
				// started.
				saque_min_time = 7;
				actionFrame = frame + 25;
			break;
			case 3:
				{
					noIndicators();
					actionState = 0;
					// The goalkeeper in slot 0 takes both control references, so tick's case 3
					// drives that player.
					controlPlayer = old_controlPlayer = players[0];
					int angle = 351;
					if(encuentro.foul_x < 0) {
						angle = -351;
					}
					// The tour path is built from the angle, myGROUND_HEIGHT2 * 983 / 1024, foul_x
					// and myGROUND_HEIGHT2, each then shifted down by 10. The long is needed
					// because 4157440 * 983 overflows an int. For ground 1 the path is (±351,
					// 3897, foul_x >> 10, 4060).
					controlPlayer.initTour(new short[]{
								(short)(angle), (short)((int)((myGROUND_HEIGHT2 * 983L) >> 10)>>10),
								(short)(encuentro.foul_x>>10), (short)(myGROUND_HEIGHT2 >> 10)
							}, true);
				}
			break;
			case 4:
				noIndicators();
				actionState = 0;
				actionFrame = frame + 20;
				// The run-up point is 256000 beyond foul_x and the ball is placed 81920 back from
				// it. For a positive foul_x both offsets point the same way, with corner_dir 1.
				if(encuentro.foul_x > 0) {
					corner_dir = 1;
					player_saque_carrerrilla_x = encuentro.foul_x + (64 * 4000);
					ball_saque_x = encuentro.foul_x - (64 * 1280);
				} else {
					corner_dir = 0;
					player_saque_carrerrilla_x = encuentro.foul_x - (64 * 4000);
					ball_saque_x = encuentro.foul_x + (64 * 1280);
				}
				// The run-up z is moved 81920 up or down from foul_z depending on goalId.
				if(goalId == 0) {
					player_saque_carrerrilla_z = encuentro.foul_z + (64 * 1280);
				} else {
					player_saque_carrerrilla_z = encuentro.foul_z - (64 * 1280);
				}
				// The kicker is the player nearest the ball spot, and formation row 7 becomes the
				// target layout for everyone else.
				controlPlayer = old_controlPlayer = getNearPlayer(ball_saque_x, encuentro.foul_z);
				setPlayersPos(7);
			break;
			case 5:
				noIndicators();
				quitaPossession();
				actionState = 0;

				// A foul inside the victim's defensive area fixes the tactic depth for both teams
				// at 3118080 and raises the minimum wait to 20. Otherwise both teams use the live
				// ball and the wait is 10.
				if(encuentro.foul_victim.inMyDefensiveArea(encuentro.foul_z)) {
					precalculated_ballPos_inFoul = 3118080;
					opponent.precalculated_ballPos_inFoul = 3118080;
					saque_min_time = 20;
				} else {
					precalculated_ballPos_inFoul = -1;
					opponent.precalculated_ballPos_inFoul = -1;
					saque_min_time = 10;
				}
			break;
			case 6:
				{
					player responsablePlayer = encuentro.responsablePlayer;
					// The goal counts as an own goal whenever the responsible player's team is not
					// this one.
					boolean ownGoal = responsablePlayer.myTeam != this;
					marcador.addGoal(responsablePlayer, ownGoal);

					noIndicators();
					// The term (R.nextInt() & 2) - 1 is either -1 or 1, which picks the x side.
					// With a random value of 0, x is ±1986560 and z is 3747840 times
					// opponent.ground.
					punto_celebracion_x = (2498560 - (64 * 8000 + getRnd(64 * 16) * 500)) * ((R.nextInt() & 2) - 1);
					punto_celebracion_z = (4157440 - (64 * 6400 + getRnd(64 * 16) * 300)) * opponent.ground;
					actionFrame = frame + 10;
					nextFrames = 50;
				}
			break;
			case 7:
				noIndicators();
			break;
			case 8:
				noIndicators();
				setPlayersPos(10);
				initPlayersPosToMyPos();
			break;
			case 9:
				noIndicators();
				actionFrame = frame + 20;
			break;
			case 10:
				noIndicators();
			break;
			case 11:
				{
					noIndicators();
					setPlayersPos(8);
					short[] pTactic = myTacticsPos[myTacticPos];
					for(int i = 0; i < nPlayers; i++) {
						int dIndex = i + i;
						// A player is unmovable only when its x is ±352 and its z is 4000. The
						// assignment also clears the flag on every other player.
						players[i].unmovable = (pTactic[dIndex] == -352 || pTactic[dIndex] == 352) && pTactic[dIndex + 1] == 4000;
					}
				}
			break;
			case 12:
				noIndicators();
			break;
			case 18:
			{
				noIndicators();
				quitaPossession();
				int centre_x = -2540;
				int centre_z = -3850;
				for(int i = 0; i < nPlayers; i++) {
					// Each player's tour heads to the fixed point (-2540, -3850) with random
					// offsets. A random value of 512 gives offsets of 0, and a value of 0 gives
					// -150 and -50.
					players[i].initTour(new short[]{
								(short)(centre_x),
									(short)((getRnd(16 * 64) * 300 - 153600)>>10),
								(short)(centre_z),
									(short)((getRnd(16 * 64) * 100 - (25 * 2048)) >> 10)
							}, true);
				}
				totalPossessionCount = 0;
			}
			break;
			default:
			break;
		}
		return nextFrames;
	}

	/**
	 * The controlled player picks a pass target before reading input. A waiting receiver of this
	 * team, if it is not the controlled player, runs its own handler. Everyone else falls through
	 * to allPlayersControl.
	 */
	private void userControl()
	{
		if(controlPlayer != null) {
			controlPlayer.searchPasePlayer();
			controlPlayer.userControl();
		}

		player waitingPasePlayer = player.waitingPasePlayer;
		if(waitingPasePlayer != null && waitingPasePlayer != controlPlayer) {
			if(waitingPasePlayer.myTeam == this) {
				waitingPasePlayer.userWaitingPase();
			}
		}
		allPlayersControl(waitingPasePlayer);
	}

	private void cpuControl()
	{
		if(controlPlayer != null) {
			controlPlayer.searchPasePlayer();
		}

		player waitingPasePlayer = player.waitingPasePlayer;
		// The controlled player's CPU logic is skipped when it is itself the player waiting for
		// the pass.
		if(controlPlayer != null && waitingPasePlayer != controlPlayer) {
			controlPlayer.cpuControl();
		}

		if(waitingPasePlayer != null) {
			if(waitingPasePlayer.myTeam == this) {
				waitingPasePlayer.cpuWaitingPase();
			}
		}
		allPlayersControl(waitingPasePlayer);
	}

	/**
	 * Runs the possession or non-possession behaviour for every player except the controlled
	 * player and the waiting receiver.
	 */
	private void allPlayersControl(player waitingPasePlayer)
	{
		if(possession == 1) {
			for(int i = nPlayers - 1; i >= 0; i--) {
				player pl = players[i];
				if(pl != controlPlayer && pl != waitingPasePlayer) {
					pl.possessionIA();
				}
			}
		} else {
			for(int i = nPlayers - 1; i >= 0; i--) {
				player pl = players[i];
				if(pl != controlPlayer && pl != waitingPasePlayer) {
					pl.noPossessionIA();
				}
			}
		}
	}

	/**
	 * The order matters. Possession is set first, then the mode logic, then preTick, then the
	 * possession counters, then tactic targets, then ball distances, and finally the player ticks.
	 */
	public void tick()
	{
		if(encuentro.playing) {
			// The sound needs play running, the previous frame's ballZone at 3 or more, and the
			// possession player in state 1.
			if(ballZone >= 3){
				if (possessionPlayer != null && possessionPlayer.state == 1) {
					playWarningSound();
				}
			}
		}

		// possession
		player lastPlayer = balon.getMyLastPlayer();
		if(lastPlayer != null) {
			if(lastPlayer.myTeam == this) {
				possession = 1;
			} else {
				possession = 0;
			}
		} else {
			possession = 0;
		}

		animsOneFrameLess = true;
		switch(comportamiento)
		{
			case 0:
				{
					// Control goes to the ball holder first. Without one, and once
					// controlPlayerFrame has passed, it goes to the player nearest the ball unless
					// that player's demarcation is 0. Otherwise the previous control player keeps
					// it.
					controlPlayer = possessionPlayer;
					if(controlPlayer == null && controlPlayerFrame < frame) {
						if(playerToBallID >= 0) {
							if(players[playerToBallID].db.demarcation != 0) {
								controlPlayer = players[playerToBallID];
							}
						}
					}
					if(controlPlayer == null) {
						controlPlayer = old_controlPlayer;
					}

					// When the user's control player changes, the old one loses control and the
					// new one turns toward the ball (unless its demarcation is 0) and is added to
					// the top layer.
					if(controlMode == 0) {
						if(controlPlayer != old_controlPlayer) {
							controlPlayerFrame = frame + 5;
							if(old_controlPlayer != null) {
								old_controlPlayer.setControl(false);
							}

							if(controlPlayer != null) {
								if(controlPlayer.db.demarcation != 0) {
									controlPlayer.setAnguloDireccion(controlPlayer.ballAngle);
								}
								topLayer.addObject(controlPlayer);
							}
							old_controlPlayer = controlPlayer;
						}
						userControl();
					} else {
						if(controlPlayer != old_controlPlayer) {
							controlPlayerFrame = frame + 5;
							if(old_controlPlayer != null) {
								old_controlPlayer.setControl(false);
							}
							old_controlPlayer = controlPlayer;
						}
						cpuControl();
					}
				}
			break;
			case 1:
				{
					playAmbienteSound();
					// The user kicks off with a key press, but only while the controlled player is
					// in the viewport. A CPU team waits for debeSacar.
					if(controlMode == 0) {
						if(controlPlayer.inViewPort) {
							if(canvas.keyPressed()) {
								controlPlayer.shot(0);
								encuentro.eventoFrame = frame + 1;
								encuentro.continuePlaying();
							}
						}
					} else {
						if(debeSacar()) {
							controlPlayer.shot(0);

							encuentro.eventoFrame = frame + 1;
							encuentro.continuePlaying();
						}
					}

				}
			break;
			case 2:
				// Before actionFrame the nearest player walks to the ball and the rest take their
				// targets. At actionFrame the throw starts with a 30 or 100 frame deadline, and
				// after that saqueControl takes over.
				if(frame < actionFrame) {
					allToMyPosExceptOne(getPlayerToBall(), 0);
				} else if(frame == actionFrame) {
					player pl = getPlayerToBall();

					pl.initSaque(1);
					if(controlMode == 1) {
						actionFrame2 = frame + 30;
					} else {
						actionFrame2 = frame + 100;
					}
				} else {
					playAmbienteSound();
					// Each target is 614400 + (rnd - 512) * 400. A random value of 512 gives
					// 614400 and a value of 0 gives 409600.
					saqueControl(1,(614400 + (getRnd(64 * 16) - ((16 * 64) / 2)) * 400),
									(614400 + (getRnd(64 * 16) - ((16 * 64) / 2)) * 400));
				}
			break;
			case 3:
				wCamera curCam = world.currentCamera;
				// Both teams' depths are pinned again every frame, because getMyTacticPosRadix
				// clears the value after each use.
				precalculated_ballPos = 4157440;
				opponent.precalculated_ballPos = 4157440/2;
				allToMyPosExceptOne(controlPlayer, -1);

				// The goalkeeper goes through states 0, 11, 3 and 4 in order. It finishes its
				// tour, walks to the foul spot at myGROUND_HEIGHT2 depth, runs to the ball and
				// kicks with shot(2), then hands over to the match once the ball moves.
				switch(actionState) {
					case 0:
						quitaPossession();
						if(player.state_compatibility[controlPlayer.state][1]) {
							if(controlPlayer.moveToTour(1024)) {
								controlPlayer.forcingStop();
								balon.init(encuentro.foul_x, 0, encuentro.foul_z);
								curCam.setTarget(balon);

								actionFrame = 2;
								actionState = 11;
							}
						}
					break;
					case 11:
						if(frame >= actionFrame) {
							if(player.state_compatibility[controlPlayer.state][1]) {
								// The keeper counts as arrived when moveTo reports 1250 or less.
								// It is then stopped, turned and given the ball, and the user's
								// keeper regains control.
								if(controlPlayer.moveTo(1024, encuentro.foul_x, myGROUND_HEIGHT2, true, true)
										<= 1250) {
									((goalkeeper)controlPlayer).tension = 0;
									controlPlayer.forcingStop();
									controlPlayer.miraHaciaPorteriaContraria();
									balon.changed = 2;
									balon.myPlayerOr = controlPlayer;
									actionFrame = frame +
												saque_pauses[controlMode];

									if(controlMode == 0) {
										controlPlayer.setControl(true);
									}
									actionState = 3;
									encuentro.continuePlaying();
								}
							}
						}
					break;
					case 3:
						controlPlayer.moveToBall(1024);
						// Possession and the kick happen only once the keeper is within 153600 of
						// the ball.
						if(controlPlayer.ballDis < 153600) {
							controlPlayer.gainPossession(1);
							controlPlayer.shot(2);
							actionState = 4;
						}
					break;
					case 4:
						if(balon.motion) {
							balon.rematable = true;
							encuentro.saque(-1);
							encuentro.eventoFrame = frame + 1;
						}
					break;
					default:
					break;
				}
			break;
			case 4:
				curCam = world.currentCamera;

				allToMyPosExceptOne(controlPlayer, -1);
				// The corner runs through states 0, 5 and 6. The kicker goes to the run-up point,
				// the ball is placed at actionFrame, and the kicker must be back within 1250 of
				// the run-up. Then it runs in and kicks with shot(1), and the opponents are made
				// movable again once the ball is in motion.
				switch(actionState)
				{
					case 0:
						if(frame < actionFrame) {
							controlPlayer.moveTo(1228, player_saque_carrerrilla_x, player_saque_carrerrilla_z, true, true);
						} else {
							if(frame == actionFrame) {
								balon.init(ball_saque_x, 0, encuentro.foul_z);
								balon.changed = 2;
								balon.myPlayerOr = controlPlayer;
								curCam.setTarget(balon);
								actionFrame2 = frame + saque_pauses[controlMode];
							} else {
								if(frame > actionFrame) {
									playAmbienteSound();
									if(player.state_compatibility[controlPlayer.state][1]) {
										if(controlPlayer.moveTo(1228, player_saque_carrerrilla_x, player_saque_carrerrilla_z, true, true)
												<= 1250) {
											controlPlayer.forcingStop();
											controlPlayer.miraHaciaPorteriaContraria();
											if(controlMode == 0) {
												controlPlayer.setControl(true);
											}
											actionState = 5;
											encuentro.continuePlaying();
										}
									}
								}
							}
						}
					break;
					case 5:
						controlPlayer.moveToBall(716);
						if(controlPlayer.ballDis < 153600) {
							controlPlayer.gainPossession(1);
							controlPlayer.shot(1);
							actionState = 6;
						}
					break;
					case 6:
						if(balon.motion) {
							balon.rematable = true;
							opponent.allPlayersMovables(false);
							encuentro.saque(-1);
							encuentro.eventoFrame = frame + 1;
						}
					break;
					default:
					break;
				}
			break;
			case 5:
				precalculated_ballPos = precalculated_ballPos_inFoul;
				// The free kick runs through states 0, 1 and 2. Everyone moves until the victim is
				// within 1250 of the foul spot and both teams are inside the ground limits. The
				// ball is then placed one frame before actionFrame, and the victim starts the kick
				// at or after actionFrame.
				switch(actionState)
				{
					case 0:
						quitaPossession();

						player foul_victim = encuentro.foul_victim;
						if(!player.state_compatibility[foul_victim.state][1]) {
							allToMyPosExceptOne(foul_victim, -1);
						} else {
							// Because of short-circuit evaluation, the limit checks run only once
							// the victim is close enough.
							if(
								allToMyPosExceptOne(foul_victim, 1) < 1250 &&
								allInGroundLimits() && opponent.allInGroundLimits()
							 ) {
								actionFrame = frame + 2;
								actionState ++;
							}
						}
					break;
					case 1:
					{
						foul_victim = encuentro.foul_victim;
						int victimDis = allToMyPosExceptOne(foul_victim, 1);

						if(frame == actionFrame - 1) {
							balon.init(encuentro.foul_x, 0, encuentro.foul_z);
						}
						else if(victimDis < 1250 && frame >= actionFrame) {
							foul_victim.miraHaciaPorteriaContraria();
							foul_victim.initSaque(0);
							if(controlMode == 1) {
								actionFrame2 = frame + 30;
							} else {
								actionFrame2 = frame + 100;
							}
							actionState ++;
						}
					}
					break;
					case 2:
						saqueControl(0, (64 * 6400), (64 * 6400));
					break;
					default:
					break;
				}
			break;
			case 6:
				quitaPossession();

				// A key press from either team ends the celebration on the next frame. The camera
				// moves to the scorer only on the exact actionFrame.
				if(canvas.keyPressed()) {
					encuentro.eventoFrame = frame + 1;
				}
				if(frame == actionFrame) {
					world.currentCamera.setTarget(encuentro.responsablePlayer);
				}
				for(int i = nPlayers - 1; i >= 0; i--) {
					players[i].celebracion();
				}
			break;
			case 7:
				quitaPossession();

				for(int i = nPlayers - 1; i >= 0; i--) {
					players[i].stop();
				}
			break;
			case 9:
			{
				quitaPossession();
				player pl = null;
				// After actionFrame the user team steers its control player directly. Otherwise,
				// while the opponent holds the ball and has a pass target, this team's nearest
				// player moves 122880 in from that target on x and 122880 out on z. For a target
				// at (200000, -300000) that gives (77120, -422880).
				if(controlMode == 0 && frame >= actionFrame) {
					if(frame == actionFrame && controlPlayer != null) {
						controlPlayer.setControl(true);
					}
					pl = controlPlayer;
					if(pl != null) {
						pl.getControlDir();
						pl.control();
					}
				} else if(opponent.possessionPlayer != null) {
					player pasePlayer = player.pasePlayer;
					if(pasePlayer != null) {
						int px = pasePlayer.x;
						int pz = pasePlayer.z;
						pl = getNearPlayer(px, pz);
						int destX;
						if(px > 0) {
							destX = px - 122880;
						} else {
							destX = px + 122880;
						}
						int destZ;
						if(pz > 0) {
							destZ = pz + 122880;
						} else {
							destZ = pz - 122880;
						}
						pl.moveTo(819, destX, destZ, false, false);
					}
				}
				// pl may be null here. With mode -1 no player is singled out, so every player
				// moves to its target.
				allToMyPosExceptOne(pl, -1);
			}
			break;
			case 10:
			case 11:
				quitaPossession();
				allToMyPos();
			break;
			case 12:
				quitaPossession();
				precalculated_ballPos = precalculated_ballPos_inFoul;
				allToMyPos();
			break;
			case 18:
			{
				quitaPossession();
				for(int i = nPlayers - 1; i >= 0; i--) {
					player pl = players[i];
					if(pl.moveToTour(20)) {
						pl.forcingStop();
					}
				}
				break;
			}
			default:
			break;
		}

		animsOneFrameLess = false;
		// Runs every frame whatever the mode, after the mode logic has set each player's movement.
		for(int i = nPlayers - 1; i >= 0; i--) {
			players[i].preTick();
		}

		if(encuentro.playing) {
			if(possession == 0) {
				possessionCount = 0;
			} else {
				totalPossessionCount++;
				possessionCount ++;
			}
		}

		// Targets are computed from ball distances that are still one frame old.
		// updateBallReferences then refreshes them for the player ticks.
		getMyTacticPos();
		updateBallReferences();
		for(int i = nPlayers - 1; i >= 0; i--) {
			players[i].tick();
		}
		if(balon.changed > 0) {
			balon.changed--;
		}
	}

	/**
	 * initPlayersPosToMyPos recomputes playerToBallID, so the kicker picked afterward is the
	 * player nearest the ball at the kick-off layout. The pass target comes from getPasePlayer
	 * with disX 0 and is stored in all three static pass fields.
	 */
	public void init_saque_centro()
	{
		setPlayersPos(9);
		initPlayersPosToMyPos();

		controlPlayer = old_controlPlayer = players[playerToBallID];

		controlPlayer.gainPossession(1);
		controlPlayer.updateCameraDir = false;
		player pl = getPasePlayer(controlPlayer, 0);
		player.waitingPasePlayer = pl;
		player.old_pasePlayer = pl;
		player.pasePlayer = pl;

		if(controlMode == 0) {
			noIndicators();
			topLayer.addObject(controlPlayer);
			bottomLayer.addObject(player.pasePlayer);
		} else {
			saque_min_time = 7;
			actionFrame2 = frame + 30;
			// The pass count is 1 on even frames and 2 on odd frames.
			controlPlayerRetroceso_pasesCount = 1 + (frame & 1);
		}
	}

	private boolean allInGroundLimits()
	{
		for(int i = nPlayers - 1; i >= 0; i--) {
			if(encuentro.isOutOfGroundLimits(players[i])) {
				return false;
			}
		}
		return true;
	}

	private void quitaPossession()
	{
		if(possessionPlayer != null) possessionPlayer.losePossession(0);
	}

	/**
	 * Mode 0 sends pl to the ball, mode 1 to the foul spot, and modes 2 and 3 to fixed points. The
	 * return value is pl's resulting distance, or Integer.MAX_VALUE for any other mode. For modes
	 * 0 to 3 pl must not be null.
	 */
	private int allToMyPosExceptOne(player pl, int mode)
	{
		int pos = Integer.MAX_VALUE;
		int prisa = getPrisaEnFaltas();
		switch(mode) {
			case 0:
				pl.moveToBall(prisa);
				pos = pl.ballDis;
			break;
			case 1:
				pos = pl.moveTo(prisa, encuentro.foul_x,
					encuentro.foul_z, false, true);
			break;
			case 2:
				pos = pl.moveTo(prisa, -2849280, 0, true, true);
			break;
			case 3:
				pos = pl.moveTo(prisa, -2849280, ground * 409600, true, true);
			break;
			default:
			break;
		}
		for(int i = nPlayers - 1; i >= 0; i--) {
			player p = players[i];
			if(p != pl) {
				p.moveToMyPos(prisa);
			}
		}
		return pos;
	}

	private void allToMyPos()
	{
		int prisa = getPrisaEnFaltas();
		for(int i = nPlayers - 1; i >= 0; i--) {
			players[i].moveToMyPos(prisa);
		}
	}
	
	/**
	 * The result runs from 512 to 1024. It is 768 when prisa is 0 and 1024 when prisa is 100000.
	 */
	private int getPrisaEnFaltas()
	{
		return 256 * 3 + getPrisa(-256, 256);
	}

	private void saqueControl(int saque_type, int def_posX, int def_posZ)
	{
		int shotType;
		// The pass target is refreshed first so that pl and the taker's decision use the same
		// player.
		possessionPlayer.searchPasePlayer();
		player pl = player.pasePlayer;
		int prisa = getPrisaEnFaltas();

		for(int i = nPlayers - 1; i >= 0; i--) {
			player p = players[i];
			if(p != possessionPlayer && p != pl) {
				p.moveToMyPos(prisa);
			}
		}

		// A target with demarcation 0 just holds its position. Any other target gets a spot near
		// the taker, recomputed only when actionFrame3 has passed.
		if(pl != null) {
			if(pl.db.demarcation == 0) {
				pl.moveToMyPos(prisa);
			} else {
				if(actionFrame3 <= frame) {
					saque_pos_x = possessionPlayer.get_cerca_en_x(def_posX);
					saque_pos_z = possessionPlayer.get_cerca_en_z(def_posZ);
					// With a random value of 0 the next refresh comes (15 * 33) / 66 = 7 frames
					// later.
					actionFrame3 = frame + (15 + getRnd(10)) * 33 / 66;
				}
				pl.moveTo(1536, saque_pos_x, saque_pos_z, false, false);
			}
		}

		// A key-driven taker ends the event as soon as saqueUserControl succeeds. If the deadline
		// frame arrives first, a type 0 kick becomes a foul event of kind 3 and any other type
		// becomes event 5.
		if(controlMode == 0) {
			if(possessionPlayer.saqueUserControl(saque_type)) {
				encuentro.eventoFrame = frame + 1;
			} else if(frame == actionFrame2) {
				if(saque_type == 0) {
					encuentro.foul(
									possessionPlayer, possessionPlayer.opponentTeam.getPlayerToBall(),
									possessionPlayer.x, possessionPlayer.z, 3);
				} else {
					encuentro.nuevoEvento(5, local);
				}
			}
		} else {
			if(opponent.controlPlayer != null) {
				encuentro.outOfGroundLimits(opponent.controlPlayer);
			}
			// The CPU taker gets shot type 0 once debeSacar agrees, and -1 until then.
			shotType = -1;
			if(debeSacar()) {
				shotType = 0;
			}

			if(possessionPlayer.saqueCPUControl(saque_type, shotType)) {
				if(saque_type == 0) {
					if(opponent.controlPlayer != null) {
						opponent.controlPlayer.setControl(true);
					}
				}
				encuentro.eventoFrame = frame + 1;
			}
		}
	}

	/**
	 * True once the deadline frame is reached. Before that it needs the taker to have held the
	 * ball longer than saque_min_time, be in the viewport, and pass a chance test whose first
	 * value is 50 + getPrisa(-51200, 51200) >> 10. That value runs from 0 to 100 and is 50 when
	 * prisa is 0.
	 */
	private boolean debeSacar()
	{
		return frame >= actionFrame2 ||
			(
			possessionPlayer.possessionCount > saque_min_time && possessionPlayer.inViewPort &&
			getProbabilityResult(((50) + (getPrisa(-(128 * 16 * 25), (128 * 16 * 25)) >> 10)), 500));
	}

	/**
	 * Stores each player's offset to the ball, its distance, the previous distance and the angle.
	 * It also records the nearest player. The loop runs downward with a strict comparison, so on a
	 * tie the higher index wins.
	 */
	private void updateBallReferences()
	{
		int ballX = balon.x;
		int ballZ = balon.z;
		int minDis = Integer.MAX_VALUE;
		for(int i = nPlayers - 1; i >= 0; i--) {
			player pl = players[i];

			int ballDisX = ballX - pl.x;
			int ballDisZ = ballZ - pl.z;
			pl.ballDisX = ballDisX;
			pl.ballDisZ = ballDisZ;

			int ballDis = hypotenuse(ballDisX, ballDisZ);
			pl.old_ballDis = pl.ballDis;
			pl.ballDis = ballDis;
			pl.ballAngle = arcsin(ballDisX, ballDisZ);

			if(ballDis < minDis) {
				minDis = ballDis;
				playerToBallID = i;
			}

		}
	}

	public void getMyTacticPos()
	{
		// Modes 0, 3 and 10 blend rows by ball depth with no keep-out. Modes 4 and 11 hold the
		// fixed row. Modes 5 and 12 also keep players off the foul spot. Other modes leave the
		// targets unchanged.
		switch(comportamiento) {
			case 0:
			case 3:
			case 10:
				getMyTacticPosRadix(0, 0, 0, 0);
			break;
			case 4:
			case 11:
				{
					// Players whose desmarcajeCount is above zero keep their current target and
					// count down. All the others snap to the fixed row.
					short pTactic[] = myTacticsPos[myTacticPos];

					for(int i = 0; i < nPlayers; i++) {
						player pl = players[i];

						if(pl.desmarcajeCount > 0) {
							pl.desmarcajeCount--;
						} else {
							pl.tacticPosX = pTactic[i + i] << 10;
							pl.tacticPosZ = (pTactic[i + i + 1] * ground) << 10;
						}
					}

					tacticPos_ajustesEspecificos();
				}
			break;
			case 5:
				getMyTacticPosRadix(encuentro.foul_x, encuentro.foul_z,
								62500, 250);
			break;
			case 12:
				getMyTacticPosRadix(encuentro.foul_x, encuentro.foul_z,
								640000, 100 * (1 << 3));
			break;
			default:
			break;
		}
	}

	/**
	 * Turns ball depth into a zone and an offset within the zone. It blends two formation rows by
	 * that offset, pulls targets toward the ball's x, and optionally pushes them off a point,
	 * before the closing adjustments.
	 */
	private void getMyTacticPosRadix(int def_x, int def_z, int fallDonBalon_dist, int fallDonBalon_dist2)
	{
		short pTactic1[];
		short pTactic2[];
		int tacticPos_offs;
		int ballPosZ;

		// balon zone
		if(precalculated_ballPos < 0)
			ballPosZ = ((4157440 - ((balon.z * ground))>>10)-812) ;
		else {
			ballPosZ = precalculated_ballPos >> 10;
			precalculated_ballPos = -1;
		}

		// Negative depths clamp to 0, so with balon.z * ground at 4157440 the result is -812 and
		// becomes zone 0.
		if(ballPosZ < 0) ballPosZ = 0;
		ballZone = ballPosZ / 1624;
		tacticPos_offs = (ballPosZ % 1624);

		if(ballZone >= 5) ballZone = 4;
		pTactic1 = myTacticsPos[myTacticVariantsIndex[possession][ballZone]];
		// The last zone has no next row, so both rows are the same and no blending happens.
		if(ballZone < 4) {
			pTactic2 = myTacticsPos[myTacticVariantsIndex[possession][ballZone+1]];
		} else {
			pTactic2 = pTactic1;
		}

		// get tactical pos each player
		tacticPos_offs = (tacticPos_offs << 10) / 1624;
		for(int i = 0; i < nPlayers; i++) {
			player pl = players[i];

			if(pl.desmarcajeCount > 0) {
				pl.desmarcajeCount--;
			} else {
				int i2i = i + i;

				// calculate variant
				int posX = pTactic1[i2i] << 10;
				int posZ = (pTactic1[i2i + 1] * ground) << 10;
				int nextPosX = pTactic2[i2i] << 10;
				int nextPosZ = (pTactic2[i2i + 1] * ground) << 10;

				posX = posX - ((int)(((posX - nextPosX) * (long)tacticPos_offs) >> 10));
				posZ = posZ - ((int)(((posZ - nextPosZ) * (long)tacticPos_offs) >> 10));

				// pull towards the ball on x, the goalkeeper less than the rest
				if(i == 0) {
					// The keeper moves by a fraction of 1024/7987 of the gap and others by
					// 1024/5120. With a target x of 0 and the ball at 102400, a field player's x
					// becomes 20480.
					posX = posX - (int)((((long)(posX - balon.x)) << 10) / 7987L);
				} else {
					posX = posX - (int)((((long)(posX - balon.x)) << 10) / 5120L);
				}

				// keep players out of the radius around the given point
				if(fallDonBalon_dist > 0) {
					int posDon2Balon_dist_x = (posX - def_x);
					int posDon2Balon_dist_z = (posZ - def_z);
					int disX = (posDon2Balon_dist_x >> 10);
					int disZ = (posDon2Balon_dist_z >> 10);

					// The new direction is the median of two angles seen from the given point: the
					// angle to the target and the angle to (0, myGROUND_HEIGHT2). The result is
					// clamped to ±2088960 on x and ±4136960 on z.
					if((disX * disX + disZ * disZ) < (fallDonBalon_dist)) {
						int medAngle = (medianAngle(arcsin(posDon2Balon_dist_x, posDon2Balon_dist_z),
								arcsin(-def_x, myGROUND_HEIGHT2 - def_z) ));

						posX = Math.min(Math.max(def_x + cos(medAngle ) * fallDonBalon_dist2, -2088960), 2088960);
						posZ = Math.min(Math.max(def_z - sin(medAngle ) * fallDonBalon_dist2, -4136960), 4136960);
					}
				}
				pl.tacticPosX = posX;
				pl.tacticPosZ = posZ;
			}
		}

		tacticPos_ajustesEspecificos();
	}

	/**
	 * Without possession and with ballZone below 2, each movable player whose demarcation is not 0
	 * and who has an opponent within 420 (squared limit 176400 after the shift) has its target
	 * moved 40960 off that opponent. The move is toward centre on x and away from centre on z.
	 */
	private void tacticPos_ajustesEspecificos()
	{
		int tacticPos_posX;
		int tacticPos_posZ;

		if(possession == 0) {
			if(ballZone < 2) {
				for(int p = 0; p < nPlayers; p++) {
					player pl = players[p];

					if(!pl.unmovable && pl.db.demarcation != 0) {
						player nearPl = opponent.getNearPlayer(pl.tacticPosX, pl.tacticPosZ, 180633600);
						if(nearPl != null) {
							if(nearPl.x > 0) {
								pl.tacticPosX = (nearPl.x - (5 * 8192));
							} else {
								pl.tacticPosX = (nearPl.x + (5 * 8192));
							}
							if(nearPl.z > 0) {
								pl.tacticPosZ = (nearPl.z + (5 * 8192));
							} else {
								pl.tacticPosZ = (nearPl.z - (5 * 8192));
							}
						}
					}
				}
			}
		} else {
			// With possession and ballZone 2 or more, a player with an opponent within 150 is set
			// 153600 (scaled by the cos and sin values) away from the opponent, along the line
			// from the opponent to its target. desmarcajeCount 4 then makes the next four target
			// updates skip that player.
			if(ballZone >= 2) {
				for(int p = 0; p < nPlayers; p++) {
					player pl = players[p];

					if(!pl.unmovable && pl.desmarcajeCount == 0 && pl.db.demarcation != 0) {
						player nearPl = opponent.getNearPlayer(pl.tacticPosX, pl.tacticPosZ, 23040000);
						if(nearPl != null) {
							int ang = arcsin(pl.tacticPosX - nearPl.x, pl.tacticPosZ - nearPl.z);
							tacticPos_posX = (int)((cos(ang) * 153600L) >> 10);
							tacticPos_posZ = (int)((sin(ang) * 153600L) >> 10);
							pl.tacticPosX = Math.min(Math.max(nearPl.x + tacticPos_posX, -2088960), 2088960);
							pl.tacticPosZ = Math.min(Math.max(nearPl.z - tacticPos_posZ, -4136960), 4136960);
							pl.desmarcajeCount = 4;
						}
					}
				}
			}
		}
	}

	/**
	 * Finds the nearest other player of this team whose direction from pl is within 180 * 512 of
	 * ang when b_inAngle is true, or outside it when false. It stores the squared shifted distance
	 * and the angle in pl, or -1 for both when no player matches.
	 */
	public player getNearPlayer(player pl, int ang, boolean b_inAngle)
	{
		int sq_dist=Integer.MAX_VALUE;
		int seek_min=(-1);
		int seekAngle=0;

		// search near to player
		int px = pl.x;
		int pz = pl.z;
		for(int i = nPlayers - 1; i >= 0; i--) {
			player p = players[i];
			if(pl == p) {}
			else
			{
				int disX = (p.x - px);
				int disZ = (p.z - pz);

				int seekAngle_1 = arcsin(disX, disZ);
				if((absAngleDistance(ang, seekAngle_1) <= (180 * 512) ) == b_inAngle)
				{
					disX >>= 10;
					disZ >>= 10;
					int dis2 = (disX * disX + disZ * disZ);
					if(dis2 < sq_dist)
					{
						sq_dist = dis2;
						seek_min = i;
						seekAngle = seekAngle_1;
					}
				}
			}
		}

		if(seek_min >= 0)
		{
			pl.nearDis = sq_dist;
			pl.nearAngle = seekAngle;
			return players[seek_min];
		}
		else
		{
			pl.nearDis = -1;
			pl.nearAngle = -1;
		}
		return null;
	}

	public player getNearPlayer(player pl, int px, int pz)
	{
		return getNearPlayer(pl, px, pz, Integer.MAX_VALUE);
	}

	public player getNearPlayer(player pl, int px, int pz, int limit)
	{
	   	int disX;
		int disZ;
		// Integer.MAX_VALUE means no limit. Any other limit is shifted down by 10 and becomes a
		// strict bound on the squared distance, so 23040000 allows squared distances below 22500.
		// The result stores nearDis on the player it returns, not on pl.
		int sq_dist=(limit == Integer.MAX_VALUE)?(Integer.MAX_VALUE):(limit>>10);
		int seek_min=(-1);

		int dis2=0;

		// search near to player
		for(int i = nPlayers - 1; i >= 0; i--) {
			player p = players[i];
			if(pl == p) {}
			else
			{
				disX = ((p.x - px)) >> 10;
				disZ = ((p.z - pz)) >> 10;

				dis2 = (disX * disX) + (disZ * disZ);
				if(dis2 < sq_dist)
				{
					sq_dist = dis2;
					seek_min = i;
				}
			}
		}

		if(seek_min >= 0)
		{
			players[seek_min].nearDis = sq_dist;
			return players[seek_min];
		}
		return null;
	}

	public player getNearPlayer(int px, int pz)
	{
		return getNearPlayer(px, pz, Integer.MAX_VALUE);
	}

	/**
	 * Works like the version that takes a player, but excludes no one, so a player standing on the
	 * point itself can be returned.
	 */
	public player getNearPlayer(int px, int pz, int limit)
	{
	   	int disX;
		int disZ;
		int sq_dist=(limit == Integer.MAX_VALUE)?(Integer.MAX_VALUE):(limit>>10);
		int seek_min=(-1);

		int dis2=0;

		// search near to player
		for(int i = nPlayers - 1; i >= 0; i--) {
			player p = players[i];
			disX = ((p.x - px)) >> 10;
			disZ = ((p.z - pz)) >> 10;

			dis2 = (disX * disX) + (disZ * disZ);
			if(dis2 < sq_dist)
			{
				sq_dist = dis2;
				seek_min = i;
			}
		}

		if(seek_min >= 0)
		{
			players[seek_min].nearDis = sq_dist;
			return players[seek_min];
		}
		return null;
	}

	/**
	 * The reference angle is pl.ay plus 360 * 512, then normalised. Candidates must have a
	 * ballAngle within paseMaxAngleDis of it. The score is ballDis - |x| * disX / 1024 + passAngle
	 * * 15, and the lowest wins: with disX 0, ballDis 102400 and passAngle 1000 the score is
	 * 117400. pl is skipped by its id, not by reference. The method returns null when no candidate
	 * fits.
	 */
	public player getPasePlayer(player pl, int disX)
	{
		int bestTargetScore = Integer.MAX_VALUE;
		int bestPlayerId = -1;
		int score;

		// inverted
		int angle = pl.ay;
		angle+= (360 * 512);
		angle = fixAngleValue(angle);

		int itPlayerId = pl.id;
		for(int i = nPlayers - 1; i >= 0; i--) {
			if(i == itPlayerId) continue;

			player p = players[i];
			int passAngle = absAngleDistance(angle, p.ballAngle);
			if(passAngle < paseMaxAngleDis) {
				score = p.ballDis - (int)((Math.abs(p.x) * (long)disX) >> 10) + passAngle * 15;
				if(score < bestTargetScore) {
					bestTargetScore = score;
					bestPlayerId = i;
				}
			}
		}

		if(bestPlayerId == -1) return null;
		return players[bestPlayerId];
	}

	/**
	 * Only slots 1 and up are checked, so the goalkeeper is never chosen. It needs at least two
	 * players, because np would stay -1 otherwise. When ground equals end_num the distance is
	 * 4157440 + z, otherwise 4157440 - z, and nearDis gets that distance shifted down by 10.
	 */
	public player getNearPlayerToGoalLine(int end_num)
	{
		int minDistToGoalLine=(Integer.MAX_VALUE);
		int dst;
		int np = (-1);
		int fdistgoalline = 4157440;

		if(ground == end_num) {
			for(int i = nPlayers - 1; i >= 1; i--) {
				player pl = players[i];
				dst = (fdistgoalline + pl.z);
				if (dst < minDistToGoalLine)
				{
					np = i;
					minDistToGoalLine = dst;
				}
			}
		} else {
			for(int i = nPlayers - 1; i >= 1; i--) {
				player pl = players[i];
				dst = (fdistgoalline - pl.z);
				if (dst < minDistToGoalLine)
				{
					np = i;
					minDistToGoalLine = dst;
				}
			}
		}
		player pl = players[np];
		pl.nearDis = (minDistToGoalLine>>10);
		return pl;
	}

	public player getPlayerToBall()
	{
		if(playerToBallID >= 0) {
			return players[playerToBallID];
		}
		return null;
	}

	/**
	 * A trailing team gets matchTime * 100000 / 90 and a leading team the negative of that,
	 * clamped to ±100000. Trailing at matchTime 45 gives 50000, and from 90 on the value stays at
	 * the limit.
	 */
	public void updatePrisa(int matchTime)
	{
		if(opponent.matchInfo_goals > matchInfo_goals) {
			prisa = (matchTime * 100000)/((45 * 2));
		} else if(opponent.matchInfo_goals < matchInfo_goals) {
			prisa = (matchTime * -100000)/((45 * 2));
		} else {
			prisa = 0;
		}
		prisa = (prisa>100000)?100000:prisa;
		prisa = (prisa<-100000)?-100000:prisa;
	}

	/**
	 * Maps prisa linearly from [-100000, 100000] onto [m, mx] through a factor from 0 to 1024.
	 * prisa 0 gives the factor 512, so getPrisa(-256, 256) returns 0. prisa 100000 gives 1024, so
	 * the same call returns 256.
	 */
	public int getPrisa(int m, int mx)
	{
		return (int)(((long)(int)((((long)((prisa - -100000) << 10)) << 10)
				/ (2 * 100000L << 10) ) * (mx - m))>> 10)
			+ m;
	}
}
