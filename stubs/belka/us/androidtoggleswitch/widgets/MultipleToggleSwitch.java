// Stand-in (a small working replacement) for the library's multiple-choice toggle switch: any set
// of positions may be checked, and a tap checks or unchecks one.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Set;
import java.util.TreeSet;

public class MultipleToggleSwitch extends BaseToggleSwitch {

    private final Set<Integer> checkedPositions = new TreeSet<>();

    public MultipleToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isChecked(int position) {
        return checkedPositions.contains(position);
    }

    @Override
    void toggle(int position) {
        if (!checkedPositions.remove(position)) {
            checkedPositions.add(position);
        }
        refresh();
    }

    public void setCheckedTogglePosition(int position) {
        checkedPositions.add(position);
        refresh();
    }

    public Set<Integer> getCheckedTogglePositions() {
        return checkedPositions;
    }
}
