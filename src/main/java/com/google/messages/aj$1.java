/*
 * Builds the two lookup tables that aj uses to turn enum constants into switch labels. b_3 serves
 * aj.dynamicMethod, and $SwitchMap$com$google$c$a$aj$b serves the case-by-case merge inside its
 * VISIT branch. Both are filled once, in the static initializer, the first time aj reads them.
 */
package com.google.messages;

final class aj$1 {
  /**
   * Indexed by a MethodToInvoke ordinal, holding the case label in aj.dynamicMethod. A
   * constant missing at run time leaves its slot 0, which reaches the default branch.
   */
  static final int[] b_3 = new int[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.values().length];
  /**
   * Indexed by an aj.b ordinal: UPDATE gives 1, DELETE 2, TRANSFORM 3 and OPERATION_NOT_SET 4, the
   * labels of the inner switch in aj's merge branch; an unfilled slot stays 0 and falls to that
   * switch's default.
   */
  static final int[] $SwitchMap$com$google$c$a$aj$b;

  static {
    try {
      b_3[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.IS_INITIALIZED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.MAKE_IMMUTABLE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.VISIT.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.MERGE_FROM_STREAM.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    // Sized by aj.b.values(), so every ordinal of that enum is a valid index.
    $SwitchMap$com$google$c$a$aj$b = new int[aj.b.values().length];
    try {
      $SwitchMap$com$google$c$a$aj$b[aj.b.UPDATE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$google$c$a$aj$b[aj.b.DELETE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$google$c$a$aj$b[aj.b.TRANSFORM.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$google$c$a$aj$b[aj.b.OPERATION_NOT_SET.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
  }
}
