/*
 * Reads and writes a table of text cells to and from data streams, along with a key, name,
 * description, selected row, and each column's name, width and anchor. load and save use the same
 * field order, so a stream written by save reads back with load. Text fields go through
 * dbInterface.readText/writeText, while the key uses plain UTF.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class resultTable {
	public String tableKey;
	public String tableName, tableDesc;
	public String[] columnNames;
	public String[][] content;
	public byte[] columnWidths;
	public int[] columnAnchors;
	public int selectedRow;

	public resultTable() {
		super();
		// -1 means no row is selected until load sets one.
		selectedRow = -1;
	}

	public void load(DataInputStream dis) throws IOException {
		tableKey = dis.readUTF();
		tableName = dbInterface.readText(dis);
		tableDesc = dbInterface.readText(dis);
		// Each count is one unsigned byte, so a table has 0 to 255 columns and rows.
		int nCol = dis.readUnsignedByte();
		int nRow = dis.readUnsignedByte();
		// The signed read returns a saved -1 as -1 again.
		selectedRow = dis.readByte();
		columnNames = new String[nCol];
		columnWidths = new byte[nCol];
		columnAnchors = new int[nCol];
		for (int i = 0; i < nCol; i++) {
			columnNames[i] = dbInterface.readText(dis);
			columnWidths[i] = dis.readByte();
			columnAnchors[i] = dis.readInt();
		}
		content = new String[nRow][nCol];
		for (int i = 0; i < nRow; i++) {
			for (int j = 0; j < nCol; j++) {
				content[i][j] = dbInterface.readText(dis);
			}
		}
	}

	public void save(DataOutputStream dos) throws IOException {
		dos.writeUTF(tableKey);
		dbInterface.writeText(tableName, dos);
		dbInterface.writeText(tableDesc, dos);
		int nCol = columnNames.length;
		int nRow = content.length;
		// writeByte keeps only the low 8 bits of each count, matching the one-byte reads in load.
		dos.writeByte(nCol);
		dos.writeByte(nRow);
		dos.writeByte(selectedRow);
		for (int i = 0; i < nCol; i++) {
			dbInterface.writeText(columnNames[i], dos);
			dos.writeByte(columnWidths[i]);
			dos.writeInt(columnAnchors[i]);
		}
		for (int i = 0; i < nRow; i++) {
			for (int j = 0; j < nCol; j++) {
				dbInterface.writeText(content[i][j], dos);
			}
		}
	}
}
