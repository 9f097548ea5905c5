/*
 * Gets a Qiniu upload token from the token server, then uploads album picks to Qiniu and reports
 * the parsed results to an OnUploadFinishListener. Each public method first makes an uncached GET
 * for a token whose policy matches the file kind and reads the "uptoken" key from the JSON body. A
 * failed request or an empty token is reported as failure with a null result. A valid token goes
 * to submitQiniuFiles for a batch, reported through onUploadFinish once every item is counted, or
 * to submitQiniuFile for one file, reported through onUpload. The batch count is a static field
 * that each new batch resets to zero.
 */
package com.solrilio;

import android.content.Context;
import android.text.TextUtils;

import com.solrilio.album.AlbumSelectInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.pelralor.jxc.AKApplication;
import com.pelralor.jxc.entity.UploadFileModel;
import com.pelralor.jxc.utils.JsonUtils;
import com.pelralor.jxc.utils.LogUtils;
import com.pelralor.jxc.utils.UploadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 图片上传
 */

public class UploadImageUtil {
    private static volatile boolean isCancelled = false;
    /**
     * Number of batch items handled so far, whether skipped or finished uploading;
     * submitQiniuFiles ends the batch when this reaches the list size. Being static, it is one
     * value shared by every batch.
     */
    private static int uploadCount = 0;

    /**
     * Used both as the token policy for images and as the attachment_type value sent with them.
     */
    private static final String TYPE_ATTA = "attachment";
    private static final String TYPE_AUDIO = "audio";
    /**
     * Token policy for audio uploads, while the upload itself is tagged with TYPE_AUDIO.
     */
    private static final String TYPE_AUDIO_MP3 = "audio2mp3";


    public static void setIsCancelled(boolean isCancelled) {
        UploadImageUtil.isCancelled = isCancelled;
    }

    /**
     * The server that hands out upload tokens.
     */
    public static String uploadTokenServer = "http://dev.api.crm-service.example";

    /**
     * Appends the token path and policy query to uploadTokenServer, so TYPE_ATTA gives a request
     * ending in "policy=attachment".
     */
    private static String getUploadTokenUrl(String type) {
        return uploadTokenServer + "/api/v2/qiniu/auth/upload_token?policy=" + type;
    }

