/*
 * Lays out a list of CutRes entries as cells. Each cell is sized from the entry's width/height
 * ratio string, filled by Glide with a rounded-corner image and marked with at most one of three
 * badges. onCreateViewHolder inflates a cell, and ItemViewHolder wires its click handler once.
 * onBindViewHolder hands the position to setData, which reads the entry from the shared items
 * list. A tap looks up the entry at the holder's current position and passes it to
 * listener.saveWithPermission, so taps do nothing until listener is assigned.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syneno.blend.effect.pics.cutout.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.regex.Pattern;

import app.cutout.ui.ScreenUtil;

public final class CutResAdapter extends RecyclerView.Adapter {

    /**
     * Assigned from outside after construction; while it is null, taps on images are ignored.
     */
    public OnItemClickListener listener;
    public Context context;
    /**
     * Read by both binding and click handling; a null list yields zero items, so nothing is bound.
     */
    public List<CutRes> items;

    public CutResAdapter(Context context, List<CutRes> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null
                ? 0
                : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever returns ItemViewHolder, so for holders created here this
        // check passes.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).setData(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching keeps the layout's params while leaving
        // insertion to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_cut_lib, parent, false);
        return new ItemViewHolder(view);
    }

    public interface OnItemClickListener {
        void saveWithPermission(CutRes res);
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout root;
        public ImageView image;
        public ImageView hotLogView;
        public ImageView newLogView;
        public ImageView lockLogView;
        public TextView nameText;

        public ItemViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            image = view.findViewById(R.id.img);
            hotLogView = view.findViewById(R.id.hot_log);
            newLogView = view.findViewById(R.id.new_log);
            lockLogView = view.findViewById(R.id.lock_log);
            nameText = view.findViewById(R.id.item_name_txt);
            // The name label is hidden in every cell, though setData still writes the name into
            // it.
            nameText.setVisibility(View.GONE);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // follows items moved since binding. NO_POSITION means the holder is being
                    // removed or awaits layout, and the tap is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        try {
                            CutRes res = items.get(position);
                            if (listener != null) {
                                listener.saveWithPermission(res);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }

        @SuppressLint("CheckResult")
        void setData(int position) {
            try {
                CutRes res = items.get(position);
                String image_w_h = res.getImage_w_h();
                // An empty ratio falls back to a square cell.
                if (image_w_h.length() == 0) {
                    image_w_h = "1_1";
                }
                // Only a string of exactly two all-digit parts joined by one underscore resizes
                // the cell; any other form leaves the root's layout parameters untouched.
                String[] whs = image_w_h.split("_");
                if (whs.length == 2) {
                    Pattern pattern = Pattern.compile("^\\d+$");
                    if (pattern.matcher(whs[0]).matches()) { //0是否为数字
                        if (pattern.matcher(whs[1]).matches()) { //1是否为数字
                            //宽
                            int w = (ScreenUtil.getScreenWidth(context) / 2 - ScreenUtil.dip2px(context, 10));
                            // The width is half the screen minus 10dp, and the height keeps the
                            // ratio. Example: a 1080px screen with 10dp at 30px gives w = 540 - 30
                            // = 510, and "3_4" gives a height of 510 / 3 * 4 = 680px.
                            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                            layoutParams.width = w;
                            layoutParams.height = (int) (1.0f * w / Integer.parseInt(whs[0]) * Integer.parseInt(whs[1]));
                            root.setLayoutParams(layoutParams);
                        }
                    }
                }

                try {
                    // built but not applied: only the rounded corners are used for the load
                    RequestOptions placeholderOptions = new RequestOptions().placeholder(new ColorDrawable(Color.TRANSPARENT))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    // Glide loads the URL asynchronously into the ImageView and, being bound to
                    // that view, replaces any load still pending from the row's previous binding.
                    Glide.with(context).asDrawable()
                            .load(res.getImgUrl())
                            .apply(
                                    new RequestOptions().transform(new RoundedCorners(ScreenUtil.dip2px(context, 4)))
                            )
                            .into(image);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                nameText.setText(res.getResName());

                // Badges are exclusive, with priority lock, then new, then hot. Each branch sets
                // all three views because recycled holders keep the visibility left by their
                // previous item, and INVISIBLE keeps each badge's space in the layout.
                if (res.getIs_lock() > 0) {
                    newLogView.setVisibility(View.INVISIBLE);
                    hotLogView.setVisibility(View.INVISIBLE);
                    lockLogView.setVisibility(View.VISIBLE);
                } else if (res.getIs_new() > 0) {
                    newLogView.setVisibility(View.VISIBLE);
                    hotLogView.setVisibility(View.INVISIBLE);
                    lockLogView.setVisibility(View.INVISIBLE);
                } else if (res.getIs_hot() > 0) {
                    hotLogView.setVisibility(View.VISIBLE);
                    newLogView.setVisibility(View.INVISIBLE);
                    lockLogView.setVisibility(View.INVISIBLE);
                } else {
                    newLogView.setVisibility(View.INVISIBLE);
                    hotLogView.setVisibility(View.INVISIBLE);
                    lockLogView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                // A failure at any step is logged, and the remaining steps of this binding are
                // skipped.
                e.printStackTrace();
            }
        }

    }

}
