/*
 * Overlay that inflates one layout holding a loading view and an error view with retry and close
 * buttons. Every show or hide recomputes the root's visibility from the two child views, whose
 * visibility is the only state kept.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.ug.luckycat_pangle_sdk.R;

/**
 * The loading and error views laid over a page's WebView. The root stays gone (so touches reach
 * the page) while neither shows; the error view carries the retry and close buttons.
 */
public class PageOverlayView implements ErrorPageView {
    private final ViewGroup rootView;
    private final View loadingView;
    private final View errorView;
    private final View retryButton;
    private final View closeButton;

    public PageOverlayView(Context context) {
        // Inflated with no parent, so the caller must add getView to a container. release later
        // detaches it from whatever parent it got.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.luckycat_overlay_view, null, false);
        loadingView = rootView.findViewById(R.id.luckycat_overlay_loading);
        errorView = rootView.findViewById(R.id.luckycat_overlay_error);
        retryButton = rootView.findViewById(R.id.luckycat_overlay_retry);
        closeButton = rootView.findViewById(R.id.luckycat_overlay_close);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        updateRoot();
    }

    @Override
    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        updateRoot();
    }

    @Override
    public void showError() {
        // Showing the error does not hide the loading view, so both can be visible at once until
        // one is hidden.
        errorView.setVisibility(View.VISIBLE);
        updateRoot();
    }

    @Override
    public boolean isShowingError() {
        return errorView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideError() {
        errorView.setVisibility(View.GONE);
        updateRoot();
    }

    @Override
    public void setOnRetryClickListener(View.OnClickListener onClickListener) {
        retryButton.setOnClickListener(onClickListener);
    }

    @Override
    public void setOnCloseClickListener(View.OnClickListener onClickListener) {
        closeButton.setOnClickListener(onClickListener);
    }

    @Override
    public void resetView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        updateRoot();
    }

    @Override
    public void release() {
        // The listeners are cleared so the buttons no longer reference the callers' click handlers
        // after release.
        resetView();
        retryButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootView);
        }
    }

    @Override
    public ViewGroup getView() {
        return rootView;
    }

    private void updateRoot() {
        // For example, after showLoading, showError and then hideLoading, the root stays visible
        // because the error view still is. The root goes GONE only when both views are gone.
        boolean showing = isLoading() || isShowingError();
        rootView.setVisibility(showing ? View.VISIBLE : View.GONE);
    }
}