    /**
     * 上传图片集合
     *
     * @param mContext
     * @param listFile
     * @param listener
     */
    public static void updateImages(final Context mContext, final ArrayList<AlbumSelectInfo> listFile, final OnUploadFinishListener listener) {
        // NO_CACHE makes each call ask the server for a fresh token rather than reuse a stored
        // response.
        OkGo.<String>get(getUploadTokenUrl(TYPE_ATTA)).cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String token = JsonUtils.getJsonByKey(response.body(), "uptoken");
                // A body without an "uptoken" key yields an empty value and is handled the same as
                // a network error.
                if (TextUtils.isEmpty(token)) {
                    listener.onUploadFinish(null, false);
                } else {
                    submitQiniuFiles(mContext, token, listFile, listener);
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onUploadFinish(null, false);
                // The listener is told first, then the base callback runs its own error handling.
                super.onError(response);
            }
        });
    }

    /**
     * 上传单张图片
     *
     * @param mContext
     * @param albumInfo 图片对象
     * @param listener  监听
     */
    public static void updateImage(final Context mContext, final AlbumSelectInfo albumInfo, final OnUploadFinishListener listener) {
        // Token failures here are reported through onUploadFinish, but the upload outcome from
        // submitQiniuFile comes through onUpload, so a listener of this method must handle both.
        OkGo.<String>get(getUploadTokenUrl(TYPE_ATTA)).cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String token = JsonUtils.getJsonByKey(response.body(), "uptoken");
                if (TextUtils.isEmpty(token)) {
                    listener.onUploadFinish(null, false);
                } else {
                    submitQiniuFile(mContext, token, TYPE_ATTA, albumInfo, listener);
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onUploadFinish(null, false);
                super.onError(response);
            }
        });
    }

    /**
     * 上传音频文件
     *
     * @param mContext
     * @param albumInfo
     * @param listener
     */
    public static void updateAudio(final Context mContext, final AlbumSelectInfo albumInfo, final OnUploadFinishListener listener) {
        // Asks for a token under the audio2mp3 policy but tags the upload as audio; as in
        // updateImage, token failures use onUploadFinish and the upload outcome uses onUpload.
        OkGo.<String>get(getUploadTokenUrl(TYPE_AUDIO_MP3)).cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String token = JsonUtils.getJsonByKey(response.body(), "uptoken");
                if (TextUtils.isEmpty(token)) {
                    listener.onUploadFinish(null, false);
                } else {
                    submitQiniuFile(mContext, token, TYPE_AUDIO, albumInfo, listener);
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onUploadFinish(null, false);
                super.onError(response);
            }
        });
    }

    /**
     * Items that are already on the server (id > 0) or have no usable local file are not uploaded.
     * Only items with id > 0 are put into the result list, so an item with id 0 and a missing file
     * is dropped without notice. An empty list finishes at once.
     */
    private static void submitQiniuFiles(Context mContext, String token, final ArrayList<AlbumSelectInfo> fileList, final OnUploadFinishListener listener) {
        // Reset before any item is counted; skipped items raise it synchronously in the loop,
        // while uploads raise it later in their completion handlers.
        uploadCount = 0;
        final ArrayList<UploadFileModel> dateList = new ArrayList<>(fileList.size());
        // A one-element array so the anonymous completion handlers can set the flag; any single
        // failure makes the whole batch report false.
        final boolean[] isFailed = {false};
        final HashMap<String, String> parameters = new HashMap<>();
        // The x: prefix marks a Qiniu custom variable; every file in this batch is tagged as an
        // attachment.
        parameters.put("x:attachment_type", TYPE_ATTA);
        final UploadManager uploadManager = new UploadManager(UploadUtils.qiniuConfiguration);
        // One options object is shared by every put in the loop below.
        UploadOptions uploadOptions = new UploadOptions(parameters, null, false, null, null);
        for (AlbumSelectInfo itemInfo : fileList) {

            // An item without a local path cannot be uploaded; it is counted, and kept in the
            // result only if its id shows it already exists on the server.
            if (TextUtils.isEmpty(itemInfo.getLocalPath())) {
                uploadCount++;
                UploadFileModel item = new UploadFileModel(itemInfo.getId(), itemInfo.getAlbumPath());
                item.setName(itemInfo.getName());
                item.setLocalPath(itemInfo.getLocalPath());
                if (itemInfo.getId() > 0) {
                    dateList.add(item);
                }
                // When every item is skipped, the batch finishes here inside the loop; for example
                // two items with ids 7 and 9 reach a count of 2 on the second pass and report both
                // models with true.
                if (uploadCount == fileList.size()) {
                    listener.onUploadFinish(dateList, true);
                }
                continue;
            }
            File itemFile = new File(itemInfo.getLocalPath());
            // An id above zero means the item is already on the server, so even a present file is
            // not sent again.
            if (!itemFile.exists() || itemInfo.getId() > 0) {
                uploadCount++;
                UploadFileModel item = new UploadFileModel(itemInfo.getId(), itemInfo.getAlbumPath());
                item.setName(itemInfo.getName());
                item.setLocalPath(itemInfo.getLocalPath());
                if (itemInfo.getId() > 0) {
                    dateList.add(item);
                }
                if (uploadCount == fileList.size()) {
                    listener.onUploadFinish(dateList, true);
                }
                continue;
            }


            // put returns at once and completes later, so the loop starts all uploads before any
            // finishes; results enter dateList in completion order, not list order.
            uploadManager.put(itemFile, null, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // A failed upload adds nothing to the list but still advances the count, and
                    // the batch ends with success false.
                    if (info.isOK()) {
                        LogUtils.INSTANCE.d(key + "\r\n " + info + "\r\n " + response);
                        try {
                            // The server's JSON response is mapped straight to the model with the
                            // app-wide Gson instance.
                            UploadFileModel fileModel = AKApplication.Companion.getGson().fromJson(response.toString(), UploadFileModel.class);
                            dateList.add(fileModel);
                        } catch (Exception e) {
                            // A parse failure fails the batch, which is reported once it ends.
                            isFailed[0] = true;
                        }
                    } else {
                        isFailed[0] = true;
                    }
                    // Counted after the outcome is recorded so the final report sees this item's
                    // result. Example: three items, one skipped in the loop (count 1), two uploads
                    // completing later (2, then 3); the third completion calls the listener, with
                    // false if either upload failed.
                    uploadCount++;
                    if (uploadCount == fileList.size()) {
                        listener.onUploadFinish(dateList, !isFailed[0]);
                    }
                }
            }, uploadOptions);
        }
        // The loop does nothing for an empty list, so this is the only place an empty batch
        // finishes; for a non-empty list this check is false and cannot report a second time.
        if (fileList.isEmpty()) {
            listener.onUploadFinish(dateList, true);
        }
    }

    /**
     * Handles one file and reports through onUpload instead of onUploadFinish. The upload token
     * type decides the policy, and attachmentType is sent as the custom attachment_type parameter.
     */
    private static void submitQiniuFile(Context mContext, String token, String attachmentType, final AlbumSelectInfo itemInfo, final OnUploadFinishListener listener) {
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("x:attachment_type", attachmentType);
        final UploadManager uploadManager = new UploadManager(UploadUtils.qiniuConfiguration);
        UploadOptions uploadOptions = new UploadOptions(parameters, null, false, null, null);
        // An empty local path fails at once, with no upload attempt.
        if (TextUtils.isEmpty(itemInfo.getLocalPath())) {
            listener.onUpload(null, false);
            return;
        }
        File itemFile = new File(itemInfo.getLocalPath());
        // A path that no longer points to a file also fails, without looking at the id.
        if (!itemFile.exists()) {
            listener.onUpload(null, false);
        } else {
            // Only items without a server id are uploaded; others are returned as they are, with
            // success.
            if (itemInfo.getId() <= 0) {
                uploadManager.put(itemFile, null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            LogUtils.INSTANCE.d(key + "\r\n " + info + "\r\n " + response);
                            try {
                                UploadFileModel fileModel = AKApplication.Companion.getGson().fromJson(response.toString(), UploadFileModel.class);
                                // Copies file_url into url so callers can read the address from
                                // url in both branches.
                                if (fileModel.getFile_url() != null) {
                                    fileModel.setUrl(fileModel.getFile_url());
                                }
                                if (listener != null) {
                                    listener.onUpload(fileModel, true);
                                }
                            } catch (Exception e) {
                                if (listener != null) {
                                    listener.onUpload(null, false);
                                }
                            }
                        } else if (listener != null) {
                            listener.onUpload(null, false);
                        }
                    }
                }, uploadOptions);
            } else {
                // Built from the album data alone, so the result carries the existing id, album
                // path, name and local path without any network call.
                UploadFileModel item = new UploadFileModel(itemInfo.getId(), itemInfo.getAlbumPath());
                item.setName(itemInfo.getName());
                item.setLocalPath(itemInfo.getLocalPath());
                if (item.getFile_url() != null) {
                    item.setUrl(item.getFile_url());
                }
                if (listener != null) {
                    listener.onUpload(item, true);
                }
            }
        }

    }
}
