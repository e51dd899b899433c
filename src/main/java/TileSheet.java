/*
 * Holds one image as a grid of equal-sized frames and draws single frames by clipping. The frame
 * size comes either from loadImage's width rule or from setGrid, which divides the image by a
 * given number of columns and rows. Both load methods read the resource bytes first and fall back
 * to loading by name when no bytes are returned.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet {
	public byte cols = 1;
	public byte rows = 1;
	public short frameWidth;
	public short frameHeight;
	public Image image = null;
	
	
	public final void release()
	{
		image = null;
	}
	
	/**
	 * Returns false and reports the error if the image cannot be created; on success the image is
	 * split into objcols by objrows frames.
	 */
	public final boolean loadSheet(String name, int objcols, int objrows)
	{
		if (image != null)
		{
			image = null;
			System.gc();
		}
		
		try{ 
			byte[] buff = ResourceLoader.readBytes(name);
			if(buff != null && buff.length > 0)
				image = Image.createImage(buff, 0, buff.length);
			else
				image = Image.createImage(name);
		}
		catch(IOException e){
			Game.showError("Failed to load image: " + name + " : " + e.getMessage());
			return false;
		}
		setGrid((byte)objcols, (byte)objrows);
		return true;
	}
	
	public final boolean loadImage(String name)
	{
		if (image != null)
		{
			image = null;
			System.gc();
		}
		
		try{	
			byte[] buff = ResourceLoader.readBytes(name);
			if(buff != null && buff.length > 0)
				image = Image.createImage(buff, 0, buff.length);
			else
				image = Image.createImage(name);
		}
		catch(IOException e){
			Game.showError("Failed to load image: " + name + " : " + e.getMessage());
			return false;
		}
		
		// Images wider than 255 pixels are treated as 64-pixel columns, so a width of 320 gives 5
		// columns; narrower images are one frame.
		if(image.getWidth() > 255)
			frameWidth = 64;
		else
			frameWidth = (short) image.getWidth();
		
		cols = (byte)(image.getWidth()/frameWidth);
		frameHeight = (short) image.getHeight();
		
		return true;
	}
	
	public final void setGrid(byte objcols, byte objrows) {
		if(image != null) {
			this.cols = objcols;
			this.rows = objrows;
			frameWidth = (short) (image.getWidth()/cols);
			frameHeight = (short) (image.getHeight()/rows);
		}
	}
	
	public final boolean drawFrame(Graphics g, int x, int y, int col, int row, boolean centered)
	{
		// When centred, x is the frame's horizontal centre and y is its bottom edge.
		if(centered) {
			x -= frameWidth/2;
			y -= frameHeight;
		}
		// Clip to a single frame
		g.setClip(x, y, frameWidth, frameHeight);
		x -= col*frameWidth;
		y -= row*frameHeight;
		g.drawImage(image, x, y, 0);
		
		return true;
	}
	
	public final boolean draw(Graphics g, int x, int y)
	{
		g.drawImage(image, x, y, 0);
		
		return true;
	}
}
