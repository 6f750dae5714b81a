/**
 * Moves a camera position toward a followed w3dPoint plus an optional offset, and copies the
 * position into cam_x, cam_y and cam_z through set, but only on ticks where it moved. Each tick
 * steps along the line to the target by a length proportional to the distance, capped at speedMax,
 * and then keeps x and z inside the configured rectangle. Offset changes are rate-limited: a new
 * offset takes effect at once only if enough ticks have passed since the last change, and
 * otherwise tick applies the latest pending value later.
 */
public class wCamera extends wObject
{
	w3dPoint myObject;
	
	boolean additionalTargetDis;
	int object_additional_disx,object_additional_disy,object_additional_disz;
	int additionalTargetDisUpdateFrames;
	int additionalTargetDisChangeCount;
	int next_object_additional_disx,next_object_additional_disy,next_object_additional_disz;
	
	int speedMax;
	int speedInerFactor;
	int speedInerMasterFactor;
	int speedInerMasterFactor_add;
	int speedInerMasterFactor_add_n;
	
	int xLimit1,xLimit2;
	int zLimit1,zLimit2;
	
	public void setPerspective(int ax,int ay,int dis,int Sc)
	{
		int len_xa=gameObject.hypotenuse(ax,ay);
		
		iso_f1=(ax*dis)/len_xa;
		iso_f2=(ay*dis)/len_xa;
		
		// Slope ay/ax in 1/1024 units; ax must be nonzero, and ay equal to ax makes the
		// square-root argument zero.
		int iso_r1i=(ay << 10)/ax;
		
		iso_f3=(gameObject.sqrt((1024*1024)-(iso_r1i*iso_r1i)) * Sc) >> 10;
	}
	
	public void set()
	{
		cam_x=x;
		cam_y=y;
		cam_z=z;
	}
	
	public void setTarget(w3dPoint obj,int inerFac,int speedMax,int minx,int minz,int maxx,int maxz,int additionalTargetDisUpdateFrames)
	{
		xLimit1=minx;
		zLimit1=minz;
		xLimit2=maxx;
		zLimit2=maxz;
		
		speedInerFactor=inerFac;
		this.speedMax=speedMax;
		
		speedInerMasterFactor=1024;
		speedInerMasterFactor_add=0;
		speedInerMasterFactor_add_n=0;
		
		this.additionalTargetDisUpdateFrames=additionalTargetDisUpdateFrames;
		setTarget(obj);
	}	
	
	public void setPositionToObject()
	{
		y=myObject.y;
		x=myObject.x;
		z=myObject.z;
		
		set();
	}
	
	public void setTarget(w3dPoint obj)
	{
		myObject=obj;
		
		// Raising the flag first makes removeAdditionalTargetDis carry out its reset.
		additionalTargetDis=true;
		removeAdditionalTargetDis();
	}

	public void setAdditionalTargetDis(int x,int y,int z)
	{
		additionalTargetDis=true;
		next_object_additional_disx=x;
		next_object_additional_disy=y;
		next_object_additional_disz=z;
		
		if (additionalTargetDisChangeCount >= additionalTargetDisUpdateFrames)
		{
			object_additional_disx=x;
			object_additional_disy=y;
			object_additional_disz=z;
			
			additionalTargetDisChangeCount=0;
		}
	}
	
	public void removeAdditionalTargetDis()
	{
		if (additionalTargetDis)
		{
			additionalTargetDis=false;
			next_object_additional_disx=next_object_additional_disy=next_object_additional_disz=0;
			object_additional_disx=object_additional_disy=object_additional_disz=0;
	
			// Setting the count to the threshold lets the next setAdditionalTargetDis take effect
			// immediately.
			additionalTargetDisChangeCount=additionalTargetDisUpdateFrames;
		}
	}
	
	public void setGradualIner(int add_n)
	{
		speedInerMasterFactor_add_n=add_n;
		speedInerMasterFactor_add=1024/speedInerMasterFactor_add_n;
		speedInerMasterFactor=0;
	}
	
	public void tick()
	{
		int lx=x,ly=y,lz=z;
		
		if (myObject != null)
		{
			int objDisX=0,objDisY=0,objDisZ=0;
			
			if (additionalTargetDis)
			{
				// The count is compared before the increment, so the pending offset is copied only
				// on the tick where the count equals additionalTargetDisUpdateFrames, and not
				// again until the count is reset.
				if (additionalTargetDisChangeCount++ == additionalTargetDisUpdateFrames)
				{
					object_additional_disx=next_object_additional_disx;
					object_additional_disy=next_object_additional_disy;
					object_additional_disz=next_object_additional_disz;
				}
				
				objDisX+=object_additional_disx;
				objDisY+=object_additional_disy;
				objDisZ+=object_additional_disz;
			}
	
			int ax=objDisX-(x - myObject.x);
			int ay=objDisY-(y - myObject.y);
			int az=objDisZ-(z - myObject.z);
			
			int hyp=gameObject.hypotenuse(ax,ay,az);
			
			if (hyp > 0)
			{
				// velocidad proporcional a la distancia, limitada por speedMax
				int ines=Math.min((int)(((long)hyp << 10)/speedInerFactor),speedMax);
				
				// Example: with the target 10240 away on x, speedInerFactor 4096 and speedMax
				// 5000, ines = min(2560, 5000), so x moves 2560, a quarter of the gap.
				x+=(int)(((long)(int)(((long)ax*ines) >> 10) << 10)/hyp);
				y+=(int)(((long)(int)(((long)ay*ines) >> 10) << 10)/hyp);
				z+=(int)(((long)(int)(((long)az*ines) >> 10) << 10)/hyp);
			}
			
			// limites
			
			if (x < xLimit1) { z+=xLimit1-x; x=xLimit1; }
			else if (x > xLimit2) { z-=x-xLimit2; x=xLimit2; }
			// An overshoot on one axis is moved onto the other (x into z above, z into x here),
			// which is why x is clamped again below.
			if (z < zLimit1) { x+=zLimit1-z; z=zLimit1; }
			else if (z > zLimit2) { x-=z-zLimit2; z=zLimit2; }
				
			if (x < xLimit1) x=xLimit1;
			else if (x > xLimit2) x=xLimit2;
		}
		
		if (x != lx || y != ly || z != lz) set();
	}
	
	public void remove()
	{
		myObject=null;
	}
}
