/*
 * Member-less interface that c and its builder both implement.
 */
package com.google.c.a;

public interface d
    extends com.google.protobuf.MessageLiteOrBuilder { }
