/*
 * Click handler for the symbol pad's abc key; it puts the toolbar and the four letter rows back on
 * the keyboard.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

final class AbcSwitchListener implements View.OnClickListener {

	private DRAVEVIKKeyBoard board;
	
	AbcSwitchListener(DRAVEVIKKeyBoard keyboard) {
		board = keyboard;
	}
	public final void onClick(View view) {
		board.showLetterLayout();
	}
}
