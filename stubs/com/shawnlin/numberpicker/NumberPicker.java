// Stand-in for the shawnlin NumberPicker: a "-" button, the value and a "+" button, for 0..59.
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private static final int MIN_VALUE = 0;
    /**
     * The range is fixed here. The library picker takes its limits from setMinValue, setMaxValue
     * or XML attributes, and none of those exist or are read here.
     */
    private static final int MAX_VALUE = 59;

    private Button minusButton;
    private TextView valueView;
    private Button plusButton;
    private int value = MIN_VALUE;
    private OnValueChangeListener listener;

    public NumberPicker(Context context) {
        super(context);
        init(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Children, in order: 0 = "-" button, 1 = value text, 2 = "+" button. */
    private void init(Context context) {
        setGravity(Gravity.CENTER);

        minusButton = new Button(context);
        minusButton.setText("-");
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(2);

        plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });

        // Narrow buttons, so that three pickers fit side by side on a phone.
        minusButton.setMinWidth(0);
        minusButton.setMinimumWidth(0);
        plusButton.setMinWidth(0);
        plusButton.setMinimumWidth(0);

        addView(minusButton);
        addView(valueView);
        addView(plusButton);

        minusButton.setEnabled(isEnabled());
        plusButton.setEnabled(isEnabled());
        showValue();
    }

    public int getValue() {
        return value;
    }

    /** Sets the value, kept within 0..59, without telling the listener. */
    public void setValue(int newValue) {
        value = clamp(newValue);
        showValue();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (minusButton != null) {
            minusButton.setEnabled(enabled);
            valueView.setEnabled(enabled);
            plusButton.setEnabled(enabled);
        }
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void step(int delta) {
        int oldValue = value;
        // Stops at the ends: at 59, "+" gives clamp(60) = 59, so nothing changes and the listener
        // is not called. The library wheel instead wraps from the maximum to the minimum by
        // default.
        int newValue = clamp(value + delta);
        if (newValue == oldValue) {
            return;
        }
        value = newValue;
        showValue();
        if (listener != null) {
            listener.onValueChange(this, oldValue, newValue);
        }
    }

    private void showValue() {
        valueView.setText(String.valueOf(value));
    }

    private static int clamp(int v) {
        return Math.max(MIN_VALUE, Math.min(MAX_VALUE, v));
    }
}
