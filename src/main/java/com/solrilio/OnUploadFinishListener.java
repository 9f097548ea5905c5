package com.solrilio;

import com.pelralor.jxc.entity.UploadFileModel;

import java.util.ArrayList;

/**
 * Told when a batch of uploads (onUploadFinish) or a single upload (onUpload) has ended.
 */
public interface OnUploadFinishListener {
    void onUploadFinish(ArrayList<UploadFileModel> list, boolean isSuccess);

    void onUpload(UploadFileModel fileModel, boolean isSuccess);
}
