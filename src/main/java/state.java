/*
 * Base for screens: each state keeps its GUI objects and menu and draws over a shared background
 * buffer. States also support a stack-based call and return between them. render either redraws
 * everything over the background or, for partial frames, erases and redraws only dirty objects.
 * Static helpers load team data and shields and build the world, camera and stadium for a match.
 */
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class state extends gameObject {
	Vector guiObjects = new Vector();
	guiMenu myMenu;
		
	int currentWindowX, currentWindowY, currentWindowW, currentWindowH;
	
	static int[] tableColors1={0xEC9184, 0xFFB133, 0xFFDE73,     0xFFFFFF, 0xD0F8DE, 0xD7E9FF, 0xF4E6FF, 0xF9E1CD, 0xF7F9CD};
	static int[] tableColors2={0x000000, 0xBB8745, 0xC2A26E,     0xADADAD, 0x99B6A3, 0x9AACC2, 0xB4A8BE, 0xC1AA97, 0xB7B994};
	
	static Image backgroundImage;
	static Image backgroundBuffer;
	static Graphics gBackgroundBuffer;
	
	int myStateId;
	boolean pause;

	int prev_stateId;
	int stateId=-1;
	int next_stateId;
	
	static Stack stateStack = new Stack();
	
	static String currentDbName;
	static db db;
	
	
          
	
	/**
	 * Records the window bounds and forces a full repaint so the new window is drawn.
	 */
	protected void createWindow(int x, int y, int w, int h) {
		currentWindowX=x;
		currentWindowY=y;
		currentWindowW=w;
		currentWindowH=h;
		canvas.paintAll=true;
	}
	
	protected void removeMenu() {
		if (myMenu!=null) {
			myMenu.remove();
			myMenu=null;
		}
	}
	
	
	/**
	 * Always allocates a 128x160 buffer. If the image fails to load, the exception is swallowed
	 * and backgroundImage is not reassigned.
	 */
	public static void initBackground(String backgroundFileName) {
		backgroundBuffer=Image.createImage(128, 160);
		gBackgroundBuffer=backgroundBuffer.getGraphics();

		try {
			backgroundImage=loadImage(backgroundFileName+".png");
		} catch (Exception e) {
		}
	}
	
	public static void finishBackground() {
		backgroundBuffer=null;
		gBackgroundBuffer=null;
		backgroundImage=null;
		System.gc();
	}
	
	
	/**
	 * pnt is OR-ed into paintAll, so it can request a full repaint but never cancel one already
	 * pending.
	 */
	public static void refreshBackground(boolean pnt)
	{
		if (backgroundBuffer!=null) {
			
			fullClip(gBackgroundBuffer);
			gBackgroundBuffer.drawImage(backgroundImage,0,0,20);
			canvas.paintAll|=pnt;
		}
	}
	
	/**
	 * Clipping to r first makes cls restore the background only under that box.
	 */
	public static void cls(rectangle r) {		
		r.setClip(iG);
		cls();
	}
	
	public static void cls()
	{
		if (backgroundBuffer!=null) {
			iG.drawImage(backgroundBuffer,0,0,20);
		}
	}
	
	public void render(boolean fullrender) {
		int i, s=guiObjects.size();
		if (fullrender) {
			fullClip(iG);
			cls();
			render_AllGuiObjects();
		} else {
			guiObject go;	
			i=0;
			while(i<s) { //lista de guiObjects a pintar
				go=(guiObject)guiObjects.elementAt(i);				
				// A dirty object's area is erased first; it stays dirty only if active. The second
				// pass then redraws active objects, while inactive ones are only erased.
				if(go.dirty)
				{
					go.cls();
					canvas.screenDirty=true;
					go.dirty=go.active;
				}
				i++;
			}
			render_dirtyGuiObjects();
		}
	}
	
	protected void render_dirtyGuiObjects()
	{
		int i=0, s=guiObjects.size();
		guiObject go;
		
		while(i<s){  //lista de objetos a pintar
			go=(guiObject)guiObjects.elementAt(i);			
			if((go.active)&&(go.dirty))
			{
				go.draw();
				go.dirty=false;
			}
			i++;
		}
	}
	
	protected void render_AllGuiObjects()
	{
		int i=0, s=guiObjects.size();
		guiObject go;
		while(i<s)       //lista de objetos a pintar
		{
			go=(guiObject)guiObjects.elementAt(i);
			if(go.active)
			{
				// setDirty before draw and clearing dirty after means a full render leaves every
				// active object clean.
				go.setDirty();
				go.draw();
				go.dirty=false;
			}
			i++;
		}
	}
	

	public static void pushState(int s) {
		stateStack.push(new Integer(s));
	}
	
	public static int popState() {
		return ((Integer) stateStack.pop()).intValue();
	}
	
	/**
	 * Pushes the return target, then the caller's id, so ret pops the caller first. For example,
	 * call(5,2) from state 3 pushes 2 then 3.
	 */
	public void call(int newState, int retState) {
		pushState(retState);
		pushState(myStateId);
		canvas.changeState(newState);
	}
	
	public void ret() {
		int s=popState();

		// Following that example, state 3 is given 2 as its new stateId and becomes current again
		// with a full repaint.
		canvas.states[s].setNewState(popState());
		canvas.changeState(s);
		canvas.paintAll=true;
	}
	
	/**
	 * The old stateId is kept in prev_stateId before s is adopted.
	 */
	public void setNewState(int s) {
			prev_stateId=stateId;
			next_stateId=s;
			stateId=next_stateId;
	}
	
	public void init() throws Exception {
		pause=false;
	}
	
	public void finish(){
		pause=true;
	}
    
	abstract public void tick();
	
	
	abstract public void actionCallback(guiObject go, int event);
	
	
	public static void  loadTeams(String dbName) throws Exception {
		currentDbName=dbName;
		db.init(dbName+"_clubs.bin", db_mainKey);
		loadShields();
	}

	public static void loadShields()  throws Exception  {
		wNativeSpriteBank._loadBank(4, currentDbName+"_ss.bin");
		wNativeSpriteBank sb = (wNativeSpriteBank) wSpriteBank.banks[4];
		smallShieldsWidth = sb.totalW;
		smallShieldsHeight = sb.totalH;
	}
	
	 public static void removeShields()
	    {
	    	wSpriteBank._removeBank(4);
	    }
	 
	 protected void drawTacticPos(int x, int y, Graphics g) {
		 fullClip(g);
		 g.drawImage(getImage(9),x,y,3);
		 // Eleven players with an x and a y each; the loop below reads the coordinates back in
		 // pairs.
		 int nCoords=11+11, i=0;
		 short[] coords=new short[nCoords];
		 team.getTacticFormacion(11, db.myTeam.tactic,3,coords,getImage(9).getWidth()*6);
		 Image img=getImage(10);
		 int cx, cy;
		 while(i<nCoords) {
			 cx=coords[i++];
			 cy=coords[i++];
			 // Anchor 3 centres each marker image on its coordinate relative to the pitch image's
			 // centre.
			 g.drawImage(img, x+cx, y+cy, 3);
		 }
		 canvas.paintAll=true;
	 }
	 
	 protected void createTacticMenu(int id, int x, int y, int options_spaceH,
			int optionsColor, int optionsColorSelected) {
			myMenu=new guiMenu(this,id,options_spaceH,(new String[]{"4-3-3","4-5-1","3-4-3","3-5-2","5-4-1","5-2-3","4-2-4","5-3-2","4-4-2"}),getImage(7));
			myMenu.optionsColor=optionsColor;
			myMenu.optionsColorSelected=optionsColorSelected;
			// Preselects the option whose index equals the team's current tactic value.
			myMenu.currentOptionId=db.myTeam.tactic;
			myMenu.setPosition(x,y,3);
			myMenu.in();
		}
	
	
	
	public static world getWorld() {
		wRenderableObject._initVisiblesBuffer(75);
		world w = new world(84, 1);
		w.addPreLayer(new wLayer(25, 0));
		w.addPreLayer(new wLayer(1, 1));
		w.addPostLayer(new wLayer(1, 2));
		return w; 
	}
	
	public static wCamera getCamera() {
		wCamera cam = new wCamera();
		cam.setPerspective(27648, 9216, 83, 100);
		return cam;
	} 
	
	public static stadium getStadium() throws Exception {
		return new stadium();
	} 
	

	/**
	 * Only index 0 builds a window; any other index returns null.
	 */
	public static guiWindow getWindow(int index) {
		switch(index) {
			case 0: return new guiWindow(0, 0, 106, 66, getText(4), 94, -15978990, -14719219);
			default: return null;
		}
	}
	
	/**
	 * Indices 0, 1, 2, 3 and 5 return arrays, and any other index, including 4, returns null.
	 */
	public static short[] getHTextDesc(int index) {
		switch(index) {
			case 0: return new short[] { 
				0, 1, 1, 49, 0, 0, 3, 3, 1, 50, 3, 0, 2, 1, 51, 0, 0, 3, 1, 52, 1, 53, 3, 1, 54, 1,
				55, 3, 3, 1, 56, 3, 0, 2, 1, 57, 0, 0, 3, 1, 58, 3, 3, 1, 59, 3, 0, 2, 1, 60, 0, 0, 3, 1, 61, 3,
				3, 1, 62
			};
			case 1: return new short[] {           
					0, 0, 1, 73, 3, 1, 74, 3, 1, 75, 3, 1, 76, 3, 1, 77, 1, 78, 1, 79
			};
			case 2: return new short[] {           
					0, 0, 1, 73, 3, 1, 74, 3, 1, 75, 3, 1, 76, 3, 1, 77, 1, 78, 1, 79
			};
			case 3: return new short[] {           
					0, 0, 1, 64, 3, 1, 65, 3, 1, 66, 3, 1, 67, 3, 1, 68, 3, 1, 69
			};
			case 5: return new short[] {
					1, 70, 0, 1, 3, 1, 28
			};
			default: return null;
		}
	}
}
