/*
 * Builds the picture-album folder list from one MediaStore images query sorted newest first.
 * getPhotoAlbum walks the cursor once. It adds every row that has a path to a catch-all folder.
 * When the row also has a bucket name, it adds the row to that bucket's folder, kept in an
 * insertion-ordered map so folders appear in the order their newest picture is met. The catch-all
 * folder is placed first in the returned list, and INSTANCE is shared because the class holds no
 * other state.
 */
package com.solrilio.album.task;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solrilio.album.AlbumFolder;
import com.solrilio.album.AlbumImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore: first a folder of all of them, then one per bucket.
 */
public class AlbumScanner {
    private static final AlbumScanner INSTANCE = new AlbumScanner();

    public static AlbumScanner getInstance() {
        return INSTANCE;
    }

    public List<AlbumFolder> getPhotoAlbum(Context context) {
        AlbumFolder all = new AlbumFolder("所有图片");
        Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop, so the result is just the empty catch-all folder.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String bucket = cursor.getString(1);
                if (path == null) continue;
                all.getPhotos().add(new AlbumImage(path));
                // A row with a path but no bucket still counts in the catch-all folder, so that
                // folder can hold more pictures than all buckets together.
                if (bucket == null) continue;
                AlbumFolder folder = buckets.get(bucket);
                if (folder == null) {
                    folder = new AlbumFolder(bucket);
                    buckets.put(bucket, folder);
                }
                folder.getPhotos().add(new AlbumImage(path));
            }
        }
        List<AlbumFolder> folders = new ArrayList<>();
        folders.add(all);
        folders.addAll(buckets.values());
        return folders;
    }
}
