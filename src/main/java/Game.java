/*
 * Runs the game as a MIDlet. startApp builds a canvas that paints the level over black and keeps
 * each held game action as one bit of keys. It then takes the screen size and centred focus point
 * from that canvas, loads level 0 and starts a thread on run. Every 50 ms run moves a point from
 * the level's spawn by the held arrows, keeps the move only if the level accepts it, lets the
 * camera follow and repaints. The static fields are read from outside, the tests included, so
 * startApp must have run first.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** The game's MIDlet: shows the current level and scrolls it with the arrow keys. */
public final class Game extends MIDlet implements Runnable {
	public static short screenWidth;
	public static short screenHeight;
	// Screen point where the followed position is kept
	public static short focusX;
	public static short focusY;
	
	public static Level level = null;
	public static Effects effects = new Effects();
	
	private static Display display = null;
	private static Canvas canvas = null;
	private static boolean running = false;
	// Game actions held, one bit each
	private static int keys = 0;
	
	public static final void log(String text) {
		System.out.println(text);
	}
	
	public static final void showError(String text) {
		log("Error: " + text);
		display.setCurrent(new Alert("Error", text, null, AlertType.ERROR), canvas);
	}
	
	public static final long now() {
		return System.currentTimeMillis();
	}
	
	protected final void startApp() {
		display = Display.getDisplay(this);
		canvas = new Canvas() {
			protected void paint(Graphics g) {
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				level.render(g);
			}
			
			protected void keyPressed(int key) {
				// The bit number is the game action constant, so keyReleased can clear exactly the
				// bit this set and several actions can be held at once.
				keys |= 1 << getGameAction(key);
			}
			
			protected void keyReleased(int key) {
				keys &= ~(1 << getGameAction(key));
			}
		};
		screenWidth = (short)canvas.getWidth();
		screenHeight = (short)canvas.getHeight();
		focusX = (short)(screenWidth/2);
		focusY = (short)(screenHeight/2);
		
		level = new Level();
		try {
			level.load((byte)0);
		} catch (IOException e) {
			showError(e.getMessage());
		}
		// An error shown while loading stays in front of the canvas
		if (display.getCurrent() == null)
			display.setCurrent(canvas);
		// This must be set before the thread starts, or run would leave its loop at once.
		running = true;
		new Thread(this).start();
	}
	
	/** Every 50 ms moves the followed point by the arrow keys held and lets the camera follow it. */
	public final void run() {
		short x = level.spawnX;
		short y = level.spawnY;
		short speed = 8;
		while (running) {
			short nx = x;
			short ny = y;
			if ((keys & (1 << Canvas.LEFT)) != 0) nx -= speed;
			if ((keys & (1 << Canvas.RIGHT)) != 0) nx += speed;
			if ((keys & (1 << Canvas.UP)) != 0) ny -= speed;
			if ((keys & (1 << Canvas.DOWN)) != 0) ny += speed;
			// Both axes are rejected together, so a diagonal step that leaves the bounds on one
			// axis also stops the other.
			if (level.isInBounds(nx, ny)) {
				x = nx;
				y = ny;
			}
			level.followCamera(x, y, speed);
			canvas.repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	
	protected final void pauseApp() {
	}
	
	protected final void destroyApp(boolean unconditional) {
		// run sees this after its current sleep and ends its loop.
		running = false;
	}
}
