/*
 * Runs one football match: it loads the pitch, ball, two teams and scoreboard, then advances the
 * game once per tick() and tears everything down in finish(). tick() handles the pause menu first,
 * then the clock and the half/full-time state machine in part, then any pending set-piece event,
 * and finally ticks the ball, teams and world in a fixed order. Referee entry points (isFoul,
 * isGameOut, outOfGroundLimits, outside, foul) all end in stopPlaying(), which stops the clock,
 * adds stoppage time and hands the restart to nuevoEvento(). Open play is marked by evento == -1,
 * and most referee checks act only then. playMatch() must set the team ids, controls and duration
 * before init() reads them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class match extends state {

    menus myMenusState;
    int localTeamId;
    int visitorTeamId;
    int controlLocal;
    int controlVisitante;
    int duracion;
    int evento;
    long event_time; // tiempos posteriores a acciones de juego
    int eventoFrame;
    stadium estadio;
    ball balon;
    team[] equipos; // vector de equipos
    team myTeam;
    /**
     * Which goal each team index aims at, as used by outside(). It starts as {1, 0} in init(), and
     * changeGoals() flips both entries at half time.
     */
    int goal_equipo[] = new int[2];
    player responsablePlayer;
    world myWorld;
    wCamera cam1;
    int time; // tiempo en unidades del simulador
    int timeConvertFactor; // factor para convertir unidades a minutos
    int minuteUnidad; // unidades por minuto
    int secondConvertFactor; // factor para convertir unidades por minuto a
    // minutos y segundos
    int minute;
    int second;
    int extraTimelimit;
    int part; // 11 primera parte, 12 descuento primera parte, 13 descanso, 22 segunda parte,
    // 23 descuento segunda parte, 24 final
    int nextSaqueInicio_teamID;
    scoreboard marcador;
    /**
     * pause_match freezes everything in tick() after the menu and soft-key handling.
     * pause_match_menu_mode is 0, 1 or 2 and picks the first selectable option of the pause menu.
     */
    boolean pause_match;
    int pause_match_menu_mode;
    guiWindow win;
    /**
     * Goalkeeper currently put in behaviour 5 by
     * initComportamiento_defendiendo_tiro_balon_parado(), kept so the next set piece can reset
     * him.
     */
    goalkeeper portero_defendiendo_tiro_balon_parado_actual;
    /**
     * Indexed by the foul type passed to isFoul(player, player, int): 60 for type 0, 30 for type 1
     * and 0 for type 2. Any other type would index past the array.
     */
    static final int[] probabilidad_de_no_ver_las_faltas = new int[]{60, 30, 0};

    public int foul_x, foul_z;
    public int foul_type;
    public player foul_infractor, foul_victim;
    /**
     * posibleSaqueFoul is raised by saque() and checked in isFoulInSaque(). posibleGoalFoul makes
     * a ball entering a goal count as a goal kick instead of a goal.
     */
    public boolean posibleSaqueFoul, posibleGoalFoul;
    public boolean playing;
    /**
     * Stoppage time collected in simulator units. foul() and stopPlaying() add to it, and
     * getExtraTime() converts it and resets it to zero.
     */
    public int extraTime;
    /**
     * When set, the next ball out in outside() becomes a throw-in against this player's team,
     * whatever the ball did.
     */
    player faltaSaqueBandaPlayer;

    /**
     * Only stores the parameters and resets pause and part. init() later reads localTeamId,
     * visitorTeamId, controlLocal, controlVisitante and duracion, so this call must come first.
     */
    public void playMatch(int idEquipoCasa, int idEquipoVisitante, final int controlcasa, final int controlvisitant, int duracion) {
        this.localTeamId = idEquipoCasa;
        this.visitorTeamId = idEquipoVisitante;
        this.controlLocal = controlcasa;
        this.controlVisitante = controlvisitant;
        this.duracion = duracion;
        this.pause_match = false;
        this.part = 11;
    }

    /**
     * Ends the match: part 24 waits five seconds or a key press in tick(), and stopPlaying(10, 0)
     * shows the final message and freezes both teams.
     */
    public void finalize_() {
        this.event_time = System.currentTimeMillis() + 5000;
        this.part = 24;
        stopPlaying(10, 0);

    }

    /**
     * Produces a result without playing. Each side's goal ceiling is (valoration - 175) / 15,
     * floored at 0, and the local valoration gets a 10% bonus first. Goals are the larger of two
     * getRnd draws under that ceiling. Example: both teams valued 250 give ceilings of (275 - 175)
     * / 15 = 6 for the local team and 75 / 15 = 5 for the visitor.
     */
    static public void simulate(int equipoLocal, int equipoVisitante, menus parent) {// simula un encuentro
        int teamL_values_goals_max = Math.max((db.teams[equipoLocal].getValoration() * 110 / 100 - 175) / 15, 0);
        int teamV_values_goals_max = Math.max((db.teams[equipoVisitante].getValoration() - 175) / 15, 0);
        parent.localTeamMatchResultInfo_goals = Math.max(getRnd(teamL_values_goals_max), getRnd(teamL_values_goals_max));
        parent.visitorTeamMatchResultInfo_goals = Math.max(getRnd(teamV_values_goals_max), getRnd(teamV_values_goals_max));
    }

    /**
     * Follows target with fixed distance, field-bound and speed arguments. A null target is passed
     * once from init().
     */
    public void setCamera(w3dPoint target) {
        this.cam1.setTarget(target, 4608, 245760, -2662400, -4403200, 1740800, 3481600, 5);
    }

    /**
     * Runs one frame. The order is menu, pause toggle, clock, part transitions, event frame, then
     * ball.preTick, every team, ball.tick and the world. Teams therefore see the ball's pre-tick
     * state, and ball.tick sees the teams' moves.
     */
    public void tick() {
        boolean menuCanceled = false;
        // While any menu exists, the screen is marked dirty every tick. Menu 0 is the pause menu:
        // choice 0 resumes play, and choice 1 leaves the match with match_rc = 1.
        if (myMenu != null) {
        	switch (myMenu.id) {
            case 0:
                switch (this.myMenu.control()) {
                    case 0:
                        finishMatchMenuOptions();
                        break;
                    case 1:
                        finishMatchMenuOptions();
                        myMenusState.match_rc = 1;
                        ret();
                        return;
                }
                break;
        }
        menuCanceled = true;
        }
        if (menuCanceled) {
            canvas.screenDirty = true;
        }

        // The left soft key toggles pause. It is consumed here, so one press toggles only once.
        if (canvas.softLeft) {
            canvas.softLeft = false;
            pause_match = !pause_match;
            if (pause_match) {
                initMatchMenuOptions();
            } else {
                finishMatchMenuOptions();
            }
        }
        // Nothing below runs while paused, so the clock, events and physics all freeze.
        if (pause_match) {
            return;
        }
        updateClock();
        // part goes 11 -> 12 -> 13 -> 22 -> 23 -> 24. At minute 45 or 90 the stoppage limit is
        // fixed from the extra time collected so far, and the half ends once minute reaches that
        // limit.
        switch (this.part) {
            case 11:// si el partido aun no ha finalizado el primer tiempo normal
                if (minute >= 45) {
                    extraTimelimit = 45 + getExtraTime();
                    this.marcador.timeAuxText = getText(14);
                    part = 12;
                }
                break;
            case 12: // si el partido aun no ha finalizado el primer tiempo extra
                if (minute >= extraTimelimit) {
                    if (null != engineCanvas.mm) {
                        engineCanvas.mm.stopAll();
                        playSound(7, 5);
                        playSound(7, 10);
                    }
                    this.marcador.timeAuxText = null;
                    this.event_time = System.currentTimeMillis() + 5000;
                    part = 13;
                    stopPlaying(10, 0);
                }
                break;
            case 13:// descanso
                // Half time lasts until a key press or the five seconds set in case 12. Team 1
                // then kicks off with goals swapped, and time restarts at 0, with minute preset to
                // 45 because updateClock adds 45 in parts 22 and 23.
                if (canvas.keyPressed() || System.currentTimeMillis() > this.event_time) {
                    this.win = null;
                    this.part = 22;
                    updateMenuMatchOptions();
                    changeGoals();
                    this.nextSaqueInicio_teamID = 1;// para cuando empieze el juego, este realizara un saque
                    this.minute = 45;
                    this.balon.init(0, 0, 0);
                    this.time = 0;
                    nuevoEvento(9, this.nextSaqueInicio_teamID);
                }
                break;
            case 22:// si el partido aun no ha finalizado el segundo tiempo normal
                if (minute >= 90) {
                    extraTimelimit = 90 + getExtraTime();
                    this.marcador.timeAuxText = getText(14);
                    part = 23;
                }
                break;
            case 23:
                if (minute >= extraTimelimit) {
                    if (null != engineCanvas.mm) {
                        engineCanvas.mm.stopAll();
                        playSound(7, 5);
                        playSound(7, 10);
                    }
                    this.marcador.timeAuxText = null;
                    finalize_();
                }
                break;
            case 24:
                if (canvas.keyPressed() || System.currentTimeMillis() > event_time) {
                    myMenusState.match_rc = 0;
                    myMenusState.localTeamMatchResultInfo_goals = equipos[0].matchInfo_goals;
                    myMenusState.visitorTeamMatchResultInfo_goals = equipos[1].matchInfo_goals;
                    ret();
                    return;
                }
                break;
        }
        //Control de frames de eventos
        if (frame == eventoFrame) {
            // The opening message ends when eventoFrame is reached. For most restarts play then
            // resumes, and a goal (8) instead schedules the kickoff for nextSaqueInicio_teamID.
            // Events 10 and -1 trigger nothing here.
            this.marcador.end_opMsg();

            switch (evento) {
                case 2:
                    startPlaying();
                    break;
                case 3:
                    startPlaying();
                    break;
                case 5:
                    startPlaying();
                    // After a throw-in, the ball's previous position is set to the throw spot.
                    balon.x_old = foul_x;
                    balon.z_old = foul_z;
                    break;
                case 6:
                    startPlaying();
                    break;
                case 7:
                    startPlaying();
                    break;
                case 9:
                    startPlaying();
                    break;
                case 8:
                    nuevoEvento(9, nextSaqueInicio_teamID);
                    break;
            }
        }
        // ball.preTick must run before the teams so that players act on the ball's state for this
        // frame.
        balon.preTick();
        for (int i = 0; i < this.equipos.length; i++) {
            this.equipos[i].tick();
        }
        balon.tick();
        // In open play with the camera on a loose ball, the camera's extra target distance is
        // dropped.
        if (cam1.myObject == balon && evento == -1) {
            if (balon.myPlayer == null) {
                cam1.removeAdditionalTargetDis();
            }
        }
        myWorld.tick();
    }

    /**
     * Builds the two-option pause menu. It frees memory and loads images 7 and 8 before creating
     * window 0, which the menu is centred in.
     */
    private void initMatchMenuOptions() {
        this.win = null;
        System.gc();
        loadImages(7, 8);
        pauseFrame();
        createWindow(0);
        this.myMenu = new guiMenu(this, 0, 0, new String[]{getText(12), getText(13)}, new String[][]{null, null, null}, getImage(7));
        myMenu.setPosition(win.winX + (win.winW >> 1), win.winY + 28, 17);
        // Options before firstSelectable are disabled: mode 0 leaves both choices, while modes 1
        // and 2 disable option 0 (resume). The loop that follows then picks the first selectable
        // option from there.
        int firstSelectable = new int[]{0, 1, 1}[this.pause_match_menu_mode];
        guiMenuOption guiOption;
        int i;
        for (i = 0; i < firstSelectable; i++) {
            guiOption = myMenu.options[i];
            guiOption.selectable = false;
        }
        while (true) {
            guiOption = this.myMenu.options[i];
            if (guiOption.selectable) {
                break;
            }
            i++;
        }
        myMenu.currentOptionId = i;
        this.myMenu.in();
    }

    /**
     * Closes the pause menu and releases its images, table tiles and GUI objects before resuming
     * frames. Both the resume choice and the exit choice in tick() go through it.
     */
    private void finishMatchMenuOptions() {
        removeImages(5, 10);
        guiTable.removeTilesImage();
        removeGuiObjects();
        continueFrame();
        pause_match = false;
    }

    private void removeGuiObjects() {
        this.win = null;
        removeMenu();
        this.guiObjects.removeAllElements();
        System.gc();
    }

    /**
     * Mode 0 when a team is assigned to myTeam, otherwise mode 1. finalize_() later forces mode 2
     * through event 10.
     */
    private void updateMenuMatchOptions() {
        this.pause_match_menu_mode = 1;
        if (this.myTeam != null) {
            this.pause_match_menu_mode = 0;
        }
    }
    /**
     * Advances only while playing, by 1024 per tick. minute = time * timeConvertFactor >> 20.
     * Example with duracion 3: minuteUnidad 20, timeConvertFactor 51, secondConvertFactor 3072. At
     * time 10240 this gives minute 0 and second 10240 * 3072 >> 20 = 30, and minute first reaches
     * 1 after 21 ticks.
     */
    private void updateClock() {
        if (playing) {
            this.time += 1024;
            long timeProjection = (long) time * timeConvertFactor;
            this.minute = (int) (timeProjection >> 10) >> 10;
            // Time left inside the current minute, found by converting the whole minutes back into
            // simulator units.
            int timeInMinute = time - (int) (((long) minute << 20) / timeConvertFactor);
            this.second = (int) ((long) timeInMinute * secondConvertFactor >> 10) >> 10;

            // In the second half time restarts from 0, so 45 is added. Only in the other parts
            // does each team's updatePrisa receive the minute.
            switch (this.part) {
                case 22:
                case 23:
                    this.minute += 45;
                    break;
                default:
                    for (int i = 0; i < this.equipos.length; i++) {
                        this.equipos[i].updatePrisa(this.minute);
                    }
                    break;
            }
        }
    }

    /**
     * Starts restart or stoppage event evento for team_id. Each case clears referee flags and any
     * goalkeeper set-piece stance, shows a scoreboard message and sets the behaviour of both
     * teams, with team_id and team_id ^ 1 getting different roles. The restart itself begins in
     * tick() once eventoFrame is reached.
     */
    public void nuevoEvento(int evento, int team_id) {
        // Only the low 16 bits are kept.
        this.evento = (evento & 0xFFFF);
        switch (this.evento) {
            case 2:
                initReferee();
                finishComportamiento_defendiendo_tiro_balon_parado();
                tiro_libre(team_id);
                this.marcador.start_opMsg(20, 15);
                this.cam1.setTarget(foul_victim);
                break;
            case 3:
                initReferee();
                finishComportamiento_defendiendo_tiro_balon_parado();
                tiro_libre(team_id);
                this.marcador.start_opMsg(20, 15);
                break;
            case 5:
                initReferee();
                finishComportamiento_defendiendo_tiro_balon_parado();
                this.marcador.start_opMsg(18, 15);
                this.equipos[team_id].cambiaComportamiento(9);
                this.equipos[team_id ^ 1].cambiaComportamiento(2);
                break;
            case 6:
                playSound(9, 4);
                initReferee();
                finishComportamiento_defendiendo_tiro_balon_parado();
                this.marcador.start_opMsg(21, 15);
                this.equipos[team_id ^ 1].cambiaComportamiento(3);
                this.equipos[team_id].cambiaComportamiento(10);
                break;
            case 7:
                initReferee();
                finishComportamiento_defendiendo_tiro_balon_parado();
                this.marcador.start_opMsg(22, 15);
                this.equipos[team_id ^ 1].cambiaComportamiento(4);
                this.equipos[team_id].cambiaComportamiento(11);
                break;
            case 8:
                playSound(8, 3);
                playSound(6, 25);
                finishComportamiento_defendiendo_tiro_balon_parado();
                this.nextSaqueInicio_teamID = team_id ^ 1;
                this.marcador.start_opMsg(19, 25);
                // The player credited with the goal is the ball's myPlayerOr. If that is a
                // demarcation-0 player of the conceding team and a rematador exists, the rematador
                // is credited instead.
                this.responsablePlayer = this.balon.myPlayerOr;
                if (this.balon.rematador != null && this.responsablePlayer != null && this.responsablePlayer.db.demarcation == 0) {
                    if (this.responsablePlayer.myTeam == this.equipos[this.nextSaqueInicio_teamID]) {// si el portero mero toca el balon
                        this.responsablePlayer = this.balon.rematador;// el rematador se pone como el responsablePlayer de la accion
                    }
                }
                this.equipos[this.nextSaqueInicio_teamID].cambiaComportamiento(7);
                int nextFrames = this.equipos[team_id].cambiaComportamiento(6);
                // The scoring team's behaviour 6 returns a frame count, and the kickoff waits half
                // of it. Example: 70 frames gives frame + 35.
                this.eventoFrame = frame + ((nextFrames * 33) / 66);
                break;
            case 9:
                if (null != engineCanvas.mm) {
                    engineCanvas.mm.stopAll();
                }
                initReferee();
                balon.init(0, 0, 0);
                setCamera(balon);
                camara_enfoque_directo();
                player.pasePlayer_init();
                this.marcador.start_opMsg(17, 15);
                this.equipos[team_id].cambiaComportamiento(1);
                this.equipos[team_id ^ 1].cambiaComportamiento(8);
                break;
            // End of a half (part 13) or of the match (part 24). Both teams get behaviour 18, and
            // the message ends 35 frames later. At full time the pause menu is limited to mode 2.
            case 10:
                switch (this.part) {
                    case 13:
                        updateMenuMatchOptions();
                        this.cam1.setTarget(balon);
                        this.cam1.removeAdditionalTargetDis();
                        this.marcador.start_opMsg(7, 25);
                        this.equipos[0].cambiaComportamiento(18);
                        this.equipos[1].cambiaComportamiento(18);
                        this.eventoFrame = frame + 35;
                        break;
                    case 24:
                        this.pause_match_menu_mode = 2;
                        this.cam1.setTarget(balon);
                        this.cam1.removeAdditionalTargetDis();
                        this.marcador.start_opMsg(6, 25);
                        this.equipos[0].cambiaComportamiento(18);
                        this.equipos[1].cambiaComportamiento(18);
                        this.eventoFrame = frame + 35;
                        break;
                }
                break;

        }
    }

    private void tiro_libre(int team_id) {
        this.equipos[team_id].cambiaComportamiento(12);
	    this.equipos[team_id ^ 1].cambiaComportamiento(5);
    }

    /**
     * Back to open play: evento -1 turns the referee checks on again, and both teams return to
     * behaviour 0.
     */
    public void startPlaying() {
        this.playing = true;
        this.evento = -1;
        this.equipos[0].cambiaComportamiento(0);
        this.equipos[1].cambiaComportamiento(0);
    }

    public void camara_enfoque_directo() {
        this.cam1.setPositionToObject();
    }

    /**
     * Later layers draw over earlier ones: world, scoreboard, the optional window, then GUI
     * objects on top.
     */
    @Override
    public void render(boolean forceAll) {
        this.myWorld.render(forceAll);
        this.marcador.render(forceAll);
        if (this.win != null) {
            this.win.render(forceAll);
        }
        render_AllGuiObjects();
    }

    /**
     * XOR with 1 swaps each goal index between 0 and 1. The teams also switch their ground, whose
     * sign is used by the foul and out-of-play checks.
     */
    public void changeGoals() {
        goal_equipo[0] ^= 1;
        goal_equipo[1] ^= 1;
        this.equipos[0].changeGround();
        this.equipos[1].changeGround();
    }

    /**
     * The keeper is remembered so that finishComportamiento_defendiendo_tiro_balon_parado() can
     * undo behaviour 5 at the next restart.
     */
    public void initComportamiento_defendiendo_tiro_balon_parado(goalkeeper lgoalkeeper) {
        this.portero_defendiendo_tiro_balon_parado_actual = lgoalkeeper;
        this.portero_defendiendo_tiro_balon_parado_actual.comportamiento = 5;
    }

    /**
     * The keeper is reset only if he is still in behaviour 5. His forced directions go back to -1,
     * and the reference is cleared so a second call does nothing.
     */
    public void finishComportamiento_defendiendo_tiro_balon_parado() {
        if (this.portero_defendiendo_tiro_balon_parado_actual != null && this.portero_defendiendo_tiro_balon_parado_actual.comportamiento == 5) {
            this.portero_defendiendo_tiro_balon_parado_actual.comportamiento = 0;
            this.portero_defendiendo_tiro_balon_parado_actual.forced_dir_skip  = -1;
            this.portero_defendiendo_tiro_balon_parado_actual.forced_dir_shot  = -1;
            this.portero_defendiendo_tiro_balon_parado_actual = null;
        }
    }

    /**
     * Loads the match. Ball and world statics must exist before the teams are built, both teams
     * must exist before either initPlayers call, and equipacion must be chosen before setPalette.
     * It ends by queuing the kickoff for team 0 with the clock stopped.
     */
    public void init() throws Exception {
        teamsDb teamL=null,teamV=null;
        this.myMenusState = (menus) canvas.states[2];
        super.init();
        super.setViewPort(0, 0, 128, 160);
        teamL=db.teams[localTeamId];
        teamV=db.teams[visitorTeamId];
        // The local team receives the random tactic unless controlLocal is 0, in which case the
        // visitor gets it. myTeam, set further down, is the opposite team.
        teamsDb cpuTeam=teamL;
        if(controlLocal==0){
             cpuTeam=teamV;
        }
        // One of 15 equally likely entries. Tactics 7 and 8 appear three times, 4 and 5 twice, and
        // the rest once.
        cpuTeam.tactic = new byte[]{0, 1, 2, 3, 4, 4, 5, 5, 6, 7, 7, 7, 8, 8, 8}[getRnd(15)];
        // The shield images are taken from bank 4 before that bank is removed a few lines below.
        wNativeSpriteBank shieldsBank = (wNativeSpriteBank)wSpriteBank.banks[4];
        
        Image[] scoreboard_teamShields = new Image[]{
        			shieldsBank.getSpriteImage(localTeamId), shieldsBank.getSpriteImage(visitorTeamId)
        		};

        // minuteUnidad is the number of 1024-unit ticks per match minute. The two factors are 2^20
        // and 60 * 2^20 divided by minuteUnidad << 10, so updateClock can convert with shifts.
        minuteUnidad = (duracion * 40000) / 5940;
        timeConvertFactor = (int) (1048576L / (minuteUnidad << 10));
        secondConvertFactor = (int) (62914560L / (minuteUnidad << 10));
        equipos = new team[2];// solo hay 2 equipos por partido
        wNativeSpriteBank._removeBank(4);
        player.encuentro = this;
        team.encuentro = this;
        team.myWorld = this.myWorld = getWorld();
        estadio = getStadium();
        estadio.initTileMap();
        lfont = new font(Font.getFont(0, 0, 8), 13, 12288);
        mfont = lfont;
        sfont = mfont;
        lfont.marginY = 1;
        init_specific_texts(2);
        wIndexColorSpriteBank._loadBank(0, "pl_spr.bin");
        wNativeSpriteBank._loadBank(1, "sj.bin");
        wNativeSpriteBank._loadBank(2, "india.bin");
        wNativeSpriteBank._loadBank(3, "banderin.bin");
        wNativeSpriteBank._loadBank(7, "goals.bin");
        wIndexColorSpriteBank._createSpriteBuffers();
        wNativeSpriteBank._loadBank(5, "ball.bin");
        wNativeSpriteBank._loadBank(6, "sball.bin");
        ball._init();
        player._init();
        team._init();
        estadio.init();
        this.myWorld.setBackGround(this.estadio);
        balon = new ball(this);
        team.balon = balon;
        player.balon = balon;
        this.myWorld.getLayer(0).addObject(balon);
        this.myWorld.addComponent(this.balon);

        // The third argument is the team's ground: +1 for local and -1 for visitor. The last
        // argument is its index.
        equipos[0] = new team(controlLocal, teamL, 1, 0);
        myMenusState.localTeamMatchResultInfo_goals = 0;
        this.goal_equipo[0] = 1;
        this.goal_equipo[1] = 0;

        equipos[1] = new team(controlVisitante, teamV, -1, 1);
        myMenusState.visitorTeamMatchResultInfo_goals = 0;

        equipos[0].initPlayers(equipos[1]);
        equipos[1].initPlayers(equipos[0]);

        // Colour differences are tested in a fixed order against the threshold 1906000, and the
        // first pair that clears it wins. If none clears it, the pair with the largest difference
        // is used. Example: {1000000, 1500000, 1200000, 1800000} picks index 3, so the local team
        // wears its second kit.
        int colorDif[] = new int[4];
        int kitChoice = 0;
        colorDif[0] = teamsDb.getColorDif(teamL.groundPlayerColors, teamV.groundPlayerColors, player.allColors);//principal vs principal
        if (colorDif[0] < 1906000) {
            colorDif[1] = teamsDb.getColorDif(teamL.groundPlayerColors, teamV.groundPlayerColors2, player.allColors);//principal vs secundaria
            if (colorDif[1] < 1906000) {
                colorDif[2] = teamsDb.getColorDif(teamL.groundPlayerColors2, teamV.groundPlayerColors2, player.allColors);//secundaria vs secundaria
                if (colorDif[2] < 1906000) {
                    colorDif[3] = teamsDb.getColorDif(teamL.groundPlayerColors2, teamV.groundPlayerColors, player.allColors);//secundaria vs principal
                    if (colorDif[3] < 1906000) {
                        // ninguna combinacion supera el umbral: se elige la de mayor diferencia
                        int maxDif = colorDif[0];
                        for (int i = 1; i < 4; i++) {
                            if (colorDif[i] > maxDif) {
                                maxDif = colorDif[i];
                                kitChoice = i;
                            }
                        }
                    } else {
                        kitChoice = 3;//local usara segunda equipacion
                    }
                } else {
                    kitChoice = 2;//ambos utilizaran segunda equipacion
                }
            } else {
                kitChoice = 1;//visitante usara segunda equipacion
            }
        }
        // equipacion 1 selects a team's second kit, and choice 0 keeps both first kits.
        switch (kitChoice) {
            case 1:
                this.equipos[1].equipacion = 1;
                break;
            case 2:
                this.equipos[0].equipacion = 1;
                this.equipos[1].equipacion = 1;
                break;
            case 3:
                this.equipos[0].equipacion = 1;
                break;
            default:
                break;
        }
        this.equipos[1].setPalette();
        this.equipos[0].setPalette();

        // The local team when controlLocal is 0, otherwise the visitor.
        this.myTeam = equipos[0];
        if (controlLocal != 0) {
            this.myTeam = equipos[1];
        }
        
        this.cam1 = getCamera();
        
        this.myWorld.addCamera(this.cam1);
        this.myWorld.setActiveCamera(0);
        setCamera(null);
        scoreboard marcador = new scoreboard(this, scoreboard_teamShields);
        team.marcador = player.marcador = this.marcador = marcador;
        this.nextSaqueInicio_teamID = 0;
        this.marcador.timeAuxText = null;
        this.marcador.crono = true;
        this.time = 0;
        this.minute = 0;
        balon.init(0, 0, 0);
        cam1.set();
        updateMenuMatchOptions();
        nuevoEvento(9, 0);
        System.gc();
        this.playing = false;
        posibleGoalFoul = posibleSaqueFoul = false;
    }

    /**
     * Stops sounds, then releases sprite banks, images, statics of world, player, ball and team,
     * and the match references. Static fields pointing at this match are cleared through the
     * _finish calls.
     */
    public void finish() {
    	if (null != engineCanvas.mm) {
            engineCanvas.mm.stopAll();
        }
        super.finish();
        this.mfont = this.lfont = null;
        this.specific_asciiTexts = null;
        wNativeSpriteBank._removeBank(5);
        wNativeSpriteBank._removeBank(6);
        wNativeSpriteBank._removeBank(1);
        wNativeSpriteBank._removeBank(2);
        wNativeSpriteBank._removeBank(3);
        wNativeSpriteBank._removeBank(7);
        wIndexColorSpriteBank._removeBank(0);
        removeImages(11, 13);
        guiTable.removeTilesImage();
        this.marcador = null;
        this.myMenusState = null;
        this.myWorld = null;
        this.cam1 = null;
        world._finish();
        this.faltaSaqueBandaPlayer = null;
        this.foul_victim = this.foul_infractor = this.responsablePlayer = null;
        this.portero_defendiendo_tiro_balon_parado_actual = null;
        player._finish();
        this.balon = null;
        ball._finish();
        this.equipos = null;

        this.myTeam = null;
        team._finish();
        estadio.finish();
        this.estadio = null;
        removeGuiObjects();
        frameStack.removeAllElements();
        System.gc();
    }

    public void actionCallback(guiObject element, int event) {
    }

    protected void createWindow(int win_id) {
        this.win = null;
        System.gc();
        this.win = getWindow(win_id);
        // Subtraction binds before the shift, so the window is centred: for example (128 - 100) >>
        // 1 = 14.
        this.win.winX = viewPortW - this.win.winW >> 1;
        this.win.winY = viewPortH - this.win.winH >> 1;
        createWindow(win.winX, win.winY, win.winW, win.winH);
    }

    /**
     * Clears both pending set-piece flags and the throw-in offender at the start of each restart.
     */
    public void initReferee() {
        posibleGoalFoul = posibleSaqueFoul = false;
        faltaSaqueBandaPlayer = null;
    }

    /**
     * Checked only in open play. When the ball's myPlayerOr is on the keeper's own team and the
     * shot type is not 2, a type-3 foul is given at the keeper's position.
     */
    public void isFoul(goalkeeper lgoalkeeper) {
        switch (this.evento) {
            case -1:
                if (this.balon.myPlayerOr.myTeam == lgoalkeeper.myTeam) {
                    if (this.balon.shotType != 2) {
                        foul(lgoalkeeper, lgoalkeeper.opponentTeam.getPlayerToBall(), lgoalkeeper.x, lgoalkeeper.z, 3);
                    }
                }
                break;
        }
    }

    /**
     * Only in open play. Type 2 always counts. Other types count only if the player's
     * ball-collision frame is still ahead of the current frame and getProbabilityResult with the
     * table's value returns false.
     */
    public void isFoul(player lplayer, player victim, int type) {
        switch (this.evento) {
            case -1:
                int foulactiv = -1;
                if (type == 2) {
                    foulactiv = 0;
                } else if (lplayer.frame_colision_con_balon > frame) {
                    if (!getProbabilityResult(probabilidad_de_no_ver_las_faltas[type], 100)) {
                        foulactiv = 0;
                    }
                }
                if (foulactiv != -1) {
                    int fx = victim.x;
                    int fz = victim.z;
                    // A demarcation-0 victim outside his own goal area is replaced by a nearby
                    // teammate. The foul still stays at the original spot.
                    if (victim.db.demarcation == 0) {
                        if (victim.inMyGoalArea() == false) {
                            victim = victim.myTeam.getNearPlayer(victim, fx, fz);
                        }
                    }
                    foul(lplayer, victim, fx, fz, 2);
                }
                break;
        }
    }

    /**
     * Always clears posibleGoalFoul. If a set piece was just taken and this player is still the
     * ball's myPlayerOr, a type-3 foul is given for the opponents.
     */
    public void isFoulInSaque(player lplayer) {
    	this.posibleGoalFoul = false;
        if (this.posibleSaqueFoul) {
            this.posibleSaqueFoul = false;
            if (this.balon.myPlayerOr == lplayer) {
                foul(lplayer, lplayer.opponentTeam.getPlayerToBall(), lplayer.x, lplayer.z, 3);
            }
        }
    }

    /**
     * Applies when p's z has the opposite sign to its team's ground, the shot type is not 1, and
     * the ball's ay minus 184320 is also opposite to ground. A teammate nearest the goal line
     * within 4060 is penalised with a type-3 foul. This needs the teammate to be the current pass
     * target or a 40% roll to pass, and the opponents' last player to be farther from the line.
     */
    public void isGameOut(player p) {
        if (p.z * p.myTeam.ground < 0) {
            if (this.balon.shotType != 1) {
                if ((this.balon.ay - 184320) * p.myTeam.ground < 0) {
                    player attacker = p.myTeam.getNearPlayerToGoalLine(1);
                    if (attacker != p && attacker.nearDis < 4060 && (player.pasePlayer == attacker || getProbabilityResult(40, 100))) {
                        player lastDefender = p.opponentTeam.getNearPlayerToGoalLine(-1);
                        if (lastDefender.nearDis > attacker.nearDis) {
                            foul(attacker, lastDefender, attacker.x, attacker.z, 3);
                            this.marcador.start_opMsg(23, 15);
                        }
                    }
                }
            }
        }
    }

    /**
     * The field box is x within ±2539520 and z within ±4198400, inclusive at the edges.
     */
    protected boolean isOutOfGroundLimits(player lplayer) {
        if (lplayer.x < -2539520) {
            return true;
        }
        if (lplayer.x > 2539520) {
            return true;
        }
        if (lplayer.z < -4198400) {
            return true;
        }
        if (lplayer.z > 4198400) {
            return true;
        }
        return false;
    }

    /**
     * The counter resets whenever the player is inside the box or play is stopped. On the seventh
     * consecutive call outside, a type-3 foul is given at the position clamped to a slightly
     * smaller box, and the counter restarts.
     */
    protected void outOfGroundLimits(player lplayer) {
        if (!isOutOfGroundLimits(lplayer) || this.evento != -1) {
            lplayer.out_of_ground_count = 0;
            return;
        }
        lplayer.out_of_ground_count++;
        if (lplayer.out_of_ground_count > 6) {
            int x = lplayer.x;
            if (x < -2396160) {
                x = -2396160;
            }
            if (x > 2396160) {
                x = 2396160;
            }
            int z = lplayer.z;
            if (z < -4055040) {
                z = -4055040;
            }
            if (z > 4055040) {
                z = 4055040;
            }
            foul(lplayer, lplayer.opponentTeam.getPlayerToBall(), x, z, 3);
            lplayer.out_of_ground_count = 0;
        }
    }

    /**
     * Records the foul and stops play with a restart of falta_tipo for the infractor's team index.
     * A type-2 foul is ignored if the victim's team holds the ball. The extra 128 units stack with
     * what stopPlaying adds.
     */
    public void foul(player infractor, player victim, int falta_x, int falta_z, int falta_tipo) {
        if (falta_tipo == 2 && victim.myTeam.possessionPlayer != null) {
            return;
        }
        team team_to_goal = infractor.myTeam;
        int team_to_goal_id = team_to_goal.local;
        this.foul_infractor = infractor;
        this.foul_type = falta_tipo;
        this.foul_victim = victim;
        // Inside the infractor's own area, a type-2 foul is dropped. A type-3 foul moves to the
        // closest area edge: a side line at x = ±1607680 or the front line at z = 2723840 *
        // ground. Example: ground 1 and (1000000, 3500000) give distances 2607680, 607680 and
        // 776160, so the foul moves to x = 1607680 and keeps z.
        if (infractor.inMyGoalArea(falta_x, falta_z)) {
            // falta dentro del area propia: se lleva al borde del area mas cercano
            if (falta_tipo != 3) {
                return;
            }
            int tmpFaltaz = 2723840 * team_to_goal.ground;
            int distX_0 = Math.abs(falta_x + 1607680);
            int distX_35 = Math.abs(falta_x - 1607680);
            int distZ = Math.abs(falta_z - tmpFaltaz);
            if (distX_0 < distX_35) {
                if (distX_0 < distZ) {
                    this.foul_x = -1607680;
                    this.foul_z = falta_z;
                } else {
                    this.foul_x = falta_x;
                    this.foul_z = tmpFaltaz;
                }
            } else // distX_35 <= distX_0
        	if (distX_35 < distZ) {
                    this.foul_x = 1607680;
                    this.foul_z = falta_z;
                } else {
                    this.foul_x = falta_x;
                    this.foul_z = tmpFaltaz;
                }

        } else {
            this.foul_x = falta_x;
            this.foul_z = falta_z;
        }
        this.extraTime += 128;
        stopPlaying(this.foul_type, team_to_goal_id);
        playSound(9, 5);
    }

    /**
     * Called when a set piece is taken. posibleSaqueFoul is always raised, and posibleGoalFoul
     * only for team_id 0 after a type-3 foul.
     */
    public void saque(int team_id) {
    	this.posibleSaqueFoul=true;
        if (team_id == 0 && foul_type == 3) {
            this.posibleGoalFoul = true;
        }
    }

    /**
     * Ignored unless in open play or when the ball has no last player. team_id is the last
     * toucher's team, passed to stopPlaying as the team at fault.
     */
    public void outside(int outside_point_type) {
        if (this.evento != -1) {
            return;
        }
        if (faltaSaqueBandaPlayer != null) {
            //se castiga el jugador en falta
            stopPlaying(5, faltaSaqueBandaPlayer.myTeam.local);
            faltaSaqueBandaPlayer = null;
            return;
        }
        player lastplayer = balon.getMyLastPlayer();
        if (lastplayer == null) {
            return;
        }
        int team_id = lastplayer.myTeam.local;
        // Types 1 and 2 are the two end lines, at negative and positive z. A team defending that
        // line concedes a corner, and otherwise it is a goal kick at ±870400. Type 3 is a throw-in
        // at x = ±2524160 and the ball's previous z. Types 4 and 5 are the two goals.
        switch (outside_point_type) {
            case 1:
                if (lastplayer.myTeam.ground == -1) {
                    this.foul_x = (balon.x > 0 ? 2497536 : -2497536);
                    this.foul_z = -4156416;
                    stopPlaying(7, team_id);
                    //saque de esquina
                } else {
                    this.foul_x = (balon.x > 0 ? 870400 : -870400);
                    this.foul_z = -3594240;
                    stopPlaying(6, team_id);
                    // saque de puerta
                }
                break;
            case 2:
                if (lastplayer.myTeam.ground == 1) {
                    this.foul_x = (balon.x > 0 ? 2497536 : -2497536);
                    this.foul_z = 4156416;
                    stopPlaying(7, team_id);
                    //saque de esquina
                } else {

                    this.foul_x = (balon.x > 0 ? 870400 : -870400);
                    this.foul_z = 3594240;
                    stopPlaying(6, team_id);
                    // saque de puerta
                }
                break;
            case 3:
                //Si sale el balon por otro sitio que no sea !la porteria!
                this.foul_x = (balon.x > 0 ? 2524160 : -2524160);
                this.foul_z = balon.z_old;
                stopPlaying(5, team_id);
                // saque de banda
                break;
            case 4:
                // balon en porteria: gol o, si procede, saque de puerta
                if (this.posibleGoalFoul == true && lastplayer.myTeam.goalId == 1) {
                    stopPlaying(6, goal_equipo[0]);
                } else {
                    stopPlaying(8, goal_equipo[1]);
                }
                this.posibleGoalFoul = false;
                break;
            case 5:
                // balon en porteria: gol o, si procede, saque de puerta
                if (this.posibleGoalFoul == true && lastplayer.myTeam.goalId == 0) {
                    stopPlaying(6, goal_equipo[1]);
                } else {
                    stopPlaying(8, goal_equipo[0]);
                }
                this.posibleGoalFoul = false;
                break;
            default:
                break;

        }

    }

    /**
     * Converts collected units to minutes added to the half limit, then resets. Example with
     * timeConvertFactor 51: 576 units gives 576 * 51 * 40 >> 20 = 1, while 448 alone rounds down
     * to 0.
     */
    public int getExtraTime() {
        int extraTime_sec = ((this.extraTime * this.timeConvertFactor * 40) >> 10) >> 10;
        this.extraTime = 0;
        return extraTime_sec;
    }

    /**
     * Freezes the clock and adds stoppage time by restart type: throw-in 128, goal kick 384,
     * corner 256, goal 448. Other types add nothing here. It then starts the event.
     */
    public void stopPlaying(int type, int team) {
        playing=false;
        switch (type) {
            case 5:
                this.extraTime += 128;
                break;
            case 6:
                this.extraTime += 384;
                break;
            case 7:
                this.extraTime += 256;
                break;
            case 8:
                this.extraTime += 448;
                break;
        }
        nuevoEvento(type, team);
        playSound(7);
    }

    /**
     * Restarts the clock without touching evento or team behaviour.
     */
    public void continuePlaying() {
    	playing=true;
        playSound(7);
    }
}
