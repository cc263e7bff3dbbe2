package com.velbevik.http;

import okhttp3.Request;

/**
 * {@link Request.Builder}에 새 HTTP 헤더를 추가하기 위한 인터페이스.
 */
public interface HeaderWriter {
  /**
   * Implementations add their headers to the given builder in order.
   */
  void applyTo(Request.Builder builder);
}
