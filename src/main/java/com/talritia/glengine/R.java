package com.talritia.glengine;

public final class R {

	public static final class id {
	}
}
