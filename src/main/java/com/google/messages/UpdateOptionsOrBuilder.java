package com.google.messages;

/**
 * Carries no methods of its own beyond those of com.google.protobuf.MessageLiteOrBuilder.
 */
public interface UpdateOptionsOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
