package com.google.messages;

import java.io.IOException;
import java.util.List;

/**
 * Message with a string label at field 1, an optional metadata message at field 4, and repeated
 * int codes at field 6.
 */
public final class Envelope2 extends com.google.d.m<Envelope2, Envelope2.Builder> implements EnvelopeView {
  private com.google.d.q.c codes = x();
  private static final Envelope2 defaultInstance;
  public static com.google.d.aa<Envelope2> parser() {
    return defaultInstance.s();
  }
  public static final class Builder extends com.google.d.m.a_2<Envelope2, Builder> implements EnvelopeView {
    private Builder() { super(defaultInstance); }
  }

  private int bitField;
  private String label;
  private com.google.d.ag metadata;
  static {
    defaultInstance = new Envelope2();
    defaultInstance.u();
  }
  private Envelope2() {
    // The label starts empty, and an empty label is treated as unset, so it is never written.
    label = "";
  }


  public String getLabel() { return label; }
  public List<Integer> getCodesList() { return codes;  }
  /**
   * Unset metadata reads as com.google.d.ag.d(), never null.
   */
  public com.google.d.ag getMetadata() { return metadata == null ? com.google.d.ag.d() : metadata; }
  // Writes the fields to the output stream.
  @Override
  public final void a(com.google.d.i output) throws IOException {
    // Caches the size first; fields are written in order 1, 4, 6.
    f();
    if (!label.isEmpty()) {
      output.a(1, label);
    }
    if (metadata != null) {
      output.a(4, getMetadata());
    }
    for (int i0 = 0; i0 < codes.size(); i0++) {
      output.b(6, codes.b(i0));
    }
  }
  // Computes the serialized size and caches it.
  @Override
  public final int f() {
    int sum = c_3;
    // c_3 holds -1 until a size has been cached.
    if (sum != -1) {
      return sum;
    }
    sum = 0;
    if (!label.isEmpty()) {
      sum += com.google.d.i.b(1, label);
    }
    if (metadata != null) {
      sum += com.google.d.i.b(4, getMetadata());
    }
    int dataSize = 0;
    for (int i0 = 0; i0 < codes.size(); i0++) {
      dataSize += com.google.d.i.h(codes.b(i0));
    }
    sum += dataSize;
    // One tag byte per code, since tag 48 fits in a byte. For example, two small codes cost their
    // two value sizes plus 2.
    sum += 1 * codes.size();
    return c_3 = sum;
  }
  // Dispatches the message operations: creation, merging, parsing and parser lookup.
  @Override
  protected final Object a(int op, Object arg0, Object arg1) {
    switch (op) {
      case com.google.d.m.i.a:
        return defaultInstance;
      case com.google.d.m.i.b:
        com.google.d.m.j visitor = (com.google.d.m.j)arg0;
        Envelope2 other = (Envelope2)arg1;
        // The emptiness flags let an empty label count as absent during the merge.
        label = visitor.a(!label.isEmpty(), label, !other.label.isEmpty(), other.label);
        codes = visitor.a(codes, other.codes);
        metadata = visitor.a(metadata, other.metadata);
        // Bits are ORed in only for the visitor com.google.d.m.h.a.
        if (visitor == com.google.d.m.h.a) {
          bitField |= other.bitField;
        }
        return this;
      case com.google.d.m.i.c:
        com.google.d.h input = (com.google.d.h)arg0;
        com.google.d.k extensionRegistry = (com.google.d.k)arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.a();
            switch (tag) {
              case 0: {
                done = true;
                 break;
              }
              default: {
                if (!input.b(tag)) {
                  done = true;
                }
                 break;
              }
              case 10: {
                label = input.k();
                 break;
              }
              case 34: {
                // Metadata that is already present absorbs the parsed copy rather than being
                // replaced.
                com.google.d.ag.a_2 builder = metadata != null ? metadata.w() : null;
                metadata = input.a(com.google.d.ag.e(), extensionRegistry);
                if (builder != null) {
                  builder.a(metadata);
                  metadata = (com.google.d.ag)builder.d();
                }
                 break;
              }
              // Tag 48 is field 6 sent one value at a time (6*8+0); tag 50 is its packed form
              // (6*8+2).
              case 48: {
                if (!codes.a()) {
                  codes = com.google.d.m.a(codes);
                }
                codes.c(input.f());
                 break;
              }
              case 50: {
                // The temporary limit bounds the packed run; d(limit) restores the outer limit
                // afterwards.
                int limit = input.c(input.s());
                // Copies the list only when it cannot be changed and at least one value follows.
                if (!codes.a() && input.u() > 0) {
                  codes = com.google.d.m.a(codes);
                }
                while (input.u() > 0) {
                  codes.c(input.f());
                }
                input.d(limit);
                 break;
              }
            }
          }
          catch (com.google.d.r e) {
            // Errors become RuntimeException with this partial message attached.
            throw new RuntimeException(e.a(this));
          }
          catch (IOException e) {
            throw new RuntimeException(new com.google.d.r(e.getMessage()).a(this));
          }
        }
        return defaultInstance;
      case com.google.d.m.i.d:
        codes.b();
        return null;
      case com.google.d.m.i.e:
        return new Envelope2();
      case com.google.d.m.i.f:
        return new Builder();
      case com.google.d.m.i.g:
        return defaultInstance;
      case com.google.d.m.i.h: {
        // Double-checked creation of the one parser; the volatile field makes the unlocked read
        // see a complete object.
        if (cachedParser == null) {
          synchronized (Envelope2.class) {
            if (cachedParser == null) {
              cachedParser = new com.google.d.m.b<>(defaultInstance);
            }
          }
        }
        return cachedParser;
      }
    }
    throw new UnsupportedOperationException();
  }
  public static Envelope2 getDefaultInstance() {
    return defaultInstance;
  }

  private static volatile com.google.d.aa<Envelope2> cachedParser;
}
