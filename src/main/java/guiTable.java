/*
 * Draws a scrollable table of text rows whose cells are built from tiles cut out of one shared
 * strip image, and moves a highlighted current row by key input. The strip and the static tile
 * size come from createTilesImage or initTile, and every table shares them, so one of these must
 * run before a table is built. After construction, initContent stores the data and paints the
 * header once into its own buffer, then init sizes the window and arrows. On each frame, draw
 * blits that header and the visible body rows, while control runs once per tick to move, scroll or
 * confirm the current row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class guiTable extends guiWContent {

	static Image tileImg;
	
	static int tileW;

	static int tileH;

	/**
	 * Index into datos of the current row, or -1 when there is none; with no current row, up and
	 * down scroll the view instead.
	 */
	int row = -1;

	int nFilas;

	int nColumnas;

	Image bufferImg;

	Graphics gBufferImg;
	
	int nTilesW;

	int nRowsInScreen;

	String[][] datos;

	int[] idSeleccionados;

	int[] anchos_columnas;

	int[] anchors_columnas;

	int[] filas_color;

	/**
	 * Calls left in the confirm sequence that the accept key starts; see control.
	 */
	int pressed;

	/**
	 * Only one colour is saved, so unmark can only restore the colour of the most recently marked
	 * row.
	 */
	int colorAfterMark;
	
	public static int[] getRowTableColors(int colorOfset,int nFilas,int nModColors){
		int[] filas_color = new int[nFilas];
		guiTable.getRowTableColors(filas_color, colorOfset, 0,nFilas,nModColors);
		return filas_color;
	}

	public static void getRowTableColors(int[] filas_color,int colorOfset,
			int firstRow,int nFilas,int nModColors){
		// Each value is a tile index into the strip: the masked row index doubled, plus the
		// offset. With colorOfset 0 and nModColors 1, rows get 0, 2, 0, 2, each pointing at the
		// start of a two-tile colour segment.
		for(int i = firstRow; i < nFilas; i++) 
			filas_color[i] = (colorOfset + (((i & nModColors) << 1)));
	}
	
	public static void createTilesImage
		(int w, int h, int[] rowFillColors, int[] rowBorderColors){
		
		// The strip is built only while none exists; removeTilesImage clears it so that a later
		// call can rebuild it.
		if (tileImg==null){
			guiTable.tileW = w;
			guiTable.tileH = h;
			
			// Each colour takes two tiles side by side, drawn as one bordered rectangle, so
			// rowBorderColors must be at least as long as rowFillColors.
			int imgW = w * rowFillColors.length * 2;
	
			tileImg = Image.createImage(imgW, guiTable.tileH);
	
			Graphics g = tileImg.getGraphics();
	
			if(g != null) {
				int count = 0;
				int tileW2 = tileW + tileW;
				int tileWBorder = tileW2 - 1;
				int tileHBorder = guiTable.tileH - 1;
				for(int i = 0; i < imgW; i += tileW2, count++) {
					g.setColor(rowBorderColors[count]);
					g.drawRect(i, 0, tileWBorder, tileHBorder);
					g.setColor(rowFillColors[count]);
					g.fillRect(i + 1, 1, tileWBorder - 1, tileHBorder - 1);
				}
			}
		}
	}
	
	public static  void removeTilesImage(){
		tileImg = null;
		System.gc();
	}
	
	public guiTable(state mng, int id) {
		super(mng, id);
		// tileH is static and must already be set; the step equal to one row height makes each key
		// press scroll exactly one row.
		setScrollSpeed(tileH, tileH);
	}

	public guiTable(state mng, int id, int x, int y, int w,
			int h) {
		super(mng, id);
		setScrollSpeed(tileH, tileH);
		initWin(x, y,w,h);
	}
	
	public guiTable(state mng, int id, 
		Image tileImg, int tilesPerRow) {
		super(mng, id);
		initTile(tileImg, tilesPerRow);
	}

	public guiTable(state mng, int id, int x, int y, int w, int h,
		Image tileImg, int tilesPerRow) {
		
		super(mng, id);
		initTile(tileImg, tilesPerRow);
		initWin(x, y,w,h);
	}

	public void initWin(int x,int y,int w,int h){
		super.initWin(x, y,w,h);
		
		// Rows that fit below the header, e.g. h 60 and tileH 10 give 5.
		nRowsInScreen = h / tileH- 1;
	}
	
	protected void initTile(Image tileImg, int tilesPerRow) {
		// get size of a single tile
		guiTable.tileImg = tileImg;
		// tilesPerRow is the number of tiles across the image; the new image and size replace
		// those of every table.
		tileW = guiTable.tileImg.getWidth() / tilesPerRow;
		tileH = guiTable.tileImg.getHeight();
		// set default scroll speed
		setScrollSpeed(tileH, tileH);
	}
	
	public void initContent(
		String[][] datos,String[] headers,
		int[] colWidth,int[] colAnchors,
		int[] selRowsID,int filas_color[]){
		
		this.datos = datos;
		anchos_columnas = colWidth;
		anchors_columnas = colAnchors;
		idSeleccionados = selRowsID;
		nFilas = this.datos.length;
		// datos must hold at least one row, because the column count is read from the first one.
		nColumnas = this.datos[0].length;
		this.filas_color = filas_color;
		
		nTilesW = 0;
		// get total w tiles
		for(int i = 0; i < anchos_columnas.length; i++)
			nTilesW += anchos_columnas[i];
		totalW = nTilesW * tileW;
		// One extra row height covers the header.
		totalH = (nFilas + 1) * tileH;

		// The header buffer is created only once, so a later initContent keeps the first width.
		if (bufferImg==null){
			bufferImg = Image.createImage(totalW,tileH);
			gBufferImg = bufferImg.getGraphics();
		}
		// draw table headers in buffer
		drawRow(headers, 0, 0, 0, 0, true, gBufferImg);
		
		pressed = 0;
	}
	
	public void init(){
		adjustDims();
		initArrows();
	}
	
    protected void drawTableContent(int x,int y,Graphics g)
    {
    	int firstRow = 0,nFilas=this.nFilas;
    	int cy1=g.getClipY();
    	int cy2=cy1+g.getClipHeight();
    	// Skips rows lying wholly above the clip, with the extra tileH covering the header slot.
    	// With y 0, tileH 10 and clip top 45, clipDiff is 35 and rows 0 to 2 are skipped.
    	int clipDiff = cy1-y-tileH;
    	if(clipDiff >= tileH)firstRow+=clipDiff/tileH;
        
    	clipDiff = y+totalH-cy2;
        // Drops rows wholly below the clip: with y 0, totalH 110 and clip bottom 75, three rows
        // go, leaving rows 0 to 6.
        if(clipDiff >= tileH)nFilas-=clipDiff/tileH;
        
        for(int i = firstRow; i < nFilas; i++) {
        	int filas_color_i = filas_color[i];
           	// The current row always uses colour index 2; a selection id can still add 4 in
           	// drawRow.
           	if(i == row)filas_color_i = 2;
        	drawRow(datos[i], x, y, i + 1, filas_color_i, true, g);
        }

    }
	
	/**
	 * Draws one row at y + row * tileH, where row 0 is the header. Each tile is drawn by clipping
	 * to one cell and shifting the whole strip left so that the wanted tile lands there. The
	 * caller's clip is restored before every tile, because clipRect only narrows the clip.
	 */
	protected void drawRow(String[] cols,int x,int y,int row,int colors,
			boolean paintBackground,Graphics g){
		int i = 0;
        int f = 0;
        int textRightX = 0;
        int textX = 0;
        int anchor;
        int cx1=g.getClipX();
    	int cy1=g.getClipY();
    	int cw=g.getClipWidth();
    	int ch=g.getClipHeight();
        
    	// row index (headers are out range)
    	int j = row - 1;
    	
        // draw row starting position
        y += row * tileH;

        // check if row id in table's ids selected rows
        if(idSeleccionados != null && j >= 0)
        	for(int k = 0; k < idSeleccionados.length; k++)
        		if(idSeleccionados[k] == j) {
        			// paint row selection background
        			if(paintBackground)
        				colors += 4;	// Selected
        			// Stops at the first match, so duplicate ids add 4 only once.
        			break;
        		}
        
        // draw columns
        for(f=0; f<anchos_columnas.length; f++) {
	        // fix x
	        textX = x + 2;
	        // draw tiles
	        for(i=0; i<anchos_columnas[f]-1; i++) {
				g.setClip(cx1,cy1,cw,ch);
	            g.clipRect(x, y, tileW, tileH);
	            g.drawImage(tileImg, x - colors * tileW, y, Graphics.LEFT | Graphics.TOP);
	            x += tileW;
	        }
			g.setClip(cx1,cy1,cw,ch);
	        // draw last column tile
	        g.clipRect(x, y, tileW, tileH);
	        // The last tile of a column comes from the right half of the segment.
	        g.drawImage(tileImg, x - (colors + 1) * tileW, y, Graphics.LEFT | Graphics.TOP);
	        x += tileW;
	        // Text runs from 2 px inside the cell's left edge to 2 px inside its right edge. A
	        // centred anchor takes the midpoint: textX 12 and textRightX 48 give 30, because +
	        // binds tighter than >>.
	        textRightX = x - 2;
	        // set column anchor
	        if(row > 0) {
	            anchor = anchors_columnas[f];
	            if((anchor & Graphics.RIGHT) != 0)
	                textX = textRightX;
	            else
	            if((anchor & Graphics.HCENTER) != 0)
	                textX = textX + textRightX >> 1;
	        } else {
	            // The header ignores colAnchors and is always left aligned.
	            anchor = Graphics.LEFT | Graphics.TOP;
	        }
			g.setClip(cx1,cy1,cw,ch);
	        // draw text
	        sfont.print(cols[f], textX, y, anchor, true,g,1);
	        
	    }
		g.setClip(cx1,cy1,cw,ch);
    }
	
	public void draw() 
	{
		// posX shifts both the header and the body, but posY shifts only the body, so the header
		// stays at the top.
		int x=area.x1+posX,y=area.y1;
		
		iG.setClip(area.x1,area.y1,winW,tileH);
		iG.drawImage(bufferImg,x,area.y1,Graphics.LEFT|Graphics.TOP);
		iG.setClip(area.x1,area.y1+tileH,winW,winH-tileH);
        drawTableContent(x,y+posY,iG);
    }
	
	public void selectRow(int idFila){
		row=idFila;
		dirty = true;
	}
	
	/**
	 * Only requests a redraw; the index is not used.
	 */
	public void unSelectRow(int idFila){
		dirty = true;
	}
	
	public void mark(int idFila){
		colorAfterMark = filas_color[idFila];
		filas_color[idFila] = 4;
		if (idFila!=row) unSelectRow(idFila);
	}
	
	public void unmark(int idFila){
		filas_color[idFila] = colorAfterMark;
		if (idFila!=row) unSelectRow(idFila);
	}
	
	public void changeRows(int fila1,int fila2)
	{
		// Swaps only the text; row colours stay in place and no redraw is requested.
		String[] aux = datos[fila1];
		datos[fila1]=datos[fila2];
		datos[fila2] = aux;
		
	}
	
	public int control(){
		int res=-1;
		int nx=0, ny=0;

		// Accept sets pressed to 4, and the following calls run it through 3, 2, 1 and 0,
		// alternating unSelectRow and selectRow. The call that reaches 0 returns the row; every
		// other call returns -1.
		if (pressed>0){
			pressed--;
			if ((pressed&1)!=0) unSelectRow(row);
			else selectRow(row);
			
			if (pressed==0){
				res=row;
			}
		}
		else{
			if (engineCanvas.left)
				nx=scrollSpeedX;
			// If left and right are both held, right wins because it is tested last.
			if (engineCanvas.right)
				nx=-scrollSpeedX;
			
			if (row>=0){
				if (engineCanvas.up||engineCanvas.repeatedUp)
				{	
					// Only the single-press flag is cleared, so a held key keeps moving one row
					// per call through repeatedUp.
					engineCanvas.up=false;
					if (row>0) 
					{
						unSelectRow(row);
						selectRow(row-1);
						// Scrolls when the new row reaches the top slot, e.g. with posY -30 and
						// tileH 10 this happens at row 3 or lower.
						if (row<=-posY/tileH)
							ny=scrollSpeedY;
						mng.actionCallback(this,row);
					}
				}
			
				if (engineCanvas.down||engineCanvas.repeatedDown)
				{
					engineCanvas.down=false;
					if (row<nFilas-1) 
					{
						unSelectRow(row);
						selectRow(row+1);
						// E.g. with posY 0, winH 60 and tileH 10, the view scrolls from row 5
						// onward.
						if (row>=(-posY+winH)/tileH-1)
							ny=-scrollSpeedY;
						mng.actionCallback(this,row);
					}	
				}
				
				if (engineCanvas.acept)
				{
					engineCanvas.acept=false;
					pressed = 4; 
				}
					
			} else {
				if (engineCanvas.up)ny=scrollSpeedY;
				if (engineCanvas.down)ny=-scrollSpeedY;
			}
		}
				
		// scroll already refreshes the arrows; otherwise they are refreshed only when the
		// inherited flags differ.
		if(nx != 0 || ny != 0)scroll(nx, ny);
		else
		if(flag2 != flag2_old)updateArrows();
		
		return res;
	}

	public void ensureCurrentRowVisibility(int row){
		// Puts the row's top at mid-window. Row 10 with tileH 10 and winH 60 gives -(100 - 30 +
		// 10) = -80, so the row is drawn at -80 + 110 = 30; setPosY clamps the value at the table
		// ends.
		setPosY(-((row * tileH - (winH >> 1)) + tileH));
	}
	
	public void remove(){
		
		super.remove();
		
		bufferImg = null;
		
		gBufferImg = null;
	}
	
}
