/*
 * Holds fixed-size arrays of components and cameras, plus ordered pre- and post-layer lists, and
 * draws one frame from them. render uses the shared static visibles vector. It sets up dirty
 * components, lets each component add itself to the vector, sorts the vector by d, then draws
 * background, pre layers, visible components and post layers in that order. The constructor
 * publishes this world through static fields on wLayer and wObject, and _finish clears them. A
 * camera must be chosen with setActiveCamera before render draws anything, and before tick, which
 * dereferences both the camera and the background.
 */
import java.util.Vector;

public class    world    extends gameObject
{	    
	    int		currentComponentsCont;
	    int              nComponents;
	    wRenderableObject[] myComponents;
	    /**
	     * This is the same static vector for every world; render empties and refills it each
	     * frame.
	     */
	    Vector                 myVisibleComponents = wRenderableObject.visibles;
	    
	    int             nCameras;
	    int             currentCamerasCont;
	    wCamera[]       myCameras;
	         
	    /**
	     * setActiveCamera also copies this into wObject.currentCamera.
	     */
	    public static wCamera	currentCamera;
	    wRenderableObject	background;
	    // list of predefined layers by the users of the class:
	    // - <pre> layers: rendered before the scene 
	    // - <post> layers: rendered after the scene
	    // the scene is the collection of "visible" objects. 
	    Vector                 preLayers,postLayers; 
	    public static void       _finish() 
	    {
	    	      wObject.currentCamera = null;
	              currentCamera=null;
	              wLayer.myWorld=null;
	              wObject.myWorld=null;
	              wRenderableObject._finishVisiblesBuffer();
	    }
	    public    world(int nComponents, int nCameras) 
	    {
	    	      // Center of the axis system: 
	    	      wObject.xo = viewPortX_FP+(viewPortW_FP>>1);
	    	      // Origin is the viewport centre, e.g. viewPortX_FP 0 and viewPortW_FP 240 give
	    	      // xo 120.
	    	      wObject.yo = viewPortY_FP+(viewPortH_FP>>1);	    	          
	              this.nComponents=nComponents;
	              this.currentComponentsCont=0;
	              myComponents=new wRenderableObject[nComponents];
	              this.nCameras=nCameras;
	              this.currentCamerasCont=0;
	              myCameras=new wCamera[nCameras];
	              wLayer.myWorld=this;
	              wObject.myWorld=this;    	    	      
	              preLayers     = new Vector();
	              postLayers    = new Vector();
	    }
	    public void setBackGround(wRenderableObject background)
	    {
	           this.background=background;
	    }
	    /**
	     * Returns false once nComponents slots are filled. Nothing checks for a component that is
	     * already present.
	     */
	    public boolean addComponent(wRenderableObject component) 
	    {
	           if(currentComponentsCont<nComponents) 
	           { 
	        	   myComponents[currentComponentsCont++]=component;
	        	   return true;
	           }
	           return false;
	    }
	    /**
	     * Only the first match is removed. The tail is shifted left to keep the array packed and
	     * in order, e.g. with 5 components, removing index 1 copies indices 2..4 down to 1..3.
	     * remove() is called on the component only when it was found.
	     */
	    public boolean removeComponent(wRenderableObject component) 
	    {
        	   for (int i=0 ; i <currentComponentsCont; i++ )
               { 
        		      if(myComponents[i]==component)
                      {
                    	     currentComponentsCont--;
                    	     int left=currentComponentsCont-i;
                    	     if(left>0) System.arraycopy(myComponents,i+1,myComponents,i,left);
                             component.remove();
                             return true;
                      }        	       
               }
		       return false;
	    }	    
	    public void addCamera(wCamera camera) 
	    {  
	           // Callers may add at most nCameras cameras; one more throws
	           // ArrayIndexOutOfBoundsException.
	           myCameras[currentCamerasCont++]=camera; 
	    }
	    public void setActiveCamera(int cameraIndex)
	    {
	    	   // An index of a slot never filled sets the camera to null, which makes render draw
	    	   // nothing.
	    	   currentCamera=myCameras[cameraIndex];
	    	   wObject.currentCamera=currentCamera;
	    }
	    
	    
	    public void addPreLayer(wLayer layer)
	    {
                   preLayers.addElement(layer);
	    }
	    public void removePreLayer(wLayer layer)
	    {
                   preLayers.removeElement(layer);
	    }
	    public void addPostLayer(wLayer layer)
	    {
                   postLayers.addElement(layer);
	    }
	    public void removePostLayer(wLayer layer)
	    {
                   postLayers.removeElement(layer);
	    }
	    
