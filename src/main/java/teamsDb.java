/*
 * Holds one team's record: names and kit colours read once when built, plus a tactic and player
 * order that load and save exchange as a tactic byte followed by one byte per player. Players sit
 * in db.players in blocks of db.nPlayersPerTeam per team, and playersIDs permutes the slots inside
 * this team's block. Each colour int packs six 5-bit fields, and each field selects a 5-entry
 * palette run.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class teamsDb extends gameObject
{
	db db;
	
	public byte id;
	public String name;
	public String abbreviation;
	public byte cache;
	public int goalkeeperColors;
	public int groundPlayerColors;
	public int goalkeeperColors2;
	public int groundPlayerColors2;
	
	public byte tactic;
	public byte[] playersIDs;
	
	public teamsDb(db db,byte id,DataInputStream input) throws IOException
	{
		this.db = db;
		
		this.id = id;
		name = readText(input);
		abbreviation = readText(input);
		cache = input.readByte();
		tactic = input.readByte();
		goalkeeperColors = input.readInt();
		groundPlayerColors = input.readInt();
		goalkeeperColors2 = input.readInt();
		groundPlayerColors2 = input.readInt();
		
		// Starts with the identity order 0..n-1; load replaces it with the saved order.
		int l = db.nPlayersPerTeam;
		playersIDs = new byte[l];
		
		for (byte i = 0;i < l;i++)
			playersIDs[i] = i;
	}
	
	public void load(DataInputStream input) throws IOException
	{
		tactic = input.readByte();
		
		int l = db.nPlayersPerTeam;
		playersIDs = new byte[l];
		
		for (int i = 0;i < l;i++)
			playersIDs[i] = input.readByte();
	}
	
	public void save(DataOutputStream output) throws IOException
	{
		output.writeByte(tactic);
		for (int i = 0,l = db.nPlayersPerTeam;i < l;i++)
			output.writeByte(playersIDs[i]);
	}
	
	public int getValoration()
	{
		int r = 0;
		
		for (int i = 0;i < db.nPlayersPerTeam;i++)
			r += getPlayer(i).getValoration();
			
		// Integer mean of the players' ratings, truncated.
		return r / db.nPlayersPerTeam;
	}
	
	public playersDb getPlayer(int n)
	{
		return db.players[getPlayerId(n)];
	}
	
	public int getPlayerId(int n)
	{
		// Example: team id 3, 11 players per team and playersIDs[n] = 4 give 3*11+4 = 37.
		return id * db.nPlayersPerTeam + playersIDs[n];
	}
	
	public void changePlayers(int a,int b)
	{
		byte t = playersIDs[a];
		
		playersIDs[a] = playersIDs[b];
		playersIDs[b] = t;
	}
	
	public void deallocate()
	{
		name = null;
		
		// The players are cleared before playersIDs because getPlayerId still needs it.
		for (int i = 0;i < db.nPlayersPerTeam;i++)
			db.players[ getPlayerId(i) ] = null;
		playersIDs = null;
	}
	
	public static final int[] clothesBits = { 0,5,10,15,20,25 };
	public static int getPaletteIndex(int colors,int idx)
	{
		// Takes the 5-bit field at the idx-th offset, so field 2 gives 57 + 2*5 = 67 and field 31
		// gives 212.
		return 57 + ((colors >> clothesBits[idx]) & 0x1F) * 5; // indice final en el palette
	}
	
	public void setPalette(byte playerType,int colorIndex,int[] paletteData,int[] refs)
	{
		int colors;
		
		if (playerType == 0)
		{
			if (colorIndex == 0)
				colors = goalkeeperColors;
			else
				colors = goalkeeperColors2;
		}
		else
		{
			if (colorIndex == 0)
				colors = groundPlayerColors;
			else
				colors = groundPlayerColors2;
		}
		
		// Parts are copied in reverse order: part 5 fills refs[19..23], part 4 fills refs[24..28],
		// and so on down to part 0 in refs[44..48].
		int pos = 19;
		
		for (int i = 5;i >= 0;i--,pos += 5)	System.arraycopy(paletteData,getPaletteIndex(colors,i),refs,pos,5);
	}

	public static int getColorDif(int colors1,int colors2,int[] paletteData)
	{
		final int refId = 2;
		
		int[] c1 = new int[6];
		int[] c2 =new int[6];
		for (int i = 0;i < 6;i++)
		{
			// Samples the third entry of each part's 5-entry run.
			c1[i] = paletteData[ getPaletteIndex(colors1,i) + refId ];
			c2[i] = paletteData[ getPaletteIndex(colors2,i) + refId ];
		}
		
		int c1_ = getMedianColor(new int[] { c1[2],c1[3],c1[4],c1[5] });
		int c2_ = getMedianColor(new int[] { c2[2],c2[3],c2[4],c2[5] });
		
		// Weighted sum of getRGBDif results: 150 for the combined colour of parts 2-5, 100 for
		// that combined with parts 0 and 1, 10 for part 0, 25 for part 1 and 20 for each of parts
		// 2-5.
		return getRGBDif(c1_,c2_) * 150 +
			getRGBDif(c1[0],c2[0]) * 10 +
			getRGBDif(c1[1],c2[1]) * 25 +
			getRGBDif(c1[5],c2[5]) * 20 +
			getRGBDif(c1[4],c2[4]) * 20 +
			getRGBDif(c1[3],c2[3]) * 20 +
			getRGBDif(c1[2],c2[2]) * 20 +
			getRGBDif(getMedianColor(new int[] { c1_,c1[0],c1[1] }),getMedianColor(new int[] { c2_,c2[0],c2[1] })) * 100;
	}
}
