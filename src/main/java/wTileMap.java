/*
 * Draws a tile map that is loaded from a binary map file and a single tile-strip image, scrolled
 * by the object's fixed-point position. Call initMap first, because initTiles reads noUniqueTiles,
 * tileWidth and tileGfxID from it and then drops tileGfxID. render then picks tiles from
 * tileIndex, using the source x offsets and transform codes kept for each unique tile.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public abstract  class wTileMap extends wRenderableObject
{
		byte[]		tileIndex;
		byte[]		tileGfxID;
		int			mapWidth;
		Image 		allTilesInOneImage;
		int			oneBigImagew;
		int			noUniqueTiles;
		int			noUniqueTilesAfterFlipping;
		byte[]		transform;
		int			tileWidth;
		int			tileHeight;
		int			noImagesWithTiles;
		short[]		drawPositionX;

		public void initMap(String mapfile, int x, int y) throws Exception
		{
				// Map file: tile size, tile counts and map width as a header,
				// followed by the tile index, tile graphic id and transform tables.
				DataInputStream dis=new DataInputStream(getInputStream(mapfile));
				this.tileWidth=dis.readUnsignedByte();this.tileHeight=dis.readUnsignedByte();
				this.noUniqueTiles=dis.readUnsignedShort();this.noUniqueTilesAfterFlipping=dis.readUnsignedShort();
				this.noImagesWithTiles=dis.readUnsignedShort();this.mapWidth=dis.readUnsignedShort();
				this.tileIndex=(byte[])readObject(RESOURCES_ARRAY, RESOURCES_BYTE, dis);this.tileGfxID=(byte[])readObject(RESOURCES_ARRAY, RESOURCES_BYTE, dis);this.transform=(byte[])readObject(RESOURCES_ARRAY, RESOURCES_BYTE, dis);
				dis.close();dis=null;
				// Sizes are in pixels shifted left by 10. The row count times tileHeight gives the
				// height, e.g. 400 tiles with mapWidth 20 is 20 rows.
				width=(mapWidth*tileWidth)<<10;
				height=((tileIndex.length*tileWidth*tileHeight)/(mapWidth*tileWidth))<<10;
				tx=x-xo;
				ty=y-yo;	 
		}
		public void initTiles(String tilefile) throws Exception
		{
				drawPositionX=new short[noUniqueTiles];
				// Each unique tile's source x in the strip is tileWidth times its unsigned graphic
				// id, e.g. id 3 with 16-pixel tiles gives 48.
				for(int i=0;i<this.noUniqueTiles;i++)drawPositionX[i]=(short)(tileWidth*(tileGfxID[i]&0xff));
				allTilesInOneImage=loadImage(tilefile);
				tileGfxID=null;
		}
		public void render() 
		{
				int x=x_2d>>10;
				int y=y_2d>>10;
				int tileX=x/tileWidth,tileY=y/tileHeight;
				x=x%tileWidth;y=y%tileHeight;
				// Tiles to skip after a row so the next row starts under tileX. With mapWidth 20,
				// tileWidth 16, viewPortW 176 and x 5, the row draws 12 tiles (posX -5 through
				// 171), and 12 plus 8 advances by 20.
				int remainder=mapWidth-1-(viewPortW+x)/tileWidth;
				setClip();
				for(int posY=-y,position=tileY*mapWidth+tileX;posY<=viewPortH;posY+=tileHeight,position+=remainder)
						for(int posX=-x;posX<=viewPortW;posX+=tileWidth)
						{
								int m=tileIndex[position++]&0xff;
								// Anchor 20 is TOP|LEFT in MIDP Graphics.
								iG.drawRegion(allTilesInOneImage, drawPositionX[m], 0, tileWidth, tileHeight, transformationType_midp2[transform[m]], posX, posY, 20);
						}
		}
		public void tick() { }
		public void preRender(Vector visibles) {}
}
