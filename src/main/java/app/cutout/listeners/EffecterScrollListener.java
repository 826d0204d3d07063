/*
 * Adds up the effect list's horizontal scroll distance on the activity.
 */
package app.cutout.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.blend.effect.pics.cutouterapp.EffecterActivity;

/**
 * Tracks how far the effect list is scrolled, which the group strip needs to jump to a group.
 */
public final class EffecterScrollListener extends RecyclerView.OnScrollListener {
    public final EffecterActivity activity;

    public EffecterScrollListener(EffecterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // dx is negative when scrolling back, so the sum stays the net offset since the listener
        // was added; vertical movement is ignored.
        activity.scrollOffset += dx;
    }
}
