/** Stand-in for EasyPhotos' AlbumBuilder: collects album options and starts AlbumActivity. */
package com.huantansheng.easyphotos.Builder;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.AlbumActivity;

public class AlbumBuilder {
    /** The engine the album draws thumbnails with; set when a builder is created. */
    public static ImageEngine imageEngine;

    private final Fragment fragment;
    private String fileProviderAuthority;
    private int count = 1;

    public AlbumBuilder(Fragment fragment, ImageEngine engine) {
        this.fragment = fragment;
        imageEngine = engine;
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), AlbumActivity.class);
        intent.putExtra("keyOfEasyPhotosCount", count);
        fragment.startActivityForResult(intent, requestCode);
    }
}
