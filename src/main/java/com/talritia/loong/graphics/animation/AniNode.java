/*
 * Scene node that adds a per-node shadow flag to what it inherits from JGNode.
 */
package com.talritia.loong.graphics.animation;

import com.talritia.loong.graphics.base.JGNode;

public class AniNode extends JGNode {

    private static String shadowId = "aniNode_shadow_sprite";
    private boolean hasShadow = false;

    public boolean isHasShadow() {
        return hasShadow;
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }
}
