package com.talritia.chlplugins;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the distribution channel's SDK (sign-in and payment), which is not rebuilt here:
 * it takes the results and intents the activity hands on and does nothing with them.
 */
public class TalritiaChannelPlugins {

	private static TalritiaChannelPlugins instance = new TalritiaChannelPlugins();

	public static TalritiaChannelPlugins inst() {
		return instance;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}
}
