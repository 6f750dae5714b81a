/*
 * Abstract base for the players of a ball game, with fixed-point coordinates, angles and speeds
 * where 1024 stands for 1.0. `_init` loads tables shared by every instance from resource streams,
 * and `_finish` drops them again. Each frame, `preTick` advances the animation, moves the player
 * by special-motion or animation displacement and releases a pending shot on its kick frame.
 * `tick` then handles keeping, gaining and losing the ball through the static `balon`, `encuentro`
 * and pass-target fields that all instances share. Subclasses supply the decision logic through
 * the abstract methods and `myPreTick`. `_init` must run before any instance is built, because the
 * constructor reads `sprAnims` and `sprTimes`.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class player extends wIndexColorIsometricSprite implements wLayerObject {

	public void render() {
		// The drawn frame is the animation frame plus `paintedDir`, coloured with this player's
		// row of `players_palettes`, which `setPalette` fills.
		draw(x_2d, y_2d, anim.getFrame()+paintedDir, players_palettes[palIndex]);
	}
	
	/**
	 * Applies the step and then, only while the static `collisions` flag is set, keeps the result
	 * inside fixed limits. The z band past ±4157440 is clamped at ±4741120 and tested against the
	 * side bars and back bar through `collisionPorteriaH` and `collisionPorteriaV`. Only when the
	 * old x lay strictly inside ±410624 does the method return early, so the final x clamp to
	 * ±3148800 is skipped for that step.
	 */
	public void move(int dx, int dz) {
		int oldX=x,oldZ=z;
		this.x+=dx;
		this.z+=dz;
		if (collisions) {
			if (this.z < -4157440) {
				if (this.z<-4741120) this.z=-4741120;
				else {
					// The side test runs only when the previous z was still short of ±4392960. A
					// step from z = -4390000 to -4400000 passes this check.
					if (oldZ>-4392960) collisionPorteriaH(oldX);
					if (oldX<410624 && oldX>-410624) {
						collisionPorteriaV(oldZ);
						return;
					}
				}
			} else if (this.z > 4157440) {
				if (this.z>4741120) this.z=4741120;
				else {
					if (oldZ<4392960) collisionPorteriaH(oldX);
					if (oldX<410624 && oldX>-410624) {
						collisionPorteriaV(oldZ);
						return;
					}
				}
			}
			if (this.x < -3148800) this.x=-3148800;
			else if (this.x > 3148800) this.x=3148800;
		}
	}

	/**
	 * Stops x crossing ±410624 inward from outside, and crossing ±308224 outward from inside. For
	 * example, prevX = 420000 and x = 400000 gives x = 410624, while prevX = 300000 and x = 310000
	 * gives x = 308224.
	 */
	protected void collisionPorteriaH(int prevX) {
		if (x<410624 && prevX>=410624) x=410624;
		if (x>-410624 && prevX<=-410624) x=-410624;
		if (x>308224) {
			if (prevX<=308224) x=308224;
		} else if (x<-308224) {
			if (prevX>=-308224) x=-308224;
		}
	}

	/**
	 * Same idea on z: a step may not cross ±4392960 inward from beyond it, nor cross ±4290560
	 * outward from inside it.
	 */
	protected void collisionPorteriaV(int prevZ) {
		if (z > -4392960 && prevZ <= -4392960) z=-4392960; //limite posterior red
		if (z < 4392960 && prevZ >= 4392960) z=4392960;
		if (z<-4290560)	{ //poste parrilla trasero
				if (prevZ>=-4290560) z=-4290560;
		} else if (z > 4290560) {
				if (prevZ<=4290560) z=4290560;
		}
	}

	/**
	 * The layer argument is ignored; every layer sees the same visibility flag.
	 */
	public boolean isVisible(int layer) { return visible; }
	
	/**
	 * Offsets of 4 and 12 whole units in fixed point, added to the sprite centre when placing the
	 * two halves of `indicador1_img`.
	 */
	static final int indicador1_addx=4*1024;
	static final int indicador1_addy=12*1024;
	static int indicador1_w,indicador1_h;
	
	static final int indicador2_nFrames=7,indicador2_nFrames2=6,indicador2_frameRotacion=15;
	/**
	 * Indexed by the quarter `(index%360)/90` in `drawIndicator2`, so one set of arrow frames
	 * covers a full turn by rotation.
	 */
	static final int[] indicador_transforms_midp2={	0,
													Sprite.TRANS_ROT270,
													Sprite.TRANS_ROT180,
													Sprite.TRANS_ROT90 };
	static int indicador2_w,indicador2_h;
	
	/**
	 * Set in `_init` from the viewport with a margin of 6, stored shifted by 10; the `d` values
	 * are each border's offset from `xo`/`yo`.
	 */
	static int borderX1, borderY1, borderX2, borderY2, border_dx2, border_dx1, border_dy2, border_dy1;

	boolean inViewPort;
	int shadow_y=0;

	/**
	 * Layer 0 draws the shadow only while `alpha_value` is at least 128. Layer 1 draws the yellow
	 * marker, or an edge arrow when the marker centre is outside the viewport. Layer 2 draws the
	 * `indicador1` pair above the sprite, or an edge arrow, and records `inViewPort`.
	 */
	public void renderWLayerObject(int layer) {
		int xft,yft;
		switch (layer) {
		case 0:
			if (alpha_value>=128)
				shadowBank.draw(x_2d, y_2d , 0, 0, iG);
			break;
		
		case 1:
			// Adds half the bank's pixel size, shifted into fixed point, to get the sprite centre.
			xft=x_2d+((yellowIndicatorBank.totalW>>1)<<10);
			yft=y_2d+((yellowIndicatorBank.totalH>>1)<<10);
			if (xft<=viewPortXF_FP && xft>=viewPortX_FP && yft<=viewPortYF_FP && yft>=viewPortY_FP)
				yellowIndicatorBank.draw(x_2d, y_2d , frame%8, 0, iG);
			else drawIndicator2(xft,yft,2);
			break;
			
		case 2:
	 		xft=x_2d+((myBank.totalW>>1)<<10);
			yft=y_2d+((myBank.totalH>>1)<<10);

	 		// Compared in whole pixels after the shift, with the pair's horizontal half-spread and
	 		// vertical lift applied.
	 		if ((xft-indicador1_addx)>>10<viewPortXF &&
	 			(xft+indicador1_addx)>>10>viewPortX &&
				 (yft-indicador1_addy)>>10>viewPortY &&
				 (yft-indicador1_addy)>>10<viewPortYF){
				 // `_init` halves the image width, so the image holds two frames side by side and
				 // `flag` picks one.
				 int x1=flag*indicador1_w;
				 // The left copy is anchored bottom-right and the mirrored copy bottom-left, so
				 // the two halves sit either side of the centre.
				 iG.drawRegion(indicador1_img,x1,0,indicador1_w,indicador1_h,Sprite.TRANS_NONE,(xft-indicador1_addx)>>10,(yft-indicador1_addy)>>10,iG.BOTTOM | iG.RIGHT );
				 iG.drawRegion(indicador1_img,x1,0,indicador1_w,indicador1_h,Sprite.TRANS_MIRROR,(xft+indicador1_addx)>>10,(yft-indicador1_addy)>>10,iG.BOTTOM | iG.LEFT );
				 
				 // `saqueUserControl` accepts restart buttons only while this is true.
				 inViewPort=true;
				 break;
			 }
			 inViewPort=false;
			 drawIndicator2(xft,yft,0);
			break;
		}
	}
	
	/**
	 * Puts an arrow on the viewport border where the line from (`xo`, `yo`) to the target crosses
	 * it. The dominant axis decides which pair of borders is tested, and the other coordinate is
	 * found by similar triangles. For example, with `xi` = 200*1024, `yi` = 50*1024 and
	 * `border_dx2` = 100*1024, the ratio is `(102400<<10)/204800` = 512, and `512*yi>>10` =
	 * 25*1024, so `yp` is `yo` plus 25 units. When the target lies inside all four borders,
	 * `index` stays -1 and nothing is drawn.
	 */
	private void drawIndicator2(int xft, int yft, int imgBase) {
		int index=-1;
		int xp=0,yp=0;
		int xi=xft-xo;
		int yi=yft-yo;
		if (Math.abs(xi)>Math.abs(yi)) {
			if (xi==0) xi=1;
			if (xft>borderX2) {
				xp=borderX2>>10;
				yp=(yo+(int)((long)(int)(((long)border_dx2<<10)/xi)*yi>>10))>>10;
				index=(arcsin(xi, yi))>>10;
			} else if (xft<borderX1) {
				xp=borderX1>>10;
				yp=(yo+(int)((long)(int)(((long)border_dx1<<10)/xi)*yi>>10))>>10;
				index=(arcsin(xi, yi))>>10;
			}
		} else {
			// Here `|xi|` is at most `|yi|`, so both can be zero; the guard keeps the divisions
			// below from dividing by zero.
			if (yi==0) yi=1;
			if (yft>borderY2) {
				yp=borderY2>>10;
				xp=(xo+(int)((long)(int)(((long)border_dy2<<10)/yi)*xi>>10))>>10;
				index=(arcsin(xi, yi))>>10;
			} else if (yft<borderY1) {
				yp=borderY1>>10;
				xp=(xo+(int)((long)(int)(((long)border_dy1<<10)/yi)*xi>>10))>>10;
				index=(arcsin(xi, yi))>>10;
			}
		}
		if (index>=0) {
			// `index%90/15` picks one of six frames within a quarter turn and the transform
			// rotates it into place. `imgBase+flag` selects among the four tinted images built in
			// `_init`.
			iG.drawRegion(indicador2_img[imgBase+flag],
					((index%90)/indicador2_frameRotacion)*indicador2_w,
						0,
						indicador2_w,
						indicador2_h,
						indicador_transforms_midp2[(index%360)/90],
						xp,yp,
						iG.VCENTER | iG.HCENTER);
		}
	}

	static Image indicador1_img;
	static Image[] indicador2_img;

	static wIndexColorSpriteBank myBank;
	static wNativeSpriteBank shadowBank;
	static wNativeSpriteBank yellowIndicatorBank;
	static int[] allColors;
	static int[][] players_palettes;

	static wLayer topLayer,bottomLayer;

	static boolean collisions=false;

	/**
	 * Reads from `pconst.bin` must follow the file's layout exactly. The `allcolors.bin` stream is
	 * read and closed in between, and reading of `dis` resumes further down, so reordering any
	 * read shifts every later table. Sprite banks 0–2 and world layers 1 and 2 must already exist.
	 */
	public static void _init() throws Exception {
		DataInputStream dis = new DataInputStream(getInputStream("pconst.bin"));
		sprAnims =			(short[][]) 	readObject( RESOURCES_DINAMIC_MATRIX, RESOURCES_SHORT, dis);
		sprTimes =			(short[][]) 	readObject( RESOURCES_DINAMIC_MATRIX, RESOURCES_SHORT, dis);
		byte[][] r =		(byte[][]) 		readObject( RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, dis);
		// Assumes a non-empty table, since the column count comes from row 0.
		state_compatibility=new boolean[r.length][r[0].length];
		for(int n=0; n<r.length; n++)
			for (int m=0; m<r[n].length; m++)
				state_compatibility[n][m]=(r[n][m]!=0);
		defaultAnimSpeeds=	(short[]) 		readObject( RESOURCES_ARRAY, RESOURCES_SHORT, dis);
		sprDesp=			(int[][]) 		readObject( RESOURCES_DINAMIC_MATRIX, RESOURCES_FLOAT, dis);

		// Fixed 28×49 storage that `setPalette` fills per player.
		players_palettes=new int[28][49];

		DataInputStream dis_allcolors = new DataInputStream(getInputStream("allcolors.bin"));
		allColors=		(int[]) 			readObject( RESOURCES_ARRAY, RESOURCES_INT, dis_allcolors);
		dis_allcolors.close();
		
		myBank=(wIndexColorSpriteBank)wSpriteBank.banks[0];
		shadowBank=(wNativeSpriteBank)wSpriteBank.banks[1];
		yellowIndicatorBank=(wNativeSpriteBank)wSpriteBank.banks[2];
		
		topLayer=myWorld.getLayer(2);
	 	bottomLayer=myWorld.getLayer(1);

	 	indicador1_img=getImage(11);
	 	indicador1_h=indicador1_img.getHeight();
	 	indicador1_w=indicador1_img.getWidth()/2;
	 	
	 	indicador2_img=new Image[4];
	 	indicador2_img[0]=getImage(12);
	 	// Three tinted variants are derived from image 12; the fourth applies the first filter to
	 	// the second variant.
	 	indicador2_img[1]=(new colorFilter(1843,0,0, 921,1024,-2560, 921,-2560,-2560)).getFilteredImage(indicador2_img[0]);
	 	indicador2_img[2]=(new colorFilter(921,102,0, 921,102,0, 0,0,1024)).getFilteredImage(indicador2_img[0]);
	 	indicador2_img[3]=(new colorFilter(1843,0,0, 921,1024,-2560, 921,-2560,-2560)).getFilteredImage(indicador2_img[2]);
	 	// The strip holds `indicador2_nFrames` frames side by side.
	 	indicador2_w=indicador2_img[0].getWidth()/indicador2_nFrames;
	 	indicador2_h=indicador2_img[0].getHeight();
		final int margen=6;
		borderX1=(viewPortX+margen)<<10;
		borderY1=(viewPortY+margen)<<10;
		borderX2=(viewPortXF-margen)<<10;
		borderY2=(viewPortYF-margen)<<10;
		border_dx2=borderX2-xo;
		border_dx1=borderX1-xo;
		border_dy2=borderY2-yo;
		border_dy1=borderY1-yo;
		// Collision points are scaled by 3072>>10, that is times three, so 10*1024 becomes
		// 30*1024. The y and z tables must have the same shape as the x table, because only x rows
		// are checked for null.
		sprCollisionPoints_x=(int[][])readObject( RESOURCES_DINAMIC_MATRIX, RESOURCES_FLOAT, dis);
		sprCollisionPoints_y=(int[][])readObject( RESOURCES_DINAMIC_MATRIX, RESOURCES_FLOAT, dis);
		sprCollisionPoints_z=(int[][])readObject( RESOURCES_DINAMIC_MATRIX, RESOURCES_FLOAT, dis);
		for (int n=0;n<sprCollisionPoints_x.length;n++) {
			if (sprCollisionPoints_x[n]==null) continue;
			for(int m=0; m<sprCollisionPoints_x[n].length; m++) {
				sprCollisionPoints_x[n][m]=(int)((long)(sprCollisionPoints_x[n][m])*3072>>10);
				sprCollisionPoints_y[n][m]=(int)((long)(sprCollisionPoints_y[n][m])*3072>>10);
				sprCollisionPoints_z[n][m]=(int)((long)(sprCollisionPoints_z[n][m])*3072>>10);
			}
		}

		actionSecs=(byte[])	readObject( RESOURCES_ARRAY, RESOURCES_BYTE, dis);
		animDirAngles=(int[])		readObject( RESOURCES_ARRAY, RESOURCES_FLOAT, dis);
		normal_moving_states=(int[])readObject( RESOURCES_ARRAY, RESOURCES_INT, dis);
		normal_moving_anims=(int[])	readObject( RESOURCES_ARRAY, RESOURCES_INT, dis);
		normal_moving_addAngles=(int[])readObject( RESOURCES_ARRAY, RESOURCES_FLOAT, dis);
		int nStates=dis.readUnsignedShort();
		groundPlayer_pressing=new byte[nStates][][];
		for (int n=0;n<nStates;n++) {
			groundPlayer_pressing[n]=(byte[][]) readObject( RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, dis);
		}

		paradas_motionID =			(byte[]) readObject( RESOURCES_ARRAY, RESOURCES_BYTE, dis);
		paradas_animationID =		(byte[]) readObject( RESOURCES_ARRAY, RESOURCES_BYTE, dis);
		paradas_ampxMin =			(int[])  readObject( RESOURCES_ARRAY, RESOURCES_FLOAT, dis);
		paradas_ampxMax =			(int[])  readObject( RESOURCES_ARRAY, RESOURCES_FLOAT, dis);
		paradas_ampyMax =			(int[])  readObject( RESOURCES_ARRAY, RESOURCES_FLOAT, dis);
		paradas_nextState =			(byte[]) readObject( RESOURCES_ARRAY, RESOURCES_BYTE, dis);
		paradas_nextState_anim =	(byte[]) readObject( RESOURCES_ARRAY, RESOURCES_BYTE, dis);
		
		goalKeeper_virtualRect_parada_tipo =		(byte[][]) readObject( RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, dis);
		goalKeeper_virtualRect_parada_sec =			(byte[][]) readObject( RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, dis);
		goalKeeper_virtualRect_parada_motionFrame =	(byte[][]) readObject( RESOURCES_STATIC_MATRIX, RESOURCES_BYTE, dis);
		// Scaled by three like the collision points; the angle is then taken against a fixed x of
		// 359424.
		goalkeeper_virtualRect_distance= (int)((long)dis.readInt()*3072>>10);
		goalkeeper_virtualRect_distance_angle=arcsin(359424, -goalkeeper_virtualRect_distance);

		motions_x = (int[][])readObject( RESOURCES_STATIC_MATRIX, RESOURCES_FLOAT, dis);
		motions_y = (int[][])readObject( RESOURCES_STATIC_MATRIX, RESOURCES_FLOAT, dis);
		dis.close();

		// Every motion is assumed to have as many frames as motion 0.
		nMotions=motions_x.length;
		nFramesPerMotion=motions_x[0].length;

		GOALKEEPER_VIRTUALRECT_NBOX_WITDH=goalKeeper_virtualRect_parada_tipo[0].length;
		GOALKEEPER_VIRTUALRECT_NBOX_HEIGHT=goalKeeper_virtualRect_parada_tipo.length;
		// Integer division, so any remainder of 860160 or 266240 is lost across the boxes.
		GOALKEEPER_VIRTUALRECT_BOX_WITDH=860160/GOALKEEPER_VIRTUALRECT_NBOX_WITDH;
		GOALKEEPER_VIRTUALRECT_BOX_HEIGHT=266240/GOALKEEPER_VIRTUALRECT_NBOX_HEIGHT;

	}

	/**
	 * Releases every shared table and image and the static match, scoreboard and ball references,
	 * then clears the pass-target fields; `_init` must run again before new players are made.
	 */
	public static void _finish() {
		wIndexColorSpriteBank._finish();

		sprAnims=null;
		sprTimes=null;
		state_compatibility=null;
		defaultAnimSpeeds=null;
		sprDesp=null;
		allColors=null;
		players_palettes=null;
		indicador1_img=null;
		indicador2_img=null;
		topLayer=null;
		bottomLayer=null;
		
		myBank=null;
		shadowBank=null;
		yellowIndicatorBank=null;

		sprCollisionPoints_x=null;
		sprCollisionPoints_y=null;
		sprCollisionPoints_z=null;

		actionSecs=null;
		animDirAngles=null;
		normal_moving_states=null;
		normal_moving_anims=null;
		normal_moving_addAngles=null;
		groundPlayer_pressing=null;
		motions_x=null;
		motions_y=null;
		
		paradas_motionID=null;
		paradas_animationID=null;
		paradas_ampxMin=null;
		paradas_ampxMax=null;
		paradas_ampyMax=null;
		paradas_nextState=null;
		paradas_nextState_anim=null;
		
		goalKeeper_virtualRect_parada_tipo=null;
		goalKeeper_virtualRect_parada_sec=null;
		goalKeeper_virtualRect_parada_motionFrame=null;
		
		marcador=null;
		encuentro=null;
		balon=null;
		
		pasePlayer_init();
	}

	/**
	 * Clears the three static pass-target references that all players share.
	 */
	public static void pasePlayer_init() {
		waitingPasePlayer=null;
		pasePlayer=null;
		old_pasePlayer=null;
	}

	static byte[] paradas_motionID,
					paradas_animationID,
					paradas_nextState,
					paradas_nextState_anim;
	static int[] paradas_ampxMin;
	static int[] paradas_ampxMax;
	static int[] paradas_ampyMax;

	static short[][] sprAnims, sprTimes;
	static short[] defaultAnimSpeeds;

	/**
	 * Indexed by `dir` on a 3×3 keypad layout, with 4 as no direction (value -1024).
	 * `getAngleOfDir` adds 45*1024 to the entry.
	 */
	final static int dirAngles[]={138240,92160,46080,184320,-1024,0,230400,276480,322560};
	final static int anglesDir[]={5,2,1,0,3,6,7,8};
	/**
	 * Indexed by `db.demarcation` and compared with a squared distance in whole units in `moveTo`
	 * while standing.
	 */
	final static int[] MOVING_MINDISTANCE_TO_MOVE={900,900*4,900*4,900*4};

		/**
		 * Relative speed indexed by `possession` (0, 1, 2); 1024 is normal pace.
		 */
		private final static int[] velocidad_del_jugador_segun_posesion={1024,970,1000};

		// valores de pausa (segun ballZone)
		final static int[] tiempos_de_pausa_segun_ballZone={
												716,
												819,
												921,
												1024,
												1228 };

		/**
		 * Indexed by `db.demarcation` and compared with `nearDis` in `moveTo` to decide whether to
		 * dodge.
		 */
		final static int[] PLAYERDISMIN_TO_DODGE={0x1DE84,0x9C40,0x7E90,0x57E4};
		final static int[] PLAYERDISMIN_TO_DECIDES={0x3D090,0x27100,0x15F90,0x9C40};

	final static int[] tiempo_en_levantarse_entrada={1,6};
	final static int[] tiempo_en_levantarse_entrada_recogiendo={0,3};
	final static int[] tiempo_en_levantarse_entrada_despejando={1,4};
	/**
	 * Caps the relative animation speed in `displacement`, indexed by `myTeam.controlMode`.
	 */
	final static int[] tope_run_speed={1228,1152};

	static int[] normal_moving_states,
							normal_moving_anims,
							normal_moving_addAngles;

	static int[][] sprDesp;

	final static int[] tensiones={0,17};

	static int[][] sprCollisionPoints_x,sprCollisionPoints_y,sprCollisionPoints_z;

	static byte[] actionSecs;
	static int[] animDirAngles;

	static boolean[][] state_compatibility;
	static byte[][][] groundPlayer_pressing;

	static byte[][] goalKeeper_virtualRect_parada_tipo, goalKeeper_virtualRect_parada_sec, goalKeeper_virtualRect_parada_motionFrame;
	static int GOALKEEPER_VIRTUALRECT_BOX_WITDH,
				GOALKEEPER_VIRTUALRECT_BOX_HEIGHT,
				GOALKEEPER_VIRTUALRECT_NBOX_WITDH,
				GOALKEEPER_VIRTUALRECT_NBOX_HEIGHT,
				goalkeeper_virtualRect_distance,
				goalkeeper_virtualRect_distance_angle;

	static int[][] motions_x, motions_y;
	static int nMotions;
	static int nFramesPerMotion; // Todos los motions tienen la misma cantidad

	static scoreboard marcador;
	static match encuentro;
	static int possibleEfectCount=0;

	playersDb db;

	int speed, force, quality; //Valores efectivos con el tanto de la habilidad
	int animDirAngle;
	int animDespSpeed;
	int desp; //Desplazamiento realizado por la animación del jugador en 1 frame
	int sprintFactor; // Suplemento de velocidad que se le añade cuando sprintea
	boolean action_successfully;
	boolean balon_en_pie;
	int actionFrame=0;
	boolean entrada_recogiendo,entrada_despejando;
	int frame_colision_con_balon;
	int remateId,remateFrame;
	int remate_cpx,remate_cpy,remate_cpz;
	int remate_prev_state;
	int remate_base_shot_force,remate_base_shot_angle;
	int remate_forced_ax,remate_forced_ay,remate_forced_force,remate_forced_effect;
	boolean forcingRemate;

	boolean special_motion;
	int special_motionID;
	int special_motion_xo,special_motion_yo,special_motion_zo,special_motionPos,special_motionAv;
	int special_motion_ampx, special_motion_ampy, special_motion_cos_dir, special_motion_sin_dir;


	int id;
	int db_id;
	int state;
	team myTeam;
	team opponentTeam;
	int possession;
	int possessionCount;
	int noCanToGainPossessionFrame,noCanToLosePossessionFrame;
	final static int[] possessionCounts={50,25,40,70};
	int inactiveCount;
	int tacticPosX, tacticPosZ;
	int desmarcajeCount;
	boolean decided;

