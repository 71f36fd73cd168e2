/*
 * Gives Glide's RequestManagerRetriever the factory it calls to make request managers, so each
 * manager it builds is an IconRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import app.icon.loader.IconRequestManager;

/**
 * What Glide's annotation processor writes next to GeneratedAppGlideModuleImpl: the app's
 * RequestManager is IconRequestManager.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // Passes all four arguments on to IconRequestManager unchanged.
        return new IconRequestManager(glide, lifecycle, treeNode, context);
    }
}
