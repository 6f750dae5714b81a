/*
 * Draws the match overlay: a bar image with both team abbreviations and goal counts, the running
 * minute when crono is set, and a timed message near the screen centre. addGoal adds to the
 * scoring team's total and refreshes the cached goal strings that render prints. As a result,
 * counts are turned into text only when a goal is scored, not on every frame.
 */
import javax.microedition.lcdui.Image;

public class scoreboard extends gameObject {
	match encuentro;
	ball balon;
	team[] equipos;
	world myWorld;
	
	Image[] smallShieldsImg;
	
	boolean crono;
	
	int timeX=121, timeY=16;
	String timeAuxText;
	
	String nGoals[];
	
	Image bar2ImgBuffer;
	int mainBar2CenterX;

	String opMsg_Text;
	int opMsg_Frame;
	
	
	public void updateGoalsTexts(){
		nGoals[0]= ""+equipos[0].matchInfo_goals;
		nGoals[1]= ""+equipos[1].matchInfo_goals;
	}
	
	public void addGoal(player scorer,boolean OwnGoal){
		team myTeam=scorer.myTeam;
		// An own goal counts for the scorer's opponent.
		if(OwnGoal)	myTeam=myTeam.opponent;
		myTeam.matchInfo_goals++;
		updateGoalsTexts();
	}
	public scoreboard(match encuentro, Image[] smallShieldsImg) throws Exception{
		nGoals=new String[2];
		this.smallShieldsImg=smallShieldsImg;
		this.encuentro=encuentro;
		myWorld = encuentro.myWorld;
		balon = encuentro.balon;
		equipos = encuentro.equipos;
		
		// This is the centre of bar image 13 plus 2, matching the x of 2 at which render draws the
		// bar. Abbreviations and goal counts sit on either side of this point.
		mainBar2CenterX= ((getImage(13).getWidth()>>1)+2 );
		updateGoalsTexts();
		
		
		
	}
	
	
	public void render(boolean fullrender){
		
		if (crono) {
			String minuteText=""+encuentro.minute+"'";
			mfont.print(minuteText, timeX, timeY, 24, false, iG);
			if (timeAuxText!=null) {
				sfont.print(timeAuxText, timeX, timeY+2+13, 24, false, iG, 0);
			}
		}
		
		if (opMsg_Text!=null) {
			// The message stays up until the frame counter reaches opMsg_Frame, then is cleared so
			// later frames skip it.
			if (frame<opMsg_Frame) {
				lfont.print(opMsg_Text, 64,80,3, false, iG, 0);
			} else {
				opMsg_Text=null;
			}
		}
		
		
		fullClip(iG);
		iG.drawImage(getImage(13),2,1,20);
		sfont.print(equipos[0].db.abbreviation, mainBar2CenterX-20, 1, 24, false, iG,1);
		
		sfont.print(equipos[1].db.abbreviation, mainBar2CenterX+20, 1, 20, false, iG);
		
		fullClip(iG);
		
		sfont.print(nGoals[0], mainBar2CenterX-2, 1, 24, true, iG, 0);
		sfont.print(nGoals[1], mainBar2CenterX+2+1, 1, 20, true, iG);
		

	}
	
	public void start_opMsg(int msgId, int timeToLive) {
		opMsg_Text=getText(msgId);
		// Expiry is an absolute frame: a message started at frame 100 with timeToLive 30 shows
		// through frame 129.
		opMsg_Frame=frame+timeToLive;
	} 
	
	public void end_opMsg() {
		opMsg_Text=null;
	}
	
}
