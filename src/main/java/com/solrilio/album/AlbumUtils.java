package com.solrilio.album;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.pelralor.jxc.constant.Constant;
import com.solrilio.OnUploadFinishListener;
import com.solrilio.album.task.OnCompressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The album screen's file work: camera, saving into the album and compressing the picks.
 */
public class AlbumUtils {

    public static String getNowDateTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    public static void startCamera(Activity activity, int requestCode, File file) {
        // The authority must match a FileProvider declared as "<package>.fileprovider"; otherwise
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo into the given Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds the photo to the device's pictures and returns its path.
     */
    public static String savePhotoToAlbum(Context context, File file) {
        ContentValues values = new ContentValues();
        // The row points at the file where it already lies; nothing is moved, so the returned path
        // is the file's own.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /**
     * Writes a JPEG copy of the picture into MZIPPICFILE, at most maxKb kilobytes where quality
     * allows, and returns its path; the original path when it can't be read.
     */
    public static String compressPic(Context context, String path, int maxKb) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return path;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality steps down 90, 80, ... 10, so at most nine encodes. At 10 it stops even if still
        // over maxKb.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Integer division: 200.9 KB counts as 200, so with maxKb 200 up to 1023 extra bytes pass.
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File dir = new File(Constant.MZIPPICFILE);
        if (!dir.exists()) dir.mkdirs();
        // The copy keeps the source's file name, which is what deleteFile looks up.
        File target = new File(dir, new File(path).getName());
        try (FileOutputStream file = new FileOutputStream(target)) {
            out.writeTo(file);
            return target.getAbsolutePath();
        } catch (Exception e) {
            // On a write failure the caller still gets a readable file, the original.
            return path;
        }
    }

    /**
     * Compresses every pick without a local copy on a background thread, then hands the list on
     * the main thread to the compress listener.
     */
    public static void compressImage(final Context context, final OnCompressListener listener,
                                     final ArrayList<AlbumSelectInfo> list, final OnUploadFinishListener uploadListener) {
        new Thread(() -> {
            for (AlbumSelectInfo info : list) {
                // Picks that already have a local copy are skipped, so a list already compressed
                // costs no work.
                if (info.getLocalPath() == null || info.getLocalPath().isEmpty()) {
                    info.setLocalPath(compressPic(context, info.getAlbumPath(), 200));
                }
            }
            // The same list, updated in place, goes to the listener on the main thread;
            // uploadListener is passed through untouched.
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplate(list, uploadListener));
        }).start();
    }

    /**
     * Deletes the compressed copy named fileName, if there is one.
     */
    public static void deleteFile(String fileName) {
        File file = new File(Constant.MZIPPICFILE, fileName);
        // The result of delete is not checked.
        if (file.exists()) file.delete();
    }
}
