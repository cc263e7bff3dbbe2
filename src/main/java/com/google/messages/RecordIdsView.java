/*
 * Common supertype of RecordIds and its Builder; declares no members.
 */
package com.google.messages;

public interface RecordIdsView extends com.google.protobuf.MessageLiteOrBuilder {
}
