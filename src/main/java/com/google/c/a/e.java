package com.google.c.a;

/**
 * Message with a string in field 1, a string→ah map in field 2, and ag messages in fields 3 and 4.
 * The default instance is i_3.
 */
public final class e extends com.google.d.m<e, e.a_2> implements l {
  private static final e i_3;
  private int d;
  private String e_3 = "";
  public final String a() {
    return e_3;
  }

  /**
   * Starts as the shared empty map. It is copied before the first insert.
   */
  private com.google.d.w <String, ah> f =
      com.google.d.w.a();

  /**
   * Holder for the map-entry codec: key STRING with default "", value MESSAGE with ah's default
   * instance. Held in a nested class so it is built only on first use.
   */
  private static final class b {
    static final com.google.d.v<
        String, ah> a =
            com.google.d.v.<String, ah>a(
                com.google.d.am.a_2.STRING,
                "",
                com.google.d.am.a_2.MESSAGE,
                ah.n());
  }

  public final java.util.Map<String, ah> b() {
    return java.util.Collections.unmodifiableMap(
        f);
  }

  private com.google.d.ag g;
  /**
   * g has no public getter. It is still serialized, merged and parsed as field 3.
   */
  private com.google.d.ag i() {
    return g == null ? com.google.d.ag.d() : g;
  }

  private com.google.d.ag h_3;
  public final com.google.d.ag c() {
    return h_3 == null ? com.google.d.ag.d() : h_3;
  }

  public static final class a_2 extends
      com.google.d.m.a_2<e, e.a_2> implements
      l {
    private a_2() {
      super(e.i_3);
    }
    public final e.a_2 a(
        String value) {
      c();
      if (value == null) {
        throw new NullPointerException();
      }
      ((e) a).e_3 = value;
      return this;
    }

    /**
     * Null keys and values are rejected before c() runs. A duplicate key replaces the earlier
     * value.
     */
    public final e.a_2 a(String key, ah value) {
      if (key == null) {
        throw new NullPointerException();
      }
      if (value == null) {
        throw new NullPointerException();
      }
      c();
      e target = (e) a;
      // The map is copied when not mutable (d() false), so the shared default map is never
      // changed.
      if (!target.f.d()) {
        target.f = target.f.b();
      }
      target.f.put(key, value);
      return this;
    }

    public final e.a_2 a(
        com.google.d.ag value) {
      c();
      if (value == null) {
        throw new NullPointerException();
      }
      ((e) a).h_3 = value;
      return this;
    }
  }

  @Override
  public final void a(com.google.d.i output)
                      throws java.io.IOException {
    // Empty string is the default and is omitted from output.
    if (!e_3.isEmpty()) {
      output.a(1, e_3);
    }
    // Each map entry is written as its own field-2 record, an embedded key/value message.
    for (java.util.Map.Entry<String, ah> entry :
      f.entrySet()) {
      b.a.a(output, 2,
          entry.getKey(),
          entry.getValue());
    }
    if (g != null) {
      output.a(3, i());
    }
    if (h_3 != null) {
      output.a(4, c());
    }
  }

  @Override
  public final int f() {
    int size = this.c_3;
    if (size != -1) return size;

    size = 0;
    if (!e_3.isEmpty()) {
      size += com.google.d.i
        .b(1, e_3);
    }
    for (java.util.Map.Entry<String, ah> entry :
      f.entrySet()) {
      size += b.a.a(2,
          entry.getKey(),
          entry.getValue());
    }
    if (g != null) {
      size += com.google.d.i
        .b(3, i());
    }
    if (h_3 != null) {
      size += com.google.d.i
        .b(4, c());
    }
    this.c_3 = size;
    return size;
  }

  public static e.a_2 d() {
    return i_3.w();
  }

  // Dispatches the message operation selected by the com.google.d.m.i constant.
  @Override
  protected final Object a(
      int method,
      Object arg1, Object arg2) {
    if (method == com.google.d.m.i.a) {
      return i_3;
    }
    if (method == com.google.d.m.i.b) {
      com.google.d.m.j visitor =
          (com.google.d.m.j) arg1;
      e other = (e) arg2;
      // The string counts as set only when non-empty, so merging an empty string keeps the current
      // value.
      e_3 = visitor.a(
          !e_3.isEmpty(), e_3,
          !other.e_3.isEmpty(), other.e_3);
      f= visitor.a(
          f,
          other.f);
      g = (com.google.d.ag) visitor.a( 
            g, other.g);
      h_3 = (com.google.d.ag) visitor.a( 
            h_3, other.h_3);
      if (visitor == com.google.d.m.h.a) {
        d |= other.d;
      }
      return this;
    }
    if (method == com.google.d.m.i.c) {
      com.google.d.h input = (com.google.d.h) arg1;
      com.google.d.k extensionRegistry =
          (com.google.d.k) arg2;
      boolean done = false;
      while (!done) {
        try {
          int tag = input.a();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1, a length-delimited string. A repeated occurrence replaces the
            // earlier value.
            case 10: {
              String s = input.k();

              e_3 = s;
              break;
            }
            // Tag 18 is one map entry. It is parsed into the mutable map, and a repeated key takes
            // the later value.
            case 18: {
              if (!f.d()) {
                f = f.b();
              }
              b.a.a(
                  f, input, extensionRegistry);
              break;
            }
            // Tags 26 and 34 are fields 3 and 4. A repeated submessage merges into the one already
            // parsed.
            case 26: {
              com.google.d.ag.a_2 subBuilder = null;
              if (g != null) {
                subBuilder = g.w();
              }
              g = (com.google.d.ag)
                  input.a(
                      com.google.d.ag.e(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.a(g);
                g = (com.google.d.ag) subBuilder.d();
              }

              break;
            }
            case 34: {
              com.google.d.ag.a_2 subBuilder = null;
              if (h_3 != null) {
                subBuilder = h_3.w();
              }
              h_3 = (com.google.d.ag)
                  input.a(
                      com.google.d.ag.e(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.a(h_3);
                h_3 = (com.google.d.ag) subBuilder.d();
              }

              break;
            }
            default: {
              if (!input.b(tag)) {
                done = true;
              }
              break;
            }
          }
        } catch (com.google.d.r e) {
          throw new RuntimeException(e.a(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
              new com.google.d.r(
                  e.getMessage()).a(this));
        } finally {
        }
      }
      return i_3;
    }
    if (method == com.google.d.m.i.d) {
      // Freezes the map when the message is finalized.
      f.c();
      return null;
    }
    if (method == com.google.d.m.i.f) {
      return new e.a_2();
    }
    if (method == com.google.d.m.i.e) {
      return new e();
    }
    if (method == com.google.d.m.i.g) {
      return i_3;
    }
    if (method == com.google.d.m.i.h) {
      // Lazy parser creation. The volatile j and the class lock give a single shared instance.
      if (j == null) {
        synchronized (e.class) {
          if (j == null) {
            j = new com.google.d.m.b<e>(
                i_3);
          }
        }
      }
      return j;
    }
    throw new UnsupportedOperationException();
  }

  static {
    i_3 = new e();
    i_3.u();
  }

  public static e e() {
    return i_3;
  }

  private static volatile com.google.d.aa<e> j;

  public static com.google.d.aa<e> g() {
    return i_3.s();
  }
}
