/*
 * Builds and runs modal pop-ups: message boxes, module dialogs that count down and close
 * themselves, a loading spinner, and short toasts. Each dialog wraps a JGPanel inside a backing
 * panel, centred on an 800 by 480 area, and is handed to the JGDialogLayer singleton by open().
 * The container's lifecycle hooks lay out the panel, pick a touch listener by mode, enable closing
 * once shown, and on close detach the dialog and unregister its listener. The mode decides the
 * behaviour: DIALOG_DIALOG closes on outside taps, DIALOG_MODULE swallows touches and closes when
 * its timeout runs out, DIALOG_DIALOG_WITHBTN only swallows touches, and DIALOG_TOAST closes
 * through an action sequence. The toast methods share one static timestamp, so a toast asked for
 * too soon after the last one is dropped.
 */
package com.talritia.loong.glengine.ui.dialog;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.glengine.schedule.IScheduleTask;
import com.talritia.glengine.schedule.JGSchedule;
import com.talritia.glengine.schedule.JGScheduleTask;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.glengine.ui.base.control.JGImageView;
import com.talritia.loong.glengine.ui.container.JGPanel;
import com.talritia.loong.glengine.ui.container.JGUIContainer;
import com.talritia.loong.graphics.JGConstants;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.interval.JGActionDelay;
import com.talritia.loong.graphics.action.interval.JGActionMoveBy;
import com.talritia.loong.graphics.action.interval.JGActionRepeatForever;
import com.talritia.loong.graphics.action.interval.JGActionRotateBy;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.action.interval.JGActionSpawn;
import com.talritia.loong.graphics.action.interval.JGActionTransparentTo;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.layer.JGDialogLayer;
import com.talritia.loong.graphics.layer.JGLayer;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;

public class JGDialog extends JGUIContainer {

    private static final String JGDIALOG_ID = "#JGDialogLayer";

    public static void clearDialogs() {
        JGDialogLayer.inst().clearDialogs();
    }

    public static void clearDialogByTag(String dialogtag) {
        JGDialogLayer.inst().clearDialogByTag(dialogtag);
    }

    /**
     * 用于toast提示的时间戳
     */
    private static long lastToastTime = -1;
    /**
     * 显示模式
     */
    protected int mode = JGConstants.DIALOG_DIALOG;
    /**
     * 对话框尺寸
     */
    protected Point dialogSize;
    /**
     * 面板尺寸
     */
    protected Point panelSize;
    /**
     * 背景图
     */
    protected JGScale9Sprite background;
    /**
     * 按钮的背景图
     */
    protected JGScale9Sprite btnBg;
    /**
     * 显示的文字
     */
    protected String[] btnTexts;
    /**
     * 按钮绑定id
     */
    protected int[] btnIds;
    /**
     * 面板
     */
    protected JGPanel panel;
    /**
     * 面板容器
     */
    protected JGPanel backPanel;
    protected JGLayer layer;
    /**
     * 显示时长，单位：秒
     */
    protected float timeout = 30;
    /**
     * 计时任务
     */
    protected int timeoutTaskid = -1;
    protected int shownStatue = 0;
    /**
     * Set true by onUIShown and false by close(); together with canClose it decides whether a tap
     * outside the panel closes a DIALOG_DIALOG.
     */
    protected boolean shown = false;
    /**
     * Guards open() against handing the same dialog to the layer twice; close() clears it, so the
     * dialog can be opened again.
     */
    protected boolean opened = false;
    /**
     * onUIShown forces this to true, so a setCanClose(false) made before the dialog is shown is
     * overwritten; call it after showing to keep outside taps from closing.
     */
    protected boolean canClose = false;
    private boolean darkbackground = true;
    /**
     * Chooses the argument open() passes to the dialog layer lookup and the flag passed to
     * openDialog.
     */
    private boolean isSuperDialog = false;
    /**
     * 点击面板内部区域是否关闭对话框
     */
    private boolean isClickContentClose = false;
    /**
     * Remembered so onUIClosed can unregister the listener and broadcastPri can change its
     * priority; it stays null for modes that get no listener.
     */
    private JGTouchEventListener dialogListener;

