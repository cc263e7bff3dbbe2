/*
 * Holds a protobuf lite message with a string label at field 1, repeated int32 codes at field 2
 * and a Timestamp at field 4. It writes and sizes the fields in ascending field order. writeTo
 * fills the cached size before it writes, and getSerializedSize reuses that cache afterwards.
 * dynamicMethod serves the base class's parse, merge, freeze, instance and parser requests. The
 * frozen defaultInstance from the static block seeds Builder and backs parser() and
 * getDefaultInstance().
 */
package com.google.messages;

import java.io.IOException;
import java.util.List;

public final class Header extends com.google.protobuf.GeneratedMessageLite<Header, Header.Builder> implements HeaderView {
  /**
   * The shared empty list is replaced by a mutable copy before the first add, so it is never
   * changed itself.
   */
  private com.google.protobuf.Internal.IntList codes = emptyIntList();
  private static final Header defaultInstance;
  public static com.google.protobuf.Parser<Header> parser() {
    return defaultInstance.getParserForType();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Header, Builder> implements HeaderView {
    /**
     * Begins from the frozen defaultInstance and adds no setters.
     */
    private Builder() { super(defaultInstance); }
  }

  private int bitField;
  private String label;
  private com.google.protobuf.Timestamp metadata;
  static {
    defaultInstance = new Header();
    // Frozen through the MAKE_IMMUTABLE case before Builder or parser() can reach it.
    defaultInstance.makeImmutable();
  }
  private Header() {
    // Never null, so the isEmpty() tests need no null check; an empty label is treated as unset
    // and omitted.
    label = "";
  }


  public String getLabel() { return label; }
  /**
   * Hands out the live list, not a copy; once frozen it refuses changes.
   */
  public List<Integer> getCodesList() { return codes;  }
  /**
   * Unset metadata reads as com.google.protobuf.Timestamp.getDefaultInstance(), never null.
   */
  private com.google.protobuf.Timestamp getMetadata() { return metadata == null ? com.google.protobuf.Timestamp.getDefaultInstance() : metadata; }
  // Writes the fields to the output stream.
  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
    // Fills memoizedSerializedSize, and through computeMessageSize the cached size of metadata,
    // before writing starts.
    getSerializedSize();
    if (!label.isEmpty()) {
      output.writeString(1, label);
    }
    for (int i0 = 0; i0 < codes.size(); i0++) {
      // Each code is written unpacked under tag 16, between label and metadata.
      output.writeInt32(2, codes.getInt(i0));
    }
    if (metadata != null) {
      output.writeMessage(4, getMetadata());
    }
  }
  // Computes the serialized size and caches it.
  @Override
  public final int getSerializedSize() {
    int sum = memoizedSerializedSize;
    // memoizedSerializedSize holds -1 until a size has been cached.
    if (sum != -1) {
      return sum;
    }
    sum = 0;
    if (!label.isEmpty()) {
      // Example: label "ab" costs 1 tag byte, 1 length byte and 2 data bytes, 4 in all.
      sum += com.google.protobuf.CodedOutputStream.computeStringSize(1, label);
    }
    int dataSize = 0;
    for (int i0 = 0; i0 < codes.size(); i0++) {
      dataSize += com.google.protobuf.CodedOutputStream.computeInt32SizeNoTag(codes.getInt(i0));
    }
    sum += dataSize;
    // Tag 16 takes one byte, so each code adds one tag byte; codes [0, 128] add 1 + 2 data bytes
    // and 2 tag bytes, 5 in all.
    sum += 1 * codes.size();
    if (metadata != null) {
      // A non-null metadata counts even if empty, adding 2 bytes for the tag and a zero length.
      sum += com.google.protobuf.CodedOutputStream.computeMessageSize(4, getMetadata());
    }
    return memoizedSerializedSize = sum;
  }
  // Dispatches the message operations: creation, merging, parsing and parser lookup.
  @Override
  protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke op, Object arg0, Object arg1) {
    switch (op) {
      case IS_INITIALIZED:
        // Non-null means initialized, and no field is consulted, so the answer never varies.
        return defaultInstance;
      case VISIT:
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor)arg0;
        Header other = (Header)arg1;
        // The booleans mark which side has a non-empty label.
        label = visitor.visitString(!label.isEmpty(), label, !other.label.isEmpty(), other.label);
        codes = visitor.visitIntList(codes, other.codes);
        metadata = visitor.visitMessage(metadata, other.metadata);
        // Bits are ORed in only for the visitor MergeFromVisitor.INSTANCE.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField |= other.bitField;
        }
        return this;
      case MERGE_FROM_STREAM:
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream)arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite)arg1;
        boolean done = false;
        // Stops on tag 0 (end of input or limit) or when skipField meets an end-group tag and
        // returns false.
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              case 0: {
                done = true;
                 break;
              }
              default: {
                // Unrecognized fields are discarded, not kept for re-serialization.
                if (!input.skipField(tag)) {
                  done = true;
                }
                 break;
              }
              case 10: {
                label = input.readStringRequireUtf8();
                 break;
              }
              case 16: {
                // Tag 16 carries a single unpacked code; the list is copied off the shared one
                // before its first add.
                if (!codes.isModifiable()) {
                  codes = mutableCopy(codes);
                }
                codes.addInt(input.readInt32());
                 break;
              }
              case 18: {
                // The packed length sets a temporary limit, which popLimit(limit) restores once the run
                // is consumed.
                int limit = input.pushLimit(input.readRawVarint32());
                // An empty packed run (length 0) adds nothing and makes no copy.
                if (!codes.isModifiable() && input.getBytesUntilLimit() > 0) {
                  codes = mutableCopy(codes);
                }
                while (input.getBytesUntilLimit() > 0) {
                  codes.addInt(input.readInt32());
                }
                input.popLimit(limit);
                 break;
              }
              case 34: {
                // A later field 4 merges onto the existing Timestamp through its builder instead
                // of overwriting it.
                com.google.protobuf.Timestamp.Builder builder = metadata != null ? metadata.toBuilder() : null;
                metadata = input.readMessage(com.google.protobuf.Timestamp.parser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom(metadata);
                  metadata = (com.google.protobuf.Timestamp)builder.buildPartial();
                }
                 break;
              }
            }
          }
          catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Checked failures are wrapped because dynamicMethod cannot throw them; the inner
            // InvalidProtocolBufferException carries this partial message.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          }
          catch (IOException e) {
            throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Parsed values live in this instance; the return value is not the result.
        return defaultInstance;
      case MAKE_IMMUTABLE:
        // codes is the only container here; label is a String and metadata is only ever replaced.
        codes.makeImmutable();
        return null;
      case NEW_MUTABLE_INSTANCE:
        return new Header();
      case NEW_BUILDER:
        return new Builder();
      case GET_DEFAULT_INSTANCE:
        return defaultInstance;
      case GET_PARSER: {
        // The unlocked check avoids locking once cached, and the re-check inside the lock keeps a
        // single parser.
        if (cachedParser == null) {
          synchronized (Header.class) {
            if (cachedParser == null) {
              cachedParser = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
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

  /**
   * volatile, so threads reading without the lock see the parser fully built.
   */
  private static volatile com.google.protobuf.Parser<Header> cachedParser;
}
