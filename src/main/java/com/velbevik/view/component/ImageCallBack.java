/*
 * Receives image load outcomes; ImageLoader ignores the boolean onFailure returns.
 */
package com.velbevik.view.component;

public interface ImageCallBack {

    void onSuccess();

    boolean onFailure();



}
