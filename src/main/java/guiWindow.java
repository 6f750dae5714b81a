/*
 * Paints a window background, a gradient fill with an optional centred title and a rule under it,
 * into off-screen images once, then blits those images each frame. The second constructor cuts the
 * window into up to four pieces around a middle rectangle of wd2 by h2 at (wd1, h1). That
 * rectangle belongs to no piece, so render never draws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class guiWindow extends gameObject{
	
	int winX;
	
	int winY;
	
	int winW;
	
	int winH;
	
	int nWindowBuffers;
	
	//Bloques de la ventana. Se emplea para optimizaciones.
	Image[] windowBuffer = new Image[4];
	
	//Basicamente son las coordenadas relativas del bloque que se pondra 
	//en la ventana.
	int[] cropX = new int[4];
	
	int[] cropY = new int[4];
	
	int[] cropW = new int[4];
	
	int[] cropH = new int[4];
	
	public static void drawWindow(
		int winX, int winY,
		int winW, int winH,
		String title,int wTitle,
		int color1, int color2,
		Graphics g
	){
			
		//Fondo de la ventana
		fillGradiantRect(
			g, winX, winY, winW, winH,
			new int[]{ color1, color2 },
			new int[]{1,1},new int[]{600,1024},
			true
		);
		
		if (title != null){
			//Titulo del dialogo
			lfont.print(title,winX+(winW>>1),winY+4,Graphics.TOP|Graphics.HCENTER,false,g,0);
			
			//Separador del titulo
			int xSep = winX+(winW>>1)-(wTitle>>1);
			// The rule is wTitle wide, centred, and 20 px below the window top.
			drawHorizontalLine(g,xSep,winY+20,wTitle,1);
		}		
	}
	
	public guiWindow(
			int winX, int winY,
			int winW, int winH,
			String title,int wTitle,
			int color1, int color2
		){
		
		nWindowBuffers = 1;
		
		this.winX = winX;
		
		this.winY = winY;
		
		cropX[0] = 0;
		
		cropY[0] = 0;
		
		cropW[0] = winW;
		
		this.winW = winW;
		
		cropH[0] = winH;
		
		this.winH = winH;
		
		windowBuffer[0] = Image.createImage(this.winW,this.winH);

		drawWindow(
			0, 0,
			this.winW, this.winH,
			title,wTitle,
			color1, color2,
			windowBuffer[0].getGraphics()
		);
		
	}
	
	public guiWindow(
			int winX, int winY,
			int winW, int winH,
			String title,int wTitle,
			int color1, int color2,
			int wd1, int h1,int wd2,int h2
		){
		
		
		this.winX = winX;
		
		this.winY = winY;

		this.winW = winW;
		
		this.winH = winH;
		
		nWindowBuffers = 0;
				
		// Height of everything above the bottom strip.
		int hd = h1+h2;
		
		int potencialBuffersH = winH-hd;
		
		int wd = wd1+wd2;
		
		int potencialBuffersW = winW-wd;

		// Pieces are the top strip, the bottom strip from y hd, the left strip and the right strip
		// from x wd, each kept only if its size is positive. For 100 by 80 with wd1 10, h1 20, wd2
		// 80 and h2 40, they are 100x20 at y 0, 100x20 at y 60, 10x40 at (0, 20) and 10x40 at (90,
		// 20).
		if (h1>0){
			cropX[nWindowBuffers] = 0;
			cropY[nWindowBuffers] = 0;
			cropW[nWindowBuffers] = winW;
			cropH[nWindowBuffers++] = h1;
		}
		if (potencialBuffersH>0){
			cropX[nWindowBuffers] = 0;
			cropY[nWindowBuffers] = hd;
			cropW[nWindowBuffers] = winW;
			cropH[nWindowBuffers++] = potencialBuffersH;
		}
		if (wd1>0){
			cropX[nWindowBuffers] = 0;
			cropY[nWindowBuffers] = h1;
			cropW[nWindowBuffers] = wd1;
			cropH[nWindowBuffers++] = h2;
		}
		if (potencialBuffersW>0){
			cropX[nWindowBuffers] = wd;
			cropY[nWindowBuffers] = h1;
			cropW[nWindowBuffers] = potencialBuffersW;
			cropH[nWindowBuffers++] = h2;
		}		
			
		for (int i=0;i<nWindowBuffers;i++){
			windowBuffer[i] = Image.createImage(cropW[i],cropH[i]);
			// Each buffer paints the whole window shifted by minus its offset, so it holds exactly
			// its own piece.
			drawWindow(
				-cropX[i],-cropY[i],
				this.winW, this.winH,
				title,wTitle,
				color1, color2,
				windowBuffer[i].getGraphics()
			);
		}
	}
	
	public void render(boolean loading){
		
		iG.setClip(winX,winY,winW,winH);
		
		// Pieces are drawn at their offsets; the uncovered middle keeps whatever is already on
		// screen.
		for (int i=0;i<nWindowBuffers;i++)
			iG.drawImage(windowBuffer[i],winX+cropX[i],winY+cropY[i],Graphics.TOP | Graphics.LEFT);
	}
}
