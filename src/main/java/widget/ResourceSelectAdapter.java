/*
 * Binds an array of WBRes items into icon rows, highlights one selected position and keeps the
 * download widgets of each row hidden. getView either inflates and sizes a new row, storing a
 * ViewHolder as its tag, or resets a recycled row through that tag. It then records the row in
 * viewCache under its position. downloadHandler later uses viewCache to find the row of a failed
 * download and restore its widgets, so it reaches only positions getView has bound. The size
 * fields are dp values, converted with ScreenUtil.dip2px when a row is inflated.
 */
package widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.obvivex.sysresource.R;
import org.obvivex.sysresource.resource.WBRes;
import org.obvivex.sysutillib.view.image.BorderImageView;

import app.cutout.ui.ScreenUtil;
import items.BackgroundItem;

/**
 * Adapter over WBRes items. viewCache maps each position to the view last bound there, and holders
 * keeps every holder created. Only selectedPosition draws a bordered icon.
 */
public final class ResourceSelectAdapter extends ArrayAdapter<WBRes> {
    /**
     * Border color for the selected icon, set to rgb(0, 235, 232) in the constructor.
     */
    public int borderColor;

    public Context context;


    public HashMap<Integer, View> viewCache;

    /**
     * Width in dp for the selection background; the default -1, or any value up to 0, leaves the
     * layout width unchanged.
     */
    public int extraWidth = -1;

    public LayoutInflater inflater;
    public ArrayList holders;


    /**
     * Border width passed to BorderImageView for the selected row.
     */
    public float borderWidth = 5.0f;

    /**
     * iconSize, iconHeight and itemHeight are dp values read only when a row is inflated, so
     * changing them later affects new rows only.
     */
    public int iconSize;
    public int iconHeight;
    public int itemHeight;

    /**
     * -1 means no row is selected, since getView never receives a negative position.
     */
    public int selectedPosition;

    public int textColor;
    /**
     * textWidth and textHeight are in dp; a textHeight of -1 keeps the layout's own label height.
     */
    public int textWidth = 52;
    public int textHeight = -1;

