/*
 * Defines a protobuf-lite message with a change-type enum (field 1), repeated int32 ids (field 2),
 * a nested options message (field 3), a bytes token (field 4) and a Timestamp (field 6). The
 * fields are assigned only inside dynamicMethod, which receives a MethodToInvoke constant that
 * ListUpdateMethods.SWITCH_MAP turns into a case number selecting creation, merging, parsing,
 * freezing or parser lookup. getSerializedSize computes and caches the encoded length, and writeTo
 * calls it before emitting the same fields under the same skip rules. A single frozen default
 * instance is the builder's starting point, the parser's template and the value several dispatch
 * cases return.
 */
package com.google.messages;

import java.io.IOException;
import java.util.List;

public final class ListUpdate extends com.google.protobuf.GeneratedMessageLite<ListUpdate, ListUpdate.Builder> implements ListUpdateOrBuilder {
  /**
   * Numbers 0 to 4 are the wire values; UNRECOGNIZED (-1) is never returned by forNumber and comes
   * back only from getChangeType, for wire values outside 0 to 4.
   */
  public enum ChangeType implements com.google.protobuf.Internal.EnumLite {
    NO_CHANGE(0),
    ADD(1),
    REMOVE(2),
    CURRENT(3),
    RESET(4),
    UNRECOGNIZED(-1),
    ;

    @Override
    public final int getNumber() {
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

    /**
     * Wraps forNumber in the EnumLiteMap interface, so a lookup through it also gives null for an
     * unknown number.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        ChangeType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<ChangeType>() {
            @Override
            public ChangeType findValueByNumber(int number) {
              return ChangeType.forNumber(number);
            }
          };


    private final int value;

    private ChangeType(int value) {
      this.value = value;
    }
  }

  private int flags;
  /**
   * Held as the raw wire int rather than the enum, so an unknown value such as 7 is kept:
   * getChangeType reports UNRECOGNIZED, yet writeTo still emits 7.
   */
  private int changeType;
  /**
   * @return The changeType, or UNRECOGNIZED if the wire value is unknown.
   */
  public ListUpdate.ChangeType getChangeType() {
    ListUpdate.ChangeType result = ListUpdate.ChangeType.forNumber(changeType);
    return result == null ? ListUpdate.ChangeType.UNRECOGNIZED : result;
  }

  /**
   * Starts as the shared empty list; parsing swaps in a mutable copy before appending whenever the
   * current list reports that it is not modifiable.
   */
  private com.google.protobuf.Internal.IntList ids_ =
      emptyIntList();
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

  /**
   * null marks the field as unset, and serialization then skips field 3.
   */
  private com.google.e.a_2 options_;
  /**
   * @return The options, or the default instance if unset.
   */
  public com.google.e.a_2 getOptions() {
    return options_ == null ? com.google.e.a_2.c() : options_;
  }

  /**
   * An empty value counts as unset and is not written.
   */
  private com.google.protobuf.ByteString token_ = com.google.protobuf.ByteString.EMPTY;
  /**
   * @return The token.
   */
  public com.google.protobuf.ByteString getToken() {
    return token_;
  }

  /**
   * null means unset and nothing is written for field 6; no field 5 exists in this message.
   */
  private com.google.protobuf.Timestamp extra_;
  /**
   * @return The extra, or the default instance if unset.
   */
  public com.google.protobuf.Timestamp getExtra() {
    return extra_ == null ? com.google.protobuf.Timestamp.getDefaultInstance() : extra_;
  }

  private ListUpdate() {}

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
    // The write order and skip conditions must match those in getSerializedSize(), or the cached
    // size will disagree with the bytes written.
    getSerializedSize();
    // NO_CHANGE is 0, the proto3 default, so a zero change type is left off the wire and a reader
    // still ends up with 0.
    if (changeType != ListUpdate.ChangeType.NO_CHANGE.getNumber()) {
      output.writeEnum(1, changeType);
    }
    // Each id gets its own tag-16 entry, the unpacked form, although the parser also accepts the
    // packed tag 18.
    for (int i = 0; i < ids_.size(); i++) {
      output.writeInt32(2, ids_.getInt(i));
    }
    if (options_ != null) {
      output.writeMessage(3, getOptions());
    }
    if (!token_.isEmpty()) {
      output.writeBytes(4, token_);
    }
    if (extra_ != null) {
      output.writeMessage(6, getExtra());
    }
  }

