package com.zalmerix.games.xg2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A group/series of sprites that share the same update, creation and collision detection mechanics
 */
class SpriteGroup {
	/** Reference to game objects */
	protected GameContext game;
	
	/** Resources elements */
	protected Resources  resources;
	
	/** Paint for drawing */
	protected Paint      paint;
	
	/** Sprites in a group */
	protected Sprite[]   sprites;
	
	/** Size of the sprite array (number of total) */
	protected int        capacity;
	
	/** Counts all the sprites active of the total */
	protected int  activeCount;

	/**
	 * Initialize the group of sprites of a certain fixed length
	 * @param g game context reference
	 * @param length number of sprites bundled
	 */
	public SpriteGroup(GameContext g, int length) {
		this.game       = g;
		this.paint      = g.blackPaint;
		this.resources  = g.resources;
		this.capacity   = length;
		this.activeCount = 0;
		
		// Runs before subclass constructors finish, so their fields are not yet assigned. It must
		// fill sprites up to capacity.
		this.allocate();
	}
	/**
	 * Allocate as referenced by sub classes, create all the sprite objects
	 */
	protected void allocate() {

	}

	/**
	 * Draw all the sprites in the group on the canvas
	 * @param c canvas object 
	 */
	protected void drawAll(Canvas c) {
		// Every slot up to capacity must hold a sprite. A null slot throws here and in the other
		// loops.
		for (int i = 0; i < this.capacity; ++i) {
			Sprite obj = this.sprites[i];
			if (obj.active && obj.isOnScreen()) obj.draw(c);
		}
	}
	
	/**
	 * Read the state of the sprite
	 */
	protected void readState(ObjectInputStream stream) throws IOException {
		// A failure in one sprite goes to the caller, since the later ones would be read out of
		// step.
		stream.readInt(); // version
		
		for (int i = 0; i < this.capacity; ++i) {
			try {
				this.sprites[i].readState(stream);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}
	
	/**
	 * Write the state of the sprite
	 */
	protected void writeState(ObjectOutputStream stream) throws IOException {
		// Group version, then capacity sprite records. readState expects the same count.
		stream.writeInt(1);
		
		for (int i = 0; i < this.capacity; ++i) {
			this.sprites[i].writeState(stream);
		}
	}	
	
	/**
	 * Reset all the sprites in the group to inactive
	 */
	protected void resetAll() {
		for (int i = 0; i < this.capacity; ++i) {
			this.sprites[i].reset();
		}	
	}

	/**
	 * Update all the sprites in terms of movement
	 */
	protected void updateAll() {
		Sprite o;
		// Counts sprites active at the start of this frame, including ones that deactivate during
		// their own update.
		this.activeCount = 0;
		
		for (int i = 0; i < this.capacity; ++i) {
			o = this.sprites[i];
			if (o.active) {
				++this.activeCount;
				o.update();
			}
		}
	}

	/**
	 * Remove collision by comparing positions
	 * @param other other sprite to compare position with
	 * @return null if no collision else the removed sprite reference
	 */
	protected final Sprite removeCollision(Sprite other) {
		// Only the first colliding sprite is removed per call, and it is deactivated even if
		// collidesWith already did so.
		Sprite obj;
		for (int i = 0; i < this.capacity; ++i) {
			obj = this.sprites[i];
			if (obj.active && other.active && obj.collidesWith(other)) {
				obj.active = false;
				return obj;
			}
		}
		return null;
	}
	
	/**
	 * Find the first unused instance of a sprite and return it.
	 * If every sprite is in use, the last one is returned unchanged.
	 * @param xp coordinate x
	 * @param yp coordinate y
	 * @param xd direction x
	 * @param yd direction y
	 */
	protected Sprite acquire(int xp, int yp, int xd, int yd) {
		// With no free slot, the last sprite is returned still active and unchanged. With capacity
		// 0 the result is null.
		Sprite obj = null;
		for (int i = 0; i < this.capacity; ++i) {
			obj = this.sprites[i];
			if (!obj.active) {
				// reset runs before positioning, so a subclass reset cannot overwrite the new
				// coordinates.
				obj.reset();
				obj.x  = xp;
				obj.y  = yp;
				obj.dx = xd;
				obj.dy = yd;
				obj.active = true;
				return obj;
			}
		}
		return obj;
	}
	
	public final Bitmap loadBitmap(int resid) {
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
	 * Release all sprites in the group
	 */
	public void releaseAll() {
		// Delegates to each sprite. The base Sprite.release does nothing.
		for (int i = 0; i < this.capacity; ++i) {
			this.sprites[i].release();
		}
	}	
}
