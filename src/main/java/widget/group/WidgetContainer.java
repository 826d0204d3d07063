/*
 * Keeps a list of child constraint widgets and carries parent operations over to it. reset empties
 * the list, solver-variable resets reach each child, and updateChildren recurses into nested
 * containers.
 */
package widget.group;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    @Override
    public void reset() {
        this.children.clear();
        super.reset();
    }

    @Override
    public final void resetSolverVariables(Cache cache) {
        super.resetSolverVariables(cache);
        int size = this.children.size();
        for (int index = 0; index < size; index++) {
            this.children.get(index).resetSolverVariables(cache);
        }
    }

    public void updateChildren() {
        if (this.children == null) {
            return;
        }
        int size = this.children.size();
        for (int index = 0; index < size; index++) {
            ConstraintWidget constraintWidget = this.children.get(index);
            if (constraintWidget instanceof WidgetContainer) {
                ((WidgetContainer) constraintWidget).updateChildren();
            }
        }
    }

    public final void addChild(ConstraintWidget constraintWidget) {
        this.children.add(constraintWidget);
        // Any existing parent must be a WidgetContainer, since it is cast to one.
        ConstraintWidget previousParent = constraintWidget.mParent;
        // Detach the widget from its previous container first
        if (previousParent != null) {
            ((WidgetContainer) previousParent).children.remove(constraintWidget);
            // The detached widget is reset, and for a container that also empties its own children
            // list.
            constraintWidget.reset();
        }
        constraintWidget.mParent = this;
    }

    public final void clearChildren() {
        // Unlike reset, this leaves the base widget state untouched and does not clear the
        // children's parent links.
        this.children.clear();
    }
}
