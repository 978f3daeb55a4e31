/*
 * Draws 26 letters in equal vertical cells and turns each touch position into a cell index. The
 * index kept in touched drives both the highlight in onDraw and the change check in onTouchEvent.
 * As a result, the listener and the TextView hear only about a new letter, and lifting or
 * cancelling the touch resets it. Both setters must be called before the first touch.
 */
package com.mirazo.music.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirazo.music.R;

/**
 * A–Z index drawn top to bottom. Touching or dragging over it reports the letter under the finger
 * and shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is under the finger.
     */
    private int touched = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a bar 520 pixels tall and 30 wide gives cells of 20 and a text size of 16. The
        // first baseline lands at 18, which is half the text size below the cell's center.
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cast truncates toward zero. At height 520, y 130 gives 6.5 and so G, and a finger
        // slightly above the top still yields 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            textView.setVisibility(INVISIBLE);
        } else if (index != touched && index >= 0 && index < LETTERS.length) {
            touched = index;
            listener.onLetterChanged(LETTERS[index]);
            textView.setText(LETTERS[index]);
            textView.setVisibility(VISIBLE);
        }
        invalidate();
        // Consuming every event keeps the move and up events of the same gesture coming to this
        // view.
        return true;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
