/*
 * Collects one team's match statistics. Sendings-off and substitutions are also recorded by player
 * id, and goals by scorer. Each goal adds three consecutive elements to goalsDesc: scorer id,
 * minute and own-goal flag.
 */
import java.util.Vector;

public class teamMatchResultInfo {
	
	int goals;
	Vector goalsDesc;
	
	int possessionPercent;
	int goalShots;
	int penalties;
	
	int corners;
	
	int fouls;
	int gameOuts;
	
	int yellowCards;
	
	int redCards;
	Vector redCards_playerIds;
	
	int changes;
	Vector changes_playerIds;
	
	public teamMatchResultInfo() {
		super();
		goalsDesc = new Vector();
		changes_playerIds = new Vector();
		redCards_playerIds = new Vector();
	}

	/**
	 * This only appends the description; the goals counter is not changed here.
	 */
	public void addGoalDesc(player scorer, int minute, boolean auto_gol_propio) {
		goalsDesc.addElement(new Integer(scorer.db_id));
		goalsDesc.addElement(new Integer(minute));
		goalsDesc.addElement(new Boolean(auto_gol_propio));
	}
	
	public void addExpulsion(player p) {
		redCards++;
		redCards_playerIds.addElement(new Integer(p.db_id));		
	}
	
	public void addChange(player p) {
		changes++;
		changes_playerIds.addElement(new Integer(p.db_id));		
	}

	public boolean isChangedPlayer(int db_id) {
		// Scans newest first and returns true at the first matching id. It returns false when no
		// substitution has been recorded.
		for (int i=changes_playerIds.size()-1; i>=0; i--) {
			int id=((Integer)changes_playerIds.elementAt(i)).intValue();
			if (id==db_id)
				return true;
		}
		return false;
	}
}
