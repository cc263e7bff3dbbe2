/*
 * Common supertype of Header and its Builder; declares no members.
 */
package com.google.messages;

public interface HeaderView extends com.google.protobuf.MessageLiteOrBuilder {
}
