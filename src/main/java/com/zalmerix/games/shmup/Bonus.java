/*
 * Timed pickup. spawn resets it to the screen centre with dy -1 and gives it 100 updates. When the
 * timer runs out, update switches it off, and the constructor leaves it in that reset state.
 */
package com.zalmerix.games.shmup;

final class Bonus extends
        Sprite
{
    private int timer;

    public Bonus(final GameContext context)
    {

        super(context);
        this.bitmap = loadBitmap(R.drawable.extra);
        computeSize();
        deactivate();
    }

    @Override
    public final void update()
    {

        super.update();
        this.timer--;

        if (this.timer <= 0)
        {
            this.timer = 0;
            this.active = false;
        }
    }

    public final void spawn()
    {

        deactivate();

        this.timer = 100;
        this.active = true;
    }

    @Override
    public final void deactivate()
    {

        super.deactivate();

        this.timer = 0;

        this.dy = -1;

        this.x = this.context.screenWidth / 2;
        this.y = this.context.screenHeight / 2;
    }
}
