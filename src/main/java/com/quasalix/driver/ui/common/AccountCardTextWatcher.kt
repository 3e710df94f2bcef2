/*
 * Reformats a number in the bound EditText as groups of four characters separated by single
 * spaces, such as 1234 5678 9012 3456 7. On each change onTextChanged rebuilds the spaced text,
 * writes it back with setText and then moves the cursor. That setText call re-enters this same
 * watcher, which then finds the text already formatted and stops.
 */
package com.quasalix.driver.ui.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class AccountCardTextWatcher(private val numberEditText: EditText) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        if (s == null || s.isEmpty()) return

        val sb = StringBuilder()
        //有空格的地方设置为空即可。
        for (i in 0..s.length - 1) {
            // Whatever sits at index 4, 9, 14 or 19 is kept, and spaces elsewhere are dropped.
            // When an append brings the builder to length 5, 10, 15 or 20 and the last character
            // is not a space, a space is put in front of it, so typing 12345 gives 1234 5.
            if (i == 4 || i == 9 || i == 14 || i == 19 || s[i] != ' ') {
                sb.append(s[i])
                if ((sb.length == 5 || sb.length == 10 || sb.length == 15 || sb.length == 20) && sb[sb.length - 1] != ' ') {
                    sb.insert(sb.length - 1, ' ')
                }
            }
        }
        if (sb.toString() != s.toString()) {//避免重复调用onTextChanged
            var index = start + 1
            // A before value of 0 means an insertion. Typing the fifth digit gives start 4, and
            // sb[4] is then the new space, so index stays 5 and becomes 6, the end of 1234 5.
            if (before == 0) {
                if (start < sb.length - 1 && sb[start] != ' ') {
                    index = start
                }
                //光标移动
                index++


            } else {
                numberEditText.setText(sb.subSequence(0, sb.length - 1))
                //光标移动
                index--

            }
            //设置新的光标所在位置
            numberEditText.setText(sb.toString())
            // A dropped space leaves the text shorter than the index computed above.
            if (index > sb.length) index = sb.length
            // A negative index falls back to position 0.
            if (index > -1) {
                numberEditText.setSelection(index)  //设置光标位置
            } else {
                numberEditText.setSelection(0)
            }

        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }

}
