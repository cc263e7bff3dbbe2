package com.google.messages;

import java.io.IOException;
import java.util.List;

/**
 * Message with a label at field 1, repeated int codes at field 2, and optional metadata at field
 * 4.
 */
public final class Header extends com.google.d.m<Header, Header.Builder> implements HeaderView {
  private com.google.d.q.c codes = x();
  private static final Header defaultInstance;
  public static com.google.d.aa<Header> parser() {
    return defaultInstance.s();
  }
  public static final class Builder extends com.google.d.m.a_2<Header, Builder> implements HeaderView {
    private Builder() { super(defaultInstance); }
  }

  private int bitField;
  private String label;
  private com.google.d.ag metadata;
  static {
    defaultInstance = new Header();
    defaultInstance.u();
  }
  private Header() {
    // An empty label counts as unset, so it is neither written nor counted in the size.
    label = "";
  }


  public String getLabel() { return label; }
  public List<Integer> getCodesList() { return codes;  }
  /**
   * Unset metadata reads as com.google.d.ag.d(), never null.
   */
  private com.google.d.ag getMetadata() { return metadata == null ? com.google.d.ag.d() : metadata; }
  // Writes the fields to the output stream.
  @Override
  public final void a(com.google.d.i output) throws IOException {
    // Caches the size first; fields are written in order 1, 2, 4.
    f();
    if (!label.isEmpty()) {
      output.a(1, label);
    }
    for (int i0 = 0; i0 < codes.size(); i0++) {
      output.b(2, codes.b(i0));
    }
    if (metadata != null) {
      output.a(4, getMetadata());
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
    int dataSize = 0;
    for (int i0 = 0; i0 < codes.size(); i0++) {
      dataSize += com.google.d.i.h(codes.b(i0));
    }
    sum += dataSize;
    // Tag 16 fits in one byte, so each code adds one byte. For example, codes {7, 9} cost their
    // two value sizes plus 2.
    sum += 1 * codes.size();
    if (metadata != null) {
      sum += com.google.d.i.b(4, getMetadata());
    }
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
        Header other = (Header)arg1;
        // The emptiness flags make an empty label count as absent while merging.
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
              // Tag 16 is field 2 sent one value at a time (2*8+0); tag 18 is its packed form
              // (2*8+2), and both append.
              case 16: {
                if (!codes.a()) {
                  codes = com.google.d.m.a(codes);
                }
                codes.c(input.f());
                 break;
              }
              case 18: {
                // The packed length sets a temporary limit, which d(limit) restores once the run
                // is consumed.
                int limit = input.c(input.s());
                if (!codes.a() && input.u() > 0) {
                  codes = com.google.d.m.a(codes);
                }
                while (input.u() > 0) {
                  codes.c(input.f());
                }
                input.d(limit);
                 break;
              }
              case 34: {
                // Existing metadata absorbs the newly parsed copy instead of being replaced.
                com.google.d.ag.a_2 builder = metadata != null ? metadata.w() : null;
                metadata = input.a(com.google.d.ag.e(), extensionRegistry);
                if (builder != null) {
                  builder.a(metadata);
                  metadata = (com.google.d.ag)builder.d();
                }
                 break;
              }
            }
          }
          catch (com.google.d.r e) {
            // Failures escape as RuntimeException carrying this partial message.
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
        return new Header();
      case com.google.d.m.i.f:
        return new Builder();
      case com.google.d.m.i.g:
        return defaultInstance;
      case com.google.d.m.i.h: {
        // The volatile field and the locked recheck create exactly one parser.
        if (cachedParser == null) {
          synchronized (Header.class) {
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
  public static Header getDefaultInstance() {
    return defaultInstance;
  }

  private static volatile com.google.d.aa<Header> cachedParser;
}
