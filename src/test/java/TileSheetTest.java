/*
 * Checks TileSheet against level 1's images. loadSheet divides an image into a given grid,
 * drawFrame anchors a frame at its bottom centre, and loadImage cuts wide images into 64-wide
 * frames. An absent image logs an error and makes loading return false.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TileSheetTest {
	@BeforeClass
	public static void start() {
		GameTest.start();
	}
	
	@Test
	public void loadSheetSplitsTheImageIntoAGrid() {
		TileSheet sheet = new TileSheet();
		// The image is 128 by 64, so a 4 by 2 grid gives frames of 32 by 32.
		assertTrue(sheet.loadSheet("/lvl1/2.png", 4, 2));
		assertEquals(4, sheet.cols);
		assertEquals(2, sheet.rows);
		assertEquals(32, sheet.frameWidth);
		assertEquals(32, sheet.frameHeight);
	}
	
	@Test
	public void drawFrameDrawsOneFrameCenteredAtItsBottom() {
		TileSheet sheet = new TileSheet();
		sheet.loadSheet("/lvl1/3.png", 2, 2);
		Image image = Image.createImage(100, 120);
		// the 32 x 64 frame spans 34 to 65 and 36 to 99
		sheet.drawFrame(image.getGraphics(), 50, 100, 1, 1, true);
		assertEquals(0xFFFF00, LevelTest.pixel(image, 34, 36));
		assertEquals(0xFFFF00, LevelTest.pixel(image, 65, 99));
		assertEquals(0xFFFFFF, LevelTest.pixel(image, 33, 36));
		assertEquals(0xFFFFFF, LevelTest.pixel(image, 66, 99));
		assertEquals(0xFFFFFF, LevelTest.pixel(image, 65, 100));
	}
	
	@Test
	public void loadImageSplitsWideImagesIntoFramesOf64() {
		TileSheet sheet = new TileSheet();
		assertTrue(sheet.loadImage("/lvl1/4.png"));
		// A 320-wide image gives 5 frames of 64.
		assertEquals(5, sheet.cols);
		assertEquals(64, sheet.frameWidth);
		assertEquals(16, sheet.frameHeight);
		assertTrue(sheet.loadImage("/lvl1/2.png"));
		// The 128-wide image stays a single frame of its full width.
		assertEquals(1, sheet.cols);
		assertEquals(128, sheet.frameWidth);
	}
	
	@Test
	public void aMissingImageShowsAnErrorAndFails() {
		final boolean[] loaded = { true };
		String out = LevelTest.output(new Runnable() {
			public void run() {
				loaded[0] = new TileSheet().loadImage("/lvl9/0.png");
			}
		});
		assertFalse(loaded[0]);
		assertTrue(out, out.indexOf("Error: Failed to load image: /lvl9/0.png") >= 0);
	}
}
