package com.pelralor.jxc.entity;

/**
 * One uploaded file as Qiniu answers it (id, etag, name, bucket, type, key, file_url, size), plus
 * the local and display paths the app adds.
 */
public class UploadFileModel {
    private int id;
    private String etag;
    private String name;
    private String bucket;
    private String type;
    private String key;
    private String file_url;
    /**
     * size is an int, so values above 2147483647 cannot be held.
     */
    private int size;
    private String url;
    private String localPath;
    private String iamgeUrl;

    public UploadFileModel() {
    }

    /**
     * An item already on the server: its id and the address it has there.
     */
    public UploadFileModel(int id, String fileUrl) {
        // Only id and file_url are set here. Every other field stays null or 0.
        this.id = id;
        this.file_url = fileUrl;
    }

    public void setId(int id) { this.id = id; }

    public void setEtag(String etag) { this.etag = etag; }

    public void setName(String name) { this.name = name; }

    public void setBucket(String bucket) { this.bucket = bucket; }

    public void setType(String type) { this.type = type; }

    public void setKey(String key) { this.key = key; }

    public String getFile_url() { return file_url; }

    /**
     * setFileUrl and getFile_url both work on the field file_url.
     */
    public void setFileUrl(String fileUrl) { this.file_url = fileUrl; }

    public void setIamgeUrl(String iamgeUrl) { this.iamgeUrl = iamgeUrl; }

    public void setLocalPath(String localPath) { this.localPath = localPath; }

    public void setUrl(String url) { this.url = url; }

    public void setSize(int size) { this.size = size; }
}
