// Stand-in (a small working replacement) for the library's single-choice toggle switch: exactly
// one position is checked, position 0 at first.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {

    private int checkedPosition = 0;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isChecked(int position) {
        return position == checkedPosition;
    }

    @Override
    void toggle(int position) {
        checkedPosition = position;
        refresh();
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }
}
