package com.google.messages;

import java.io.IOException;

/**
 * Message with a string, a byte field, a repeated ap list and an optional ag. Its builder adds no
 * setters of its own.
 */
public final class an extends
    com.google.d.m<an, an.a_2> implements ao {
  private static volatile com.google.d.aa<an> j;
  private static final an i_3 = new an();
  private int d;
  /**
   * Null means absent. c() substitutes ag.d() so callers never see null.
   */
  private com.google.d.ag h_3;
  private java.lang.String e = "";
  private com.google.d.g f = com.google.d.g.a;
  private com.google.d.q.d<ap> g_3 = y();

  static {
    i_3.u();
  }

  private an() {}

  public final com.google.d.g a() {
    return f;
  }

  public final int b() {
    return g_3.size();
  }

  public final ap a(int index) {
    return g_3.get(index);
  }

  public final com.google.d.ag c() {
    return h_3 == null ? com.google.d.ag.d() : h_3;
  }

  @java.lang.Override
  public final void a(com.google.d.i output)
                      throws IOException {
    if (!e.isEmpty()) {
      output.a(1, e);
    }
    // Empty strings and empty bytes are omitted on output.
    if (!f.c()) {
      output.a(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      output.a(3, g_3.get(i));
    }
    // Written whenever present, even if the ag it holds is empty.
    if (h_3 != null) {
      output.a(4, c());
    }
  }

  @java.lang.Override
  public final int f() {
    int size = c_3;
    if (size != -1) return size;

    size = 0;
    if (!e.isEmpty()) {
      size += com.google.d.i.b(1, e);
    }
    if (!f.c()) {
      size += com.google.d.i
        .b(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      size += com.google.d.i
        .b(3, g_3.get(i));
    }
    if (h_3 != null) {
      size += com.google.d.i
        .b(4, c());
    }
    c_3 = size;
    return size;
  }

  @java.lang.Override
  protected final java.lang.Object a(
      int method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (an$1.a[method - 1]) {
      case 1: {
        return new an();
      }
      case 2: {
        return i_3;
      }
      case 3: {
        // The list is the only field handled here.
        g_3.b();
        return null;
      }
      case 4: {
        return new an.a_2((byte) 0);
      }
      case 5: {
        // merge the other message into this one
        com.google.d.m.j visitor =
            (com.google.d.m.j) arg0;
        an other = (an) arg1;
        e = visitor.a(!e.isEmpty(), e, !other.e.isEmpty(), other.e);
        // Compared by identity with g.a, so an empty value that is not that constant counts as
        // set.
        f = visitor.a(f != com.google.d.g.a, f,
            other.f != com.google.d.g.a, other.f);
        g_3 = visitor.a(g_3, other.g_3);
        h_3 = visitor.a(h_3, other.h_3);
        if (visitor
            == com.google.d.m.h.a) {
          d |= other.d;
        }
        return this;
      }
      case 6: {
        // read the fields from the stream
        com.google.d.h input =
            (com.google.d.h) arg0;
        com.google.d.k extensionRegistry =
            (com.google.d.k) arg1;
        try {
          boolean done = false;
          while (!done) {
            int tag = input.a();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                e = input.k();
                break;
              }
              case 18: {
                // A repeated field-2 record replaces the earlier value, while field 4 below
                // merges.
                f = input.l();
                break;
              }
              case 26: {
                if (!g_3.a()) {
                  g_3 = com.google.d.m.a(g_3);
                }
                g_3.add(input.a(ap.c(), extensionRegistry));
                break;
              }
              case 34: {
                com.google.d.ag.a_2 subBuilder = null;
                // An ag already present is merged with the newly read one, so repeated field-4
                // records combine.
                if (h_3 != null) {
                  subBuilder = h_3.w();
                }
                h_3 = input.a(com.google.d.ag.e(), extensionRegistry);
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
          }
        } catch (com.google.d.r ex) {
          throw new RuntimeException(ex.a(this));
        } catch (IOException ex) {
          throw new RuntimeException(
              new com.google.d.r(
                  ex.getMessage()).a(this));
        } finally {
        }
        break;
      }
      case 7:
        break;
      case 8: {
        // parser, created once
        if (j == null) {
          synchronized (an.class) {
            if (j == null) {
              j = new com.google.d.m.b<>(
                  i_3);
            }
          }
        }
        return j;
      }
      default:
        throw new UnsupportedOperationException();
    }
    return i_3;
  }

  public static an d() {
    return i_3;
  }

  /**
   * Builder with no setters of its own.
   */
  public static final class a_2 extends
      com.google.d.m.a_2<
          an, an.a_2>
      implements ao {
    a_2(byte ignored) {
      this();
    }

    private a_2() {
      super(an.i_3);
    }
  }
}
