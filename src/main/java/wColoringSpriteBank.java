/*
 * Loads a sprite bank made of palette-indexed pixel data and draws each frame by building an Image
 * with a chosen palette. After super(dis), the constructor reads the bank size, bit depth,
 * per-sprite sizes and placement offsets, data offsets, packed data and palettes, in that fixed
 * order. draw maps a frame to a sprite id and mirror bits, places the sprite inside the totalW by
 * totalH box and draws it with drawRegion.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class wColoringSpriteBank extends wSpriteBank
{
	public static void _loadBank(int i,String s) throws Exception
	{
		DataInputStream dis=new DataInputStream(getInputStream(s));
		_loadBank(i,dis);
		dis.close();
	}
	
	public static void _loadBank(int i,DataInputStream dis) throws Exception
	{
		banks[i]=new wColoringSpriteBank(dis);
	}

	//***************************************** [INI] constructor
	
	int totalW;
	int totalH;
	byte bitDepth;
	
	int[] sprites_Widths;
	int[] sprites_Heights;
	int[] sprites_addXs;
	int[] sprites_addYs;
	
	int[] sprites_Offsets;
	byte[] sprites_Datas;
	
	byte[][] sprites_Palette;
	
	public wColoringSpriteBank(DataInputStream dis) throws Exception
	{			
		super(dis);
		
		// header
		
		totalW=dis.readUnsignedByte();
		totalH=dis.readUnsignedByte();
		bitDepth=dis.readByte();
		
		// datas
		
		byte[] b_sprites_Widths=(byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
		byte[] b_sprites_Heights=(byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
		byte[] b_sprites_addXs=(byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
		byte[] b_sprites_addYs=(byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
		// draw reads offsets[tid+1], so this array needs one more entry than there are sprites.
		sprites_Offsets=(int[])readObject(RESOURCES_ARRAY,RESOURCES_INT,dis);
		sprites_Datas=(byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,RESOURCES_INT,dis);
		sprites_Palette=(byte[][])readObject(RESOURCES_DINAMIC_MATRIX,RESOURCES_BYTE,dis);
		
		int nSprites=b_sprites_Widths.length;
		
		sprites_Widths=new int[nSprites];
		sprites_Heights=new int[nSprites];
		sprites_addXs=new int[nSprites];
		sprites_addYs=new int[nSprites];
		
		for (int i=0;i<nSprites;i++)
		{
			// Bytes are widened as unsigned, so 0xC8 becomes 200 rather than -56.
			sprites_Widths[i]=b_sprites_Widths[i]&0xFF;
			sprites_Heights[i]=b_sprites_Heights[i]&0xFF;
			sprites_addXs[i]=b_sprites_addXs[i]&0xFF;
			sprites_addYs[i]=b_sprites_addYs[i]&0xFF;
		}
	}
	
	//***************************************** [FIN] constructor
	
	public void draw(int x,int y,int frame,byte[] paleta,int alpha,Graphics g)
	{
		// Positions are fixed-point with 10 fractional bits, and an alpha of zero or less draws
		// nothing.
		if (alpha > 0)
		{
			y>>=10;
			x>>=10;
			
			try
			{
				// Any exception in this block, such as a bad frame index, skips the draw without
				// notice.
				int tid=ids[frame];

				int transformation=transforms[frame];

				int wi=sprites_Widths[tid];
				int he=sprites_Heights[tid];
				int xv_,yv_;

				// bit 0: espejo en x, bit 1: espejo en y

				if ((transformation&1) == 0) xv_=x+sprites_addXs[tid];
				else xv_=x+(totalW - wi - sprites_addXs[tid]);
				// Mirroring measures the offset from the far edge: with totalH 32, height 10 and
				// addY 4 the sprite sits at y+4, or at y+18 when mirrored; x works the same way
				// with bit 0.
				if ((transformation&2) == 0) yv_=y+sprites_addYs[tid];
				else yv_=y+(totalH - he - sprites_addYs[tid]);

				Image img=getImage(wi,he,bitDepth,(byte)3,paleta,tRNS_CHUNK,sprites_Datas,sprites_Offsets[tid],sprites_Offsets[tid+1]-sprites_Offsets[tid]);

				g.drawRegion(img,0,0,wi,he,transformationType_midp2[transformation],xv_,yv_,Graphics.TOP|Graphics.LEFT);
			}
			catch (Exception e)
			{
			}
		}
	}
}
