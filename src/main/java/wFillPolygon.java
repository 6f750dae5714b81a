/*
 * Draws a solid-coloured polygon as a strip of triangles over its projected vertices, and queues
 * it for drawing only when its bounding box meets the viewport.
 */
import java.util.Vector;

public class wFillPolygon extends wManualPolygon
{	
	int color;
	
	public wFillPolygon(short[] vertexes,boolean destroyable,int color)
	{
		super(vertexes,destroyable);
		
		this.color=color;
	}

	// implementando animatable
	
	public void tick() {}
	
	public void set()
	{	
		getRenderVars();
	}

	public void preRender(Vector dest)
	{
		if (visible)
		{
			int minX=Integer.MAX_VALUE,maxX=Integer.MIN_VALUE;
			int minY=Integer.MAX_VALUE,maxY=Integer.MIN_VALUE;

			for (int i=0;i<nVerts;i++)
			{
				short idV=vertIndex[i];
				
				get2dVert(idV);

				minX=(minX > xf[idV] ? xf[idV]:minX);
				maxX=(maxX < xf[idV] ? xf[idV]:maxX);
				minY=(minY > yf[idV] ? yf[idV]:minY);
				maxY=(maxY < yf[idV] ? yf[idV]:maxY);
			}

			if (minX < viewPortXF_FP && minY < viewPortYF_FP && maxX >= viewPortX_FP && maxY >= viewPortY_FP)
			{			
				// The sort depth is the middle of the projected Y range; dest must be non-null
				// here.
				d=(minY+maxY) >> 1;

				dest.addElement(this);
			}
		}
	}
		
	public void render()
	{
		iG.setColor(color);
		setClip();

		int limit=nVerts-2;
		// Triangles are (i, i+1, i+2), so four vertices give (0,1,2) and (1,2,3), and fewer than
		// three vertices draw nothing.
		for (int i=0;i<limit;i++)
		{
			short idV=vertIndex[i];
			short idV_=vertIndex[i+1];
			short idV__=vertIndex[i+2];

			iG.fillTriangle(xf[idV] >> 10,yf[idV] >> 10,xf[idV_] >> 10,yf[idV_] >> 10,xf[idV__] >> 10,yf[idV__] >> 10);
		}
	}
}
