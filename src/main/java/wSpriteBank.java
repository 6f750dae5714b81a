/*
 * Abstract base for sprite banks, kept in a static table indexed by bank id. _init must size the
 * table before any bank is stored in it. Each bank starts its stream with a frame-to-sprite id
 * table and a per-frame transform table, and subclasses read their own data after these two.
 */
import java.io.DataInputStream;
import java.io.IOException;

public abstract class wSpriteBank extends gameObject {

	public static int nBanks;
	public static wSpriteBank[] banks;

	short[] ids;
	byte[] transforms;
		
	public static void _init(int maxBanks){
		nBanks = maxBanks;
		banks = new wSpriteBank[nBanks];
	}
	
	public static void _removeBank(int id){
		banks[id]=null;
	}
	
	public static void _finish(){
		banks=null;
	}

	/**
	 * The ids and transforms tables are read first, before the subclass reads anything.
	 */
	public wSpriteBank(DataInputStream dis) throws IOException{
		ids = (short[])readObject(RESOURCES_ARRAY,RESOURCES_SHORT,dis);
		transforms = (byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
	}
}
