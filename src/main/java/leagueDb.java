import java.io.DataInputStream;
import java.io.DataOutputStream;

public class leagueDb extends dbInterface{
    
    //--       ATRIBUTOS     -------------//    
    db db;    
    /** Nombre del campeonato */
    String championshipName;
    /** Descripcion del campeonato */
    String championshipComment;
    /** Numero de jornadas que han de celebrarse, ida y vuelta) */
    int nJourneys;
    /** Numero de partidos que han de celebrarse en cada jornada */
    int nMatchsPerJourney;
    /** Orden de los partidos jornada a jornada, equipo local, equipo visitante, goles local, goles visitante */
    byte matchsOrder[][][];
    /** Lista de los equipos, por su id, ordenados por clasificacion */
    byte classifiedTeamsIDS[];
    /** Jornada actual en el campeonato (0 - nJourneys-1) */
    int journey;
    /** Id del partido del equipo en la actual jornada */
    int myMatchId;
    /** Id del equipo contrario en la actual jornada */
    int myOpponentId;
    /** Clasificacion de la liga */
    teamsLeagueDb teamsChampionshipInfo[];

    //--    METODOS    -------------------//
    public leagueDb(db db){
        this.db=db;
    }
    
    /**
     * Reads the file as: championship name, comment, then one (local, visitor) byte pair per match
     * for the first half of the season only. The second half is derived by swapping the pair, so
     * with 20 teams the file holds 19 journeys x 10 matches x 2 = 380 bytes of pairings.
     */
    public void init(String filename, String key)throws Exception{
        super.init(filename, key);
        //actualizar jornada actual
        journey=0;
        //obtener datos
        DataInputStream dis=new DataInputStream(getInputStream(fileName));
        //obtener nombre del campeonato
        championshipName=readText(dis);
        //obtener comentarios sobre el campeonato
        championshipComment=readText(dis);
        //deducir numero de jornadas y de partidos por jornada
        nJourneys=(db.nTeams-1)<<1;
        // Each match uses two teams, so only 2*(nTeams>>1) teams play in a journey. With an odd
        // nTeams, one team has no match that journey.
        nMatchsPerJourney=db.nTeams>>1;
        // Slots 2 and 3 hold local and visitor goals. They stay 0 until playJourney or load fills
        // them.
        matchsOrder=new byte[nJourneys][nMatchsPerJourney][4];
        //obtener el orden de los partidos (local, visitante)
        byte middle=(byte)(nJourneys>>1);
        for(int j=0;j<middle;j++){
            for(int m=0;m<nMatchsPerJourney;m++){
                //guardar partido del equipo local y visitante
                matchsOrder[j][m][0]=matchsOrder[j+middle][m][1]=dis.readByte();
                matchsOrder[j][m][1]=matchsOrder[j+middle][m][0]=dis.readByte();
            }
        }
        //asignar puntos y clasficacion a los equipos
        classifiedTeamsIDS=new byte[db.nTeams];
        teamsChampionshipInfo=new teamsLeagueDb[db.nTeams];
        // The byte counter limits nTeams to 127. A larger count would overflow i.
        for(byte i=0;i<db.nTeams;i++){            
            teamsChampionshipInfo[i]=new teamsLeagueDb();
            teamsLeagueDb tci=teamsChampionshipInfo[i];
            // Until classify runs, the ranking is plain id order, with 0-based positions.
            classifiedTeamsIDS[i]=i;
            tci.position=i;
        }
        //cerrar flujo de datos
        dis.close();
    }
    
    /**
     * Matching is by the teams' id fields. If my team plays in no match this journey, myMatchId
     * and myOpponentId keep their previous values.
     */
    public void initJourney(int journey){
        //actualizar jornada actual
        this.journey=journey;
        //actualizar id del partido de mi equipo
        for(int m=0;m<nMatchsPerJourney;m++){
            if(db.teams[matchsOrder[journey][m][0]].id==db.myTeam.id){
                myMatchId=m;
                myOpponentId=matchsOrder[journey][m][1];                
                break;
            }
            else if(db.teams[matchsOrder[journey][m][1]].id==db.myTeam.id){
                myMatchId=m;
                myOpponentId=matchsOrder[journey][m][0];                
                break;
            }
        }       
    }
    
