/*
 * A root node that fills the view and hosts layers: selfInit sizes it to the view and runs the
 * subclass hook init once, addLayer places layers as children, and onEnter and onExit forward to
 * each child layer, with onExit then removing all children. nodeToParentTransform builds its
 * placement from anchor, rotation and resolution-scaled position.
 */
package com.talritia.loong.graphics.scene;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.gl.CCAffineTransform;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.layer.JGLayer;

public class JGScene extends JGNode {

	private boolean inited = false;

	@Override
	public Object nodeToParentTransform()
	{


		if (gl.enable == true) {
			// The GL transform is rebuilt only while needTransform is set, and the flag is cleared
			// so later frames reuse m_sTransform.
			if (needTransform) {
				needTransform = false;
				CCAffineTransform t = new CCAffineTransform();
				PointF p = getAnchorInPixel();

				if (rotation>0) {
					CCAffineTransform.CCAffineTransformRotate(t, processRotation(rotation));
				}


				CCAffineTransform.CCAffineTransformTranslate(t, -p.x, -p.y);

				PointF posi = ResolutionHelper.sharedResolutionHelper().transPointF(getPosition());
				CCAffineTransform.CCAffineTransformTranslate(t, posi.x, posi.y);
				this.m_sTransform = t;
			}
			return this.m_sTransform;
		}else {
			// Without GL the Matrix is built once and reused as long as transform stays non-null.
			if (transform == null) {
				Matrix m = new Matrix();
				PointF p = getAnchorInPixel();

				if (rotation>0) {
					m.preRotate(rotation, p.x, p.y);
				}


				m.preTranslate(-p.x,-p.y);
				PointF posi = ResolutionHelper.sharedResolutionHelper().transPointF(getPosition());
				m.preTranslate(posi.x, posi.y);

				this.transform = m;

			}
			return this.transform;
		}
	}

	protected void init() {
	}

	public final void selfInit() {
		if (!inited) {
			Point contentSize = ResolutionHelper.sharedResolutionHelper()
					.getViewSize();
			setContentSize(contentSize);
			init();
		}
		// Set after the check so repeated calls neither resize nor call init again.
		inited = true;
	}

	public void addLayer(JGLayer layer) {
		addChild(layer);
	}

	public void addLayer(JGLayer layer, int zorder) {
		addChild(layer, zorder);
	}

	public void addLayer(JGLayer layer, int zorder, String tag) {
		addChild(layer, zorder, tag);
	}

	public boolean isInited() {
		return inited;
	}

	@Override
	public void onEnter() {
		
		for (JGNode node : getChildren()) {
			if (node instanceof JGLayer) {
				((JGLayer) node).onEnter();
			}
		}
	}

	public void onExit(){
		for (JGNode node : getChildren()) {
			if(node instanceof JGLayer){
				((JGLayer)node).onExit();
			}
		}
		// After exit the scene holds no layers, so entering again needs them added anew.
		removeAllChildren();
	}
}
