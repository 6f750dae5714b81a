/**
 * Runs the goalkeeper's decisions: holding position, running out to a loose or held ball, kicking
 * it clear, and planning and playing dive saves. Each mode handler calls changeIAMode first, then
 * steps a small state machine on comportamiento (0 hold, 1 go to a free ball, 2 press, 5 walk
 * back). Positioning goes through general_moveToMyPos, which follows where the ball's path crosses
 * the keeper's line and asks paradas for a save. paradas predicts that crossing, picks a save from
 * the virtual-rectangle tables, fills the parada_* fields and sets state 13. myPreTick then times
 * the dive, tests the contact, deflects the ball and schedules the get-up.
 */
public class goalkeeper extends player {
    /**
     * The parada_* fields carry one planned save from paradas to myPreTick. parada_pause counts
     * ticks before the dive starts and parada_frame counts ticks from its start to the contact
     * frame. parada_cp* is the rotated collision point relative to the keeper, and parada_angle
     * and parada_motion_angle are the facing and travel angles. parada_ball_collision_dis_concreta
     * is the squared hit radius tested at contact.
     */
    int parada_pause;
    int parada_frame;
    int parada_animId;
    int parada_anim_speed;
    int parada_upping_anim_speed;
    int parada_angle;
    int parada_motion_angle;
    int parada_cpx;
    int parada_cpy;
    int parada_cpz;
    int parada_ball_collision_dis_concreta;
    /**
     * Index into the paradas_* tables chosen from the virtual rectangle; myPreTick also uses it to
     * decide whether the keeper gets up after the dive.
     */
    int paradaId;
    /**
     * Chance that comportamiento_habitual passes to getProbabilityResult together with 500.
     * mustPressing overwrites it with 150, 350 or 1000 before every return of 1 or 2.
     */
    int probabilidad_salir_balon;
    /**
     * Index into tensiones for forcingStop. tick recomputes it only while encuentro.evento is -1:
     * it is 1 when the ball is in zone 0 and nobody on this team holds it, otherwise 0. During
     * events it keeps its last value.
     */
    int tension;
    /**
     * Both start at -1. While they differ, general_moveToMyPos only tries a save, and paradas
     * replaces the predicted crossing with a fixed point chosen by forced_dir_skip: 0 and 2 lie to
     * either side by myTeam.ground times 204800 at height 122880, 1 is low at 20480, and 3 is high
     * at 204800.
     */
    int forced_dir_shot;
    int forced_dir_skip;
    /**
     * Gate for pressing in comportamiento 2: false makes the keeper walk back to its tactic
     * position first. It is set true on entering mode 0 or once the keeper is back within range.
     */
    boolean extraPressing;

    /**
     * Both forced-save fields start equal at -1, so positioning works normally until they are set
     * apart.
     */
    public goalkeeper(playersDb db, int id, int db_id, team myTeam, team opponentTeam, int myPaletteId) {
        super(db, id, db_id, myTeam, opponentTeam, myPaletteId);
        this.forced_dir_shot = -1;
        this.forced_dir_skip = -1;
    }

    public void init() {
        super.init();
        // Re-arms the equal -1 pair so a re-initialised keeper does not keep a forced save.
        this.forced_dir_shot = -1;
        this.forced_dir_skip = -1;
    }

    protected void forcingStop() {
        // Stops using the strength looked up in tensiones by the current tension, which tick sets
        // to 0 or 1.
        this.forcingStop(tensiones[this.tension]);
    }

    public void tick() {
        super.tick();
        if (encuentro.evento == -1) {
            this.tension = 0;
            if (myTeam.ballZone == 0 && myTeam.possessionPlayer == null) {
                this.tension = 1;
            }
        }

    }

    /**
     * Mode 2. The user's direction and shot button are read only outside states 2, 3 and 13, so a
     * dive (13) or the get-up after it (3) is not interrupted.
     */
    public void userControl() {
        this.changeIAMode(2);
        if (this.inactiveCount <= 0) {
            switch(this.comportamiento) {
                case 0:
                    if (this.state != 2 && this.state != 13 && this.state != 3) {
                        this.getControlDir();
                        this.possessionShotButtonControl();
                        this.control();
                    }
                    break;
            }
        }

    }

