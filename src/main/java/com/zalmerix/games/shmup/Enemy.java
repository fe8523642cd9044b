package com.zalmerix.games.shmup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

final class Enemy extends AnimatedSprite {
	public Enemy(GameContext context, int pathToFollow) {
		super(context, 16, 32, 32, true);
		this.pathToFollow = pathToFollow;
		this.pathStep = -1;
	}

	public int level;
	public int pathStep;
	public int fireDelay;
	public int shotTimer;
	public boolean alive;
	public int pathToFollow;

	public int moveTimer;

	public int frame;

	@Override
	public final void update() {
		// frame counts from one; frame 3 draws frameIndex 2, and frame 0 or less gives -1.
		this.frameIndex = frame - 1;
		if (frameIndex < 0) {
			frameIndex = -1;
		}
		super.update();
	}

	@Override
	public final void readState(ObjectInputStream pIn) throws IOException {
		// Must read fields in exactly the order writeState writes them; extraA and extraB are read
		// here again after the base class.
		super.readState(pIn);
		alive = pIn.readBoolean();
		level = pIn.readInt();
		pathToFollow = pIn.readInt();
		shotTimer = pIn.readInt();
		moveTimer = pIn.readInt();
		fireDelay = pIn.readInt();
		frame = pIn.readInt();
		extraA = pIn.readInt();
		extraB = pIn.readInt();
	}

	@Override
	public final void writeState(ObjectOutputStream pOut) throws IOException {
		super.writeState(pOut);
		pOut.writeBoolean(alive);
		pOut.writeInt(level);
		pOut.writeInt(pathToFollow);
		pOut.writeInt(shotTimer);
		pOut.writeInt(moveTimer);
		pOut.writeInt(fireDelay);
		pOut.writeInt(frame);
		pOut.writeInt(extraA);
		pOut.writeInt(extraB);
	}
}
