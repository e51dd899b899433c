/*
 * Boots the game once through MicroEmulator's headless host, in memory. It then checks that level
 * 0 loads with 50 tiles and that the camera's screen-sized view lies wholly inside the map.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
	/** Starts the game once, in-process and without a window, as the MIDP host does. */
	@BeforeClass
	public static void start() {
		// The other test classes call this too, and a loaded level means the game has already
		// started.
		if (Game.level != null)
			return;
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Game" });
	}
	
	@Test
	public void startLoadsLevel0WithTheCameraInsideTheMap() {
		Level level = Game.level;
		assertEquals(0, level.levelIndex);
		assertEquals(50, level.tileCount);
		assertTrue(level.camera.x >= 0 && level.camera.x + Game.screenWidth <= level.mapWidth);
		assertTrue(level.camera.y >= 0 && level.camera.y + Game.screenHeight <= level.mapHeight);
	}
}