    /**
     * Leaves panel and dialogSize null; initUI reads dialogSize, so a subclass must set both
     * before the dialog is shown.
     */
    protected JGDialog() {

    }

    /**
     * 构造对话框
     */
    public JGDialog(int mode, JGPanel panel) {

        this.mode = mode;

        this.panel = panel;
        PointF contentSize = panel.getContentSizeInPoint();
        // The float content size is cast down to ints, so a panel of 300.7 by 200.2 gives a dialog
        // size of 300 by 200.
        this.dialogSize = new Point((int) contentSize.x, (int) contentSize.y);
    }

    public JGDialog(int mode, String msg, JGScale9Sprite bg, int width,
                    int height, int fontcolor, int bgcolor) {
        // Width and height are raised to at least 80, so 50 becomes 80; this keeps the text wrap
        // width in createPanel at zero or more.
        width = width < 80 ? 80 : width;
        height = height < 80 ? 80 : height;
        this.dialogSize = new Point(width, height);

        this.mode = mode;
        // The background must be set before createPanel runs, because createPanel builds the panel
        // from it.
        this.background = bg;

        createPanel(msg, fontcolor, bgcolor);
    }

    public static JGDialog newModuleDialog(String msg, JGScale9Sprite bg,
                                           int width, int height, float timeout) {
        // White text on black, no dark background; the mode makes initEventListener start a
        // countdown from the given timeout.
        JGDialog dialog = new JGDialog(JGConstants.DIALOG_MODULE, msg, bg, width, height, 0xffffff, 0x000000);

        dialog.setTimeout(timeout);
        dialog.setDarkBackground(false);
        return dialog;
    }

    public static JGDialog openModuleDialog2(String msg, JGScale9Sprite bg,
                                             int width, int height, float timeout) {
        // Despite the name, this only builds the dialog; the caller must still call open().
        return newModuleDialog(msg, bg, width, height, timeout);
    }

    public static JGDialog openModuleDialog(String msg, JGScale9Sprite bg,
                                            int width, int height, float timeout) {
        JGDialog dialog = newModuleDialog(msg, bg, width, height, timeout);

        dialog.open();
        return dialog;
    }

    public static JGDialog newMsgDialog(String msg, JGScale9Sprite bg,
                                        int width, int height) {
        // DIALOG_DIALOG mode, so the dialog closes when the user taps outside its panel once it is
        // shown.
        JGDialog dialog = new JGDialog(JGConstants.DIALOG_DIALOG, msg, bg, width,
                height, 0xffffff, 0x000000);

        dialog.setDarkBackground(true);

        return dialog;
    }

    public static JGDialog openMsgDialog(String msg, JGScale9Sprite bg,
                                         int width, int height) {
        JGDialog dialog = newMsgDialog(msg, bg, width, height);
        dialog.open();

        return dialog;
    }

    /**
     * Builds but does not open the dialog. A spinner turns 360 degrees every 1.5 seconds above a
     * centred caption, and module mode closes the dialog when the timeout runs out.
     */
    public static JGDialog openLoadingTextDialog2(String msg, int width,
                                                  int height, int timeout) {
        JGPanel panel = JGPanel.create(width, height);

        /* 以下内容展现在对话框里 */
        JGSpriteFrame frame = JGSpriteFrame.createFromFile("ui/zairu_turn.png",
                false);
        JGSprite loadingTurn = JGSprite.create(frame);
        loadingTurn.setPosition(width / 2, 130);
        JGActionRepeatForever turnAction = new JGActionRepeatForever(
                new JGActionSequence(new JGActionRotateBy(1.5f, 360)));
        loadingTurn.runAction(turnAction);

        // A null message becomes an empty caption instead of being passed on.
        JGSpriteFrame captionFrame = JGSpriteFrame.create(msg == null ? "" : msg, 0xffffff,
                0x000000, 24);

        JGSprite caption = JGSprite.create(captionFrame);
        // With a centre anchor, the x position of width / 2 centres the caption horizontally in
        // the panel.
        caption.setAnchor(0.5f, 0.5f);
        caption.setPosition(width / 2, 190);

        panel.addChild(loadingTurn);
        panel.addChild(caption);

        JGDialog dialog = new JGDialog(JGConstants.DIALOG_MODULE, panel);
        dialog.setTimeout(timeout);
        dialog.setDarkBackground(true);

        return dialog;
    }

