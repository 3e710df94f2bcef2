/*
 * Closes the key preview popup when it receives message 0, which onTouch sends after a 100 ms
 * delay; other message codes are ignored.
 */
package com.dravevik.slpaykeyboard;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {

	private DRAVEVIKKeyBoard board;
	
	DismissHandler(DRAVEVIKKeyBoard keyboard) {
		this.board = keyboard;
	}
	
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (this.board.popupWindow.isShowing()) {
				this.board.popupWindow.dismiss();
				return;
			}
			return;
		default:
			return;
		}
	}
}
