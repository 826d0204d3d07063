/*
 * The empty body ignores every change, checked or unchecked, so no selection state is kept here.
 */
package photocheck;

import android.widget.CompoundButton;

/**
 * The grid cell's checkbox listener. The selector picks one photo and hides the checkbox, so a
 * change needs nothing.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
