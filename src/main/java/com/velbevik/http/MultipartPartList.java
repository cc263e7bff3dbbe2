/*
 * Keeps parts in insertion order and adds each one to the builder in that order when applied. An
 * empty list adds nothing, and MultipartBody.Builder.build() would then throw.
 */
package com.velbevik.http;

import java.util.ArrayList;

import okhttp3.MultipartBody;

public final class MultipartPartList implements MultipartWriter {

  /** 파트들의 리스트 */
  public ArrayList<MultipartWriter> parts = new ArrayList<>();

  public MultipartPartList() {
  }

  public final void addPart(MultipartBody.Part part) {
    this.parts.add(new MultipartPartItem(part));
  }

  @Override
  public final void applyTo(MultipartBody.Builder builder) {
    for (MultipartWriter writer : this.parts) {
      writer.applyTo(builder);
    }
  }
}
