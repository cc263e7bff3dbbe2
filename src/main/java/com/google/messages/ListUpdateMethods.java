/*
 * Fills, once at class load, the table that ListUpdate.dynamicMethod switches on, storing case
 * numbers 1 through 8 at the ordinals of eight MethodToInvoke constants and leaving other slots at
 * 0. Because each index is the ordinal read at run time, the table follows whatever enum order the
 * loaded protobuf library has.
 */
package com.google.messages;

// Maps each GeneratedMessageLite.MethodToInvoke constant to the case number used by ListUpdate's dispatch.
final class ListUpdateMethods {
  /**
   * Each constant is stored at its ordinal.
   */
  static final int[] SWITCH_MAP = new int[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.values().length];

  static {
    // Each store is wrapped on its own so that a constant missing at run time raises
    // NoSuchFieldError for that entry alone; the catch swallows it, its slot stays 0 and the
    // remaining stores still run.
    try {
      SWITCH_MAP[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.IS_INITIALIZED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.MAKE_IMMUTABLE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.VISIT.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.MERGE_FROM_STREAM.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
  }
}
