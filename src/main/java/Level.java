/*
 * Loads a level from its resource folder, then scrolls and draws its tiles and answers position
 * and collision queries for it. load reads a binary data file, doubles every stored coordinate and
 * size, loads one tile sheet image per sheet, and then uses each tile's type to set the spawn
 * point, hidden tiles and effects. render advances tile animations on a 50 ms tick and draws the
 * tiles around the camera, then every tile stored past the grid. followCamera moves the shared
 * camera box and clamps it to the map, which sets what render draws and what isOnScreen and the
 * local-coordinate methods return.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Level {
	public byte levelIndex = -1;
	public short mapWidth;
	public short mapHeight;
	
	public short tileCols;
	public short tileRows;
	
	/**
	 * Top-left of the view in map pixels, sized to the screen; followCamera and clampCamera move
	 * it and render subtracts it from every tile position.
	 */
	public Hitbox camera = new Hitbox((short)0, (short)0, Game.screenWidth, Game.screenHeight);
	
	public short spawnX;
	public short spawnY;
	
	public byte tileSheetCount = 0;
	public short tileCount = 0;
	/**
	 * The first tileCols*tileRows entries form a row-major grid with one tile per 64-pixel cell,
	 * which render indexes directly; any entries after that are drawn every frame whatever the
	 * camera position.
	 */
	public Tile[] tiles = null;
	public TileSheet[] tileSheets = null;
	
	public long nextFrameTime = 0L;
	public boolean animate = false;
	
	// collision structs
	public byte ignoreSolids = 0;
	public Hitbox[] solids = null;
	public int solidCount = 0;
	/**
	 * minY bounds isInBounds and minYSolid bounds isWalkable from above; both are read from the
	 * file and then doubled.
	 */
	public short minY;
	public short minYSolid;

	
	// scrolling
	public byte followMode = 0; // 1 applies followOffsetX
	public short followOffsetX = 0;
	
	
	// Tile index of the checkpoint tile
	public int checkpointTile = -1;
	
	
	/**
	 * Lowest camera.y that clampCamera allows.
	 */
	public short cameraMinY;
	
	/**
	 * Expects load to have filled all three arrays; each group is cleared and collected in turn.
	 */
	public final void unload(){
		for(int i=0; i < tiles.length; i++){
			tiles[i] = null;
		}
		tiles = null;
		System.gc();
		
		for(int i=0; i < tileSheets.length; i++){
			if (tileSheets[i] != null) tileSheets[i].release();
			tileSheets[i] = null;
		}
		tileSheets = null;
		System.gc();
		
		for(int i=0; i < solids.length; i++){
			solids[i] = null;
		}
		solids = null;
		System.gc();
	}
	
	public final void setSpawn(short x, short y){
		spawnX = x;
		spawnY = y;
	}
	
	/**
	 * File layout: name and description as length-prefixed byte strings, map size, camera start,
	 * sheet count, tile records, two collision limits, solid boxes. Any exception is passed to
	 * Game.showError rather than thrown, and the stream is closed in finally.
	 */
	public final void load(byte levelNumber) throws IOException{
		DataInputStream in = null;
		try {
			Game.log("Loading Level" + levelNumber);
			
			levelIndex = levelNumber;
			// Default spawn, used when no tile has type 6.
			spawnX = 16;
			spawnY = 200;
			Game.level.animate = false;
			byte b=0;
			short s=0;
			int i=0;
			Tile t = null;
			
			
			in = new DataInputStream(ResourceLoader.openResource("/lvl" + levelNumber + "/"+levelNumber + ".dat"));
			
			Game.log("Reading Data");
			// Read Header
			s=in.readShort();
			String name = "";
			for(i=0; i < s; i++){
				name += (char)in.readByte();
			}
			s=in.readShort();
			String desc = "";
			for(i=0; i < s; i++){
				desc += (char)in.readByte();
			}
			mapWidth = in.readShort();
			mapHeight = in.readShort();
			
			// Double the stored values
			mapHeight += mapHeight;
			mapWidth += mapWidth;
			
			camera.x = in.readShort();
			camera.y = in.readShort();
			
			tileSheetCount = in.readByte();
				
			tileCount = in.readShort();
			tiles = new Tile[tileCount];
			
			// Read Tiles
			Game.log("Loading Tiles");
			for(i=0; i < tileCount; i++){
				t = new Tile();
				
				t.sheet = in.readByte();
				t.x = in.readShort();
				t.y = in.readShort();
				
				t.width = in.readByte();
				t.height = in.readByte();
				
				// Double the stored values
				t.x += t.x;
				t.y += t.y;
				t.width = (byte)(t.width + t.width);
				
				if(t.height < 0) {
					t.x += 3;
					t.height += 370;
				} else {
					t.height = (byte)(t.height + t.height);
				}
				
				t.type = in.readByte();
				t.frameCount = in.readByte();
				t.frameWidth = in.readByte();
				t.animMode = in.readByte();
				
				// Initial frame
				t.frame = in.readByte();
				
				// Two unused bytes
				in.readByte();
				in.readByte();
				
				t.frameWidth = (byte)(t.frameWidth + t.frameWidth);
								
				tiles[i] = t;
			}
			
			Game.log("Loading Collision Info");
			minYSolid = in.readShort();
			minY = in.readShort();
			
			// Double the stored values
			minYSolid +=minYSolid;
			minY += minY;
			
			solidCount = in.readShort();
			solids = new Hitbox[solidCount];
			
			for(i=0; i < solidCount; i++){
				Hitbox solid = new Hitbox();
				solid.x = in.readShort();
				solid.y = in.readShort();
				solid.w = in.readShort();
				solid.h = in.readShort();
				
				// Double the stored values
				solid.x += solid.x;
				solid.y += solid.y;
				solid.w += solid.w;
				solid.h += solid.h;
				
				solids[i] = solid;
			}
			
			// 64 pixel grid
			tileCols = (short)(mapWidth/64);
			tileRows = (short)(mapHeight/64);
			
			// Load Tile Set Resources
			Game.log("Loading Tile Gfx");
			// Sheets must be loaded before the tile pass below, because setGrid does nothing while
			// a sheet has no image.
			tileSheets = new TileSheet[tileSheetCount];
			for(b=0; b < tileSheetCount; b++){
				tileSheets[b] = new TileSheet();
				tileSheets[b].loadImage("/lvl"+levelNumber + "/"+b+".png");
			}
			
			Game.log("Set Tile Info");
			for(i=0; i < tileCount; i++){
				t = tiles[i];
				
				if(t != null){
					if(t.frameCount > 1) {
						if(tileSheets[t.sheet] == null)
							continue;
						// Splits the sheet into frameCount equal columns, so setTileState's cols-1
						// is this tile's last frame.
						tileSheets[t.sheet].setGrid(t.frameCount, (byte)1);
					
						// Modes 0, 4 and 5 become 1, which render treats as not animating; 6 and 7
						// become 2 and 8 to 10 become 3, the number of 50 ms ticks per frame.
						// Other values are kept as they are.
						switch(t.animMode){
						case 0:
							t.animMode = 1;
							break;
						case 4:
						case 5:
							t.animMode = 1;
							break;
						case 6:
						case 7:
							t.animMode = 2;
							break;
						case 8:
						case 9:
						case 10:
							t.animMode = 3;
							break;
						}
						
						t.frameTimer = t.animMode;
					}
					
					// Set Tile Specific info
					switch(t.type){
					case 6:
						// The spawn is the tile's bottom-left corner, and the marker tile itself
						// is hidden.
						spawnX = t.x;
						spawnY = (short)(t.y + t.height);
						t.visible = false;
						break;
					
					case 99:
						t.visible = false;
						break;
						
					case 16:
						// Create FX
						checkpointTile = i;
			
						// Adds an effect centred over the checkpoint, 8 pixels above the tile's
						// height.
						Game.effects.add((byte)1, (byte)1, (byte)15, (short)(t.x + 15), (short)(t.y - 8 - t.height), null);
						
						
						break;
					
					case 17:
						// Create FX
						Game.effects.add((byte)1, (byte)1, (byte)16, (short)(t.x + t.width/t.frameCount/2), (short)(t.y + t.height), tileSheets[t.sheet]);
						// No Longer Visible
						t.visible = false;
						break;
					}
				}
			}
		} catch (Exception e) {
			Game.showError(e.getMessage());
		} finally {
			if(in != null)
				in.close();
		}
		
		Game.log("Level Loaded");
	}
	
	

	
	public final void render(Graphics g){
		// Sets animate for at most one render call per 50 ms, so animation speed does not follow
		// the frame rate.
		if(nextFrameTime < Game.now()) {
			animate = true;
			nextFrameTime = Game.now() + 50;
		} else {
			animate = false;
		}
		
		int dx = 0;
		int dy = 0;
		
		// for drawing to screen
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		
		int row;
		int col;
		int index;
		int colAdjusted;
		int tile;
		Tile t;
		
		// Visits every 64-pixel cell the screen touches. Example: camera.x 600 on a 176-pixel
		// screen gives columns 9 to 12.
		for(row=camera.y/64; row <= (camera.y + Game.screenHeight)/64; row++){
			for(col=camera.x/64; col <= (camera.x + Game.screenWidth)/64; col++){
				// Calculate data index
				colAdjusted = col;
				// Columns past the right edge wrap once to the left. With tileCols 10, column 10
				// reads column 0.
				if(colAdjusted >= tileCols)
					colAdjusted -= tileCols;
				
				index = row * tileCols + colAdjusted;
				if(index < tileCols*tileRows) {
					t = tiles[index];

					if (t.visible) {
						// Update Animation
						if(t.animMode != 1){
							if(animate) {
								t.frameTimer--;
								if (t.frameTimer < 1) {
									t.frameTimer = t.animMode;
									t.frame++;
									
									// Exception for the checkpoint tile
									if(checkpointTile == index && levelIndex == 0)
										t.frame %= (t.frameCount-1);
									else
										t.frame %= t.frameCount;
								}
							}
						}
						
						if (index < 0)
							continue;

						dx = t.x - camera.x;
						dy = t.y - camera.y;

						// Clip to the current animation frame
						if(t.frameCount > 1){
							// The sheet is shifted left by frame*frameWidth and clipped to one
							// frame, so only that frame's strip is shown; the clip is then reset
							// to the full screen.
							g.setClip(dx, dy, t.frameWidth, t.height);
							g.drawImage(tileSheets[t.sheet].image, dx - t.frame*t.frameWidth, dy, 0);
							g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
						} else {
							g.drawImage(tileSheets[t.sheet].image, dx - t.frame*t.frameWidth, dy, 0);	
						}
					}
				}
			}
		}
		
		// Draw special tiles directly
		for(tile=tileCols*tileRows; tile < tileCount; tile++) {
			t = tiles[tile];

			if (t.visible) {
				// Update Animation
				if(t.animMode != 1){
					if(animate) {
						t.frameTimer--;
						if (t.frameTimer < 1) {
							t.frameTimer = t.animMode;
							t.frame++;
							
							// Exception for the checkpoint tile
							if(checkpointTile == tile && levelIndex == 0)
								t.frame %= (t.frameCount-1);
							else
								t.frame %= t.frameCount;
						}
					}
				}
				
				if (tile < 0)
					continue;

				dx = t.x - camera.x;
				dy = t.y - camera.y;

				if(t.frameCount > 1){
					g.setClip(dx, dy, t.frameWidth, t.height);
					// Frames are mapped to strips: 0 and 3 show strip 0, 1 and 2 show strip 1, and
					// 4 shows strip 4, so the four-step cycle 0,1,2,3 shows 0,1,1,0.
					switch(t.frame) {
					default:
						g.drawImage(tileSheets[t.sheet].image, dx - t.frame*t.frameWidth, dy, 0);
						break;
					case 0:
					case 3:
						g.drawImage(tileSheets[t.sheet].image, dx - 0*t.frameWidth, dy, 0);
						break;
					case 1:
					case 2:
						g.drawImage(tileSheets[t.sheet].image, dx - 1*t.frameWidth, dy, 0);
						break;
					
					case 4:
						g.drawImage(tileSheets[t.sheet].image, dx - 4*t.frameWidth, dy, 0);
						break;
					}
					g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
				} else {
					g.drawImage(tileSheets[t.sheet].image, dx - t.frame*t.frameWidth, dy, 0);	
				}
			}
		}
		
	}
	
	/**
	 * Only checks the map edges, with minY as the top; both far edges count as inside.
	 */
	public final boolean isInBounds(short x, short y) {
		if (y < minY)
			return false;
		if (y > mapHeight)
			return false;
		if (x <0)
			return false;
		if (x > mapWidth)
			return false;

		return true;
	}
	
	/**
	 * Like isInBounds but with minYSolid as the top, and also rejects any point inside a solid box
	 * unless ignoreSolids is non-zero.
	 */
	public final boolean isWalkable(short x, short y) {
		if (y < minYSolid)
			return false;
		if (y > mapHeight)
			return false;
		if (x <0)
			return false;
		if (x > mapWidth)
			return false;
		
		// Solid boxes are tested unless ignoreSolids is set.
		if(ignoreSolids == 0) {
			int i;
			for(i=0; i < solids.length; i++) {
				if (solids[i].contains(x, y))
					return false;
			}
		}
		
		return true;
	}
	
	public final boolean isOnScreen(short x, short y, byte radius) {
		return this.camera.overlaps(x, y, radius, radius);
	}
	
	public final short toLocalX(short x){
		return (short)(x - camera.x);
	}
	
	public final Point toLocalPoint(short x, short y) {
		Point p = new Point();
		p.x = (short) (x - camera.x);
		p.y = (short) (y - camera.y);
		return p;
	}
	
	/**
	 * Horizontal movement has a dead zone: the camera only moves when it is more than speed pixels
	 * from the target, and then stops at the edge of that band. Example: target 100, speed 8,
	 * camera.x 80 gives 92. Vertical movement snaps straight to the target.
	 */
	public final void followCamera(short x, short y, short speed){
		short targetCameraX = (short)(x - Game.focusX);
		short targetCameraY = (short)(y - Game.focusY);
		
		
		// DEFAULT CAMERA MODE
			
		// HORIZONTAL SCROLLING
		switch(followMode){
			case 1:
				// FOLLOW WITH OFFSET
				
				// Special case for camera offset
				// from the original position
				targetCameraX -= followOffsetX;
				
				// Horizontal tracking
				if(camera.x < targetCameraX - speed)
					camera.x = (short)(targetCameraX - speed);
				else if(camera.x > targetCameraX + speed)
					camera.x = (short)(targetCameraX + speed);
				
				camera.y = targetCameraY;
				break;
			default:
				// Horizontal tracking
				if(camera.x < targetCameraX - speed)
					camera.x = (short)(targetCameraX - speed);
				else if(camera.x > targetCameraX + speed)
					camera.x = (short)(targetCameraX + speed);
				
				camera.y = targetCameraY;
				break;
		}
		
		// ALL SCROLLING ACTIONS MUST END WITH SAFETY CLAMP
		clampCamera();
	}
	
	/**
	 * Each upper clamp runs after its lower clamp, so if the map is smaller than the screen the
	 * camera is set to map size minus screen size.
	 */
	private void clampCamera(){
		// Vertical clamp
		if(camera.y < cameraMinY)
			camera.y = cameraMinY;
		if (camera.y > mapHeight - Game.screenHeight)
			camera.y = (short)(mapHeight - Game.screenHeight);
		// Horizontal clamp
		if (camera.x < 0)
			camera.x = 0;
		if (camera.x > mapWidth - Game.screenWidth)
			camera.x = (short)(mapWidth - Game.screenWidth);
	}
	
	/**
	 * Sets animMode and frameTimer to state. State 1 stops render from advancing the tile and
	 * shows the last column of its sheet.
	 */
	public final void setTileState(short tile, byte state) {
		this.tiles[tile].animMode = state;
		this.tiles[tile].frameTimer = state;
		if(state == 1)
			this.tiles[tile].frame = (byte)(tileSheets[tiles[tile].sheet].cols-1);
	}
}
