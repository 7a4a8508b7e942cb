package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A settings row made of a product icon and a check box with its label; a tap on the row or the
 * box switches it and tells the listener.
 */
public class ProductCheckBox extends LinearLayout {

    /** Told when the row is checked or unchecked. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View checkBox, boolean isChecked);
    }

    private final ImageView iconView;
    private final CheckBox checkBox;
    private OnCheckedChangeListener onCheckedChangeListener;

    public ProductCheckBox(Context context) {
        this(context, null);
    }

    public ProductCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        checkBox = new CheckBox(context);
        addView(checkBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, isChecked);
            }
        });
        super.setOnClickListener(v -> checkBox.toggle());
    }

    public void setText(int resId) {
        checkBox.setText(resId);
    }

    public void setText(CharSequence text) {
        checkBox.setText(text);
    }

    public void setProductIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }
}
