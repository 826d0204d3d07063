/*
 * Each gesture callback post-multiplies one step onto the view's transform, so the step applies in
 * view coordinates after all earlier ones. It then invalidates the view so it is redrawn.
 */
package gesture;

import com.syneno.blend.effect.pics.cutouterapp.view.BFWithFilterView;

import app.cutout.ui.TouchGestureHandler;

/**
 * Moves, scales and turns the subject of a BFWithFilterView by changing its transform. Before
 * the first draw builds the transform, gestures are ignored.
 */
public final class GestureListener extends TouchGestureHandler.GestureListener {
    public final BFWithFilterView view;

    public GestureListener(BFWithFilterView view) {
        this.view = view;
    }

    @Override
    public void onRotate(float degree, float mx, float my) {
        if (view.transform != null) {
            // mx and my are the pivot, so the subject turns around that point rather than around
            // its origin.
            view.transform.postRotate(degree, mx, my);
            view.invalidate();
        }
    }

    @Override
    public void onScale(float factor, float mx, float my) {
        if (view.transform != null) {
            // Using the same factor on both axes keeps the proportions.
            view.transform.postScale(factor, factor, mx, my);
            view.invalidate();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (view.transform != null) {
            view.transform.postTranslate(dx, dy);
            view.invalidate();
        }
    }
}
