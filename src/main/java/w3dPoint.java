/**
 * Integer x, y, z position; wCamera reads it as its follow target.
 */
public class w3dPoint extends gameObject
{
	int x;
	int y;
	int z;
}
