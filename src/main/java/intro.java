/*
 * Runs a splash sequence: on each tick where the timer has run out or a key is pressed, stateId
 * advances and the next image is shown, and the sequence ends by switching the canvas to state 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class intro extends state{

	/**
	 * The lowest long makes the first tick always advance.
	 */
	long time=Long.MIN_VALUE;
	Image bgImage;
	int bgColor;

	public intro(){
		
	}	
	
	public void finish(){

		super.finish();
		
		bgImage = null;
		
		removeImages(0,4);
		
		canvas.states[1] = null;
		
		System.gc();
		
	}
	
	public void actionCallback(guiObject caller,int action){
	
	}
	
	public void tick(){
		
		long t=System.currentTimeMillis();
		// The non-short-circuit | calls keyPressed on every tick, even when the time is already
		// up.
		if (t>time | canvas.keyPressed()){
			
			switch(++stateId){	
			
				case 0:	{
						bgColor=0xFFFFFF;
						bgImage = getImage(0);
						removeImage(0);
						// Images 0 to 3 each show on white for 1450 ms; image 4 keeps the previous
						// colour and shows for 19000 ms.
						time=t+1450;
						if (engineCanvas.mm!=null) engineCanvas.mm.start(0,1);
					}
					break;
					
				case 1: {
						bgColor=0xFFFFFF;
						bgImage = getImage(1);
						removeImage(1);
						time=t+1450;
					}
					break;
					
				case 2: {
						bgColor=0xFFFFFF;
						bgImage = getImage(2);
						removeImage(2);
						time=t+1450;
					}
					break;
					
				case 3: {
						bgColor=0xFFFFFF;
						bgImage = getImage(3);
						removeImage(3);
						time=t+1450;
					}
					break;
					
				case 4: {
						bgImage = getImage(4);
						removeImage(4);
						time=t+19000;
					}
					break;
					
				case 5:
					 // Returns before paintAll, so this tick requests no repaint.
					 canvas.changeState(2);
					 return;
			}
			
			canvas.paintAll = true;
				
		}
	}
	
	public void render(boolean loading){

		// render background
		if(bgImage != null){
			
			fullClip(iG);
			
			iG.setColor(bgColor);
			// Fills a 128 by 160 area and centres the image at its midpoint.
			iG.fillRect(0,0,128,160);
			
			iG.drawImage(bgImage,64,80,Graphics.VCENTER|Graphics.HCENTER);
		}
		
	}
}
