/*
 * Interface extending MessageLiteOrBuilder that adds no members of its own.
 */
package com.google.c.a;

public interface b
    extends com.google.protobuf.MessageLiteOrBuilder { }
