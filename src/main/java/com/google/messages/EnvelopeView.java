/*
 * Common supertype of Envelope2 and its Builder; adds no members.
 */
package com.google.messages;

public interface EnvelopeView extends com.google.protobuf.MessageLiteOrBuilder {
}
