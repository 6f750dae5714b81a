/*
 * Loads a fixed table of teams and players from a binary resource, then saves and restores game
 * progress on top of it. init must run first: it reads a team count and a players-per-team count
 * as unsigned bytes, builds one teamsDb per team, then reads nTeams*nPlayersPerTeam playersDb
 * records into one flat array. save and load use the same field order: creation time, chosen team
 * id, the local-or-visitor byte, each team's state, then the competition's file name, key and its
 * own data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class db extends dbInterface {

	boolean loadAll;
	int nTeams;
	int nPlayersPerTeam;
	teamsDb teams[];
	playersDb players[];
	int myTeamId;
	teamsDb myTeam;
	int myTeam_localOrVisitor;
	dbInterface competition;
	long fechaCreacion;

	public db(boolean _loadAll) {
		loadAll = _loadAll;
	}

	public void init(String fileName, String key) throws Exception {
		super.init(fileName, key);
		fechaCreacion = (new Date()).getTime();
		myTeamId = -1;
		DataInputStream dataInputStream = new DataInputStream(getInputStream(fileName));
		nTeams = dataInputStream.readUnsignedByte();
		nPlayersPerTeam = dataInputStream.readUnsignedByte();
		teams = new teamsDb[nTeams];
		for (byte i = 0; i < nTeams; i++) {
			// Each team gets its index as id and reads its record from the shared stream, so all
			// team records must come before the player records.
			teams[i] = new teamsDb(this, i, dataInputStream);
		}
		int n = nTeams * nPlayersPerTeam;
		players = new playersDb[n];
		for (int i = 0; i < n; i++) {
			players[i] = new playersDb(dataInputStream);
		}
		dataInputStream.close();
	}

	public void finish() {
		super.finish();
		teams = null;
		players = null;
		myTeam = null;
		competition = null;
	}

	public void load(DataInputStream dataInputStream) throws Exception {
		fechaCreacion = dataInputStream.readLong();
		setMyTeam(dataInputStream.readUnsignedByte());
		myTeam_localOrVisitor = dataInputStream.readUnsignedByte();
		for (int i = 0; i < nTeams; i++) {
			teams[i].load(dataInputStream);
		}
        String auxPath = readText(dataInputStream);
        String auxKey = readText(dataInputStream);
        // The competition is rebuilt from the stored path and key before its data is read, so the
        // object exists and matches the saved key.
        initCompetition(auxPath, auxKey);
        competition.load(dataInputStream);
	}

	public void save(DataOutputStream dataOutputStream) throws Exception {
		dataOutputStream.writeLong(fechaCreacion);
		// writeByte keeps the low 8 bits, matching readUnsignedByte in load, so ids are expected
		// in 0..255.
		dataOutputStream.writeByte(myTeamId);
		dataOutputStream.writeByte(myTeam_localOrVisitor);
		for (int i = 0; i < nTeams; i++) {
			teams[i].save(dataOutputStream);
		}
        writeText(competition.fileName, dataOutputStream);
        writeText(competition.key, dataOutputStream);
		competition.save(dataOutputStream);
	}

	public void setMyTeam(int id) {
		myTeamId = id;
		myTeam = teams[myTeamId];
	}

	public int getOpponentId() {
		return competition.getOpponentId();
	}

	public void initCompetition(String path, String key) throws Exception {
		if (key.equals(db_leagueKey)) {
			competition = new leagueDb(this);
			competition.init(path, key);
		}
	}

	public void finishCompetition() {
		competition = null;
	}
}
