/*
 * Declares an empty public class in the png package with no members.
 */
package com.talritia.glengine.png;

public class PngLibHelper {
}
