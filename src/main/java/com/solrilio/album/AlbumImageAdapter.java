/*
 * setList takes a folder's pictures and marks those already in the selection; the grid then binds
 * each cell, with the camera cell first when openCamera is set. Clicks go to the listener as
 * onTakePhoto or onItemClick, and the adapter itself changes no check on click.
 */
package com.solrilio.album;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelralor.jxc.R;
import com.solrilio.VUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of a folder's pictures, led by a camera cell when the camera is offered; a picture
 * already in the selection shows checked.
 */
public class AlbumImageAdapter extends RecyclerView.Adapter<AlbumImageAdapter.Holder> {
    private final Activity mActivity;
    private final List<AlbumSelectInfo> selectList;
    private final boolean openCamera;
    /**
     * Thumbnail side in pixels for 110 dp; at density 3 that is 330.
     */
    private final int size;
    private List<AlbumImage> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public AlbumImageAdapter(Activity activity, List<AlbumSelectInfo> selectList, boolean openCamera) {
        mActivity = activity;
        this.selectList = selectList;
        this.openCamera = openCamera;
        size = VUtils.dip2px(activity, 110);
    }

    public void setList(List<AlbumImage> list) {
        this.list = list;
        // Paths are compared with the selection; a match sets checked, and nothing is unchecked
        // here, so pictures keep earlier marks. The list is used as given, not copied.
        for (AlbumImage image : list) {
            for (AlbumSelectInfo info : selectList) {
                if (image.getPath().equals(info.getAlbumPath())) image.setChecked(true);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mActivity).inflate(R.layout.item_album_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (openCamera && position == 0) {
            // The check mark is hidden on the camera cell and made visible again when a recycled
            // holder binds a picture.
            holder.check.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.ic_camera);
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.onTakePhoto();
            });
            return;
        }
        // With the camera cell, the picture index is one behind the position: position 3 shows
        // list item 2.
        final int index = openCamera ? position - 1 : position;
        final AlbumImage image = list.get(index);
        holder.check.setVisibility(View.VISIBLE);
        holder.check.setImageResource(image.isChecked() ? R.drawable.ic_checked : R.drawable.ic_unchecked);
        Glide.with(mActivity).load(image.getPath()).override(size, size).centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // The listener gets the adapter position, which counts the camera cell, and the check
            // state at the time of the click.
            if (onItemClickListener != null) onItemClickListener.onItemClick(image, position, image.isChecked());
        });
    }

    @Override
    public int getItemCount() {
        // The count includes one extra item for the camera cell.
        return list.size() + (openCamera ? 1 : 0);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView check;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivImage);
            check = itemView.findViewById(R.id.ivCheck);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AlbumImage albumImage, int position, boolean isChecked);

        void onTakePhoto();
    }
}
