package com.zalmerix.games.xg2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Basic game sprite
 */
class Sprite {
	/** Gamecontext */
	protected GameContext game;

	/** Resources object */
	protected Resources  resources;

	/** Standard graphics paint object */
	protected Paint      paint;

	/** Graphics image object */
	protected Bitmap     image;

	/** Is updated */
	protected boolean    active;
	
	/** Hidden flag */
	protected boolean    hidden;

	/** (int) Current frame animation */
	protected int        frame;

	/** x coordinate */
	protected int        x = 0;

	/** y coordinate */
	protected int        y = 0;

	/** x change rate */
	protected int        dx = 0;

	/** y change rate */
	protected int        dy = 0;

	// half size
	protected int        halfWidth;
	protected int        halfHeight;
	protected int        width;
	protected int        height;
	
	/**
	 * type and variant are saved and restored along with the rest of the state.
	 */
	public int type, variant;
	
	/**
	 * Constructor
	 * @param g game context
	 */
	public Sprite(GameContext g) {
		this.game    = g;
		this.paint   = g.blackPaint;
		this.resources = g.resources;
		this.active  = false;
		this.hidden = false;
	}
	
	/**
	 * reset sprite and ditch unneeded parts
	 */
	public void release() {
	}
	
	/**
	 * Update the sprite in its position while active
	 */
	public void update() {
		// Moves by dx,dy once per update. Inactive sprites stay put.
		if (this.active) {
			this.x += this.dx;
			this.y += this.dy;
		}
	}
	
	public final void setImage(Bitmap newImage) {
		this.image = newImage;
		this.computeSize();
	}
	
	/**
	 * Check if the sprite is on-screen
	 */
	public final boolean isOnScreen() {
		// Bounds are inclusive and test the centre, so a sprite half past an edge still counts as
		// on screen.
		return this.x <= this.game.width && this.x >= 0 && this.y <= this.game.height && this.y >= 0;
	}
	
	/**
	 * Draw sprite in position
	 * @param c Canvas reference
	 */
	public void draw(Canvas c) {
		if (this.active && this.isOnScreen() && this.image != null)
		{
			int x1 = this.x - this.halfWidth;
			int y1 = this.y - this.halfHeight;
			// The bitmap is a vertical strip of frames. The clip shows one cell, and the strip is
			// shifted up by height*frame. For example, height 30 and frame 2 draws from y1-60.
			c.clipRect(x1, y1, x1 + this.width, y1 + this.height, Region.Op.REPLACE);
			c.drawBitmap(this.image, x1, y1 - (this.height * this.frame), this.paint);
		}
	}
	
	public void reset() {
		this.active = false;
	}
	
	/**
	 * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap.
	 */
	protected final Bitmap loadBitmap(int resid) {
		Drawable drawable = this.game.resources.getDrawable(resid);
		
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		
		return ret;
	}		
	
	/**
	 * Field order must mirror writeState exactly. The version int is read and ignored.
	 */
	public void readState(ObjectInputStream stream) throws IOException {
		stream.readInt(); // version
		this.y = stream.readInt();
		this.x = stream.readInt();
		this.dx = stream.readInt();
		this.dy = stream.readInt();
		this.halfWidth = stream.readInt();
		this.halfHeight = stream.readInt();
		this.width = stream.readInt();
		this.height = stream.readInt();
		this.frame = stream.readInt();
		this.active = stream.readBoolean();
		this.hidden = stream.readBoolean();
		this.variant = stream.readInt();
		this.type = stream.readInt();		
	}
	
	public void writeState(ObjectOutputStream stream) throws IOException {
		// readState does not check this version, so any added field must change both methods
		// together.
		stream.writeInt(1); // version
		stream.writeInt(this.y);
		stream.writeInt(this.x);
		stream.writeInt(this.dx);
		stream.writeInt(this.dy);
		stream.writeInt(this.halfWidth);
		stream.writeInt(this.halfHeight);
		stream.writeInt(this.width);
		stream.writeInt(this.height);
		stream.writeInt(this.frame);
		stream.writeBoolean(this.active);
		stream.writeBoolean(this.hidden);
		stream.writeInt(this.variant);
		stream.writeInt(this.type);
	}	
	
	/**
	 * Collision detection between objects, less than 16 pixels apart on both axes
	 * @param other other sprite
	 * @return true if collision, else false
	 */
	protected boolean collidesWith(Sprite other) {
		// Square test: centres under 16 pixels apart on both axes. Offsets 15,15 hit, while 16,0
		// misses.
		int x = this.x - other.x;
		if (x < 0) x *= -1;
		if (x < 16) {
			int y = this.y - other.y;
			if (y < 0) y *= -1;
			if (y < 16) return true;
		}
		
		return false;
	}

	protected void computeSize() {
		// Requires image to be set. Halves round down, so a 31-pixel image gets a half of 15.
		this.height    = this.image.getHeight();
		this.width     = this.image.getWidth();
		this.halfWidth  = this.width /2;
		this.halfHeight = this.height/ 2;
	}
}