    /**
     * 打开toast
     */
    public static void openToastByTime(String msg, JGScale9Sprite bg,
                                       final float time) {
        // Throttle shared with openToast2: if the last toast was shown less than
        // DIALOG_SHOW_TOAST_DELAY milliseconds ago, the call returns without showing or queueing
        // anything.
        if (lastToastTime == -1
                || (System.currentTimeMillis() - lastToastTime) >= JGConstants.DIALOG_SHOW_TOAST_DELAY) {

            // Concatenating with an empty string turns a null message into the text "null" instead
            // of failing.
            JGSpriteFrame msgCache = JGSpriteFrame.create("" + msg, 0xffffff,
                    0x000000, 24);

            PointF p = new PointF(msgCache.getRect().width,
                    msgCache.getRect().height);

            // The text is measured in pixels, converted to points, then padded by 50 and 40; text
            // of 200 by 30 points gives a 250 by 70 panel with the text centred at (125, 35).
            p = ResolutionHelper.inst().pixelToPointF(p);

            p.x += 50;
            p.y += 40;

            JGPanel panel = JGPanel.create(bg, (int) p.x, (int) p.y);

            JGImageView view = JGImageView.create(JGSprite.create(msgCache));


            view.setPosition(p.x / 2, p.y / 2);

            panel.addChild(view);

            final JGDialog dialog = new JGDialog(JGConstants.DIALOG_TOAST, panel);
            dialog.setTimeout(0.5f + time);
            dialog.setDarkBackground(false);
            dialog.open();
            // After time seconds the callback closes the dialog; toast mode gets no touch listener
            // or countdown in initEventListener, so this sequence is what ends it.
            JGActionSequence seq = new JGActionSequence(new JGActionDelay(time),
                    new JGActionCallback(new IActionCallback() {
                        @Override
                        public void anctionCallback(JGNode target) {
                            dialog.close();

                        }
                    }));
            dialog.runAction(seq);

            // The stamp is taken only when a toast is actually shown, so the throttle window runs
            // from the last visible toast, not from rejected calls.
            lastToastTime = System.currentTimeMillis();
        }
    }

    public static void openToast(String msg, JGScale9Sprite bg){
        // Shows the toast for a default of 1.5 seconds.
        openToastByTime(msg,bg,1.5f);
    }


    /**
     * Same throttle and layout as openToastByTime, with a larger font and 50 by 50 padding. After
     * one second it fades out and moves up 200 at the same time over one second, then closes.
     */
    public static void openToast2(String msg, JGScale9Sprite bg) {
        if (lastToastTime == -1
                || (System.currentTimeMillis() - lastToastTime) >= JGConstants.DIALOG_SHOW_TOAST_DELAY) {

            final JGSpriteFrame msgCache = JGSpriteFrame.create(msg, 0xffffff,
                    0x000000, 30);

            PointF p = new PointF(msgCache.getRect().width,
                    msgCache.getRect().height);

            p = ResolutionHelper.inst().pixelToPointF(p);

            p.x += 50;
            p.y += 50;

            JGPanel panel = JGPanel.create(bg, (int) p.x, (int) p.y);

            JGImageView view = JGImageView.create(JGSprite.create(msgCache));
            view.setPosition(p.x / 2, p.y / 2);

            panel.addChild(view);


            final JGDialog dialog = new JGDialog(JGConstants.DIALOG_TOAST, panel);
            dialog.open();
            JGActionSequence seq = new JGActionSequence(new JGActionDelay(1f),
                    new JGActionSpawn(new JGActionTransparentTo(1.0f, 0),
                            new JGActionMoveBy(1f, new PointF(0f, -200f))), new JGActionCallback(new IActionCallback() {
                @Override
                public void anctionCallback(JGNode target) {
                    dialog.close();

                }
            }));
            dialog.runAction(seq);

            lastToastTime = System.currentTimeMillis();

        }
    }

