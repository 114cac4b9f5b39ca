/*
 * Contract for the overlay shown over a web page: a loading state and an error state, each with a
 * query, plus retry and close click hooks.
 */
package com.tt.ug.luckycat.game;

import android.view.View;
import android.view.ViewGroup;

public interface ErrorPageView {
    void showLoading();

    boolean isLoading();

    void hideLoading();

    void showError();

    boolean isShowingError();

    void hideError();

    void setOnRetryClickListener(final View.OnClickListener onClickListener);

    void resetView();

    void release();

    void setOnCloseClickListener(View.OnClickListener onClickListener);

    ViewGroup getView();
}
