/*
 * Holds a protobuf lite message with a string label at field 1, a Timestamp at field 4 and
 * repeated int32 codes at field 6, and does its own wire encoding. writeTo and getSerializedSize
 * walk the same fields, and writeTo first fills the size cache that later calls reuse. Parsing,
 * merging, freezing and parser lookup all arrive through dynamicMethod, which the protobuf base
 * class calls with an operation code. One frozen defaultInstance, built in the static block, seeds
 * every Builder, backs parser() and answers default-instance requests.
 */
package com.google.messages;

import java.io.IOException;
import java.util.List;

public final class Envelope2 extends com.google.protobuf.GeneratedMessageLite<Envelope2, Envelope2.Builder> implements EnvelopeView {
  /**
   * Starts as the shared empty list and is swapped for a mutable copy before the first value is
   * added, so the shared list itself is never changed.
   */
  private com.google.protobuf.Internal.IntList codes = emptyIntList();
  private static final Envelope2 defaultInstance;
  public static com.google.protobuf.Parser<Envelope2> parser() {
    return defaultInstance.getParserForType();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Envelope2, Builder> implements EnvelopeView {
    /**
     * Starts from the shared defaultInstance and declares no setters of its own.
     */
    private Builder() { super(defaultInstance); }
  }

  private int bitField;
  private String label;
  private com.google.protobuf.Timestamp metadata;
  static {
    defaultInstance = new Envelope2();
    // Frozen before any Builder or parser uses it; makeImmutable runs the MAKE_IMMUTABLE case
    // below, which freezes codes.
    defaultInstance.makeImmutable();
  }
  private Envelope2() {
    // The label starts empty and is never null, so the isEmpty() checks below need no null test;
    // an empty label counts as unset and is not written.
    label = "";
  }


  public String getLabel() { return label; }
  /**
   * Returns the live list rather than a copy; on a frozen message that list rejects changes.
   */
  public List<Integer> getCodesList() { return codes;  }
  /**
   * Unset metadata reads as com.google.protobuf.Timestamp.getDefaultInstance(), never null.
   */
  public com.google.protobuf.Timestamp getMetadata() { return metadata == null ? com.google.protobuf.Timestamp.getDefaultInstance() : metadata; }
  // Writes the fields to the output stream.
  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
    // Called only to fill memoizedSerializedSize before any bytes go out, and through
    // computeMessageSize also the cached size of metadata.
    getSerializedSize();
    if (!label.isEmpty()) {
      output.writeString(1, label);
    }
    if (metadata != null) {
      // A present metadata is written even when it equals the default Timestamp; it then costs 2
      // bytes, the tag and a zero length.
      output.writeMessage(4, getMetadata());
    }
    for (int i0 = 0; i0 < codes.size(); i0++) {
      // Codes go out unpacked with one tag per value, although parsing accepts both the unpacked
      // and packed forms.
      output.writeInt32(6, codes.getInt(i0));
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
      sum += com.google.protobuf.CodedOutputStream.computeStringSize(1, label);
    }
    if (metadata != null) {
      sum += com.google.protobuf.CodedOutputStream.computeMessageSize(4, getMetadata());
    }
    int dataSize = 0;
    for (int i0 = 0; i0 < codes.size(); i0++) {
      dataSize += com.google.protobuf.CodedOutputStream.computeInt32SizeNoTag(codes.getInt(i0));
    }
    sum += dataSize;
    // Tag 48 (field 6, varint wire type) fits in one byte, so each element adds one byte. Example:
    // codes [1, 300] give dataSize 1 + 2 = 3 plus 2 tag bytes, 5 in all; a negative code costs 10
    // data bytes.
    sum += 1 * codes.size();
    return memoizedSerializedSize = sum;
  }
  // Dispatches the message operations: creation, merging, parsing and parser lookup.
  @Override
  protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke op, Object arg0, Object arg1) {
    switch (op) {
      case IS_INITIALIZED:
        // A non-null reply counts as initialized; no field is checked, so this message always
        // reports itself initialized.
        return defaultInstance;
      case VISIT:
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor)arg0;
        Envelope2 other = (Envelope2)arg1;
        // The two booleans tell the visitor which side holds a non-empty label.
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
        // Reads tag by tag until tag 0 (end of input or of the current limit) or until skipField
        // returns false on an end-group tag.
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              case 0: {
                done = true;
                 break;
              }
              default: {
                // Unknown fields are skipped and not stored, so they are dropped when the message
                // is written again.
                if (!input.skipField(tag)) {
                  done = true;
                }
                 break;
              }
              case 10: {
                label = input.readStringRequireUtf8();
                 break;
              }
              case 34: {
                // A repeated field 4 is merged into the Timestamp already held instead of
                // replacing it: seconds 5 followed by nanos 7 ends as seconds 5, nanos 7.
                com.google.protobuf.Timestamp.Builder builder = metadata != null ? metadata.toBuilder() : null;
                metadata = input.readMessage(com.google.protobuf.Timestamp.parser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom(metadata);
                  metadata = (com.google.protobuf.Timestamp)builder.buildPartial();
                }
                 break;
              }
              case 48: {
                // Tag 48 is one unpacked code. The list is copied off the shared empty or frozen
                // list before its first add.
                if (!codes.isModifiable()) {
                  codes = mutableCopy(codes);
                }
                codes.addInt(input.readInt32());
                 break;
              }
              case 50: {
                // The temporary limit bounds the packed run; popLimit(limit) restores the outer limit
                // afterwards.
                int limit = input.pushLimit(input.readRawVarint32());
                // The copy is skipped for an empty run (length 0). Example: length 3 holding 1 and
                // 300 reads one byte and then two, which reaches the limit.
                if (!codes.isModifiable() && input.getBytesUntilLimit() > 0) {
                  codes = mutableCopy(codes);
                }
                while (input.getBytesUntilLimit() > 0) {
                  codes.addInt(input.readInt32());
                }
                input.popLimit(limit);
                 break;
              }
            }
          }
          catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // dynamicMethod declares no checked exceptions, so both failures leave as a
            // RuntimeException around an InvalidProtocolBufferException that carries this partly
            // filled message.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          }
          catch (IOException e) {
            throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // The fields were filled into this instance; the returned value does not carry them.
        return defaultInstance;
      case MAKE_IMMUTABLE:
        // Only codes needs freezing here: label is a String, and this class only replaces
        // metadata, never changing it in place.
        codes.makeImmutable();
        return null;
      case NEW_MUTABLE_INSTANCE:
        return new Envelope2();
      case NEW_BUILDER:
        return new Builder();
      case GET_DEFAULT_INSTANCE:
        return defaultInstance;
      case GET_PARSER: {
        // Double-checked locking: the unlocked read serves the usual case, and the locked re-check
        // keeps two threads from each building a parser.
        if (cachedParser == null) {
          synchronized (Envelope2.class) {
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
  public static Envelope2 getDefaultInstance() {
    return defaultInstance;
  }

  /**
   * volatile, so a parser assigned under the lock is seen fully built by threads that read it
   * without the lock.
   */
  private static volatile com.google.protobuf.Parser<Envelope2> cachedParser;
}
