/*
 * Scene-graph node that holds position, scale, rotation, anchor, flip, alpha and z-order, and
 * draws itself and its children through one of two back ends chosen by gl.enable: an affine
 * transform pushed onto the GL matrix stack, or an android Matrix pre-concatenated onto the
 * Canvas. visit walks the tree each frame, sorting children by zOrder, then drawing negative-z
 * children, then draw, then the rest. Setters that move or resize a node null its cached Canvas
 * Matrix, set needTransform on the GL path, and drop cached rectangles down the subtree, so the
 * next visit or getRealRect rebuilds them. Children are offset from the parent's pixel anchor, so
 * anchor changes also invalidate the children's transforms. Actions go through a per-node action
 * manager, which addChild pushes into new subtrees when it differs from the shared instance.
 */
package com.talritia.loong.graphics.base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.gl.CCAffineTransform;
import com.gl.Shader;
import com.gl.TransformUtils;
import com.gl.gl;
import com.gl.kmMat4;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.galvoria.loong.common.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

public class JGNode extends JGObject implements Comparable<JGNode>, Cloneable {

	/**
	 * Starts as the shared JGActionManager instance; addChild copies a different manager down into
	 * each new child's subtree.
	 */
	protected JGActionManager actionManager = JGActionManager.inst();
	protected PointF position = new PointF(0, 0);
	protected PointF positionRet = null;
	protected boolean visible = true;
	protected PointF scale = new PointF(1, 1);
	protected float rotation = 0;
	protected int zOrder = 0;
	/**
	 * Set when a child is added or a child's zOrder changes; visit then re-sorts the children once
	 * and clears it.
	 */
	protected boolean childrenDirty = false;
	protected String tag = "";
	protected PointF contentSize = new PointF(0, 0);
	protected Point contentSizePoint = new Point(0, 0);
	/**
	 * Anchor as a fraction of contentSize, centred by default; anchorInPixel holds the derived
	 * pixel offset that the transforms actually use.
	 */
	protected PointF anchor = new PointF(0.5f, 0.5f);
	protected PointF anchorInPixel = new PointF(0, 0);
	protected int alpha = 255;
	protected boolean flipx = false;
	protected boolean flipy = false;
	protected JGNode parent = null;
	protected List<JGNode> children = new ArrayList<JGNode>();
	protected List<JGNodeListener> listeners = new ArrayList<JGNodeListener>();
	/**
	 * On the GL path this refers to the node's parentTransformCache once nodeToParentTransform has
	 * run, so the returned transform is rewritten in place on the next rebuild.
	 */
	protected CCAffineTransform m_sTransform = new CCAffineTransform();
	/**
	 * GL-path dirty flag; the Canvas path instead rebuilds whenever transform is null.
	 */
	protected boolean needTransform = true;
	protected Rectangle realRect = null;
	protected boolean clip = false;
	protected Shader selfShader = null;
	protected int[] blendFunc = null;
	protected int tagId;
	protected Object dataObject;

	/**
	 * Cached Canvas-path node-to-parent Matrix, null whenever it must be rebuilt.
	 */
	protected Matrix transform;

	private final static int POSITION_CACHE_MAX = 10000;
	/**
	 * Ring of PointF objects shared by every node and handed out by getPosition; a slot is reused
	 * after POSITION_CACHE_MAX further calls.
	 */
	private static PointF[] positionCache = new PointF[POSITION_CACHE_MAX];
	private static int positionCachePointer = 0;


	public JGNode() {
		// Four rectangle corners plus min and max scratch points for convertRectUsingMatrix.
		convertPoints = new PointF[6];
		for (int i = 0; i < 6; i++) {
			convertPoints[i] = new PointF(0, 0);
		}
	}

