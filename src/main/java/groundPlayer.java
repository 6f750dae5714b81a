/**
 * Runs an outfield player's per-frame decisions for user and CPU control. Each entry point first
 * calls changeIAMode with its own mode number, and entering mode 3 resets the chase counters and
 * the decided flag. Without the ball, the CPU drops back to its tactical position, presses the
 * ball at a speed that grows the longer pressing lasts, or runs to a loose ball. With the ball, it
 * chooses between pass, shot and dribble through probability checks keyed on ball zone and
 * demarcation. The team picks pass targets using a code that is re-rolled at most once every five
 * frames.
 */
public class groundPlayer extends player
{
	//persecucion
	int[] pressingCount = new int[4];
	/**
	 * Pressing id chosen on the previous frame; when a different id is chosen, its counter
	 * restarts from zero.
	 */
	int pressingId_old;
	/**
	 * Frames spent chasing while another player holds or receives the ball; divided by 10 and
	 * capped at 7, it indexes the pressing table, and it is zeroed when the ball is loose.
	 */
	int persecucionCount;
	
	/**
	 * Chance out of 1000, indexed by team ballZone 0..4, of using pass code 10240; for example
	 * zone 2 gives 700 and zone 4 gives 0.
	 */
	static public final int probabilidad_centro_lateral_segun_ballZone[] = {	100,	400,	700,	100,	0 };
	
	// variables de apoyo
	int pasePlayerCode;
	/**
	 * Frame number up to which pasePlayerCode stays valid; it is set to frame + 5 on each re-roll.
	 */
	int pasePlayer_validCodeFrame;
	/**
	 * Set while a midfielder has left its position to press in ball zone 0, and cleared when it
	 * drifts too far or the ball does.
	 */
	boolean extraPressing;
	
	public groundPlayer(playersDb db,int id,int db_id,team myTeam,team opponentTeam, int myPaletteId)
	{
		super(db, id, db_id, myTeam, opponentTeam, myPaletteId);
	}

	public void userControl()
	{
		changeIAMode(2);
		if(inactiveCount > 0)
			return;

		switch(comportamiento)
		{
			case 0:
				getControlDir();
				switch(possession)
				{
					case 1:
						// sprint
						if(state == 1)
						{
							// Sprint builds only in ball zone 3 or higher, with |x| of at least
							// 1607680 and the player facing within 61440 of the goal angle; it
							// rises 24 per frame while below 256 (0 reaches 264 after 11 frames)
							// and otherwise drains 24 per frame back to 0.
							if(myTeam.ballZone >= 3 && Math.abs(x) >= 1607680 && absAngleDistance(getOpponentGoalAngle(), ay) < 61440)
							{
								if(sprintFactor < (256))
									sprintFactor += (24);
							}
							else if(sprintFactor > 0)
								sprintFactor -= (24);
						}
						else
							sprintFactor = 0;
						
						possessionShotButtonControl();
						break;
				}
				// control() runs for every possession value, not only for case 1.
				control();
				break;
		}
	}

