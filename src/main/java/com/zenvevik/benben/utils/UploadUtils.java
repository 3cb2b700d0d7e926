/*
 * Turns a list of files into multipart form parts, for sending as a multipart upload. Each part
 * uses the field name file[], the file's own name as filename, and the multipart/form-data media
 * type.
 */
package com.zenvevik.benben.utils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadUtils {

    public static List<MultipartBody.Part> getUploadParams(List<File> imageList) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < imageList.size(); i++) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"),
                    imageList.get(i));
            builder.addFormDataPart("file[]", imageList.get(i).getName(), requestBody);
        }
        // OkHttp's build() throws on an empty file list, since a multipart body needs at least one
        // part. Only the parts are returned, not the body.
        return builder.build().parts();
    }
}
