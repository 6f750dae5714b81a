import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Manejador para los sonidos del juego 
 */
public class musicMng extends gameObject{

    //* ATRIBUTOS *//
    /** Numero de sonidos disponibles para el juego */
    private int nSounds;
    /** Identificador del sonido actual */
    int currentSoundId = -1;
    /** NUmero de repeticiones del sonido actual */
    private int currentSoundLoop;
    /** Lista de identificadores de sonidos a cachear en memoria */
    private int[] cacheSoundsId;
    /** Indica que todos los sonidos han de estar cargados en memoria  */
    private boolean allocateAll;
    /** Informacion sobre eventos de sonido */
    Vector sfx_info=new Vector();
    /** Volumen del audio */
    public int volume=0;
    /** Si es verdadero, tomara la configuracion del sonido */
    public boolean active=true;
    /** Contador de frames */
    public int frames;
    /** Variables para definir el tiempo entre audios */
    public static long time,timeT;   
    /** Array de objetos Player */
    private Player[] players;
    /** Array de objetos VolumeControl */
    private VolumeControl[] volumeControls;
    /** Tipo actual de archivo de audio */
    private int fileType = -1;

    /** Tipo wave */
    private final int TYPE_WAV=0;
    /** Tipo midi */
    private final int TYPE_MID=1;
    /** Tipo mp3 */
    private final int TYPE_MP3=2;
    /** Tipo amr */
    private final int TYPE_AMR=3;    
    private final int TYPE_GEN=4;

    /**
     * Constructor
     */
    public musicMng() {
    }

    /**
     * Iniciar el manejador de sonidos
     */
    public void init() {
        // vector de refrencia con los sonidos
        nSounds = SFXS_FILES.length;
        players = new Player[nSounds];
        volumeControls = new VolumeControl[nSounds];
        currentSoundId = -1;
        currentSoundLoop = 0;
        cacheSoundsId = null;
        allocateAll = false;
        sfx_info.removeAllElements();
    }
    
 
    /**
     * Cargar un sonido de aud en memoria
     * @param index: indice del sonido a cargar, segun el indexado de la lista de sonidos
     */
    private void load(int index) {
        // Any failure is swallowed and leaves players[index] null. Only MIDI files get a player
        // created here.
        try{        
            //si es o no valido
            if (index >= 0 && index < nSounds) {
                //obtener el nombre del archivo 
                if (SFXS_FILES[index] != null) {
                    //obtener extension
                    String ext=SFXS_FILES[index].toLowerCase().substring(SFXS_FILES[index].lastIndexOf('.') + 1);
                    //determinar el tipo de sonido segun la extencion
                    if(ext.compareTo("mid")==0 || ext.compareTo("midi")==0){
                        fileType=TYPE_MID;                        
                    } 
                    //si no esta cargado, copiarlo
                    if(players[index] == null) {
                        //asignar
                        String[] av_mediatypes={"x-wav","midi","mpeg","amr","gen"};
                        String mediaType="audio/"+av_mediatypes[fileType];
                        InputStream sfxInputStream=getInputStream(SFXS_FILES[index]);
                        switch(fileType){
                            case TYPE_MID:
                                players[index]=Manager.createPlayer(sfxInputStream,mediaType);
                                break;
                        }
                    }
                }
            }
        }catch(Exception e){}
    }

    /**
     * Liberar recursos
     */
    public void deallocate(int index) {
        //si no es cualquiera
        if (index >= 0 && index < nSounds){
            //si es un objeto asignado
            if (players[index] != null) {
                //intentar desasignar
                try {
                    players[index].deallocate();
                } catch (Exception e) {}
                // close gets its own try so it still runs if deallocate throws. Both slots are
                // cleared so the next load creates a fresh player and volume control.
                try {
                    players[index].close();
                } catch (Exception e) {}
                players[index] = null;
                volumeControls[index] = null;
            }
        }                    
    }

    /**
     * Iniciar un sonido
     * @param index: indice del sonido a cargar, segun el indexado de la lista de sonidos
     * @param loopCount: numero de repeticiones
     */
    public void start(int index, int loopCount) {
        //si esta activo este manejador y el indice es valido
        if (active && index >= 0 && index < nSounds) {
            //calcular numero de repeticiones
            if (loopCount == 0) {
                //infinitas
                loopCount = -1;
            }
            //delay entre dos reproducciones de un sonido de 250ms
            timeT = System.currentTimeMillis() - time;
            if (timeT < 250) {
                return;
            }
            // detener el sonido anterior
            stop(currentSoundId);
            //detener el sonido cargado en memoria si procede
            if (currentSoundId != index) {
                if (!isCacheMusic(currentSoundId)) {
                    //desasignar datos
                    deallocate(currentSoundId);
                }
            }
            //cargar el evento a reproducir
            load(index);
            //obtener estado actual
            int state=0;
            try{
                state=players[index].getState();
            }catch(Exception e){}
            switch(fileType){
                case TYPE_WAV:
                case TYPE_MID:
                    //obtener estado actual del reproductor
                    switch(state){
                        case Player.UNREALIZED:
                            //realizar (cargar datos, obtener recursos; pero se queda en pausa)
                            try{players[index].realize();while(players[index].getState()!=Player.REALIZED)Thread.yield();}catch(Exception e){}; 
                            
                            //asignar volumen al sonido
                            try{//establecer un control de volumen
                                if(volumeControls[index]==null){
                                    volumeControls[index]=(VolumeControl)players[index].getControl("VolumeControl");
                                }
                                volumeControls[index].setLevel(volume);
                            }catch(Exception e){};
                        case Player.REALIZED:
                            //prefetch (carga la totalidad de recursos y se coloca en espera listo para reproducir)
                            //[pre: REALIZE], [post: PREFETCH]
                            try{players[index].prefetch();while(players[index].getState()!=Player.PREFETCHED)Thread.yield();}catch(Exception e){};
                            break;
                    }
                    break;
            }
            //configurar e iniciar el reproductor
            //establecer el numero de repeticiones
            try{
                //si no es del tipo gen
                if (fileType != TYPE_GEN){
                    players[index].setLoopCount(loopCount);
                }
            }
            catch(Exception e){};
            //estabecer el inicio en el tiempo
            switch(fileType){
                case TYPE_MID:
                    try{
                        // Rewinds to the start; MMAPI clips negative media times to zero.
                        players[index].setMediaTime(-1);
                    }catch(Exception e){};
                    break;
            }
            //iniciar el reproductor
            try{
                switch(fileType){
                    default:
                        players[index].start();Thread.yield();
                        // The 250 ms throttle counts from this point, set only after start()
                        // returns without error.
                        time = System.currentTimeMillis();
                        break;
                }
            } catch(Exception e){}
        }
        //actualizar identificador de sonido actual
        currentSoundId = index;
        currentSoundLoop = loopCount;
    }

