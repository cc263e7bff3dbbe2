package com.velbevik.http;

import java.util.ArrayList;

import okhttp3.Request;

public final class HeaderList implements HeaderWriter {

  public ArrayList<HeaderWriter> headers = new ArrayList<>();

  public HeaderList() { }

  /**
   * HTTP 헤더 추가.
   *
   * @param name 헤더 이름
   * @param value 헤더 값
   */
  public final void addHeader(String name, String value) {
    // Duplicates are kept; addHeader on the request builder appends, so both values are sent.
    this.headers.add(new HeaderItem(name, value));
  }

  @Override
  public final void applyTo(Request.Builder builder) {
    // Applied in insertion order, which fixes header order on the request.
    for (HeaderWriter writer : this.headers) {
      writer.applyTo(builder);
    }
  }
}
