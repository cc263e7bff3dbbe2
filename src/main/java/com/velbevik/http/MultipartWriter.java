package com.velbevik.http;

import okhttp3.MultipartBody;

/**
 * {@link MultipartBody.Builder}에 새 {@link MultipartBody.Part}를 추가하기 위한 인터페이스.
 */
public interface MultipartWriter {

  /**
   * Implementations add their parts to the given builder in order.
   */
  void applyTo(MultipartBody.Builder builder);
}
