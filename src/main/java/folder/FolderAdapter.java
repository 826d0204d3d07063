/*
 * Adapts the selector's folders, each a list of media items, into list rows. Names come from
 * result.folderNames at the same position. Each row scans its folder, picks the first photo as the
 * cover and counts the photos, leaving video entries out.
 */
package folder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;

import app.photoselector.ui.PhotoSelectorActivity;
import loader.LoadResult;

/**
 * The folder list of the selector: a cover (the folder's first photo), the name and the photo count.
 */
public final class FolderAdapter extends BaseAdapter {
    public final PhotoSelectorActivity activity;
    public LoadResult result;
    /**
     * Null until set, and getCount reports no rows while it is.
     */
    public List folders;
    /**
     * Gains one holder per newly inflated row and never removes any.
     */
    public List viewHolders = new ArrayList();

    public static class FolderViewHolder {
        public ImageView imageView;
        public TextView nameText;
        public TextView countText;
    }

    public FolderAdapter(PhotoSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getFolderName(int position) {
        // Assumes folderNames lines up with folders index for index.
        return result.folderNames.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // A recycled row keeps its holder in the tag, so the findViewById lookups happen only once
        // per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ps_item_folder, parent, false);
            holder = new FolderViewHolder();
            holder.imageView = convertView.findViewById(R.id.folder_cover);
            holder.nameText = convertView.findViewById(R.id.folder_name);
            holder.countText = convertView.findViewById(R.id.folder_count);
            convertView.setTag(holder);
            viewHolders.add(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        // The camera entry may have been inserted at the head; it is neither cover nor counted.
        ImageMediaItem cover = null;
        int count = 0;
        for (Object o : (List) getItem(position)) {
            ImageMediaItem item = (ImageMediaItem) o;
            // Example: a folder holding a video, photo A and photo B gets cover A and a count of
            // 2.
            if (!item.isVideo) {
                if (cover == null) {
                    cover = item;
                }
                count++;
            }
        }
        holder.nameText.setText(getFolderName(position));
        holder.countText.setText(String.valueOf(count));
        // A folder with no photo starts no image load.
        if (cover != null) {
            // Glide loads the cover's URI asynchronously, centre-cropped to fill the view.
            Glide.with(activity).load(cover.getUri()).apply(new RequestOptions().centerCrop()).into(holder.imageView);
        }
        return convertView;
    }
}
