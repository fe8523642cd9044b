/*
 * Three-frame sprite for the boss's cannons. reset centres it and makes it active. update advances
 * one frame per call until AnimatedSprite reports the animation finished, then holds it inactive.
 * Once draw has counted the decay timer down, update steps the frames back and marks the sprite
 * destroyed at frame 0. draw clips to one cell of a vertically stacked strip and paints nothing
 * once destroyed, and setImage(int) and readState choose one of three preloaded bitmaps by
 * drawable id.
 */
package com.zalmerix.games.xg2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Region;

import com.zalmerix.games.shmup.R;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The boss's cannons, shown once it dies: they play their frames forward, then wind back and
 * disappear once inactive.
 */
final class BossCannons extends AnimatedSprite
{
	Bitmap fullImage, halfImage, brokenImage;
	public boolean destroyed;
	/**
	 * Set to 175 by reset and decremented only in draw while inactive, so it counts drawn frames,
	 * not updates.
	 */
	private int decayTimer;

	public BossCannons(GameContext game)
	{
		super(game, 3, 138, 246, false);
		
		this.destroyed = false;
		this.fullImage = loadBitmap(R.drawable.c1);
		this.halfImage = loadBitmap(R.drawable.c2);
		this.brokenImage = loadBitmap(R.drawable.c4);
		// Both velocity parts are zero, so the cannons hold the centre position that reset gives
		// them.
		dx = 0;
		dy = 0;
	}

	/**
	 * reset() runs first, so a new image restarts active at screen centre. Ids other than c1, c2
	 * and c4 keep the current image.
	 */
	public final void setImage(int drawableId)
	{
		this.reset();

		switch (drawableId)
		{
			case R.drawable.c1:
				setImage(this.fullImage);
				break;
     
			case R.drawable.c2:
				setImage(this.halfImage);
				break;
        
			case R.drawable.c4:
				setImage(this.brokenImage);
				break;
		}
	}

	@Override
	public final void draw(Canvas canvas)
	{
		// destroyed is cleared only by reset, so a destroyed sprite stays hidden until setImage or
		// reset runs again.
		if (image == null || this.destroyed == true)
			return;

		// The decay timer counts down in draw, so the wait is 175 drawn frames.
		if (active == false)
			decayTimer--;

		int xp = x - halfWidth;
		int yp = y - halfHeight;
		// Frames are stacked vertically. The clip shows one cell, and the bitmap is shifted up by
		// frame * height.
		canvas.clipRect(xp, yp, xp + width, yp + height, Region.Op.REPLACE);
		// For example, frame 2 shifts the bitmap up by two cell heights, so the third cell fills
		// the clip.
		canvas.drawBitmap(image, xp, yp - (frame * height), paint);
	}

	@Override
	public final void readState(ObjectInputStream ois) throws IOException
	{
		super.readState(ois);
		// type is taken as the drawable id to restore the bitmap.
		setImage(type);
	}

	@Override
	public final void update()
	{
		if (this.destroyed)
			return;

		// After the last frame, the picture stops. Once decay ends it plays backward and is
		// destroyed at frame 0.
		if (this.isFinished())
			active = false;

		if (active)
			frame++;
		else
		{
			// While decay has not finished, the frame holds still and the isFinished check above
			// keeps active false.
			if (decayTimer <= 0)
				frame--;

			// This is checked on every inactive update, so a sprite made inactive at frame 0 is
			// destroyed at once without waiting for the timer.
			if (frame <= 0)
				destroyed = true;
		}
	}

	@Override
	public final void reset()
	{
		decayTimer = 175;
		destroyed = false;
		active = true;
		// Centre of the game area, using the integer halves of width and height.
		x = game.width / 2;
		y = game.height / 2;
	}
}
