/*
 * Keeps a team's league standing and serialises it as three bytes followed by two shorts; position
 * is not part of that record.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class teamsLeagueDb
{
	public byte points;
	public byte winMatchs;
	public byte loseMatchs;
	public short goals;
	public short receivedGoals;
	public byte position;
	
	public void load(DataInputStream input) throws IOException
	{
		points = input.readByte();
		winMatchs = input.readByte();
		loseMatchs = input.readByte();
		goals = input.readShort();
		receivedGoals = input.readShort();
	}
	
	public void save(DataOutputStream output) throws IOException
	{
		output.writeByte(points);
		output.writeByte(winMatchs);
		output.writeByte(loseMatchs);
		output.writeShort(goals);
		output.writeShort(receivedGoals);
	}
	
	public int getTeamEvaluation()
	{
		// Example: 10 points, 3 wins, 1 loss, 8 goals for and 5 against give 655360 + 512 + 3 =
		// 655875.
		return (points << 16) + ((winMatchs - loseMatchs) << 8) + goals - receivedGoals;
	}
}