    /**
     * Obtener 0 si el equipo indicado es local, o bien 1 si es visitante
     * @param teamID: id del equipo 
     * @return referencia del equipo en el partido
     */
    public int getLocalOrVisitor(byte teamID){
        //obtener el numero del partido del equipo 
        int matchID=getMyMatch(journey,teamID);
        //devolver valor
        return (matchsOrder[journey][matchID][0]==teamID)?0:1;               
    }
    
    /**
     * @return id del equipo contrario
     */
    public int getOpponentId(){
        return myOpponentId;
    }
    
    /**
     * Cargar los datos de la liga del flujo pasado como argumento
     *Datos:
     * 1º [byte]  - jornada
     * 2º [byte]  - partido del equipo
     * 3º [byte]  - id del equipo adversario
     * 4º [byte]  - datos de los equipos
     * 5º [byte,byte][][] - resultados de los partidos
     *@param dis: flujo de datos a leer [DataInputStream]
     */
    public void load(DataInputStream dis)throws Exception{
        //obtener i jornada actual
        journey=dis.readByte();
        //obtener i partido del equipo
        myMatchId=dis.readByte();
        //obtener el id del equipo adversario
        myOpponentId=dis.readByte();
        //obtener datos sobre los equipos
        for(int t=0;t<db.nTeams;t++){
             teamsChampionshipInfo[t].load(dis);
        }
        //obtener resultados de los partidos
        for(int j=0;j<nJourneys;j++){
            for(int m=0;m<nMatchsPerJourney;m++){
                matchsOrder[j][m][2]=dis.readByte();
                matchsOrder[j][m][3]=dis.readByte();
            }
        }
        //insertar los equipos ordenados
        classify();
    }
    
    /**
     * Pairings are not written, only goals. On load they come from the championship file read in
     * init.
     */
    public void save(DataOutputStream dos)throws Exception{
        //guardar jornada actual
        dos.writeByte(journey);
        //guardar partido del equipo
        dos.writeByte(myMatchId);
        //guardar id del equipo adversario
        dos.writeByte(myOpponentId);
        //guardar datos sobre los equipos
        for(int t=0;t<db.nTeams;t++){
            teamsChampionshipInfo[t].save(dos);
        }
        //guardar resultados de los partidos
        for(int j=0;j<nJourneys;j++){
            for(int m=0;m<nMatchsPerJourney;m++){
                dos.write(matchsOrder[j][m][2]);
                dos.write(matchsOrder[j][m][3]);
            }
        }
    }
    
      /**
       * Selection sort from the end: each pass moves the lowest evaluation among slots 0..i into
       * slot i, leaving the best team in slot 0. Ties keep the candidate nearest i, so equal teams
       * are not kept in a stable order.
       */
      public void classify(){
         byte aux;
        byte minIndex;
        int eval,e;        
        //--        Ordenar por puntos (pos0=mejor, posFin=peor)        
        for(byte i=(byte)(db.nTeams-1),j;i>0;i--){
            minIndex=i;
            eval=teamsChampionshipInfo[classifiedTeamsIDS[minIndex]].getTeamEvaluation();
            //buscar el elemento menor desde la posicion
            for(j=(byte)(i-1);j>=0;j--){
                e=teamsChampionshipInfo[classifiedTeamsIDS[j]].getTeamEvaluation();
                //si el equipo tiene menor evaluacion
                if(e<eval){
                    minIndex=j;
                    eval=e;
                }
            }
            //intercambiar el equipo i por el equipo minIndex
            aux=classifiedTeamsIDS[i];
            classifiedTeamsIDS[i]=classifiedTeamsIDS[minIndex];
            classifiedTeamsIDS[minIndex]=aux;
            teamsChampionshipInfo[classifiedTeamsIDS[i]].position=i;
        }
        //actualizar el primer valor
        teamsChampionshipInfo[classifiedTeamsIDS[0]].position=0;
    }
    
    public teamsDb getLocalTeam(){
        return getLocalTeam(journey,myMatchId);
    }
    
    public teamsDb getLocalTeam(int matchID){
        return getLocalTeam(journey,matchID);
    }
    
