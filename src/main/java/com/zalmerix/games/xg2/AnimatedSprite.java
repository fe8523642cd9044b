package com.zalmerix.games.xg2;

import android.graphics.Canvas;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <code>AnimatedSprite</code> implements a <code>Sprite</code> that handles frame by frame
 * animation.
 *
 */
class AnimatedSprite extends Sprite {

	/** Frame count. */
	protected int frameCount;

	/** True if visible. */
	protected boolean visible;

	/** True if animation is looping. */
	protected boolean looping;

	/**
	 * Constructor. Initializes all fields.
	 *
	 * @param game Current game context.
	 * @param frameCount Frame count.
	 * @param tall Height of single frame.
	 * @param wide Width of single frame.
	 * @param looping True if animation is looping.
	 */
	public AnimatedSprite(GameContext game, int frameCount, int tall, int wide,
						  boolean looping) {
		super(game);
		this.frameCount = frameCount;
		height = tall;
		width = wide;
		frame = 0;
		visible = true;
		this.looping = looping;
	}

	/**
	 * Updates animation frame.
	 */
	@Override
	public void update() {
		if (active) {
			// Moves by dx, dy and advances one frame per update, only while active.
			x += dx;
			y += dy;
			frame++;
			// A non-looping animation deactivates on reaching frameCount and stays there, so
			// isFinished reports it; a looping one wraps to 0, so a count of 4 shows frames 0..3.
			if (frame == frameCount && !looping) {
				active = false;
			}
			if (looping && frame > frameCount - 1) {
				frame = 0;
			} else if (frame < 0) {
				frame = frameCount - 1;
			}
		}
	}

	/**
	 * Draws current animation frame.
	 * @param canvas Canvas instance to draw on.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (active && isOnScreen()) {
			super.draw(canvas);
		}
	}

	/**
	 * Reads animated sprite state from stream.
	 * @param stream Object input stream.
	 * @throws IOException On IO error.
	 */
	@Override
	public void readState(ObjectInputStream stream) throws IOException {
		// Reads must follow writeState's order: base fields, looping, visible, frameCount.
		super.readState(stream);
		looping = stream.readBoolean();
		visible = stream.readBoolean();
		frameCount = stream.readInt();
	}

	/**
	 * Writes animated sprite state to stream.
	 * @param stream Object output stream.
	 */
	@Override
	public void writeState(ObjectOutputStream stream) throws IOException {
		super.writeState(stream);
		stream.writeBoolean(looping);
		stream.writeBoolean(visible);
		stream.writeInt(frameCount);
	}

	/**
	 * Returns true if end frame reached.
	 * @return True if animation finished.
	 */
	public final boolean isFinished() {
		return (frame == frameCount && !looping);
	}

	/** Computes sprite half width and half height. */
	@Override
	protected final void computeSize() {
		// Integer halves: a 33 px frame gives 16.
		halfWidth = width/2;
		halfHeight = height/2;
	}

	/** Resets animation. */
	@Override
	public void reset() {
		super.reset();
		frame = 0;
		visible = false;
	}
}
