/*
 * Click handler for the 123 key; it replaces the letter rows with the toolbar and the four symbol
 * pad rows, in order.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

final class NumberSwitchListener implements View.OnClickListener {

	private DRAVEVIKKeyBoard board;
	
	NumberSwitchListener(DRAVEVIKKeyBoard keyboard) {
		board = keyboard;
	}

	public final void onClick(View view) {
		board.removeAllViews();
		board.addView(board.toolbar);
		for (int i = 0; i < board.symbolPadRows.length; i++) {
			board.addView(board.symbolPadRows[i]);
		}
	}
}
