/*
 * Shows group names as a row of tabs, highlights the selected one, and on a tap scrolls a separate
 * effect list to the first item of that group. The highlighted row is held in selectedPosition.
 * setSelectedPosition refreshes both the old and the new row so that onBindViewHolder can repaint
 * them. The click handler casts listener to EffecterGroupSelectListener, so a listener of any
 * other type cannot be used here, and it reads topGroupList, effectList and scrollOffset from that
 * listener's activity.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cutout.ui.ScreenUtil;

import com.syneno.blend.effect.pics.cutout.R;

import java.util.List;

public final class CutGroupAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount then reports no rows.
     */
    public List<CutGroupRes> groups;

    /**
     * Index of the highlighted row; the first row starts highlighted.
     */
    public int selectedPosition = 0;
    public OnGroupSelectListener listener;

    public interface OnGroupSelectListener {
    }

    public CutGroupAdapter(List<CutGroupRes> list) {
        this.groups = list;
    }

    /**
     * The old row is refreshed before the field changes, so it repaints unhighlighted. Any
     * exception is ignored; if the first notify throws, the field keeps its old value.
     */
    public void setSelectedPosition(int index) {
        try {
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = index;
            notifyItemChanged(index);
        } catch (Exception exception) {
        }
    }

    @Override
    public int getItemCount() {
        List<CutGroupRes> list = this.groups;
        return (list == null || !(list.size() > 0)) ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) viewHolder;
        List<CutGroupRes> list = this.groups;
        if (position < this.groups.size() && list.get(position) != null) {
            groupViewHolder.label.setText(list.get(position).getName());
            // A selected row gets white text on item_effect_tab_bg, and the return skips the grey
            // styling; every other row gets grey on item_effect_tab_bg0.
            if (this.selectedPosition == position) {
                groupViewHolder.label.setTextColor(Color.WHITE);
                groupViewHolder.label.setBackgroundResource(R.drawable.item_effect_tab_bg);
                return;
            }
            groupViewHolder.label.setTextColor(Color.parseColor("#BCBDC2"));
            groupViewHolder.label.setBackgroundResource(R.drawable.item_effect_tab_bg0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ui_cuttop_item, viewGroup, false));
    }

    public final class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public GroupViewHolder(View view) {
            super(view);

            this.label = view.findViewById(R.id.txt_main);
            this.label.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    int adapterPosition = GroupViewHolder.this.getAdapterPosition();
                    setSelectedPosition(adapterPosition);
                    if (listener != null) {
                        EffecterGroupSelectListener selectListener = (EffecterGroupSelectListener) listener;
                        try {
                            // Scroll the effect list to where the selected group's items start
                            int groupIndex = 0;
                            // Starts at 2 and adds each earlier group's material count. With
                            // groups of 3 and 5 materials, tapping index 2 gives 2 + 3 + 5 = 10.
                            int itemPosition = 2;
                            while (groupIndex < adapterPosition) {
                                // Sizes come from the activity's topGroupList, not this adapter's
                                // groups, so both lists must use the same order.
                                itemPosition += ((CutGroupRes) selectListener.activity.topGroupList.get(groupIndex)).getMaterial().size();
                                groupIndex++;
                            }
                            // The target is 88 dp × (itemPosition - 1) + 42 dp. For itemPosition
                            // 10 that is 834 dp. scrollOffset is then subtracted because scrollBy
                            // takes a relative distance.
                            int itemsWidth = ScreenUtil.dip2px(selectListener.activity, 88.0f) * (itemPosition - 1);
                            int edgeOffset = ScreenUtil.dip2px(selectListener.activity, 42.0f);

                            EffecterActivity activity = selectListener.activity;
                            activity.effectList.scrollBy((itemsWidth + edgeOffset) - activity.scrollOffset, 0);
                        } catch (Exception exception) {
                            // A failure such as an index past the end of topGroupList is only
                            // printed, and the list does not scroll.
                            exception.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
