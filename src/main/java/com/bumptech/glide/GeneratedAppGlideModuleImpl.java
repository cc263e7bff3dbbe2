/*
 * Makes Glide build every RequestManager as an AppGlideRequests, so Glide.with hands back that
 * type and its imageRequest entry point. Glide takes the factory from getRequestManagerFactory and
 * the list of skipped modules from getExcludedModuleClasses.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.velbevik.AppGlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, found by Glide under this name: Glide.with returns AppGlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // The set is empty, so Glide skips none of the module classes it finds.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide calls build whenever it needs a new request manager; the glide, lifecycle, tree
        // node and context it supplies are passed through unchanged.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new AppGlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
