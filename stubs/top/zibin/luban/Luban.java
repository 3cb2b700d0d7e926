/** Stand-in for Luban image compression: downsamples images and saves them as JPEG in the cache. */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes each loaded path with a power-of-two sample size that brings its longer side to at most
 * 1280 pixels (4000 px gives sample 4, so 1000 px) and saves it as a quality-60 JPEG in the
 * cache's luban folder, returning files in input order.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(List<String> paths) {
            this.paths.addAll(paths);
            return this;
        }

        public List<File> get() throws IOException {
            File dir = new File(context.getCacheDir(), "luban");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            List<File> result = new ArrayList<>();
            long time = System.currentTimeMillis();
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                Bitmap bitmap = decode(path);
                File out = File.createTempFile(i + "_" + time + "_", ".jpg", dir);
                try (OutputStream os = new FileOutputStream(out)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                        throw new IOException("cannot compress " + path);
                    }
                } finally {
                    bitmap.recycle();
                }
                result.add(out);
            }
            return result;
        }

        private static Bitmap decode(String path) throws IOException {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("cannot decode " + path);
            }
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            int sample = 1;
            while ((longer + sample - 1) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            return bitmap;
        }
    }
}
