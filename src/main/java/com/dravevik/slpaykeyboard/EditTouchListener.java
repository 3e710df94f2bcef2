/*
 * Touch handler for the bound field. On finger up, it shows the keyboard if the field already has
 * focus; otherwise it requests focus, and FocusChangeListener then shows the keyboard.
 */
package com.dravevik.slpaykeyboard;

import android.view.MotionEvent;
import android.view.View;

final class EditTouchListener implements View.OnTouchListener {

	private DRAVEVIKKeyBoard board;
	
	EditTouchListener(DRAVEVIKKeyBoard keyboard) {
		board = keyboard;
	}
	
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if ((board.boundEditText.isFocused()) && (!board.visible)) {
				board.show();
			} else {
				board.boundEditText.requestFocus();
			}
		// ACTION_UP falls through to here as well, so every touch is consumed and the field's own
		// touch handling does not run.
		default:
			return true;
		}
	}
}
