/*
 * Tests drawing and node geometry on the Canvas path. setUp puts one centred JGLayer into a fresh
 * scene on the JGDirector, and draw() renders it through a MIDP Graphics into an 800x480 bitmap
 * that the tests read pixel by pixel. gl.enable selects the path, and some tests switch it on
 * briefly to read the CCAffineTransform of the GL path, then switch it off again so drawing stays
 * on the Canvas. The tests cover transformed parents, z order, clipping, removal by tag, touch
 * dispatch after a UI layer is removed, content size, clones and rotation units.
 */
package com.talritia.loong.graphics.director;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galvoria.loong.MidpRunner;
import com.gl.CCAffineTransform;
import com.gl.gl;
import com.talritia.glengine.GLEngineSwitchs;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.graphics.Color4B;
import com.talritia.loong.graphics.base.JGColorSprite;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.base.JGNodeCanvas;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.layer.JGColorLayer;
import com.talritia.loong.graphics.layer.JGLayer;
import com.talritia.loong.graphics.layer.JGUILayer;
import com.talritia.loong.graphics.scene.JGScene;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Scenes drawn on the Canvas path, as CanvasView draws them. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JGDirectorDrawSceneTest {
	/**
	 * Opaque ARGB values as getPixel returns them, though the sprites are given RGB colours.
	 */
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff;
	private Bitmap screen;
	private JGLayer layer;

	@Before
	public void setUp() {
		gl.enable = false;
		GLEngineSwitchs.drawFPS = false;
		ResolutionHelper.sharedResolutionHelper().init(new Point(800, 480));
		screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		JGScene scene = new JGScene();
		layer = new JGLayer();
		scene.addLayer(layer);
		// A centred layer covers the screen; its children are placed from its centre.
		layer.center();
		JGDirector.inst().setPainter(() -> { });
		JGDirector.inst().setScene(scene);
	}

	private void draw() {
		// Wraps a Canvas on the screen bitmap, so drawScene paints straight into it.
		Graphics g = new Graphics();
		g.UpdateCanvas(new Canvas(screen));
		JGDirector.inst().drawScene(g);
	}

	private static JGColorSprite sprite(int color, float w, float h, float x, float y, int z) {
		JGColorSprite s = new JGColorSprite(color, w, h);
		s.setPosition(x, y);
		s.setzOrder(z);
		return s;
	}

	@Test
	public void childrenOfAMovedScaledRotatedParentAndZOrder() {
		JGNode parent = new JGNode();
		// From the layer centre (400, 240) this puts the parent at screen (500, 200).
		parent.setPosition(100, -40);
		parent.setScale(0.5f);
		parent.setRotation(90);
		layer.addChild(parent);
		// Parent-local (x, y) lands at screen (500 - y/2, 200 + x/2): 90 degrees clockwise, half size.
		parent.addChild(JGColorLayer.create(new Color4B(0, 0, 255, 255)));
		// z 2 is drawn over the green sprite's z 1 even though red is added first.
		parent.addChild(sprite(0xff0000, 40, 20, 200, 0, 2));
		parent.addChild(sprite(0x00ff00, 40, 20, 220, 0, 1));
		draw();

		// The colour layer: parent-local -400..400 by -240..240.
		assertEquals(BLUE, screen.getPixel(381, 1));
		// Parent-local -400..400 by -240..240 maps to screen x 380..620 and y 0..400.
		assertEquals(BLUE, screen.getPixel(618, 398));
		assertEquals(0, screen.getPixel(378, 100));
		assertEquals(0, screen.getPixel(621, 100));
		assertEquals(0, screen.getPixel(500, 402));
		// The red sprite: 180..220 by -10..10, so screen 495..505 by 290..310, on top of the green
		// one (200..240) though added first.
		assertEquals(RED, screen.getPixel(500, 292));
		assertEquals(RED, screen.getPixel(500, 308));
		assertEquals(GREEN, screen.getPixel(500, 312));
		// (500, 288) lies above the red sprite, so only the colour layer shows there.
		assertEquals(BLUE, screen.getPixel(500, 288));
		assertEquals(BLUE, screen.getPixel(493, 300));
	}

	@Test
	public void childrenOfEqualZOrderKeepTheirOrderPastALowerOne() {
		layer.addChild(sprite(0xff0000, 20, 20, 0, 0, 0));
		// Same z as red and added later, so green covers the overlap at x 400..410. The blue
		// sprite with the lower z is drawn first, and this must not change the order of the two.
		layer.addChild(sprite(0x00ff00, 20, 20, 10, 0, 0));
		layer.addChild(sprite(0x0000ff, 20, 20, 100, 0, -1));
		draw();
		assertEquals(GREEN, screen.getPixel(405, 240));
	}

	@Test
	public void clippedNodeCutsItsChildAtItsRealRect() {
		JGNode clipper = new JGNode();
		clipper.setContentSize(new PointF(100, 60));
		// A 100x60 node centred at screen (300, 240) covers 250..350 by 210..270, which the red
		// child is cut to.
		clipper.setPosition(-100, 0);
		clipper.setClip(true);
		clipper.addChild(sprite(0xff0000, 300, 300, 0, 0, 0));
		layer.addChild(clipper);
		layer.addChild(sprite(0x00ff00, 20, 20, 200, 0, 0));
		draw();

		Rectangle r = clipper.getRealRect();
		assertEquals(250, r.x);
		assertEquals(210, r.y);
		assertEquals(RED, screen.getPixel(250, 210));
		assertEquals(RED, screen.getPixel(349, 269));
		assertEquals(0, screen.getPixel(249, 240));
		assertEquals(0, screen.getPixel(350, 240));
		assertEquals(0, screen.getPixel(300, 209));
		assertEquals(0, screen.getPixel(300, 270));
		// The clip ends with the node: a later sibling outside it is drawn.
		assertEquals(GREEN, screen.getPixel(600, 240));
		// The GL path places nodes at the same rect.
		gl.enable = true;
		r = clipper.getRealRect();
		// Switched off again at once so later draws and checks stay on the Canvas path.
		gl.enable = false;
		assertEquals(250, r.x);
		assertEquals(210, r.y);
	}

	@Test
	public void removeChildByTagRemovesAGrandchildFromItsParent() {
		JGNode parent = new JGNode();
		JGColorSprite grandchild = sprite(0xff0000, 20, 20, 0, 0, 0);
		grandchild.setTag("g");
		parent.addChild(grandchild);
		layer.addChild(parent);
		// Called on the layer, yet it finds and removes the grandchild from its own parent.
		layer.removeChildByTag("g");
		draw();
		assertTrue(parent.getChildren().isEmpty());
		assertEquals(0, screen.getPixel(400, 240));
	}

	@Test
	public void childrenStayInPlaceWhenTheirParentsAnchorMoves() {
		JGNode parent = new JGNode();
		JGNode child = sprite(0xff0000, 20, 20, 0, 0, 0);
		parent.addChild(child);
		layer.addChild(parent);
		draw();
		gl.enable = true;
		float tx = ((CCAffineTransform) child.nodeToParentTransform()).tx;
		gl.enable = false;
		// The child is placed from its parent's anchor, which the parent's own transform cancels.
		parent.setContentSize(new PointF(100, 100));
		screen.eraseColor(0);
		draw();
		assertEquals(RED, screen.getPixel(400, 240));
		assertEquals(0, screen.getPixel(355, 195));
		gl.enable = true;
		// The child's GL offset grew by 50, half of the parent's new width, which the parent's own
		// transform cancels on screen.
		assertEquals(tx + 50, ((CCAffineTransform) child.nodeToParentTransform()).tx, 0.01);
		gl.enable = false;
	}

	@Test
	public void aRemovedUiLayerNoLongerSwallowsTouches() {
		JGUILayer ui = new JGUILayer();
		JGDirector.inst().getCurrScene().addLayer(ui);
		ui.addChild(new JGNode()); // a UI is open
		// Removing it from the scene has to stop it from taking touches.
		JGDirector.inst().getCurrScene().removeChild(ui);
		boolean[] reached = { false };
		JGTouchEventListener below = new JGTouchEventListener(null) {
			public boolean onTouchBegan(MotionEvent e) { return reached[0] = true; }
			public boolean onTouchMoved(MotionEvent e) { return false; }
			public boolean onTouchEnded(MotionEvent e) { return false; }
			public boolean onTouchCanceled(MotionEvent e) { return false; }
		};
		JGEventDispatcher.inst().addTouchEventListener(below);
		JGEventDispatcher.inst().onTouchBegan(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Unregistered before the assert, so the shared dispatcher keeps no listener into later
		// tests.
		JGEventDispatcher.inst().removeTouchEventListener(below);
		assertTrue(reached[0]);
	}

	@Test
	public void childrenContentSizeSpansTheNodeAndItsChildren() {
		JGNode node = new JGNode();
		node.setPosition(100, 100);
		node.setContentSize(new PointF(10, 10));
		JGNode child = new JGNode();
		child.setPosition(20, 0);
		child.setContentSize(new PointF(10, 10));
		node.addChild(child);
		Rectangle r = node.getChildrenContentSize();
		// The node spans x 0..10 and the child x 20..30, so the span is 30 wide and 10 high.
		assertEquals(30, r.width);
		assertEquals(10, r.height);
	}

	@Test
	public void aCloneHasItsOwnTransformAndRealRect() {
		JGColorSprite original = sprite(0xff0000, 20, 20, 0, 0, 0);
		layer.addChild(original);
		Rectangle rect = original.getRealRect();
		int x = rect.x;
		JGNode copy = original.clone();
		copy.setPosition(100, 0);
		assertEquals(x + 100, copy.getRealRect().x);
		// The original's Rectangle keeps its x after the clone moves, so the clone has a separate
		// one.
		assertEquals(x, rect.x);

		gl.enable = true;
		CCAffineTransform t = (CCAffineTransform) original.nodeToParentTransform();
		float tx = t.tx;
		JGNode glCopy = original.clone();
		glCopy.setPosition(100, 0);
		float copyTx = ((CCAffineTransform) glCopy.nodeToParentTransform()).tx;
		gl.enable = false;
		// Moving the GL clone leaves the original's transform values as they were.
		assertEquals(tx, t.tx, 0);
		assertEquals(tx + 100, copyTx, 0.01);
	}

	@Test
	public void sceneAndNodeCanvasTurnByDegreesOnBothPaths() {
		for (JGNode node : new JGNode[] { new JGScene(), new JGNodeCanvas() }) {
			node.setRotation(90);
			float[] v = new float[9];
			((Matrix) node.nodeToParentTransform()).getValues(v);
			// At 90 degrees cos is 0 and sin is 1; a rotation of 90 radians would give a sine of
			// about 0.89, so the angle is taken in degrees on both paths.
			assertEquals(0, v[Matrix.MSCALE_X], 1e-5);
			assertEquals(1, v[Matrix.MSKEW_Y], 1e-5);
			gl.enable = true;
			CCAffineTransform t = (CCAffineTransform) node.nodeToParentTransform();
			gl.enable = false;
			assertEquals(0, t.a, 1e-5);
			assertEquals(1, t.b, 1e-5);
		}
	}
}
