package com.syneno.blend.effect.pics.cutouterapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cutout.listeners.CutResRepository;
import app.cutout.listeners.ViewPagerAdapter;
import app.cutout.ui.ScreenUtil;

import com.syneno.blend.effect.pics.cutout.R;

import java.util.ArrayList;

/**
 * Shows the groups of the shared CutResRepository as a horizontal tab strip and keeps it in step
 * with the main activity's effect pager. A tap does three things. After a 100 ms delay it
 * smooth-scrolls recyclerView to centre the tab, it moves the highlight by refreshing the old and
 * the new row, and it switches the pager to the same index through the MainTabSelectListener's
 * activity. recyclerView and listener are public fields that callers set; a null recyclerView only
 * skips the centring.
 */
public final class CutTabAdapter extends RecyclerView.Adapter {

    public RecyclerView recyclerView;
    public OnTabSelectListener listener;
    public int selectedIndex = 0;
    /**
     * Screen width in pixels, read once in the constructor; the centring maths uses half of it.
     */
    public int screenWidth;
    public CutResRepository groupData;

    public interface OnTabSelectListener {
    }

    public CutTabAdapter(Context context) {
        this.screenWidth = ScreenUtil.getScreenWidth(context);
        this.groupData = CutResRepository.getInstance();
    }

    @Override
    public int getItemCount() {
        ArrayList list;
        CutResRepository repo = this.groupData;
        // Zero when there is no repository or its group list is empty.
        return (repo == null || !((list = repo.groups).size() > 0)) ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TabViewHolder holder = (TabViewHolder) viewHolder;
        CutResRepository repo = this.groupData;
        if (repo == null) {
            return;
        }
        ArrayList list = repo.groups;
        if (position < list.size() && list.get(position) != null) {
            holder.label.setText(((CutGroupRes) list.get(position)).getName());
            if (this.selectedIndex == position) {
                holder.label.setTextColor(Color.WHITE);
                holder.label.setBackgroundResource(R.drawable.item_effect_tab_bg);
                return;
            }
            holder.label.setTextColor(Color.parseColor("#BCBDC2"));
            holder.label.setBackgroundResource(R.drawable.item_effect_tab_bg0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new TabViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ui_cuttop_item, viewGroup, false));
    }

    public final class TabViewHolder extends RecyclerView.ViewHolder {

        public TextView label;


        public TabViewHolder(View view) {
            super(view);
            this.label = view.findViewById(R.id.txt_main);

            this.label.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // The plain Handler posts to the looper of the thread handling the click, and
                    // the layout values are read when the runnable runs 100 ms later.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public final void run() {
                            if (CutTabAdapter.this.recyclerView != null) {
                                // view is the holder's item view captured from the constructor,
                                // not the clicked label v. Its left edge is relative to the
                                // RecyclerView.
                                int left = view.getLeft();
                                int width = view.getWidth();

                                // Scroll so the tapped tab ends up centred on screen
                                CutTabAdapter adapter = CutTabAdapter.this;
                                // With a 1080 px screen and a tab at left 700 that is 200 wide:
                                // 700 - 540 + 100 = 260. Scrolling 260 px moves the tab centre
                                // from 800 to 540.
                                int offset = (int) ((left - ((float) adapter.screenWidth / 2.0f)) + ((float) width / 2.0f));
                                adapter.recyclerView.smoothScrollBy(offset, 0);
                            }
                        }
                    }, 100);
                    int adapterPosition = TabViewHolder.this.getAdapterPosition();
                    // NO_POSITION means the holder has no adapter position, so the selection and
                    // pager stay unchanged.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        CutTabAdapter adapter = CutTabAdapter.this;
                        try {
                            // Same refresh-old, then set, then refresh-new order as a plain
                            // selection change. Exceptions are ignored, so the pager update below
                            // still runs.
                            adapter.notifyItemChanged(adapter.selectedIndex);
                            adapter.selectedIndex = adapterPosition;
                            adapter.notifyItemChanged(adapterPosition);
                        } catch (Exception exception) {
                        }
                        if (CutTabAdapter.this.listener != null) {
                            // The cast means listener must be a MainTabSelectListener.
                            MainTabSelectListener tabListener = (MainTabSelectListener) CutTabAdapter.this.listener;
                            ViewPagerAdapter pagerAdapter = tabListener.activity.pagerAdapter;
                            if (pagerAdapter != null) {
                                int count = pagerAdapter.getCount();
                                // Tabs beyond the pager's page count, or an empty pager, leave the
                                // page and effectClicked unchanged.
                                if (count > 0 && adapterPosition < count) {

                                    tabListener.activity.effectPager.setCurrentItem(adapterPosition);
                                    // Set true only when this tap actually moved the pager.
                                    tabListener.activity.effectClicked = true;
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
