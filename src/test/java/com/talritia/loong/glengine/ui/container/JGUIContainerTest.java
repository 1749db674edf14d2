/*
 * Tests containers placed by tag in a UiHost's UI layer, and the scroll panels and page views
 * inside them. A new UiHost per test builds each Screen from a Consumer that adds its children.
 * The host records the Screen's init, shown and closed events, and any button presses, in h.log,
 * so many tests check the order of events with a single list comparison. Showing, closing, hiding
 * lower containers and page snapping take effect only when UiHost.step or the schedule's thread
 * advances time, so most checks come after a step or a wait.
 */
package com.talritia.loong.glengine.ui.container;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvoria.loong.ShadowBitmapSurfaceView;
import com.talritia.loong.glengine.UiHost;
import com.talritia.loong.glengine.UiHost.Screen;
import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.glengine.ui.base.control.JGButton;
import com.talritia.loong.glengine.ui.base.control.JGPageControl;
import com.talritia.loong.graphics.sprite.JGSprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Consumer;

/** Containers in the UI layer of the director's scene, and the scroll containers in them. */
@RunWith(com.galvoria.loong.MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class JGUIContainerTest {
	/**
	 * Built again before each test, so no log entries or UI children carry over from one test to
	 * the next.
	 */
	private UiHost h;

	@Before
	public void start() {
		h = new UiHost();
	}

	@Test
	public void containerShowsClosesAndOpensAgainWithoutANewInit() {
		// A one-element array lets the init lambda hand the button it creates back to the test
		// body.
		JGButton[] b = new JGButton[1];
		Screen s = new Screen(c -> {
			b[0] = JGButton.create(UiHost.sprite(0xff0000ff, 100, 50), "");
			b[0].setPosition(100, 100);
			c.addChild(b[0]);
			b[0].setBtnListener(x -> h.log.add("pressed"));
		}, h.log);
		h.ui().addChild(s, 0, "a");
		// Adding the container does not show it at once; the later 0.3 s step is what makes
		// isUIShown true.
		assertFalse(s.isUIShown());
		UiHost.step(0.3f);
		assertTrue(s.isUIShown());
		// The container starts at the screen's corner, so its button is drawn where it was put.
		assertEquals(0x0000ff, h.pixel(60, 80));
		h.tap(b[0]);
		s.closeUI();
		// closeUI leaves the container attached to the UI layer; it is detached only by the step
		// that follows.
		assertSame(h.ui(), s.getParent());
		UiHost.step(0.3f);
		assertTrue(h.ui().getChildren().isEmpty());
		// Re-adding the same instance shows it again without running init a second time: the
		// expected log has one "init a" but two "shown a".
		h.ui().addChild(s, 0, "a");
		UiHost.step(0.3f);
		h.tap(b[0]);
		assertEquals(asList("init a", "shown a", "pressed", "closed a", "shown a", "pressed"), h.log);
	}

	@Test
	public void closedContainerIsNoLongerShown() {
		Screen s = h.open("a", c -> {
		});
		s.closeUI();
		UiHost.step(0.3f);
		assertFalse(s.isUIShown());
	}

	@Test
	public void containerWithViewScaleAnimationIsShownOnceAddedUntilClosed() {
		Screen s = new Screen(c -> {
		}, h.log);
		// With the view-scale animation on, both showing on add and hiding on closeUI take effect
		// with no step in between.
		s.setViewScaleAnimation(true);
		h.ui().addChild(s, 0, "a");
		assertTrue(s.isUIShown());
		s.closeUI();
		assertFalse(s.isUIShown());
	}

	/**
	 * An empty initUI is enough for create to build an instance.
	 */
	public static class Shop extends JGUIContainer {
		public void initUI() {
		}
	}

	/**
	 * A subclass with no members of its own checks that create keeps a separate instance for each
	 * exact class, rather than returning the Shop.
	 */
	public static class Bag extends Shop {
	}

	@Test
	public void createMakesOneInstanceOfEachClass() {
		Shop shop = JGUIContainer.create(Shop.class);
		Bag bag = JGUIContainer.create(Bag.class);
		assertSame(shop, JGUIContainer.create(Shop.class));
		assertSame(bag, JGUIContainer.create(Bag.class));
	}

	@Test
	public void layerHidesTheContainerBelowTheTopOneAndKeepsOneNodePerTag() {
		Consumer<Screen> none = c -> {
		};
		Screen a = h.open("a", none);
		Screen b = new Screen(none, h.log);
		h.ui().addChild(b, 0, "b");
		// The lower container stays visible and enabled until the step after another one is added
		// on top of it.
		assertTrue(a.isVisible() && a.isEnabled());
		UiHost.step(0.3f);
		assertFalse(a.isVisible() || a.isEnabled());
		Screen again = new Screen(none, h.log);
		h.ui().addChild(again, 0, "a");
		// A second node under a tag already in use is not added, so its parent stays null.
		assertNull(again.getParent());
		b.closeUI();
		UiHost.step(0.3f);
		assertTrue(a.isVisible() && a.isEnabled());
		// An empty tag stands for the class name.
		h.ui().addChild(new Screen(none, h.log), 0, "");
		h.ui().addChild(again, 0, "");
		assertNull(again.getParent());
		// Two children remain: "a" and the first Screen added under the empty tag. "b" was closed
		// and removed by the earlier step, and "again" was refused.
		assertEquals(2, h.ui().getChildren().size());
	}

	@Test
	public void scrollPanelIsDraggedWithinItsBounds() {
		JGScrollPanel[] p = new JGScrollPanel[1];
		h.open("a", c -> {
			// A 200 wide view over 500 wide content lets x scroll from 0 down to 200 - 500 = -300.
			p[0] = JGScrollPanel.create(200, 100);
			p[0].setPosition(0, 200);
			p[0].setMaxWH(500, 100);
			c.addChild(p[0]);
		});
		h.drag(150, 250, 50, 250);
		assertEquals(-100, p[0].getScrollPanelPosition().x, 0.01);
		// From -100, a drag of +200 would give +100, but it is held at 0.
		h.drag(50, 250, 250, 250);
		assertEquals(0, p[0].getScrollPanelPosition().x, 0.01);
		// A drag of -590 from 0 is held at the -300 limit.
		h.drag(190, 250, -400, 250);
		assertEquals(-300, p[0].getScrollPanelPosition().x, 0.01);
	}

	@Test
	public void tapAfterACancelledDragReachesTheButtonInAScrollPanelOrPageView() {
		JGButton[] b = new JGButton[2];
		for (int i = 0; i < 2; i++) {
			// A per-iteration copy of i, so each listener logs its own index.
			int n = i;
			b[i] = JGButton.create(UiHost.sprite(0xff0000ff, 50, 50), "");
			b[i].setPosition(100, 50);
			b[i].setBtnListener(x -> h.log.add("pressed " + n));
		}
		h.open("a", c -> {
			JGScrollPanel p = JGScrollPanel.create(200, 100);
			p.setPosition(0, 200);
			p.setMaxWH(500, 100);
			c.addChild(p);
			p.addChild(b[0]);
			JGScrollPageView v = JGScrollPageView.create(200, 100);
			v.setPosition(400, 300);
			c.addChild(v);
			JGPanel page = JGPanel.create(200, 100);
			page.addChild(b[1]);
			v.addPanel(page);
			// A second page gives the page view somewhere to swipe to.
			v.addPanel(JGPanel.create(200, 100));
		});
		// Drops the init and shown entries, so only the presses are compared at the end.
		h.log.clear();
		h.touch(ACTION_DOWN, 150, 250);
		h.touch(ACTION_MOVE, 100, 250);
		// The drag ends with ACTION_CANCEL instead of ACTION_UP. The next tap still has to press
		// b[0], so the cancel must leave the panel out of its drag.
		h.touch(ACTION_CANCEL, 100, 250);
		h.tap(b[0]);
		h.touch(ACTION_DOWN, 550, 350);
		h.touch(ACTION_MOVE, 500, 350);
		h.touch(ACTION_CANCEL, 500, 350);
		h.tap(b[1]);
		assertEquals(asList("pressed 0", "pressed 1"), h.log);
	}

	@Test
	public void scrollPageViewPagesOnSwipesAndScrollToWithItsPageControl() {
		JGScrollPageView[] v = new JGScrollPageView[1];
		h.open("a", c -> {
			v[0] = JGScrollPageView.create(200, 100);
			v[0].setPosition(400, 300);
			c.addChild(v[0]);
			addPages(v[0]);
			JGPageControl pc = JGPageControl.create(UiHost.sprite(0xff808080, 20, 20),
					UiHost.sprite(0xffffffff, 20, 20), 100, 20, 3, 0);
			pc.setPosition(300, 150);
			c.addChild(pc);
			// Linking the page control lets the test follow its white dot: at (300, 150) on page 1
			// and at (335, 150) after scrollTo(2).
			v[0].setPageControl(pc);
			// Logs each page change; waitForPage polls the log for these entries.
			v[0].setPageViewChangeListener((page, count) -> h.log.add("page " + page));
		});
		// A 100 px swipe to the left moves to page 1. waitForPage is needed because the snap
		// finishes on another thread.
		h.drag(550, 350, 450, 350);
		waitForPage(1);
		// Page 1 is green: i = 1 in addPages gives 0x80 << 8 = 0x008000.
		assertEquals(0x008000, h.pixel(500, 350));
		assertEquals(0xffffff, h.pixel(300, 150));
		h.drag(450, 350, 550, 350);
		waitForPage(0);
		assertEquals(0x000080, h.pixel(500, 350));
		// scrollTo is checked with no wait: the red page and the "page 2" log entry are already
		// there.
		v[0].scrollTo(2);
		assertEquals(0x800000, h.pixel(500, 350));
		assertEquals(0xffffff, h.pixel(335, 150));
		assertEquals(asList("init a", "shown a", "page 1", "page 0", "page 2"), h.log);
	}

	@Test
	public void verticalScrollPageViewPagesOnSwipes() {
		JGScrollPageView[] v = new JGScrollPageView[1];
		h.open("a", c -> {
			v[0] = JGScrollPageView.create(200, 100);
			// In the vertical direction, an upward swipe from y 380 to 320 moves to the next page,
			// and a downward swipe moves back.
			v[0].setScrollDir(JGUIWidget.JGUI_SCROLL_DIR_VERTICAL);
			v[0].setPosition(400, 300);
			c.addChild(v[0]);
			addPages(v[0]);
			v[0].setPageViewChangeListener((page, count) -> h.log.add("page " + page));
		});
		h.drag(500, 380, 500, 320);
		waitForPage(1);
		assertEquals(0x008000, h.pixel(500, 305));
		h.drag(500, 320, 500, 380);
		waitForPage(0);
		assertEquals(0x000080, h.pixel(500, 395));
		assertEquals(asList("init a", "shown a", "page 1", "page 0"), h.log);
	}

	/** Blue, green and red pages of 200x100. */
	private static void addPages(JGScrollPageView view) {
		for (int i = 0; i < 3; i++) {
			JGPanel page = JGPanel.create(200, 100);
			// 8 * i is computed first, then the shift, then the OR with the alpha: i = 0 gives
			// 0xff000080 (blue), 1 gives 0xff008000 (green), 2 gives 0xff800000 (red).
			JGSprite art = UiHost.sprite(0xff000000 | 0x80 << 8 * i, 200, 100);
			// Half of 200x100, so the art sits at the page's centre.
			art.setPosition(100, 50);
			page.addChild(art);
			view.addPanel(page);
		}
	}

	/** The page snaps into place on the schedule's thread. */
	private void waitForPage(int page) {
		// Polls at most 100 times, 30 ms apart, which is about 3 s. It returns quietly when the
		// time runs out, and the pixel checks that follow are what fail.
		for (int i = 0; i < 100 && !h.log.contains("page " + page); i++) {
			UiHost.sleep(30);
		}
	}
}
