/*
 * Torpedo sprite of fixed 5 x 19 size that moves by the base update and turns itself off once it
 * leaves the top or either side of the screen.
 */
package com.zalmerix.games.shmup;

final class PlayerTorpedo extends Sprite
{
	public PlayerTorpedo(final GameContext context)
	{
		super(context);
		this.height = 19;
		this.width = 5;
		// The halves round up: 19 gives 10 and 5 gives 3.
		this.halfHeight = 10;
		this.halfWidth = 3;
	}
	
	@Override
	public final void update()
	{
		super.update();
		// Torpedoes travel upward, so only the top and side edges retire them.
		if (this.y < 0 || this.x > this.context.screenWidth || this.x < 0)
			this.active = false;
	}

	@Override
	public final void deactivate()
	{
		super.deactivate();
		// This overwrites the art id that the pool stored in extraB when it spawned the torpedo.
		this.extraB = 1;
	}
}
