/*
 * Drives the game's main activity under Robolectric on an 800x480 landscape mdpi screen, using the
 * MIDP-aware runner and a surface view that paints into a bitmap. Before each test the device is
 * made to report OpenGL ES 1.x and a fresh activity is set up. After each test the director
 * singleton is stopped and cleared by reflection, so no scene carries over. The tests cover
 * startup (initializer, views, first scene, started services, first frame), pause flags, exit,
 * view intents, network checks, orientation and resolution, update files checked by CRC, and the
 * foreground check.
 */
package com.galvoria.loong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvoria.loong.common.FileUtil;
import com.gl.gl;
import com.talritia.glengine.GLEngineActivity;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.InitHelper;
import com.talritia.loong.graphics.director.JGDirector;
import com.talritia.loong.graphics.layer.JGDialogLayer;
import com.talritia.loong.graphics.layer.JGUILayer;
import com.talritia.loong.graphics.view.CanvasView;
import com.talritia.loong.service.LocalNotifyService;
import com.tencent.android.tpush.service.XGPushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class LoongActivityTest {
	private ActivityController<LoongActivity> controller;
	private LoongActivity activity;

	@Before
	public void start() {
		// The static flags outlive a single activity, so this one is cleared before each setup.
		GLEngineActivity.isRun = false;
		// Must happen before setup, because the activity picks its rendering path while starting;
		// with GLES 1.x it takes the Canvas path.
		StartApp.reportGles1();
		controller = Robolectric.buildActivity(LoongActivity.class).setup();
		activity = controller.get();
	}

	/** exit() stops the director for good; the next test gets a new one. */
	@After
	public void newDirector() throws Exception {
		JGDirector.inst().stop();
		// Clearing the static instance field makes the next inst() build a new director.
		Field instance = JGDirector.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void startsThroughInitHelperAndRunsTheFirstScene() {
		assertTrue(activity.getInitializer() instanceof EngineInitializer);
		// gl.enable staying false confirms the Canvas path was taken for the GLES 1.x device.
		assertFalse(gl.enable);
		assertTrue(activity.getMainView().getChildAt(0) instanceof CanvasView);
		assertTrue(JGDirector.inst().getCurrScene().getChildren().get(0) instanceof JGUILayer);
		assertSame(JGDialogLayer.inst(), JGDirector.inst().getCurrScene().getChildren().get(1));
		// Services are expected in this order: the push service first, then the local notification
		// service.
		Intent xg = shadowOf(activity).getNextStartedService();
		assertEquals(XGPushService.class.getName(), xg.getComponent().getClassName());
		assertEquals(LocalNotifyService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// The view has no surface until this call, so nothing can be drawn before it.
		Bitmap screen = StartApp.createSurface(activity);
		// Stopping the loop and then painting once draws a single whole frame on this thread, so
		// the pixels read below come from a complete frame.
		JGDirector.inst().stop();
		JGDirector.inst().paint();
		// The FPS line is drawn at the bottom left, white outlined.
		boolean white = false;
		// Scans x 10..199 and y 440..469, near the bottom of the 480-high screen; one white pixel
		// is enough to pass.
		for (int x = 10; x < 200 && !white; x++) {
			for (int y = 440; y < 470 && !white; y++) {
				white = screen.getPixel(x, y) == Color.WHITE;
			}
		}
		assertTrue(white);
		// The middle of the screen, at (400, 200), must stay black.
		assertEquals(Color.BLACK, screen.getPixel(400, 200));
	}

	@Test
	public void pauseAndResumeSetAppPaused() {
		controller.pause();
		assertTrue(GLEngineActivity.appPaused);
		controller.resume();
		assertFalse(GLEngineActivity.appPaused);
	}

	@Test
	public void exitFinishesTheActivityAndEndsTheProcess() {
		// exit is static and acts on the running instance, which it clears.
		LoongActivity.exit();
		assertTrue(activity.isFinishing());
		assertNull(LoongActivity.instance);
		// ShadowProcess only records the kill, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void platformRequestStartsAViewIntent() {
		// The URL must come back unchanged as the data of an ACTION_VIEW intent.
		activity.platformRequest("http://127.0.0.1/pay");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/pay", intent.getDataString());
	}

	@Test
	public void onNetworkTriesWifiThenMobile() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Three cases: wifi connected with no mobile gives true; neither network gives false;
		// mobile that is only connecting gives true, so connecting counts as online.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertTrue(GLEngineActivity.onNetwork());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(GLEngineActivity.onNetwork());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		assertTrue(GLEngineActivity.onNetwork());
	}

	@Test
	public void isLandspaceReadsTheScreenAgain() {
		// Only the qualifiers change and no configuration event is sent, so the 1280-wide view
		// size shows that isLandspace measures the screen again.
		RuntimeEnvironment.setQualifiers("w1280dp-h720dp");
		assertTrue(activity.isLandspace());
		assertEquals(1280, ResolutionHelper.sharedResolutionHelper().getViewSize().x);
	}

	@Test
	public void configurationChangeToLandscapeRedoesTheResolution() {
		// Both flags start false, so the true values asserted later can only come from the
		// landscape change.
		LoongActivity.isLandspace = false;
		GLEngineActivity.isLandspace = false;
		Configuration portrait = new Configuration(activity.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		// A portrait change leaves the flag false.
		activity.onConfigurationChanged(portrait);
		assertFalse(LoongActivity.isLandspace);

		// The new screen size is set before the change event, so the recomputed resolution sees a
		// width of 960.
		RuntimeEnvironment.setQualifiers("w960dp-h540dp");
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(landscape);
		assertTrue(LoongActivity.isLandspace);
		assertTrue(GLEngineActivity.isLandspace);
		assertEquals(960, ResolutionHelper.sharedResolutionHelper().getViewSize().x);
	}

	/** Writes the packaged extend.jar to file as version 2, with its CRC or a wrong one. */
	private static void writeUpdate(File file, boolean crcHolds) throws Exception {
		byte[] data;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("extend.jar")) {
			data = in.readAllBytes();
		}
		data[3] = 2;
		// When crcHolds is false, byte 11 goes up by one, so the content and its CRC disagree.
		data[11] += crcHolds ? 0 : 1;
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	@Test
	public void updatesAreTakenFromTheAppsOwnFolderWhenTheirCrcHolds() throws Exception {
		// On the shared SD card: broken, and not read.
		File sd = new File(FileUtil.inst().getSDCardPath(), "dmly/update/loong/extend.jar");
		sd.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(sd)) {
			out.write(new byte[] {0, 0, 0, 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
		}
		assertNotNull(new InitHelper(activity).getEngineInitializer());
		sd.delete();
		File own = new File(activity.getFilesDir(), "dmly/update/loong/extend.jar");
		writeUpdate(own, false);
		// A file in the app's own folder whose CRC fails makes getEngineInitializer return null.
		assertNull(new InitHelper(activity).getEngineInitializer());
		writeUpdate(own, true);
		// The same file with a matching CRC gives an initializer again.
		assertNotNull(new InitHelper(activity).getEngineInitializer());
		// Removed so that later tests start without an update file.
		own.delete();
	}

	@Test
	public void theEngineAsksTheSystemWhetherTheAppIsInFront() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// The only listed process carries the app's package name; changing the importance of that
		// same object flips the answer.
		RunningAppProcessInfo info = new RunningAppProcessInfo(activity.getPackageName(), 1, null);
		info.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(info));
		assertTrue(activity.getInitializer().isAppOnForeground());
		info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		assertFalse(activity.getInitializer().isAppOnForeground());
	}
}
