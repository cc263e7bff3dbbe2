package com.google.messages;

import java.io.IOException;
import java.util.List;

/**
 * Field numbers are 1 changeType, 2 ids, 3 options, 4 token and 6 extra; the parse tags are these
 * numbers shifted left by three plus the wire type.
 */
public final class ListUpdate extends com.google.d.m<ListUpdate, ListUpdate.Builder> implements ListUpdateOrBuilder {
  public enum ChangeType implements com.google.d.q.a_2 {
    NO_CHANGE(0),
    ADD(1),
    REMOVE(2),
    CURRENT(3),
    RESET(4),
    /**
     * forNumber never returns UNRECOGNIZED; getChangeType falls back to it when the stored number
     * has no entry.
     */
    UNRECOGNIZED(-1),
    ;

    @Override
    public final int a() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value, or null if there is none.
     */
    public static ChangeType forNumber(int value) {
      switch (value) {
        case 0: return NO_CHANGE;
        case 1: return ADD;
        case 2: return REMOVE;
        case 3: return CURRENT;
        case 4: return RESET;
        default: return null;
      }
    }

    private static final com.google.d.q.b<
        ChangeType> internalValueMap =
          new com.google.d.q.b<ChangeType>() {};


    private final int value;

    private ChangeType(int value) {
      this.value = value;
    }
  }

  private int flags;
  private int changeType;
  /**
   * @return The changeType, or UNRECOGNIZED if the wire value is unknown.
   */
  public ListUpdate.ChangeType getChangeType() {
    ListUpdate.ChangeType result = ListUpdate.ChangeType.forNumber(changeType);
    // Unknown numbers, including -1, map to UNRECOGNIZED, so this never returns null.
    return result == null ? ListUpdate.ChangeType.UNRECOGNIZED : result;
  }

  private com.google.d.q.c ids_ =
      x();
  /**
   * @return A list containing the ids.
   */
  public List<Integer>
      getIdsList() {
    return ids_;
  }
  /**
   * @return The count of ids.
   */
  public int getIdsCount() {
    return ids_.size();
  }

  private com.google.e.a_2 options_;
  /**
   * @return The options, or the default instance if unset.
   */
  public com.google.e.a_2 getOptions() {
    // Never returns null; an unset options field reads as the default instance.
    return options_ == null ? com.google.e.a_2.c() : options_;
  }

  private com.google.d.g token_ = com.google.d.g.a;
  /**
   * @return The token.
   */
  public com.google.d.g getToken() {
    return token_;
  }

  private com.google.d.ag extra_;
  /**
   * @return The extra, or the default instance if unset.
   */
  public com.google.d.ag getExtra() {
    return extra_ == null ? com.google.d.ag.d() : extra_;
  }

  private ListUpdate() {}

  @Override
  public final void a(com.google.d.i output) throws IOException {
    // The write order and skip conditions must match those in f(), or the cached size will
    // disagree with the bytes written.
    f();
    // NO_CHANGE is 0, the default, so it is omitted; a reader with no field 1 gets NO_CHANGE back.
    if (changeType != ListUpdate.ChangeType.NO_CHANGE.a()) {
      output.b(1, changeType);
    }
    for (int i = 0; i < ids_.size(); i++) {
      // Each id is written with its own tag, not packed, even though parsing accepts both forms.
      output.b(2, ids_.b(i));
    }
    if (options_ != null) {
      output.a(3, getOptions());
    }
    if (!token_.c()) {
      output.a(4, token_);
    }
    if (extra_ != null) {
      output.a(6, getExtra());
    }
  }

