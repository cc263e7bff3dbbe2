package com.google.messages;

import java.io.IOException;

/**
 * Message whose fields 1, 2 and 6 share one slot, e_3, and d records which of them it holds.
 * Fields 3 and 4 are kept separately and may be absent.
 */
public final class aj extends com.google.d.m<aj, aj.a_2> implements ak {
  /**
   * Built lazily in method case 8 under the class lock. It is volatile so the unlocked first read
   * sees a fully built object.
   */
  private static volatile com.google.d.aa<aj> i_3;
  private static final aj h_3 = new aj();
  // value of the case selected by d
  private java.lang.Object e_3;
  private com.google.c.a.j f;
  private z g;
  // selected case of e_3: 1, 2, 6, or 0 when none is set
  private int d = 0;

  static {
    h_3.u();
  }

  private aj() {}

  /**
   * Maps d to its enum. Returns null only if d holds a number other than 0, 1, 2 or 6, and the
   * setters here store none.
   */
  public final aj.b a() {
    return aj.b.a(d);
  }

  /**
   * Returns the default instance, not null, when another case or none is selected.
   */
  public final com.google.c.a.e b() {
    if (d == 1) {
      return (com.google.c.a.e) e_3;
    }
    return com.google.c.a.e.e();
  }

  public final java.lang.String c() {
    return d == 2 ? (java.lang.String) e_3 : "";
  }

  public final o d() {
    if (d == 6) {
      return (o) e_3;
    }
    return o.d();
  }

  public final boolean e() {
    return f != null;
  }

  /**
   * Never returns null. Use e() to tell an absent field from an empty one.
   */
  public final com.google.c.a.j g() {
    return f == null ? com.google.c.a.j.c() : f;
  }

  public final boolean h() {
    return g != null;
  }

  public final z i() {
    return g == null ? z.e() : g;
  }

  @java.lang.Override
  public final void a(com.google.d.i output)
                      throws IOException {
    // Fields are written in ascending number order, 1, 2, 3, 4, 6. The checks on d keep at most
    // one of 1, 2 and 6 on the wire.
    if (d == 1) {
      output.a(1, (com.google.c.a.e) e_3);
    }
    if (d == 2) {
      output.a(
          2, c());
    }
    if (f != null) {
      output.a(3, g());
    }
    if (g != null) {
      output.a(4, i());
    }
    if (d == 6) {
      output.a(6, (o) e_3);
    }
  }

  @java.lang.Override
  public final int f() {
    // -1 means the size is not computed yet. The result is stored so repeated calls skip the walk.
    int size = c_3;
    if (size != -1) return size;

    // Must count the same fields under the same conditions as a(output), or the written length and
    // the size disagree.
    size = 0;
    if (d == 1) {
      size += com.google.d.i
        .b(1, (com.google.c.a.e) e_3);
    }
    if (d == 2) {
      size += com.google.d.i.b(
          2, c());
    }
    if (f != null) {
      size += com.google.d.i
        .b(3, g());
    }
    if (g != null) {
      size += com.google.d.i
        .b(4, i());
    }
    if (d == 6) {
      size += com.google.d.i
        .b(6, (o) e_3);
    }
    c_3 = size;
    return size;
  }

  public static aj.a_2 j() {
    return h_3.w();
  }

