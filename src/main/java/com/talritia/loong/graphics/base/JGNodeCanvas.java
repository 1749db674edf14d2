/*
 * Node fixed at the origin whose transform to its parent is built from the anchor, the rotation
 * and the resolution-scaled position. gl.enable selects either a CCAffineTransform path or an
 * android Matrix path. Each path caches its result: the GL one rebuilds only while needTransform
 * is set, and the Matrix one only while transform is null. Its bounding rectangle comes from the
 * view size.
 */
package com.talritia.loong.graphics.base;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.gl.CCAffineTransform;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.data.Rectangle;

public class JGNodeCanvas extends JGNode {

    public JGNodeCanvas() {
        setPosition(new PointF(0, 0));
    }

    @Override
    public Object nodeToParentTransform() {

        // The return type is Object because callers receive a CCAffineTransform or a Matrix
        // depending on this flag.
        if (gl.enable) {
            if (needTransform) {
                // The flag is cleared first, so later calls return m_sTransform until something
                // sets needTransform again.
                needTransform = false;
                CCAffineTransform t = new CCAffineTransform();

                // Translate values
                PointF p = getAnchorInPixel();
                if (rotation > 0) {
                    CCAffineTransform.CCAffineTransformRotate(t, processRotation(rotation));
                }
                CCAffineTransform.CCAffineTransformTranslate(t, p.x, p.y);
                // The position is passed through ResolutionHelper so that it is in the same pixel
                // units as the anchor.
                PointF posi = ResolutionHelper.sharedResolutionHelper()
                        .transPointF(getPosition());
                CCAffineTransform.CCAffineTransformTranslate(t, posi.x, posi.y);
                m_sTransform = t;
            }
            return m_sTransform;
        } else {
            if (transform == null) {
                Matrix m = new Matrix();
                // Translate values
                PointF p = getAnchorInPixel();
                if (rotation > 0) {
                    // The Matrix path rotates about the anchor, unlike the GL path.
                    m.preRotate(rotation, p.x, p.y);
                }
                // Each pre-call multiplies on the right, so a point is moved by the position
                // first, then by the anchor, then rotated.
                m.preTranslate(p.x, p.y);
                PointF posi = ResolutionHelper.sharedResolutionHelper()
                        .transPointF(getPosition());
                m.preTranslate(posi.x, posi.y);
                transform = m;
            }
            return transform;
        }
    }

    @Override
    public Rectangle getRealRect() {
        Point viewSize = ResolutionHelper.sharedResolutionHelper()
                .getViewSize();
        // x and y are set to half the view size and width and height to the full view size; for
        // example, 800x480 gives (400, 240, 800, 480).
        return new Rectangle(viewSize.x / 2, viewSize.y / 2, viewSize.x,
                viewSize.y);
    }
}
