/*
 * Speaks a text string through the iFlytek speech synthesizer. Each call to speek creates a new
 * SpeechSynthesizer and configures it with fixed cloud-engine parameters, including the voice,
 * speed, volume and audio focus. The synthesized audio is also saved as a WAV file under
 * AppConfig's cache path. Playback starts with a single listener that is shared by every call.
 */
package com.quasalix.driver.ThirdParty

import android.content.Context
import android.os.Bundle

import com.quasalix.driver.AppConfig
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener

object TtsUtil {
    /**
     * One listener object is reused by all synthesizers, and none of its callbacks act on
     * synthesis events.
     */
    private val mSynListener = object : SynthesizerListener{
        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String?) {
        }

        override fun onSpeakBegin() {
        }

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        }

        override fun onSpeakPaused() {
        }

        override fun onSpeakResumed() {
        }

        override fun onCompleted(error: SpeechError?) {
        }
    }

    fun speek(context: Context, txt: String){
        // A new synthesizer is created on every call, and no init listener is passed.
        val mTts = SpeechSynthesizer.createSynthesizer(context,null)

        // Passing null for "params" clears any earlier parameters before the individual ones are
        // set.
        mTts.setParameter("params",null)
        mTts.setParameter("voice_name","xiaoyan")
        mTts.setParameter("speed","50")
        mTts.setParameter("volume","80")
        mTts.setParameter("engine_type","cloud")
        mTts.setParameter("request_audio_focus","true")
        mTts.setParameter("audio_format","wav")
        // Besides being spoken, the synthesized audio is written as tts.wav in the msc folder of
        // the cache path.
        mTts.setParameter("tts_audio_path", "${AppConfig.instance.cachePath}/msc/tts.wav")

        mTts.startSpeaking(txt,mSynListener)
    }
}
