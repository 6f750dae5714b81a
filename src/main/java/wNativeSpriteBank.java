/*
 * Loads a sprite bank from a data stream and prebuilds the strip images its sprites are cut from.
 * The stream supplies, in order: size, bit depth and color type; then palettes or color filters;
 * then strip sizes, offsets and pixel data; then, per sprite, the strip id, size, offset and strip
 * position. generateStripImages builds one row of strips per palette, or one unfiltered row plus
 * one row per filter, and then frees the source data. draw picks the row by pIndex and the sprite
 * through the base tables ids and transforms.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class wNativeSpriteBank extends wSpriteBank {
	int totalW, totalH;
	byte bitDepth, colorType;
	
//	rgb index pal
	byte[][][] sprites_Palette;
	
// rgb filters
	int nColorFilters;
	/**
	 * Each row supplies at least nine values, which become the colorFilter arguments.
	 */
	int[][] color_filters;
	
// strips	
	int nStrips;
	/**
	 * Strip j's bytes span from offset[j] to offset[j+1], so this table holds one more entry than
	 * there are strips.
	 */
	int[] strips_data_offset;
	byte[] strips_Datas;
	/**
	 * Indexed as [palette or filter set][strip].
	 */
	Image[][] strips;
	
	/**
	 * Maps each sprite id to the strip that contains it.
	 */
	byte[] strip_ids;
	
	int[] sprite_widths,sprite_heights;
	int[] sprite_relative_ys, sprite_relative_xs;
	int[] x_pos_in_the_strip, y_pos_in_the_strip;
	
