/*
 * Handler that passes messages to a listener held only through a WeakReference, so queued messages
 * do not keep the listener alive; once it is collected, messages are dropped.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakMessageHandler extends Handler {
    WeakReference<MessageListener> listenerRef;

    public interface MessageListener {
        public void onMessage(Message msg);
    }

    public WeakMessageHandler(MessageListener lsn) {
        // Binds to the calling thread's looper, or to the main looper when that thread has none.
        this(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), lsn);
    }

    private WeakMessageHandler(Looper looper, MessageListener lsn) {
        super(looper);
        listenerRef = new WeakReference<MessageListener>(lsn);
    }

    @Override
    public final void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        // A collected listener or a null message means the message is ignored.
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }
}
