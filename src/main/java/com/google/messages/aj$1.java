package com.google.messages;

/**
 * Lookup tables for the switches in aj.
 */
final class aj$1 {
  /**
   * Indexed by an m.i constant minus 1, holding the case label in aj.a(int, Object, Object). A
   * constant missing at run time leaves its slot 0, which reaches the default branch.
   */
  static final int[] b_3 = new int[com.google.d.m.i.a().length];
  static final int[] $SwitchMap$com$google$c$a$aj$b;

  static {
    try {
      b_3[com.google.d.m.i.e - 1] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.d.m.i.a - 1] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.d.m.i.d - 1] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.d.m.i.f - 1] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.d.m.i.b - 1] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.d.m.i.c - 1] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.d.m.i.g - 1] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      b_3[com.google.d.m.i.h - 1] = 8;
    } catch (NoSuchFieldError e) {}
    // Indexed by b ordinal. It holds the labels used by the merge in aj.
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
