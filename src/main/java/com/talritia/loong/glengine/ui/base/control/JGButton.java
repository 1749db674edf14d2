/*
 * A clickable widget that shows a normal node and a pressed node as children, draws its title
 * centred, and turns touch events into listener callbacks. The listener built in initEventListener
 * tracks one press. A touch that begins inside the clipped rectangle arms it, moving outside
 * cancels it, and ending inside fires the click, touch and long-touch release callbacks. A long
 * touch is detected by a delay action started when the touch begins, which reports only if the
 * button is still pressed when the delay ends. Pressing shrinks the scale and releasing plays the
 * restoreAni bounce. Disabling can gray both images with a shader, with the chosen text colours
 * kept in the temp fields so they can be restored.
 */
package com.talritia.loong.glengine.ui.base.control;

import android.graphics.Point;
import android.view.MotionEvent;

import com.gl.Shader;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.glengine.ui.base.control.event.JGButtonAniListener;
import com.talritia.loong.glengine.ui.base.control.event.JGButtonListener;
import com.talritia.loong.glengine.ui.base.control.event.JGLongTouchListener;
import com.talritia.loong.glengine.ui.base.control.event.JGTouchListener;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.interval.JGActionDelay;
import com.talritia.loong.graphics.action.interval.JGActionInterval;
import com.talritia.loong.graphics.action.interval.JGActionScaleTo;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.sprite.ISpriteEventHandler;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.galvoria.loong.common.FontUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class JGButton extends JGUIWidget
{
    /**
     * Child shown while pressed; it may be the same node as normal, in which case only the scale
     * changes on press.
     */
    JGNode pressed;

    JGNode normal;

    Font font = FontUtil.font;

    private boolean clickable = true;

    /**
     * When true, setEnabled(false) applies the gray shader and gray text colours; when false,
     * disabling leaves the appearance unchanged.
     */
    private boolean isGray = true;

    private JGButtonListener btnListener;

    private JGTouchListener touchListener;

    private JGLongTouchListener longTouchListener;

    private JGButtonAniListener aniListener;

    /**
     * Built only by the sprite constructors through createRestoreAni; the title-only constructors
     * leave it null, so releasing them plays no bounce.
     */
    private JGActionInterval restoreAni;

    boolean isPressed = false;

    /**
     * True only between a touch that began inside the button and its end, cancellation or move
     * outside; move and end events ignore touches that did not start here.
     */
    private boolean touchBegan = false;

    /**
     * Set while restoreAni is playing and cleared by its closing callback, so runRestoreAction can
     * cut off a bounce that is still running before restarting it.
     */
    private boolean actionRunning = false;

    /**
     * 是否开启按下缩放特效
     */
    private boolean openPressAni = true;

    /**
     * Set once a long touch has been reported, so the release that follows does not also fire
     * onPressed.
     */
    private boolean isTriggerLongTouch = false;

    /**
     * Delay passed to JGActionDelay before a held press counts as a long touch.
     */
    private float longTouchTime = 0.3f;

    private int ftColor = 0x000000;

    private int bgColor = 0xffffff;

    /**
     * The colours last set through setFtColor and setBgColor; graying overwrites ftColor and
     * bgColor, and these saved values are copied back when the button is enabled or ungrayed.
     */
    private int tempFtColor = 0x000000;

    private int tempBgColor = 0xffffff;

    @Deprecated
    private ISpriteEventHandler oldListener;

    public JGButton(JGScale9Sprite normal, JGScale9Sprite pressed, String title)
    {
        this.title = title;
        setBtnImages(normal, pressed);
        setPressed(false);
        createRestoreAni();
    }

    public JGButton(JGSprite normal, JGSprite pressed, String title)
    {
        this.title = title;
        setBtnImages(normal, pressed);
        setPressed(false);
        createRestoreAni();
    }

    /**
     * normal and pressed stay null here, so setPressed skips the visibility swap because both are
     * equal, and only the title is drawn.
     */
    public JGButton(String title)
    {
        this.title = title;
        setPressed(false);
    }

    public JGButton(String title, Point contentSize)
    {
        // The size goes through the resolution-adjusting setContentSize, unlike setBtnImages,
        // which copies the image size directly.
        setContentSize(contentSize);
        this.title = title;
        setPressed(false);
    }

    public static JGButton create(JGScale9Sprite sprite, String title)
    {
        // The same sprite serves for both states, so pressing only scales the button.
        return new JGButton(sprite, sprite, title);
    }

    public static JGButton create(JGSprite sprite, String title)
    {
        return new JGButton(sprite, sprite, title);
    }

    public static JGButton create(JGScale9Sprite normal, JGScale9Sprite pressed, String title)
    {
        return new JGButton(normal, pressed, title);
    }

    public static JGButton create(JGSprite normal, JGSprite pressed, String title)
    {
        return new JGButton(normal, pressed, title);
    }

    public static JGButton create(String title, Point contentSize)
    {
        return new JGButton(title, contentSize);
    }

    public void createRestoreAni()
    {
        // Runs as the last step of the sequence: it marks the bounce as finished and tells the
        // animation listener.
        IActionCallback callback = new IActionCallback()
        {

            @Override
            public void anctionCallback(JGNode target)
            {
                actionRunning = false;
                if (aniListener != null)
                    aniListener.onRestoreAniEnded(JGButton.this);
            }
        };
        // The bounce takes four scale steps of 0.1 each, to 1.2, back to 1, to 1.1, and back to 1,
        // before the callback fires.
        restoreAni = new JGActionSequence(new JGActionScaleTo(0.1f, 1.2f, 1.2f),
                new JGActionScaleTo(0.1f, 1f, 1f), new JGActionScaleTo(0.1f, 1.1f, 1.1f),
                new JGActionScaleTo(0.1f, 1f, 1f), new JGActionCallback(callback));
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public Font getFont()
    {
        return this.font;
    }

    public void setBtnImages(JGNode normal, JGNode pressed)
    {
        // Each new node is retained once per slot, so one node passed as both is retained twice;
        // the two releases below and in onRemove match this.
        normal.retain();
        pressed.retain();
        addChild(normal, -1);
        if (normal != pressed)
            addChild(pressed, -1);
        if (this.normal != null)
        {
            removeChild(this.normal);
            this.normal.release();
        }
        // When old normal and pressed were the same node it was removed once above; it is still
        // released for both of its retains.
        if (this.pressed != null)
        {
            if (this.normal != this.pressed)
                removeChild(this.pressed);
            this.pressed.release();
        }
        this.normal = normal;
        this.pressed = pressed;
        // The content size is copied unadjusted from the normal image, and the current pressed
        // state is then reapplied so the new images show the right visibility and scale.
        setContentSizeDirect(normal.getContentSize());
        setPressed(isPressed);
    }

    @Override
    public JGTouchEventListener initEventListener()
    {
        JGTouchEventListener listener = new JGTouchEventListener(this)
        {

            @Override
            public boolean onTouchMoved(MotionEvent event)
            {
                // Returning false leaves moves that did not start on this button, or that arrive
                // while it is unclickable, unhandled.
                if (!clickable || !touchBegan)
                    return false;
                // Moves and ends are tested against getRealRect, while the touch beginning is
                // tested against getClippedRect.
                Rectangle rect = getRealRect();
                Point p = new Point((int) event.getX(), (int) event.getY());
                if (rect.containsPoint(p))
                {
                    setPressed(true);
                }
                else
                {
                    // Leaving the button ends the press early: touchBegan is cleared, so the later
                    // end event is ignored and no click fires.
                    touchBegan = false;
                    setPressed(false);
                    runRestoreAction();
                    if (touchListener != null)
                        touchListener.ontTouched(false);
                    if (longTouchListener != null)
                    {
                        longTouchListener.onLongTouch(false);
                        isTriggerLongTouch = false;
                    }
                }
                return true;
            }

            @Override
            public boolean onTouchEnded(MotionEvent event)
            {
                if (!clickable || !touchBegan)
                    return false;
                Rectangle rect = getRealRect();
                Point p = new Point((int) event.getX(), (int) event.getY());
                // The press state is cleared before the position check, so a release outside the
                // button only resets it without any callbacks.
                touchBegan = false;
                setPressed(false);
                if (rect.containsPoint(p))
                {
                    runRestoreAction();
                    // The click is suppressed when a long touch has already been reported during
                    // this press; the deprecated handler below still fires either way.
                    if (!isTriggerLongTouch && btnListener != null)
                    {
                        btnListener.onPressed(JGButton.this);
                    }
                    if (touchListener != null)
                        touchListener.ontTouched(false);
                    if (longTouchListener != null)
                    {
                        longTouchListener.onLongTouch(false);
                        isTriggerLongTouch = false;
                    }
                    if (oldListener != null)
                        oldListener.onClick();
                }
                return true;
            }

            @Override
            public boolean onTouchCanceled(MotionEvent event)
            {
                // Cancellation resets the state without playing the bounce, does not check
                // clickable, and returns false.
                touchBegan = false;
                setPressed(false);
                if (touchListener != null)
                    touchListener.ontTouched(false);
                if (longTouchListener != null)
                {
                    longTouchListener.onLongTouch(false);
                    isTriggerLongTouch = false;
                }
                return false;
            }

            @Override
            public boolean onTouchBegan(MotionEvent event)
            {
                if(!clickable)
                    return false;
                Rectangle rect = getClippedRect();
                Point p = new Point((int) event.getX(), (int) event.getY());
                if (rect.containsPoint(p))
                {
                    touchBegan = true;
                    setPressed(true);
                    if (touchListener != null)
                        touchListener.ontTouched(true);
                    if (longTouchListener != null)
                    {
                        // Any earlier wait action is stopped so only one long-touch timer is
                        // pending at a time.
                        if (longTouchWaitAction != null)
                            longTouchWaitAction.stopAction();
                        longTouchWaitAction = new JGActionSequence(new JGActionDelay(longTouchTime),
                                new JGActionCallback(new IActionCallback()
                                {

                                    @Override
                                    public void anctionCallback(JGNode target)
                                    {
                                        // isPressed is read when the delay expires, so a touch
                                        // that has already moved out or been released reports no
                                        // long touch.
                                        if (isPressed)
                                        {
                                            longTouchListener.onLongTouch(true);
                                            isTriggerLongTouch = true;
                                        }
                                        longTouchWaitAction.stopAction();
                                    }
                                }));
                        runAction(longTouchWaitAction);
                    }
                }
                else
                {
                    return false;
                }
                return true;
            }
        };
        // The listener is marked as swallowing touches, takes its priority from the root container
        // rather than listenerPri, and takes its scene priority from the z-order.
        listener.setSwallowTouch(true);
        listener.setPri(getRootListenerPri());
        listener.setScenePri( getzOrder());
        return listener;
    }

    private JGAction longTouchWaitAction;

    protected void runRestoreAction()
    {
        // Does nothing for buttons without a bounce animation; this is the case for the title-only
        // constructors.
        if (restoreAni != null)
        {
            if (openPressAni)
            {
                // A bounce still running is cut off: the scale is reset to 1, the action is
                // removed, and its end is reported before the restart, so listeners always see an
                // end for each begin.
                if (actionRunning)
                {
                    setScale(1);
                    JGActionManager.sharedJGActionManager().removeAction(restoreAni);
                    if (aniListener != null)
                        aniListener.onRestoreAniEnded(this);
                    actionRunning = false;
                }
                runAction(restoreAni);
                if (aniListener != null)
                    aniListener.onRestoreAniBegan(this);
                actionRunning = true;
            }
            else
            {
                // With the press animation off, the bounce is discarded, so it will not play again
                // even if setOpenPressAni(true) is called later, unless createRestoreAni is called
                // again.
                restoreAni = null;
            }
        }
    }

    @Override
    public void onRemove()
    {
        // Drops the retains taken in setBtnImages; the fields still point at the released nodes.
        super.onRemove();
        if (normal != null)
            normal.release();
        if (pressed != null)
            pressed.release();
    }

    void setPressed(boolean isPressed)
    {
        this.isPressed = isPressed;
        // The 0.95 shrink applies only when the press animation is on; otherwise the scale is left
        // as it is.
        if (openPressAni)
        {
            if (isPressed)
            {
                setScale(0.95f);
            }
            else
            {
                setScale(1f);
            }
        }

        // Visibility is swapped only for two distinct images; this assumes both are non-null
        // whenever they differ.
        if (normal != pressed)
        {
            pressed.setVisible(isPressed);
            normal.setVisible(!isPressed);
        }
    }

    public JGButtonListener getBtnListener()
    {
        return btnListener;
    }

    public void setBtnListener(JGButtonListener btnListener)
    {
        this.btnListener = btnListener;
    }

    public void setTouchListener(JGTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    public void setLongTouchListener(JGLongTouchListener longTouchListener)
    {
        this.longTouchListener = longTouchListener;
    }

    /**
     * 设置旧式监听器，在点击时回调，仅用于保持与旧的按钮的兼容
     */
    @Deprecated
    public void setEventHandler(ISpriteEventHandler handler)
    {
        this.oldListener=handler;
    }

    /**
     * Forces an active press to end, for example when a dialog closes mid-touch; the bounce plays
     * only if the button was pressed.
     */
    public void restoreState()
    {
        touchBegan = false;
        if (isPressed)
            runRestoreAction();
        setPressed(false);
    }

    public void setAniListener(JGButtonAniListener aniListener)
    {
        this.aniListener = aniListener;
    }

    public boolean isClickable()
    {
        return clickable;
    }

    public void setClickable(boolean clickable)
    {
        this.clickable = clickable;
    }

    @Override
    public void draw(Graphics g)
    {
        // Only a non-empty title is drawn. It is centred in the content size, so a 120×40 button
        // draws at (60, 20) with the current foreground and background colours.
        if (title != null && !title.equals(""))
        {
            g.setFont(font);
            Point size = getContentSize();
            g.draw3DString(title, size.x >> 1, size.y >> 1, Graphics.VCENTER | Graphics.HCENTER,
                    ftColor, bgColor, 0);
        }
    }

    public int getFtColor()
    {
        return ftColor;
    }

    public void setFtColor(int ftColor)
    {
        this.ftColor = ftColor;
        this.tempFtColor = ftColor;
    }

    public int getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(int bgColor)
    {
        this.bgColor = bgColor;
        this.tempBgColor = bgColor;
    }

    public boolean getIsGray()
    {
        return this.isGray;
    }

    public void setIsGray(boolean isGray)
    {
        this.isGray = isGray;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Touch handling in this class checks clickable, not enabled, so this call changes only
        // the appearance. Enabling clears the shaders and restores the saved colours.
        super.setEnabled(enabled);
        if (enabled)
        {
            if (this.normal != null)
            {
                normal.setSelfShader(null);
            }
            if (this.pressed != null)
                pressed.setSelfShader(null);

            ftColor = tempFtColor;
            bgColor = tempBgColor;
        }
        else if (isGray)
        {
            if (this.normal != null)
                normal.setSelfShader(Shader.getExtendShader("gray"));
            if (this.pressed != null)
                pressed.setSelfShader(Shader.getExtendShader("gray"));

            ftColor = 0xc2c2c2;
            bgColor = 0x000000;
        }
    }

    public void setBtnImageGray(boolean isGray)
    {
        // Applies or removes the gray look regardless of the enabled state and the isGray flag.
        if (isGray)
        {
            if (this.normal != null)
                normal.setSelfShader(Shader.getExtendShader("gray"));
            if (this.pressed != null)
                pressed.setSelfShader(Shader.getExtendShader("gray"));

            ftColor = 0xc2c2c2;
            bgColor = 0x000000;
        }
        else
        {
            if (this.normal != null)
            {
                normal.setSelfShader(null);
            }
            if (this.pressed != null)
                pressed.setSelfShader(null);

            ftColor = tempFtColor;
            bgColor = tempBgColor;
        }
    }

    public boolean isOpenPressAni()
    {
        return openPressAni;
    }

    public void setOpenPressAni(boolean openPressAni)
    {
        // Takes effect at the next setPressed; turning the animation off also drops restoreAni at
        // the next runRestoreAction.
        this.openPressAni = openPressAni;
    }
}
