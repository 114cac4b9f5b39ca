package com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.tt.ug.luckycat.game.DiffEngine;
import com.tt.ug.luckycat.game.DiffResult;
import com.tt.ug.luckycat.game.NextProgress;
import com.tt.ug.luckycat.game.PreviousProgress;
import com.tt.ug.luckycat.game.SequenceAligner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

/**
 * A text whose characters roll, like a counter, when the text changes. Each column rolls through
 * the characters of the char orders added with {@link #addCharOrder}, as the char strategy aligns
 * them; characters outside every order just swap. The first text set is shown at once.
 * Text size, colour and gravity come from the android:textSize, android:textColor and
 * android:gravity attributes.
 */
public class RollingTextView extends View {

    private static final char EMPTY = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SequenceAligner aligner = new SequenceAligner();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int gravity = Gravity.CENTER;

    private CharSequence text = "";
    private CharSequence sourceText = "";
    private final List<List<Character>> columns = new ArrayList<>();
    private final List<DiffResult> directions = new ArrayList<>();
    private double progress = 1.0;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f,
                context.getResources().getDisplayMetrics());
        int textColor = 0xFF000000;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.textSize, android.R.attr.textColor, android.R.attr.gravity});
            textSize = a.getDimension(0, textSize);
            ColorStateList colors = a.getColorStateList(1);
            if (colors != null) {
                textColor = colors.getDefaultColor();
            }
            gravity = a.getInt(2, gravity);
            a.recycle();
        }
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        animator.setDuration(750L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settle();
                requestLayout();
                invalidate();
            }
        });
        settle();
    }

    public void setAnimationDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setCharStrategy(DiffEngine strategy) {
        aligner.setEngine(strategy);
    }

    /**
     * Adds an order of characters the columns roll through, e.g. "0123456789".
     */
    public void addCharOrder(CharSequence order) {
        List<Character> chars = new ArrayList<>();
        for (int i = 0; i < order.length(); i++) {
            chars.add(order.charAt(i));
        }
        aligner.addOrderList(chars);
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * Rolls from the text shown to [text]. While nothing has been shown yet, the text appears at
     * once; a roll still running is cut short and the new one starts from its target.
     */
    public void setText(CharSequence newText) {
        CharSequence target = newText == null ? "" : newText;
        if (animator.isRunning()) {
            animator.cancel();
        }
        CharSequence from = text;
        text = target;
        if (from.length() == 0 || from.toString().equals(target.toString())) {
            settle();
            requestLayout();
            invalidate();
            return;
        }
        sourceText = from;
        aligner.reset();
        aligner.alignSequences(from, target);
        columns.clear();
        directions.clear();
        int count = Math.max(from.length(), target.length());
        for (int i = 0; i < count; i++) {
            Pair<List<Character>, DiffResult> column = aligner.align(from, target, i);
            columns.add(column.getFirst());
            directions.add(column.getSecond());
        }
        progress = 0.0;
        requestLayout();
        animator.start();
    }

    /**
     * Shows the current text with no roll.
     */
    private void settle() {
        sourceText = text;
        progress = 1.0;
        columns.clear();
        directions.clear();
        for (int i = 0; i < text.length(); i++) {
            columns.add(Collections.singletonList(text.charAt(i)));
            directions.add(DiffResult.SCROLL_UP);
        }
    }

    private float charWidth(char c) {
        return c == EMPTY ? 0f : paint.measureText(String.valueOf(c));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = Math.max(paint.measureText(text.toString()), paint.measureText(sourceText.toString()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(textHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = columns.size();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.bottom - metrics.top;

        // Where each column stands now, and the width it takes (growing or shrinking as it rolls).
        NextProgress[] states = new NextProgress[count];
        float[] widths = new float[count];
        float total = 0f;
        for (int i = 0; i < count; i++) {
            List<Character> column = columns.get(i);
            PreviousProgress previous = new PreviousProgress(i, 0.0, progress, column.get(0), charWidth(column.get(0)));
            NextProgress state = aligner.computeNextProgress(previous, i, columns, i);
            states[i] = state;
            int current = Math.min(state.getCurrentIndex(), column.size() - 1);
            int next = Math.min(current + 1, column.size() - 1);
            float offset = (float) state.getOffsetPercentage();
            widths[i] = charWidth(column.get(current)) + (charWidth(column.get(next)) - charWidth(column.get(current))) * offset;
            total += widths[i];
        }

        int contentLeft = getPaddingLeft();
        int contentRight = getWidth() - getPaddingRight();
        int contentTop = getPaddingTop();
        int contentBottom = getHeight() - getPaddingBottom();
        float x;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            x = contentLeft + (contentRight - contentLeft - total) / 2f;
        } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
            x = contentRight - total;
        } else {
            x = contentLeft;
        }
        float baseline;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.CENTER_VERTICAL) {
            baseline = contentTop + (contentBottom - contentTop - lineHeight) / 2f - metrics.top;
        } else if (vertical == Gravity.BOTTOM) {
            baseline = contentBottom - metrics.bottom;
        } else {
            baseline = contentTop - metrics.top;
        }

        canvas.save();
        canvas.clipRect(contentLeft, contentTop, contentRight, contentBottom);
        for (int i = 0; i < count; i++) {
            List<Character> column = columns.get(i);
            NextProgress state = states[i];
            int current = Math.min(state.getCurrentIndex(), column.size() - 1);
            float offset = (float) state.getOffsetPercentage();
            // Rolling up, the leaving character goes up and the next one comes from below;
            // rolling down, the other way round.
            float sign = directions.get(i) == DiffResult.SCROLL_DOWN ? 1f : -1f;
            drawChar(canvas, column.get(current), x, baseline + sign * offset * lineHeight);
            if (current + 1 < column.size() && offset > 0f) {
                drawChar(canvas, column.get(current + 1), x, baseline + sign * (offset - 1f) * lineHeight);
            }
            x += widths[i];
        }
        canvas.restore();
    }

    private void drawChar(Canvas canvas, char c, float x, float y) {
        if (c != EMPTY) {
            canvas.drawText(String.valueOf(c), x, y, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator.isRunning()) {
            animator.end();
        }
    }
}
