/*
 * Receives the album selection list after compression, along with a listener for upload
 * completion.
 */
package com.solrilio.album.task;

import com.solrilio.OnUploadFinishListener;
import com.solrilio.album.AlbumSelectInfo;

import java.util.ArrayList;

/**
 *压缩监听
 */
public interface OnCompressListener {

    void onComplate(ArrayList<AlbumSelectInfo> list , OnUploadFinishListener onUploadFinishListener);
}
