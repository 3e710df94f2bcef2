// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud.SpeechUtility): registers the app id; speech
// goes through Android's TextToSpeech here, which needs none.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
