/*
 * Implements the floating pendant. One shared PendantService clocks video play and holds the
 * attached PendantViews, rendering a state text into each. Views register on attach and leave on
 * detach, banking their on-screen time. Video start and stop call checkRound, which claims the
 * round once its seconds are watched, or else schedules itself for the moment they will be. A
 * claim's answer advances the round's start, shows a tip or the state, and fetches the next round;
 * network work runs on TaskExecutor, and every result and text change returns through the
 * main-thread handler.
 */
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
import com.bytedance.ug.sdk.luckycat.api.model.ProgressBarConfig;
import com.bytedance.ug.sdk.pandant.view.PendantViewConfigManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's own floating pendant, in its plainest form: a service that clocks the video the host
 * plays (start/stop) and the time the pendant is on screen, and plain text views that, while on
 * screen, show the sign-in state, the watched time and tips. The round (its seconds of video, its
 * reward and the day's rounds) comes from the server's widget/process_bar; each round watched is
 * claimed at the task reward endpoint, all through PendantViewConfigManager.
 */
public final class FloatPendantManager {

    /**
     * The timeout passed to both the round fetch and the claim.
     */
    private static final int TIMEOUT_MS = 20480;

    private static final String ROUND_PATH = "widget/process_bar";

    /**
     * Where getTaskReward claims a task's reward.
     */
    private static final String REWARD_PATH = "task/ack/common_task";

    /**
     * How long a reward tip replaces the state text.
     */
    private static final long TIPS_MILLIS = 2000;

    /**
     * The only service: getFloatPendantService returns it, and each view registers with it on
     * attach.
     */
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

        /**
         * Text changes are posted here, so service calls from any thread reach the views on the
         * main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private final List<PendantView> views = new ArrayList<>();

        /**
         * Start time of each source now playing.
         */
        private final Map<String, Long> playing = new HashMap<>();

        /**
         * Holds finished plays only; watchedMillis adds the plays still running.
         */
        private long videoMillis;

        /**
         * Holds the time of views already detached; getArticleNotifyDuration adds the attached
         * ones.
         */
        private long articleMillis;

        FloatViewClickListener clickListener;

        /**
         * The server's round; null until its answer arrives.
         */
        private ProgressBarConfig round;

        /**
         * fetching and claiming keep at most one fetch and one claim in flight. checkRound returns
         * while either is set.
         */
        private boolean fetching;

        private boolean claiming;

        /**
         * Video millis watched when the current round began.
         */
        private long roundStartMillis;

        /**
         * A single Runnable, so removeCallbacks in checkRound can drop the pending check.
         */
        private final Runnable roundCheck = new Runnable() {
            @Override
            public void run() {
                checkRound();
            }
        };

        synchronized void addView(PendantView view) {
            views.add(view);
            // addView runs from onAttachedToWindow on the main thread, so it renders directly
            // instead of posting.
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
            // A repeated start for a source already playing keeps its first time, so that span is
            // never counted twice.
            if (!playing.containsKey(from)) {
                playing.put(from, SystemClock.elapsedRealtime());
            }
            updateViewState();
            // With the clock running, checkRound posts a check for when the round's seconds will
            // be reached.
            checkRound();
        }

        @Override
        public synchronized void onStopPlayVideo(String from) {
            Long start = playing.remove(from);
            if (start != null) {
                // Example: a source started at 10000 ms and stopped at 25000 ms adds 15000 ms. A
                // stop without a start adds nothing.
                videoMillis += SystemClock.elapsedRealtime() - start;
            }
            // If no other source plays, checkRound can still claim but posts no later check.
            checkRound();
            updateViewState();
        }

        /**
         * Shows the text on every pendant view for time ms, then its state again.
         */
        @Override
        public synchronized void showTips(final String text, long time) {
            for (final PendantView view : new ArrayList<>(views)) {
                // Each view is captured, so its posted change reaches it even if it detaches
                // first.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setText(text);
                    }
                });
            }
            // After time ms the state returns. Any updateViewState in between replaces the tip
            // sooner.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateViewState();
                }
            }, time);
        }

        @Override
        public synchronized void updateViewState() {
            // The text is built once under the lock, and that same string is posted to every view.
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
            // Whole seconds, rounded down: 2999 ms gives 2.
            return (int) TimeUnit.MILLISECONDS.toSeconds(watchedMillis());
        }

        private long watchedMillis() {
            long millis = videoMillis;
            long now = SystemClock.elapsedRealtime();
            // Each playing source adds its own span, so two sources playing together for 10 s add
            // 20 s.
            for (Long start : playing.values()) {
                millis += now - start;
            }
            return millis;
        }

        /**
         * Seconds the pendant views were on screen.
         */
        @Override
        public synchronized int getArticleNotifyDuration() {
            long millis = articleMillis;
            for (PendantView view : views) {
                // Attached views add their current span, so several views on screen at once add
                // up.
                millis += view.shownMillis();
            }
            return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
        }

        @Override
        public synchronized void setFloatViewClick(FloatViewClickListener floatViewClickListener) {
            clickListener = floatViewClickListener;
        }

        /**
         * True once the day's rounds are used up.
         */
        @Override
        public synchronized boolean isTaskDone() {
            // False until a round arrives. After a claim, the counts still come from the old round
            // until the next fetch answers.
            return round != null && round.getCurrentCount() >= round.getMaxCount();
        }

        /**
         * Callers are all synchronized, so this reads the fields under the service's lock. Checks
         * run in this order: signed in, round known, done, progress.
         */
        private String stateText() {
            if (!PendantViewConfigManager.getInstance().isLogin()) {
                return "登录领金币";
            }
            if (round == null) {
                // The first use signed in fetches the round.
                fetchRound();
                return "看视频领金币";
            }
            if (isTaskDone()) {
                return "已完成";
            }
            // The progress is capped at the round's duration. With 30-second rounds and 42 s
            // watched since the round began, it shows 30/30 until the claim moves the start.
            long seconds = Math.min(TimeUnit.MILLISECONDS.toSeconds(watchedMillis() - roundStartMillis), round.getDuration());
            return seconds + "/" + round.getDuration() + "秒";
        }

        /**
         * Claims the round once its video is watched; while video plays, checks again when it
         * should be.
         */
        private synchronized void checkRound() {
            // Removing the pending check first keeps at most one check pending.
            mainHandler.removeCallbacks(roundCheck);
            // A round of zero seconds or fewer is never claimed. When a fetch answers with a
            // round, onRound checks again.
            if (round == null || round.getDuration() <= 0 || fetching || claiming || isTaskDone()) {
                return;
            }
            // Example: a 30 s round with 12 s watched since it began leaves 18000 ms.
            long left = TimeUnit.SECONDS.toMillis(round.getDuration()) - (watchedMillis() - roundStartMillis);
            if (left <= 0) {
                // claiming is set before the request, so later checks skip this round.
                claiming = true;
                claim(round);
            } else if (!playing.isEmpty()) {
                // A check is posted only while something plays; otherwise the next start or stop
                // checks again.
                mainHandler.postDelayed(roundCheck, left);
            }
        }

        private void fetchRound() {
            // stateText calls this on every render, so this guard keeps repeated calls to one
            // request.
            if (fetching) {
                return;
            }
            fetching = true;
            // The request runs on TaskExecutor, and its result returns to onRound on the main
            // thread.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ProgressBarConfig answer = null;
                    try {
                        PendantViewConfigManager manager = PendantViewConfigManager.getInstance();
                        answer = ProgressBarConfig.extract(data(manager.executeGet(TIMEOUT_MS, manager.getUrlPrefix() + ROUND_PATH)));
                    } catch (Exception e) {
                        // No round: the next use asks again.
                    }
                    final ProgressBarConfig bar = answer;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRound(bar);
                        }
                    });
                }
            });
        }

        private synchronized void onRound(ProgressBarConfig bar) {
            fetching = false;
            // A failed fetch keeps the old round. fetching is already cleared, so the next
            // stateText asks again.
            if (bar == null) {
                return;
            }
            boolean first = round == null;
            round = bar;
            // After a paid round the tips are on screen; they bring back the state themselves.
            if (first) {
                // Only the first round replaces the placeholder text here.
                updateViewState();
            }
            // The new round counts from roundStartMillis as onClaimed advanced it.
            checkRound();
        }

        /**
         * The answer, or null on any error, is handed to onClaimed on the main thread.
         */
        private void claim(final ProgressBarConfig bar) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject answer = null;
                    try {
                        JSONObject params = new JSONObject();
                        params.put("task_key", bar.getTaskKey());
                        params.put("reward_amount", bar.getRewardAmount());
                        params.put("reward_type", bar.getRewardType());
                        PendantViewConfigManager manager = PendantViewConfigManager.getInstance();
                        answer = data(manager.executePost(TIMEOUT_MS, manager.getUrlPrefix() + REWARD_PATH, params));
                    } catch (Exception e) {
                        // Unpaid, as a refusal.
                    }
                    final JSONObject reward = answer;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onClaimed(bar, reward);
                        }
                    });
                }
            });
        }

        /**
         * Paid or refused, the next round starts from zero with the server's round fetched again.
         */
        private synchronized void onClaimed(ProgressBarConfig bar, JSONObject reward) {
            claiming = false;
            // The start moves by the round's duration, not by the time watched, so extra seconds
            // carry over: 34 s watched on a 30 s round starts the next one at 4 s.
            roundStartMillis += TimeUnit.SECONDS.toMillis(bar.getDuration());
            JSONObject params = new JSONObject();
            try {
                params.put("task_key", bar.getTaskKey());
                // A refused claim is still reported, with reward_amount 0.
                params.put("reward_amount", reward != null ? reward.optInt("reward_amount") : 0);
            } catch (Exception e) {
                // Cannot happen: the keys are not null.
            }
            PendantViewConfigManager.getInstance().onEvent("pendant_task_reward", params);
            if (reward != null) {
                // The tip shows the amount from the server's answer, not the round's.
                showTips("+" + reward.optInt("reward_amount") + "金币", TIPS_MILLIS);
            } else {
                updateViewState();
            }
            // The round is fetched again even after a refusal. Until the fetch answers, fetching
            // keeps checkRound from claiming.
            fetchRound();
        }

        /**
         * The data of a success answer, else null.
         */
        private static JSONObject data(String body) throws Exception {
            JSONObject json = new JSONObject(body);
            // Success is decided by ResponseUtils.isSuccess. A success answer without a data
            // object also gives null, and a body that is not JSON throws.
            return ResponseUtils.isSuccess(json) ? json.optJSONObject("data") : null;
        }
    }

    /**
     * The pendant the host adds to its layout. A tap while signed out opens the sign-in; while
     * signed in it goes to the host's FloatViewClickListener.
     */
    static final class PendantView extends TextView implements IFloatPendantView {

        /**
         * Passed to the sign-in and to the host's click listener to name this pendant.
         */
        private final String from;

        /**
         * The elapsedRealtime of the last attach; 0 while detached.
         */
        private long attachedAt;

        PendantView(Context context, String from) {
            super(context);
            this.from = from;
            setGravity(Gravity.CENTER);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sign-in needs an Activity context. Signed out with any other context, a tap
                    // does nothing.
                    if (!PendantViewConfigManager.getInstance().isLogin() && getContext() instanceof android.app.Activity) {
                        PendantViewConfigManager.getInstance().login((android.app.Activity) getContext(), PendantView.this.from,
                                new ActivityOpener.OpenCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Re-rendering drops the sign-in text and, when no round
                                        // is known yet, starts its fetch.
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
            // The attach time is stamped before registering, so on-screen time counts from the
            // attach.
            attachedAt = SystemClock.elapsedRealtime();
            SERVICE.addView(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            SERVICE.removeView(this, shownMillis());
            // The span is read before attachedAt is cleared. Clearing it makes a later attach
            // start a new span and a detached view add nothing.
            attachedAt = 0;
        }
    }
}
