/*
 * Wraps one OkHttp multipart part so a MultipartBody.Builder can receive it as a MultipartWriter;
 * name is always null.
 */
package com.velbevik.http;

import okhttp3.MultipartBody;

public final class MultipartPartItem implements MultipartWriter {

  final String name;
  final MultipartBody.Part part;

  public MultipartPartItem(MultipartBody.Part part) {
    this.name = null;
    this.part = part;
  }

  @Override
  public final void applyTo(MultipartBody.Builder builder) {
    builder.addPart(this.part);
  }
}
