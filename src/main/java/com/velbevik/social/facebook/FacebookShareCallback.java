package com.velbevik.social.facebook;

import com.facebook.FacebookCallback;

/**
 * Result of sharing a link on Facebook.
 */
public interface FacebookShareCallback extends FacebookCallback<Object> {
}
