/*
 * Shared type of an and its builder; declares no members.
 */
package com.google.messages;

public interface ao extends com.google.protobuf.MessageLiteOrBuilder {
}
