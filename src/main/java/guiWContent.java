/**
 * Base for a window showing content larger than itself, scrolled by the offsets posX and posY,
 * which stay between minus the overflow and 0. Each instance adds itself to the manager's object
 * list when it is built. initWin sets the window, adjustDims shrinks and centres it around smaller
 * content, and initArrows adds arrow objects whose active state scroll and setPosition keep in
 * step with the offsets. totalW and totalH must be set before adjustDims and initArrows.
 */
public abstract class guiWContent extends guiObject
{
    int oWinX;
    int oWinY;
    int oWinW;
    int oWinH;
    int posX;
    int posY;
    int totalW;
    int totalH;
    int winW;
    int winH;
    int scrollSpeedX;
    int scrollSpeedY;
    guiArrow arrows[];

    public guiWContent(state mng,int id)
    {
    	super(mng,id);
    	arrows = new guiArrow[4];
        scrollSpeedX = 6;
        scrollSpeedY = 6;
        mng.guiObjects.addElement(this);
    }
    
    public guiWContent(state mng, int id,int x,int y,int w,int h)
    {
        super(mng,id);
        arrows = new guiArrow[4];
        scrollSpeedX = 6;
        scrollSpeedY = 6;
        mng.guiObjects.addElement(this);
        initWin(x, y,w,h);
    }
    
    public void initWin(int x,int y,int w,int h)
    {
        oWinX = x;
        oWinY = y;
        oWinW = w;
        oWinH = h;
        initArea();
    }

    protected void initArea()
    {
        // Resets the area and offsets, so repeated adjustDims calls start from the same window.
        area.init(oWinX,oWinY,oWinX+oWinW,oWinY+oWinH);
        winW = oWinW;
        winH = oWinH;
        posX = 0;
        posY = 0;
    }

    protected void adjustDims()
    {
        initArea();
        int diff = winW - totalW;
        if(diff > 0)
        {
            // Spare width is halved onto each side: winW 120 and totalW 100 shrink the area by 10
            // on each side. An odd difference leaves the area one pixel wider than winW.
            int diff2 = diff >> 1;
            area.x1 += diff2;
            area.x2 -= diff2;
            winW = totalW;
        }
        diff = winH - totalH;
        if(diff > 0)
        {
            int diff2 = diff >> 1;
            area.y1 += diff2;
            area.y2 -= diff2;
            winH = totalH;
        }
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
        updateArrows();
    }

    public void setScrollSpeed(int speedX, int speedY)
    {
        scrollSpeedX = speedX;
        scrollSpeedY = speedY;
    }

    protected void initArrows()
    {
        // Removing the old arrows first keeps a second call from registering duplicates.
        removeArrows();
        // arrow slots: 0 left, 1 right, 2 up, 3 down
        if(totalH > winH )
        {
        	// Arrows are 7 px and sit just outside the area, centred on it; + and - bind before
        	// >>.
        	int arrowX = area.x1+area.x2-7 >> 1;
            arrows[2] = new guiArrow(mng,-1,arrowX, area.y1 - 7, 2);
            arrows[2].active = false;

            arrows[3] = new guiArrow(mng,-1,arrowX, area.y2,3);
            arrows[3].active = false;
            mng.guiObjects.addElement(arrows[2]);
            mng.guiObjects.addElement(arrows[3]);
            updateArrows();
        }
        if(totalW >  winW)
        {
        	int arrowY = area.y1+area.y2-7 >> 1;
        	arrows[0] = new guiArrow(mng,-1, area.x1 - 7, arrowY, 0);
            arrows[0].active = false;
            arrows[1] = new guiArrow(mng,-1, area.x2, arrowY, 1);
            arrows[1].active = false;
            mng.guiObjects.addElement(arrows[0]);
            mng.guiObjects.addElement(arrows[1]);
            updateArrows();
        }
    }

    protected void scroll(int x, int y)
    {
        setPosX(posX + x);
        setPosY(posY + y);
        updateArrows();
        dirty = true;
    }

    protected void setPosX(int x)
    {
        // Clamps to the range winW - totalW to 0: totalW 200 and winW 120 allow -80 to 0, while
        // content narrower than the window always gives 0.
        posX = Math.min(Math.max(Math.min(x, totalW - winW), winW - totalW), 0);
    }

    protected void setPosY(int y)
    {
        posY = Math.min(Math.max(Math.min(y, totalH - winH), winH - totalH), 0);
    }

    protected void updateArrows()
    {
        for(int i = 0; i < 4; i++)
        {
        	guiArrow a = arrows[i];
            if(a == null)continue;
            // Dirty is set before and after the change, so an arrow is redrawn both when it turns
            // off and when it turns on.
            if(a.active)a.dirty = true;
            switch(i)
            {
                case 0: // left
                    a.active = posX < 0;
				break;

                case 1: // right
                    // Active while content remains past the right edge: totalW 200, winW 120 and
                    // posX -80 give 120 < 120, which is false.
                    a.active = winW < totalW + posX;
				break;

                case 2: // up
                    a.active = posY < 0;
				break;

                case 3: // down
                    a.active = winH < totalH + posY;
				break;
            }
            if(a.active)a.dirty = true;
        }

    }
    
    public void removeArrows(){
		
    	for(int i = 0; i < arrows.length; i++){
		
			guiArrow arrow = arrows[i];
			
			if(arrow == null)continue;
    		
    		mng.guiObjects.removeElement(arrow);
    		
			arrows[i] = null;
    		
    	}
	
	}

	public void remove(){
		
		// The arrows leave the manager's list before the window itself is removed.
		removeArrows();
		
		super.remove();
	
	}
}
