/*
 * Square grid cell that shows either a camera tile or a photo thumbnail loaded with Glide, plus a
 * selection-count badge and an enlarge icon. setDataItem rebinds a reused cell: it clears the old
 * image, picks the tile type, counts how often the item appears in the selected list and replaces
 * all three click listeners with ones carrying the new position. The enlarge icon is hidden on the
 * camera tile, whenever hideBigView is set, and on a selected photo cell away from position 0.
 */
package org.obvivex.photoselector.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.photoselector.ui.PhotoGridAdapter;

import photocheck.CheckChangeListener;

import java.util.List;

import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片Item
 */
public class PhotoItemView extends FrameLayout {
    public ImageMediaItem item;
    public ImageView imageView;
    public ImageView cameraView;
    public ImageView bigView;
    public TextView selectedCountText;
    public boolean hideBigView;

    public PhotoItemView(Context context, boolean hideBigView) {
        super(context);
        this.hideBigView = hideBigView;
        // Inflating with this as the root attaches the layout inside this FrameLayout, which is
        // why the lookups below can run on this view.
        View root = View.inflate(getContext(), R.layout.view_photo_item, this);
        imageView = findViewById(R.id.imgView);
        cameraView = findViewById(R.id.img_camera);
        bigView = findViewById(R.id.img_big_view);
        selectedCountText = findViewById(R.id.selected_pic_tv);
        CheckBox checkNum = root.findViewById(R.id.checkBox1);
        checkNum.setOnCheckedChangeListener(new CheckChangeListener());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultW = View.getDefaultSize(0, widthMeasureSpec);
        int defaultH = View.getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(defaultW, defaultH);
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        //高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDataItem(final ImageMediaItem item, final int position, final PhotoGridAdapter.PhotoClickListener clickListener, List<ImageMediaItem> selectedList, int visibleBeforNum, final int width) {
        // A null item leaves the previous content and listeners in place.
        if (item == null) {
            return;
        }

        // Drops the old bitmap so a recycled cell does not show the last photo while the new one
        // loads.
        clearImage();
        this.item = item;
        // The camera tile needs both position 0 and a video item; a still image at position 0 is
        // drawn as an ordinary photo.
        if (position == 0 && item.isVideo) {
            //第一个是相机
            imageView.setBackgroundColor(Color.parseColor("#3E3E3E"));
            imageView.setVisibility(INVISIBLE);
            Glide.with(getContext()).asDrawable().load(R.drawable.item_photo_camera).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(cameraView);
            cameraView.setVisibility(VISIBLE);
            bigView.setVisibility(GONE);
        } else {
            cameraView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            if (hideBigView) {
                bigView.setVisibility(GONE);
            } else {
                bigView.setVisibility(VISIBLE);
            }
            Glide.with(getContext()).asDrawable().load(this.item.getUri()).apply(new RequestOptions().centerCrop()).into(this.imageView);

            // Counts entries whose filePath matches this item's and updates the badge after each
            // one, so the last call shows the total. For item A and a list A, B, A, the calls pass
            // 1, 1 and 2, and the badge reads 2. With no match the badge stays hidden.
            if (selectedList != null && selectedList.size() > 0) {
                int selectedCount = 0;
                try {
                    for (ImageMediaItem sItem : selectedList) {
                        if (sItem.filePath.equals(this.item.filePath)) {
                            selectedCount++;
                            updateSelectedCount(selectedCount, position);
                        } else {
                            updateSelectedCount(selectedCount, position);
                        }
                    }
                } catch (Exception e) {
                    // An entry with a null filePath throws on equals, and the badge then keeps
                    // whatever the last update set.
                    e.printStackTrace();
                }
            } else {
                selectedCountText.setVisibility(GONE);
                if (position != 0 && !this.item.isVideo) {
                    if (hideBigView) {
                        bigView.setVisibility(GONE);
                    } else {
                        bigView.setVisibility(VISIBLE);
                    }
                }
            }
        }

        // Listeners are replaced on every bind, so clicks report the current position rather than
        // a recycled one.
        cameraView.setOnClickListener(new CameraClickListener(clickListener, position));
        imageView.setOnClickListener(new ImageClickListener(clickListener, position));
        bigView.setOnClickListener(new BigViewClickListener(clickListener, position));
    }

    public final void updateSelectedCount(int selectedCount, int position) {
        // Any positive count shows the number and hides the enlarge icon on ordinary photo cells.
        // This reads this.item, so setDataItem must set it first.
        if (selectedCount > 0) {
            selectedCountText.setText(selectedCount + "");
            selectedCountText.setVisibility(VISIBLE);
            //第一个是相机
            if (position != 0 && !item.isVideo) {
                bigView.setVisibility(GONE);
            }
        } else {
            selectedCountText.setVisibility(GONE);
            if (position != 0 && !item.isVideo) {
                if (hideBigView) {
                    bigView.setVisibility(GONE);
                } else {
                    bigView.setVisibility(VISIBLE);
                }
            }
        }
    }

    public final void clearImage() {
        imageView.setImageBitmap(null);
    }

    public void setSelectViewVisable(boolean isVisable) {
        if (isVisable) {
            // INVISIBLE rather than GONE keeps the selection view's space in the layout.
            findViewById(R.id.imgSelectView).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.imgSelectView).setVisibility(INVISIBLE);
        }
    }

    //获取当前View的item
    public ImageMediaItem getmItem() {
        return item;
    }
    public void setGridView(GridView gview) {
    }
}
