package com.pelralor.jxc.entity

/**
 * Only key and size are required; type, filename and url default to empty strings.
 */
data class UploadImageBean(
        val key: String
        , val type: String? = ""
        , val filename: String? = ""
        , val size: Long
        , val url: String? = ""
)
