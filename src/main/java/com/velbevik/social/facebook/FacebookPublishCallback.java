package com.velbevik.social.facebook;

import com.facebook.FacebookCallback;

/**
 * Result of publishing a story or a review on Facebook.
 */
public interface FacebookPublishCallback extends FacebookCallback<Object> {
}
