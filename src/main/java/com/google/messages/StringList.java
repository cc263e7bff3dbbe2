/*
 * Holds a protobuf lite message with one repeated string field, values at field 1, and does its
 * own encoding and parsing. newBuilder starts from the empty defaultInstance, and Builder.addValue
 * appends to the builder's own copy of the list. getSerializedSize caches its total, and writeTo
 * emits one tagged string per element in list order. dynamicMethod answers the base class's parse,
 * merge, freeze, instance and parser requests.
 */
package com.google.messages;

import java.io.IOException;

public final class StringList extends com.google.protobuf.GeneratedMessageLite<StringList, StringList.Builder> implements StringListView {
  /**
   * Starts as the shared empty list and is copied before the first add, in addValue and in parsing
   * alike.
   */
  private com.google.protobuf.Internal.ProtobufList<String> values = emptyProtobufList();
  private static final StringList defaultInstance;
  public static com.google.protobuf.Parser<StringList> parser() {
    return defaultInstance.getParserForType();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<StringList, Builder> implements StringListView {
    private Builder() { super(defaultInstance); }
    public Builder addValue(String v) {
      // copyOnWrite() runs first so the edit goes to the builder's own instance.
      copyOnWrite();
      StringList instance = (StringList)this.instance;
      if (v == null) {
        // Rejecting null here means the list holds only non-null strings.
        throw new NullPointerException();
      }
      // The list is copied once when isModifiable() says it cannot be changed; later adds reuse the copy.
      if (!instance.values.isModifiable()) {
        instance.values = mutableCopy(instance.values);
      }
      instance.values.add(v);
      return this;
    }
  }

  static {
    defaultInstance = new StringList();
    // Frozen through MAKE_IMMUTABLE, which freezes values, before builders start from it.
    defaultInstance.makeImmutable();
  }
  private StringList() {}


  public int getValuesCount() { return values.size(); }
  /**
   * i0 must lie from 0 to getValuesCount() - 1; outside that range the list throws
   * IndexOutOfBoundsException.
   */
  public String getValue(int i0) { return values.get(i0); }
  // Writes the fields to the output stream.
  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
    for (int i0 = 0; i0 < values.size(); i0++) {
      // Every element is written, empty strings included, each under its own tag 10.
      output.writeString(1, values.get(i0));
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
    int dataSize = 0;
    for (int i0 = 0; i0 < values.size(); i0++) {
      dataSize += com.google.protobuf.CodedOutputStream.computeStringSizeNoTag(values.get(i0));
    }
    sum += dataSize;
    // Tag 10 takes one byte, so each element adds one. Example: ["hi", ""] gives (1 + 2) + (1 + 0)
    // = 4 data bytes plus 2 tag bytes, 6 in all.
    sum += 1 * values.size();
    return memoizedSerializedSize = sum;
  }
  public static Builder newBuilder() {
    // The builder wraps the frozen defaultInstance; addValue's copyOnWrite gives it its own
    // instance before the first change.
    return defaultInstance.toBuilder();
  }
  // Dispatches the message operations: creation, merging, parsing and parser lookup.
  @Override
  protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke op, Object arg0, Object arg1) {
    switch (op) {
      case IS_INITIALIZED:
        // Non-null means initialized; no field is checked.
        return defaultInstance;
      case VISIT:
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor)arg0;
        StringList other = (StringList)arg1;
        // The visitor decides how the two lists combine; this message has no other field.
        values = visitor.visitList(values, other.values);
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
        }
        return this;
      case MERGE_FROM_STREAM:
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream)arg0;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              case 0: {
                done = true;
                 break;
              }
              default: {
                // Unknown fields are skipped and not kept.
                if (!input.skipField(tag)) {
                  done = true;
                }
                 break;
              }
              case 10: {
                // readStringRequireUtf8 rejects invalid UTF-8 with an
                // InvalidProtocolBufferException, which is wrapped below; each valid string is
                // appended in arrival order.
                String str = input.readStringRequireUtf8();
                if (!values.isModifiable()) {
                  values = mutableCopy(values);
                }
                values.add(str);
                 break;
              }
            }
          }
          catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Checked failures leave as a RuntimeException around an
            // InvalidProtocolBufferException carrying this partial message.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          }
          catch (IOException e) {
            throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        return defaultInstance;
      case MAKE_IMMUTABLE:
        // values is the only field; the strings themselves are immutable.
        values.makeImmutable();
        return null;
      case NEW_MUTABLE_INSTANCE:
        return new StringList();
      case NEW_BUILDER:
        return new Builder();
      case GET_DEFAULT_INSTANCE:
        return defaultInstance;
      case GET_PARSER: {
        // Double-checked locking builds at most one parser.
        if (cachedParser == null) {
          synchronized (StringList.class) {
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
  public static StringList getDefaultInstance() {
    return defaultInstance;
  }

  /**
   * volatile, so lock-free readers see a fully built parser.
   */
  private static volatile com.google.protobuf.Parser<StringList> cachedParser;
}
