/*
 * Adds equal pixel spacing on all four sides of every home list cell.
 */
package app.cutout.listeners;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.blend.effect.pics.cutouterapp.MainActivity;

import app.cutout.ui.ScreenUtil;

/**
 * 5dp around each cell of a home page, so two cells of half the screen less 10dp fill a row.
 */
public final class MainItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int space;

    public MainItemSpacingDecoration(MainActivity activity) {
        // Converts 5 dp once, at construction; at density 3 this is 15 px.
        this.space = ScreenUtil.dip2px(activity, 5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring cells each add their own margin, so the gap between two cells is twice
        // space.
        outRect.set(space, space, space, space);
    }
}
