/*
 * Declares the Retrofit HTTP endpoints, each a POST to a fixed path segment resolved against the
 * Retrofit instance's base URL, and each returning an RxJava Observable of an ApiResponse wrapper.
 * The calls cover image upload, label creation and listing, adding, paged listing and deleting of
 * notes, and call connect, hang-up and a give action keyed by user id.
 */
package com.zenvevik.benben.http;

import com.zenvevik.benben.bean.LabInfo;
import com.zenvevik.benben.bean.NoteHistory;
import com.zenvevik.benben.bean.UploadImage;
import com.zenvevik.benben.http.repository.dao.ApiResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Api {
    /**
     * Multipart request: the caller builds every part, including field names and file bodies, and
     * the response carries a list of UploadImage.
     */
    @POST("5d5fa8984f0c2")
    @Multipart
    Observable<ApiResponse<List<UploadImage>>> uploadImage(@Part List<MultipartBody.Part> parts);

    @POST("6093a449e5829")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> addLab(@Field("name") String name);

    @POST("6093a3ee2c641")
    Observable<ApiResponse<List<LabInfo>>> getLabList();

    /**
     * @Description: 添加笔记
     */
    @POST("6093a23954ad7")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> addNote(@Field("label_id") String label_id, @Field("section_id") String section_id,
                                            @Field("image") String image, @Field("content") String content,
                                            @Field("lable_type") String lable_type);

    /**
     * @Description: 历史笔记
     */
    @POST("6093a2e7517df")
    @FormUrlEncoded
    Observable<ApiResponse<List<NoteHistory>>> getHistoryList(@Field("section_id") String section_id, @Field("page") int page);

    /**
     * @Description: 删除笔记
     */
    @POST("6093a4bbc46ea")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> deleteNote(@Field("note_id") String note_id);

    /**
     * @Description: 拨打电话
     */
    @POST("610907fb5e1e5")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> connect(@Field("user_oral_id") String user_oral_id);

    /**
     * @Description: 挂断电话
     */
    @POST("5fe6ef5bb4541")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> hangUp(@Field("user_oral_id") String user_oral_id);

    /**
     * Same form-encoded pattern as connect and hangUp, but keyed by user_id instead of
     * user_oral_id.
     */
    @POST("6108fbbf35134")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> give(@Field("user_id") String user_id);
}