	public void cpuControl()
	{
		changeIAMode(3);
		if(inactiveCount > 0)
			return;

		switch(comportamiento)
		{
			case 0:
				player P;

				switch(possession)
				{
					case 0:	//controla otra persona
						if((P = balon.myPlayer)	!= null)
						{
							// Possession 2 on the ball's owner means a pass is in flight, so this
							// player holds position instead of pressing it.
							if(P.possession == 2)
							{
								// no pertence ese nuestro pase

								// mientras dure ese pase y si la posesion es inminente, no pensara en presionar, estara moviendose hacia su posición orginal
								moveToMyPos(819);
							}
							else
							{
								// controla o recibira el balon otro jugador
								
								//codigo de presionado
								int pressingIdPersecucion;
								int pressingIdPossession;
								
								persecucionCount++;
								// Example: after 45 chase frames the chase step is 4; from 70
								// frames on it stays at 7.
								if((pressingIdPersecucion = persecucionCount / 10) > 7)
									pressingIdPersecucion = 7;
								
								// The team's possession time adds one step per 50 frames, capped
								// at 3.
								if((pressingIdPossession = myTeam.possessionCount / 50) > 3)
									pressingIdPossession = 3;
								
								byte pressingId = groundPlayer_pressing[myTeam.ballZone][pressingIdPossession][pressingIdPersecucion];
								// Because a changed id is zeroed right after the increment, the
								// count is the number of consecutive frames spent in the current
								// mode.
								pressingCount[pressingId]++;
								if(pressingId != pressingId_old)
									pressingCount[pressingId] = 0;

								pressingId_old = pressingId;
								
								// la distancia de presion crece con el tiempo presionando (hasta 50 frames)
								switch(pressingId)
								{
									case 0:
										// Mode 0 heads to a point 204800 from the ball along z, on
										// the side given by myTeam.ground, rather than to the ball
										// itself.
										moveTo(1126,
													balon.x,
													balon.z + 204800 * myTeam.ground,
												false, false);
										break;
									case 1:
										// Speed ramps from 665 up to 869: min(count,50) is scaled
										// to 0..1024, multiplied by 204 and shifted by 10; for
										// example, count 25 gives 512, then 102, so the speed is
										// 767.
										pressing(665
												+
													(204 * (int)(((long)(pressingCount[pressingId]>50? 50: pressingCount[pressingId]) << 10) / 50L) >> 10)
												);
										break;
									case 2:
										// Same ramp, starting higher: from 818 up to 1022.
										pressing(818
												+
													(204 * (int)(((long)(pressingCount[pressingId]>50? 50: pressingCount[pressingId]) << 10) / 50L) >> 10)
												);
										break;
									default:
										pressing(1228);
										break;
								}
							}
						}
						else	// no hay nadie que coja el balon
						{
							// A loose ball resets the chase step, so later pressing restarts from
							// the lowest chase column.
							persecucionCount = 0;
							
							moveToBall(921 + myTeam.getPrisa(0, 102));
						}
						break;
					case 1:
						// decided turns true once a shot() call succeeds; after that nothing here
						// runs until mode 3 is entered again.
						if(decided == false)
						{
							// While backward passes remain owed, the player moves at angle -92160
							// and tries to decide with a 200/500 chance; the counter drops only
							// when a decision is actually taken.
							if(myTeam.controlPlayerRetroceso_pasesCount > 0)//para que no se tiren pases hacia atrás continuamente
							{
								moveToAngle(614, -92160);
								if(getProbabilityResult(200,500))
								{
									decides();
									if(decided) myTeam.controlPlayerRetroceso_pasesCount--;
								}
							}
							// control sobre el estado del balón
							else if(inPassToGoalArea()) decides_inPassToGoalArea();
							else if(inGoalShotArea()) decides_inGoalShotArea();
							else
							{
								// Demarcations 1..3 map to indexes 0..2; for example, demarcation
								// 3 moves at 819 with decide chances 40 and 100.
								int demarcationTmp = db.demarcation - 1;
								CPUcontrol_move_y_decides((new int[]{716, 716, 819})[demarcationTmp], (new int[]{50, 50, 40})[demarcationTmp], (new int[]{150, 130, 100})[demarcationTmp]);
							}
						}
				}
				break;
		}
	}
	
	// mirar si hay jugadores para hacer el pase ahora
	private void CPUcontrol_move_y_decides(int speed, int decidePro0, int decidePro1)
	{
		//** comprobar si existen oportunidades de pase
		int t = moveToAngle(speed, 92160);
		// A decision is forced once possession outlasts the demarcation's limit; otherwise, when t
		// is non-negative, the chance is decidePro0/500, plus a further decidePro1/500 when t is
		// below that demarcation's minimum distance.
		if(possessionCount > possessionCounts[db.demarcation] ||
			(t >= 0 && (getProbabilityResult(decidePro0,500) || (t < PLAYERDISMIN_TO_DECIDES[db.demarcation] && getProbabilityResult(decidePro1,500)))))
			decides();

	}
	
