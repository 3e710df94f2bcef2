/*
 * Focus handler for the bound field; it shows the keyboard when the field gains focus and hides it
 * when the field loses focus.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {

	private DRAVEVIKKeyBoard board;
	
	FocusChangeListener(DRAVEVIKKeyBoard keyboard) {
		
		board = keyboard;
	}
	
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			board.show();
		} else {
			board.hide();
		}		
	}
}
