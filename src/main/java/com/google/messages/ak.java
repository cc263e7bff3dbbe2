/*
 * Shared type of aj and its builder; declares no members.
 */
package com.google.messages;

public interface ak extends com.google.protobuf.MessageLiteOrBuilder {
}
