/*
 * Shared type of al and its builder; declares no members.
 */
package com.google.messages;

public interface am extends com.google.protobuf.MessageLiteOrBuilder {
}
