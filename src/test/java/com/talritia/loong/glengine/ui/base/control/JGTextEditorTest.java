/*
 * Checks JGTextEditor, which shows an Android EditText over its 100..300 x 80..120 area on a touch
 * and takes the text back when editing ends. Editing can end through the IME Done action, a touch
 * elsewhere, the back key, or showing the editor. The input validator may replace the text when
 * editing ends. Tests read the editor's text, the EditText's visibility and layout, the listener's
 * log, and the columns of white text drawn on screen. Posted view work only runs when a test idles
 * the main looper.
 */
package com.talritia.loong.glengine.ui.base.control;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.galvoria.loong.ShadowBitmapSurfaceView;
import com.galvoria.loong.common.FontUtil;
import com.talritia.loong.glengine.UiHost;
import com.talritia.loong.glengine.ui.base.control.event.JGTextEditorListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A text editor at 100..300 x 80..120 in a container of the UI layer. */
@RunWith(com.galvoria.loong.MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class JGTextEditorTest {
	private UiHost h;
	private JGTextEditor editor;

	@Before
	public void start() {
		h = new UiHost();
		h.open("a", c -> {
			// The editor starts with the text "abc" and draws its text in white.
			editor = new JGTextEditor(UiHost.box(0xff404040, 200, 40), UiHost.box(0xff606060, 200, 40), "abc", "",
					FontUtil.font, 0xffffff, 0);
			editor.setPosition(200, 100);
			c.addChild(editor);
		});
		h.log.clear();
		// Only onInputDone logs, so each log entry marks one end of editing.
		editor.setInputListener(new JGTextEditorListener() {
			public void onInputDone(String text) {
				h.log.add("done " + text);
			}

			public void onModifyText(String text) {
			}
		});
		// Accepts at most five letters.
		editor.setInputValider(in -> in.length() > 5 ? in.substring(0, 5) : null);
	}

	/**
	 * Taps the editor's centre and idles, so the posted work runs. The EditText must then sit in a
	 * wrapper inside the activity's main view, be visible, and hold the current text.
	 */
	private EditText openByTouch() {
		h.tap(200, 100);
		UiHost.idle();
		EditText e = editor.getEditText();
		assertSame(h.activity.getMainView(), ((View) e.getParent()).getParent());
		assertEquals(View.VISIBLE, e.getVisibility());
		assertEquals("abc", e.getText().toString());
		return e;
	}

	@Test
	public void touchOpensAnEditTextOverTheEditorAndTheConfirmedTextComesBack() {
		EditText e = openByTouch();
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) e.getLayoutParams();
		// The EditText is placed at x 105 and y 81, 190 wide and 40 high, within the editor's
		// 100..300 x 80..120 area.
		assertEquals(asList(105, 81, 190, 40), asList(p.x, p.y, p.width, p.height));
		e.setText("hello world");
		// Done hides the EditText and runs the validator, so "hello world" becomes "hello".
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		UiHost.idle();
		assertEquals(View.INVISIBLE, e.getVisibility());
		assertEquals("hello", editor.getText());
		assertEquals(asList("done hello"), h.log);
		// After removal, the editor no longer holds an EditText, and the main view is left with
		// its one other child.
		JGTextEditor.removeEditTexts();
		UiHost.idle();
		assertNull(editor.getEditText());
		assertEquals(1, h.activity.getMainView().getChildCount());
	}

	@Test
	public void touchElsewhereEndsTheEditingWithTheValidatedText() {
		EditText e = openByTouch();
		e.setText("abcdefgh");
		// The touch ends the editing at once, without idling, and the validator cuts the text to
		// five letters.
		h.tap(600, 400);
		assertEquals(View.INVISIBLE, e.getVisibility());
		assertEquals("abcde", editor.getText());
	}

	@Test
	public void backEndsTheEditingOnce() {
		EditText e = openByTouch();
		// Both the key down and the key up are sent, but the log must show only one "done".
		e.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		e.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		UiHost.idle();
		assertEquals(View.INVISIBLE, e.getVisibility());
		assertEquals(asList("done abc"), h.log);
	}

	@Test
	public void textSetAfterTheEditingEndedLeavesTheEditTextHidden() {
		EditText e = openByTouch();
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		UiHost.idle();
		// Setting the text updates the hidden EditText without showing it again.
		editor.setText("xyz");
		UiHost.idle();
		assertEquals(View.INVISIBLE, e.getVisibility());
		assertEquals("xyz", e.getText().toString());
	}

	@Test
	public void textReplacedByTheValidatorIsDrawn() {
		editor.setText("hello");
		int[] hello = textSpan();
		// setText bypasses the validator, so the longer text draws wider.
		editor.setText("hello world");
		assertTrue(textSpan()[1] > hello[1]);
		// Hiding or showing the editor ends an editing as Done does.
		editor.setVisible(true);
		UiHost.idle();
		assertEquals(asList("done hello"), h.log);
		assertArrayEquals(hello, textSpan());
	}

	@Test
	public void textReplacedByTheValidatorOnATouchElsewhereIsDrawn() {
		// Editing is opened and ended first, so the later touch elsewhere finds no open editing.
		openByTouch().onEditorAction(EditorInfo.IME_ACTION_DONE);
		UiHost.idle();
		editor.setText("hello");
		UiHost.idle();
		int[] hello = textSpan();
		editor.setText("hello world");
		UiHost.idle();
		assertTrue(textSpan()[1] > hello[1]);
		// The touch elsewhere still runs the validator, bringing the drawn text back to the width
		// of "hello".
		h.tap(600, 400);
		assertEquals("hello", editor.getText());
		assertArrayEquals(hello, textSpan());
	}

	@Test
	public void hintGivenLaterIsDrawnWhileTheTextIsEmpty() {
		editor.setText("");
		// While the text is empty, the hint is drawn in 0xf9f6d6, so pixels of that colour must
		// appear in the field.
		editor.setTipMsg("name");
		Bitmap s = h.frame();
		int n = 0;
		for (int x = 100; x < 300; x++) {
			for (int y = 80; y < 120; y++) {
				n += (s.getPixel(x, y) & 0xffffff) == 0xf9f6d6 ? 1 : 0;
			}
		}
		assertTrue(n > 10);
	}

	/** The first and last column of the field holding white text. */
	private int[] textSpan() {
		Bitmap s = h.frame();
		// The bounds start inverted so the first white pixel sets both of them.
		int l = 300, r = 100;
		for (int x = 100; x < 300; x++) {
			for (int y = 80; y < 120; y++) {
				if ((s.getPixel(x, y) & 0xffffff) == 0xffffff) {
					l = Math.min(l, x);
					r = Math.max(r, x);
				}
			}
		}
		return new int[] { l, r };
	}
}
