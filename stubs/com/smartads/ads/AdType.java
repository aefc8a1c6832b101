/*
 * Stand-in for the com.smartads ad plug-in, which no package registry serves: see README.md.
 */
package com.smartads.ads;

/** The kinds of ad a scene can load. */
public enum AdType {
    Ngs,
    Native
}
