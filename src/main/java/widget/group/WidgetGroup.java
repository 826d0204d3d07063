/*
 * Keeps a growable array of widgets for a helper, with childCount marking how many slots are in
 * use. add appends and doubles the capacity when needed, removeAllIds empties the array, and copy
 * rebuilds it from a source group through a widget map. updateChildren feeds the members into an
 * analyzer WidgetGroup and then into the dependency search.
 */
package widget.group;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Helper;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class WidgetGroup extends ConstraintWidget implements Helper {
    public ConstraintWidget[] children = new ConstraintWidget[4];
    public int childCount = 0;

    @Override
    public final void removeAllIds() {
        this.childCount = 0;
        // The slots are nulled, but the array keeps its grown length.
        Arrays.fill(this.children, null);
    }

    @Override
    public void updateConstraints(ConstraintWidgetContainer container) {
    }

    public final void updateChildren(ArrayList<androidx.constraintlayout.core.widgets.analyzer.WidgetGroup> arrayList, int type, androidx.constraintlayout.core.widgets.analyzer.WidgetGroup solverRow) {
        // All members are added to the group before any dependents are looked up.
        for (int index = 0; index < this.childCount; index++) {
            solverRow.add(this.children[index]);
        }
        for (int index = 0; index < this.childCount; index++) {
            Grouping.findDependents(this.children[index], type, arrayList, solverRow);
        }
    }

    @Override
    public final void add(ConstraintWidget constraintWidget) {
        // Null and the group itself are ignored.
        if (constraintWidget != this && constraintWidget != null) {
            int newCount = this.childCount + 1;
            ConstraintWidget[] current = this.children;
            // Double the array when it is full
            if (newCount > current.length) {
                // With four slots, adding a fifth widget copies the entries into an array of
                // eight.
                this.children = Arrays.copyOf(current, current.length * 2);
            }
            ConstraintWidget[] grown = this.children;
            int count = this.childCount;
            grown[count] = constraintWidget;
            this.childCount = count + 1;
        }
    }

    @Override
    public void copy(ConstraintWidget constraintWidget, HashMap<ConstraintWidget, ConstraintWidget> hashMap) {
        super.copy(constraintWidget, hashMap);
        WidgetGroup widgetGroup = (WidgetGroup) constraintWidget;
        this.childCount = 0;
        int count = widgetGroup.childCount;
        for (int index = 0; index < count; index++) {
            // A source member with no entry in the map gives null, which add skips.
            add(hashMap.get(widgetGroup.children[index]));
        }
    }
}
