/*
 * Holds one header name and value and appends it to an OkHttp request builder; addHeader keeps any
 * earlier headers with the same name.
 */
package com.velbevik.http;

import okhttp3.Request;

public final class HeaderItem implements HeaderWriter {

  final String name;
  final String value;

  public HeaderItem(String name, String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public final void applyTo(Request.Builder builder) {
    builder.addHeader(this.name, this.value);
  }
}
