/*
 * Checks JGListPanel and JGTabPanel selection. A list puts its selection icon as a child of the
 * selected item, and the test covers selection by touch and by call, clearing it, and removing
 * items and re-indexing the rest. It also checks that the selection follows its item through
 * removals. Tabs switch their backgrounds by touch and by call. Tab backgrounds stay usable after
 * their container closes and reopens twice. Selection by touch and fireItemSelected report through
 * the list listener, and changeItemSel does not.
 */
package com.talritia.loong.glengine.ui.base.control;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvoria.loong.ShadowBitmapSurfaceView;
import com.talritia.loong.glengine.UiHost;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Lists and tabs of items in a container of the UI layer. */
@RunWith(com.galvoria.loong.MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class JGListPanelTest {
	private final UiHost h = new UiHost();

	@Test
	public void listItemsAreAddedSelectedByTouchOrCallAndRemoved() {
		// The icon marks the selected item by being its child, so the tests check selection
		// through getChildren.
		JGScale9Sprite icon = UiHost.box(0xffff0000, 100, 40);
		List<JGListItem> items = new ArrayList<>();
		// One-element arrays let the open lambda hand back what it creates.
		JGListPanel[] list = new JGListPanel[1];
		h.open("a", c -> {
			list[0] = JGListPanel.create(null, null, icon, 140, 200);
			list[0].setPosition(200, 20);
			c.addChild(list[0]);
			for (int i = 0; i < 4; i++) {
				items.add(new JGListItem(UiHost.box(0xff202020, 100, 40), UiHost.box(0xff404040, 100, 40)) {
					public void initUI() {
					}
				});
				list[0].addListItem(items.get(i));
			}
			list[0].setListListener(i -> h.log.add("item " + i));
		});
		// Tapping item 2 selects it and logs "item 2".
		h.tap(items.get(2));
		// Its release bounce, drawn raised above the others, leaves the list's order as it was.
		h.frame();
		// The step lets the release bounce finish before the selection is checked.
		UiHost.step(0.3f);
		assertEquals(2, list[0].getItemSelect());
		assertTrue(items.get(2).getChildren().contains(icon));
		// fireItemSelected logs "item 3". changeItemSel(0) then moves the icon to item 0 without
		// logging anything.
		list[0].fireItemSelected(3);
		list[0].changeItemSel(0);
		assertTrue(items.get(0).getChildren().contains(icon));
		assertFalse(items.get(3).getChildren().contains(icon));
		// Clearing sets the index to -1 and detaches the icon.
		list[0].clearItemSel();
		assertEquals(-1, list[0].getItemSelect());
		assertFalse(items.get(0).getChildren().contains(icon));
		// After a removal the items move up and answer to their new places.
		float y1 = items.get(1).getRealRect().y;
		// After item 1 is removed, item 2 takes its place on screen.
		list[0].removeListItem(1);
		assertEquals(y1, items.get(2).getRealRect().y, 0.5);
		// The old fourth item now sits at index 2, so tapping it selects and logs 2.
		h.tap(items.get(3));
		assertEquals(2, list[0].getItemSelect());
		assertTrue(items.get(3).getChildren().contains(icon));
		assertEquals(asList("init a", "shown a", "item 2", "item 3", "item 2"), h.log);
	}

	@Test
	public void selectionStaysWithItsItemWhenItOrAnItemBeforeItIsRemoved() {
		JGScale9Sprite icon = UiHost.box(0xffff0000, 100, 40);
		List<JGListItem> items = new ArrayList<>();
		// The list is never shown, so only its bookkeeping is checked here.
		JGListPanel list = JGListPanel.create(null, null, icon, 140, 200);
		for (int i = 0; i < 4; i++) {
			items.add(new JGListItem(UiHost.box(0xff202020, 100, 40), UiHost.box(0xff404040, 100, 40)) {
				public void initUI() {
				}
			});
			list.addListItem(items.get(i));
		}
		list.changeItemSel(3);
		// Removing an item before the selected one shifts the selection from 3 to 2, so it stays
		// with the same item.
		list.removeListItem(1);
		assertEquals(2, list.getItemSelect());
		list.changeItemSel(0);
		assertFalse(items.get(3).getChildren().contains(icon));
		// Removing the selected item itself leaves no selection and takes the icon off that item.
		list.removeListItem(0);
		assertEquals(-1, list.getItemSelect());
		assertFalse(items.get(0).getChildren().contains(icon));
	}

	@Test
	public void tabsSwitchByTouchAndByCall() {
		List<JGTabItem> tabs = new ArrayList<>();
		JGTabPanel[] panel = new JGTabPanel[1];
		h.open("a", c -> {
			panel[0] = JGTabPanel.create(300, 40);
			// Tabs of 100x40 at y = 200 cover 0..100, 100..200 and 200..300, and row 220 is their
			// middle.
			panel[0].setPosition(0, 200);
			c.addChild(panel[0]);
			for (int i = 0; i < 3; i++) {
				tabs.add(new JGTabItem(100, 40) {
					final JGNode normal = UiHost.sprite(0xff808080, 100, 40);
					final JGNode chosen = UiHost.sprite(0xffffffff, 100, 40);

					public JGNode getNormalBG() { return normal; }
					public JGNode getSelectBG() { return chosen; }
					public void initUI() {
					}
				});
				panel[0].addTabItem(tabs.get(i));
			}
			panel[0].setTabListener(i -> h.log.add("tab " + i));
		});
		// Before any touch, tab 0 shows its white background.
		assertEquals(0xffffff, h.pixel(50, 220));
		h.tap(tabs.get(2));
		assertEquals(0x808080, h.pixel(50, 220));
		assertEquals(0xffffff, h.pixel(250, 220));
		// setSelected reports to the listener, as the log's "tab 1" shows.
		panel[0].setSelected(1);
		assertEquals(0xffffff, h.pixel(150, 220));
		assertEquals(0x808080, h.pixel(250, 220));
		assertEquals(1, panel[0].getSelIndex());
		assertEquals(asList("init a", "shown a", "tab 2", "tab 1"), h.log);
	}

	@Test
	public void tabBackgroundsStayHeldWhenTheirContainerClosesTwice() {
		// The selected background is made outside the container, so it outlives each close and
		// reopen.
		JGNode chosen = UiHost.sprite(0xffffffff, 100, 40);
		UiHost.Screen s = h.open("a", c -> {
			JGTabPanel panel = JGTabPanel.create(300, 40);
			c.addChild(panel);
			panel.addTabItem(new JGTabItem(100, 40) {
				final JGNode normal = UiHost.sprite(0xff808080, 100, 40);

				public JGNode getNormalBG() { return normal; }
				public JGNode getSelectBG() { return chosen; }
				public void initUI() {
				}
			});
		});
		// Each round closes the container, lets its animation finish, and adds the same container
		// again.
		for (int i = 0; i < 2; i++) {
			s.closeUI();
			UiHost.step(0.3f);
			h.ui().addChild(s, 0, "a");
			UiHost.step(0.3f);
		}
		// The background must not be marked for release, and it must still be drawn white at tab
		// 0.
		assertFalse(chosen.needRelease());
		assertEquals(0xffffff, h.pixel(50, 20));
	}
}
