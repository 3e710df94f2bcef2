/*
 * Click handler for the toolbar text; it hides the keyboard through hide.
 */
package com.dravevik.slpaykeyboard;

import android.view.View;

final class HideClickListener implements View.OnClickListener {

	private DRAVEVIKKeyBoard board;
	
	HideClickListener(DRAVEVIKKeyBoard keyboard) {
		board = keyboard;
	}
	
	public final void onClick(View view) {
		board.hide();
	}
}
