package com.google.messages;

/**
 * Maps a 1-based method number to the case label in an.a(int, Object, Object). A constant missing
 * at run time leaves its slot 0, which reaches the default branch.
 */
final class an$1 {
  static final int[] a = new int[com.google.d.m.i.a().length];

  static {
    try {
      a[com.google.d.m.i.e - 1] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.d.m.i.a - 1] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.d.m.i.d - 1] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.d.m.i.f - 1] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.d.m.i.b - 1] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.d.m.i.c - 1] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.d.m.i.g - 1] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      a[com.google.d.m.i.h - 1] = 8;
    } catch (NoSuchFieldError e) {}
  }
}