    protected void createPanel(String msg, int fontcolor, int bgcolor) {

        // The panel takes the dialog size as a separate Point, so later changes to one do not move
        // the other.
        panelSize = new Point(dialogSize.x, dialogSize.y);

        panel = JGPanel.create(background, panelSize.x, panelSize.y);

        panel.setPosition(0, 0);

        // Text wraps at 80 less than the panel width; the constructor's minimum of 80 keeps this
        // from going negative.
        JGSpriteFrame msgFrame = JGSpriteFrame.create(msg, fontcolor, bgcolor,
                24, panelSize.x - 80);


        JGSprite sprite = JGSprite.create(msgFrame);
        JGImageView iv = JGImageView.create(sprite);
        // With buttons, the text is centred in the area above a 70-high strip: a height of 300
        // puts it at 115 instead of 150.
        int py = panelSize.y / 2;
        if (mode == JGConstants.DIALOG_DIALOG_WITHBTN) {
            py = (panelSize.y - 70) / 2;
        }
        iv.setPosition(panelSize.x / 2, py);
        panel.addChild(iv);




    }

    @Override
    public void initUI() {
        setDarkBackground(isDarkBackground());
        // The backing panel takes the dialog size and holds the content panel, so positioning it
        // moves the whole dialog.
        backPanel = JGPanel.create(dialogSize.x, dialogSize.y);
        this.addChild(backPanel);

        backPanel.addChild(panel);
        // Centres the dialog in an 800 by 480 area: a 400 by 200 dialog is placed at (200, 140).
        if (mode == JGConstants.DIALOG_TOAST) {
            backPanel.setPosition((800 - dialogSize.x) / 2,
                    (480 - dialogSize.y) / 2);
        } else {
            backPanel.setPosition((800 - dialogSize.x) / 2,
                    (480 - dialogSize.y) / 2);
        }


    }

    /**
     * Takes every began, moved and ended touch and swallows it, so nothing under the dialog
     * reacts; it never closes the dialog itself.
     */
    private JGTouchEventListener newModuleListener() {
        JGTouchEventListener listener = new JGTouchEventListener(this) {
            @Override
            public boolean onTouchMoved(MotionEvent event) {

                return true;
            }

            @Override
            public boolean onTouchEnded(MotionEvent event) {

                return true;
            }

            @Override
            public boolean onTouchCanceled(MotionEvent event) {

                return false;
            }

            @Override
            public boolean onTouchBegan(MotionEvent event) {

                return true;
            }
        };

        listener.setSwallowTouch(true);

        return listener;
    }

    private JGTouchEventListener newDialogListener() {
        JGTouchEventListener listener = new JGTouchEventListener(this) {
            @Override
            public boolean onTouchMoved(MotionEvent event) {

                return true;
            }

            @Override
            public boolean onTouchEnded(MotionEvent event) {
                // A tap that ends inside the backing panel either closes the dialog, when
                // isClickContentClose is set, or is consumed without closing. After that close,
                // shown is false, so the check below does not close it a second time.
                if (backPanel.getRealRect().containsPoint(event.getX(),
                        event.getY())) {
                    if (isClickContentClose) {
                        close();
                    } else {
                        return true;
                    }
                }
                // A tap outside the panel closes the dialog only after onUIShown has run and
                // canClose is still true.
                if (shown && canClose) {

                    close();
                }

                return true;
            }

            @Override
            public boolean onTouchCanceled(MotionEvent event) {

                return false;
            }

            @Override
            public boolean onTouchBegan(MotionEvent event) {

                return true;
            }
        };

        listener.setSwallowTouch(true);

        return listener;
    }

