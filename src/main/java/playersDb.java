import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base de datos de los jugadores
 */
public class playersDb extends gameObject{

    //--     ATRIBUTOS   dfinidos   //
    /** Demarcacion del jugador */
    public byte demarcation;
    /** Velocidad del jugador */
    public byte speed;
    /** Fuerza del jugador */
    public byte force;
    /** Calidad del jugador */
    public byte quality;
    /** Indice del color de la piel al que pertenece */
    public byte skin;

    //--    METODOS     //
    /**
     * Constructor
     * @param dis: flujo de datos [DataInputStream] del que cargar los datos
     * Datos a recibir:
     * * 1 [byte]: demarcacion del jugador
     * * 2 [byte]: velocidad del jugador 
     * * 3 [byte]: fuerza del jugador 
     * * 4 [byte]: calidad del jugador
     * * 5 [byte]: indice al color de piel
     */
    public playersDb(DataInputStream dis)throws IOException{
       //obtener demarcacion
        demarcation=dis.readByte();
        //obtener velocidad
        speed=dis.readByte();
        //obtener fuerza
        force=dis.readByte();
        //obtener calidad
        quality=dis.readByte();
        //obtener id del color de la piel
        skin=dis.readByte();
    }
    
    /**
     * Sum of three signed bytes, so the range is -384..381.
     */
    public int getValoration(){
        return speed+force+quality;
    }
    
    /**
     * Corregir la paleta (asignarle los nuevos colores al objeto en funcion del equipo)
     * @param gPAL: paleta general actual (previa) del juego o equipo
     * @param pPAL: paleta actual del sprite
     */
    public void setPalette(int[] gPAL,int[] pPAL){
        //corregir el primer color
        int index_1=45+(skin&3)*3;
        //corregir el segundo color
        int index_2=(skin>>2&7)*3;
        //corregir el tercer color
        int index_3=21+(skin>>5&3)*6;
        //copiar el color 2
        System.arraycopy(gPAL,index_2,pPAL,1,3);
        //copiar el color 3
        System.arraycopy(gPAL,index_3,pPAL,4,6);
        //copiar el color 1
        System.arraycopy(gPAL,index_1,pPAL,10,3);
        //copiar el color de la demarcacion
        if(demarcation!=0){
            System.arraycopy(gPAL,index_3,pPAL,13,6);
        }
        else{
            System.arraycopy(gPAL,39,pPAL,13,6);
        }
    }
}
