/*
 * Asks whether to turn sound on and centres two options on the 128x160 screen. Up or down toggles
 * the highlighted option, and accept or either soft key moves to the next state id. On finish, the
 * choice is copied to the menus state in slot 2, and the music player, when present, is switched
 * to match it.
 */
import javax.microedition.lcdui.Font;

public class soundScr extends state {
	static final int marginX=3;
	static final int marginY=1;
	String[] texts={"打开声音？","是","否"};
	Font[] fonts= {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)};
	int[] y=new int[3];
	int[] optionsBGColor={0xD0F8DE,0xF9E1CD};
	int optionX, optionW, optionH;
	
	int sound=0;
	
	public soundScr() {
		super();
		boolean flag=midlet.expirationChecked;
	}
	public void init() throws Exception {
		super.init();
		
		// Both option boxes share one width: the wider of the two option strings plus a margin on
		// each side.
		optionW=Math.max(fonts[1].stringWidth(texts[1]), fonts[1].stringWidth(texts[2]))+marginX+marginX;
		optionH=fonts[1].getHeight()+marginY+marginY;
		optionX=64-(optionW>>1);
		
		// The total height is the question line, a 3-pixel gap and two option rows. The block is
		// centred vertically on y=80.
		int totalHeight=fonts[0].getHeight()+3+optionH+optionH;
		y[0]=80-(totalHeight>>1);
		y[1]=y[0]+fonts[0].getHeight()+3;
		y[2]=y[1]+optionH;
		
		canvas.paintAll=true;
	}
	public void finish() {
		super.finish();
		
		canvas.states[0]=null;
		((menus) canvas.states[2]).sound=sound;
		// Sound value 0 corresponds to the player being active. on_off runs only when the player's
		// state disagrees with the choice.
		if(engineCanvas.mm!=null)
			if(((sound==0)!=engineCanvas.mm.active)){ //cambiamos el estado
				engineCanvas.mm.on_off();
		}
		
		System.gc();
	}
	
	public void tick() {
		if (canvas.acept || canvas.softLeft || canvas.softRight) {
			canvas.softRight=canvas.softLeft=canvas.acept=false;
			
			canvas.changeState(canvas.currentState.myStateId+1); //next state in flow
		} else if (canvas.up || canvas.down) {
			canvas.down=canvas.up=false;
			// XOR flips sound between 0 and 1, so up and down both toggle between the two options.
			sound^=1;
			canvas.paintAll=true;
		}
	}
	public void render(boolean fullrender) {
		if (fullrender) {
			fullClip(iG);
			iG.setColor(0xFFFFFF);
			iG.fillRect(0,0,128,160);
			
			iG.setFont(fonts[0]);
			iG.setColor(0x000000);
			iG.drawString(texts[0], 64, y[0], 17);
			
			iG.setFont(fonts[1]);
			int i=1;
			while(i<=2) {
				// Only the option whose index matches sound gets the filled background and border.
				// Anchor 17 is top plus horizontal centre, so the text centres on x=64.
				if (i-1==sound) {
					iG.setColor(optionsBGColor[i-1]);
					iG.fillRect(optionX, y[i], optionW, optionH);
					iG.setColor(0x000000);
					iG.drawRect(optionX, y[i], optionW-1, optionH-1);
				}
				iG.drawString(texts[i], 64, y[i]+marginY, 17);
				i++;
			}
		}
	}
	public void actionCallback(guiObject go,int ac) {
		
	}
}
