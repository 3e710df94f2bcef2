// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud.SpeechSynthesizer): hands the text to
// Android's TextToSpeech, with the "speed" (0-100, 50 = normal) and "volume" (0-100) parameters;
// "tts_audio_path" also has the speech written to that file. "params" = null clears all parameters.
// Listener calls come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private TextToSpeech tts;

    private SpeechSynthesizer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(context);
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Always reports code 0, posted to the main thread, without starting any
                    // engine first; the iFlytek SDK passes its engine's real init result, which
                    // can be an error code.
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    complete(listener, new SpeechError(20999, "TextToSpeech init failed: " + status));
                    return;
                }
                speak(text, listener);
            }
        });
        // Always returns 0, even when TextToSpeech later fails to start, so failures reach the
        // caller only through onCompleted, whereas the iFlytek SDK can return an error code here.
        return 0;
    }

    private void stopSpeaking() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    private void speak(String text, final SynthesizerListener listener) {
        final TextToSpeech engine = tts;
        if (engine == null) {
            return;
        }
        // Of the listener's methods, only onSpeakBegin and onCompleted are ever called here; the
        // iFlytek SDK also reports buffer and speaking progress.
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if ("speak".equals(utteranceId)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeakBegin();
                        }
                    });
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if ("speak".equals(utteranceId)) {
                    engine.shutdown();
                    complete(listener, null);
                }
            }

            @Override
            public void onError(String utteranceId) {
                if ("speak".equals(utteranceId)) {
                    engine.shutdown();
                    complete(listener, new SpeechError(20999, "TextToSpeech error"));
                }
            }
        });
        engine.setSpeechRate(number("speed", 50) / 50f);
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, number("volume", 50) / 100f);
        String path = parameters.get("tts_audio_path");
        if (path != null) {
            File file = new File(path);
            file.getParentFile().mkdirs();
            engine.synthesizeToFile(text, params, file, "file");
        }
        engine.speak(text, TextToSpeech.QUEUE_ADD, params, "speak");
    }

    private void complete(final SynthesizerListener listener, final SpeechError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(error);
            }
        });
    }

    private int number(String key, int defaultValue) {
        try {
            return Integer.parseInt(parameters.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
