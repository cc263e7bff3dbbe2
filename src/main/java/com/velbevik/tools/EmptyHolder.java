/*
 * Declares a class whose constructors accept no or one primitive argument and store nothing.
 */
package com.velbevik.tools;

/**
 * Holder with only empty constructors.
 */
public final class EmptyHolder {

    public EmptyHolder() {
    }

    public EmptyHolder(char c) {
    }

    public EmptyHolder(byte b) {
    }

    public EmptyHolder(short s) {
    }

    public EmptyHolder(int i) {
    }

}