	////////////////////////	GENERICO PORTERO Y JUGADOR	////////////////////////
	private void initPersecucion()
	{
		persecucionCount = 0;
		pressingCount[0] = pressingCount[1] = pressingCount[2] = pressingCount[3] = 0;
	}
////////////////////////	GENERICO PORTERO Y JUGADOR	////////////////////////	
	
	private void pressing(int speed)
	{
		moveToBall(speed);
	}
	
	public void cpuWaitingPase()
	{
		changeIAMode(4);
		if(inactiveCount > 0)
			return;

		// Beyond 174080 the player walks to the ball; once inside, it stops and gives up waiting
		// as soon as the distance grows again.
		if(ballDis > 174080)
				moveTo(819, balon.x, balon.z, false, true);
		else
		{
			stop();
			if(ballDis > old_ballDis)	// deja de acercarse al balón
				waitingPasePlayer = null;
		}
	}

	public void userWaitingPase()
	{
		changeIAMode(5);
		if(inactiveCount > 0)
			return;

		stop();
	}

	public void cpuSearchingPasePlayer()
	{
		// buscando pase; el codigo de pase se recalcula cada 5 frames
		if(pasePlayer_validCodeFrame < frame)
		{
			// Code 10240 requires no owed backward passes, |x| below 870400 and a successful zone
			// roll; the lookup below still runs every frame using the cached code.
			if(myTeam.controlPlayerRetroceso_pasesCount == 0 && Math.abs(x) < 870400 && getProbabilityResult(probabilidad_centro_lateral_segun_ballZone[myTeam.ballZone], 1000))
				pasePlayerCode = 10240;
			else
				pasePlayerCode = 0;
			pasePlayer_validCodeFrame = frame + 5;
		}
		pasePlayer = myTeam.getPasePlayer(this, pasePlayerCode);
	}

	public void noPossessionIA()
	{
		changeIAMode(0);
		if(inactiveCount > 0)
			return;

		switch(comportamiento)
		{
			case 0:
				switch(db.demarcation)
				{
					case 1://volante
					case 2://medio campo
						// movimiento en modo defensa
						if(myTeam.ballZone == 0 && balon.myPlayer != null)
						{
							// Pressing starts only when the ball is within 819200 and the player
							// is within 22500 of its tactic position; it then continues up to
							// 160000 from that position, a wider limit than the entry limit.
							if(extraPressing == false)
							{
								moveToMyPos(1024);
								
								//control de si hay una oportunidad para ser agresivo
									if(ballDis < 819200 && getMyTacticPosDis() < 22500)
										extraPressing = true;
							}
							else
							{
								if(ballDis < 819200 && getMyTacticPosDis() < 160000)
									pressing(1024);
								else
								{
									moveToMyPos(1024);
									extraPressing = false;
								}
							}
						}
						else
							moveToMyPos(1024);
						
						break;

					// Demarcation 3 always holds its position here; any other demarcation value
					// does nothing.
					case 3:
						// movimiento en modo defensa
						moveToMyPos(1024);
						break;
				}
				break;
		}
	}

	public void possessionIA()
	{
		changeIAMode(1);
		switch(comportamiento)
		{
			case 0:
				if(inactiveCount > 0)
				{
					return;
				}
				//probabilidad de disparar sin esperar a ver
				if(balon.rematable)
				{
					if(myTeam.controlMode == 1)
					{
						if(inGoalShotArea())
						{
							//dentro area
							int srdisparo = z - 3594240 * -myTeam.ground;
							if(getProbabilityResult((614400 - gameObject.hypotenuse(x,srdisparo)) >> 10, 400))
							{
								moveToBall(1024);
								if(possession == 1) shot(1);
								return;
							}
						}
						else if(getProbabilityResult(300, 500) && inMyDefensiveArea())
						{
							moveToBall(1024);
							if(possession == 1) shot(1);
							return;
						}
					}
				}
				switch(db.demarcation)
				{
					case 1://volante
						moveToMyPos(716);
						break;
					case 2://medio centro
						moveToMyPos(819);
						break;
					case 3:
						moveToMyPos(921);
						break;
				}
				break;
		}
	}

