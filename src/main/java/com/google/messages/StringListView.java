/*
 * Common supertype of StringList and its Builder; declares no members.
 */
package com.google.messages;

public interface StringListView extends com.google.protobuf.MessageLiteOrBuilder {
}
