/*
 * Render callback that the director loop calls once per unpaused frame.
 */
package com.talritia.loong.graphics.director;

public interface Painter {
	public void paint();
}
