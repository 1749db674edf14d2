/*
 * Drives MediaManager inside a started LoongActivity, using Robolectric's MediaPlayer and a
 * SoundPool shadow that also records calls. Setup packages two ogg assets and resets the start
 * flag and the singleton. It then registers tracks bg, win and gone as ids 0, 1 and 2 and sets
 * music volume to 6 of 15. Tracks are MediaPlayers in mediaMap. Effects are SoundPool samples
 * found on the SD card or in assets, and they play once notifyPathLoaded reports their load. The
 * tests check play state, looping, volumes, the sound switches, and behaviour across app pause and
 * resume.
 */
package javax.microedition.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.MidpRunner;
import com.galvoria.loong.StartApp;
import com.galvoria.loong.common.FileUtil;
import com.talritia.glengine.GLEngineActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(MidpRunner.class)
@Config(shadows = MediaManagerTest.RecordingSoundPool.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class MediaManagerTest {

	/** Also keeps the SoundPool calls that Robolectric's shadow lets pass unrecorded. */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		/**
		 * Calls are kept in the order made; setVolume records only the left volume.
		 */
		final List<String> calls = new ArrayList<>();
		@Implementation protected void pause(int id) { calls.add("pause " + id); }
		@Implementation protected void stop(int id) { calls.add("stop " + id); }
		@Implementation protected boolean unload(int id) { calls.add("unload " + id); return true; }
		@Implementation protected void setVolume(int id, float l, float r) { calls.add("volume " + id + " " + l); }
	}

	private ActivityController<LoongActivity> app;
	private MediaManager mm;
	private AudioManager audio;
	private RecordingSoundPool pool;

	@Before
	public void startApp() throws Exception {
		// The tracks are assets res/raw/<name>.ogg stored uncompressed, in a package the test adds.
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sounds.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String name : new String[] {"bg", "win"}) {
				ZipEntry e = new ZipEntry("assets/res/raw/" + name + ".ogg");
				CRC32 crc = new CRC32();
				crc.update(name.getBytes());
				// A STORED entry needs its size and CRC set before putNextEntry; each file's
				// content is its own name.
				e.setMethod(ZipEntry.STORED);
				e.setSize(name.length());
				e.setCrc(crc.getValue());
				zip.putNextEntry(e);
				zip.write(name.getBytes());
			}
		}
		// Adding the package's path through reflection makes its assets visible to the
		// application's AssetManager.
		ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication().getAssets(), "addAssetPath",
				ClassParameter.from(String.class, apk.getPath()));
		// Every source reports a 60000 ms duration and no preparation delay, so playback position
		// can advance.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The app starts once per process and makes one MediaManager: both anew, as in a new process.
		GLEngineActivity.isRun = false;
		ReflectionHelpers.setStaticField(MediaManager.class, "mediaManager", null);
		// A name's index in the array is its track id.
		MediaManager.initMediaIds(new String[] {"bg", "win", "gone"}, new int[0], new int[0]);
		StartApp.reportGles1();
		app = Robolectric.buildActivity(LoongActivity.class).setup();
		mm = MediaManager.getInstance();
		audio = (AudioManager) app.get().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0); // 6 of 15: effects play at 0.4
		// The shadow of the private pool is the recording subclass, because it is registered in
		// @Config.
		pool = Shadow.extract(ReflectionHelpers.getField(mm, "soundPool"));
	}

	/** Writes an effect file to the SD-card path and returns its path. */
	private String sdSound(String file) throws Exception {
		File f = new File(FileUtil.inst().getSDCardPath(), "res/raw/" + file);
		f.getParentFile().mkdirs();
		// The file is created empty; the tests only use its path.
		new FileOutputStream(f).close();
		return f.toString();
	}

	@Test
	public void tracksPlayFromTheStartPauseAndStop() {
		MediaPlayer bg = mm.mediaMap.get(0);
		mm.playMedia(0);
		assertEquals(State.STARTED, shadowOf(bg).getState());
		assertTrue(bg.isLooping());
		// 0.4 is the stream volume, 6 of 15.
		assertEquals(0.4f, shadowOf(bg).getLeftVolume(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		mm.pauseMedia(0);
		assertEquals(State.PAUSED, shadowOf(bg).getState());
		assertFalse(mm.isPlaying(0));
		// Two seconds of looper time advance the paused player to 2000 ms.
		assertEquals(2000, bg.getCurrentPosition());
		mm.playMedia(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		// playMedia with false restarts from 0 and turns looping off.
		assertEquals(0, bg.getCurrentPosition());
		assertFalse(bg.isLooping());
		assertTrue(mm.isPlaying(0));
		mm.playMedia(1);
		// A device's player throws when played in a state that does not allow it.
		shadowOf(mm.mediaMap.get(1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		mm.StopMedia(1);
		assertFalse(mm.isPlaying(1));
		mm.playMedia(1);
		assertTrue(mm.isPlaying(1));
	}

	@Test
	public void trackIsPlayedByItsName() {
		mm.playMedia("win", false);
		// "win" is id 1 in the name table.
		assertTrue(mm.isPlaying(1));
		assertFalse(mm.mediaMap.get(1).isLooping());
		assertFalse(mm.isPlaying(0));
	}

	@Test
	public void switchesSilenceTracksAndEffectsAndMuteTheMusicStream() throws Exception {
		String first = sdSound("first.ogg");
		String hit = sdSound("hit.ogg");
		mm.playSound("first", 0); // sample 1, stream 1
		mm.playSound("hit", 0); // sample 2, stream 1 too: the shadow numbers all streams 1
		pool.notifyPathLoaded(first, true);
		pool.notifyPathLoaded(hit, true);
		mm.playMedia(0);
		mm.playMedia(1);
		mm.pauseAllMediaNoResume();
		assertFalse(mm.isPlaying(0) || mm.isPlaying(1));
		Collections.sort(pool.calls);
		// Sorted: both streams are stopped, and both are numbered 1. Samples 1 and 2 are unloaded.
		assertEquals("[stop 1, stop 1, unload 1, unload 2]", pool.calls.toString());
		mm.setOpenBgState(false);
		mm.playMedia(0);
		// With the background switch off, playMedia does not start the track.
		assertFalse(mm.isPlaying(0));
		mm.setAllMusicVoice(false);
		// Turning music off sets the stream volume to 0, and turning it back on restores 6.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		mm.setAllMusicVoice(true);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void effectsPlayOnLoadAndAreTunedPausedAndStoppedByName() throws Exception {
		sdSound("first.ogg");
		mm.loadSound("first"); // takes sample id 1, so the ids of samples and streams differ below
		String hit = sdSound("hit.ogg");
		mm.playSound("hit", 1);
		// Playing before the load completes only queues the play.
		assertTrue(pool.getPathPlaybacks(hit).isEmpty());
		pool.notifyPathLoaded(hit, true);
		mm.playSound("hit", 0, 0.5f);
		// The queued play runs on load with loop 1 at volume 0.4. The second play uses 0.5 * 0.4 =
		// 0.2 with loop 0. Both use sample 2, as "first" took sample 1.
		assertEquals("[[2, 0.4, 0.4, 1, 1, 1.0], [2, 0.2, 0.2, 1, 0, 1.0]]", pool.getPathPlaybacks(hit).toString());
		mm.setSoundVolume("hit", 0.25f);
		mm.pauseSound("hit");
		mm.stopSound("hit");
		mm.stopSound("hit", true);
		// 0.25 * 0.4 gives 0.1 on stream 1. Stopping with true also unloads sample 2.
		assertEquals("[volume 1 0.1, pause 1, stop 1, stop 1, unload 2]", pool.calls.toString());
		// Released: the next play loads the sample again and plays it once loaded.
		mm.playSound("hit", 0);
		// After release the play waits for a new load, so the playback count stays at 2 until the
		// load is reported.
		assertEquals(2, pool.getPathPlaybacks(hit).size());
		pool.notifyPathLoaded(hit, true);
		assertEquals(3, pool.getPathPlaybacks(hit).size());
	}

	@Test
	public void soundsAreLookedUpOnTheSdCardFirstAndMissingOnesAreNull() throws Exception {
		String ogg = sdSound("a.ogg");
		sdSound("a.mp3");
		String mp3 = sdSound("bg.mp3"); // bg.ogg is also an asset
		mm.loadSound("a");
		mm.loadSound("bg");
		pool.notifyPathLoaded(ogg, true); // throws for a path never loaded
		// This succeeds only if "bg" was loaded from the SD-card mp3 rather than from the asset.
		// In the same way, the ogg above shows a.ogg was chosen over a.mp3.
		pool.notifyPathLoaded(mp3, true);
		assertNotNull(mm.loadSound("win"));
		// "gone" has no file in either place.
		assertNull(mm.loadSound("gone"));
		mm.playSound("gone", 0);
		assertFalse(mm.mediaMap.containsKey(2)); // a track without a file has no player
	}

	@Test
	public void effectsAreSilentWhileAnySwitchIsOff() throws Exception {
		String off = sdSound("off.ogg");
		mm.loadSound("off");
		pool.notifyPathLoaded(off, true);
		// Each of the three switches, turned off alone, blocks the effect. Only with all of them
		// on does one playback happen.
		mm.setOpenEffectState(false);
		mm.playSound("off", 0);
		mm.setOpenEffectState(true);
		mm.setOpenBgState(false);
		mm.playSound("off", 0);
		mm.setOpenBgState(true);
		mm.setCanPalySound(false);
		mm.playSound("off", 0);
		assertTrue(pool.getPathPlaybacks(off).isEmpty());
		mm.setCanPalySound(true);
		mm.playSound("off", 0);
		assertEquals(1, pool.getPathPlaybacks(off).size());
	}

	@Test
	public void trackPausedWithTheAppRestartsWhenItResumesWithSoundOn() {
		mm.playMedia(1);
		app.pause();
		// Pausing the app stops the playing track.
		assertFalse(mm.isPlaying(1));
		app.resume();
		// On resume only track 1 restarts, since track 0 was not playing before.
		assertTrue(mm.isPlaying(1));
		assertFalse(mm.isPlaying(0));
		app.pause();
		mm.setOpenBgState(false);
		app.pause().resume();
		// With the background switch off, resuming the app leaves the track stopped.
		assertFalse(mm.isPlaying(1));
	}
}
