/*
 * Click handler for each space key; it inserts a space at the hidden cursor and adds a bullet to
 * the bound field only if a filter let the space in.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

final class SpaceClickListener implements View.OnClickListener {

	private DRAVEVIKKeyBoard board;
	
	SpaceClickListener(DRAVEVIKKeyBoard keyboard) {
		board = keyboard;
	}
	public final void onClick(View view) {
		int start = board.hiddenInput.getSelectionStart();
		board.hiddenText.insert(start, " ");
		// The cursor moves only when the insert was accepted, so a rejected space leaves both
		// fields unchanged.
		if (start < board.hiddenInput.getSelectionStart()) {
			board.boundText.insert(start, board.bullet);
		}
	}
}
