/*
 * Plays an explosion from a vertical strip of frames: update steps frameIndex forward while
 * active, and once the inherited isFinished() ends that run, it holds until draw has counted
 * fadeTimer down, then steps back to frame 0 and sets finished. setFrame swaps in one of three
 * preloaded strips and restarts playback through deactivate.
 */
package com.zalmerix.games.shmup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Region;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A Sprite model of an explosion.
 *
 */
final class Explosion extends AnimatedSprite
{
	Bitmap		frame1	= loadBitmap(R.drawable.c1);
	Bitmap		frame2	= loadBitmap(R.drawable.c2);
	Bitmap		frame3	= loadBitmap(R.drawable.c4);
	/**
	 * Counted down once per draw while inactive; deactivate sets it to 175.
	 */
	private int	fadeTimer;
	public boolean	finished	= false;

	/**
	 * Initialize a new explosion object.
	 *
	 * @param context The GameContext used to draw / move the explosion.
	 */
	public Explosion(final GameContext context)
	{
		super(context, 3, 138, 246, false);

		this.dx = 0;
		this.dy = 0;
	}

	@Override
	public final void update()
	{
		if (!this.finished)
		{
			if (this.isFinished())
				this.active = false;

			if (this.active)
				this.frameIndex++;
			else
			{
				// fadeTimer drops in draw, not here, so the hold lasts 175 draw calls rather than
				// 175 updates.
				if (this.fadeTimer <= 0)
					this.frameIndex--;

				if (this.frameIndex <= 0)
					this.finished = true;
			}
		}
	}

	public final void setFrame(final int art)
	{
		this.deactivate();

		switch (art)
		{
			case R.drawable.c1:
				this.setBitmap(this.frame1);
				break;
			case R.drawable.c2:
				this.setBitmap(this.frame2);
				break;
			case R.drawable.c4:
				this.setBitmap(this.frame3);
				break;
		}
	}

	@Override
	public final void draw(final Canvas canvas)
	{
		if (this.bitmap != null && !this.finished)
		{
			if (!this.active)
				this.fadeTimer--;

			// center explosion on x,y of object that exploded
			final int left = this.x - this.halfWidth;
			final int top = this.y - this.halfHeight;

			// clip to the current frame of the vertical strip
			canvas.clipRect(left, top, left + this.width, top + this.height, Region.Op.REPLACE);

			// Example: with frameIndex 2 the strip's top sits two frame heights above the box, so
			// its third frame fills the clip.
			canvas.drawBitmap(this.bitmap, left, top - this.frameIndex * this.height, this.paint);
		}
	}

	@Override
	public final void readState(final ObjectInputStream input) throws IOException
	{
		super.readState(input);
		// setFrame also runs deactivate, so the restored explosion restarts its fade and active
		// state; an extraB matching none of the three art ids keeps the current bitmap.
		this.setFrame(this.extraB);
	}

	@Override
	public final void deactivate()
	{
		this.fadeTimer = 175;
		this.finished = false;
		this.active = true;
		this.x = this.context.screenWidth / 2;
		this.y = this.context.screenHeight / 2;
	}
}
