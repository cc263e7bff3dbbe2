/*
 * Member-less interface that ap and its builder both implement.
 */
package com.google.c.a;

public interface aq
    extends com.google.protobuf.MessageLiteOrBuilder { }
