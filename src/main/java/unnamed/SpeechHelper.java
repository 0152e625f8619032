/*
 * Voice search of window.BrironexTV.voice(): listens once with the platform SpeechRecognizer and
 * gives what it hears (or its error) to the VoiceCallback. The recognizer is made on first use and
 * destroyed by TvActivity.onDestroy.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public final class SpeechHelper implements RecognitionListener {
    public Activity activity;
    public VoiceCallback callback;
    /** A SpeechRecognizer once listening has started. */
    public Object recognizer;

    public void startListening() {
        SpeechRecognizer speech = (SpeechRecognizer) recognizer;
        if (speech == null) {
            speech = SpeechRecognizer.createSpeechRecognizer(activity);
            speech.setRecognitionListener(this);
            recognizer = speech;
        } else {
            // A search still running is dropped for the new one.
            speech.cancel();
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        speech.startListening(intent);
    }

    @Override public void onReadyForSpeech(Bundle params) {
        callback.accept("listening", "");
    }

    @Override public void onResults(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        callback.accept("result", texts == null || texts.isEmpty() ? "" : texts.get(0));
    }

    @Override public void onError(int error) {
        callback.accept("error", String.valueOf(error));
    }

    @Override public void onBeginningOfSpeech() {}

    @Override public void onRmsChanged(float rmsdB) {}

    @Override public void onBufferReceived(byte[] buffer) {}

    @Override public void onEndOfSpeech() {}

    @Override public void onPartialResults(Bundle partialResults) {}

    @Override public void onEvent(int eventType, Bundle params) {}
}