  @java.lang.Override
  protected final java.lang.Object a(
      int method,
      java.lang.Object arg0, java.lang.Object arg1) {
    // method is 1-based. aj$1.b_3 turns it into the case labels below.
    switch (aj$1.b_3[method - 1]) {
      case 1: {
        return new aj();
      }
      case 2: {
        return h_3;
      }
      case 3: {
        return null;
      }
      case 4: {
        return new aj.a_2((byte) 0);
      }
      case 5: {
        // merge the other message into this one
        com.google.d.m.j visitor =
            (com.google.d.m.j) arg0;
        aj other = (aj) arg1;
        // f and g are merged independently of which case d holds.
        f = visitor.a(f, other.f);
        g = visitor.a(g, other.g);
        // Only the value of the other message's case is merged. The first argument tells the
        // visitor whether this message already holds that same case.
        switch (aj$1.$SwitchMap$com$google$c$a$aj$b[aj.b.a(other.d).ordinal()]) {
          case 1:
            e_3 = visitor.g(
                d == 1, e_3, other.e_3);
            break;
          case 2:
            e_3 = visitor.e(
                d == 2, e_3, other.e_3);
            break;
          case 3:
            e_3 = visitor.g(
                d == 6, e_3, other.e_3);
            break;
          case 4:
            // The other message has no case set, so the visitor is told only whether this one has.
            visitor.a(d != 0);
            break;
          default:
            break;
        }

        // Only for this visitor is the case number copied across. A 0 in the other message leaves
        // d unchanged.
        if (visitor
            == com.google.d.m.h.a) {
          int otherCase = other.d;
          if (otherCase != 0) {
            d = otherCase;
          }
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
            // A tag is the field number times 8 plus the wire type. For example 10 = 1·8 + 2 and
            // 50 = 6·8 + 2. A tag of 0 ends the input.
            int tag = input.a();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                com.google.c.a.e.a_2 subBuilder = null;
                // If field 1 is already held, the new value is merged into it. A value of another
                // case is dropped.
                if (d == 1) {
                  subBuilder = ((com.google.c.a.e) e_3).w();
                }
                e_3 =
                    input.a(com.google.c.a.e.g(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.a((com.google.c.a.e) e_3);
                  e_3 = subBuilder.d();
                }
                d = 1;
                break;
              }
              case 18: {
                java.lang.String s = input.k();
                // A string replaces whatever case was held, with no merging.
                d = 2;
                e_3 = s;
                break;
              }
              case 26: {
                com.google.c.a.j.a_2 subBuilder = null;
                if (f != null) {
                  subBuilder = f.w();
                }
                f = input.a(com.google.c.a.j.d(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.a(f);
                  f = (com.google.c.a.j) subBuilder.d();
                }

                break;
              }
              case 34: {
                z.a_2 subBuilder = null;
                if (g != null) {
                  subBuilder = g.w();
                }
                g = input.a(z.g(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.a(g);
                  g = (z) subBuilder.d();
                }

                break;
              }
              case 50: {
                o.a_2 subBuilder = null;
                if (d == 6) {
                  subBuilder = ((o) e_3).w();
                }
                e_3 =
                    input.a(o.e(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.a((o) e_3);
                  e_3 = subBuilder.d();
                }
                d = 6;
                break;
              }
              default: {
                // Unknown tags are skipped. A false return ends the loop.
                if (!input.b(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (com.google.d.r e) {
          // Parse errors are rethrown unchecked, with this partly read message attached.
          throw new RuntimeException(e.a(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new com.google.d.r(
                  e.getMessage()).a(this));
        } finally {
        }
        break;
      }
      case 7:
        break;
      case 8: {
        // parser, created once
        if (i_3 == null) {
          synchronized (aj.class) {
            if (i_3 == null) {
              i_3 = new com.google.d.m.b<>(
                  h_3);
            }
          }
        }
        return i_3;
      }
      default:
        throw new UnsupportedOperationException();
    }
    return h_3;
  }

  public static com.google.d.aa<aj> k() {
    return h_3.s();
  }

  static void access$5000(aj message, com.google.c.a.e value) {
    // Null is rejected. Setting any of fields 1, 2 or 6 replaces the case held before.
    if (value == null) {
      throw new NullPointerException();
    }
    message.e_3 = value;
    message.d = 1;
  }

  static void access$5100(aj message, java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.d = 2;
    message.e_3 = value;
  }

  static void access$5200(aj message, o.a_2 builderForValue) {
    message.e_3 = builderForValue.e();
    message.d = 6;
  }

  static void access$5300(aj message, com.google.c.a.j value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.f = value;
  }

  static void access$5400(aj message, z value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.g = value;
  }

  /**
   * Builder. Each setter calls c() first, then writes into the message held in a.
   */
  public static final class a_2 extends
      com.google.d.m.a_2<
          aj, aj.a_2>
      implements ak {
    a_2(byte ignored) {
      this();
    }

    private a_2() {
      super(aj.h_3);
    }

    public final aj.a_2 a(com.google.c.a.e value) {
      c();
      aj.access$5000((aj) a, value);
      return this;
    }

    public final aj.a_2 a(
        java.lang.String value) {
      c();
      aj.access$5100((aj) a, value);
      return this;
    }

    public final aj.a_2 a(
        o.a_2 builderForValue) {
      c();
      aj.access$5200((aj) a, builderForValue);
      return this;
    }

    public final aj.a_2 a(com.google.c.a.j value) {
      c();
      aj.access$5300((aj) a, value);
      return this;
    }

    public final aj.a_2 a(z value) {
      c();
      aj.access$5400((aj) a, value);
      return this;
    }
  }

  /**
   * Case numbers equal the field numbers, with 0 for none set.
   */
  public enum b
      implements com.google.d.q.a_2 {
    UPDATE(1),
    DELETE(2),
    TRANSFORM(6),
    OPERATION_NOT_SET(0);
    private final int e;
    private b(int value) {
      this.e = value;
    }

    public static aj.b a(int value) {
      switch (value) {
        case 1: return UPDATE;
        case 2: return DELETE;
        case 6: return TRANSFORM;
        case 0: return OPERATION_NOT_SET;
        default: return null;
      }
    }
    @java.lang.Override
    public final int a() {
      return this.e;
    }
  }
}