    /**
     * detener el sonido
     * @param index: identificador del sonido a detener
     */
    private void stop(int index) {
        try {
            if (active){
                if(index>=0 && index<nSounds){
                    if(players[index]!=null){
                        players[index].stop();
                        if(!isCacheMusic(index)){
                            //si no es sonido a cachear, desecharlo de memoria
                            deallocate(index);
                        }
                    }
                }
            }
        } catch (Exception E){}
    }

    /**
     * Asignar el volumen a reproducir
     * @param gsVolume: valor del volumen (0-100)
     */
    public void setVolume(int gsVolume){ 
        volume = gsVolume;
        if(volume<0){
            volume=0;
        }
        if(volume>100){
            volume=100;
        }
        if(currentSoundId>=0 && currentSoundId<nSounds){
            if(volumeControls[currentSoundId]!=null){
                try{
                    volumeControls[currentSoundId].setLevel(volume);
                }catch(Exception e){};
            }
        }
    }

    /**
     * Obtener si el sonido esta en reproduccion
     * @return true si se reproduce, false si no se esta reproduciendo
     */
    public boolean isSoundOn(){
        if (!active) {
            return false;
        }
        if (currentSoundId < 0 || currentSoundId >= nSounds || players[currentSoundId] == null) {
            return false;
        }
        int state=0;
        try{state=players[currentSoundId].getState();}catch(Exception e){}
            
        // Only STARTED counts. Realized or prefetched players report false.
        if(state==Player.STARTED){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Comprobar si es uno de los archivos que ha de estar cargado en memoria
     * @param index: indice del archivo a consultar
     * @return true si esta cargado en memoria, false sino lo esta
     */
    private boolean isCacheMusic(int index) {
        //si se requiere todo cargado en memoria
        if (allocateAll){
            return true;
        }
        //si un sonido concreto es cacheado en memoria
        if(cacheSoundsId!=null){
            // The byte counter limits the cache list to 127 ids.
            for (byte i=0;i<cacheSoundsId.length;i++) {
                if (index == cacheSoundsId[i]) {
                    //si es alguno de los sonidos que hay que tener en memoria
                    return true;
                }
            }
        }
        //no es sonido de los cacheados en memoria
        return false;
    }
    
    /**
     * Insertar un sonido para reproducir despues
     * @param index: indice del sonido a cargar, segun el indexado de la lista de sonidos
     * @param loopCount: numero de repeticiones
     * @param frames: numero de iteraciones desde la actual
     */
    public void start(int index,int loopCount,int frames){
        if(index>=0 && index<nSounds){
            //insertar el evento de sonido
            sfx_info.addElement(new Integer(frame+frames));
            sfx_info.addElement(new Integer(index));
            sfx_info.addElement(new Integer(loopCount));
        }
    }
    
    /**
     * Detener todos los sonidos
     */
    public void stopAll(){
        //detener sonido actual
        stop(currentSoundId);
        //eliminar todos los eventos de sonido encolados
        sfx_info.removeAllElements();
    }
    
    /**
     * Obtener el nivel de volumen
     * @return [int] nivel de volumen
     */
    public int getVolume(){
        return volume;        
    }
    
    /**
     * Activar o desacptivar sonido
     */
    public void on_off(){
        //detener el sonido antes de desactivar el manejador de sonido
        if(active){
            stop(currentSoundId);
        }
        //activar/desactivar sonido
        active=!active;            
        //iniciar el sonido si se a de activar
        if(active){
            start(currentSoundId,currentSoundLoop);
        }
    }
    
    /**
     * Pausar el sonido actual
     */
    public void pause(){
        stop(currentSoundId);        
    }
    
    /**
     * Volver a iniciar el sonido actual
     */
    public void resume(){
        start(currentSoundId,currentSoundLoop);        
    }
    
    /**
     * Reproducir los eventos de sonido encolados cuyo frame ha llegado
     */
    public void tick(){
        int i=0;
        while(i<sfx_info.size()){
            //si se ha llegado al frame para reproducir el sonido
            if(frame>=((Integer)sfx_info.elementAt(i)).intValue()){
                //reproducir sonido y eleminarlo de la lista de eventos de sonido
                start(((Integer)sfx_info.elementAt(i+1)).intValue()       //sonido
                        ,((Integer)sfx_info.elementAt(i+2)).intValue()    //loop
                        );
                //desencolar informacion sobre el sonido que se acaba de reproducir
                for(byte j=0;j<3;j++){
                    sfx_info.removeElementAt(i);
                }
            }
            else{
                //ir a la siguiente posicion en el vector
                i+=3;
            }
        }
    }
}
