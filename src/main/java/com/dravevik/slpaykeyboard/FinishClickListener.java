/*
 * Click handler for each finish key; it passes getPassword's result to the registered
 * InputFinishListener and does nothing when none is set. The keyboard stays open.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

	private DRAVEVIKKeyBoard board;
	
	FinishClickListener(DRAVEVIKKeyBoard keyboard) {
		board = keyboard;
	}
	
	public final void onClick(View view) {
		if (board.inputFinishListener != null) {
			board.inputFinishListener.onInputFinishListener(board.getPassword());
		}
	}
}
