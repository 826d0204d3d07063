/*
 * Mirrors GestureListener for StuffView: every rotate, scale or drag appends a post operation to
 * displayMatrix, applied after the earlier ones, and invalidates the view so the body is redrawn.
 */
package gesture;

import com.syneno.blend.effect.pics.cutouterapp.view.StuffView;

import app.cutout.ui.TouchGestureHandler;

/**
 * Moves, scales and turns the body of a StuffView by changing its display matrix. Before the
 * first draw builds the matrix, gestures are ignored.
 */
public final class ViewTouchAdapter extends TouchGestureHandler.GestureListener {
    public final StuffView view;

    public ViewTouchAdapter(StuffView view) {
        this.view = view;
    }

    @Override
    public void onRotate(float degree, float mx, float my) {
        if (view.displayMatrix != null) {
            // Rotation pivots on the given point mx, my rather than on the matrix origin.
            view.displayMatrix.postRotate(degree, mx, my);
            view.invalidate();
        }
    }

    @Override
    public void onScale(float factor, float mx, float my) {
        if (view.displayMatrix != null) {
            view.displayMatrix.postScale(factor, factor, mx, my);
            view.invalidate();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (view.displayMatrix != null) {
            // dx and dy shift the body by that many view pixels.
            view.displayMatrix.postTranslate(dx, dy);
            view.invalidate();
        }
    }
}
