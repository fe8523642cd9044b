/*
 * Player shot sprite of fixed 5 by 19 size that turns itself inactive once it passes the top edge
 * or either side of the screen.
 */
package com.zalmerix.games.xg2;

final class Torpedo extends Sprite
{
	public Torpedo(GameContext game) 
	{
		super(game);
		
		this.height = 19;
		this.width = 5;
		this.halfHeight = 10;
		this.halfWidth = 3;
	}

	@Override
	public final void reset()
	{
		super.reset();
		this.type = 1;
	}

	@Override
	public final void update()
	{
		super.update();

		if (y < 0 || x > game.width || x < 0)
			this.active = false;
	}
}
