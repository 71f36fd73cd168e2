package com.bumptech.glide;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import vpn.xnetwork.common.model.glide.MainGlideModule;

/**
 * What Glide's annotation processor writes for the app's AppGlideModule: Glide.get() looks this
 * class up by name, runs MainGlideModule through it and takes its RequestManager factory, so that
 * Glide.with() hands out IconRequestManager.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MainGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MainGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Delegates, so MainGlideModule decides whether modules declared in the manifest also
        // load.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no library module is excluded from registration.
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // A new factory on each call; it has no fields, so instances are interchangeable.
        return new GeneratedRequestManagerFactory();
    }
}
