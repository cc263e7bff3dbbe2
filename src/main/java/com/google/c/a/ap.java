package com.google.c.a;

/**
 * Message with an optional nested ag in field 1 and a repeated ah list in field 2. The shared
 * immutable default instance is g.
 */
public final class ap extends com.google.d.m<ap, ap.a_2> implements aq {
  private static final ap g;
  private int d;
  private com.google.d.ag e;
  private com.google.d.q.d<ah> f = y();
  public final com.google.d.ag a() {
    // An unset field reads as ag's default instance and never as null. Serialization still tests
    // the raw field, so an unset field is never written.
    return e == null ? com.google.d.ag.d() : e;
  }

  public final int b() {
    return f.size();
  }
  public final ah a(int index) {
    return f.get(index);
  }

  public static final class a_2 extends
      com.google.d.m.a_2<ap, ap.a_2> implements
      aq {
    private a_2() {
      super(ap.g);
    }
  }

  @Override
  public final void a(com.google.d.i output)
                      throws java.io.IOException {
    if (e != null) {
      output.a(1, a());
    }
    for (int i = 0; i < f.size(); i++) {
      output.a(2, f.get(i));
    }
  }

  @Override
  public final int f() {
    // c_3 caches the computed size, and -1 means not yet computed. The cache is valid only while
    // the message is no longer changed.
    int size = this.c_3;
    if (size != -1) return size;

    size = 0;
    if (e != null) {
      size += com.google.d.i
        .b(1, a());
    }
    for (int i = 0; i < f.size(); i++) {
      size += com.google.d.i
        .b(2, f.get(i));
    }
    this.c_3 = size;
    return size;
  }

  // Dispatches the message operation selected by the com.google.d.m.i constant.
  @Override
  protected final Object a(
      int method,
      Object arg1, Object arg2) {
    if (method == com.google.d.m.i.a) {
      return g;
    }
    if (method == com.google.d.m.i.b) {
      com.google.d.m.j visitor =
          (com.google.d.m.j) arg1;
      ap other = (ap) arg2;
      // Merge step. The visitor decides how each field combines with the other message's value.
      // Presence bits are OR-ed only for the merge visitor h.a.
      e = (com.google.d.ag) visitor.a( 
            e, other.e);
      f= visitor.a(
          f,
          other.f);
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
            // Tag 10 is field 1, length-delimited (1<<3 | 2). If field 1 repeats on the wire, the
            // new value is merged into the earlier one rather than replacing it.
            case 10: {
              com.google.d.ag.a_2 subBuilder = null;
              if (e != null) {
                subBuilder = e.w();
              }
              e = (com.google.d.ag)
                  input.a(
                      com.google.d.ag.e(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.a(e);
                e = (com.google.d.ag) subBuilder.d();
              }

              break;
            }
            case 18: {
              // The list may be the shared immutable one, so it is copied to a mutable list before
              // the first add.
              if (!f.a()) {
                f = com.google.d.m.a(f);
              }
              f.add(
                  input.a(
                      ah.o(), extensionRegistry));
              break;
            }
            // Unknown tags are skipped. The loop stops when b reports that no more fields follow.
            default: {
              if (!input.b(tag)) {
                done = true;
              }
              break;
            }
          }
        } catch (com.google.d.r e) {
          // Parse errors are wrapped in unchecked exceptions carrying this partial message.
          // IOException is turned into an r first.
          throw new RuntimeException(e.a(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
              new com.google.d.r(
                  e.getMessage()).a(this));
        } finally {
        }
      }
      return g;
    }
    if (method == com.google.d.m.i.d) {
      // Freezes the repeated list once the message is built, so later adds fail.
      f.b();
      return null;
    }
    if (method == com.google.d.m.i.f) {
      return new ap.a_2();
    }
    if (method == com.google.d.m.i.e) {
      return new ap();
    }
    if (method == com.google.d.m.i.g) {
      return g;
    }
    if (method == com.google.d.m.i.h) {
      // Double-checked lazy creation of the parser. h_3 is volatile so the published instance is
      // fully seen.
      if (h_3 == null) {
        synchronized (ap.class) {
          if (h_3 == null) {
            h_3 = new com.google.d.m.b<ap>(
                g);
          }
        }
      }
      return h_3;
    }
    throw new UnsupportedOperationException();
  }

  static {
    g = new ap();
    g.u();
  }

  private static volatile com.google.d.aa<ap> h_3;

  public static com.google.d.aa<ap> c() {
    return g.s();
  }
}
