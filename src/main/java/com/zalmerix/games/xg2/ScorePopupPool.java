/*
 * Keeps two reusable score popups and a cache of four score bitmaps, where indices 0 to 3 map to
 * the s500, s1000, s2000 and s4000 drawables.
 */
package com.zalmerix.games.xg2;

import android.graphics.Bitmap;

import com.zalmerix.games.shmup.R;

final class ScorePopupPool extends SpriteGroup {

	private Bitmap[] scoreImages;
	
	public ScorePopupPool(GameContext gameContext) {
		super(gameContext, 2);
		
		scoreImages = new Bitmap[4];
		for (int i = 0; i < 4; i++) {
			loadScoreImage(i);
		}
	}
	
	/**
	 * Loads a bitmap only on first use, or after releaseAll clears the cache; an index outside 0
	 * to 3 throws at the array access.
	 */
	private Bitmap loadScoreImage(int i) {
		Bitmap result;
		if (scoreImages[i] != null) {
			result = scoreImages[i];
		}
		else {
			int imageID = 0;
			switch (i) {
			case 1:
				imageID = R.drawable.s1000;
				break;
			case 2:
				imageID = R.drawable.s2000;
				break;
			case 3:
				imageID = R.drawable.s4000;
				break;
			case 0:
				imageID = R.drawable.s500;
				break;
			}
			if (imageID == 0) {
				result = null;
			} else {
				scoreImages[i] = loadBitmap(imageID);
				result = scoreImages[i];
			}			
		}
		return result;
	}

	@Override
	protected final void allocate() {
		sprites = new ScorePopup[2];
		for (int i = 0; i < 2; i++) {
			sprites[i] = new ScorePopup(game); 
		}
	}
	
	/**
	 * Reuses the first inactive popup, places it and sets it moving up; if both popups are busy,
	 * the request is dropped silently.
	 */
	protected final void spawnPopup(int x, int y, int type) {
		ScorePopup temp;
		for (int i = 0; i < capacity; i++) {
			temp = (ScorePopup) sprites[i];
			if (temp.active) continue;

			temp.reset();
			temp.x = x;
			temp.y = y;
			temp.dx = 0;
			temp.dy = -1;
			temp.setImage(loadScoreImage(type));
			temp.active = true;
			
			return;
		}
	}
	
	@Override
	public final void releaseAll() {
		super.releaseAll();
		for (int i = 0; i < 4; i++) {
			scoreImages[i] = null;
		}
	}
}
