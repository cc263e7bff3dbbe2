/*
 * Fills the table that al.dynamicMethod switches on, giving each MethodToInvoke constant a label
 * from 1 for NEW_MUTABLE_INSTANCE up to 8 for GET_PARSER, once, when al first reads it.
 */
package com.google.messages;

/**
 * Maps a MethodToInvoke ordinal to the case label in al.dynamicMethod. A constant missing
 * at run time leaves its slot 0, which reaches the default branch.
 */
final class al$1 {
  /**
   * Sized by MethodToInvoke.values(), so any ordinal is in range; e.g. the VISIT slot holds 5 and
   * sends a merge request to the merge branch.
   */
  static final int[] a = new int[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.values().length];

  static {
    try {
      a[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.IS_INITIALIZED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.MAKE_IMMUTABLE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.VISIT.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.MERGE_FROM_STREAM.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
  }
}
