package com.google.messages;

/**
 * Marker view extending com.google.protobuf.MessageLiteOrBuilder; it declares no members of its own.
 */
public interface ExtrasView extends com.google.protobuf.MessageLiteOrBuilder {
}
