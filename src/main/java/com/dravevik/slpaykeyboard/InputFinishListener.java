/*
 * Callback that receives the encoded password when a finish key is pressed.
 */
package com.dravevik.slpaykeyboard;

public interface InputFinishListener {
	void onInputFinishListener(String pwd);
}
