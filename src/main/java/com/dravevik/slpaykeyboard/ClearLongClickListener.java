/*
 * Long-press handler for each delete key; it empties both the hidden text and the bound field's
 * bullets.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

final class ClearLongClickListener implements View.OnLongClickListener {

	private DRAVEVIKKeyBoard board;
	
	ClearLongClickListener(DRAVEVIKKeyBoard keyboard) {
		board = keyboard;
	}
	
	public final boolean onLongClick(View view) {
		board.hiddenText.clear();
		board.boundText.clear();
		// Returning false leaves the long press unconsumed, so a click may follow;
		// DeleteClickListener then finds empty text and deletes nothing.
		return false;
	}
}
