package com.galvoria.loong;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.director.JGDirector;
import com.talritia.loong.graphics.view.CanvasView;
import com.talritia.loong.service.LocalNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a device does, with Robolectric as the host: an OpenGL ES 1.x device, so
 * the engine takes its Canvas path. Run with {@code mvn -B test -Dtest=StartApp}; it writes what
 * the surface shows to target/screen.png and prints the scene that ran.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

	/** Makes the emulated device report OpenGL ES 1.x. */
	public static void reportGles1() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = new ConfigurationInfo();
		// The upper 16 bits hold the major version and the lower 16 the minor, so 0x00010000 is
		// 1.0.
		info.reqGlEsVersion = 0x00010000;
		shadowOf(am).setDeviceConfigurationInfo(info);
	}

	/** Gives the activity's CanvasView its surface, as the system does once the view is shown. */
	public static Bitmap createSurface(LoongActivity activity) {
		ViewGroup main = activity.getMainView();
		CanvasView view = (CanvasView) main.getChildAt(0);
		ShadowBitmapSurfaceView shadow = Shadow.extract(view);
		// Before layout the main view can be 0 wide; the 800 x 480 fallback matches the configured
		// qualifiers.
		return shadow.createSurface(main.getWidth() > 0 ? main.getWidth() : 800,
				main.getHeight() > 0 ? main.getHeight() : 480);
	}

	/** Starts the services the activity asked for, as the system would. */
	public static void startRequestedServices() {
		Application app = RuntimeEnvironment.getApplication();
		android.content.Intent intent;
		// This drains the queue of started services; only LocalNotifyService is run, and the
		// others are dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (LocalNotifyService.class.getName().equals(intent.getComponent().getClassName())) {
				// startCommand takes flags 0 and start id 1, as for a first start.
				Robolectric.buildService(LocalNotifyService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	static void print(JGNode node, String indent) {
		System.out.println(indent + node.getClass().getName() + " tag=" + node.getTag() + " z=" + node.getzOrder());
		for (JGNode child : node.getChildren()) {
			print(child, indent + "  ");
		}
	}

	@Test
	public void run() throws Exception {
		reportGles1();
		ActivityController<LoongActivity> controller = Robolectric.buildActivity(LoongActivity.class).setup();
		LoongActivity activity = controller.get();
		// Services start before the surface exists, as they would on a device.
		startRequestedServices();
		Bitmap screen = createSurface(activity);
		// This gives the engine's loop a second of real time to draw frames.
		Thread.sleep(1000);
		// The loop ends before the screen is read, so no frame is half drawn.
		JGDirector.inst().stop();
		// It gives the loop thread time to finish its current frame after the stop.
		Thread.sleep(200);
		File out = new File("target/screen.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Screen saved to " + out.getAbsolutePath());
		print(JGDirector.inst().getCurrScene(), "");
		// The activity is torn down in lifecycle order so its pause, stop and destroy handlers
		// run.
		controller.pause().stop().destroy();
	}
}