	private void decides()
	{
		switch(db.demarcation)
		{
			case 1://volante
				// prisa in -81920..81920 shifted by 10 adds -80..80, so the chance of shot(2) in
				// zone 0 ranges from -60 to 100 out of 500.
				if(myTeam.ballZone < 1 && getProbabilityResult((20 + (myTeam.getPrisa(-81920, 81920) >> 10)), 500))
					decided = shot(2);
				else if(pasePlayer != null)
					decided = shot(0);
				else if(myTeam.ballZone <= 1 && getProbabilityResult(70, 500))
					decided = shot(2);
				else
					moveToAngle(768, 92160);
				
					
				break;

			case 2://medio defensivo
				if(pasePlayer != null)
					decided = shot(0);
				else
					moveToAngle(716, 92160);
				break;
			case 3:
				if(pasePlayer != null)
					decided = shot(0);
				else
					moveToAngle(921, 92160);
				break;
		}
	}

	private void decides_inPassToGoalArea()
	{
		// Angle between the facing direction and the pass center point; below 112640 a shot(1)
		// becomes possible.
		int passCenterAngle = getOpponentGoalPassCenterPointAngle();
		int angleDist = absAngleDistance(ay, passCenterAngle);

		// por ahora es muy sencillo y fijo, mejorar y relacionar con el demarcation
		if(myTeam.ballZone == 4)
		{
			if(angleDist < 112640 && getProbabilityResult(120, 500))
				decided = shot(1);
			else if(pasePlayer != null && getProbabilityResult(80, 500))
				decided = shot(0);
			else
				moveToOpponentGoal(819);
		}
		else
		{
			if(angleDist < 112640 && getProbabilityResult(20, 500))
				decided = shot(1);
			else if(pasePlayer != null && getProbabilityResult(120, 500))
				decided = shot(0);
			else
				moveToAngle(1024, 92160);
		}
	}

	private void decides_inGoalShotArea()
	{
		// por ahora es muy sencillo y fijo, mejorar y relacionar con el demarcation
		if(watchingToOpponentGoal())
		{
			// Distance to the point at |z| 4157440 on the goal line; under 716800 a shot is always
			// taken, otherwise the chance is (2048000 - dist) >> 10 out of 7000, so 1024000 gives
			// 1000/7000.
			int dist = 4157440 - Math.abs(z);
			dist = gameObject.hypotenuse(x, dist);
			if(dist < 716800 || getProbabilityResult(2048000 - dist >> 10,7000))
			{
				// Inside the opponent goal area, shot(0) is chosen 300 times in 1000 instead of
				// shot(1).
				if(inOpponentGoalArea() && getProbabilityResult(300,1000))
					decided = shot(0);
				else
					decided = shot(1);
				return;
			}
		}
		if(pasePlayer != null && getProbabilityResult(60, 500))
			decided = shot(0);
		else
			moveToOpponentGoal(1024);
	}

	////////////////////////	GENERAL	////////////////////////
	protected void changeIAMode(int newMode)
	{
		// Repeating the current mode does nothing, so the pressing counters survive for as long as
		// mode 3 persists.
		if(IAMode == newMode)
			return;

		switch(newMode)
		{
			case 3:
				initPersecucion();
				decided = false;
				break;
		}

		IAMode = newMode;
	}
	////////////////////////	GENERAL	////////////////////////
}
