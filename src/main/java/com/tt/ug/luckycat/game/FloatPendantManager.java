package com.tt.ug.luckycat.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.ug.product.depend.pendant.view.api.FloatViewClickListener;
import com.bytedance.ug.product.depend.pendant.view.api.IFloatPendantService;
import com.bytedance.ug.product.depend.pendant.view.api.IFloatPendantView;
import com.bytedance.ug.sdk.pandant.view.PendantViewConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's own floating pendant, in its plainest form: a service that clocks the video the host
 * plays (start/stop) and the time the pendant is on screen, and plain text views that, while on
 * screen, show the sign-in state, the watched time and tips. A round of the pendant's task is
 * ROUND_SECONDS of video.
 */
public final class FloatPendantManager {

    static final int ROUND_SECONDS = 30;

    private static final PendantService SERVICE = new PendantService();

    private FloatPendantManager() {
    }

    public static IFloatPendantService getFloatPendantService() {
        return SERVICE;
    }

    public static IFloatPendantView createPendantView(Context context, String from) {
        return new PendantView(context, from);
    }

    static final class PendantService implements IFloatPendantService {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private final List<PendantView> views = new ArrayList<>();

        /**
         * Start time of each source now playing.
         */
        private final Map<String, Long> playing = new HashMap<>();

        private long videoMillis;

        private long articleMillis;

        FloatViewClickListener clickListener;

        synchronized void addView(PendantView view) {
            views.add(view);
            view.render(stateText());
        }

        /**
         * A view leaving the screen adds the time it was shown.
         */
        synchronized void removeView(PendantView view, long shownMillis) {
            views.remove(view);
            articleMillis += shownMillis;
        }

        @Override
        public synchronized void onStartPlayVideo(String from) {
            if (!playing.containsKey(from)) {
                playing.put(from, SystemClock.elapsedRealtime());
            }
            updateViewState();
        }

        @Override
        public synchronized void onStopPlayVideo(String from) {
            Long start = playing.remove(from);
            if (start != null) {
                videoMillis += SystemClock.elapsedRealtime() - start;
            }
            updateViewState();
        }

        /**
         * Shows the text on every pendant view for time ms, then its state again.
         */
        @Override
        public synchronized void showTips(final String text, long time) {
            for (final PendantView view : new ArrayList<>(views)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setText(text);
                    }
                });
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateViewState();
                }
            }, time);
        }

        @Override
        public synchronized void updateViewState() {
            final String text = stateText();
            for (final PendantView view : new ArrayList<>(views)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.render(text);
                    }
                });
            }
        }

        /**
         * Seconds of video watched, including what plays now.
         */
        @Override
        public synchronized int getVideoNotifyDuration() {
            long millis = videoMillis;
            long now = SystemClock.elapsedRealtime();
            for (Long start : playing.values()) {
                millis += now - start;
            }
            return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
        }

        /**
         * Seconds the pendant views were on screen.
         */
        @Override
        public synchronized int getArticleNotifyDuration() {
            long millis = articleMillis;
            for (PendantView view : views) {
                millis += view.shownMillis();
            }
            return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
        }

        @Override
        public synchronized void setFloatViewClick(FloatViewClickListener floatViewClickListener) {
            clickListener = floatViewClickListener;
        }

        @Override
        public boolean isTaskDone() {
            return getVideoNotifyDuration() >= ROUND_SECONDS;
        }

        private String stateText() {
            if (!PendantViewConfigManager.getInstance().isLogin()) {
                return "登录领金币";
            }
            int seconds = Math.min(getVideoNotifyDuration(), ROUND_SECONDS);
            return seconds >= ROUND_SECONDS ? "已完成" : seconds + "/" + ROUND_SECONDS + "秒";
        }
    }

    /**
     * The pendant the host adds to its layout. A tap while signed out opens the sign-in; while
     * signed in it goes to the host's FloatViewClickListener.
     */
    static final class PendantView extends TextView implements IFloatPendantView {

        private final String from;

        private long attachedAt;

        PendantView(Context context, String from) {
            super(context);
            this.from = from;
            setGravity(Gravity.CENTER);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!PendantViewConfigManager.getInstance().isLogin() && getContext() instanceof android.app.Activity) {
                        PendantViewConfigManager.getInstance().login((android.app.Activity) getContext(), PendantView.this.from,
                                new ActivityOpener.OpenCallback() {
                                    @Override
                                    public void onSuccess() {
                                        SERVICE.updateViewState();
                                    }

                                    @Override
                                    public void onFailure() {
                                        // Still signed out: the pendant keeps asking to sign in.
                                    }
                                });
                    } else if (PendantViewConfigManager.getInstance().isLogin() && SERVICE.clickListener != null) {
                        SERVICE.clickListener.onClick(PendantView.this.from);
                    }
                }
            });
        }

        void render(String text) {
            setText(text);
        }

        long shownMillis() {
            return attachedAt > 0 ? SystemClock.elapsedRealtime() - attachedAt : 0;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            attachedAt = SystemClock.elapsedRealtime();
            SERVICE.addView(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            SERVICE.removeView(this, shownMillis());
            attachedAt = 0;
        }
    }
}
