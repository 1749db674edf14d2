package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the Tencent XG push SDK, which no registry here serves and whose servers can't be
 * reached: registering does nothing, so no push ever arrives.
 */
public class XGPushManager {

	public static void registerPush(Context context) {
	}
}