	@Override
	public JGNode clone() {
		JGNode node = null;
		try {
			node = (JGNode) super.clone();
			node.position = new PointF(position.x, position.y);
			node.scale = new PointF(scale.x, scale.y);
			node.contentSize = new PointF(contentSize.x, contentSize.y);
			node.contentSizePoint = new Point((int) contentSize.x, (int) contentSize.y);
			node.anchor = new PointF(anchor.x, anchor.y);
			node.anchorInPixel = new PointF(anchorInPixel.x, anchorInPixel.y);
			node.childrenDirty = true;
			node.children = new ArrayList<JGNode>();
			// Each child is deep-cloned and attached through addChild, which sets its parent to
			// the copy, retains it and calls onEnter.
			for (JGNode n : children) {
				JGNode newNode = n.clone();
				node.addChild(newNode);
			}
			// Listeners are not carried over; the copy starts with none.
			node.listeners = new ArrayList<JGNodeListener>();
			node.convertPoints = new PointF[6];
			for (int i = 0; i < 6; i++) {
				node.convertPoints[i] = new PointF(0, 0);
			}
			// Its own caches too, and its own transform built into them.
			node.affineTransformCache = new CCAffineTransform();
			node.parentTransformCache = new CCAffineTransform();
			node.transformCache = new PointF();
			node.transform4x4 = new kmMat4();
			node.matrixCache = new Rectangle(0, 0, 0, 0);
			node.realRect = null;
			node.transform = null;
			node.needTransform = true;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return node;
	}

	protected void refreshAnchorInPixel() {
		// With flipx the x offset is mirrored: contentSize.x 100 and anchor.x 0.2 give 20, or 80
		// when flipped. flipy leaves y unmirrored.
		anchorInPixel.x = contentSize.x * anchor.x;
		if (flipx) {
			anchorInPixel.x = contentSize.x * (1 - anchor.x);
		}
		anchorInPixel.y = contentSize.y * anchor.y;
		// Both back ends are invalidated, then the children's transforms and the subtree's
		// rectangles, because children are positioned from this anchor.
		transform = null;
		if (gl.enable) {
			needTransform = true;
		}
		clearChildrenTransform();
		clearRealRect();
	}

	/**
	 * Children are placed from this node's anchor, so their transforms are built again.
	 */
	private void clearChildrenTransform() {
		// Only direct children are reset; deeper nodes are placed from their own parents' anchors.
		for (int i = 0; i < children.size(); i++) {
			JGNode node = children.get(i);
			node.transform = null;
			node.needTransform = true;
		}
	}

	/**
	 * Bubble sort by compareTo that swaps only on a strictly smaller zOrder, so siblings with
	 * equal zOrder keep insertion order, e.g. [A:1, B:0, C:1] becomes [B, A, C].
	 */
	private void sortAllChildren() {

		if (childrenDirty) {
			synchronized (children) {
				int length = children.size();
				for (int i = 0; i < length; i++) {
					for (int j = 1; j < length - i; j++) {
						JGNode n = children.get(j - 1);
						JGNode n1 = children.get(j);
						if (n1.compareTo(n) < 0) {
							children.set(j - 1, n1);
							children.set(j, n);
						}
					}
				}
			}
			childrenDirty = false;
		}
	}

	public void addChild(JGNode node) {
		// Keeps the node's current zOrder and tag.
		addChild(node, node.zOrder, node.tag);
	}

	/**
	 * Detaches without release or onRemove, and leaves node.parent pointing here.
	 */
	public void removeChildNoNotify(JGNode node) {
		synchronized (children) {
			children.remove(node);
		}
	}

	public void removeChild(JGNode node) {
		synchronized (children) {
			// release and onRemove run only if the node was actually a child.
			if (children.remove(node)) {
				node.release();
				node.onRemove();
			}
		}
	}

	public void setAnchor(float anchorX, float anchorY) {
		// refreshAnchorInPixel then recomputes the pixel anchor and invalidates transforms here
		// and in the children.
		clearRealRect();
		anchor.x = anchorX;
		anchor.y = anchorY;
		refreshAnchorInPixel();
	}

	public void addChild(JGNode node, int zOrder) {
		addChild(node, zOrder, node.tag);
	}
	
	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setScale(float scalex, float scaley) {
		// Children's transforms are left alone because they depend on this node's anchor, not its
		// scale; the parent's scale reaches them through the GL or Canvas matrix stack during
		// visit.
		clearRealRect();
		scale.x = scalex;
		scale.y = scaley;
		fireScaleChanged();
		transform = null;
		if (gl.enable) {
			needTransform = true;
		}
	}

	/**
	 * The node is not removed from any previous parent. Its zOrder and tag are overwritten, this
	 * node's child order is marked for re-sorting, then the node is retained and notified through
	 * onEnter.
	 */
	public void addChild(JGNode node, int zOrder, String tag) {
		clearRealRect();
		node.zOrder = zOrder;
		node.tag = tag;
		node.parent = this;
		synchronized (children) {
			children.add(node);
		}
		// Only a non-default manager is pushed down, recursively through broadcastActionManager.
		if (actionManager != JGActionManager.inst()) {
			broadcastActionManager(node);
		}
		childrenDirty = true;
		node.retain();
		node.onEnter();
		
	}

	private void broadcastActionManager(JGNode node) {
		node.setActionManager(actionManager);
		for (int i = 0; i < node.getChildren().size(); i++) {
			JGNode sn = node.getChildren().get(i);
			broadcastActionManager(sn);
		}
	}

	public void removeAllChildren() {
		removeAllChildren(true);
	}

	/**
	 * 删除所有子节点，包括子节点的子节点
	 *
	 * @param includeSub
	 *            是否递归删除下一层的节点
	 */
	public void removeAllChildren(boolean includeSub) {
		// The children are copied out and the list cleared first, so recursion and callbacks see
		// an empty list. With includeSub false the nodes are only detached: no release, no
		// onRemove, and their parent fields are unchanged.
		synchronized (children) {
			JGNode[] nodes = new JGNode[children.size()];
			children.toArray(nodes);
			children.clear();
			for (JGNode node : nodes) {
				if (includeSub) {
					node.removeAllChildren();
					node.release();
					node.onRemove();
				}
			}
		}
	}

	public void setChildren(JGNode node) {
		synchronized (children) {
			// Existing children are fully removed and released, then the other node's children are
			// attached here; addChild sets their parent to this node but leaves them in node's
			// list too.
			removeAllChildren();
			for (JGNode n : node.getChildren()) {
				addChild(n);
			}
		}
	}

	@Override
	public int compareTo(JGNode another) {
		// Negative when this node has the lower zOrder, so lower zOrders sort first and draw
		// earlier.
		return this.zOrder - another.zOrder;
	}

	/**
	 * 大多数情况下由继承者覆写，此方法不会有任何实际上的操作。<br>
	 * 每个节点先绘制zOrder为负的子节点，再绘制自己，然后绘制其余子节点。
	 * 
	 * @param g
	 */
	public void draw(Graphics g) {

	}

	public void transform() {
		// Builds the node-to-parent affine transform, widens it to a 4x4 GL matrix and passes it
		// to kmMat4.kmGLMultMatrix; visit wraps this in glPushMatrix and glPopMatrix, so each
		// child's matrix stacks on its parent's.
		synchronized (this) {
			nodeToParentTransform();
			transform4x4.reset();
			TransformUtils.CGAffineToGL(m_sTransform, transform4x4.mat);
			kmMat4.kmGLMultMatrix(transform4x4);
		}
	}

	public void visit(Graphics g) {
		// The clip rectangle is saved before drawing and restored afterwards only when this node
		// clips.
		Rectangle clipBack = null;
		if (clip) {
			clipBack = g.getClipRectangle();
		}
		if (gl.enable) {
			
			if (visible) {
				Rectangle rect = null;
				// Only sprites are culled here, by testing their screen rectangle against the view
				// size; other visible nodes go on to draw and visit their children.
				if (this instanceof JGSprite || this instanceof JGScale9Sprite) {
					rect = getRealRect();
					Point viewSize = ResolutionHelper.inst().getViewSize();
					if(!rect.containsRect(0, 0, viewSize.x, viewSize.y, false) && rect.width > 0 && rect.height > 0) {
						return;
					}
				}
				gl.glPushMatrix();
				try {
					transform();
					if(clip) {
						if (rect == null) {
							rect = getRealRect();
						} 
						g.setClip(rect.x, rect.y, rect.width, rect.height);
					}
					int i = 0;
					// Alpha 0 skips both this node's draw and its whole subtree, though the matrix
					// is still pushed and popped.
					if(alpha > 0) {
						synchronized (children) {
							if (children != null && children.size() > 0) {
								sortAllChildren();
								// Children are sorted ascending, so the loop stops at the first
								// non-negative zOrder and i carries over to draw the rest after
								// this node.
								for (; i < children.size(); i++) {
									JGNode pNode = children.get(i);
									if (pNode.zOrder >= 0) {
										break;
									}
									pNode.visit(g);
								}
								draw(g);
								for (; i < children.size(); i++) {
									JGNode node = children.get(i);
									node.visit(g);
								}
							} else {
								draw(g);
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				gl.glPopMatrix();
				if(clip) {
					g.setClip(clipBack.x, clipBack.y, clipBack.width, clipBack.height);
				}
			}
		} else {
			if (visible) {
				Canvas canvas = g.getCanvas();
				canvas.save();
				// ctm keeps the incoming canvas matrix so it can be put back after the subtree,
				// alongside save and restore.
				Matrix ctm = new Matrix();
				canvas.getMatrix(ctm);
				Matrix matrix = canvas.getMatrix();
				// On this path nodeToParentTransform returns a Matrix; preConcat makes it act on
				// points before the parent's matrix does.
				Matrix trans = (Matrix) nodeToParentTransform();
				matrix.preConcat(trans);
				canvas.setMatrix(matrix);
				if(clip) {
					Rectangle rect = getRealRect();
					g.setClip(rect.x, rect.y, rect.width, rect.height);
				}
				// Paint alpha is set to this node's alpha, not multiplied by the parent's, and is
				// restored after the subtree.
				int oldAlpha = g.getPaint().getAlpha();
				g.getPaint().setAlpha(alpha);
				if(alpha > 0) {
					if (children.size() > 0) {
						sortAllChildren();
						int i = 0;
						for (; i < children.size(); i++) {
							JGNode node = children.get(i);
							if (node.zOrder >= 0) {
								break;
							}
							node.visit(g);
						}
						draw(g);
						for (; i < children.size(); i++) {
							JGNode node = children.get(i);
							node.visit(g);
						}
					} else {
						draw(g);
					}
				}
				canvas.setMatrix(ctm);
				g.getPaint().setAlpha(oldAlpha);
				canvas.restore();
				if(clip) {
					g.setClip(clipBack.x, clipBack.y, clipBack.width, clipBack.height);
				}
			} 
		}
	}

	/**
	 * Converts degrees to radians for the GL path; subclasses may override it to change how
	 * rotation is read.
	 */
	protected float processRotation(float rotation) {
		return TransformUtils.CC_DEGREES_TO_RADIANS(rotation);
	}

	/**
	 * Per-node scratch transforms reused on each call, so results of nodeToWorldTransform and the
	 * GL nodeToParentTransform are overwritten by the next call on the same node.
	 */
	private CCAffineTransform affineTransformCache = new CCAffineTransform();
	private PointF transformCache = new PointF();
	private CCAffineTransform parentTransformCache = new CCAffineTransform();

	private CCAffineTransform nodeToWorldTransform() {
		// Starts from a copy of this node's own transform, then concatenates each ancestor's in
		// turn from the nearest parent to the root, giving a node-to-world transform in pixels.
		affineTransformCache.copyFrom(toAffineTransform(nodeToParentTransform()));
		CCAffineTransform t = affineTransformCache;
		for (JGNode p = parent; p != null; p = p.parent) {
			CCAffineTransform parentTransform = toAffineTransform(p.nodeToParentTransform());
			CCAffineTransform.CCAffineTransformConcat(t, parentTransform);
		}
		return t;
	}

	/**
	 * nodeToParentTransform gives a CCAffineTransform on the GL path and a Matrix on the Canvas
	 * path; both come back as a CCAffineTransform.
	 */
	private static CCAffineTransform toAffineTransform(Object transform) {
		if (!(transform instanceof Matrix)) {
			return (CCAffineTransform) transform;
		}
		float[] v = new float[9];
		((Matrix) transform).getValues(v);
		CCAffineTransform t = new CCAffineTransform();
		CCAffineTransform.CCAffineTransformMake(t, v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
				v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
		return t;
	}

	/**
	 * 将节点坐标转换到父节点坐标系下
	 * 
	 * @return
	 */
	public Object nodeToParentTransform() {
		// Rebuilt only while needTransform is set; otherwise the cached m_sTransform is returned.
		if (gl.enable) {
			if (this.needTransform) {
				this.needTransform = false;
				float scalex = scale.x, scaley = scale.y;
				if(flipx) {
					scalex *= -1;
				}
				if(flipy) {
					scaley *= -1;
				}
				transformCache.x = position.x;
				transformCache.y = position.y;
				// Position is in points and is converted to pixels; the parent's pixel anchor is
				// the origin for its children.
				ResolutionHelper.sharedResolutionHelper().transPointToPixel(transformCache);
				float x = transformCache.x;
				float y = transformCache.y;
				PointF parentAnchor = null;
				if(parent != null) {
					parentAnchor = parent.getAnchorInPixel();
				}
				if (parentAnchor != null) {
					x += parentAnchor.x;
					y += parentAnchor.y;
				}
				PointF ownAnchor = getAnchorInPixel();
				float cx = 1, sx = 0, cy = 1, sy = 0;
				if (rotation != 0.0f) {
					float radiansX = processRotation(rotation);
					cx = TransformUtils.cosf(radiansX);
					sx = TransformUtils.sinf(radiansX);
					cy = cx;
					sy = sx;
				}

				boolean needsSkewMatrix = false;

				// optimization:
				// inline anchor point calculation if skew is not needed
				// Adjusted transform calculation for rotational skew
				if (!needsSkewMatrix && (ownAnchor.x != 0f || ownAnchor.y != 0f)) {
					x += -ownAnchor.x * cy * scalex + -sx * -ownAnchor.y * scaley;
					y += -ownAnchor.x * sy * scalex + -ownAnchor.y * cx * scaley;
				}

				// Build Transform Matrix
				CCAffineTransform t = parentTransformCache;
				// Flips enter this matrix as negated scale factors.
				CCAffineTransform.CCAffineTransformMake(t, cy * scalex, sy * scalex, -sx * scaley, cx * scaley, x, y);
				this.m_sTransform = t;
			}
			return m_sTransform;
		} else {
			// Built once and cached until a setter nulls transform.
			if (transform == null) {
				transform = new Matrix();
				PointF p = getAnchorInPixel();
				PointF parentAnchor = new PointF(0f, 0f);
				if (parent != null) {
					parentAnchor = parent.getAnchorInPixel();
				}
				// The Canvas path applies steps in this order: parent anchor offset, minus own
				// anchor, position, flip, rotation and scale, each of the last three about the anchor.
				// The preX calls make the last-added step act on points first.
				transform.preTranslate(parentAnchor.x, parentAnchor.y); // 用父节点的锚点设置偏移量
				transform.preTranslate(-p.x, -p.y); // 用自己的锚点偏移中心
				PointF posi = ResolutionHelper.sharedResolutionHelper().transPointF(position);
				transform.preTranslate(posi.x, posi.y); // 位置
				PointF p1 = new PointF(p.x, p.y);
				float fx = 1;
				float fy = 1;
				if(flipx) {
					fx = -1;
				}
				if(flipy) {
					fy = -1;
				}
				if (fx != 1 || fy != 1) {
					transform.preScale(fx, fy, p.x, p.y);
				}
				// setRotation stores angles from 0 to 360, so any nonzero angle set through it
				// passes this test.
				if (rotation > 0) {
					transform.preTranslate(p1.x, p1.y);
					transform.preRotate(rotation);
					transform.preTranslate(-p1.x, -p1.y);
				}
				if (scale.x != 1 || scale.y != 1) {
					transform.preScale(scale.x, scale.y, p1.x, p1.y);
				}
			}
			return transform;
		}
		
	}


	

	public JGAction runAction(JGAction action) {
		// The action is registered against this node in whichever manager the node holds now, and
		// is returned to the caller.
		actionManager.addAction(action, this);
		return action;
	}

	public void stopActions() {
		actionManager.removeAction(this);	
	}
	
	/**
	 * 获取子节点的位置
	 * @param nodeTag
	 * @return 
	 */
	public PointF getChildPosition(String nodeTag) {
		// Sums positions from the found node up to, but not including, this node, giving its
		// offset in this node's child space. Anchor offsets are not included, and an unknown tag
		// gives (0, 0).
		JGNode node =  findNodeByTag(nodeTag);
		PointF ret;
		if (node == null) {	
			ret = new PointF(0, 0);
		} else {
			ret = new PointF(node.position.x, node.position.y);
			while (node.parent != this) {
				node = node.parent;
				ret.x+=node.position.x;
				ret.y+=node.position.y;
			}
		}
		return ret;
		

	}

	public synchronized PointF getPosition() {
		// The slots are shared by all nodes, so they are taken under one lock for all.
		synchronized (positionCache) {
			if (positionCache[positionCachePointer] == null) {
				positionCache[positionCachePointer] = new PointF();
			}
			// The returned PointF is a shared slot, not the live position: writing to it does not
			// move the node, and it is overwritten after 10000 more calls from any node, so
			// callers should copy it if they keep it.
			PointF ret = positionCache[positionCachePointer];
			positionCachePointer++;
			if (positionCachePointer >= POSITION_CACHE_MAX) {
				positionCachePointer = 0;
			}
			ret.x = position.x;
			ret.y = position.y;
			return ret;
		}
	}

	public void setPosition(PointF position) {
		setPosition(position.x, position.y);
	}

	public void setPosition(float x, float y) {
		// Listeners get a copy of the new position before the caches are cleared.
		position.x = x;
		position.y = y;
		firePositionChanged();
		clearRealRect();
		transform = null;
		if (gl.enable) {
			needTransform = true;
		}
	}

	public void addPosition(float x, float y) {
		setPosition(position.x + x, position.y + y);
	}

	public void addPosition(PointF p) {
		addPosition(p.x, p.y);
	}

	public void checkPosition(PointF min, PointF max) {
		// A bound of -1 means no limit on that side. The min checks run first, so if min exceeds
		// max the max wins. p is the live position, clamped in place, and setPosition then
		// notifies and invalidates.
		PointF p = position;

		if ((p.x < min.x) && (min.x != -1))
			p.x = min.x;

		if ((p.y < min.y) && (min.y != -1))
			p.y = min.y;

		if ((p.x > max.x) && (max.x != -1))
			p.x = max.x;

		if ((p.y > max.y) && (max.y != -1))
			p.y = max.y;

		setPosition(p);
	}

	/**
	 * @return visible 是否显示
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param visible
	 *            是否显示
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return rotation 旋转
	 */
	public float getRotation() {
		return rotation;
	}

	/**
	 * 设置旋转角度
	 * 
	 * @param rotation
	 */
	public void setRotation(float rotation) {
		// Any angle is stored from 0 to 360, e.g. -90 and -450 as 270.
		this.rotation = (rotation % 360 + 360) % 360;
		clearRealRect();
		transform = null;
		if (gl.enable) {
			needTransform = true;
		}
			
	}

	public int getzOrder() {
		return zOrder;
	}

	public void setzOrder(int zOrder) {
		// A changed zOrder marks the parent for re-sorting on its next visit.
		if (this.zOrder != zOrder && parent != null) {
			parent.childrenDirty = true;
		}
		this.zOrder = zOrder;
	}


	public PointF getContentSizeF() {
		// Returns the live size object, not a copy.
		return contentSize;
	}

	public Point getContentSize() {
		// Returns one shared Point per node, with sizes truncated toward zero; a later call
		// overwrites it.
		contentSizePoint.x = (int) contentSize.x;
		contentSizePoint.y = (int) contentSize.y;
		return contentSizePoint;
	}

	public PointF getContentSizeInPoint() {
		return ResolutionHelper.inst().pixelToPointF(this.contentSize);
	}

	/**
	 * 以像素为单位设置尺寸
	 * 
	 * @param pointF
	 */
	public void setContentSize(PointF pointF) {
		// Copies the argument, so later changes to it don't affect the node.
		contentSize = new PointF(pointF.x, pointF.y);
		clearRealRect();
		refreshAnchorInPixel();
	}

	public void setContentSize(Point contentSize) {
		setContentSize(new PointF(contentSize));
	}

	/**
	 * 以点为单位设置尺寸
	 * 
	 * @param contentSize
	 */
	public void setContentSizeInPoint(PointF contentSize) {
		// Converted from points to pixels through ResolutionHelper.
		this.contentSize = ResolutionHelper.inst().transPointF(contentSize);
		clearRealRect();
		refreshAnchorInPixel();
	}

	public void setContentSizeInPoint(Point contentSize) {
		setContentSizeInPoint(new PointF(contentSize));
	}

	public PointF getAnchor() {
		return anchor;
	}

	public PointF getAnchorInPixel() {
		return anchorInPixel;
	}

	private void clearRealRect() {
		realRect = null;
		// Recurses through the whole subtree, since a node's screen rectangle depends on every
		// ancestor's transform.
		for (int i = 0; i < this.getChildren().size(); i++) {
			JGNode node = this.getChildren().get(i);
			node.clearRealRect();
		}
	}

	/**
	 * 直接以像素为单位设置锚点，这是真正设置的锚点
	 * 
	 * @param anchorInPixel
	 */
	public void setAnchorInPixel(PointF anchorInPixel) {
		// Stores the caller's PointF itself, so later setAnchor or flip calls write into that
		// object; anchor is not updated to match.
		this.anchorInPixel = anchorInPixel;
		clearRealRect();
		transform = null;
		if (gl.enable) {
			needTransform = true;
		}
		clearChildrenTransform();
	}

	public JGNode getParent() {
		return parent;
	}

	public void setParent(JGNode parent) {
		this.parent = parent;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public List<JGNode> getChildren() {
		return children;
	}

	public PointF getScale() {
		return new PointF(scale.x, scale.y);
	}
	
	/**
	 * Multiplies scales up to the root, e.g. own scale 2 under a parent at 0.5 gives 1.
	 */
	public PointF getWholeScale() {
		PointF ret = getScale();
		if(parent != null) {
			PointF pf = parent.getWholeScale();
			ret.x *= pf.x;
			ret.y *= pf.y;
		}
		return ret;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	
	public Rectangle getClippedRect() {
		// Own rectangle intersected with the nearest clipping ancestor's, or left unclipped when
		// no ancestor clips.
		Rectangle rect = getParentClippedRect();
		Rectangle realRect;
		if(rect == null) {
			realRect = this.getRealRect();
		} else {
			Rectangle ownRect = this.getRealRect();
			realRect = ownRect.intersectRect(rect);
		}
		return realRect;
	}
	private Rectangle getParentClippedRect() {
		return parent == null ? null : (
				parent.isClip() ? parent.getRealRect() : parent.getParentClippedRect()
				);
	}
	private PointF[] convertPoints = null;
	private kmMat4 transform4x4 = new kmMat4();
	private Rectangle matrixCache = new Rectangle(0, 0, 0, 0);
	/**
	 * 使用CCAffineTransform计算一个长方形的实际长宽和位置<br>
	 * 只计算0,0点做偏移之后的长宽和位置，使用的是像素单位。<br>
	 * 返回的结果也是像素单位。
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param matrix
	 * @return
	 */
	private Rectangle convertRectUsingMatrix(int x, int y, int w, int h, CCAffineTransform matrix) {
		// The result reuses matrixCache, so each call on this node overwrites the previous
		// rectangle.
		Rectangle r = matrixCache;
		r.x=0;
        r.y=0;
        r.width=0;
        r.height=0;

        PointF[] p = this.convertPoints;

        //Set coordinates of Rectangle to transform
        for(int i = 0; i < 4;i++)
        {
            // Corners in order: origin, +w, +h, +w+h.
            p[i].x = x;
            p[i].y = y;
        }
        p[1].x+=w;
        p[2].y+=h;
        p[3].x+=w;
        p[3].y+=h;

        //Apply transformation matrix
        for(int i =0; i< 4;i++)
        {
            matrix.transform(p[i]);
        }

		// p[4] and p[5] hold the running min and max of the transformed corners. With scale 2 and
		// translation (10, 10), a 100 by 50 rectangle at 0,0 gives corners from (10, 10) to (210,
		// 110), and the result is 10, 10, 200, 100.
		PointF min =p[4];
		PointF max =p[5];
		min.x=max.x=p[0].x;
        min.y=max.y=p[0].y;

        //Retrieve maximum and minimum coordinates on x and y
        for(int i=1;i<4;i++)
        {
            min.x=Math.min(min.x,p[i].x);
            min.y=Math.min(min.y,p[i].y);
            max.x=Math.max(max.x,p[i].x);
            max.y=Math.max(max.y,p[i].y);
        }
        //Initialize Rectangle to return
         r.x=(int)min.x;
         r.y=(int)min.y;
         r.width=(int) (max.x-min.x);
         r.height=(int) (max.y-min.y);

        return r;
	}
	
	private Rectangle convertRectUsingMatrix(Rectangle aRect, CCAffineTransform matrix) {
		return convertRectUsingMatrix(aRect.x, aRect.y, aRect.width, aRect.height, matrix);
	}

	/**
	 * 获取点单位的真实矩形
	 * @return
	 */
	public Rectangle getRealRectInPoint() {
		// The pixel rectangle from getRealRect is scaled down in place by the resolution scale and
		// returned.
		Rectangle rect = getRealRect();
		rect.x = (int) (rect.x / ResolutionHelper.inst().getScale().x);
		rect.y = (int) (rect.y / ResolutionHelper.inst().getScale().y);
		rect.width = (int) (rect.width / ResolutionHelper.inst().getScale().x);
		rect.height = (int) (rect.height / ResolutionHelper.inst().getScale().y);
		return rect;
	}

	/**
	 * 获取真实矩形
	 * 
	 * @return
	 */
	public Rectangle getRealRect() {
			// Recomputed on every call from the world transform of the node's content box at 0,0
			// in pixels; the returned object is this node's shared matrixCache.
			CCAffineTransform t = nodeToWorldTransform();
			Point size = getContentSize();
			Rectangle rect = convertRectUsingMatrix(0, 0, size.x, size.y, t);
			realRect = rect;

		return realRect;
	}

	/**
	 * 获取子节点所占区域的尺寸
	 * 
	 * @return the area in pixels, placed from this node's position in its parent
	 */
	public Rectangle getChildrenContentSize() {
		// The bounds start as this node's content box at its pixel position and grow to cover each
		// child's area, which is itself computed recursively.
		PointF p = ResolutionHelper.sharedResolutionHelper().transPointF(this.position);
		int x = (int) p.x;
		int y = (int) p.y;
		int w = (int) this.contentSize.x;
		int h = (int) this.contentSize.y;
		int r = x + w;
		int b = y + h;
		for (JGNode node : this.children) {
			Rectangle rect = node.getChildrenContentSize();
			// A child's rectangle is placed from this node's position.
			rect.x += (int) p.x;
			rect.y += (int) p.y;
			if (rect.x < x)
				x = rect.x;
			if (rect.y < y)
				y = rect.y;
			int rectr = rect.x + rect.width;
			if (rectr > r)
				r = rectr;
			int rectb = rect.y + rect.height;
			if (rectb > b)
				b = rectb;
		}
		w = r - x;
		h = b - y;
		return new Rectangle(x, y, w, h);
	}
	

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	

	public boolean isFlipx() {
		return flipx;
	}

	public void setFlipx(boolean flipx) {
		this.flipx = flipx;
		refreshAnchorInPixel();
	}

	public boolean isFlipy() {
		return flipy;
	}

	public void setFlipy(boolean flipy) {
		this.flipy = flipy;
		refreshAnchorInPixel();
	}

	/**
	 * 获取父节点的alpha值
	 */
	protected int getParentAlpha() {
		// Each level subtracts its ancestors' transparency, and this node's own alpha is not
		// included. A parent alpha 128 under a grandparent alpha 200 gives 128 - (255 - 200) = 73,
		// which then passes through Utils.range with 0 and 255.
		int result = 255;
		if (this.parent != null) {
			int parentAlpha = parent.getParentAlpha();
			int pa = parent.getAlpha();
			pa -= 255 - parentAlpha;
			result = Utils.range(0, 255, pa);
		}
		return result;
	}
	public static Rect createRect(int left, int top, int width, int height) {
		// Turns a width and height into the right and bottom edges that Android's Rect expects.
		return new Rect(left, top, left + width, top + height);
	}

	/**
	 * Hook called by addChild after the node is attached and retained.
	 */
	public void onEnter() {
	}

	/**
	 * 被移除时调用，可重写此方法接听被移除事件
	 */
	public void onRemove() {
		// Recurses through a snapshot of the children, so descendants are still notified if the
		// list changes during the calls.
		JGNode[] childNodes = new JGNode[this.getChildren().size()];
		this.getChildren().toArray(childNodes);
		for(int i = 0 ; i < childNodes.length; i++) {
			JGNode node = childNodes[i];
			node.onRemove();
		}
	}

	public boolean isClip() {
		return clip;
	}

	public void setClip(boolean clip) {
		this.clip = clip;
	}

	public void setBlendFunction(int blendSrc, int blendDest) {
		blendFunc = new int[]{blendSrc, blendDest};
	}
	
	public void clearBlendFunction() {
		blendFunc = null;
	}

	
	public void setSelfShader(Shader shader) {
		this.selfShader = shader;
	}
	public void clearSelfShader() {
		this.selfShader = null;
	}

	public int[] getParentBlendFunction() {
		// Nearest non-null blend function from this node up to the root, or null if none is set.
		return blendFunc != null ? blendFunc : (parent != null ? parent.getParentBlendFunction() : blendFunc);
	}
	
	public Shader getParentShader() {
		// Nearest non-null shader from this node up to the root, or null if none is set.
		return selfShader != null ? selfShader : (parent != null ? parent.getParentShader() : selfShader);
	}

	/**
	 * 根据tag查找子孙节点中的某一节点
	 * @param tag
	 * @return
	 */
	public JGNode findNodeByTag(String tag) {
		// Depth-first: each child is tested before its own subtree, and the first match in child
		// order wins, so a deeper match under an earlier child beats a shallower node later in the
		// list.
		JGNode found = null;
		for(int i = 0 ; i < children.size() ; i++) {
			JGNode node = children.get(i);
			if(node.getTag().equals(tag)) {
				found = node;
				break;
			} else {
				found = node.findNodeByTag(tag);
				if(found != null) {
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * 根据tagId查找子节点中的某一节点
	 * @param tagId
	 * @return
	 */
	public JGNode findNodeByTagId(int tagId) {
		// Same search as findNodeByTag but compares tagId; since an int field starts at 0,
		// searching for 0 matches any node never given a tagId.
		JGNode found = null;
		for(JGNode node : children) {
			if(node.getTagId() == tagId) {
				found = node;
				break;
			} else {
				found = node.findNodeByTagId(tagId);
				if(found != null) {
					break;
				}
			}
		}
		return found;
	}

	/**
	 * 根据tag删除子节点树中的某一节点
	 * @param tag
	 */
	public void removeChildByTag(String tag) {
		JGNode found = findNodeByTag(tag);
		if(found != null) {
			// Removes the found node from its own parent, which may be any descendant of this
			// node.
			found.getParent().removeChild(found);
		}
	}
	
	/**
	 * 判断此节点是否为空的
	 * @return
	 */
	public boolean isEmpty() {
		return children.isEmpty();
	}

	public Object getDataObject() {
		return dataObject;
	}

	public void setDataObject(Object dataObject) {
		this.dataObject = dataObject;
	}

	@Override
	public void doRelease() {
		// Runs the onRelease hook first, then releases each child.
		this.onRelease();
		for (JGNode node : children) {
			node.release();
		}
	}

	public void onRelease() {
		
	}
	
	protected void  firePositionChanged() {
		// Listeners receive a copy, so they cannot move the node by changing it.
		PointF p = new PointF(position.x, position.y);
		for(int i = 0 ; i < listeners.size(); i++) {
			JGNodeListener l = listeners.get(i);
			l.onPositionChanged(p);
		}
	}
	protected void fireScaleChanged() {
		for(int i = 0 ; i < listeners.size(); i++) {
			JGNodeListener l = listeners.get(i);
			// getScale builds a fresh copy for each listener.
			l.onScaleChanged(this.getScale());
		}
	}
	public void addNodeListener(JGNodeListener listener) {
		// A listener that is already registered is not added twice.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	public void removeNodeListener(JGNodeListener listener) {
		listeners.remove(listener);
	}
	
	public JGActionManager getActionManager() {
		return actionManager;
	}

	public void setActionManager(JGActionManager actionManager) {
		// Replaces only this node's manager; existing children keep theirs.
		this.actionManager = actionManager;
	}
	public void pauseMyActions() {
		// Pauses this node's actions in the manager it currently holds.
		actionManager.pauseWithTarget(this);
	}
	public void resumeMyActions() {
		actionManager.resumeWithTarget(this);
	}
}
