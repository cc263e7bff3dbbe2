package com.google.c.a;

/**
 * Message with a repeated ah list in field 1 and a boolean in field 2.
 */
public final class c extends com.google.d.m<c, c.a_2>
    implements com.google.c.a.d { private static final c g;
  private int d;
  private com.google.d.q.d<ah> e = y();
  public final int a() {
    return e.size();
  }
  public final ah a(int index) {
    return e.get(index);
  }

  private boolean f;
  public final boolean b() {
    return f;
  }

  public static final class a_2 extends
      com.google.d.m.a_2<c, c.a_2> implements
      com.google.c.a.d {
    private a_2() {
      super(c.g);
    }
    public final c.a_2 a(
        ah value) {
      // c() prepares the builder's message copy before it is changed. The null check then rejects
      // null before the list is touched.
      c();
      if (value == null) {
        throw new NullPointerException();
      }
      c target = (c) a;
      // Copy-on-write: the shared immutable list is replaced by a mutable copy before the add.
      if (!target.e.a()) {
        target.e = com.google.d.m.a(target.e);
      }
      target.e.add(value);
      return this;
    }

    public final c.a_2 a(boolean value) {
      c();
      ((c) a).f = value;
      return this;
    }
  }

  @Override
  public final void a(com.google.d.i output)
                      throws java.io.IOException {
    for (int i = 0; i < e.size(); i++) {
      output.a(1, e.get(i));
    }
    // A false boolean is the default and is not written. Only true costs bytes, which is why size
    // adds f(2) just in that case.
    boolean hasComplete = f;
    if (hasComplete) {
      output.a(2, f);
    }
  }

  @Override
  public final int f() {
    int size = this.c_3;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < e.size(); i++) {
      size += com.google.d.i
        .b(1, e.get(i));
    }
    boolean hasComplete = f;
    if (hasComplete) {
      size += com.google.d.i
        .f(2);
    }
    this.c_3 = size;
    return size;
  }

  public static c.a_2 c() {
    return g.w();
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
      c other = (c) arg2;
      e= visitor.a(
          e,
          other.e);
      // The boolean is passed as its own presence flag, so false counts as unset when merging.
      f = visitor.a(
          f,
          f,
          other.f,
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
            case 10: {
              if (!e.a()) {
                e = com.google.d.m.a(e);
              }
              e.add(
                  input.a(
                      ah.o(), extensionRegistry));
              break;
            }
            // Tag 16 is field 2, varint (2<<3 | 0). A later occurrence overwrites the earlier one.
            case 16: {

              f = input.i();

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
          // Parse failures surface as RuntimeException wrapping r with the partial message
          // attached.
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
      // Makes the list immutable when the message is finalized.
      e.b();
      return null;
    }
    if (method == com.google.d.m.i.f) {
      return new c.a_2();
    }
    if (method == com.google.d.m.i.e) {
      return new c();
    }
    if (method == com.google.d.m.i.g) {
      return g;
    }
    if (method == com.google.d.m.i.h) {
      // Parser singleton created lazily under the class lock. The volatile h_3 makes it visible to
      // other threads.
      if (h_3 == null) {
        synchronized (c.class) {
          if (h_3 == null) {
            h_3 = new com.google.d.m.b<c>(
                g);
          }
        }
      }
      return h_3;
    }
    throw new UnsupportedOperationException();
  }

  static {
    g = new c();
    g.u();
  }

  public static c d() {
    return g;
  }

  private static volatile com.google.d.aa<c> h_3;

  public static com.google.d.aa<c> e() {
    return g.s();
  }
}
