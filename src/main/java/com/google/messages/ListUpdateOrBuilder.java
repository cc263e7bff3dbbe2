package com.google.messages;

/**
 * Carries no methods of its own beyond those of com.google.protobuf.MessageLiteOrBuilder.
 */
public interface ListUpdateOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
