/*
 * Builds and shows a vertically scrolling column of mixed content. Static appends collect fonts,
 * strings, wrapped rows, images and null line breaks into one shared buffer, and getHText hands
 * that buffer out as an array and discards it. An instance measures and then draws the array from
 * top to bottom. A font entry changes the font used for every entry after it, in both passes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class guiHypertext extends guiWContent
{
	/**
	 * Created on the first append; getHText reads its size, so at least one append must come
	 * before it.
	 */
	static Vector htextBuffer;
	
	int anchor;
	int textColor;
	
	Object[] content;
	int nElements;
	
	public static void append(int textId)
	{
		append(getText(textId));
	}	
	
	
	public static void append(Object o)
	{
		if(htextBuffer == null) htextBuffer = new Vector();
		htextBuffer.addElement(o);
	}
	
	public static void appendLn()
	{
		if(htextBuffer == null) htextBuffer = new Vector();
		htextBuffer.addElement(null);
	}
	
	
	public static Object[] getHText()
	{
		Object[] r = new Object[htextBuffer.size()];
		htextBuffer.copyInto(r);
		htextBuffer = null;
		return r;
	}
	
	/**
	 * Each opcode is followed by one argument: 0 selects a font (0 small, 1 medium, 2 large) and
	 * appends it, 1 appends text rows wrapped to size, 2 appends an image; any other opcode
	 * appends a break and takes no argument, so {0,2,1,7,3} yields large font, text 7, break.
	 */
	public static void appendDesc(short[] desc, int size)
	{
		font sfontTmp = sfont;
		for(int i = 0; i < desc.length;)
		{
			switch(desc[i++])
			{
				case 0:	//cambio de fuente
					switch(desc[i++])
					{
						case 0: sfontTmp = sfont; break;
						case 1: sfontTmp = mfont; break;
						case 2: sfontTmp = lfont; break;
					}
					append(sfontTmp);
					break;
				case 1:	//texto
					append(getTextInRows(desc[i++], sfontTmp, size));
					break;
				case 2:	//imagen
					append(getImage((byte)desc[i++]));
					break;
				default:
					appendLn();
			}
		}
	}
	
	public guiHypertext(state mng, int id, int x, int y, int w, int h, int anchor, int color, Object[] content)
	{
		super(mng, id, x, y, w, h);
		this.anchor = anchor;
		textColor = color;
		this.content = content;
		nElements = this.content.length;
		getSize();
		initArrows();
	}
	
	/**
	 * totalW is the widest entry and totalH the sum of heights; fonts add nothing, and a null
	 * entry counts as one line of the current font.
	 */
	public void getSize()
	{
		totalW = 0;
		totalH = 0;
		
		font sfontTmp = sfont;
		
		for(int i = 0; i < nElements; i++)
		{
			Object objectTmp = content[i];
			
			int wTmp = 0;
			if(objectTmp instanceof font)
			{
				sfontTmp = (font)objectTmp;
			}
			else if(objectTmp instanceof String)
			{
				wTmp = sfontTmp.getTextWidth((String)objectTmp);
				totalH += sfontTmp.getHeight();
			}
			else if(objectTmp instanceof String[])
			{
				wTmp = sfontTmp.getTextWidth((String[])objectTmp);
				totalH += sfontTmp.getTextHeight((String[])objectTmp);
			}
			else if(objectTmp instanceof Image)
			{
				wTmp = ((Image)objectTmp).getWidth();
				totalH += ((Image)objectTmp).getHeight();
			}
			else
			{
				totalH += sfontTmp.getHeight();
			}
			totalW = wTmp > totalW? wTmp: totalW;
		}
	}
	
	public void changeContent(int pos, Object o)
	{
		content[pos] = o;
		// A null entry skips remeasuring, so the totals keep their old values while the arrows are
		// removed and a full repaint is requested.
		if(o != null)
			getSize();
		else
		{
			removeArrows();
			canvas.paintAll = true;
		}
		dirty = true;
	}
	
	public void updateDims()
	{
		adjustDims();
		initArrows();
	}
	
	public int control()
	{
		int scroll = 0;
		
		if(canvas.up) scroll = scrollSpeedY;
		// Down is checked after up, so down wins when both are pressed.
		if(canvas.down) scroll = -scrollSpeedY;
		
		if(scroll != 0)
			scroll(0, scroll);
		else if(flag2 != flag2_old)
			updateArrows();
			
		return -1;
	}
	
	public void draw()
	{
		font sfontTmp = sfont;
		
		int tmpy = area.y1;
		// Anchor bits match the MIDP Graphics constants: 32 bottom, 2 vertical center, 8 right, 1
		// horizontal center; the scroll offset is then added to the start point.
		if((anchor&32) != 0) 		// desde abajo
			tmpy = area.y2;
		else if((anchor&2) != 0)	// desde centro vertical
			tmpy = area.y2 + area.y1 >>1;
		
		int tmpx = area.x1;
		if((anchor&8) != 0) 		// desde la derecha
			tmpx = area.x2;
		else if((anchor&1) != 0)	// desde centro horizontal
			tmpx = area.x2 + area.x1 >>1;
			
		tmpx += posX;
		tmpy += posY;
		
		area.setClip(iG);
		for(int i = 0; i < nElements; i++)
		{
			Object objectTmp = content[i];
			
			if(objectTmp instanceof font)
			{
				sfontTmp = (font)objectTmp;
			}
			else if(objectTmp instanceof String)
			{
				sfontTmp.print((String)objectTmp, tmpx, tmpy, anchor, true, iG, textColor);
				tmpy += sfontTmp.getHeight();
			}
			else if(objectTmp instanceof String[])
			{
				sfontTmp.print((String[])objectTmp, tmpx, tmpy, anchor, true, iG, textColor);
				tmpy += sfontTmp.getTextHeight((String[])objectTmp);
			}
			else if(objectTmp instanceof Image)
			{
				iG.drawImage(((Image)objectTmp), tmpx, tmpy, anchor);
				tmpy += ((Image)objectTmp).getHeight();
			}
			else
			{
				// A null entry advances one line of the current font, acting as a blank line.
				tmpy += sfontTmp.getHeight();
			}
		}
	}
}
