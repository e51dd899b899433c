/**
 * A mutable pair of short coordinates.
 */
public final class Point {
	public short x;
	public short y;
}
