// Stand-in for the maker's open ad SDK: a loaded express (feed or banner) ad. render() answers on
// the main looper with a plain placeholder view: one solid-colour shape with the word "Ad". The
// view reports show when it is first attached to a window, a click when tapped, and a dislike
// when long-pressed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {

    /** Interaction type reported by the placeholder: it opens nothing. */
    private static final int INTERACTION_TYPE_NONE = 0;

    private final Context context;
    private final Handler mainHandler;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener interactionListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, Handler mainHandler, float widthDp, float heightDp) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * The activity is ignored here and a long press stands in for the user's choice; the SDK shows
     * its own dislike dialog on that activity.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setSlideIntervalTime(int intervalMillis) {
        // A banner rotates its ads at this interval; the placeholder is a single ad, so nothing
        // rotates.
    }

    /**
     * Rendering always succeeds in this stub and onRenderFail is never called, unlike the SDK,
     * which reports failed renders through it.
     */
    public void render() {
        mainHandler.post(() -> {
            View view = buildPlaceholderView();
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(view, widthDp, heightDp);
            }
        });
    }

    private View buildPlaceholderView() {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int padding = Math.round(12 * density);
        view.setPadding(padding, padding, padding, padding);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.GRAY);
        view.setBackground(shape);
        if (widthDp > 0) {
            view.setMinWidth(Math.round(widthDp * density));
        }
        if (heightDp > 0) {
            view.setMinHeight(Math.round(heightDp * density));
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (interactionListener != null) {
                    interactionListener.onAdShow(v, INTERACTION_TYPE_NONE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(v, INTERACTION_TYPE_NONE);
            }
        });
        view.setOnLongClickListener(v -> {
            if (dislikeCallback == null) {
                return false;
            }
            dislikeCallback.onShow();
            // The position and value are fixed here, where the SDK passes the option the user
            // picked.
            dislikeCallback.onSelected(0, "not interested", false);
            return true;
        });
        return view;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** The interaction listener of an ad that can also be dismissed. */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