    /**
     * Passed to TextView.setTextSize(float), which treats it as scaled pixels.
     */
    public int textSize;
    public Handler downloadHandler;
    public ResourceSelectAdapter(Context context, WBRes[] resList) {
        super(context, R.layout.res_view_widget_selectitem, resList);

        selectedPosition = -1;
        borderColor = Color.rgb(0, 235, 232);
        iconSize = 52;
        iconHeight = 52;
        itemHeight = 60;
        holders = new ArrayList();
        textColor = Color.BLACK;
        textSize = 11;
        viewCache = new HashMap<Integer, View>();
        // Created with no Looper argument, so it runs on the Looper of the constructing thread. A
        // message with what 1 and a position in obj reports a download failure.
        downloadHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                int msgId = msg.what;
                // A message with what 0 is ignored, and any value other than 0 or 1 falls through
                // without effect.
                if (msgId == 0) {
                    return;
                }
                if (msgId == 1) {
                    // The position arrives as text through toString, e.g. an obj of "3" selects
                    // row 3; a non-numeric obj throws NumberFormatException.
                    int pos = Integer.parseInt(msg.obj.toString());
                    View convertView = viewCache.get(pos);
                    // No view is found when the position was never bound, or when its view has
                    // since been bound to another position.
                    if (convertView != null) {
                        ViewHolder holder = (ViewHolder) convertView.getTag();
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.background.setVisibility(View.VISIBLE);
                        holder.downloadImage.setVisibility(View.VISIBLE);
                        Toast.makeText(ResourceSelectAdapter.this.context, "Download failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }


    /**
     * Zero duration with fillAfter holds alpha at 0, so the view draws nothing while keeping its
     * visibility and its layout space.
     */
    public final void makeTransparent(View view) {
        Animation alpha = new AlphaAnimation(0f, 0f);
        alpha.setDuration(0L);
        alpha.setFillAfter(true);
        view.startAnimation(alpha);
    }


    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception during binding is printed, and the convertView held at that point is
        // returned.
        WBRes res = null;
        ViewHolder holder;

        try {
            res = getItem(position);
            // Each item gets the adapter's context before it is bound.
            res.context = context;

            // Recycled row: the holder comes from the tag, and the border, bitmap and download
            // widgets left by the previous position are reset.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                holder.icon.setTag(res);
                if (this.selectedPosition != position) {
                    holder.icon.setShowBorder(false);
                } else {
                    holder.icon.setBorderColor(this.borderColor);
                    holder.icon.setShowBorder(true);
                    holder.icon.setBorderWidth(borderWidth);
                    holder.icon.setShowImageBorder(false,null);
                }
                holder.icon.setImageBitmap(null);
                ImageView downloadImage = holder.downloadImage;
                View progressBar = holder.progressBar;
                if (downloadImage != null) {
                    downloadImage.setVisibility(View.INVISIBLE);
                    holder.background.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                holder.likeImage.setVisibility(View.INVISIBLE);
            } else {
                convertView = inflater.inflate(R.layout.res_view_widget_selectitem, parent, false);
                BorderImageView imgView = convertView.findViewById(R.id.item_icon);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                if (layoutParams != null) {
                    // Row height becomes itemHeight dp, and the width only grows. With iconSize 52
                    // the minimum width is 60 dp, and a negative width such as WRAP_CONTENT (-2)
                    // is replaced by it.
                    layoutParams.height = ScreenUtil.dip2px(getContext(), itemHeight);

                    if (ScreenUtil.dip2px(getContext(), iconSize + 8) > layoutParams.width) {
                        layoutParams.width = ScreenUtil.dip2px(getContext(), iconSize + 8);
                    }

                }
                // The icon and the item_layout frame both get the same box of iconSize by
                // iconHeight.
                FrameLayout.LayoutParams itemLayoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
                if (itemLayoutParams != null) {
                    itemLayoutParams.width = ScreenUtil.dip2px(getContext(), iconSize);
                    itemLayoutParams.height = ScreenUtil.dip2px(getContext(), iconHeight);
                }
                FrameLayout itemLayout = convertView.findViewById(R.id.item_layout);
                FrameLayout.LayoutParams imgLayoutParams = (FrameLayout.LayoutParams) itemLayout.getLayoutParams();
                if (imgLayoutParams != null) {
                    imgLayoutParams.width = ScreenUtil.dip2px(getContext(), iconSize);
                    imgLayoutParams.height = ScreenUtil.dip2px(getContext(), iconHeight);
                }
                ProgressBar progressBar = convertView.findViewById(R.id.progressBar);
                ImageView downloadImage = convertView.findViewById(R.id.imageDownload);
                ImageView background = convertView.findViewById(R.id.imageBackGround);
                ImageView selectBackgroud = convertView.findViewById(R.id.imgItemSelect);
                ImageView likeImage = convertView.findViewById(R.id.imageLike);

                TextView textView = convertView.findViewById(R.id.textView1);
                // The label is styled but left INVISIBLE.
                if (textView != null) {
                    textView.setTextColor(this.textColor);
                    textView.setWidth(ScreenUtil.dip2px(getContext(), this.textWidth));
                    textView.setTextSize(this.textSize);
                    if (this.textHeight > 0) {
                        textView.setHeight(ScreenUtil.dip2px(getContext(), this.textHeight));
                    }
                    textView.setVisibility(View.INVISIBLE);
                }

                // Only a positive extraWidth resizes the selection background.
                if (this.extraWidth > 0) {
                    FrameLayout.LayoutParams selectImgLayoutParams = (FrameLayout.LayoutParams) selectBackgroud.getLayoutParams();
                    selectImgLayoutParams.width = ScreenUtil.dip2px(getContext(), this.extraWidth);
                    selectBackgroud.setLayoutParams(selectImgLayoutParams);
                }
                imgView.setTag(res);
                holder = new ViewHolder();
                holder.icon = imgView;
                holder.progressBar = progressBar;
                holder.downloadImage = downloadImage;
                holder.background = background;
                holder.likeImage = likeImage;
                holder.label = textView;
                // A new row at the selected position gets the same border settings as on the
                // recycled path, and invalidate requests a redraw with them.
                if (this.selectedPosition == position) {
                    holder.icon.setBorderColor(this.borderColor);
                    holder.icon.setShowBorder(true);
                    holder.icon.setBorderWidth(borderWidth);
                    holder.icon.setShowImageBorder(false,null);
                    holder.icon.invalidate();

                }
                downloadImage.setVisibility(View.INVISIBLE);
                holder.background.setVisibility(View.INVISIBLE);
                makeTransparent(downloadImage);
                makeTransparent(background);
                holder.likeImage.setVisibility(View.INVISIBLE);
                // The recycled path and downloadHandler both read this holder tag back.
                convertView.setTag(holder);
                // holders grows by one per inflated view, not per position, so its size tracks how
                // many views were created.
                holders.add(holder);
            }
            // Both branches clear the label text. Only BackgroundItem rows get a transparent
            // background color, and only other rows have their image cleared here.
            if (res instanceof BackgroundItem) {
                holder.icon.setBackgroundColor(Color.TRANSPARENT);
                if (holder.label != null) {
                    holder.label.setText("");
                }
            } else {
                if (holder.label != null) {
                    holder.label.setText("");
                }
                holder.icon.setImageBitmap(null);
            }
            // Repeated on every bind so that recycled rows keep both overlays fully transparent.
            makeTransparent(holder.downloadImage);
            makeTransparent(holder.background);
            // The download-failure handler looks rows up by position here, so it reaches only
            // views bound through this method. A recycled view leaves the position it showed.
            viewCache.values().remove(convertView);
            viewCache.put(position, convertView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Inner class holding the child views of one row, stored as the row's tag.
     */
    public final class ViewHolder {
        public BorderImageView icon;

        public ImageView downloadImage;

        public ImageView background;
        public ImageView likeImage;

        public ProgressBar progressBar;
        public TextView label;
    }
}
