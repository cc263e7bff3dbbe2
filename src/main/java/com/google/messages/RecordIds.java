/*
 * Encodes, sizes and parses its three fields in field order. Both int lists are written unpacked,
 * while parsing accepts the packed or unpacked form of each. getSerializedSize caches its total in
 * memoizedSerializedSize, and writeTo fills that cache before writing. Parsing, merging, freezing,
 * instance creation and the shared parser all come through dynamicMethod from the protobuf base
 * class. The frozen defaultInstance built in the static block seeds Builder and backs parser() and
 * getDefaultInstance().
 */
package com.google.messages;

import java.io.IOException;
import java.util.List;

/**
 * Message with an optional nested message e at field 1 and two repeated int lists, ids at field 5 and
 * extraIds at field 6.
 */
public final class RecordIds extends com.google.protobuf.GeneratedMessageLite<RecordIds, RecordIds.Builder> implements RecordIdsView {
  /**
   * Both lists start as the shared empty list and are swapped for a mutable copy on their first
   * add.
   */
  private com.google.protobuf.Internal.IntList ids = emptyIntList();
  private com.google.protobuf.Internal.IntList extraIds = emptyIntList();
  private static final RecordIds defaultInstance;
  public static com.google.protobuf.Parser<RecordIds> parser() {
    return defaultInstance.getParserForType();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<RecordIds, Builder> implements RecordIdsView {
    /**
     * Starts from the frozen defaultInstance and declares no setters.
     */
    private Builder() { super(defaultInstance); }
  }

  private int bitField;
  /**
   * Stays null until field 1 is parsed or merged in.
   */
  private com.google.c.a.e location;
  static {
    defaultInstance = new RecordIds();
    // Frozen through MAKE_IMMUTABLE, which freezes both lists, before Builder or parser() use it.
    defaultInstance.makeImmutable();
  }
  /**
   * Nothing to set: location stays null and both lists are already empty.
   */
  private RecordIds() {}


  /**
   * An unset location reads as the nested message's default instance, never null; presence checks test the
   * field itself.
   */
  public com.google.c.a.e getLocation() { return location == null ? com.google.c.a.e.e() : location; }
  public List<Integer> getIdsList() { return ids;  }
  /**
   * Both list getters return the live lists, not copies; once frozen they reject changes.
   */
  public List<Integer> getExtraIdsList() { return extraIds;  }
  // Writes the fields to the output stream.
  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
    // Fills the cached sizes of this message and of location before any bytes are written.
    getSerializedSize();
    if (location != null) {
      // Written whenever location is non-null, even if it holds no set fields.
      output.writeMessage(1, getLocation());
    }
    for (int i0 = 0; i0 < ids.size(); i0++) {
      // Both lists go out unpacked, one tag per value: tag 40 for ids and tag 48 for extraIds.
      output.writeInt32(5, ids.getInt(i0));
    }
    for (int i0 = 0; i0 < extraIds.size(); i0++) {
      output.writeInt32(6, extraIds.getInt(i0));
    }
  }
  // Computes the serialized size and caches it.
  @Override
  public final int getSerializedSize() {
    int sum = memoizedSerializedSize;
    // memoizedSerializedSize holds -1 until a size has been cached; after that the cached value is returned
    // unchanged.
    if (sum != -1) {
      return sum;
    }
    sum = 0;
    if (location != null) {
      sum += com.google.protobuf.CodedOutputStream.computeMessageSize(1, getLocation());
    }
    int dataSize = 0;
    for (int i0 = 0; i0 < ids.size(); i0++) {
      dataSize += com.google.protobuf.CodedOutputStream.computeInt32SizeNoTag(ids.getInt(i0));
    }
    sum += dataSize;
    // Tags 40 and 48 are below 128 and take one byte, so each element adds one. Example: ids [7]
    // and extraIds [-1] give 1 + 1 and 10 + 1, 13 bytes with location unset.
    sum += 1 * ids.size();
    // Reset so the extraIds total does not also count the ids bytes already added to sum.
    dataSize = 0;
    for (int i0 = 0; i0 < extraIds.size(); i0++) {
      dataSize += com.google.protobuf.CodedOutputStream.computeInt32SizeNoTag(extraIds.getInt(i0));
    }
    sum += dataSize;
    sum += 1 * extraIds.size();
    return memoizedSerializedSize = sum;
  }
  // Dispatches the message operations: creation, merging, parsing and parser lookup.
  @Override
  protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke op, Object arg0, Object arg1) {
    switch (op) {
      case IS_INITIALIZED:
        // Non-null means initialized; no field is checked, so this never changes.
        return defaultInstance;
      case VISIT:
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor)arg0;
        RecordIds other = (RecordIds)arg1;
        this.location = visitor.visitMessage(this.location, other.location);
        ids = visitor.visitIntList(ids, other.ids);
        extraIds = visitor.visitIntList(extraIds, other.extraIds);
        // Bits are ORed in only when the visitor is MergeFromVisitor.INSTANCE.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField |= other.bitField;
        }
        return this;
      case MERGE_FROM_STREAM:
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream)arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite)arg1;
        boolean done = false;
        // Stops on tag 0 (end of input or of the limit) or when skipField returns false on an
        // end-group tag.
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              case 0: {
                done = true;
                 break;
              }
              default: {
                // Unknown fields are dropped and are not written back out.
                if (!input.skipField(tag)) {
                  done = true;
                }
                 break;
              }
              case 10: {
                // A later field 1 merges into the location already held, through the builder from
                // toBuilder(); the first occurrence is kept as read.
                com.google.c.a.e.a_2 builder = location != null ? location.toBuilder() : null;
                this.location = input.readMessage(com.google.c.a.e.g(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom(this.location);
                  this.location = (com.google.c.a.e)builder.buildPartial();
                }
                 break;
              }
              case 40: {
                // The list is copied before the first add when isModifiable() reports it cannot be changed.
                if (!ids.isModifiable()) {
                  ids = mutableCopy(ids);
                }
                ids.addInt(input.readInt32());
                 break;
              }
              case 42: {
                // The length prefix becomes a temporary limit. Values are read until none remain,
                // then popLimit(limit) restores the outer limit.
                int limit = input.pushLimit(input.readRawVarint32());
                // An empty run (length 0) makes no copy. Example: bytes 42, 2, 5, 6 add 5 and 6 to
                // ids.
                if (!ids.isModifiable() && input.getBytesUntilLimit() > 0) {
                  ids = mutableCopy(ids);
                }
                while (input.getBytesUntilLimit() > 0) {
                  ids.addInt(input.readInt32());
                }
                input.popLimit(limit);
                 break;
              }
              // Tag 48 is field 6 as one varint; tag 50 is its packed form, and both append to
              // extraIds.
              case 48: {
                if (!extraIds.isModifiable()) {
                  extraIds = mutableCopy(extraIds);
                }
                extraIds.addInt(input.readInt32());
                 break;
              }
              case 50: {
                // Same as tag 42: pushLimit returns the outer limit, which popLimit restores once
                // the run is used up.
                int limit = input.pushLimit(input.readRawVarint32());
                if (!extraIds.isModifiable() && input.getBytesUntilLimit() > 0) {
                  extraIds = mutableCopy(extraIds);
                }
                while (input.getBytesUntilLimit() > 0) {
                  extraIds.addInt(input.readInt32());
                }
                input.popLimit(limit);
                 break;
              }
            }
          }
          catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // dynamicMethod cannot throw checked exceptions, so each failure becomes a
            // RuntimeException around an InvalidProtocolBufferException holding this partial
            // message.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          }
          catch (IOException e) {
            throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // The values went into this instance; the return value does not carry them.
        return defaultInstance;
      case MAKE_IMMUTABLE:
        // Only the lists need freezing; this class replaces location and never changes it in
        // place.
        ids.makeImmutable();
        extraIds.makeImmutable();
        return null;
      case NEW_MUTABLE_INSTANCE:
        return new RecordIds();
      case NEW_BUILDER:
        return new Builder();
      case GET_DEFAULT_INSTANCE:
        return defaultInstance;
      case GET_PARSER: {
        // The unlocked check serves the cached case, and the locked re-check ensures that only one
        // parser is built.
        if (cachedParser == null) {
          synchronized (RecordIds.class) {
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
  public static RecordIds getDefaultInstance() {
    return defaultInstance;
  }

  /**
   * volatile, so a parser stored under the lock is seen fully built by lock-free readers.
   */
  private static volatile com.google.protobuf.Parser<RecordIds> cachedParser;
}
