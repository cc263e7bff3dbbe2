/*
 * Concrete web view screen using BaseWebViewActivity's defaults unchanged.
 */
package com.velbevik.view.web;

public class WebViewActivity
        extends BaseWebViewActivity
{}
