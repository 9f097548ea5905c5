/*
 * Fills the folder picker list: each row shows a folder's name with its photo count and a
 * thumbnail of its first photo, and row taps go to the click listener held by TAdapter.
 */
package com.solrilio.album;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilio.TAdapter;
import com.solrilio.VUtils;
import com.bumptech.glide.Glide;
import com.pelralor.jxc.R;

public class AlbumFolderAdapter extends TAdapter<AlbumFolder> {

    private final int size;

    public AlbumFolderAdapter(Activity context) {
        super(context);
        // 70dp in pixels, the square size at which Glide loads each thumbnail.
        size = VUtils.dip2px(context, 70);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.myspinner_dropdown_items, null);
        ImageView imageView = (ImageView) VUtils.get(convertView, R.id.ivIcon);
        TextView textView = (TextView) VUtils.get(convertView, R.id.txtFolderName);
        final AlbumFolder albumFolder = getItem(position);

        textView.setText(albumFolder.getName() + "   " + albumFolder.getPhotos().size() + "张");
        // Set again on every bind so a reused row reports its current folder and position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMItemClickListener != null) {
                    onMItemClickListener.onItemClick(albumFolder, position);
                }
            }
        });

        if (albumFolder.getPhotos().size() > 0) {
            Glide.with(mActivity).load(((AlbumImage) albumFolder.getPhotos().get(0)).getPath()).override(size, size).into(imageView);
        } else {
            // Empty folders show the app icon in place of a thumbnail.
            imageView.setImageResource(R.mipmap.icon);
        }
        return convertView;
    }
}
