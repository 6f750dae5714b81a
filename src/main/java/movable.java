/**
 * Objeto movible y con animaciones para aplicarle transformaciones
 */
public class movable extends gameObject{

    //--   ATRIBUTOS ESTATICOS              //
    /** Segura de juego en el eje y (tanto por arriba como por abajo) */
    static int movable_viewPortY1;
    /** Segura de juego en el eje y (tanto por arriba como por abajo) */
    static int movable_viewPortY2;    
    
    //--    ATRIBUTOS       //
    /** Area sucia */
    rectangle dirtyArea;
    /** Coordenada x inicial del area */
    int dirtyAreaX;
    /** Coordenada y inicial del area */
    int dirtyAreaY;
    /** Ancho del area */
    int dirtyAreaW;
    /** Alto del area */
    int dirtyAreaH;
    /** Si es verdadero indicara que esta activo y por tanto se ejecutara codigo,
     * en otro caso se ignora y no se realizara nada */
    boolean active;
    /** Si es verdadero estara sucio, es decir, su estado cambiara con la finalidad
     * de tratar su redibujado */
    boolean dirty;
    /** Notificador de final de animacion */
    boolean endNotify;
    /**
     * Movimiento del objeto
     */
    motion mov;
    /** Coordenada x  del objeto en pixels shiffteados */
    int x;
    /** Coordenada y  del objeto en pixels shiffteados */
    int y;    
    /** Coordenada x del objeto en pixels shiffteado antes de ejecutar el
     * ultimo movimiento (anterior a motion.x)*/
    int x_old;
    /** Coordenada y del objeto en pixels shiffteado antes de ejecutar el
     * ultimo movimiento  (anterior a motion.y)*/
    int y_old;
    /** Coordenada x  final del objeto en pixels shiffteados */
    int xf;
    /** Coordenada y final del objeto en pixels shiffteados */
    int yf;
    /** Anchura del objeto en pixels shiffteados */
    int w;
    /** Altura del objeto en pixels shiffteados */
    int h;

    //--    METODOS     //
    /**
     * Constructor:
     * @param xf: coordenada x final (destino)
     * @param yf: coordenada y final (destino)
     * @param w: anchura del objeto
     * @param h: altura del objeto
     */
    public movable(int xf,int yf,int w,int h){
        this.xf=xf;
        this.yf=yf;
        this.w=w;
        this.h=h;
    }
    
    /**
     * Constructor:
     * @param xf: coordenada x final (destino)
     * @param yf: coordenada y final (destino)
     * @param w: anchura del objeto
     * @param h: altura del objeto
     * @param dirtyArea: areasa sucia [rectangle] donde agrupar y establecer el area sucia del objeto
     * @param dirtyAreaX: coordenada x inicial del area sucia (relativo a x) en pixels
     * @param dirtyAreaY: coordenada y inicial del area sucia (relativo a y) en pixels
     * @param dirtyAreaW: anchura del area sucia en pixels
     * @param dirtyAreaH: altura del area sucia en pixels
     */
    public movable(int xf,int yf,int w,int h,rectangle dirtyArea,int dirtyAreaX,int dirtyAreaY,int dirtyAreaW,int dirtyAreaH){
        this.xf=xf;
        this.yf=yf;
        this.w=w;
        this.h=h;
        this.dirtyArea=dirtyArea;
        this.dirtyAreaX=dirtyAreaX;
        this.dirtyAreaY=dirtyAreaY;
        this.dirtyAreaW=dirtyAreaW;
        this.dirtyAreaH=dirtyAreaH;
    }
    