//	temp	
	short[] strips_widths,strips_heights;
	
	static public void _loadBank(int id, String resName) throws Exception{
		DataInputStream dis;
		dis = new DataInputStream(getInputStream(resName));
		_loadBank(id, dis);
		dis.close();
	}
	
	static public void _loadBank(int id, DataInputStream dis) throws Exception{
		wSpriteBank.banks[id] = new wNativeSpriteBank(dis);
	}
	
	public wNativeSpriteBank(DataInputStream dis) throws Exception{
		super(dis);
		
		totalW = dis.readUnsignedByte();
		totalH = dis.readUnsignedByte();
		bitDepth = dis.readByte();
		colorType = dis.readByte();
		
		if(colorType == 3){
			int nPalettes = dis.readUnsignedShort();
			if(nPalettes>0){
				sprites_Palette = new byte[nPalettes][][];
				for(int i=0;i<nPalettes;i++){
					// In each palette matrix, row 0 is passed as the palette and row 1 as the
					// transparency data.
					sprites_Palette[i] = (byte[][])readObject(RESOURCES_DINAMIC_MATRIX, RESOURCES_BYTE, dis);
				}
			}
		}else{
			color_filters = (int[][])readObject(RESOURCES_DINAMIC_MATRIX,RESOURCES_INT,dis);
			if(color_filters!=null)
				nColorFilters = color_filters.length;
		}
		
		strips_widths = (short[])readObject(RESOURCES_ARRAY,RESOURCES_SHORT,dis);
		strips_heights = (short[])readObject(RESOURCES_ARRAY,RESOURCES_SHORT,dis);
		strips_data_offset = (int[])readObject(RESOURCES_ARRAY,RESOURCES_INT,dis);
		strips_Datas = (byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,RESOURCES_INT,dis);
		
		nStrips = strips_widths.length;
		
		strip_ids = (byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
		
		byte[] _sprite_widths = (byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
		byte[] _sprite_heights = (byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
		byte[] _sprite_relative_xs = (byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
		byte[] _sprite_relative_ys = (byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
		short[] _x_pos_in_the_strip = (short[])readObject(RESOURCES_ARRAY,RESOURCES_SHORT,dis);
		short[] _y_pos_in_the_strip = (short[])readObject(RESOURCES_ARRAY,RESOURCES_SHORT,dis);
		
		int n = _sprite_widths.length;
		
		sprite_widths = new int[n];
		sprite_heights = new int[n];
		sprite_relative_xs = new int[n];
		sprite_relative_ys = new int[n];
		x_pos_in_the_strip = new int[n];
		y_pos_in_the_strip = new int[n];
		// Sizes and offsets are stored unsigned, so masking restores them: byte -56 becomes 200
		// and short -1 becomes 65535.
		for(int i=0;i<n;i++){
			sprite_widths[i] = _sprite_widths[i] & 0xff;
			sprite_heights[i] = _sprite_heights[i] & 0xff;
			sprite_relative_xs[i] = _sprite_relative_xs[i] & 0xff;
			sprite_relative_ys[i] = _sprite_relative_ys[i] & 0xff;
			x_pos_in_the_strip[i] = _x_pos_in_the_strip[i] & 0xffff;
			y_pos_in_the_strip[i] = _y_pos_in_the_strip[i] & 0xffff;
		}
		
		// With colorType 3 and no palettes, or with any type other than 3 or 6, strips stays null
		// until generateStripImages is called.
		if(sprites_Palette!=null || colorType == 6){	
			generateStripImages();
		}
	}
	
	/**
	 * Can build only once per bank, because it releases the offsets, data and palettes it reads
	 * from.
	 */
	public void generateStripImages(){
		
		if(colorType == 3){
			int nPalettes = sprites_Palette.length;
			strips = new Image[nPalettes][nStrips];
			for(int j,i=0;i<nPalettes;i++){
				byte palette[] = sprites_Palette[i][0];
				byte trans[] = sprites_Palette[i][1];
				for(j=0;j<nStrips;j++){
					strips[i][j] = getImage(strips_widths[j], strips_heights[j], bitDepth, colorType, palette, trans, strips_Datas, strips_data_offset[j], strips_data_offset[j+1] - strips_data_offset[j]);
				}
			}
		}else{
			// Row 0 holds unfiltered strips and row k+1 holds filter k's strips, so pIndex 0
			// always means unfiltered.
			int i=0,l = nColorFilters;
			strips = new Image[l+1][nStrips];
			for(int j=0;j<nStrips;j++){
				strips[i][j] = getImage(strips_widths[j], strips_heights[j], bitDepth, colorType, null, null, strips_Datas, strips_data_offset[j], strips_data_offset[j+1] - strips_data_offset[j]);
			}
			for(i=0;i<l;i++){
				int[] f = color_filters[i];
				for(int j=0;j<nStrips;j++){
					// Each filtered strip decodes the raw data again instead of reusing row 0.
					strips[i+1][j] = (new colorFilter(f[0],f[1],f[2],f[3],f[4],f[5],f[6],f[7],f[8])).getFilteredImage(getImage(strips_widths[j], strips_heights[j], bitDepth, colorType, null, null, strips_Datas, strips_data_offset[j], strips_data_offset[j+1] - strips_data_offset[j]));
				}
			}
		}
		
		// free no longer needed data
		sprites_Palette = null;
		
		strips_data_offset = null;
		strips_Datas = null;
		
		strips_widths = null;
		strips_heights = null;
		color_filters = null;
	}
	
	/**
	 * Example: with totalW=32, w=10 and a relative x of 4, the unflipped x is _x+4. Transform bit
	 * 1 mirrors it to _x+32-10-4 = _x+18, and bit 2 does the same vertically with totalH. Anchor
	 * 20 is Graphics.TOP|Graphics.LEFT.
	 */
	public void draw(int x, int y, int paintedFrame, int pIndex, Graphics g){
		int _x,_y,_cx,_cy;

		_x = x >> 10;
		_y = y >> 10;

		int id = ids[paintedFrame];
		int transf = transforms[paintedFrame];
		
		int w = sprite_widths[id];
		int h = sprite_heights[id];
		if((transf & 1) == 0){
			_cx = _x + sprite_relative_xs[id];
		}else{
			_cx = _x + totalW - w - sprite_relative_xs[id];
		}
		if((transf & 2) == 0){
			_cy = _y + sprite_relative_ys[id];
		}else{
			_cy = _y + totalH - h - sprite_relative_ys[id];
		}

		g.drawRegion(strips[pIndex][strip_ids[id]], x_pos_in_the_strip[id], y_pos_in_the_strip[id], w, h, transformationType_midp2[transf], _cx, _cy, 20);
	}
	
	public Image getSpriteImage(int spriteId){
		return getSpriteImage(spriteId,0);
	}
	
	/**
	 * spriteId indexes the sprite tables directly, with no lookup through ids[]; the default image
	 * set is 0.
	 */
	public Image getSpriteImage(int spriteId, int pIndex){
		int id = spriteId;
		return getSubImage(strips[pIndex][strip_ids[id]], x_pos_in_the_strip[id], y_pos_in_the_strip[id], sprite_widths[id], sprite_heights[id]);
	}
}
