/*
 * Callback interface with one no-argument completion method.
 */
package com.gl;

public interface TextureLoadListener {
    void onLoadComplete();
}
