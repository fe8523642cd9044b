/*
 * Frame-stepped sprite. While active, each update moves it by dx/dy and advances frameIndex, then
 * wraps the index or stops it at frameCount. draw renders it only when it is active and on screen,
 * using Sprite's own draw. writeState appends looping, active2 and frameCount after Sprite's
 * state, and readState must read them back in that same order.
 */
package com.zalmerix.games.shmup;

import android.graphics.Canvas;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sprite that steps through frameCount frames and moves by dx/dy each update. A non-looping one
 * goes inactive when the index reaches frameCount. deactivate clears active, as Sprite's does.
 */
class AnimatedSprite extends
        Sprite
{
    protected int     frameCount;
    protected boolean active2;
    protected boolean looping;

    public AnimatedSprite(final GameContext context,
            final int frameCount,
            final int height,
            final int width,
            final boolean looping)
    {
        super(context);
        this.frameCount = frameCount;
        this.height = height;
        this.width = width;
        this.frameIndex = 0;
        this.active2 = true;
        this.looping = looping;
    }

    @Override
    public void update()
    {
        if (this.active)
        {
            this.x += this.dx;
            this.y += this.dy;

            // Example with frameCount 4: index 3 becomes 4. A looping sprite then wraps to 0
            // below, while a non-looping one goes inactive and stays at 4.
            this.frameIndex++;

            if (this.frameIndex == this.frameCount)
            {
                if (!this.looping)
                {
                    this.active = false;
                }
            }

            // A looping sprite keeps frameIndex within 0..frameCount - 1, wrapping at both ends; a
            // finished non-looping one stays at frameCount, so isFinished reports it.
            if (this.looping && this.frameIndex > this.frameCount - 1)
            {
                this.frameIndex = 0;
            } else if (this.frameIndex < 0)
            {
                this.frameIndex = this.frameCount - 1;
            }
        }
    }

    @Override
    public void draw(final Canvas c)
    {
        if (!this.active)
        {
            return;
        }

        if (this.isOnScreen())
        {
            super.draw(c);
        }
    }

    @Override
    public void readState(final ObjectInputStream stream) throws IOException
    {
        // The order must mirror writeState exactly, because a swap would shift every later value
        // in the stream.
        super.readState(stream);
        this.looping = stream.readBoolean();
        this.active2 = stream.readBoolean();
        this.frameCount = stream.readInt();
    }

    @Override
    public void writeState(final ObjectOutputStream stream) throws IOException
    {
        super.writeState(stream);
        stream.writeBoolean(this.looping);
        stream.writeBoolean(this.active2);
        stream.writeInt(this.frameCount);
    }

    /**
     * This is true only for a non-looping sprite that update has left at frameCount.
     */
    public final boolean isFinished()
    {
        return this.frameIndex == this.frameCount && !this.looping;
    }

    @Override
    protected final void computeSize()
    {
        // These are integer halves, so a width of 33 gives a halfWidth of 16.
        this.halfWidth = this.width / 2;
        this.halfHeight = this.height / 2;
    }

    @Override
    public void deactivate()
    {
        super.deactivate();
        // The index goes back to 0, so a reset sprite no longer reports finished and starts again
        // from its first frame.
        this.frameIndex = 0;
        this.active2 = false;
    }
}
