package com.google.c.a;

/**
 * Read-side interface shared by e and its builder.
 */
public interface l
    extends com.google.protobuf.MessageLiteOrBuilder { }
