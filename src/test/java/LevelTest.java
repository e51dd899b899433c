/*
 * Tests Level against the level 0 and level 1 resources. Each test loads its own Level, because
 * the game's running loop keeps moving the camera of Game.level. Helpers capture what is printed,
 * render to an off-screen image for a chosen number of ticks, and read one pixel back as 0xRRGGBB.
 * The expected positions, modes, frames and colours come from those levels' data.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {
	@BeforeClass
	public static void start() {
		GameTest.start();
	}
	
	/** A level of the test's own, so that the game's loop doesn't move it. */
	static Level load(int number) throws Exception {
		Level level = new Level();
		level.load((byte)number);
		return level;
	}
	
	/** What the game prints while the job runs, errors included. */
	static String output(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a job that throws still
		// leaves normal output in place. Game.log and showError print to it.
		System.setOut(new PrintStream(buff, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return buff.toString();
	}
	
	/** Renders the level on the 50 ms tick and reads back the pixel at (x, y). */
	static int render(Level level, int ticks, int x, int y) {
		Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
		for (int i = 0; i < ticks; i++) {
			// Zeroing nextFrameTime makes each call count as a due tick, without waiting 50 ms of
			// real time.
			level.nextFrameTime = 0;
			level.render(image.getGraphics());
		}
		return pixel(image, x, y);
	}
	
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare as plain 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}
	
	@Test
	public void loadReadsTilesSolidsAndSpecialTiles() throws Exception {
		// Game.effects is one static list that every load appends to, so counts are taken against
		// its size beforehand.
		int effects = Game.effects.list.size();
		Level level = load(1);
		assertEquals(1, level.levelIndex);
		assertEquals(192, level.mapWidth);
		assertEquals(3, level.tileCols);
		assertEquals(3, level.tileRows);
		assertEquals(14, level.tileCount);
		Tile t = level.tiles[4];
		assertEquals(64, t.x);
		assertEquals(64, t.y);
		assertEquals(64, t.width);
		assertEquals(64, t.height);
		assertEquals(32, t.frameWidth);
		// stored animMode 0, 7, 9, 5 become 1, 2, 3, 1, and the frame timer takes it
		int[] tiles = { 1, 2, 4, 5 };
		int[] modes = { 1, 2, 3, 1 };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(modes[i], level.tiles[tiles[i]].animMode);
			assertEquals(modes[i], level.tiles[tiles[i]].frameTimer);
		}
		assertEquals(4, level.tileSheets[2].cols);
		// negative stored height
		assertEquals(3, level.tiles[6].x);
		// -100 + 370 is 270, and the byte cast wraps it to 14.
		assertEquals((byte)(-100 + 370), level.tiles[6].height);
		// spawn at the bottom-left of the type 6 tile
		assertEquals(32, level.spawnX);
		assertEquals(96, level.spawnY);
		assertFalse(level.tiles[9].visible);
		assertFalse(level.tiles[10].visible);
		assertTrue(level.tiles[11].visible);
		assertFalse(level.tiles[12].visible);
		assertEquals(11, level.checkpointTile);
		assertEquals(effects + 2, Game.effects.list.size());
		Object[] checkpoint = (Object[])Game.effects.list.elementAt(effects);
		assertEquals(15, ((byte[])checkpoint[0])[2]);
		// These evaluate to 143 and -8, so the effect's y is expected above the map's top.
		assertArrayEquals(new short[] { 128 + 15, 32 - 8 - 32 }, (short[])checkpoint[1]);
		Object[] fx = (Object[])Game.effects.list.elementAt(effects + 1);
		assertEquals(16, ((byte[])fx[0])[2]);
		assertArrayEquals(new short[] { 64 + 48, 96 + 16 }, (short[])fx[1]);
		assertSame(level.tileSheets[4], fx[2]);
		assertEquals(16, level.minYSolid);
		assertEquals(8, level.minY);
		Hitbox solid = level.solids[0];
		assertEquals(80, solid.x);
		assertEquals(80, solid.y);
		assertEquals(16, solid.w);
		assertEquals(16, solid.h);
	}
	
	@Test
	public void loadShowsAnErrorNamingAMissingLevel() {
		String out = output(new Runnable() {
			public void run() {
				try {
					load(9);
				} catch (Exception e) {
					fail(e.toString());
				}
			}
		});
		// load reports the absent file itself and throws nothing here, so the printed line is the
		// only sign that it failed.
		assertTrue(out, out.indexOf("Error: Missing resource: /lvl9/9.dat") >= 0);
	}
	
	@Test
	public void renderDrawsAtTheCameraOffsetAndWrapsColumns() throws Exception {
		Level level = load(1);
		// the special tile after the grid, frame 3 showing column 0, on top of the red grid tile
		level.tiles[13].frame = 3;
		assertEquals(0xFFFF00, render(level, 1, 5, 70));
		level.camera.x = 64;
		// tile 5 (x 128) at 64; column 3 wraps to tile 0, which stands at x 192
		assertEquals(0x0000FF, render(level, 1, 70, 70));
		// Screen x 140 with the camera at 64 is map x 204, inside the wrapped tile 0 that starts
		// at 192.
		assertEquals(0x00FF00, render(level, 1, 140, 10));
	}
	
	@Test
	public void renderAdvancesAnimationsOnTheTick() throws Exception {
		Level level = load(1);
		// Six ticks from load; the tiles end on different frames because their animation modes
		// differ.
		render(level, 6, 0, 0);
		assertEquals(0, level.tiles[1].frame);
		assertEquals(3, level.tiles[2].frame);
		assertEquals(2, level.tiles[4].frame);
		assertEquals(3, level.tiles[11].frame);
		// the same with the camera on the map's bottom edge, where the grid's last row ends
		Level bottom = load(1);
		// 192 is three 64-high rows, so the view ends exactly on the map's bottom edge.
		bottom.camera.y = (short)(192 - Game.screenHeight);
		render(bottom, 6, 0, 0);
		assertEquals(3, bottom.tiles[11].frame);
		// no tick within 50 ms
		level.render(Image.createImage(1, 1).getGraphics());
		assertEquals(2, level.tiles[2].frameTimer);
		// in level 0 the checkpoint wraps before its last frame
		Level first = load(0);
		render(first, 6, 0, 0);
		assertEquals(0, first.tiles[first.checkpointTile].frame);
	}
	
	@Test
	public void cameraFollowsWithinSpeedAndStaysInTheMap() {
		Level level = new Level();
		level.mapWidth = 512;
		level.mapHeight = 384;
		level.camera.x = 80;
		level.followCamera((short)(100 + Game.focusX), (short)(50 + Game.focusY), (short)8);
		assertEquals(92, level.camera.x);
		assertEquals(50, level.camera.y);
		// The camera is now at 92, 50, so 100 maps to 8 and 60 to 10.
		assertEquals(8, level.toLocalX((short)100));
		Point p = level.toLocalPoint((short)100, (short)60);
		assertEquals(8, p.x);
		assertEquals(10, p.y);
		// The size 5 lets a point 4 left of the camera count, but not one 12 left of it or one at
		// the right screen edge.
		assertTrue(level.isOnScreen((short)88, (short)48, (byte)5));
		assertFalse(level.isOnScreen((short)80, (short)48, (byte)5));
		assertFalse(level.isOnScreen((short)(92 + Game.screenWidth), (short)48, (byte)5));
		level.followMode = 1;
		level.followOffsetX = 20;
		level.followCamera((short)(100 + Game.focusX), (short)(50 + Game.focusY), (short)8);
		assertEquals(88, level.camera.x);
		level.cameraMinY = 30;
		// Far targets clamp: x stops at 0, while y stops at cameraMinY rather than 0.
		level.followCamera((short)-1000, (short)-1000, (short)8);
		assertEquals(0, level.camera.x);
		assertEquals(30, level.camera.y);
		level.followCamera((short)2000, (short)2000, (short)8);
		// On the far side each axis stops at the map size minus the screen size.
		assertEquals(512 - Game.screenWidth, level.camera.x);
		assertEquals(384 - Game.screenHeight, level.camera.y);
	}
	
	@Test
	public void boundsAndSolidsLimitWhereOneCanBe() throws Exception {
		Level level = load(1);
		assertTrue(level.isInBounds((short)10, (short)10));
		// A point can be in bounds yet not walkable.
		assertFalse(level.isWalkable((short)10, (short)10));
		// y 7 lies above minY 8, so the point is out even though x is inside.
		assertFalse(level.isInBounds((short)10, (short)7));
		assertFalse(level.isInBounds((short)-1, (short)50));
		assertFalse(level.isInBounds((short)193, (short)50));
		assertFalse(level.isInBounds((short)50, (short)193));
		assertTrue(level.isWalkable((short)50, (short)50));
		// 85, 85 lies in solid 0, which covers 80 to 95; 96 is one past its right edge.
		assertFalse(level.isWalkable((short)85, (short)85));
		assertTrue(level.isWalkable((short)96, (short)85));
		// Setting ignoreSolids to 1 lets the point inside the solid through.
		level.ignoreSolids = 1;
		assertTrue(level.isWalkable((short)85, (short)85));
	}
	
	@Test
	public void setTileStateOneFreezesOnTheLastColumn() throws Exception {
		Level level = load(1);
		// State 1 jumps tile 2 to its last column 3 and holds it there across ticks. State 3 sets
		// the frame timer to 3, and the animation then resumes and wraps to 0.
		level.setTileState((short)2, (byte)1);
		assertEquals(3, level.tiles[2].frame);
		render(level, 3, 0, 0);
		assertEquals(3, level.tiles[2].frame);
		level.setTileState((short)2, (byte)3);
		assertEquals(3, level.tiles[2].frameTimer);
		render(level, 3, 0, 0);
		assertEquals(0, level.tiles[2].frame);
	}
	
	@Test
	public void unloadReleasesTilesSheetsAndSolids() throws Exception {
		Level level = load(1);
		TileSheet sheet = level.tileSheets[0];
		// unload also clears the image of a sheet that the test still holds, not only the level's
		// arrays.
		level.unload();
		assertNull(level.tiles);
		assertNull(level.tileSheets);
		assertNull(level.solids);
		assertNull(sheet.image);
	}
}
