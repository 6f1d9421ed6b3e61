/*
 * Delivers speech-assistant events to every registered SpeechAiListener on the Android main
 * thread. Listeners are kept in a list that is locked on itself. Each public event method wraps
 * its arguments in an Event and passes it to dispatch, which copies the list and calls the
 * listener method on each entry. Events raised on the main thread run at once, while events from
 * other threads are posted to a main-looper Handler and run later, in the order they were posted.
 */
package com.jieli.ai.deepbrain.internal;

import android.os.Handler;
import android.os.Looper;

import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.SpeechAiListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 把语音助手的事件分发给所有已注册的监听器（在主线程）
 */
public class CallBacker {

    /**
     * Access is synchronized on this list itself, and dispatch reads it only through a copy.
     */
    private final List<SpeechAiListener> listeners = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are rejected, so a listener registered twice is still
            // called once per event and one unregister removes it.
            if (listener == null || listeners.contains(listener)) {
                return false;
            }
            return listeners.add(listener);
        }
    }

    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        synchronized (listeners) {
            // Returns false when the listener was never registered, including when it is null.
            return listeners.remove(listener);
        }
    }

    /**
     * One listener call with its arguments captured, so dispatch can apply the same call to each
     * listener.
     */
    private interface Event {
        void on(SpeechAiListener listener);
    }

    private void dispatch(final Event event) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Copying under the lock lets a listener register or unregister inside its own
                // callback without a ConcurrentModificationException, and the lock is not held
                // while callbacks run.
                List<SpeechAiListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (SpeechAiListener listener : copy) {
                    event.on(listener);
                }
            }
        };
        // On the main thread the callbacks finish before the event method returns; from any other
        // thread they run later, so the caller cannot assume listeners have seen the event yet.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Each event method below only forwards its final arguments to the listener method of the same
     * name through dispatch.
     */
    public void changeAsrStatus(final int state) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.changeAsrStatus(state);
            }
        });
    }

    public void onAsrVolume(final int volume, final int percent) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.onAsrVolume(volume, percent);
            }
        });
    }

    public void onAsrResult(final String text) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.onAsrResult(text);
            }
        });
    }

    public void onAsrFinishError(final AISpeechError error) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.onAsrFinishError(error);
            }
        });
    }

    public void handlerNluResult(final NluResult<?> nluResult) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.handlerNluResult(nluResult);
            }
        });
    }

    public void onSpeechAiResult(final SpeechAiResult speechAiResult) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.onSpeechAiResult(speechAiResult);
            }
        });
    }

    public void onSpeechStatus(final int status, final String utteranceId) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.onSpeechStatus(status, utteranceId);
            }
        });
    }

    public void onSpeechProgress(final String utteranceId, final int percent) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.onSpeechProgress(utteranceId, percent);
            }
        });
    }

    public void onSpeechError(final String utteranceId, final AISpeechError error) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.onSpeechError(utteranceId, error);
            }
        });
    }

    public void onSynthesizeStatus(final int status, final String utteranceId) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.onSynthesizeStatus(status, utteranceId);
            }
        });
    }
}
