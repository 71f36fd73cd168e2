/*
 * Sets up Glide for the whole app. It registers a loader that turns IconModel requests into
 * InputStreams and turns off manifest module scanning. It also offers an async task that clears
 * Glide's disk cache in its work step and then clears the memory cache in its result callback.
 */
package vpn.xnetwork.common.model.glide;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import app.icon.loader.IconModel;
import app.icon.loader.IconModelLoader;
import app.support.Logger;
import d.i.a.task.BaseAsyncTask;

/**
 * Register custom components in this class, the whole application will use these components.
 */
public final class MainGlideModule extends AppGlideModule {

    public static final Logger LOG = Logger.create("AppGlideModule");

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append adds this factory after any loaders already registered, so Glide can use it to
        // fetch IconModel sources as InputStreams.
        registry.append(IconModel.class, InputStream.class, new IconModelLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for modules, so only this
        // annotated module configures it.
        return false;
    }

    public static class ClearCacheTask extends BaseAsyncTask<Void, Void, Void> {

        @SuppressLint("StaticFieldLeak")
        public Context context;

        public ClearCacheTask(Context context) {
            // Only the application context is kept, so the task never holds on to an Activity
            // while it runs; this is why the static-field lint warning is suppressed.
            this.context = context.getApplicationContext();
        }

        @Override
        public void onResult(Void aVoid) {
            Glide glide = Glide.get(context);
            // Glide's clearMemory must run on the main thread, so it happens here and not in
            // doWork next to clearDiskCache.
            glide.clearMemory();
            LOG.info("Clear glide memory cache");
        }

        @Override
        public Void doWork(Void... params) {
            Glide glide = Glide.get(context);
            // throws IllegalArgumentException when not called on a background thread
            glide.clearDiskCache();
            LOG.info("Clear glide disk cache");
            return null;
        }
    }
}
