/*
 * An empty class that declares no fields or methods.
 */
package com.talritia.loong.graphics.sprite;

public class JGSpriteFrameRecycleManager {
}
