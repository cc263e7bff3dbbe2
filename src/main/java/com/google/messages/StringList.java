package com.google.messages;

import java.io.IOException;

/**
 * Message holding one repeated string field, values, at field 1.
 */
public final class StringList extends com.google.d.m<StringList, StringList.Builder> implements StringListView {
  private com.google.d.q.d<String> values = y();
  private static final StringList defaultInstance;
  public static com.google.d.aa<StringList> parser() {
    return defaultInstance.s();
  }
  public static final class Builder extends com.google.d.m.a_2<StringList, Builder> implements StringListView {
    private Builder() { super(defaultInstance); }
    /**
     * Appends one value; a null value throws NullPointerException before the list is touched.
     */
    public Builder addValue(String v) {
      // c() runs first so the edit goes to the builder's own instance held in a.
      c();
      StringList instance = (StringList)a;
      if (v == null) {
        throw new NullPointerException();
      }
      // The list is copied once when a() says it cannot be changed; later adds reuse the copy.
      if (!instance.values.a()) {
        instance.values = com.google.d.m.a(instance.values);
      }
      instance.values.add(v);
      return this;
    }
  }

  static {
    defaultInstance = new StringList();
    defaultInstance.u();
  }
  private StringList() {}


  public int getValuesCount() { return values.size(); }
  public String getValue(int i0) { return values.get(i0); }
  // Writes the fields to the output stream.
  @Override
  public final void a(com.google.d.i output) throws IOException {
    // Values are written in list order, duplicates included.
    for (int i0 = 0; i0 < values.size(); i0++) {
      output.a(1, values.get(i0));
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
    int dataSize = 0;
    for (int i0 = 0; i0 < values.size(); i0++) {
      dataSize += com.google.d.i.b(values.get(i0));
    }
    sum += dataSize;
    // Tag 10 fits in one byte, so each string adds one byte beyond its own size. For example, two
    // strings cost both sizes plus 2.
    sum += 1 * values.size();
    return c_3 = sum;
  }
  public static Builder newBuilder() {
    return defaultInstance.w();
  }
  // Dispatches the message operations: creation, merging, parsing and parser lookup.
  @Override
  protected final Object a(int op, Object arg0, Object arg1) {
    switch (op) {
      case com.google.d.m.i.a:
        return defaultInstance;
      case com.google.d.m.i.b:
        com.google.d.m.j visitor = (com.google.d.m.j)arg0;
        StringList other = (StringList)arg1;
        values = visitor.a(values, other.values);
        if (visitor == com.google.d.m.h.a) {
        }
        return this;
      case com.google.d.m.i.c:
        com.google.d.h input = (com.google.d.h)arg0;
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
                // Every tag-10 entry appends, so order and duplicates from the input are kept.
                String str = input.k();
                if (!values.a()) {
                  values = com.google.d.m.a(values);
                }
                values.add(str);
                 break;
              }
            }
          }
          catch (com.google.d.r e) {
            // Parse errors become RuntimeException carrying this partial message.
            throw new RuntimeException(e.a(this));
          }
          catch (IOException e) {
            throw new RuntimeException(new com.google.d.r(e.getMessage()).a(this));
          }
        }
        return defaultInstance;
      case com.google.d.m.i.d:
        // values is the only state that needs finalizing.
        values.b();
        return null;
      case com.google.d.m.i.e:
        return new StringList();
      case com.google.d.m.i.f:
        return new Builder();
      case com.google.d.m.i.g:
        return defaultInstance;
      case com.google.d.m.i.h: {
        // The volatile read plus the locked recheck create exactly one parser.
        if (cachedParser == null) {
          synchronized (StringList.class) {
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
  public static StringList getDefaultInstance() {
    return defaultInstance;
  }

  private static volatile com.google.d.aa<StringList> cachedParser;
}
