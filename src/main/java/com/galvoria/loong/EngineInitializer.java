package com.galvoria.loong;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.view.KeyEvent;

import com.galvoria.loong.common.FileUtil;
import com.talritia.glengine.IEngineInitializer;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.director.JGDirector;
import com.talritia.loong.graphics.layer.JGDialogLayer;
import com.talritia.loong.graphics.layer.JGUILayer;
import com.talritia.loong.graphics.scene.JGScene;

import java.util.Locale;

import javax.microedition.media.MediaManager;

/**
 * The initializer InitHelper creates for LoongActivity: it keeps the engine's own behaviour for the
 * calls LoongActivity hands only to it, and sets up the first scene.
 */
public class EngineInitializer implements IEngineInitializer {

	/**
	 * The activity every method below acts on; the constructor sets it once.
	 */
	private LoongActivity activity;

	public EngineInitializer(LoongActivity activity) {
		this.activity = activity;
	}

	public void beforeAppStart() {
	}

	/**
	 * Files in the update folder on the SD card win over the packaged ones.
	 */
	public void initSearchPath() {
		try {
			// The folder name is this app's "UpdatePath" manifest meta-data, looked up under
			// dmly/update/ on the SD card.
			String updatePath = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("UpdatePath");
			FileUtil.inst().addSDCardSearchPath("dmly/update/" + updatePath);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void initSwitchs() {
	}

	public void initMedias() {
	}

	public void initLocale() {
		// The default locale is written into the resources' configuration, so resource lookups
		// follow it.
		Locale newloc = Locale.getDefault();
		Configuration conf = new Configuration();
		conf.locale = newloc;
		activity.getResources().updateConfiguration(conf, null);
		Locale.setDefault(newloc);
	}

	public void destroyApp(boolean unconditional) {
	}

	public void restartGame() {
	}

	public void pauseApp() {
	}

	public void notifyDestroyed() {
		// The director stops first, then the activity finishes, then the process is killed.
		JGDirector.inst().stop();
		activity.finish();
		// The app is done: the process ends, so the next launch starts it anew.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void myResume() {
		// Resumes the media that onPause paused; onResume leaves media alone.
		MediaManager.getInstance().resumeMedia();
	}

	public boolean isLandspace() {
		Point viewSize = ResolutionHelper.sharedResolutionHelper().getViewSize();
		// Strictly wider than tall: 1280x720 is landscape, and a square view is not.
		return viewSize.x > viewSize.y;
	}

	public void SDKIsLogin() {
	}

	/**
	 * The first scene: a UI layer, and the dialog layer that dialogs open into. Children sit at
	 * their parent's anchor, so the scene's anchor is its top left corner: the layers' centres are
	 * then at the screen's corner, where UI containers and dialogs (anchored at 0,0) must start.
	 */
	public void onAppStarted() {
		JGScene scene = new JGScene();
		scene.setAnchor(0, 0);
		scene.addLayer(new JGUILayer());
		scene.addLayer(JGDialogLayer.inst());
		JGDirector.inst().setScene(scene);
	}

	public boolean isAppOnForeground() {
		return activity.isAppOnForeground();
	}

	public void finish() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key; no key is handled here.
		return false;
	}

	public boolean platformRequest(String url) {
		// With no app for the URI, startActivity throws ActivityNotFoundException to the caller.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// As with MIDP platformRequest, false means the app need not exit before the request is
		// served.
		return false;
	}

	public void onExit() {
	}

	public void onResume() {
	}

	public void onPause() {
		MediaManager.getInstance().pauseAllMedia();
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestory() {
	}
}
