/*
 * Shows a clear icon in the right compound-drawable slot only while the field is enabled and holds
 * text, and empties the field when a touch is released over that icon. Every text change runs
 * onTextChanged, which recomputes visibility through updateClearIcon. hideClearIcon overrides that
 * only until the next change.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pritalia.R;

/**
 * EditText with a clear icon at its right end while it holds text and is enabled; a tap on the
 * icon empties it. It is also a TextWatcher, so a subclass can be handed to another field's
 * addTextChangedListener.
 */
public class ClearableEditText extends EditText implements TextWatcher {

    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearIcon = getResources().getDrawable(R.drawable.ic_clear_text);
        // setCompoundDrawables draws a drawable at its own bounds, so they are set once here to
        // the intrinsic size; the touch test in onTouchEvent also reads this width.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
    }

    /**
     * Hides the clear icon until the text changes again.
     */
    public void hideClearIcon() {
        setClearIconVisible(false);
    }

    private void updateClearIcon() {
        setClearIconVisible(isEnabled() && getText() != null && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        // init() runs after the super constructor, which already reports the initial text
        if (clearIcon == null) {
            return;
        }
        // The order is left, top, right, bottom; reading them first keeps any left, top and bottom
        // drawables when only the right one is swapped.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right slot, which holds clearIcon only while it is shown, so a hidden
        // icon lets every touch through to super.
        Drawable right = getCompoundDrawables()[2];
        // Only the release is taken. For example, width 400, right padding 16 and an icon 48 wide
        // make any x ≥ 336 clear the field; down and move events still reach super.
        if (right != null && isEnabled() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            // setText fires onTextChanged, which hides the icon for the now empty field.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * This matches TextView's own protected hook, so the one method serves both that hook and
     * TextWatcher; super keeps TextView's handling.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
