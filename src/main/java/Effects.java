/*
 * Collects effects in an add-only Vector, where add packs the three bytes, two coordinates and
 * sheet into one Object[] entry.
 */
import java.util.Vector;

/** The game's effects. These files only add them, so each is kept, in order, as it is given. */
public final class Effects {
	/** Each effect as { byte[] { a, b, kind }, short[] { x, y }, sheet }. */
	public final Vector list = new Vector();
	
	public final void add(byte a, byte b, byte kind, short x, short y, TileSheet sheet) {
		list.addElement(new Object[] { new byte[] { a, b, kind }, new short[] { x, y }, sheet });
	}
}
