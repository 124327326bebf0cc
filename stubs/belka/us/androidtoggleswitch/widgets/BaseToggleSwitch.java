// Stand-in (a small working replacement) for the toggle switch widgets library, which no registry
// serves: a row of labelled toggles; a tap toggles one and then tells the listener its new state.
// Checked toggles are dark with white text, unchecked ones light with dark text.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    abstract boolean isChecked(int position);

    abstract void toggle(int position);

    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView toggleView = new TextView(getContext());
            toggleView.setText(labels.get(i));
            toggleView.setGravity(Gravity.CENTER);
            toggleView.setPadding(8, 24, 8, 24);
            toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle(position);
                    if (listener != null) {
                        listener.onToggleSwitchChangeListener(position, isChecked(position));
                    }
                }
            });
            addView(toggleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView toggleView = (TextView) getChildAt(i);
            // Colours are fixed in this stub, whereas the library takes the checked and unchecked
            // colours from XML attributes.
            toggleView.setBackgroundColor(isChecked(i) ? Color.rgb(0, 121, 107) : Color.rgb(224, 224, 224));
            toggleView.setTextColor(isChecked(i) ? Color.WHITE : Color.rgb(33, 33, 33));
        }
    }
}
