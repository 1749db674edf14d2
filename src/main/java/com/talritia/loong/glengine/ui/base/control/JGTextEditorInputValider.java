package com.talritia.loong.glengine.ui.base.control;

/**
 * Return null to accept the input, or return a replacement string to be stored instead.
 */
public interface JGTextEditorInputValider {
	//return null when accept 
	public String valid(String in);
}
