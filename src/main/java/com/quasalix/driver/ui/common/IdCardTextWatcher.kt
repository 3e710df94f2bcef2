/*
 * Formats an ID number in the bound EditText as six characters, a space, eight characters, a space
 * and the rest, such as 123456 78901234 5678. Each change rebuilds the spaced text, writes it back
 * and moves the cursor. The write re-enters this watcher, which then sees matching text and stops.
 */
package com.quasalix.driver.ui.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class IdCardTextWatcher(private val numberEditText: EditText) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        if (s == null || s.isEmpty()) return

        val sb = StringBuilder()
        //有空格的地方设置为空即可。
        for (i in 0..s.length - 1) {
            // Only index 6 or 15 may keep a space. When the builder reaches length 7 or 16 with a
            // non-space last character, a space goes in before it, so 1234567 becomes 123456 7.
            if (i == 6 || i == 15 || s[i] != ' ') {
                sb.append(s[i])
                if ((sb.length == 7 || sb.length == 16) && sb[sb.length - 1] != ' ') {
                    sb.insert(sb.length - 1, ' ')
                }
            }
        }
        if (sb.toString() != s.toString()) {//避免重复调用onTextChanged
            var index = start + 1
            // For an insertion the cursor lands just after the typed character, and one further
            // when a space was inserted in front of it at index start.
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