  @Override
  public final int f() {
    // A cached value of -1 means the size has not been computed yet; any other value is returned
    // as is.
    int size = c_3;
    if (size != -1) return size;

    size = 0;
    if (changeType != ListUpdate.ChangeType.NO_CHANGE.a()) {
      size += com.google.d.i
        .d(1, changeType);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < ids_.size(); i++) {
        dataSize += com.google.d.i
          .h(ids_.b(i));
      }
      size += dataSize;
      // Each unpacked id carries a one-byte tag, so three ids add 3 bytes on top of their varint
      // data.
      size += 1 * ids_.size();
    }
    if (options_ != null) {
      size += com.google.d.i
        .b(3, getOptions());
    }
    if (!token_.c()) {
      size += com.google.d.i
        .b(4, token_);
    }
    if (extra_ != null) {
      size += com.google.d.i
        .b(6, getExtra());
    }
    c_3 = size;
    return size;
  }

  public static final class Builder extends
      com.google.d.m.a_2<
        ListUpdate, Builder> implements
      ListUpdateOrBuilder {
    Builder(byte unused) {
      this();
    }

    private Builder() {
      super(defaultInstance);
    }
  }

  // Performs the generated-message operation selected by method (see ListUpdateMethods).
  @Override
  protected final Object a(
      int method,
      Object arg0, Object arg1) {
    // Method constants start at 1. A slot left 0 in SWITCH_MAP reaches the default branch and
    // throws.
    switch (ListUpdateMethods.SWITCH_MAP[method - 1]) {
      case 1: {
        return new ListUpdate();
      }
      case 2: {
        return defaultInstance;
      }
      case 3: {
        ids_.b();
        return null;
      }
      case 4: {
        return new Builder((byte) 0);
      }
      case 5: {
        // Merges the fields of another instance into this one.
        com.google.d.m.j visitor = (com.google.d.m.j) arg0;
        ListUpdate other = (ListUpdate) arg1;
        // The flags are OR'd in only when the visitor is com.google.d.m.h.a.
        changeType = visitor.a(changeType != 0, changeType, other.changeType != 0, other.changeType);
        ids_ = visitor.a(ids_, other.ids_);
        options_ = visitor.a(options_, other.options_);
        token_ = visitor.a(token_ != com.google.d.g.a, token_, other.token_ != com.google.d.g.a, other.token_);
        extra_ = visitor.a(extra_, other.extra_);
        if (visitor == com.google.d.m.h.a) {
          flags |= other.flags;
        }
        return this;
      }
      case 6: {
        // Reads fields from the wire until the end of input or an unknown tag that cannot be skipped.
        com.google.d.h input = (com.google.d.h) arg0;
        com.google.d.k extensionRegistry = (com.google.d.k) arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.a();
            // Tag 0 marks the end of input.
            if (tag == 0) {
              done = true;
            } else if (tag == 8) {
              changeType = input.n();
            } else if (tag == 16) {
              // ids_ is replaced before the first append whenever a() returns false, so the list
              // it started with is never appended to.
              if (!ids_.a()) {
                ids_ = com.google.d.m.a(ids_);
              }
              ids_.c(input.f());
            } else if (tag == 18) {
              // Packed encoding of the ids.
              int limit = input.c(input.s());
              // An empty packed run leaves the list untouched.
              if (!ids_.a() && input.u() > 0) {
                ids_ = com.google.d.m.a(ids_);
              }
              while (input.u() > 0) {
                ids_.c(input.f());
              }
              input.d(limit);
            } else if (tag == 26) {
              com.google.e.a_2.a_3 subBuilder = null;
              // A repeated field 3 is merged into the value read earlier rather than replacing it.
              if (options_ != null) {
                subBuilder = options_.w();
              }
              options_ = input.a(com.google.e.a_2.d(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.a(options_);
                options_ = (com.google.e.a_2) subBuilder.d();
              }
            } else if (tag == 34) {
              token_ = input.l();
            } else if (tag == 50) {
              com.google.d.ag.a_2 subBuilder = null;
              // A repeated field 6 is merged into the earlier value in the same way.
              if (extra_ != null) {
                subBuilder = extra_.w();
              }
              extra_ = input.a(com.google.d.ag.e(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.a(extra_);
                extra_ = (com.google.d.ag) subBuilder.d();
              }
            } else if (!input.b(tag)) {
              done = true;
            }
          } catch (com.google.d.r e) {
            // The partly filled message is attached to the error before it is rethrown unchecked.
            throw new RuntimeException(e.a(this));
          } catch (IOException e) {
            throw new RuntimeException(new com.google.d.r(e.getMessage()).a(this));
          }
        }
        break;
      }
      case 7: {
        break;
      }
      case 8: {
        // The field is volatile, so this double-checked lock creates one parser and other threads
        // see it fully built.
        if (parser == null) {
          synchronized (ListUpdate.class) {
            if (parser == null) {
              parser =
                  new com.google.d.m.b<
                      ListUpdate>(defaultInstance);
            }
          }
        }
        return parser;
      }
      default:
        throw new UnsupportedOperationException();
    }
    // Cases 6 and 7 break out of the switch and return the default instance.
    return defaultInstance;
  }


  private static final ListUpdate defaultInstance;
  static {
    defaultInstance = new ListUpdate();
    defaultInstance.u();
  }

  public static ListUpdate getDefaultInstance() {
    return defaultInstance;
  }

  public static com.google.d.aa<ListUpdate> parser() {
    return defaultInstance.s();
  }
  private static volatile com.google.d.aa<ListUpdate> parser;
}
