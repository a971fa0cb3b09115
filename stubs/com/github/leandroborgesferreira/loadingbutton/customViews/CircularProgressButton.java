package com.github.leandroborgesferreira.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.github.leandroborgesferreira.loadingbutton.presentation.State;

/**
 * Small working replacement for the loading-button library, which no registry here serves: a
 * button that is busy while in PROGRESS, shows the done image on the fill colour when done, and
 * returns to its word on revert.
 */
public class CircularProgressButton extends AppCompatButton {
    private static final String BUSY_TEXT = "…";

    private State state = State.IDLE;
    private CharSequence idleText;
    private Drawable idleBackground;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public State getState() {
        return state;
    }

    /**
     * The library morphs the button into an animated circular spinner; this stub only disables it
     * and swaps its text for an ellipsis, with no animation.
     */
    public void startAnimation() {
        rememberIdleLook();
        state = State.PROGRESS;
        setEnabled(false);
        setText(BUSY_TEXT);
    }

    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        rememberIdleLook();
        state = State.DONE;
        setText("");
        setBackgroundColor(fillColor);
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
    }

    private void rememberIdleLook() {
        if (state == State.IDLE) {
            idleText = getText();
            idleBackground = getBackground();
        }
    }

    public void revertAnimation() {
        if (state == State.IDLE) {
            return;
        }
        state = State.IDLE;
        setEnabled(true);
        setText(idleText);
        setBackground(idleBackground);
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