  @Override
  public final int getSerializedSize() {
    // -1 means not yet computed; a cached size is returned as is, so it reflects the fields at the
    // time of the first call.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (changeType != ListUpdate.ChangeType.NO_CHANGE.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(1, changeType);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < ids_.size(); i++) {
        dataSize += com.google.protobuf.CodedOutputStream
          .computeInt32SizeNoTag(ids_.getInt(i));
      }
      size += dataSize;
      // Field 2 with varint wire type has tag (2 << 3) | 0 = 16, one byte, so each element adds
      // exactly one tag byte. Example: ids [1, 300] give 1 + 2 data bytes plus 2 tag bytes = 5; a
      // negative id costs 10 data bytes because int32 is sign-extended to 64 bits.
      size += 1 * ids_.size();
    }
    if (options_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, getOptions());
    }
    if (!token_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeBytesSize(4, token_);
    }
    if (extra_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(6, getExtra());
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ListUpdate, Builder> implements
      ListUpdateOrBuilder {
    /**
     * Called by the NEW_BUILDER case; the unused byte only sets this constructor apart from the
     * private no-argument one.
     */
    Builder(byte unused) {
      this();
    }

    private Builder() {
      // The builder begins from the frozen default instance.
      super(defaultInstance);
    }
  }

  // Performs the generated-message operation selected by method (see ListUpdateMethods).
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    // A slot left 0 in SWITCH_MAP reaches the default branch and throws.
    switch (ListUpdateMethods.SWITCH_MAP[method.ordinal()]) {
      case 1: {
        // A fresh instance with every field at its initial value, unlike the frozen default
        // instance.
        return new ListUpdate();
      }
      case 2: {
        // IS_INITIALIZED yields the default instance without inspecting any field.
        return defaultInstance;
      }
      case 3: {
        // Only the ids list is frozen here; the other fields are ints, a ByteString or message
        // references that this class never changes in place.
        ids_.makeImmutable();
        return null;
      }
      case 4: {
        return new Builder((byte) 0);
      }
      case 5: {
        // Merges the fields of another instance into this one.
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        ListUpdate other = (ListUpdate) arg1;
        // The flags are OR'd in only when the visitor is MergeFromVisitor.INSTANCE.
        changeType = visitor.visitInt(changeType != 0, changeType, other.changeType != 0, other.changeType);
        ids_ = visitor.visitIntList(ids_, other.ids_);
        options_ = visitor.visitMessage(options_, other.options_);
        token_ = visitor.visitByteString(token_ != com.google.protobuf.ByteString.EMPTY, token_, other.token_ != com.google.protobuf.ByteString.EMPTY, other.token_);
        extra_ = visitor.visitMessage(extra_, other.extra_);
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          flags |= other.flags;
        }
        return this;
      }
      case 6: {
        // Reads fields from the wire until the end of input or an unknown tag that cannot be skipped.
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // readTag returns 0 at end of input, which ends the loop. Each tag is (field number <<
            // 3) | wire type: 8 is field 1 as a varint, while 26, 34 and 50 are fields 3, 4 and 6
            // length-delimited.
            int tag = input.readTag();
            if (tag == 0) {
              done = true;
            } else if (tag == 8) {
              changeType = input.readEnum();
            } else if (tag == 16) {
              // ids_ is replaced before the first append whenever isModifiable() returns false, so the list
              // it started with is never appended to.
              if (!ids_.isModifiable()) {
                ids_ = mutableCopy(ids_);
              }
              ids_.addInt(input.readInt32());
            } else if (tag == 18) {
              // Packed encoding of the ids.
              int limit = input.pushLimit(input.readRawVarint32());
              // A zero-length run appends nothing, so an unmodifiable list is then kept as is.
              if (!ids_.isModifiable() && input.getBytesUntilLimit() > 0) {
                ids_ = mutableCopy(ids_);
              }
              while (input.getBytesUntilLimit() > 0) {
                ids_.addInt(input.readInt32());
              }
              input.popLimit(limit);
            } else if (tag == 26) {
              com.google.e.a_2.a_3 subBuilder = null;
              // A second occurrence of field 3 on the wire is merged into the value already read
              // instead of replacing it.
              if (options_ != null) {
                subBuilder = options_.toBuilder();
              }
              options_ = input.readMessage(com.google.e.a_2.d(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(options_);
                options_ = (com.google.e.a_2) subBuilder.buildPartial();
              }
            } else if (tag == 34) {
              // A repeated field 4 simply overwrites the earlier bytes.
              token_ = input.readBytes();
            } else if (tag == 50) {
              com.google.protobuf.Timestamp.Builder subBuilder = null;
              // Same merge-on-repeat handling as field 3.
              if (extra_ != null) {
                subBuilder = extra_.toBuilder();
              }
              extra_ = input.readMessage(com.google.protobuf.Timestamp.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(extra_);
                extra_ = (com.google.protobuf.Timestamp) subBuilder.buildPartial();
              }
            } else if (!input.skipField(tag)) {
              done = true;
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // dynamicMethod declares no checked exceptions, so parse errors leave wrapped in
            // RuntimeException with this partly filled message attached; a plain IOException is
            // first turned into InvalidProtocolBufferException so one type is carried.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        break;
      }
      case 7: {
        // Breaks to the shared return of defaultInstance at the end of the method, as the parse
        // case also does.
        break;
      }
      case 8: {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null check inside stops two threads from each creating a parser.
        if (parser == null) {
          synchronized (ListUpdate.class) {
            if (parser == null) {
              parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<
                      ListUpdate>(defaultInstance);
            }
          }
        }
        return parser;
      }
      default:
        throw new UnsupportedOperationException();
    }
    return defaultInstance;
  }


  private static final ListUpdate defaultInstance;
  static {
    defaultInstance = new ListUpdate();
    // Frozen so that the shared instance handed out by getDefaultInstance and used by the builder
    // cannot have its ids list appended to in place.
    defaultInstance.makeImmutable();
  }

  public static ListUpdate getDefaultInstance() {
    return defaultInstance;
  }

  public static com.google.protobuf.Parser<ListUpdate> parser() {
    // Goes through the GET_PARSER case, so the parser is created on first use.
    return defaultInstance.getParserForType();
  }
  private static volatile com.google.protobuf.Parser<ListUpdate> parser;
}
