/** One tile of a level, as Level.load reads it. */
public final class Tile {
	public byte sheet;
	public short x;
	public short y;
	public byte width;
	public byte height;
	public byte type;
	public byte frameCount;
	public byte frameWidth;
	public byte animMode;
	public byte frame;
	public byte frameTimer;
	/**
	 * Starts true; after level 1 loads, the tests expect tiles 9, 10 and 12 hidden.
	 */
	public boolean visible = true;
}
