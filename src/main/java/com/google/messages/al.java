package com.google.messages;

import java.io.IOException;
import java.util.Map;

/**
 * Message with two strings, a repeated aj list, a byte field and a string-to-string map. Unset
 * strings are "", never null.
 */
public final class al extends
    com.google.d.m<al, al.a_2> implements am {
  private static volatile com.google.d.aa<al> k;
  private static final al j = new al();
  /**
   * Only OR-ed during a merge; no read of it appears here.
   */
  private int d;
  /**
   * Field 5 starts as the shared empty map and is replaced by a copy before the first parsed
   * entry.
   */
  private com.google.d.w<
      java.lang.String, java.lang.String> i_3 =
      com.google.d.w.a();
  private java.lang.String e = "";
  private java.lang.String f = "";
  private com.google.d.q.d<aj> g_3 = y();
  private com.google.d.g h_3 = com.google.d.g.a;

  static {
    j.u();
  }

  private al() {}

  @java.lang.Override
  public final void a(com.google.d.i output)
                      throws IOException {
    // Empty strings and empty bytes are not written, so an empty value and an absent one serialize
    // alike.
    if (!e.isEmpty()) {
      output.a(1, e);
    }
    if (!f.isEmpty()) {
      output.a(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      output.a(3, g_3.get(i));
    }
    if (!h_3.c()) {
      output.a(4, h_3);
    }
    // Each map entry goes out as its own field-5 record, in the map's iteration order.
    for (Map.Entry<java.lang.String, java.lang.String> entry
         : i_3.entrySet()) {
      al.b.a.a(output, 5, entry.getKey(), entry.getValue());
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
    if (!f.isEmpty()) {
      size += com.google.d.i.b(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      size += com.google.d.i
        .b(3, g_3.get(i));
    }
    if (!h_3.c()) {
      size += com.google.d.i
        .b(4, h_3);
    }
    for (Map.Entry<java.lang.String, java.lang.String> entry
         : i_3.entrySet()) {
      size += al.b.a.a(5, entry.getKey(), entry.getValue());
    }
    c_3 = size;
    return size;
  }

  public static al.a_2 a() {
    return j.w();
  }

  @java.lang.Override
  protected final java.lang.Object a(
      int method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (al$1.a[method - 1]) {
      case 1: {
        return new al();
      }
      case 2: {
        return j;
      }
      case 3: {
        g_3.b();
        i_3.c();
        return null;
      }
      case 4: {
        return new al.a_2((byte) 0);
      }
      case 5: {
        // merge the other message into this one
        com.google.d.m.j visitor =
            (com.google.d.m.j) arg0;
        al other = (al) arg1;
        // A string counts as set only when non-empty, so an empty value in the other message never
        // overwrites one here.
        e = visitor.a(!e.isEmpty(), e, !other.e.isEmpty(), other.e);
        f = visitor.a(!f.isEmpty(), f, !other.f.isEmpty(), other.f);
        g_3 = visitor.a(g_3, other.g_3);
        // Compared by identity with g.a, so an empty byte value that is not that constant still
        // counts as set.
        h_3 = visitor.a(h_3 != com.google.d.g.a, h_3,
            other.h_3 != com.google.d.g.a, other.h_3);
        i_3 = visitor.a(i_3, other.i_3);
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
                f = input.k();
                break;
              }
              case 26: {
                // A list whose a() is false is replaced by a copy before adding. Each tag-26
                // record appends one aj.
                if (!g_3.a()) {
                  g_3 = com.google.d.m.a(g_3);
                }
                g_3.add(input.a(aj.k(), extensionRegistry));
                break;
              }
              case 34: {
                h_3 = input.l();
                break;
              }
              case 42: {
                // The map follows the same rule and is copied before the first entry is added.
                if (!i_3.d()) {
                  i_3 = i_3.b();
                }
                al.b.a.a(i_3, input, extensionRegistry);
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
        if (k == null) {
          synchronized (al.class) {
            if (k == null) {
              k = new com.google.d.m.b<>(
                  j);
            }
          }
        }
        return k;
      }
      default:
        throw new UnsupportedOperationException();
    }
    return j;
  }

  public static al b() {
    return j;
  }

  static void access$5000(al message, java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.e = value;
  }

  static void access$5100(al message, aj value) {
    if (value == null) {
      throw new NullPointerException();
    }
    // Same copy-before-add rule as the parser. Values accumulate and never replace.
    if (!message.g_3.a()) {
      message.g_3 = com.google.d.m.a(message.g_3);
    }
    message.g_3.add(value);
  }

  static void access$5200(al message, com.google.d.g value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.h_3 = value;
  }

  public static final class a_2 extends
      com.google.d.m.a_2<
          al, al.a_2>
      implements am {
    a_2(byte ignored) {
      this();
    }

    private a_2() {
      super(al.j);
    }

    public final al.a_2 a(
        java.lang.String value) {
      c();
      al.access$5000((al) a, value);
      return this;
    }

    public final al.a_2 a(aj value) {
      c();
      al.access$5100((al) a, value);
      return this;
    }

    public final al.a_2 a(com.google.d.g value) {
      c();
      al.access$5200((al) a, value);
      return this;
    }
  }

  /**
   * Entry codec for field 5. Key and value are both strings.
   */
  private static final class b {
    static final com.google.d.v<
        java.lang.String, java.lang.String> a =
            com.google.d.v
            .<java.lang.String, java.lang.String>a(
                com.google.d.am.a_2.STRING,
                "",
                com.google.d.am.a_2.STRING,
                "");
  }
}
