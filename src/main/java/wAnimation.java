/**
 * Plays a queue of animation entries, each holding a pause, type, animation row, start section and
 * speed, kept in parallel arrays of nAnims slots. Each active tick adds speed to cont and moves to
 * the next section once cont reaches that section's value in animTimes, so those values are
 * cumulative. At a row's last section a cyclic entry wraps, while other types advance to the next
 * queued entry through setNext, which stops playback once the queue is used up. getFrame maps the
 * current row and section to a frame through animIndex, and the wAnimatable receives whichever
 * notifications are enabled.
 */
public class wAnimation
{
	static final int ANIM_VOID = -1;
	static final int ANIM_NORMAL = 0;
	static final int ANIM_CICLYC = 1;
	static final int ANIM_NOTIFY = 2;
	
	static final short[][] VOID_ANIM_INDEX = { {0} };
	static final short[][] VOID_ANIM_TIMES = { {1024} };
	static final short[][] TWO_STATES_ANIM_INDEX = { {0,1} };
	static final short[][] TWO_STATES_ANIM_TIMES = { {1024,2048} };								
	static final wAnimation VOID_ANIM = new wAnimation(null,1,VOID_ANIM_INDEX,VOID_ANIM_TIMES,false,false,false);
	
	
	wAnimatable myAnimatableObject;
	boolean secChangedNotify;
	boolean animChangedNotify;
	boolean finishedNotify;
	boolean active;
	boolean dirty=true;
	
	/**
	 * Scales by 2048/1024, so getAnimSpeed(512) = 1024.
	 */
	public static int getAnimSpeed(int s){ return (s*2048) >> 10; }
	
	
	public wAnimation(wAnimatable myAnimatableObject,int nAnims,short[][] anims,short[][] animsTimes,boolean secChangedNotify,boolean animChangedNotify,boolean finishedNotify)
	{
		this.myAnimatableObject=myAnimatableObject;
		this.secChangedNotify=secChangedNotify;
		this.animChangedNotify=animChangedNotify;
		this.finishedNotify=finishedNotify;
		
		pausas=new int[nAnims];
		types=new int[nAnims];
		this.anims=new int[nAnims];
		secs=new int[nAnims];
		speeds=new int[nAnims];
		
		animIndex=anims;
		animTimes=animsTimes;
		
		// Leaves the animation inactive, so start must be called before tick does anything.
		stop();
	}
	
	public int anim;
	public int sec;
	public int speed;
	public boolean frameChanged;
	public boolean endNotify;
		
	int pausa;
	int type;
	int cont;
	
	short[][] animIndex;	
	short[][] animTimes;
	
	int nAnimationInfo;
	int currentAnimationInfo;
	int[] pausas;
	int[] types;
	int[] anims;
	int[] secs;
	int[] speeds;
	
	public void tick()
	{		
		if (active)
		{
			frameChanged=false;
			
			if (pausa > 0) // esta pausado
			{
				pausa--;
				if (pausa == 0)
				{
					// When a pause runs out the entry's fields are reloaded, and an ANIM_VOID
					// entry is skipped.
					type=types[currentAnimationInfo];
					if (type == ANIM_VOID)
					{
						currentAnimationInfo++;
						setNext();
					}
					else
					{						
						anim=anims[currentAnimationInfo];
						sec=secs[currentAnimationInfo];
						speed=speeds[currentAnimationInfo];
						
						cont=0;						
						frameChanged=true;
					}
				}
			}
			else
			{			
				cont+=speed;
				if (cont >= animTimes[anim][sec]) // cambio de seccion				
				{
					if (sec < (animTimes[anim].length-1))
					{
						sec++;
						frameChanged=true;
					}
					else
					{
						switch (type)
						{
						case ANIM_CICLYC:
							sec=0;
							
							// Keeps the overshoot: cont 2100 at speed 1024 wraps to 52.
							cont=cont%speed;
							
							frameChanged=true;
							
							break;
						case ANIM_NOTIFY:
							endNotify=true;
							if (finishedNotify)
								if (myAnimatableObject != null)
									myAnimatableObject.animFinished(this);
						// ANIM_NOTIFY falls through to here, so after notifying it also advances
						// to the next entry.
						default:
							currentAnimationInfo++;
							setNext();
						}
					}
				}
			}
			
			if (frameChanged)
				if (secChangedNotify)
					if (myAnimatableObject != null)
						myAnimatableObject.secChanged(this);
		}
	}
	
	public void set(int pausa,int type,int anim,int sec,int speed)
	{
		stop();
		add(pausa,type,anim,sec,speed);
	}
	
	public void add(int pausa,int type,int anim,int sec,int speed)
	{		
		// Slots are not reused until stop is called, so at most nAnims entries can be added
		// between stops.
		pausas[nAnimationInfo]=pausa;
		types[nAnimationInfo]=type;
		anims[nAnimationInfo]=anim;
		secs[nAnimationInfo]=sec;
		speeds[nAnimationInfo++]=speed;

		// Loads the new entry at once only when it is the only pending one.
		if (currentAnimationInfo+1 == nAnimationInfo)
			setNext();
	}
	
	protected void setNext()
	{
		if (currentAnimationInfo < nAnimationInfo)
		{
			pausa=pausas[currentAnimationInfo];
			type=types[currentAnimationInfo];
			anim=anims[currentAnimationInfo];
			sec=secs[currentAnimationInfo];
			speed=speeds[currentAnimationInfo];
			
			cont=0;
			frameChanged=true;
			
			if (animChangedNotify)
				if (myAnimatableObject != null)
					myAnimatableObject.animChanged(this);
		}
		else stop();
	}
	
	public void start()
	{
		active=true;
		endNotify=false;
	}
	
	public void stop()
	{
		active=false;
		frameChanged=false;
		currentAnimationInfo=0;
		nAnimationInfo=0;
		
		cont=0;
	}
	
	public short getFrame()
	{
		return animIndex[anim][sec];
	}
}
