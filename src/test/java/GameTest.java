import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Game" });
		Thread.sleep(200);
	}
	
	@Test
	public void startLoadsLevel0WithTheCameraInsideTheMap() {
		Level level = Game.level;
		System.out.println(Game.screenWidth + "x" + Game.screenHeight + " cam " + level.camera.x + "," + level.camera.y);
		assertEquals(0, level.levelIndex);
		assertEquals(50, level.tileCount);
		assertTrue(level.camera.x >= 0 && level.camera.x + Game.screenWidth <= level.mapWidth);
		assertTrue(level.camera.y >= 0 && level.camera.y + Game.screenHeight <= level.mapHeight);
	}
}
