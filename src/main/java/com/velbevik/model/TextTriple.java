/*
 * Plain mutable holder of three strings: title, subtitle and detail.
 */
package com.velbevik.model;

public final class TextTriple {
    public String title;
    public String subtitle;
    public String detail;
}
