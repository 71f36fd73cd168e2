/*
 * Plugs installed-app icons into Glide. The Factory builds an IconModelLoader, which accepts every
 * IconModel and wraps each one in an IconFetcher keyed by the model itself. When Glide runs the
 * fetcher, loadData asks the package manager for the icon of the model's package name and turns it
 * into a Bitmap. It then encodes that bitmap as PNG and hands Glide a ByteArrayInputStream over
 * the bytes. Glide later calls cleanup, which closes the stream the fetcher kept in its field.
 */
package app.icon.loader;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import app.support.Logger;
import app.main.common.context.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The implementation of Glide's ModelLoader API.
 */
@SuppressWarnings("unused")
public final class IconModelLoader implements ModelLoader<IconModel, InputStream> {
    /**
     * The ModelLoaderFactory implementation of Glide API
     */
    public static class Factory implements ModelLoaderFactory<IconModel, InputStream> {
        @Override
        public ModelLoader<IconModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The loader holds no state, so a fresh instance per build behaves the same as any
            // other.
            return new IconModelLoader();
        }

        @Override
        public void teardown() {
            // Do nothing
        }

    }

    @Override
    public LoadData<InputStream> buildLoadData(IconModel model, int width, int height, Options options) {
        // The model is also the cache key: IconModel extends Key, so its equals, hashCode and
        // updateDiskCacheKey decide cache hits. The width, height and options are not passed on,
        // so the fetcher ignores the requested size.
        return new LoadData<>(model, new IconFetcher(model));
    }

    @Override
    public boolean handles(IconModel model) {
        // Returning true means this loader takes every IconModel it is registered for.
        return true;
    }


    public static final Logger LOG = Logger.create("IconModelLoader");

    /**
     * This {@link com.bumptech.glide.load.data.DataFetcher<InputStream>} implementation gives Glide
     * a InputStream.
     */
    public static class IconFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream> {
        /**
         * Set by loadData only on success and read by cleanup; it stays null when the package
         * lookup throws.
         */
        public InputStream stream;

        public IconModel model;

        @Override
        public void cleanup() {
            // Closes the stream only if loadData produced one; a failed or unstarted fetch leaves it
            // null.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
        }

        public IconFetcher(IconModel model) {
            this.model = model;
        }

        @Override
        public void cancel() {
            // Do nothing
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public com.bumptech.glide.load.DataSource getDataSource() {
            // LOCAL marks the data as read from the device rather than fetched over the network.
            return com.bumptech.glide.load.DataSource.LOCAL;
        }

        @Override
        public void loadData(com.bumptech.glide.Priority priority, com.bumptech.glide.load.data.DataFetcher.DataCallback<? super InputStream> callback) {
            try {
                // A package that is not installed throws NameNotFoundException, which is caught
                // below and reported through onLoadFailed instead of onDataReady.
                Drawable drawable = AppContext.context.getPackageManager().getApplicationIcon(
                        model.getPackageName());
                Bitmap bitmap;
                // A BitmapDrawable is used as it is. Any other drawable type is drawn onto a new
                // ARGB_8888 bitmap of its intrinsic size, so a 108 by 108 drawable yields a 108 by
                // 108 bitmap.
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // The bounds must cover the whole canvas; with its default empty bounds the
                    // drawable would draw nothing into the bitmap.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bytes);
                byte[] bitmapData = bytes.toByteArray();
                // The whole PNG is held in memory. The stream is kept in the field so cleanup can
                // close it after Glide has read it.
                stream = new ByteArrayInputStream(bitmapData);
                callback.onDataReady(stream);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.errorThrowable(e);
                callback.onLoadFailed(e);
            }
        }
    }
}
