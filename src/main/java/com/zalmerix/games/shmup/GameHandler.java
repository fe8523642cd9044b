package com.zalmerix.games.shmup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * Handler used to pass an array of parameters from the background thread to the main thread , or to send lose / win flag
 */
final class GameHandler extends Handler {

	/**
	 * The Constructor.
	 *
	 * @param v the v
	 */
	GameHandler(GameView v) {
        view = v;
	}
	
	/** the view. */
	final GameView view;

    
    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message m) {
        // A bundle carries one of score, lite, end or pause. The keys are tested in that order.
        if (m.getData().containsKey("score")) {
            XGalagaGame game = (XGalagaGame) view.context;
    
            Bundle b = m.getData();
            // score, level and mode come from the game over bundle built in GameThread.run.
            com.scoreloop.android.coreui.ag.a(b.getInt("score"), b.getInt("level"), b.getInt("mode"),
                    new ScoreRequestObserver(game));
        } else if (m.getData().containsKey("lite")) {
            GameView gameView = GameHandler.this.view;
            // The game thread is paused before the overlay image is shown.
            gameView.pauseThread();
            XGalagaGame game = (XGalagaGame) gameView.context;
            ImageView iv = (ImageView) game.findViewById(R.id.ivPurchase);
            iv.setVisibility(View.VISIBLE);
        } else if (m.getData().containsKey("end")) {
            GameView gameView = GameHandler.this.view;
            gameView.pauseThread();
            XGalagaGame game = (XGalagaGame) gameView.context;
            ImageView iv = (ImageView) game.findViewById(R.id.ivEndGame);
            iv.setVisibility(View.VISIBLE);
        } else if (m.getData().containsKey("pause")) {
            GameView gameView = GameHandler.this.view;
            gameView.pause();
        }
    }

}
