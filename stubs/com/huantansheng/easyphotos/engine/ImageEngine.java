/** Stand-in for EasyPhotos' ImageEngine: the app-supplied image loader used by the album. */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, String path, ImageView imageView);
}
