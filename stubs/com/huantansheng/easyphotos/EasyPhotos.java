/** Stand-in for EasyPhotos' entry class: starts the album picker from a Fragment. */
package com.huantansheng.easyphotos;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, boolean isVideo,
            ImageEngine imageEngine) {
        // isShowCamera and isVideo are ignored: the stand-in album only lists pictures.
        return new AlbumBuilder(fragment, imageEngine);
    }
}