	    /**
	     * Treats pre layers followed by post layers as one list, e.g. with 2 pre layers index 3
	     * returns post layer 1.
	     */
	    public wLayer getLayer(int index)
	    {
	    	   if (index>=preLayers.size())
	    	   {
	    		   return (wLayer)postLayers.elementAt(index-preLayers.size());
	    	   }else
	    	   {
	    		   return (wLayer)preLayers.elementAt(index);
	    	   }
	    }
	    
	    public void tick() 
	    { 
	           background.tick();         // Tick background
	           currentCamera.tick();      // Tick Camera     
                canvas.screenDirty=true;
	    }
	    public void initRender()
        {
        	iG.setClip(gameObject.viewPortX, gameObject.viewPortY, gameObject.viewPortW, gameObject.viewPortH);
        }
        public void render(boolean onePassSort) 
        {
               if(currentCamera!=null)
               {
                      initRender();
                      // Render the visible objects and layers if there is a camera:
                      myVisibleComponents.removeAllElements();
                      for (int i=0 ; i<currentComponentsCont ; i++ ) 
                      {
                             wRenderableObject comp=myComponents[i];
                             // set() runs once per change, before preRender, so preRender sees
                             // updated state.
                             if(comp.dirty)
                             {
                            	    comp.set();
                            	    comp.dirty=false;
                             }
                             // Each component decides whether to add itself; wTileMap's preRender
                             // adds nothing.
                             comp.preRender(myVisibleComponents);
                      }
                      // Sorted ascending by d, so lower d is drawn first and ends up underneath.
                      sort();
                      // Draw the background:
                      wRenderableObject.setClip();
                      background.render();
                      
                      int npl=preLayers.size();
	                  for (int i=0 ; i<npl ; i++ ) 
	                  {
	                          ((wLayer)preLayers.elementAt(i)).render();
	                  }

                      // render components
                      int size=myVisibleComponents.size();
	                  for (int i = 0; i<size; i++)
	                  {
	                          wRenderableObject ro=((wRenderableObject)myVisibleComponents.elementAt(i));
	                  		  ro.render(); 
	                  }
	                  int npoa=postLayers.size();
	                  for (int i=0 ; i<npoa ; i++ ) 
	                  {
	                          ((wLayer)postLayers.elementAt(i)).render();
	                  }
               }
        }
        
        /**
         * Sized to the vector's capacity when the world is built. copyInto throws if more visibles
         * than this arrive later.
         */
        private wRenderableObject[]    sortArray=new wRenderableObject[wRenderableObject.visibles.capacity()];
 // Sort components *********************************************************************************************
 private void sort()
 {
        int size=myVisibleComponents.size();
        if(size>0)
        {
	       myVisibleComponents.copyInto(sortArray);
	       quickSort(0,size-1);
	       // Writes the sorted order back into the shared vector that the draw loop reads.
	       for(int i=0;i<size;i++) myVisibleComponents.setElementAt(sortArray[i],i);
        }
 }
 // Sort components *********************************************************************************************
 private void quickSort(int l,int r)
 {
        int i=l,j=r;
        // Pivot is the middle element's d. Both scans stop at values equal to the pivot, so
        // neither runs past l or r, but equal d values may swap order.
        int p=sortArray[(l+r)>>1].d;
        while(true)
        {
               while(sortArray[i].d<p) i++;
               while(sortArray[j].d>p) j--;
               if(i<=j)
               {
                      wRenderableObject	mm=sortArray[i];
                      sortArray[i]=sortArray[j];
                      sortArray[j]=mm;
                      i++;j--;
               }
               // After the indices cross, [l,j] and [i,r] are sorted separately, and parts with a
               // single element are skipped.
               if(i>j)
               {
            	   if (l<j) quickSort(l,j);
            	   if (i<r) quickSort(i,r);
            	   return; 
               }
        } 
 }
}
