/*
 * Fills the screen with one of three tiles, which updateTile picks from the shared frame counter.
 * loadTiles must run before the first draw. It renders the space1 drawable at its intrinsic size
 * into an RGB_565 bitmap, scales that to the screen, and stores the one bitmap in all three slots.
 */
package com.zalmerix.games.shmup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

final class Background
{
    private GameContext context;
    private Bitmap[]    tiles;
    private int         tileIndex;

    public Background(final GameContext context)
    {
        this.context = context;
        this.tiles = new Bitmap[3];
        this.tileIndex = 0;
    }

    public final void updateTile()
    {
        // The cycle is 18 frames long: remainders 0 to 6 pick tile 0, 7 to 12 pick tile 1, and 13
        // to 17 pick tile 2. For example, frameCount 40 gives remainder 4, which is tile 0.
        int ind = this.context.frameCount % 18;
        if (ind <= 6)
        {
            this.tileIndex = 0;
        }
        else if ((ind > 6) && (ind <= 12))
        {
            this.tileIndex = 1;
        }
        else
        {
            this.tileIndex = 2;
        }
    }

    public final void draw(final Canvas c)
    {
        c.drawBitmap(this.tiles[this.tileIndex], 0, 0, this.context.fillPaint);
    }

    public final void loadTiles()
    {
        final Bitmap[] t = this.tiles;
        Drawable d = this.context.resources
                .getDrawable(R.drawable.space1);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);

        d.setBounds(0, 0, width, height);
        d.draw(c);
        t[0] = t[1] = t[2] = Bitmap.createScaledBitmap(bmp,
                this.context.screenWidth, this.context.screenHeight, true);
    }
}