    @Override
    public JGTouchEventListener initEventListener() {
        JGTouchEventListener listener = null;

        switch (mode) {
            case JGConstants.DIALOG_DIALOG:
                listener = newDialogListener();
                break;

            case JGConstants.DIALOG_MODULE:
                listener = newModuleListener();
                // A timeout of zero or less is raised to 1, so the dialog lasts at least one tick.
                // A timeout of 2.5 drops to 1.5, 0.5 and then -0.5, so the dialog closes on the
                // third tick.
                if (timeout <= 0) {
                    timeout = 1;
                }
                // counts the timeout down once per second and closes the dialog when it runs out
                JGScheduleTask task = new JGScheduleTask(new IScheduleTask() {
                    @Override
                    public void execute() {
                        timeout -= 1;
                        if (timeout <= 0) {
                            // The repeating task is removed before closing so it cannot fire again
                            // on a closed dialog. close() marks it closed, so it can open again.
                            JGSchedule.inst().removeSchedule(timeoutTaskid);

                            close();
                        }
                    }
                }, true, 1);
                // The id is kept so close() can cancel the countdown when the dialog is closed
                // some other way.
                timeoutTaskid = JGSchedule.inst().schedule(task);
                break;

            case JGConstants.DIALOG_DIALOG_WITHBTN:
                // Touches are blocked but no countdown starts, so only an explicit close() ends
                // this dialog.
                listener = newModuleListener();
                break;
            default:
                break;
        }

        // Toasts and unknown modes skip this, so they register no listener and block no touches.
        if (listener != null) {
            JGEventDispatcher.inst().addTouchEventListener(listener);
            dialogListener = listener;
        }

        return null;
    }

    @Override
    public void onUIShown() {

        shown = true;
        shownStatue = 1;
        // From here on, outside taps may close a DIALOG_DIALOG unless setCanClose(false) is
        // called.
        canClose = true;
    }

    @Override
    public void onUIClosed() {
        // Detaching and unregistering here stops a closed dialog from drawing and from swallowing
        // touches meant for the screen below.
        JGDialogLayer.inst().removeChild(this);
        if (dialogListener != null) {
            JGEventDispatcher.inst().removeTouchEventListener(dialogListener);
        }
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    /**
     * 打开对话框
     */
    public void open() {
        if (this.opened == false) {
            this.opened = true;
            // Super dialogs pass a different value to the layer lookup than other dialogs, and the
            // flag is handed on to openDialog.
            JGDialogLayer.inst(isSuperDialog() ? 60000 : 10000).openDialog(this, isSuperDialog());
        }
    }

    /**
     * close() can be called more than once; shownStatue 2 marks closed, 1 shown, 0 never shown.
     * A countdown still running stops with it.
     */
    public void close() {
        this.opened = false;
        this.shown = false;
        this.shownStatue = 2;
        JGSchedule.inst().removeSchedule(timeoutTaskid);
        closeUI();
    }

    public boolean isClickContentClose() {
        return isClickContentClose;
    }

    public void setClickContentClose(boolean isClickContentClose) {
        this.isClickContentClose = isClickContentClose;
    }

    public float getTimeout() {
        return timeout;
    }

    public void setTimeout(float timeout) {
        this.timeout = timeout;
    }

    public boolean isDradbackground() {
        return darkbackground;
    }

    public void setDradbackground(boolean darkbackground) {
        this.darkbackground = darkbackground;
    }

    public boolean isSuperDialog() {
        return isSuperDialog;
    }

    public void setSuperDialog(boolean isSuperDialog) {
        this.isSuperDialog = isSuperDialog;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public int getShownStatue() {
        return shownStatue;
    }

    public void setShownStatue(int shownStatue) {
        this.shownStatue = shownStatue;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public void broadcastPri(int pri) {
        // The dialog's listener gets one less than the priority passed in, then the dispatcher
        // reorders its listeners so the new value takes effect.
        super.broadcastPri(pri);
        if (dialogListener != null) {
            dialogListener.setPri(pri - 1);
            JGEventDispatcher.inst().orderTouchListeners();
        }
    }
}
