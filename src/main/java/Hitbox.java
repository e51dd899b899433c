/** A box from (x, y), w wide and h high; its right and bottom edges lie outside it. */
public final class Hitbox {
	public short x;
	public short y;
	public short w;
	public short h;
	
	public Hitbox() {
	}
	
	public Hitbox(short x, short y, short w, short h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	public final boolean contains(short x, short y) {
		// Half-open on both axes: with x 80 and w 16, 80 is inside but 96 is not.
		return x >= this.x && x < this.x + w && y >= this.y && y < this.y + h;
	}
	
	public final boolean overlaps(short x, short y, short w, short h) {
		// The comparisons are strict, so boxes that only touch at an edge don't overlap.
		return x < this.x + this.w && x + w > this.x && y < this.y + this.h && y + h > this.y;
	}
}
