/**
 * Objeto de animacion
 *
 */
public class motion extends gameObject{

    //--     CONSTANTES         //
    public static final int CONSTANT_MOTION = 0;
    public static final int SIN90_MOTION = 1;
    public static final int COS90_MOTION = 2;
    public static final int COS180_MOTION = 3;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int UP = 2;
    public static final int DOWN = 3;
    //--    ATRIBUTOS   //
    /** Tipo de movimiento para este MOVIMIENTO */
    int type;
    /** Si es veradaro significara que la animacion ha llegado al final y, por tanto,
     * no queda  mas por progresar */
    public boolean endNotify;
    /** Objeto al que se le asigna la animacion */
    movable obj;
    /** Coordenada x inicial en pixels shiffteado */
    int xo;
    /** Coordenada y inicial en pixels shiffteado */
    int yo;
    /** Coordenada x final en pixels shiffteado */
    int xd;
    /** Coordenada y final en pixels shiffteado */
    int yd;
    /** Almacena el seno del arco creado por la recta que une
     * punto inicial(xo,yo) con el punto final (xd,yd) */
    int sinArc;
    /** Almacena el coseno del arco creado por la recta que une
     * punto inicial(xo,yo) con el punto final (xd,yd) */
    int cosArc;
    /** Almacena la amplitud del objeto a mover (recta de xo,yo a  xd,yd) */
    int amplitude;
    /** Almacena el angulo actual tratado del seno/coseno */
    int angle;
    /** Almacena el angulo final que debera alcanzar el %angle al mover el objeto */
    int angleEnd;
    /** Almacena de cuanto es el step que se incrementara en cada tick a %angle */
    int angleStep;
    /** Almacena el desplazamiento que tendra el eje x en cada iteracion */
    int stepX;
    /** Almacena el desplazamiento que tendra el eje y en cada iteracion */
    int stepY;
    /** Almacena el numero de iteraciones (ticks) que han de realizarse hasta llegar al final  */
    int steps;

    //--    METODOS     //
    /**
     * Constructor:
     */
    public motion(movable obj,int xd,int yd,int time,int type){
        //guardar el tipo de movimiento
        this.type=type;
        //guardar el objeto aplicable de la animacion
        this.obj=obj;
        //actualizar los datos de los puntos de referencia para establacer
        //en el calculo
        xo=this.obj.x;
        yo=this.obj.y;
        //coordenadas destino
        this.xd=xd;
        this.yd=yd;
        //desactivar el final de la animacion
        endNotify=false;        
        //deducir la amplitud del seno/coseno en funcion de la distancia
        //de los puntos de partida a fin (amplitud=vector(dx-dy)
        int dx=this.xd-xo;
        int dy=this.yd-yo;   
        //segun el tipo de movimiento
        angleEnd=0;
        switch(this.type){
            case CONSTANT_MOTION:
                //deducir los pasos de avance/desplazamiento en x e y en func. del tiempo
                stepX=(int)((((long)dx)<<10)/time);
                stepY=(int)((((long)dy)<<10)/time);
                //deducir el numero de pasos (iteraciones del movimiento)
                steps=time>>10;
                break;             
            // Falls through on purpose. 180 degrees plus the 90 added below gives a 270-degree
            // sweep.
            case COS180_MOTION:
                //se suman 180 grados a los 90 de abajo
                angleEnd=180<<10;
            case SIN90_MOTION:
            case COS90_MOTION:
                //obtener el angulo del arco creado por el punto inicial (xo,yo)
                //y el punto final (dx,dy)
                int angleArc=arcsin(dx,dy);
                //obtener seno y coseno a partir del angulo obtenido
                sinArc=gameObject.sin(angleArc);
                cosArc=gameObject.cos(angleArc);
                //obtener la hipotenusa desde (xo,y0) a (xd,yd) (amplitud)
                amplitude=gameObject.hypotenuse(dx,dy);
                //establecer angulo inicial
                angle=0;
                angleEnd+=90<<10;
                //deducir el incremento del angulo que se realizara basandose en el
                //tiempo de la animacion
                angleStep=(int)((((long)angleEnd)<<10)/time);
                break;
        }
    }
    
    /**
     * Realiza un movimiento cada vez qque se llama a este metodo
     */
    public void tick(){
        //si no ha llegado al final la animacion
        if(!endNotify){
            //tratarla segun su tipo
            switch(type){
                case CONSTANT_MOTION:
                    //si no se ha llegado al final (si es igual a 0 habra acabado la animacion)
                    steps--;
                    if(steps>0){
                        //sumar los pasos de avance en x o en y
                        obj.x+=stepX;
                        obj.y+=stepY;
                    }
                    else{
                        //activar notificacion de final de animacion
                        endNotify=true;
                    }
                    break;                
                case SIN90_MOTION:
                    gmove(gameObject.sin(angle));
                    break;
                case COS90_MOTION:
                case COS180_MOTION:
                    // The factor 1024-cos is 0 at 0 degrees, 1024 at 90, 2048 at 180 and 1024 at
                    // 270. COS180 therefore overshoots to twice the distance and comes back to the
                    // target.
                    gmove(1024 - gameObject.cos(angle));
                    break;
            }
                //si se ha llegado al final, igualar la coordenada a la del objetivo final (corregir valor)
            if(endNotify){
                obj.x=xd;
                obj.y=yd;
            }
        }
    }
    
    /**
     *Mover al objeto a travez del plano trigonometrico /sen(0-180)\ o coseno (0-90)
     * @param sin: valor obtenido del sen/cos
     */ 
    private void gmove(int sin){
        //si se llego al final de la animacion
        if(angle==angleEnd){
            endNotify=true;
        }
        else{
                           
            //incrementar el angulo
            angle+=angleStep;
            //corregir posibles errores de incremento del angulo
            angle=(angle>angleEnd)?angleEnd:angle;
            //obtener la proyeccion trigonometrica del sen (y); y la proyeccion trigonometrica
            //del coseno (x)
            obj.x=xo+(int)((long)(int)((((long)amplitude)*cosArc)>>10)*sin>>10);
            obj.y=yo-(int)((long)(int)((((long)amplitude)*sinArc)>>10)*sin>>10);
            
        }
    }
}
