/*
 * Stand-in for the Scoreloop high-score screen, which is not rebuilt here: lists the scores kept
 * by ag, best first, in a view made in code.
 */
package com.scoreloop.android.coreui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HighscoresActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<int[]> sorted;
		synchronized (ag.scores) {
			sorted = new ArrayList<int[]>(ag.scores);
		}
		Collections.sort(sorted, (x, y) -> Integer.compare(y[0], x[0]));
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("High scores");
		list.addView(title);
		int rank = 1;
		for (int[] s : sorted) {
			TextView row = new TextView(this);
			row.setText(rank++ + ". " + s[0] + "  level " + s[1] + "  mode " + s[2]);
			list.addView(row);
		}
		setContentView(list);
	}
}
