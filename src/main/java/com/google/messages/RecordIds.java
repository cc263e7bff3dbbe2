package com.google.messages;

import java.io.IOException;
import java.util.List;

/**
 * Message with an optional nested Record at field 1 and two repeated int lists, ids at field 5 and
 * extraIds at field 6.
 */
public final class RecordIds extends com.google.d.m<RecordIds, RecordIds.Builder> implements RecordIdsView {
  private com.google.d.q.c ids = x();
  private com.google.d.q.c extraIds = x();
  private static final RecordIds defaultInstance;
  public static com.google.d.aa<RecordIds> parser() {
    return defaultInstance.s();
  }
  public static final class Builder extends com.google.d.m.a_2<RecordIds, Builder> implements RecordIdsView {
    private Builder() { super(defaultInstance); }
  }

  private int bitField;
  private Record location;
  static {
    defaultInstance = new RecordIds();
    // The shared default instance is built once here and passed to u() before parser() or any
    // Builder can use it.
    defaultInstance.u();
  }
  private RecordIds() {}


  /**
   * An unset location reads as Record's default instance, never null; presence checks test the
   * field itself.
   */
  public Record getLocation() { return location == null ? Record.getDefaultInstance() : location; }
  public List<Integer> getIdsList() { return ids;  }
  public List<Integer> getExtraIdsList() { return extraIds;  }
  // Writes the fields to the output stream.
  @Override
  public final void a(com.google.d.i output) throws IOException {
    // The size is computed and cached before anything is written; fields then go out in
    // field-number order.
    f();
    if (location != null) {
      output.a(1, getLocation());
    }
    for (int i0 = 0; i0 < ids.size(); i0++) {
      output.b(5, ids.b(i0));
    }
    for (int i0 = 0; i0 < extraIds.size(); i0++) {
      output.b(6, extraIds.b(i0));
    }
  }
  // Computes the serialized size and caches it.
  @Override
  public final int f() {
    int sum = c_3;
    // c_3 holds -1 until a size has been cached; after that the cached value is returned
    // unchanged.
    if (sum != -1) {
      return sum;
    }
    sum = 0;
    if (location != null) {
      sum += com.google.d.i.b(1, getLocation());
    }
    int dataSize = 0;
    for (int i0 = 0; i0 < ids.size(); i0++) {
      dataSize += com.google.d.i.h(ids.b(i0));
    }
    sum += dataSize;
    // Each element adds one tag byte, since tags 40 and 48 both fit in one byte. For example, ids
    // {1, 2, 3} cost the three value sizes plus 3.
    sum += 1 * ids.size();
    dataSize = 0;
    for (int i0 = 0; i0 < extraIds.size(); i0++) {
      dataSize += com.google.d.i.h(extraIds.b(i0));
    }
    sum += dataSize;
    sum += 1 * extraIds.size();
    return c_3 = sum;
  }
  // Dispatches the message operations: creation, merging, parsing and parser lookup.
  @Override
  protected final Object a(int op, Object arg0, Object arg1) {
    switch (op) {
      case com.google.d.m.i.a:
        return defaultInstance;
      case com.google.d.m.i.b:
        com.google.d.m.j visitor = (com.google.d.m.j)arg0;
        RecordIds other = (RecordIds)arg1;
        this.location = visitor.a(this.location, other.location);
        ids = visitor.a(ids, other.ids);
        extraIds = visitor.a(extraIds, other.extraIds);
        // Bits are ORed in only when the visitor is com.google.d.m.h.a.
        if (visitor == com.google.d.m.h.a) {
          bitField |= other.bitField;
        }
        return this;
      case com.google.d.m.i.c:
        com.google.d.h input = (com.google.d.h)arg0;
        com.google.d.k extensionRegistry = (com.google.d.k)arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.a();
            switch (tag) {
              case 0: {
                done = true;
                 break;
              }
              default: {
                // Unknown tags are skipped, and b returning false ends the loop.
                if (!input.b(tag)) {
                  done = true;
                }
                 break;
              }
              case 10: {
                // If a location is already set, the newly parsed one is merged into it, so
                // repeated field-1 entries combine instead of replacing each other.
                Record.Builder builder = location != null ? location.w() : null;
                this.location = input.a(Record.parser(), extensionRegistry);
                if (builder != null) {
                  builder.a(this.location);
                  this.location = (Record)builder.d();
                }
                 break;
              }
              // Tag 40 is field 5 sent one value at a time (5*8+0). Tag 42 is the packed form
              // (5*8+2). Both append to ids.
              case 40: {
                // The list is copied before the first add when a() reports it cannot be changed.
                if (!ids.a()) {
                  ids = com.google.d.m.a(ids);
                }
                ids.c(input.f());
                 break;
              }
              case 42: {
                // The length prefix becomes a temporary limit. Values are read until none remain,
                // then d(limit) restores the outer limit.
                int limit = input.c(input.s());
                // An empty packed run leaves the list uncopied.
                if (!ids.a() && input.u() > 0) {
                  ids = com.google.d.m.a(ids);
                }
                while (input.u() > 0) {
                  ids.c(input.f());
                }
                input.d(limit);
                 break;
              }
              case 48: {
                if (!extraIds.a()) {
                  extraIds = com.google.d.m.a(extraIds);
                }
                extraIds.c(input.f());
                 break;
              }
              case 50: {
                int limit = input.c(input.s());
                if (!extraIds.a() && input.u() > 0) {
                  extraIds = com.google.d.m.a(extraIds);
                }
                while (input.u() > 0) {
                  extraIds.c(input.f());
                }
                input.d(limit);
                 break;
              }
            }
          }
          catch (com.google.d.r e) {
            // Parse failures leave as RuntimeException carrying this partly filled message.
            throw new RuntimeException(e.a(this));
          }
          catch (IOException e) {
            throw new RuntimeException(new com.google.d.r(e.getMessage()).a(this));
          }
        }
        return defaultInstance;
      case com.google.d.m.i.d:
        ids.b();
        extraIds.b();
        return null;
      case com.google.d.m.i.e:
        return new RecordIds();
      case com.google.d.m.i.f:
        return new Builder();
      case com.google.d.m.i.g:
        return defaultInstance;
      case com.google.d.m.i.h: {
        // Because the field is volatile, the unlocked check sees a fully built parser. The second
        // check inside the lock keeps it to one parser.
        if (cachedParser == null) {
          synchronized (RecordIds.class) {
            if (cachedParser == null) {
              cachedParser = new com.google.d.m.b<>(defaultInstance);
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

  private static volatile com.google.d.aa<RecordIds> cachedParser;
}
