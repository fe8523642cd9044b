/*
 * Enemy sprite that holds per-enemy movement and animation counters on top of AnimatedSprite. Each
 * update maps its frame counter onto the sprite's frame index, and it saves and restores its own
 * fields after the base sprite state.
 */
package com.zalmerix.games.shmup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

final class Enemy extends AnimatedSprite {
	public Enemy(GameContext context, int slot) {
		super(context, 16, 32, 32, true);
		this.slot = slot;
		this.leader = -1;
	}

	public int delay;
	public int leader;
	public int stepTimer;
	public int route;
	public boolean entering;
	public int slot;

	public int step;

	public int frame;

	@Override
	public final void update() {
		// frame runs one ahead of frameIndex: frame 3 selects frameIndex 2, while frame 0 or any
		// negative frame gives -1.
		this.frameIndex = frame - 1;
		if (frameIndex < 0) {
			frameIndex = -1;
		}
		super.update();
	}

	@Override
	public final void readState(ObjectInputStream pIn) throws IOException {
		super.readState(pIn);
		// Fields are read in exactly the order writeState writes them after the base state;
		// reordering either side shifts every later value.
		entering = pIn.readBoolean();
		delay = pIn.readInt();
		slot = pIn.readInt();
		route = pIn.readInt();
		step = pIn.readInt();
		stepTimer = pIn.readInt();
		frame = pIn.readInt();
		extraA = pIn.readInt();
		extraB = pIn.readInt();
	}

	@Override
	public final void writeState(ObjectOutputStream pOut) throws IOException {
		super.writeState(pOut);
		pOut.writeBoolean(entering);
		pOut.writeInt(delay);
		pOut.writeInt(slot);
		pOut.writeInt(route);
		pOut.writeInt(step);
		pOut.writeInt(stepTimer);
		pOut.writeInt(frame);
		pOut.writeInt(extraA);
		pOut.writeInt(extraB);
	}
}
