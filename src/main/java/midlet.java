/*
 * Runs the game as a MIDlet: the first start shows and starts an engineCanvas, a later start with
 * that canvas on screen restores it, and pause and destroy are passed on to the canvas when one
 * exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class midlet extends MIDlet{
    
    Display display;
    engineCanvas canvas;
    
    /**
     * Set once the launch check passes, so later starts with no current screen skip it.
     */
    public static boolean expirationChecked;
     
    public void startApp() throws MIDletStateChangeException {
         display = Display.getDisplay(this);
         Displayable current = display.getCurrent();
         if (current == null) {
        	 if (!expirationChecked) {
        		 if(TrialOnLaunches.expirationOnLaunches(this)){
        		 	// No canvas is created here, so pauseApp and destroyApp find canvas null.
        		 	return;
        		 }
        		 expirationChecked = true;
        		 TrialOnLaunches.lshjavaCheckedExpiration();
        	 }
	         canvas=new engineCanvas(this);
        	 display.setCurrent(canvas);
	         canvas.start();
         } else if(current == canvas) {//al volver de una pausa, restaurar
        	 canvas.restore();
         }
	         
    }
    
    public void pauseApp() {
        //pause game
        if (canvas!=null) canvas.pause();
    }
    
    public void destroyApp(boolean unconditional) {
        //free resources
        if (canvas!=null) canvas.destroy();
        //destroy midlet
        notifyDestroyed();
    }
}