// Variables generales para la toma de decisiones
	int valoration;
	static ball balon;
	int ballDisX,ballDisZ,ballDis,old_ballDis=Integer.MAX_VALUE,ballAngle;
	int nearDis;
	int nearAngle;

	static player pasePlayer, old_pasePlayer, waitingPasePlayer;
	int faltas;
	int out_of_ground_count;
	boolean unmovable;

	/**
	 * Fills this player's palette row from the shared colour table, first from the player's own
	 * record and then from the team kit for its `demarcation`.
	 */
	public void setPalette() {
		final int[] pal=players_palettes[palIndex];
		db.setPalette(allColors,pal);
		myTeam.db.setPalette(db.demarcation,myTeam.equipacion,allColors,pal);
	}

	/**
	 * Converts database ratings to fixed point. `db.speed` 60 gives `60*100*1024/300` = 20480,
	 * that is 20*1024, and the result is clamped to 15–25 units. `db.quality` 80 gives 819, just
	 * under 1.0.
	 */
	public player(playersDb db, int id, int db_id, team myTeam, team opponentTeam, int myPaletteId) {
		super(0, 8, 12*1024, 18*1024, myPaletteId );
		this.db=db;
		anim=new wAnimation(this, 4, sprAnims, sprTimes, false, true, false);
		this.id=id;
		this.db_id=db_id;
		state=0;
		this.myTeam=myTeam;
		this.opponentTeam=opponentTeam;
		y=0;
		valoration=this.db.getValoration();
		quality=(this.db.quality*100*1024)/10000;
		speed=(this.db.speed*100*1024)/300;
		if (speed<15*1024) speed=15*1024;
		else if (speed>25*1024) speed=25*1024;
		force=(this.db.force*100*1024)/10000;
		faltas=0;
	}

	/**
	 * Rescales only when the relative speed actually changes. It always scales from
	 * `currentAnimSpeed`, the base captured in `animChanged`, so repeated calls don't compound.
	 * For example, a base of 1024 at relative 512 gives `anim.speed` 512, and with `speed` 20*1024
	 * that gives `animDespSpeed` 20480.
	 */
	protected void changeAnimRelativeSpeed(int currentAnimRelativeSpeed) {
		if (this.currentAnimRelativeSpeed != currentAnimRelativeSpeed) {
			this.currentAnimRelativeSpeed = currentAnimRelativeSpeed;
			anim.speed = currentAnimSpeed * currentAnimRelativeSpeed >> 10;
			animDespSpeed = speed * anim.speed / 512;
		}
	}

	/**
	 * Resets the relative speed to 1.0 before `initAnim` so that `animChanged` applies no scaling.
	 */
	protected void initConstantSpeedAnim(int type, int animNum, int speed) {
		currentAnimRelativeSpeed = 1024;
		initAnim(type, animNum, speed, myTeam.animsOneFrameLess);
	}

	/**
	 * The relative speed must be set before `initAnim`, because `animChanged` scales the new
	 * animation's default speed with it.
	 */
	protected void initRelativeSpeedAnim(int type, int animNum, int currentAnimRelativeSpeed) {
		this.currentAnimRelativeSpeed = currentAnimRelativeSpeed;
		initAnim(type, animNum, defaultAnimSpeeds[animNum], myTeam.animsOneFrameLess);
	}

	int currentAnimSpeed, currentAnimRelativeSpeed;
	/**
	 * Records the base speed before scaling so that later relative changes start from it, and
	 * refreshes the displacement speed and the per-animation direction offset.
	 */
	public void animChanged(wAnimation animation) {
		currentAnimSpeed = anim.speed;
		anim.speed = anim.speed * currentAnimRelativeSpeed >> 10;
		animDespSpeed = speed * anim.speed / 512;

		animDirAngle=animDirAngles[anim.anim];
	}

	boolean updateCameraDir;
	int sin_dir, cos_dir;

	/**
	 * Resets per-match state. `forcingStop` puts the state at 0 before `finishTour` calls `stop`,
	 * which checks the compatibility table for the current state.
	 */
	public void init() {
		possession=0;
		entrada_recogiendo=false;
		entrada_despejando=false;
		special_motion=false;
		possessionCount=0;
		noCanToGainPossessionFrame=0;
		noCanToLosePossessionFrame=0;
		inactiveCount=0;
		desmarcajeCount=0;
		old_dir=4;
		quiebro=0;
		forcingStop();
		decided=false;
		out_of_ground_count=0;
		comportamiento=0;
		// `Integer.MAX_VALUE` marks the forced-shot values as unset.
		remate_forced_force=remate_forced_ay=remate_forced_ax=Integer.MAX_VALUE;
		remate_forced_effect=0;
		unmovable=false;
		possibleEfectCount=0;

		finishTour();
	}

	/**
	 * The new angle is stored and its sine and cosine are cached only when it differs.
	 * `colocaJugadorEnSaqueFalta`, `ballToHand` and the movement code read these cached values.
	 * The camera offset of 350 units along the direction is refreshed when the player holds the
	 * ball or when `gainPossession` asked for it.
	 */
	public void setAnguloDireccion(int nuevoAngulo) {
		if (nuevoAngulo!=ay) {
			setAy(nuevoAngulo);
			int a=ay;
			sin_dir=gameObject.sin(a);
			cos_dir=gameObject.cos(a);

			if (possession!=0) updateCameraDir=true;
		}

		if (updateCameraDir) {
			currentCamera.setAdditionalTargetDis((int)((350*1024L)*cos_dir>>10), 0, (int)((-350*1024L)*sin_dir>>10));
			updateCameraDir=false;
		}
	}

	protected void miraHaciaPorteriaContraria() {
		setAnguloDireccion(arcsin(-x,-myTeam.myGROUND_HEIGHT2-z));
	}

	/**
	 * Refused while `frame` is before `noCanToLosePossessionFrame`, and when the player holds
	 * nothing. Mode 2 also releases the ball with `stopBall`. On success the player cannot regain
	 * the ball for `p` frames, and a user-controlled team drops the layer highlights.
	 */
	public boolean losePossession(int p) {
		if (frame<noCanToLosePossessionFrame) {
			return false;
		}

		switch (possession) {
		case 1:
			break;
		case 2:
			stopBall();
			break;
		default:
			return false;
		}

		noCanToGainPossessionFrame=frame+p;
		possession=0;
		balon.myPlayer=myTeam.possessionPlayer=null;

		if (myTeam.controlMode==0) {
			if(db.demarcation==0) {
				myTeam.old_controlPlayer=null;
				topLayer.removeObject(this);
			}
			if (pasePlayer!=null) bottomLayer.removeObject(pasePlayer);
		}
		pasePlayer=old_pasePlayer=null;

		return true;
	}

	/**
	 * Refused during the regain cooldown. Mode 1 cannot take a ball held in mode 2. The current
	 * holder gets a pause scaled by the ball zone: zone index 3 gives `1024*14>>10` = 14, then
	 * `14*33/66` = 7 frames of cooldown and inactivity. If the holder refuses to let go, nothing
	 * changes.
	 */
	public boolean gainPossession(int mode) {
		if (frame<noCanToGainPossessionFrame) return false;
		encuentro.isFoulInSaque(this);
		final player prevPlayer=balon.myPlayer;
		if (prevPlayer!=null) {
			if (mode==1 && prevPlayer.possession==2) return false;
			int paradaSec=(tiempos_de_pausa_segun_ballZone[myTeam.ballZone]*14)>>10;
			paradaSec=(paradaSec*33)/66;
			if (!prevPlayer.losePossession(paradaSec)) return false;
			prevPlayer.inactiveCount=paradaSec;
		}
		encuentro.finishComportamiento_defendiendo_tiro_balon_parado();

		possession=mode;
		possessionCount=0;
		balon.myPlayerOr=balon.myPlayer=myTeam.possessionPlayer=this;
		balon.rematador=null;
		waitingPasePlayer=null;
		old_dir=dir=getDir();
		quiebro=0;
		decided=false;
		balon.rematable=false;
		// A held ball is snapped to the hand; a ball at the foot is released with `stopBall`
		// instead.
		if (possession==2) {
			balon.stopMotion();
			ballToHand();
		} else stopBall();
		// A CPU outfield player stops and waits after receiving. With `speed` 20*1024 and
		// `quality` 819, `p1` = 20480*572>>10 = 11440, which shifts to 11; then 15-11 = 4, and
		// 4*33/66 = 2 frames.
		if (myTeam.controlMode==1 && db.demarcation!=0) {
			stop();
			int p1=(speed*((quality*716)>>10))>>10;
			p1=15-(p1>>10);
			p1=(p1*33)/66;
			inactiveCount=p1;
		}

		updateCameraDir=true;

		return true;
	}

	/**
	 * The shift and divide leave small non-negative values unchanged, so `paintedDir` must be 0–7
	 * to index the eight entries.
	 */
	protected int getDir() {
		return anglesDir[(paintedDir<<3)/8];
	}

	/**
	 * Only when the state table allows the move. A new state starts a cyclic animation with its
	 * relative speed capped by `tope_run_speed`, while the same state only rescales. On refusal
	 * the direction is left untouched.
	 */
	protected boolean displacement(int state, int anim, int speed, int angle) {
		if (state_compatibility[this.state][state]) {
			setAnguloDireccion(angle);
			if (this.state!=state) {
				initRelativeSpeedAnim(wAnimation.ANIM_CICLYC, anim, speed>tope_run_speed[myTeam.controlMode] ? tope_run_speed[myTeam.controlMode]:speed);
				this.state=state;
			} else changeAnimRelativeSpeed(speed);
			return true;
		}
		return false;
	}

	protected boolean stop() {
		if (state_compatibility[state][0]) {
			forcingStop();
			return true;
		}
		return false;
	}

	protected void forcingStop() {
		forcingStop(0);
	}

	/**
	 * Ignores the compatibility table, unlike `stop`, and always sets state 0.
	 */
	protected void forcingStop(int anim) {
		this.anim.stop();
		this.anim.anim=anim;
		this.anim.sec=0;
		state=0;
	}

	/**
	 * State 12 plays once; `preTick` returns to standing when the animation signals its end.
	 */
	protected boolean control_del_balon(int anim) {
		if (state_compatibility[state][12]) {
			initRelativeSpeedAnim(wAnimation.ANIM_NOTIFY, anim, 1024);
			state=12;
			return true;
		}
		return false;
	}

	/**
	 * Follows the responsible teammate at 921 speed when there is one, otherwise heads for the
	 * team's celebration point.
	 */
	protected void celebracion() {
		player p=encuentro.responsablePlayer;
		if (p!=this && p!=null && p.myTeam==myTeam) moveTo(921,p.x,p.z,true,true);
		else moveTo(1024,myTeam.punto_celebracion_x,myTeam.punto_celebracion_z,true,true);
	}

	/**
	 * Type 0 places the ball on the foul spot, puts the player behind it and gives it at the foot.
	 * Type 1 faces `arcsin(-foul_x, 0)`, stands on the spot with animation 15 and holds the ball.
	 * Both hand control to the player and resume play.
	 */
	protected void initSaque(int typeId) {
		balon.init(encuentro.foul_x,y,encuentro.foul_z);
		currentCamera.setTarget(balon);
		switch (typeId) {
			case 0:
				balon.changed=2;
				colocaJugadorEnSaqueFalta();
				forcingStop();
				gainPossession(1);
				break;
			case 1:
				setAnguloDireccion(arcsin(-encuentro.foul_x,0));
				x=encuentro.foul_x;
				z=encuentro.foul_z;
				forcingStop(15);
				gainPossession(2);
				break;
		}
		setControl(true);
		encuentro.continuePlaying();
	}

	/**
	 * Places the player 25 units back along the cached direction, so `setAnguloDireccion` must be
	 * called first.
	 */
	protected void colocaJugadorEnSaqueFalta() {
		x=encuentro.foul_x-(int)((25*1024L)*cos_dir>>10);
		z=encuentro.foul_z+(int)((25*1024L)*sin_dir>>10);
	}

	/**
	 * A `shotType` of -1 means nothing is taken. Foul type 0 uses `shot`, type 1 uses
	 * `lanzaDeBanda`, and `encuentro.saque` is told first in either case.
	 */
	protected boolean saqueShot(int foulType, int shotType) {
		if (shotType!=-1) {
			encuentro.saque(foulType);
			switch(foulType) {
			case 0: if (shot(shotType)) return true; break;
			case 1:
				if (lanzaDeBanda(shotType)) return true;
				break;
			}
		}

		return false;
	}

	/**
	 * Direction keys re-aim, and on a type 0 restart also re-place the player. Buttons are read
	 * only while the layer 2 marker is on screen, and each one consumed is cleared.
	 */
	protected boolean saqueUserControl(int foulType) {
		getControlDir();
		if (dir!=4) {
			setAnguloDireccion(this.getAngleOfDir());
			if (foulType==0) colocaJugadorEnSaqueFalta();
		}

		if (inViewPort) {
			if (engineCanvas.star) {
				engineCanvas.star=false;
				return saqueShot(foulType, 0);
			}
			else if (engineCanvas.acept||engineCanvas.num0) {
				engineCanvas.num0=engineCanvas.acept=false;
				return saqueShot(foulType, 1);
			}
			else if (engineCanvas.pound) {
				engineCanvas.pound=false;
				return saqueShot(foulType, 2);
			}
		}

		return false;
	}

	/**
	 * Re-evaluates only once `actionFrame` is reached, then waits 6 more frames after each re-aim.
	 * `e1` saves `nearAngle` as read after the first search, before the second call. The further
	 * teammate is chosen over the nearer one only when an opponent is within 400 of the nearer
	 * one, is closer to it than any opponent is to the further one, that other opponent is beyond
	 * 600, and `nearDis` is under 800 squared. All of these are squared distances.
	 */
	protected boolean saqueCPUControl(int foulType, int shotType) {
		if (actionFrame<=frame) {
			player mf,mo,sel,op=null;
			int tx=-x;
			int tz=-myTeam.myGROUND_HEIGHT2-z;

			int a=arcsin(tx,tz);
			mo=myTeam.getNearPlayer(this,a,true);
			int e1=nearAngle;
			mf=myTeam.getNearPlayer(this,a,false);
			int e;
			if (mo==null) {
				sel=mf;
				e=nearAngle;
			} else if (mf==null) {
				sel=mo;
				e=e1;
			} else {
				op=opponentTeam.getNearPlayer(mo.x,mo.z);
				player o=opponentTeam.getNearPlayer(mf.x,mf.z);
				if (op.nearDis<400*400 && op.nearDis<o.nearDis && o.nearDis>600*600 && nearDis<800*800) {
					sel=mf;
					e=nearAngle;
				} else {
					sel=mo;
					e=e1;
				}
			}
			// In the defensive area, a pass to the chosen teammate who has an opponent within 600
			// becomes a kick toward the direction `a`.
			if (sel!=null && shotType==0 && sel==mo && inMyDefensiveArea()) {
				if (op==null) op=opponentTeam.getNearPlayer(mo.x, mo.z);
				if (op.nearDis<600*600) {
					shotType=2;
					e=a;
				}
			}

			if (ay!=e) {
				setAnguloDireccion(e);
				colocaJugadorEnSaqueFalta();
				actionFrame=frame+1+5;
			}
		}
		return saqueShot(foulType, shotType);
	}

	/**
	 * The point `dis` ahead along the cached direction, with x clamped to ±2293760 (z to ±3952640
	 * in `get_cerca_en_z`).
	 */
	protected int get_cerca_en_x(int dis) {
		final int CERCA_MAX_X=2293760;
		int cerca_en_x=x+(int)((long)cos_dir*dis>>10);
		if (cerca_en_x<-CERCA_MAX_X) cerca_en_x=-CERCA_MAX_X;
		return cerca_en_x>CERCA_MAX_X?CERCA_MAX_X:cerca_en_x;
	}
	protected int get_cerca_en_z(int dis) {
		final int CERCA_MAX_Z=3952640;
		int cerca_en_z=z-(int)((long)sin_dir*dis>>10);
		if (cerca_en_z<-CERCA_MAX_Z) cerca_en_z=-CERCA_MAX_Z;
		return cerca_en_z>CERCA_MAX_Z?CERCA_MAX_Z:cerca_en_z;
	}

	/**
	 * Only standing with a held ball. Type 0 aims back along the pass target's ball angle. For
	 * `ballDis` = 1000*1024, `speedMax` = `3200*1024*56>>10`, which is 123200 and under the
	 * 200*1024 cap, while `speedMin` comes out at -4000 and is raised to 10*1024.
	 */
	protected boolean lanzaDeBanda(int tipo) {
		if (state==0 && possession==2) {
			int angulo=ay;
			int speedMin=14*1024, speedMax=110*1024;
			switch(tipo) {
				case 0:
					if(pasePlayer!=null) {
						angulo=pasePlayer.ballAngle+(180*1024);
						speedMax=((pasePlayer.ballDis+(1200*1024))*56)>>10;
						if(speedMax>200*1024) speedMax=200*1024;
						speedMin=((pasePlayer.ballDis-(1200*1024))*20)>>10;
						if(speedMin>25*1024) speedMin=25*1024;
						if(speedMin<10*1024) speedMin=10*1024;

						waitingPasePlayer=pasePlayer;
					}
					break;
				case 1:
					speedMin=22*1024;
					speedMax=160*1024;
					break;
				case 2:
					speedMin=30*1024;
					speedMax=200*1024;
					break;
			}

			// The state is set to 3 before `losePossession`, and the ball is launched after it has
			// been released.
			initRelativeSpeedAnim(wAnimation.ANIM_NOTIFY,16,1024);
			state=3;
			losePossession(3);
			angulo=fixAngleValue(angulo);
			// With 180*1024 as a half turn, a throw from x < 0 at an angle strictly between about
			// 89 and 271 degrees, or from x ≥ 0 outside about 91 to 269 degrees, records this
			// player as `encuentro.faltaSaqueBandaPlayer`.
			if (x<0) {
				if (angulo>(180*1024)/2-1024 && angulo<(180*1024)*3/2+1024)
					encuentro.faltaSaqueBandaPlayer=this;
			} else if (angulo<(180*1024)/2+1024 || angulo>(180*1024)*3/2-1024)
				encuentro.faltaSaqueBandaPlayer=this;
			balon.shot(angulo, speedMin, speedMax,0, this, 1);
			return true;
		}
		return false;
	}

	int shotId;
	boolean pasePlayer_en_comienzo_de_tiro;
	/**
	 * Only starts the animation: 10 for a pass or 12 otherwise, plus one when running. The ball
	 * leaves later in `preTick` on the frame listed in `actionSecs`.
	 */
	protected boolean shot(int shotId) {
		if (state_compatibility[state][2]) {
			this.shotId=shotId;
			int anim;

			switch(this.shotId) {
				case 0:
					pasePlayer_en_comienzo_de_tiro=pasePlayer!=null;
					anim=10;
					if (state==1) anim++;
					break;
				default: // kick
					anim=12;
					if (state==1) anim++;
					break;
			}

			initRelativeSpeedAnim(wAnimation.ANIM_NOTIFY, anim, 1024);
			state=2;
			action_successfully=false;
			return true;
		}
		return false;
	}

	/**
	 * Calls `balon.shot` with the reverse of `ay` and speed bounds of -90*1024 to 10*1024 in mode
	 * 0.
	 */
	protected void stopBall() {
		balon.shot(ay+(180*1024), (-90*1024), (10*1024), 0, this, 0);
	}

	int dir;
	int old_dir;
	int quiebro;
	int IAMode;
	int comportamiento;

	/**
	 * Direction keys build a keypad index from the centre 4, so left plus up gives 4-1-3 = 0, and
	 * diagonal keys take priority. While the effect window is open, a held key bends a moving ball
	 * kicked by a user-controlled team. An offset of 45*1024 becomes 45, then 90, subtracting 90
	 * from `vg` and 1 from `add_vg`. Offsets past 112.5 degrees are ignored, and releasing the
	 * keys closes the window.
	 */
	protected void getControlDir() {
		dir=4;

		if (engineCanvas.num1) dir=0;
		else if (engineCanvas.num3) dir=2;
		else if (engineCanvas.num7) dir=6;
		else if (engineCanvas.num9) dir=8;
		else {
			if (engineCanvas.left) dir--;
			if (engineCanvas.right) dir++;
			if (engineCanvas.up) dir-=3;
			if (engineCanvas.down) dir+=3;
		}

		if (possibleEfectCount>0) {
			if (dir!=4 && balon.motion && balon.myPlayerOr.myTeam.controlMode==0) {
				possibleEfectCount--;
				int a=getAngleOfDir();
				a=angleDistance(a,balon.ay);
				if (a<=115200 && a>=-115200) {
					a=a>>10;
					a=(a*66)/33;
					balon.vg-=a;
					balon.add_vg-=(a*15)>>10;
				}
			} else possibleEfectCount=0;
		}
	}
	/**
	 * Opens a five-call window only for a user-controlled team and only when `vg` is zero.
	 */
	protected void initPosibleEfect() {
		if (myTeam.controlMode==0) if (balon.vg==0) possibleEfectCount=5;
	}

	protected int getAngleOfDir() {
		return dirAngles[dir]+(45*1024);
	}

	/**
	 * Returns true whenever a button was consumed, even if `shot` refused it.
	 */
	protected boolean possessionShotButtonControl() {
		if (engineCanvas.star) {
			engineCanvas.star=false;
			shot(0);
			return true;
		}
		else if (engineCanvas.acept||engineCanvas.num0) {
			engineCanvas.num0=engineCanvas.acept=false;
			shot(1);
			return true;
		}
		else if (engineCanvas.pound) {
			engineCanvas.pound=false;
			shot(2);
			return true;
		}
		return false;
	}

	/**
	 * Runs with the speed for the current possession plus the sprint bonus; with no key held it
	 * stops, and if it was dribbling it releases the ball.
	 */
	protected void control() {
		if (dir!=4) {
			if (state_compatibility[state][1])
				displacement(1, 9, velocidad_del_jugador_segun_posesion[possession]+sprintFactor,getAngleOfDir());
		}
		else if (stop()) {
			if (possession==1) stopBall();
		}
	}

	protected boolean inOpponentGoalArea() {
		return inOpponentGoalArea(x,z);
	}

	/**
	 * `myTeam.ground` 1 attacks toward negative z and any other value toward positive z; all these
	 * area tests flip on it the same way.
	 */
	protected boolean inOpponentGoalArea(int x, int z) {
		if (x>1607680 || x<-1607680) return false;
		if (myTeam.ground==1) {
			if (z>-2723840) return false;
		} else {
			if (z<2723840) return false;
		}
		return true;
	}

	protected boolean inMyGoalArea() {
		return inMyGoalArea(x,z);
	}

	protected boolean inMyGoalArea(int x, int z) {
		if (x>1607680 || x<-1607680) return false;
		if (myTeam.ground==1) {
			if (z<2723840) return false;
		} else {
			if (z>-2723840) return false;
		}
		return true;
	}

	protected boolean inMyGoalLittleArea(int x, int z) {
		if (x>870400 || x<-870400) return false;
		if (myTeam.ground==1) {
			if (z<3594240) return false;
		} else {
			if (z>-3594240) return false;
		}
		return true;
	}

	protected boolean inMyDefensiveArea() {
		return inMyDefensiveArea(z);
	}

	protected boolean inMyDefensiveArea(int z) {
		if (myTeam.ground==1) {
			if (z<2150400) return false;
		} else {
			if (z>-2150400) return false;
		}
		return true;
	}

	protected boolean inGoalShotArea() {
		if (x>1607680 || x<-1607680) return false;
		if (myTeam.ground==1) {
			if (z>-2150400) return false;
		} else {
			if (z<2150400) return false;
		}
		return true;
	}

	/**
	 * True only outside the central x band and in the attacking zone, that is on the wings.
	 */
	protected boolean inPassToGoalArea() {
		if (x<1607680 && x>-1607680) return false;
		if (myTeam.ground==1) {
			if (z>-2150400) return false;
		} else {
			if (z<2150400) return false;
		}
		return true;
	}

	protected int getOpponentGoalAngle() {
		return arcsin(-x,-myTeam.myGROUND_HEIGHT2-z);
	}

	/**
	 * Aims at x = 0 halfway in z between this player and `-myGROUND_PENALTY_POINT_Z`.
	 */
	protected int getOpponentGoalPassCenterPointAngle() {
		int z=(-myTeam.myGROUND_PENALTY_POINT_Z+this.z)>>1;
		return arcsin(-x,z-this.z);
	}

	/**
	 * Checks that `ay` lies between the angles to x = ±384000 on the target z line. The order of
	 * the comparison flips with the side, and there is no handling of angle wraparound.
	 */
	protected boolean watchingToOpponentGoal() {
		int a,a2;
		if (myTeam.ground==1) {
			a=arcsin(-384000-x, -4157440-z);
			a2=arcsin(384000-x, -4157440-z);
			return (ay<=a && ay>=a2);
		} else {
			a=arcsin(-384000-x, 4157440-z);
			a2=arcsin(384000-x, 4157440-z);
			return (ay>=a && ay<=a2);
		}
	}

	/**
	 * Returns -1 when `ay` is at least the threshold away from the goal angle. Otherwise it aims
	 * between the two, with a random spread that grows with the gap and with low quality. With d =
	 * 40*1024 and `quality` 819, the factor is `(1843-819)` = 1024, so the spread reaches about
	 * ±20*1024.
	 */
	protected int getGoalShotAngle(int addAnglesThreshold) {
		int ga=getOpponentGoalAngle();
		int d=absAngleDistance(ay, ga);
		if (d<addAnglesThreshold) {
			ga=medianAngle(ay,ga);
			ga+=(int)((long)(int)((long)(getRnd(1024)-512)*d>>10)*(1843-quality)>>10);
			return ga;
		}
		return -1;
	}

	/**
	 * Only a user-controlled team changes the top layer and control player; releasing control
	 * still tries to stop.
	 */
	public void setControl(boolean c) {
		if (c) {
			if (myTeam.controlMode==0) {
				topLayer.addObject(this);
				myTeam.controlPlayer=myTeam.old_controlPlayer=this;
			}
		} else {
			stop();
			if (myTeam.controlMode==0) topLayer.removeObject(this);
		}
	}

	/**
	 * Possession is counted every frame. `balon_en_pie` is true only for a ball at the foot below
	 * 65*1024 and is rebuilt each frame before `tick` reads it.
	 */
	public void preTick() {
		balon_en_pie=false;

		if (possession!=0) {
			possessionCount++;

			if (possession==1) {
				if (balon.y<65*1024) balon_en_pie=true;
			}
		}

		anim.tick();
		if (special_motion) {
			// `special_motionPos>>10` is the frame index. At the last frame the motion ends, and
			// position becomes the start point plus the table value scaled by the amplitudes and
			// rotated by the cached direction.
			int index=special_motionPos>>10;
			if (index>=nFramesPerMotion) {
				index=nFramesPerMotion-1;
				special_motion=false;
			}
			desp=(int)((long)motions_x[special_motionID][index]*special_motion_ampx>>10);
			int x=special_motion_xo+((int)((long)desp*special_motion_cos_dir>>10));
			int z=special_motion_zo-((int)((long)desp*special_motion_sin_dir>>10));
			y=special_motion_yo+(((int)((long)motions_y[special_motionID][index]*special_motion_ampy>>10)));
			move(x-this.x,z-this.z);
			special_motionPos+=special_motionAv;
		} else {
			// Without a special motion, the animation's per-frame step is scaled by
			// `animDespSpeed` and applied along `ay` plus the animation's own direction offset.
			int[] desps=sprDesp[anim.anim];
			if (desps!=null) {
				desp=desps[anim.sec];
				if (desp!=0) {
					desp=(int)(((long)desp*animDespSpeed)>>10);
					int ay=this.ay+animDirAngle;
					move((desp*gameObject.cos(ay))>>10,(-desp*gameObject.sin(ay))>>10);
				}
			}
		}

		// A held ball follows the hand after the move, so it never lags by a frame.
		if (possession==2) ballToHand();

		switch (state) {
		case 2:
			if (!action_successfully) {
				if (balon_en_pie) {
					// The shot fires once, on the animation frame that `actionSecs` lists, and
					// only with the ball at the foot.
					if (actionSecs[anim.anim]==anim.sec) {
						int speedMin=0,speedMax=0,oas=0,angulo=ay;
						int efecto=0;
						switch (shotId) {
						case 0:
								angulo=ay;
								oas=0;
								speedMin=10*1024;
								speedMax=130*1024;
								if(pasePlayer!=null) {
									angulo=pasePlayer.ballAngle+(180*1024);
									// For `ballDis` = 1000*1024, `speedMax` = `2400*56` = 134400,
									// about 131 units.
									speedMax=(int)(((pasePlayer.ballDis+(1400*1024))*56L)>>10);
									if(speedMax>200*1024) speedMax=200*1024;
									speedMin=(int)(((pasePlayer.ballDis-(1200*1024))*20L)>>10);
									if(speedMin>25*1024) speedMin=25*1024;
									if(speedMin<10*1024) speedMin=10*1024;
									oas=0xF;
									waitingPasePlayer=pasePlayer;
								} else {
									if (inGoalShotArea()) {
										if (watchingToOpponentGoal()) {
											// The CPU aim error is
											// `(rnd-512)*50*(1843-quality)>>10`; at `quality` 819
											// it reaches about ±25*1024.
											if (myTeam.controlMode==1) angulo+=((getRnd(1024)-512)*50*(1843-quality))>>10;
											speedMax=280*force;
										} else {
											int angulo2=getGoalShotAngle(90*1024);
											if (angulo2==-1) speedMax=50*1024+(getRnd(1024)*20);
											else {
												angulo=angulo2;
												speedMax=280*force;
											}
										}
									} else speedMax=50*1024+(getRnd(1024)*20);
								}
								break;
						case 1:
								speedMin=21*1024;
								speedMax=240*force;
								if (db.demarcation==0) speedMax+=63*1024;
								else {
									if (inGoalShotArea()) {
											if (!watchingToOpponentGoal()) {
												int angulo2=getGoalShotAngle(90*1024);
												if (angulo2!=-1) {
													angulo=angulo2;
													speedMin=10*1024+((getRnd(1024)*20*(1331-quality))>>10);
													speedMax=310*force;
												}
											} else {
												if (myTeam.controlMode==1) angulo+=((getRnd(1024)-512)*50*(1843-quality))>>10;
												speedMin=10*1024+((getRnd(1024)*20*(1331-quality))>>10);
												speedMax=310*force;
											}
											balon.rematable=true;
									}
									else if (inPassToGoalArea()) {
											int anguloGol=getOpponentGoalPassCenterPointAngle();
											int da=absAngleDistance(ay,anguloGol);
											if (da<(120*1024)) {
												speedMin=20*1024+((getRnd(1024)*10*(1331-quality))>>10);
												// At a gap of 60*1024 this gives 10*1024 of angular
												// spread before quality scaling.
												int distanceFactor=(int)(((long)da*20*1024)/(120*1024));
												anguloGol+=(((getRnd(1024)-512)*distanceFactor)>>10)*(1843-quality)>>10;
												speedMax=190*1024+getRnd(1024)*30+((((getRnd(1024)-512)*(int)(((long)da*50*1024)/(120*1024)))>>10)*(1843-quality)>>10);
												angulo=anguloGol;
												balon.rematable=true;
												oas=1;
											} else {
												// A CPU player abandons the shot and keeps the ball.
												// A user-controlled one falls to `break`, which
												// leaves the shot switch and shoots with the
												// defaults set above.
												if (myTeam.controlMode==1) {
													forcingStop();
													decided=false;
													return;
												}
												break;
											}
									}
								}
								break;
						default: // kick
								angulo+=((getRnd(1024)-512)*45*(1843-quality))>>10;
								speedMin=30*1024;
								speedMax=350*force;
								if (db.demarcation==0) speedMax+=20*1024;
								break;
						}
						balon.shot(angulo, speedMin, speedMax, efecto, this, 0);
						initPosibleEfect();
						losePossession(0);
						action_successfully=true;
						// A nonzero `oas` asks the match to check whether the ball is going out.
						if (oas!=0) encuentro.isGameOut(this);
					}
				}
			}

			// Shot, throw and control animations all return to standing when they signal their
			// end.
			if (anim.endNotify) {
				anim.endNotify=false;
				forcingStop();
			}
			break;
		case 3:
			if (anim.endNotify) {
				anim.endNotify=false;
				forcingStop();
			}
			break;
		case 12:
			if (anim.endNotify) {
				anim.endNotify=false;
				forcingStop();
			}
			break;
		// The other states hand over to the subclass hook.
		default:
			myPreTick();
		}
	}

	protected void myPreTick() {
	}

	/**
	 * Rotates the current frame's collision point by the cached direction and puts the ball there.
	 * A frame without a point leaves the ball where it is.
	 */
	protected void ballToHand() {
		int anim=this.anim.anim;
		int sec=this.anim.sec;
		int cpx, cpz;
		if (sprCollisionPoints_x[anim]!=null && sec<sprCollisionPoints_x[anim].length) {
			cpx=sprCollisionPoints_x[anim][sec];
			cpz=sprCollisionPoints_z[anim][sec];
			balon.setPosition(
				x+((cpx*cos_dir+cpz*sin_dir)>>10),
				y+sprCollisionPoints_y[anim][sec],
				z+((-cpx*sin_dir+cpz*cos_dir)>>10));
		}
	}

	/**
	 * A user-controlled team picks the target through the team and moves the bottom-layer
	 * highlight only when the target changes; CPU teams delegate to the subclass.
	 */
	protected void searchPasePlayer() {
		if (possession==0) return;
		boolean b=false;
		if (myTeam.controlMode==0) {
			pasePlayer=myTeam.getPasePlayer(this,0);
			b=true;
		} else cpuSearchingPasePlayer();
		if (b && pasePlayer!=old_pasePlayer) {
			if (old_pasePlayer!=null) bottomLayer.removeObject(old_pasePlayer);
			if (pasePlayer!=null) bottomLayer.addObject(pasePlayer);
			old_pasePlayer=pasePlayer;
		}
	}

	/**
	 * Only play event -1 is handled. The holder keeps the ball within 200*1024 and at the foot, or
	 * loses it. Others gain it when inside the influence area: standing players only when the
	 * ball's heading differs from theirs by more than 45 degrees, running ones when it is loose or
	 * a rival loses a random contest while at least as far from the ball.
	 */
	public void tick() {
		if (inactiveCount>0) inactiveCount--;
		if (balon.changed>0) setAnguloDireccion(ballAngle);
		
		switch(encuentro.evento) {
			case -1:
				encuentro.outOfGroundLimits(this);

 				if (possession!=0) {
					switch (state) {
					case 0:
						if (possession==1) {
							balon.retainShotSpeed(1024);
							adjustBallTo(50*1024, 716);
							if (ballDis>200*1024 || !balon_en_pie) losePossession(0);
						}
						break;
					case 1:
						if (ballDis>200*1024||!balon_en_pie) losePossession(0);
						else {
							adjustBallTo(ballDis,614);
							// While running, contact with the frame's collision point pushes the
							// ball ahead with a speed based on this frame's displacement.
							if (ballCollision(676*1024)) {
								balon.shot(ay, 9*1024+(getRnd(1024)*3), 20*1024+((int)((((desp*33)/66)*2150L)>>10)),0,this,0);
							}
						}
						break;
					case 2:
						if (!action_successfully && balon_en_pie) adjustBallTo(50*1024, 614);
						break;
					}
					break;
				}

				int d;
				switch (state) {
				case 0:
					if (influenceArea() && balon.myPlayer==null) {
						d=absAngleDistance(balon.ay,ay);
						if (d>(45*1024) && gainPossession(1))
							if (d>(90*1024)) control_del_balon(14);
					} else if (myTeam.controlMode==1 || id!=myTeam.playerToBallID) setAnguloDireccion(ballAngle);
					break;
				case 1: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11:
					player mp=balon.myPlayer;
					if (influenceArea() && (mp==null || (mp.myTeam!=myTeam && ballDis<=mp.ballDis && disputeBallPossession(mp)))) {
						if (myTeam.controlMode==1) {
							if (gainPossession(1))
								control_del_balon(14);
						} else gainPossession(1);
					}
					break;
				}
				break;
		}
	}

	/**
	 * Same rotated collision point as `ballToHand`, tested against the ball at the given distance.
	 */
	protected boolean ballCollision(int distance) {
		int anim=this.anim.anim;
		int sec=this.anim.sec;
		int cpx=sprCollisionPoints_x[anim][sec];
		int cpz=sprCollisionPoints_z[anim][sec];
		return balon.collision(
						x+((cpx*cos_dir+cpz*sin_dir)>>10),
						y+sprCollisionPoints_y[anim][sec],
						z+((-cpx*sin_dir+cpz*cos_dir)>>10), distance);
	}

	/**
	 * The ball must be within 68*1024, with `balon.y` at most 140*1024 and `balon.dis` at most
	 * 90*1024, unless the player is `unmovable`.
	 */
	protected boolean influenceArea() {
		return ballDis<=68*1024 && balon.y<=140*1024 && (balon.dis<=5*18*1024 || unmovable);
	}

	/**
	 * Each call closes `speed_factor`/1024 of the gap to a point `hand_dis_factor` ahead, so 716
	 * closes about 70 percent. Nothing moves once `balon.dis` reaches 90*1024.
	 */
	protected void adjustBallTo(int hand_dis_factor, int speed_factor) {
		if (balon.dis<5*18*1024)
			balon.moveXZ(((x + ((hand_dis_factor*cos_dir)>>10) - balon.x)*speed_factor)>>10, ((z - ((hand_dis_factor*sin_dir)>>10) - balon.z)*speed_factor)>>10);
	}

	short[] tourPositions;
	int tourPositionsPos;
	boolean tourConstantSpeed;

	/**
	 * The tour is pairs of whole-unit coordinates, shifted by 10 when used; 32767 in the first
	 * slot of a pair means the tactical position.
	 */
	protected void initTour(short[] tour, boolean constantSpeed) {
		tourPositions=tour;
		tourPositionsPos=0;
		tourConstantSpeed=constantSpeed;
	}

	/**
	 * Advances to the next pair once within squared distance 1250, and returns true only after the
	 * last pair is reached, which also ends the tour.
	 */
	protected boolean moveToTour(int speed) {
		int x,z;
		if (tourPositions!=null && state_compatibility[state][1]) {
			if (tourPositions[tourPositionsPos]==32767) {
				x=tacticPosX;
				z=tacticPosZ;
			} else {
				x=tourPositions[tourPositionsPos]<<10;
				z=tourPositions[tourPositionsPos+1]<<10;
			}
			if (moveTo(speed, x, z, tourConstantSpeed, true)<1250) {
				if (tourPositionsPos>=tourPositions.length-2) {
					finishTour();
					return true;
				}
				tourPositionsPos+=2;
			}
		}
		return false;
	}

	protected void finishTour() {
		stop();
		tourPositions=null;
	}

	protected void moveToMyPos(int speed) {
		moveTo(speed,tacticPosX,tacticPosZ,false,false);
	}

	protected void moveToBall(int speed) {
		moveTo(speed,balon.x,balon.z,true,true);
	}

	/**
	 * Bends the angle toward the tactical x. An offset of 610*1024 gives `610*180/2440` = 45, so
	 * 45*1024, the clamp limit. The result is multiplied by `myTeam.ground`, and the method
	 * returns whatever `nearDis` holds.
	 */
	protected int moveToAngle(int speed, int angle) {
		if (state_compatibility[state][1]) {
			int div=(int)(((long)(int)(((x-tacticPosX)*180*1024L)>>10)<<10)/(2440*1024L));
			div=(div>(45*1024)?(45*1024):div);
			div=(div<-(45*1024)?-(45*1024):div);
			angle+=div;
			angle*=myTeam.ground;
			moveTo(speed,angle,true);
			return nearDis;
		}
		return -1;
	}

	protected void moveToOpponentGoal(int speed) {
		moveTo(speed,0,-myTeam.myGROUND_HEIGHT2,true,true);
	}

	/**
	 * Distances are squared in whole units. Unless the speed is constant, it is scaled by
	 * `dis2/625`, capped at 2048, so 400 units away (160000) gives 256, a quarter speed. Within
	 * the minimum distance the player stops and -1 is returned.
	 */
	protected int moveTo(int speed, int x, int z, boolean constantSpeed, boolean addAngles) {
		if (state_compatibility[state][1]) {
			x-=this.x;
			z-=this.z;
			int xs=x>>10;
			int zs=z>>10;
			int targetDis2=xs*xs+zs*zs;
			int min_dis_to_move=1250;
			if (state==0) min_dis_to_move=MOVING_MINDISTANCE_TO_MOVE[db.demarcation];

			if (targetDis2>min_dis_to_move) {
				if (!constantSpeed) {
					int factor=targetDis2/625;
					factor=(factor>2*1024?2*1024:factor);
					speed=(speed*factor)>>10;
				}
				moveTo(speed,arcsin(x, z),addAngles);
				return targetDis2;
			}
		}
		stop();
		return -1;
	}

	/**
	 * While dribbling near an opponent, the angle is blended away from them with weight
	 * `2*(quality-512)`. Past x = ±2191360 the escape is turned back if it points outward.
	 */
	protected void moveTo(int speed, int a, boolean addAngles) {
		if (possession==1) {
			player b=null;
			if (opponentTeam!=null) {
				b=opponentTeam.getNearPlayer(this,a,true);
				if (b!=null && (nearDis)<PLAYERDISMIN_TO_DODGE[db.demarcation]) {
					int a2=medianAngle(a,nearAngle+(180*1024));
					if (x>2191360) {
						if (gameObject.cos(a2)>0) a2+=180*1024;
					} else if (x<-2191360) {
						if (gameObject.cos(a2)<0) a2+=180*1024;
					}
					int w=2*(quality-512);
					w=(w<0?0:w);
					a=medianAngle(a,a2,w);
				}
			}
		}
		speed=(speed*1024)>>10;
		// Slow speeds have the ball carrier held at 640 and others walk at `(speed+160)*4`. For
		// example 100 gives 1040, and 300 is capped at 1152.
		if (speed<640) {
			if (possession==1) speed=640;
			else {
				speed=(((speed+160)*4*1024)>>10);
				speed=(speed>1152?1152:speed);

				if (addAngles) displacement(4,1,speed,a);
				else {
					// Picks among eight offsets of the movement angle the one closest to
					// `ballAngle`. `d7` is tested before `d6`, so index 6 is +135 and index 7 is
					// -135 degrees, and each index supplies a state, animation and added angle.
					int distance=absAngleDistance(ballAngle,a);
					int d1=absAngleDistance(ballAngle,a-(90*1024));
					int d2=absAngleDistance(ballAngle,a+(90*1024));
					int d3=absAngleDistance(ballAngle,a+(180*1024));
					int d4=absAngleDistance(ballAngle,a-(45*1024));
					int d5=absAngleDistance(ballAngle,a+(45*1024));
					int d6=absAngleDistance(ballAngle,a-(135*1024));
					int d7=absAngleDistance(ballAngle,a+(135*1024));
					int dr=0;

					if (distance>d1) {
						dr=1;
						distance=d1;
					}
					if (distance>d2) {
						dr=2;
						distance=d2;
					}
					if (distance>d3) {
						dr=3;
						distance=d3;
					}
					if (distance>d4) {
						dr=4;
						distance=d4;
					}
					if (distance>d5) {
						dr=5;
						distance=d5;
					}
					if (distance>d7) {
						dr=6;
						distance=d7;
					}

					if (distance>d6) {
						dr=7;
						distance=d6;
					}

					displacement(normal_moving_states[dr],normal_moving_anims[dr],speed, a+normal_moving_addAngles[dr]);
				}
				return;
			}
		}
		// Normal running is capped at 1228.
		displacement(1,9,speed>1228?1228:speed,a);
	}

	/**
	 * Wins when its own rating plus a random 0–499 beats the rival's; with ratings 70 and 300 it
	 * needs a roll above 230.
	 */
	protected boolean disputeBallPossession(player p) {
		return (valoration+getRnd(500)>p.valoration)?true:false;
	}

	protected int getMyTacticPosDis() {
		return getDis(tacticPosX, tacticPosZ);
	}

	/**
	 * Squared distance in whole units after dropping the 10 fraction bits.
	 */
	protected int getDis(int x, int z) {
		x=x-this.x;
		z=z-this.z;
		x=x>>10;
		z=z>>10;
		return (x*x+z*z);
	}

	public abstract void possessionIA();
	public abstract void noPossessionIA();
	public abstract void userControl();
	public abstract void cpuControl();
	public abstract void cpuWaitingPase();
	public abstract void userWaitingPase();
	public abstract void cpuSearchingPasePlayer();
}
