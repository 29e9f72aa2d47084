/*
 * An image button whose checked state is stored as its selected state, so selector drawables can
 * show it. A click toggles the state before normal click handling runs. Every setChecked call,
 * including the one made for the XML checked attribute, notifies the listener when one is set.
 */
package com.ixsano.android.bitfinder.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

import com.ixsano.android.bitfinder.R;

public class ToggleImageButton extends ImageButton implements Checkable {
    interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked);
    }

    private OnCheckedChangeListener checkedChangeListener;

    public ToggleImageButton (Context context) {
        super(context);
    }
    public ToggleImageButton (Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applies the XML checked attribute; the one-argument constructor leaves the button
        // unchecked.
        setChecked(attrs);
    }

    public ToggleImageButton (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChecked(attrs);
    }

    private void setChecked(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ToggleImageButton);

        // The checked attribute defaults to unchecked.
        final boolean isChecked = attributes.getBoolean(R.styleable.ToggleImageButton_checked, false);
        setChecked(isChecked);

        attributes.recycle();
    }

    public void setOnCheckedChangeListener (OnCheckedChangeListener listener){
        this.checkedChangeListener = listener;
    }

    public OnCheckedChangeListener getOnCheckedChangeListener(){
        return this.checkedChangeListener;
    }

    @Override
    public boolean isChecked() {
        // Checked and selected are the same flag, so calling setSelected directly changes
        // isChecked without notifying the listener.
        return isSelected();
    }

    @Override
    public boolean performClick() {
        // Because the state toggles before super.performClick, click listeners already see the new
        // state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);

        // The listener fires even when the new value equals the old one.
        if (this.checkedChangeListener != null) {
            this.checkedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
