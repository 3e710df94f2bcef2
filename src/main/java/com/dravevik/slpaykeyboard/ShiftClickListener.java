/*
 * Click handler for the shift key; it switches every letter label between lower and upper case and
 * swaps the key's icon to match. The shared shiftOn flag decides the direction. Because onClick
 * inserts the label text, typed letters follow the current case, and so does the preview popup.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;
import android.widget.ImageButton;

final class ShiftClickListener implements View.OnClickListener {

	private DRAVEVIKKeyBoard board;
	
	ShiftClickListener(DRAVEVIKKeyBoard keyboard) {
		board = keyboard;
	}
	
	public final void onClick(View button) {
		
		if (this.board.shiftOn) {
			for (int i = 0; i < board.letterButtons.length; i++) {
				board.letterButtons[i].setText(board.letterButtons[i].getText().toString().toLowerCase());
			}
			board.shiftOn = false;
			try {
				((ImageButton) button).setImageBitmap(ImageUtil.getImageBitmap(board.context, "shift_off.9.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} 
		for (int i = 0; i < board.letterButtons.length; i++) {
			board.letterButtons[i].setText(board.letterButtons[i].getText().toString().toUpperCase());
		}
		board.shiftOn = true;
		try {
			((ImageButton) button).setImageBitmap(ImageUtil.getImageBitmap(board.context, "shift_on.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
