package com.google.messages;

// Maps each operation constant of com.google.d.m.i to the case number used by ListUpdate's dispatch.
final class ListUpdateMethods {
  /**
   * Each constant is 1-based, so it is stored at its value minus one.
   */
  static final int[] SWITCH_MAP = new int[com.google.d.m.i.a().length];

  static {
    // Each entry has its own try, so a missing constant leaves only that slot at 0.
    try {
      SWITCH_MAP[com.google.d.m.i.e - 1] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.d.m.i.a - 1] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.d.m.i.d - 1] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.d.m.i.f - 1] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.d.m.i.b - 1] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.d.m.i.c - 1] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.d.m.i.g - 1] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_MAP[com.google.d.m.i.h - 1] = 8;
    } catch (NoSuchFieldError e) {}
  }
}
