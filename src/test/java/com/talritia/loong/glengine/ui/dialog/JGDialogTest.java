/*
 * Tests message, module, toast and loading dialogs on the JGDialogLayer, over a UiHost container
 * that holds one button logging "pressed". The dialogs list is read once in setUp and checked
 * after each step to follow what the layer holds. Opening, closing and countdown closes show up
 * only after UiHost.step or UiHost.sleep. Tapping the button checks whether a dialog still catches
 * touches.
 */
package com.talritia.loong.glengine.ui.dialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvoria.loong.ShadowBitmapSurfaceView;
import com.talritia.loong.glengine.UiHost;
import com.talritia.loong.glengine.ui.base.control.JGButton;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.layer.JGDialogLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Dialogs over a container of the UI layer that holds a blue button at 50..150 x 75..125. */
@RunWith(com.galvoria.loong.MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class JGDialogTest {
	private UiHost h;
	/**
	 * Fetched once, before any dialog opens, and asserted on after each step.
	 */
	private List<JGNode> dialogs;

	@Before
	public void start() {
		h = new UiHost();
		dialogs = JGDialogLayer.inst().getChildren();
		h.open("a", c -> {
			JGButton b = JGButton.create(UiHost.sprite(0xff0000ff, 100, 50), "");
			b.setPosition(100, 100);
			c.addChild(b);
			b.setBtnListener(x -> h.log.add("pressed"));
		});
		// Clears the container's init and shown entries, so the log holds only button presses.
		h.log.clear();
	}

	@Test
	public void messageDialogsStackOverTheSceneDarkenItAndCloseOnTapsOutside() {
		JGDialog one = JGDialog.openMsgDialog("One", null, 300, 200);
		UiHost.step(0.3f);
		// The blue button shows through darkened to about 0x37 (within 3) while a message dialog
		// is open.
		assertEquals(0x37, h.pixel(60, 80), 3);
		JGDialog two = JGDialog.openMsgDialog("Two", null, 200, 100);
		UiHost.step(0.3f);
		// Both dialogs are held at once, in the order they were opened.
		assertEquals(asList(one, two), dialogs);
		// A tap outside the dialogs closes only the topmost one, and it does not reach the button:
		// the log ends with a single press.
		h.tap(100, 100);
		UiHost.step(0.3f);
		assertEquals(asList(one), dialogs);
		h.tap(100, 100);
		UiHost.step(0.3f);
		assertTrue(dialogs.isEmpty());
		// With no dialogs left, the button is drawn at full blue again.
		assertEquals(0x0000ff, h.pixel(60, 80));
		h.tap(100, 100);
		assertEquals(asList("pressed"), h.log);
	}

	@Test
	public void moduleDialogBlocksTouchesUntilItsTimeoutClosesItEvenWhenOpenedAgain() {
		JGDialog d = JGDialog.openModuleDialog("Wait", null, 300, 200, 2);
		UiHost.step(0.3f);
		h.tap(100, 100);
		// Taps both at the button and far from it are swallowed while the module dialog is open;
		// it stays, and nothing is pressed.
		h.tap(600, 400);
		UiHost.step(0.3f);
		assertEquals(1, dialogs.size());
		// Counted down once a second, the first count a second after the opening.
		UiHost.sleep(1500);
		UiHost.step(0.3f);
		// At 1.5 s only one of the two counts has run, so the dialog is still open.
		assertEquals(asList(d), dialogs);
		UiHost.sleep(800);
		UiHost.step(0.3f);
		// At about 2.3 s the second count has run and the dialog has closed itself.
		assertTrue(dialogs.isEmpty());
		h.tap(100, 100);
		assertEquals(asList("pressed"), h.log);
		d.setTimeout(1);
		// Opening again with a timeout of 1 closes it between 0.5 s and 1.3 s, so the countdown
		// starts over.
		d.open();
		UiHost.sleep(500);
		UiHost.step(0.3f);
		assertEquals(asList(d), dialogs);
		UiHost.sleep(800);
		UiHost.step(0.3f);
		assertTrue(dialogs.isEmpty());
	}

	@Test
	public void moduleDialogClosedBeforeItsTimeoutCountsDownOnceWhenOpenedAgain() {
		JGDialog d = JGDialog.openModuleDialog("Wait", null, 300, 200, 2);
		UiHost.step(0.3f);
		d.close();
		UiHost.step(0.3f);
		assertTrue(dialogs.isEmpty());
		d.setTimeout(2);
		d.open();
		UiHost.sleep(1500);
		UiHost.step(0.3f);
		// At 1.5 s a timeout of 2 has not run out. A countdown left over from the first opening,
		// running alongside the new one, would have closed it.
		assertEquals(asList(d), dialogs);
	}

	@Test
	public void dialogsClearedByTheLayerOpenAgain() {
		JGDialog d = JGDialog.openMsgDialog("One", null, 300, 200);
		UiHost.step(0.3f);
		// Clearing by the dialog's own tag removes it, yet open() on the same object still works
		// afterwards.
		JGDialog.clearDialogByTag(d.getTag());
		UiHost.step(0.3f);
		assertTrue(dialogs.isEmpty());
		d.open();
		UiHost.step(0.3f);
		assertEquals(asList(d), dialogs);
		JGDialog.clearDialogs();
		UiHost.step(0.3f);
		assertTrue(dialogs.isEmpty());
		d.open();
		UiHost.step(0.3f);
		assertEquals(asList(d), dialogs);
	}

	@Test
	public void toastRisesFadesAndGoesWithoutStoppingTouches() {
		JGDialog.openToast2("Toast", null);
		UiHost.step(0.3f);
		JGNode toast = dialogs.get(0);
		// The toast does not catch the tap; the button below is pressed.
		h.tap(100, 100);
		assertEquals(asList("pressed"), h.log);
		UiHost.step(1.2f);
		// After 1.2 s the toast has moved above y -30 and its alpha has dropped below 255.
		assertTrue(toast.getPosition().y < -30 && toast.getAlpha() < 255);
		UiHost.step(1f);
		// About 2.2 s after opening, the toast has been removed from the layer.
		assertTrue(dialogs.isEmpty());
	}

	@Test
	public void loadingDialogShowsItsTurningImage() {
		JGDialog.openLoadingTextDialog2("Loading", 300, 220, 5).open();
		UiHost.step(0.3f);
		// The ring of ui/zairu_turn.png around (400, 260) has its gap at the upper right; half a
		// turn later the gap has passed the top.
		assertEquals(0xfad23c, h.pixel(400, 240));
		UiHost.step(0.75f);
		assertEquals(0, h.pixel(400, 240));
		assertEquals(0xfad23c, h.pixel(400, 280));
	}
}