    /**
     * Indexes db.teams by the stored byte id, not by the teams' id field.
     */
    public teamsDb getLocalTeam(int journey,int matchID){
        return db.teams[matchsOrder[journey][matchID][0]];
    }
    
    public teamsDb getVisitorTeam(){
        return getVisitorTeam(journey,myMatchId);
    }
    
    public teamsDb getVisitorTeam(int matchID){
        return getVisitorTeam(journey,matchID);
    }
    
    public teamsDb getVisitorTeam(int journey,int matchID){
        return db.teams[matchsOrder[journey][matchID][1]];
    }
    
    /**
     * Jugar todos los partidos de la actual jornada
     */
    public void playJourney(menus menus,int localResult, int visitorResult){
        byte localID,visitorID;
        int localGoals,visitorGoals;
        byte team=-1;
        teamsLeagueDb local,visitor;
        //conservar los datos de una ultima jornada
        int aux_localGoals=menus.localTeamMatchResultInfo_goals;
        int aux_visitorGoals=menus.visitorTeamMatchResultInfo_goals;
        //obtener partidos de esta jornada
        byte _matchsOrder[][]=matchsOrder[journey];
        //por cada partido de la jornada
        for(int m=0;m<nMatchsPerJourney;m++){
            //obtener datos de los equipos
            localID=_matchsOrder[m][0];
            visitorID=_matchsOrder[m][1];
            //deducir si mi equipo interviene
            team=-1;
            // db.myTeamId is compared with the raw byte ids in the schedule.
            if(localID==db.myTeamId) team=0;
            else if(visitorID==db.myTeamId) team=1;
            //si mi equipo no interviene
            if(team==-1){
                //simular partido
                match.simulate(localID,visitorID,menus);
                localGoals=menus.localTeamMatchResultInfo_goals;
                visitorGoals=menus.visitorTeamMatchResultInfo_goals;
            }
            else{
                //resultado jugado por mi equipo
                localGoals=localResult;
                visitorGoals=visitorResult;
            }
            //guardar el resultado
            _matchsOrder[m][2]=(byte)localGoals;
            _matchsOrder[m][3]=(byte)visitorGoals;
            //obtener datos de los equipos
            local=teamsChampionshipInfo[localID];
            visitor=teamsChampionshipInfo[visitorID];
            //deducir el numero de puntos por partido
            if(localGoals>visitorGoals){
                //el primer equipo gana 3pts
                local.points+=3;
                local.winMatchs++;
                visitor.loseMatchs++;
            }
            else if(localGoals==visitorGoals){
                //empate
                local.points++;
                visitor.points++;
            }
            else{
                //el segundo equipo gana 3pts
                visitor.points+=3;
                visitor.winMatchs++;
                local.loseMatchs++;
            }
            //actualizar goles marcados y recibidos
            local.goals+=localGoals;
            local.receivedGoals+=visitorGoals;
            visitor.goals+=visitorGoals;
            visitor.receivedGoals+=localGoals;
        }
        //restablecer los valores guardados
        menus.localTeamMatchResultInfo_goals=aux_localGoals;
        menus.visitorTeamMatchResultInfo_goals=aux_visitorGoals;
       //ordenar los equipos por su clasificacion
        classify();
    }
    
    /**
     * Returns nMatchsPerJourney when the team plays no match in that journey.
     */
    public int getMyMatch(int journey,byte idTeam){
        byte[][] _matchsOrder=matchsOrder[journey];
        int m=0;
        while(m<nMatchsPerJourney){
            if(_matchsOrder[m][0]==idTeam)
                return m;
            if(_matchsOrder[m][1]==idTeam)
                return m;
            m++;
        }
        return m;
    }
    
    public String[] getClassificationTableDatas(){
        String[] datas=new String[db.nTeams];
        byte id;
        teamsLeagueDb team;
        for(int i=0;i<db.nTeams;i++){
            id=classifiedTeamsIDS[i];
            team=teamsChampionshipInfo[id];
            // One line per team in ranking order, 1-based, for example "1. name - 42".
            datas[i]=""+(i+1)+". "+db.teams[id].name+" - "+team.points;
        }
        return datas;
    }
}