    public void cpuControl() {
        this.changeIAMode(3);
        if (this.inactiveCount <= 0) {
            switch(this.comportamiento) {
                case 0:
                    if (state_compatibility[this.state][2]) {
                        this.miraHaciaPorteriaContraria();
                        // Holds the ball while possessionCount is within its demarcation's limit
                        // and the random check fails. The check uses a base of 100 plus getPrisa's
                        // result shifted right by 10, against 500, so team urgency changes how
                        // often the keeper kicks early.
                        if (this.possessionCount <= possessionCounts[this.db.demarcation] && (!getProbabilityResult(100 + (this.myTeam.getPrisa(-307200, 307200) >> 10), 500))) {
                            this.opponentTeam.getNearPlayer(this, this.ay, true);
                            // An opponent closer than PLAYERDISMIN_TO_DECIDES for this demarcation
                            // forces the kick; otherwise the keeper stands still with the ball.
                            if (this.nearDis < PLAYERDISMIN_TO_DECIDES[this.db.demarcation]) {
                                this.foot_decides();
                            } else {
                                this.stop();
                            }
                        } else {
                            this.foot_decides();
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Modes 4 and 5 keep comportamiento on entry, because changeIAMode resets it only when leaving
     * modes 0 to 3; the keeper just stops while waiting for the pass.
     */
    public void cpuWaitingPase() {
        this.changeIAMode(4);
        if (this.inactiveCount <= 0) {
            this.stop();
        }

    }

    public void userWaitingPase() {
        this.changeIAMode(5);
        if (this.inactiveCount <= 0) {
            this.stop();
        }

    }

    public void cpuSearchingPasePlayer() {
        // Sets the receiver that bombo_o_centro weighs against nearby opponents.
        this.pasePlayer = this.myTeam.getPasePlayer(this, 0);
    }

    /**
     * Mode 0 state machine on comportamiento; changeIAMode has already reset it to 0 if the keeper
     * arrived from modes 1 to 3.
     */
    public void noPossessionIA() {
        this.changeIAMode(0);
        if (this.inactiveCount <= 0) {
            switch(this.comportamiento) {
                case 0:
                    this.comportamiento_habitual(this.tension);
                    break;
                case 1:
                    // State 13 is a dive in progress; skipping here leaves the save running.
                    if (this.state != 13) {
                        if (balon.myPlayer == null) {
                            this.salida_al_balon_que_esta_solo();
                        } else {
                            this.stop();
                            // The ball was picked up, so the run is dropped and the keeper returns
                            // to normal behaviour.
                            this.comportamiento = 0;
                        }
                    }
                    break;
                case 2:
                    if (this.state != 13) {
                        // Without extraPressing the keeper walks back until getMyTacticPosDis
                        // drops below 160000. It then re-enables pressing and returns to
                        // comportamiento 0.
                        if (!this.extraPressing) {
                            this.general_moveToMyPos();
                            if (this.getMyTacticPosDis() < 160000) {
                                this.comportamiento = 0;
                                this.extraPressing = true;
                            }
                        } else if (this.getMyTacticPosDis() < 1210000) {
                            this.comportamiento = this.mustPressing();
                            if (this.comportamiento == 2 && this.pressing()) {
                                this.comportamiento = 0;
                            }
                        } else {
                            this.extraPressing = false;
                        }
                    }
                    break;
                // Only walks to position; changeIAMode keeps comportamiento 5 across mode changes.
                case 5:
                    this.general_moveToMyPos();
            }
        }

    }

    /**
     * Turns mustPressing into action. A result of 0 holds position. A result of 1 or 2 switches
     * comportamiento to that value if getProbabilityResult succeeds with probabilidad_salir_balon,
     * which the same mustPressing call has just set; otherwise the keeper holds position and
     * retries next tick.
     */
    private void comportamiento_habitual(int level) {
        int mustPressing = this.mustPressing();
        switch(mustPressing) {
            case 0:
                this.general_moveToMyPos();
                break;
            case 1:
            case 2:
                if (getProbabilityResult(this.probabilidad_salir_balon, 500)) {
                    this.comportamiento = mustPressing;
                    // The break sits inside the if, so a failed roll falls through to
                    // general_moveToMyPos.
                    break;
                }

                this.general_moveToMyPos();
        }

    }

    private boolean pressing() {
        // Runs to the ball at speed 1024 and tries to win it once ballDis is 102400 or less.
        this.moveToBall(1024);
        if (this.ballDis <= 102400) {
            this.gainPossession(1);
        }

        return false;
    }

    /**
     * Returns 0 to stay, 1 to run to a loose ball, or 2 to press an owner. It does nothing while
     * this keeper last held the ball and shotType is 0. Otherwise the keeper only considers
     * leaving when it is not diving, is within 1433600 of the ball, and the ball is within 51200
     * (balon.dis) or heads within 143360 of the keeper's facing.
     */
    private int mustPressing() {
        if (balon.myPlayerOr != this || balon.shotType != 0) {
            boolean inMyGoalLittleArea = this.inMyGoalLittleArea(balon.x, balon.z);
            if (this.state != 13 && this.ballDis < 1433600 && (balon.dis < 51200 || absAngleDistance(this.ay, balon.ay) < 143360)) {
                // When this keeper is the team's choice for the ball, a held ball gives 2 with
                // chance 150, or 1000 in the little area. A ball that can still be struck
                // (rematable) gives 0. A free ball gives 1 with chance 350, or 1000 in the little
                // area.
                if (this.myTeam.getPlayerToBall() == this) {
                    if (balon.myPlayer != null) {
                        this.probabilidad_salir_balon = 150;
                        if (inMyGoalLittleArea) {
                            this.probabilidad_salir_balon = 1000;
                        }

                        return 2;
                    }

                    if (balon.rematable) {
                        return 0;
                    }

                    this.probabilidad_salir_balon = 350;
                    if (inMyGoalLittleArea) {
                        this.probabilidad_salir_balon = 1000;
                    }

                    return 1;
                }

                // Otherwise only an opponent owner matters, and inside the little area the keeper
                // presses with chance 1000. Elsewhere, if the owner faces more than 122880 away
                // from the keeper's facing, a teammate can take over. That teammate must be nearer
                // the ball, in a state allowed by column 1, and facing more than 102400 away from
                // the owner. With no such teammate the keeper presses with chance 150.
                player ballOwner = balon.myPlayer;
                if (ballOwner != null && ballOwner.myTeam != this.myTeam) {
                    if (inMyGoalLittleArea) {
                        this.probabilidad_salir_balon = 1000;
                        return 2;
                    }

                    int ownerAngle = ballOwner.ay;
                    if (absAngleDistance(ownerAngle, this.ay) > 122880) {
                        player[] players = this.myTeam.players;
                        int nPlayers = this.myTeam.nPlayers;

                        // The loop starts at index 1, so players[0] is never checked.
                        for(int i = 1; i < nPlayers; ++i) {
                            player teammate = players[i];
                            if (teammate.ballDis < this.ballDis && state_compatibility[teammate.state][1] && absAngleDistance(ownerAngle, teammate.ay) > 102400) {
                                return 0;
                            }
                        }

                        this.probabilidad_salir_balon = 150;
                        return 2;
                    }
                }
            }

            // Fallback for every other case: a loose, non-rematable ball in the keeper's little
            // area is still worth a run, with chance 1000.
            if (inMyGoalLittleArea && !balon.rematable) {
                this.probabilidad_salir_balon = 1000;
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    private void salida_al_balon_que_esta_solo() {
        // Chases the ball only while getBallToMyGoalDistance is below 1000000; farther out it
        // returns to comportamiento 0.
        if (this.getBallToMyGoalDistance() < 1000000) {
            this.moveToBall(1024);
        } else {
            this.comportamiento = 0;
        }

    }

    /**
     * Squared distance from the ball to the point x = 0, z = myGROUND_HEIGHT2. Each difference is
     * shifted right by 10 first, so the squares stay within int. Example: shifted dx 600 and dz
     * 800 give 360000 + 640000 = 1000000, which is not below the chase limit, so the keeper gives
     * up.
     */
    private int getBallToMyGoalDistance() {
        int dx = balon.x >> 10;
        // Subtraction binds tighter than >>, so the whole difference is shifted.
        int dz = this.myTeam.myGROUND_HEIGHT2 - balon.z >> 10;
        return dx * dx + dz * dz;
    }

    /**
     * Mode 1 runs the same machine with a fixed level of 0. When the ball is picked up during a
     * run, the keeper here heads back to position at 1024, whereas noPossessionIA just stops.
     */
    public void possessionIA() {
        this.changeIAMode(1);
        if (this.inactiveCount <= 0) {
            switch(this.comportamiento) {
                case 0:
                    this.comportamiento_habitual(0);
                    break;
                case 1:
                    if (this.state != 13) {
                        if (balon.myPlayer == null) {
                            this.salida_al_balon_que_esta_solo();
                        } else {
                            this.moveToMyPos(1024);
                            this.comportamiento = 0;
                        }
                    }
            }
        }

    }

    private void general_moveToMyPos() {
        if (this.state != 13) {
            // While a forced save is armed, only paradas runs.
            if (this.forced_dir_shot != this.forced_dir_skip) {
                this.paradas();
            } else {
                int peligroDeGol = this.peligroDeGol();
                // With no crossing from peligroDeGol, the keeper walks to its tactic position at
                // 4096. Otherwise a save is tried first, and only if none starts and inactiveCount
                // is 0 or less does the keeper move along its tactic z.
                if (peligroDeGol == Integer.MIN_VALUE) {
                    this.moveToMyPos(4096);
                } else if (!this.paradas() && this.inactiveCount <= 0) {
                    // The target x is 921/1024 of the crossing plus 102/1024 of tacticPosX.
                    // Example: a crossing at 102400 with tacticPosX 0 gives 921 × 102400 >> 10 =
                    // 92100.
                    this.moveTo(1024, (int)(921L * peligroDeGol >> 10) + (int)(102L * this.tacticPosX >> 10), this.tacticPosZ, false, false);
                }
            }

        }
    }

    /**
     * Returns the x where the free, moving ball's straight path reaches the keeper's z, or
     * Integer.MIN_VALUE if there is none in range. It also returns Integer.MIN_VALUE when
     * balon.dis is 0 or dz / balon.dis exceeds 35 in size. The same happens when the ball's angle
     * is outside the open half-range for its side: 0 to 184320 when the ball has the greater z,
     * 184320 to 368640 otherwise.
     */
    private int peligroDeGol() {
        if (balon.myPlayer == null && balon.motion && balon.dis != 0) {
            int dz = this.z - balon.z;
            if (dz < 0) {
                if (dz / balon.dis < -35 || balon.ay >= 184320 || balon.ay <= 0) {
                    return Integer.MIN_VALUE;
                }
            } else if (dz / balon.dis > 35 || balon.ay <= 184320 || balon.ay >= 368640) {
                return Integer.MIN_VALUE;
            }

            // A zero sine means the ball moves along x, parallel to the keeper's line, so there is
            // no crossing and no division by zero.
            if (balon.anguloDireccion_sin != 0) {
                // The x offset is dz × cos / sin of the ball's direction in 10-bit fixed point.
                // The cos product is shifted down and back up so the long quotient keeps the same
                // scale.
                int offset = (int)(((long)((int)(((long)dz * (long)balon.anguloDireccion_cos) >> 10)) << 10) / (long)balon.anguloDireccion_sin);
                int crossX = balon.x - offset;
                // Crossings beyond ±486400 are treated as no danger.
                if (crossX >= -486400 && crossX <= 486400) {
                    return crossX;
                }
            }
        }

        return Integer.MIN_VALUE;
    }

    private void foot_decides() {
        // Shot type 2 when bombo_o_centro returns true, otherwise type 0.
        if (this.bombo_o_centro()) {
            this.shot(2);
        } else {
            this.shot(0);
        }

    }

    /**
     * Marks the decision as made, then returns true if there is no pass target or the check with
     * 400 plus the shifted getPrisa value against 500 succeeds. Otherwise it still returns true
     * when the opponent's player chosen for the ball is within 768000 of it, or when an opponent
     * is found near the receiver with limit 368640000. Only then does the keeper play type 0
     * towards pasePlayer.
     */
    private boolean bombo_o_centro() {
        this.decided = true;
        if (this.pasePlayer != null && (!getProbabilityResult(400 + (this.myTeam.getPrisa(-256000, 256000) >> 10), 500))) {
            player playerToBall = this.opponentTeam.getPlayerToBall();
            return playerToBall != null && playerToBall.ballDis < 768000 || this.opponentTeam.getNearPlayer(this.pasePlayer.x, this.pasePlayer.z, 368640000) != null;
        } else {
            return true;
        }
    }

    public void preTick() {
        super.preTick();
        // The tactic-position correction is skipped during a dive; myPreTick makes up for it near
        // the end of the dive.
        if (this.state != 13) {
            this.correccion_de_myTacticPos();
        }

    }

    protected void myPreTick() {
        switch(this.state) {
            case 13:
                if (!action_successfully) {
                    // parada_pause counts down first, and the dive animation starts on the tick it
                    // reaches 0. When the pause was already 0, paradas has started the animation
                    // itself.
                    if (this.parada_pause > 0) {
                        --this.parada_pause;
                        if (this.parada_pause == 0) {
                            this.initParada();
                        }
                    } else if (this.parada_frame-- == 0) {
                        if (encuentro.evento == -1) {
                            int dx = this.x + this.parada_cpx - balon.x;
                            int dy = this.y + this.parada_cpy - balon.y;
                            int dz = this.z + this.parada_cpz - balon.z;
                            // Squared distance between the ball and the keeper's rotated collision
                            // point. Each term is shifted right by 10 in long so large offsets do
                            // not overflow int; the threshold is set by paradas.
                            int disSq = (int)((long)dx * (long)dx >> 10) + (int)((long)dy * (long)dy >> 10) + (int)((long)dz * (long)dz >> 10);
                            if (disSq <= this.parada_ball_collision_dis_concreta) {
                                this.playRndSound(4);
                                this.playSound(9, 3);
                                encuentro.isFoulInSaque(this);
                                encuentro.isFoul(this);
                                // Random vertical angle of getRnd(1024) × 40 − 20480: a draw of
                                // 512 gives 0, and other draws move it to either side.
                                int verticalAngle = this.getRnd(1024) * 40 - 20480;
                                // The new heading lies between the ball's heading and the dive's
                                // travel angle, weighted by their angle gap divided by 180. Jitter
                                // of getRnd(1024) × 70 − 35840 is added, which is 0 for a draw of
                                // 512.
                                int shotAngle = medianAngle(balon.ay, this.parada_motion_angle, absAngleDistance(this.parada_motion_angle, balon.ay) / 180) + this.getRnd(1024) * 70 - 35840;
                                // balon.rematador takes the previous myPlayerOr before shot
                                // re-aims the ball at its current speed balon.dis. balon.preTick
                                // is then called within the same tick.
                                balon.rematador = balon.myPlayerOr;
                                balon.shot(shotAngle, verticalAngle, balon.dis, 0, this, 1);
                                balon.preTick();
                            }
                        }

                        // Set whether or not the ball was touched, so each dive gets exactly one
                        // contact test.
                        action_successfully = true;
                    }
                }

                if (anim.endNotify) {
                    anim.endNotify = false;
                    // When the dive animation ends, paradas_nextState for this save chooses the
                    // outcome. A value of 0 ends at once: forced stop, camera back on the ball,
                    // and 5 inactive ticks. Any other value schedules a timed get-up.
                    if (paradas_nextState[this.paradaId] == 0) {
                        this.forcingStop();
                        currentCamera.setTarget(balon);
                        inactiveCount = 5;
                    } else {
                        // The get-up delay is 10 minus the shifted getPrisa value, floored at 0,
                        // plus 20 with half get-up speed when possession is 2. It is then roughly
                        // halved by 2 + n × 33 / 66. Example: a shifted value of 0 gives 2 + 330 /
                        // 66 = 7 ticks, or 2 + 990 / 66 = 17 with possession 2.
                        int delay = 10 - (myTeam.getPrisa(-20480, 20480) >> 10);
                        inactiveCount = delay < 0 ? 0 : delay;
                        parada_upping_anim_speed = 1024;
                        if (possession == 2) {
                            inactiveCount += 20;
                            parada_upping_anim_speed = 512;
                        }
                        inactiveCount = 2 + (inactiveCount * 33) / 66;
                    }
                } else if (inactiveCount == 1) {
                    currentCamera.setTarget(balon);
                    state = 3;
                    initConstantSpeedAnim(wAnimation.ANIM_NOTIFY, paradas_nextState_anim[this.paradaId], parada_upping_anim_speed);
                }

                // In the last inactive ticks the team positions are corrected here, because
                // preTick skips that while the state is 13.
                if (inactiveCount > 0 && inactiveCount < 6) {
                    this.correccion_de_myTacticPos();
                }
            // Case 13 falls through into the empty default; other states add nothing here.
            default:
        }

    }

    /**
     * Starts the dive with special motion on, facing parada_angle, playing the chosen animation at
     * parada_anim_speed. paradas calls it directly when there is no pause; otherwise myPreTick
     * calls it when parada_pause runs out.
     */
    private void initParada() {
        special_motion = true;
        setAnguloDireccion(parada_angle);
        initConstantSpeedAnim(wAnimation.ANIM_NOTIFY, parada_animId, parada_anim_speed);
    }

    protected boolean paradas() {
        // Only a moving ball within 716800 is considered, and only when the current state may
        // switch to 13. The method returns true only when a save has started.
        if (this.ballDis < 716800 && balon.motion && state_compatibility[this.state][13]) {
            // Refreshes futureX/Y/Z, which the search below reads.
            balon.updateFutureMotionArray();
            // radiusSq, in the >>10 scale, is compared with the keeper's squared depth to a line
            // to get the sideways reach used for re-aiming. goalLineZ bounds the z range on both
            // sides.
            int radiusSq = 126157824;
            int goalLineZ = 4157440;
            int dirAngle = this.ay;
            int dirCos = this.cos_dir;
            int dirSin = this.sin_dir;
            int attempt = 0;
            // At most two passes. The first uses the keeper's facing; the second runs only after a
            // crossing beyond ±goalLineZ has produced a new dirAngle.
            while (attempt < 2) {
                // The rectangle's reference point lies goalkeeper_virtualRect_distance ahead along
                // dirAngle, and its line runs at dirAngle − 92160.
                int rectX = this.x + (int)((long)goalkeeper_virtualRect_distance * dirCos >> 10);
                int rectZ = this.z - (int)((long)goalkeeper_virtualRect_distance * dirSin >> 10);
                int rectAngle = dirAngle - 92160;
                int rectCos = gameObject.cos(rectAngle);
                int rectSin = gameObject.sin(rectAngle);

                // binary search over the predicted ball positions for the one crossing the keeper's line
                int low = 0;
                // Searches samples 0 to 4 for the first one on the non-negative side of the
                // rectangle line. If sample 0 is already there, no save is tried. If none is,
                // sample 4 is used, unless its z lies inside ±goalLineZ, which also means no save.
                int high = 4;
                int index = high;
                while (true) {
                    if (-(balon.futureX[index] - rectX) * -rectSin + (balon.futureZ[index] - rectZ) * rectCos >= 0) {
                        high = index - 1;
                        if (high < low) {
                            if (index == 0) {
                                return false;
                            }
                            index--;
                            break;
                        }
                    } else {
                        low = index + 1;
                        if (low > high) {
                            if (low == 5) {
                                if (balon.futureZ[high] >= -goalLineZ && balon.futureZ[high] <= goalLineZ) {
                                    return false;
                                }
                                index = high;
                            }
                            break;
                        }
                    }
                    // Midpoint of the remaining range; the first probe is index 4.
                    index = low + high >> 1;
                }

                int crossX = balon.futureX[index];
                int crossY = balon.futureY[index];
                // After the increment, index points at the sample past the crossing. It is the
                // second point for interpolation and is later compared with the dive's frame
                // count.
                int crossZ = balon.futureZ[index++];
                if (crossZ < -goalLineZ) {
                    // the ball goes past the goal line: turn the keeper towards where it crosses it
                    int dx = crossX - balon.x;
                    // Intersects the ball path with z = −goalLineZ by similar triangles, with dz
                    // forced to 1 to avoid dividing by zero. A crossing beyond ±404480 ends the
                    // search.
                    int dz = crossZ - balon.z;
                    if (dz == 0) {
                        dz = 1;
                    }
                    int offsetX = (int)(((long)(int)((long)dx * (-goalLineZ - balon.z) >> 10) << 10) / dz);
                    int goalX = balon.x + offsetX;
                    if (goalX > 404480 || goalX < -404480) {
                        return false;
                    }
                    int depth = -goalLineZ - this.z;
                    int remainder = radiusSq - (int)((long)depth * depth >> 10);
                    if (remainder < 0) {
                        return false;
                    }
                    // root² = radiusSq − depth² in the shifted scale; multiplying by 1024 undoes
                    // the shift, so root comes out in position units.
                    int root = gameObject.sqrt(remainder * 1024);
                    // The side of goalX relative to the keeper sets the sign of root and of both
                    // angle corrections.
                    if (goalX < this.x) {
                        dirAngle = arcsin(-root, depth) - goalkeeper_virtualRect_distance_angle + 92160;
                    } else {
                        dirAngle = arcsin(root, depth) + goalkeeper_virtualRect_distance_angle - 92160;
                    }
                    dirCos = gameObject.cos(dirAngle);
                    dirSin = gameObject.sin(dirAngle);
                } else {
                    if (crossZ <= goalLineZ) {
                        int nextX = balon.futureX[index];
                        int nextY = balon.futureY[index];
                        int nextZ = balon.futureZ[index];
                        // A forced save swaps the interpolated point for a fixed target but keeps
                        // the predicted crossing z.
                        if (this.forced_dir_shot != this.forced_dir_skip) {
                            switch (this.forced_dir_skip) {
                                case 0:
                                    crossX = nextX = this.x - this.myTeam.ground * 204800;
                                    nextY = 122880;
                                    crossY = 122880;
                                    break;
                                case 1:
                                    crossX = nextX = this.x;
                                    nextY = 20480;
                                    crossY = 20480;
                                    break;
                                case 2:
                                    crossX = nextX = this.x + this.myTeam.ground * 204800;
                                    nextY = 122880;
                                    crossY = 122880;
                                    break;
                                case 3:
                                    crossX = nextX = this.x;
                                    nextY = 204800;
                                    crossY = 204800;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Runs before the grid lookup, so it is called even when the lookup finds
                        // no cell and the method returns false.
                        encuentro.finishComportamiento_defendiendo_tiro_balon_parado();

                        // both positions in the coordinates of the keeper's virtual rectangle
                        int relX = crossX - rectX;
                        int relZ = crossZ - rectZ;
                        // Rotates both samples into the rectangle frame: localX runs along its
                        // width and localZ is the signed distance from its line.
                        int localX = relX * rectCos + relZ * -rectSin >> 10;
                        int localZ = -relX * -rectSin + relZ * rectCos >> 10;
                        int nextRelX = nextX - rectX;
                        int nextRelZ = nextZ - rectZ;
                        int nextLocalX = nextRelX * rectCos + nextRelZ * -rectSin >> 10;
                        int nextLocalZ = -nextRelX * -rectSin + nextRelZ * rectCos >> 10;
                        int deltaX = nextLocalX - localX;
                        int deltaY = nextY - crossY;
                        int deltaZ = nextLocalZ - localZ;
                        if (deltaZ == 0) {
                            deltaZ = 1;
                        }
                        // t is a 10-bit fixed-point factor taken from the signed distances; hitX
                        // and the interpolated height give where the ball meets the rectangle.
                        int t = (int)(((long)nextLocalZ << 10) / deltaZ);
                        int hitX = localX + (int)((long)deltaX * t >> 10);
                        // Rows count from the top: a height just above 0 maps to the last row. A
                        // height of NBOX_HEIGHT boxes or more gives a negative row and no save.
                        int row = GOALKEEPER_VIRTUALRECT_NBOX_HEIGHT
                                - (crossY + (int)((long)deltaY * t >> 10)) / GOALKEEPER_VIRTUALRECT_BOX_HEIGHT - 1;
                        if (row >= 0 && row < GOALKEEPER_VIRTUALRECT_NBOX_HEIGHT) {
                            // A hitX of 430080 gives column 0, and each BOX_WITDH lower moves one
                            // column on; hits outside the grid give no save.
                            int col = (430080 - hitX) / GOALKEEPER_VIRTUALRECT_BOX_WITDH;
                            if (col >= 0 && col < GOALKEEPER_VIRTUALRECT_NBOX_WITDH) {
                                // The cell gives the save type and the animation frame (sec) whose
                                // collision point must meet the ball.
                                this.paradaId = goalKeeper_virtualRect_parada_tipo[row][col];
                                this.parada_animId = paradas_animationID[this.paradaId];
                                byte sec = goalKeeper_virtualRect_parada_sec[row][col];
                                int pointX = sprCollisionPoints_x[this.parada_animId][sec];
                                int pointZ = sprCollisionPoints_z[this.parada_animId][sec];
                                this.parada_cpy = sprCollisionPoints_y[this.parada_animId][sec];
                                this.parada_anim_speed = wAnimation.getAnimSpeed(defaultAnimSpeeds[this.parada_animId]);
                                short time = sprTimes[this.parada_animId][sec];
                                // Frames needed to reach contact at the default speed, rounded by
                                // subtracting half a step; parada_pause is the spare time before
                                // the ball arrives. Example: time 10240 at speed 1024 gives (10240
                                // − 512) / 1024 = 9 frames.
                                this.parada_frame = (time - (this.parada_anim_speed >> 1)) / this.parada_anim_speed;
                                this.parada_pause = index - this.parada_frame;
                                // A ball that arrives too soon raises the speed to time / index,
                                // capped at 2048, and the dive starts at once. Example: time 10240
                                // with index 5 gives pause −4, then speed 2048 and frame (10240 −
                                // 1024) / 2048 = 4.
                                if (this.parada_pause < 0) {
                                    this.parada_anim_speed = time / index;
                                    if (this.parada_anim_speed > 2048) {
                                        this.parada_anim_speed = 2048;
                                    }

                                    this.parada_frame = (time - (this.parada_anim_speed >> 1)) / this.parada_anim_speed;
                                    this.parada_pause = 0;
                                }

                                this.special_motionID = paradas_motionID[this.paradaId];
                                int[] motionX = motions_x[this.special_motionID];
                                int[] motionY = motions_y[this.special_motionID];
                                // Motion step per frame, chosen so the cell's listed motion frame
                                // is reached at contact; motionFrame reads it back after integer
                                // rounding.
                                this.special_motionAv = (goalKeeper_virtualRect_parada_motionFrame[row][col] << 10) / this.parada_frame;
                                int motionFrame = this.special_motionAv * this.parada_frame >> 10;
                                // The collision point is rotated by the keeper's current facing
                                // (cos_dir, sin_dir), not by dirAngle.
                                this.parada_cpx = pointX * this.cos_dir + pointZ * this.sin_dir >> 10;
                                this.parada_cpz = -pointX * this.sin_dir + pointZ * this.cos_dir >> 10;
                                int toBallX = crossX - (this.x + this.parada_cpx);
                                int toBallZ = crossZ - (this.z + this.parada_cpz);
                                this.parada_angle = dirAngle;
                                // Travel angle and length run from the collision point to the
                                // crossing; height is how far the ball lies above that point.
                                this.parada_motion_angle = arcsin(toBallX, toBallZ);
                                int motionAngle = this.parada_motion_angle;
                                this.special_motion_cos_dir = gameObject.cos(motionAngle);
                                this.special_motion_sin_dir = gameObject.sin(motionAngle);
                                int distance = gameObject.hypotenuse(toBallX, toBallZ);
                                int height = crossY - this.parada_cpy;
                                // The amplitudes scale the stored motion so that at motionFrame it
                                // covers distance and height as 10-bit ratios; a curve value of 0
                                // or below leaves 0. The horizontal one is clamped between
                                // paradas_ampxMin and paradas_ampxMax scaled by quality / 1024,
                                // and the vertical one between 0 and paradas_ampyMax times
                                // quality.
                                this.special_motion_ampx = 0;
                                if (motionX[motionFrame] > this.special_motion_ampx) {
                                    this.special_motion_ampx = (int)(((long)distance << 10) / motionX[motionFrame]);
                                }

                                int maxAmpX = (int)((long)paradas_ampxMax[this.paradaId] * (long)this.quality >> 10);
                                this.special_motion_ampx = this.special_motion_ampx < paradas_ampxMin[this.paradaId] ? paradas_ampxMin[this.paradaId] : this.special_motion_ampx;
                                this.special_motion_ampx = this.special_motion_ampx > maxAmpX ? maxAmpX : this.special_motion_ampx;
                                this.special_motion_ampy = 0;
                                if (motionY[motionFrame] > this.special_motion_ampy) {
                                    this.special_motion_ampy = (int)(((long)height << 10) / motionY[motionFrame]);
                                }

                                int maxAmpY = paradas_ampyMax[this.paradaId] * this.quality;
                                this.special_motion_ampy = this.special_motion_ampy < 0 ? 0 : this.special_motion_ampy;
                                this.special_motion_ampy = this.special_motion_ampy > maxAmpY ? maxAmpY : this.special_motion_ampy;
                                // The special motion starts from the keeper's current position, at
                                // step 0.
                                this.special_motion_xo = this.x;
                                this.special_motion_yo = this.y;
                                this.special_motion_zo = this.z;
                                this.special_motionPos = 0;
                                this.stop();
                                if (this.parada_pause == 0) {
                                    this.initParada();
                                }

                                // Squared hit radius used by myPreTick; clearing
                                // action_successfully arms its single contact test.
                                this.parada_ball_collision_dis_concreta = 1327104;
                                this.state = 13;
                                action_successfully = false;
                                return true;
                            }
                        }
                        // A crossing inside the lines but outside the grid ends the search with no
                        // save and no second pass.
                        return false;
                    }

                    // the ball goes past the far line: turn the keeper towards where it crosses it
                    int dx = crossX - balon.x;
                    // Mirror of the goal-line case at z = +goalLineZ, with angle corrections of
                    // the opposite sign.
                    int dz = crossZ - balon.z;
                    if (dz == 0) {
                        dz = 1;
                    }
                    int offsetX = (int)(((long)(int)((long)dx * (goalLineZ - balon.z) >> 10) << 10) / dz);
                    int goalX = balon.x + offsetX;
                    if (goalX > 404480 || goalX < -404480) {
                        return false;
                    }
                    int depth = goalLineZ - this.z;
                    int remainder = radiusSq - (int)((long)depth * depth >> 10);
                    if (remainder < 0) {
                        return false;
                    }
                    int root = gameObject.sqrt(remainder * 1024);
                    if (goalX < this.x) {
                        dirAngle = arcsin(-root, depth) + goalkeeper_virtualRect_distance_angle - 92160;
                    } else {
                        dirAngle = arcsin(root, depth) - goalkeeper_virtualRect_distance_angle + 92160;
                    }
                    dirCos = gameObject.cos(dirAngle);
                    dirSin = gameObject.sin(dirAngle);
                }
                // After a re-aim, the loop repeats with the new dirAngle.
                attempt++;
            }
        }

        return false;
    }

    /**
     * Acts only on a real mode change. Leaving modes 0 to 3 resets comportamiento to 0 unless it
     * is 5, and the fall-through then records the new mode; entering mode 0 also re-enables
     * extraPressing. The handlers use mode 0 (noPossessionIA), 1 (possessionIA), 2 (userControl),
     * 3 (cpuControl), 4 (cpuWaitingPase) and 5 (userWaitingPase).
     */
    protected void changeIAMode(int mode) {
        if (this.IAMode != mode) {
            switch(this.IAMode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    if (this.comportamiento != 5) {
                        this.comportamiento = 0;
                    }
                default:
                    switch(mode) {
                        case 0:
                            this.extraPressing = true;
                        default:
                            this.IAMode = mode;
                    }
            }
        }

    }

    /**
     * While the keeper stands in its own goal area, this sets precalculated_ballPos for both
     * teams. Possession 1 gives this team 2078720 (half of 4157440) and the opponent 4157440;
     * possession 2 swaps them. opponentTeam may be null, and other possession values change
     * nothing.
     */
    private void correccion_de_myTacticPos() {
        switch(this.possession) {
            case 1:
                if (this.inMyGoalArea()) {
                    this.myTeam.precalculated_ballPos = 2078720;
                    if (this.opponentTeam != null) {
                        this.opponentTeam.precalculated_ballPos = 4157440;
                    }
                }
                break;
            case 2:
                if (this.inMyGoalArea()) {
                    this.myTeam.precalculated_ballPos = 4157440;
                    if (this.opponentTeam != null) {
                        this.opponentTeam.precalculated_ballPos = 2078720;
                    }
                }
        }

    }
}