    /**
     * Bucle principal del objeto
     * @return true si se ha modificado y hay que re-dibujar (establece previamente
     * el area sucia donde se acumulan todos los rectangulos que estan sucios
     * para posteriormente redibujar solo estos
     */
    public boolean tick(){
        //si esta asignado un movimiento
        if(mov!=null){
            //actualizar coordenadas anteriores
            x_old=x;
            y_old=y;
            //pasar al siguiente estado
            mov.tick();
            //si el movimiento ha llegado al final
            if(mov.endNotify){
                //finalizar la animacion (eliminarla)
                endNotify=true;
                mov=null;
            }
            // Right and bottom edges are rounded to the nearest pixel (+512 is half a pixel),
            // while left and top are truncated.
            int x_old_int=x_old+w+512>>10;
            int y_old_int=y_old+h+512>>10;
            int x_int=x+w+512>>10;
            int y_int=y+h+512>>10;
            //calcular area sucia
            if(dirtyArea!=null){                
                //acumular posicion e interseccion en el area sucia
                dirtyArea.add(
                    ((x_old<x)?x_old:x)>>10
                    ,((y_old<y)?y_old:y)>>10
                    ,(x_old_int>x_int)?x_old_int:x_int
                    ,(y_old_int>y_int)?y_old_int:y_int);
            }
            //marcar objeto sucio
            dirty=true;
        }
        return dirty;
    }
    
    /**
     * Obligar a que este objeto este sucio
     */
    public void dirty(){
        if(active){
            dirty=true;
        }
    }
    
    /**
     * dirtyAreaX/Y/W/H are in pixels and relative to the object's current pixel position. Returns
     * true at most once per dirtying.
     */
    public boolean preRender(){
        //si el objeto a activado y esta sucio
        if(active && dirty){
            if(dirtyArea!=null){
                int x_int=(x>>10)+dirtyAreaX;
                int y_int=(y>>10)+dirtyAreaY;                
                dirtyArea.add(x_int,y_int,x_int+dirtyAreaW,y_int+dirtyAreaH);
            }
            //desactivar dibujado
            dirty=false;
            return true;
        }
        return false;
    }
     
    /**
     *Aplica una animacion de entrada basado en la transformacion
     * matematica del seno/coseno (obtiene una curva al mover un punto
     * y cambiar la posicion)
     * @param type: tipo de movimiento
     * @param direction: 0=izq, 1=der, 2=arriba, 3=abajo
     * @param duration: duracion de la animacion
     *
     */
    public void in(int type,int direction,int duration){
        int xo;
        int yo;
        //segun la direccion
        switch(direction){
            case motion.LEFT:
                xo=-w;
                yo=yf;
                break;
            case motion.RIGHT:
                xo=131072;
                yo=yf;
                break;
            case motion.UP:
                xo=xf;
                yo=movable_viewPortY1-h;
                break;
            default:
                xo=xf;
                yo=movable_viewPortY2;
                break;
        }
        x=xo;
        y=yo;
        //crear la animacion desde el punto (xo,yo) hasta
        //el punto (xf,yf)
        mov=new motion(this,xf,yf,(duration*33/66)<<10,type);
        //reiniciar el notificador de final de animacion
        endNotify=false;
        //activar el atributo que indica si esta activo
        active=true;
    }
    
     /**
     *Aplica una animacion de salida basado en la transformacion
     * matematica del seno/coseno (obtiene una curva al mover un punto
     * y cambiar la posicion)
     * @param type: tipo de movimiento
     * @param direction: 0=izq, 1=der, 2=arriba, 3=abajo
     * @param time: duracion de la animacion
     *
     */
    public void out(int type,int direction,int time){        
        int xo;
        int yo;
        //segun la direccion
        switch(direction){
            case motion.LEFT:
                xo=-w;
                yo=yf;
                break;
            case motion.RIGHT:
               xo=131072;
                yo=yf;
                break;
            case motion.UP:
               xo=xf;
                yo=movable_viewPortY1-h;
                break;
            default:
                xo=xf;
                yo=movable_viewPortY2;
                break;
        }
        //crear la animacion desde el punto (x,y) hasta el punto (xo,yo)
        mov=new motion(this,xo,yo,(time*33/66)<<10,type);
        //reiniciar el notificador de final de animacion
        endNotify=false;
    }
    
    /**
     * Desactivar el objeto
     */
    public void off(){
        // Deactivates only after the running animation has ended. Until then the call does nothing
        // and can be repeated.
        if(endNotify){
            active=false;
            endNotify=false;
        }
    }
}
