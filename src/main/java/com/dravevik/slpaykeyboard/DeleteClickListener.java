/*
 * Click handler for each delete key; it removes the character before the hidden cursor and the
 * bullet at the same index in the bound field.
 */
package com.dravevik.slpaykeyboard;

import android.text.TextUtils;
import android.view.View;

final class DeleteClickListener implements View.OnClickListener {

	private DRAVEVIKKeyBoard board;
	
	DeleteClickListener(DRAVEVIKKeyBoard keyboard) {
		board = keyboard;
	}
	
	public final void onClick(View view) {
		int start = board.hiddenInput.getSelectionStart();
		// Nothing happens on empty text or with the cursor at 0; with the cursor at 3, index 2 is
		// deleted from both.
		if ((!TextUtils.isEmpty(board.hiddenText)) && (start > 0)) {
			board.hiddenText.delete(start - 1, start);
			board.boundText.delete(start - 1, start);
		}
	}
}
