/*
 * Adds one entry point to Glide's request manager, imageRequest, which gives a bitmap-typed
 * ImageRequest tied to this manager's lifecycle.
 */
package com.velbevik;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's Glide request manager (what Glide.with returns, see GeneratedAppGlideModuleImpl),
 * which starts the app's image requests.
 */
public class AppGlideRequests extends RequestManager {

    public AppGlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // RequestManager uses the lifecycle to start, pause and clear the requests this manager
        // creates.
        super(glide, lifecycle, treeNode, context);
    }

    /** A request that loads a picture as a bitmap. */
    public ImageRequest imageRequest() {
        // glide and context are fields inherited from RequestManager; passing this makes the
        // request run and be cleared under this manager.
        return new ImageRequest(glide, this, context);
    }
}
