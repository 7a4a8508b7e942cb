/*
 * Abstract base holding a TextToSpeech engine and a queue, notified when utterances complete.
 */
package c.a.speech;

import android.speech.tts.TextToSpeech;

import java.util.Queue;

public abstract class UtteranceSpeaker implements TextToSpeech.OnUtteranceCompletedListener {
    public TextToSpeech tts;
    public Queue<Object> queue;

    public abstract void onFinished(boolean finished);
}
