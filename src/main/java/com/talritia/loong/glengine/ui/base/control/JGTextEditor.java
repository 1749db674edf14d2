/*
 * A text box drawn with the engine's own graphics that, when tapped, lays a native Android
 * EditText over its on-screen rectangle and opens the soft keyboard. While that EditText is
 * visible and enabled, draw skips the engine text so the two never overlap. Touch handling tracks
 * a press: a press inside shrinks the box and shows the selected sprite, a release inside opens
 * the keyboard, and every release plays a bounce. Changes to the native view are posted to one
 * static Handler, so createHandler must run before any sendMsg. Ending an edit through IME Done,
 * Back or setVisible hides the keyboard, applies the validator, then notifies the listener and the
 * callback handler.
 */
package com.talritia.loong.glengine.ui.base.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talritia.glengine.GLEngineActivity;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.glengine.ui.base.control.event.JGTextEditorListener;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.interval.JGActionInterval;
import com.talritia.loong.graphics.action.interval.JGActionScaleTo;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;
import com.talritia.loong.graphics.stringdraw.StringDraw;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * UI控件：输入框
 */
public class JGTextEditor extends JGUIWidget {

    /**
     * Current content. The native view mirrors it back through onTextChanged, and each change sets
     * textCache to null so that it is rebuilt.
     */
    private String text;
    /**
     * Rendered form of text. It is null after any change and is rebuilt lazily by makeTextCache on
     * the next draw.
     */
    private StringDraw textCache;
    /**
     * Hint drawn in place of empty text.
     */
    private String tipMsg;
    private Font font;
    private int ftColor, bgColor;
    private StringDraw defaultCache;
    /**
     * Set only while a touch that began inside the rectangle is in progress. The moved and ended
     * handlers act only while it is set.
     */
    private boolean touchBegan = false;

    /**
     * True from the start of restoreAni until its final callback runs. runRestoreAction reads it
     * to stop a running bounce before starting it again.
     */
    private boolean actionRunning = false;
    private JGScale9Sprite normal;
    private JGScale9Sprite selected;
    private boolean isSelected = false;

    // 4: left, 1: center, 8: right
    private int textAlign = Graphics.HCENTER;

    /**
     * Applied when editing ends. A non-null return replaces text and a null return keeps it.
     */
    private JGTextEditorInputValider valider = null;
    /**
     * Editor whose keyboard opens when this one receives IME_MSG_NEXT.
     */
    private JGTextEditor next = null;

    // EditText------------------------------------
    boolean initEditText = false;
    /**
     * AbsoluteLayout that holds editText inside the activity's main FrameLayout. It is null until
     * initEditText runs and again after removeEditTextImpl.
     */
    private AbsoluteLayout editTextWrapper;
    private EditText editText;
    private boolean isEnglish = false;
    /**
     * On IME Done, callbackHandler receives an empty message whose what is this id.
     */
    private int callbackId;
    private Handler callbackHandler = null;

    /**
     * Listener that ends editing on a touch outside the box. It is registered only while the
     * keyboard is open.
     */
    private JGTouchEventListener lostFocusListener;
    private JGTextEditorListener inputListener;

    /**
     * A single reused bounce of four 0.1 s scale steps (1.2, 1.0, 1.1, 1.0), 0.4 s in total,
     * ending in a callback that clears actionRunning.
     */
    private JGActionInterval restoreAni;

    /**
     * The sprites are retained and added by setBgImages. defaultStr must not be null because
     * equals is called on it.
     */
    public JGTextEditor(JGScale9Sprite normalSprite, JGScale9Sprite selectedSprite, String text, String defaultStr,
            Font font, int ftColor, int bgColor) {
        this.setBgImages(normalSprite, selectedSprite);
        this.setAnchor(0.5f, 0.5f);
        setSelected(false);

        // The box takes its size from the normal sprite only. The selected sprite's size plays no
        // part.
        this.setContentSizeDirect(normal.getContentSize());
        restoreAni = new JGActionSequence(new JGActionScaleTo(0.1f, 1.2f, 1.2f), new JGActionScaleTo(0.1f, 1.0f, 1.0f),
                new JGActionScaleTo(0.1f, 1.1f, 1.1f), new JGActionScaleTo(0.1f, 1.0f, 1.0f),
                new JGActionCallback(new IActionCallback() {
                    @Override
                    public void anctionCallback(JGNode target) {
                        actionRunning = false;
                    }
                }));

        this.text = text;
        this.tipMsg = defaultStr;
        this.font = font;
        this.textCache = new StringDraw(text, -1, -1, font);
        // With an empty hint no defaultCache is built. draw only swaps to it when tipMsg is
        // non-empty, and setTipMsg builds it for a new hint.
        if (!defaultStr.equals("")) {
            this.defaultCache = new StringDraw(defaultStr, -1, -1, font);
        }
        this.ftColor = ftColor;
        this.bgColor = bgColor;
    }

    /**
     * Rebuilds the cache only when it is null. Text setters therefore just clear it, and the cost
     * falls on the next draw.
     */
    private StringDraw makeTextCache() {
        if (textCache == null) {
            textCache = new StringDraw(text, -1, -1, font);
        }
        return textCache;
    }

    @Override
    public void draw(Graphics g) {
        // Skipped while the native view is usable, so the typed text is shown once. Drawing
        // resumes as soon as removeEditText disables the view.
        if (editText == null || !editText.isEnabled() || editText.getVisibility() != View.VISIBLE) {
            if (this.font != null) {
                g.setFont(this.font);
            }
            int ftColor = this.ftColor;
            StringDraw textCache = makeTextCache();
            // if the text is empty,user the defaultText
            if (this.text.equals("") && !this.tipMsg.equals("")) {
                textCache = defaultCache;
                ftColor = 16381654;
            }
            int textWidth = textCache.getWidth();
            int x = getContentSize().x / 2;
            // Centres the text block vertically, then moves it down 4 px. Example: a content
            // height of 60 and a text height of 20 give 30 - 10 + 4 = 24.
            int y = getContentSize().y / 2 - textCache.getTotalHeight() / 2 + 4;

            // Example with width 200, text width 80 and scale 1: LEFT gives 5, RIGHT gives 200 -
            // 80 - 5 = 115, and HCENTER gives 60. Any other textAlign value keeps width / 2.
            if (textAlign == Graphics.LEFT) {
                x = (int) (5 * ResolutionHelper.inst().getScale().x);
            } else if (textAlign == Graphics.RIGHT) {
                x = this.getContentSize().x - textWidth - (int) (5 * ResolutionHelper.inst().getScale().x);
            } else if (textAlign == Graphics.HCENTER) {
                x = this.getContentSize().x / 2 - textWidth / 2;
            }

            // The clip is narrowed to the node's screen rectangle, inset by 5 scaled px on each
            // side, and intersected with the current clip so that long text is cut at the box
            // edge. The previous clip is put back after drawing.
            Rectangle clip = g.getClipRectangle();
            Rectangle nodeRect = getRealRect();
            nodeRect.x += 5 * ResolutionHelper.inst().getScale().x * getWholeScale().x;
            nodeRect.width -= 5 * ResolutionHelper.inst().getScale().x * 2.0f * getWholeScale().x;
            nodeRect = nodeRect.intersectRect(clip);
            g.setClip(nodeRect.x, nodeRect.y, nodeRect.width, nodeRect.height);
            textCache.draw3D(g, x, y, ftColor, bgColor);
            g.setClip(clip.x, clip.y, clip.width, clip.height);
        }
    }

    @Override
    public JGTouchEventListener initEventListener() {
        JGTouchEventListener listener = new JGTouchEventListener(this) {
            @Override
            public boolean onTouchMoved(MotionEvent event) {
                // Moving back inside selects again. Leaving the box deselects it and plays the
                // bounce once, because isSelected guards the second branch.
                boolean isTouched = false;
                Rectangle rect = getRealRect();
                Point pt = new Point((int) event.getX(), (int) event.getY());
                if (touchBegan) {
                    isTouched = true;
                    if (rect.containsPoint(pt)) {
                        setSelected(true);
                    } else if (isSelected) {
                        setSelected(false);
                        runRestoreAction();
                    }
                }
                // Returns true for every move of a gesture that began inside, even once it has
                // left the box.
                return isTouched;
            }

            @Override
            public boolean onTouchEnded(MotionEvent event) {
                boolean isTouched = false;
                if (touchBegan) {
                    isTouched = true;
                    Rectangle rect = getRealRect();
                    Point pt = new Point((int) event.getX(), (int) event.getY());
                    touchBegan = false;

                    setSelected(false);
                    if (rect.containsPoint(pt)) {
                        onClicked();
                    } else {
                        removeLostFocusListener();
                    }
                    setSelected(false);
                    runRestoreAction();
                }
                return isTouched;
            }

            @Override
            public boolean onTouchCanceled(MotionEvent event) {
                setSelected(false);
                removeLostFocusListener();
                if (touchBegan) {
                    runRestoreAction();
                }
                touchBegan = false;
                return false;
            }

            @Override
            public boolean onTouchBegan(MotionEvent event) {
                boolean isTouched = false;
                Rectangle rect = getRealRect();
                Point pt = new Point((int) event.getX(), (int) event.getY());
                if (rect.containsPoint(pt)) {
                    isTouched = true;
                    touchBegan = true;
                    setSelected(true);
                }
                return isTouched;
            }

        };
        // Swallowing keeps a claimed touch from reaching lower widgets. The scene priority follows
        // this node's z order.
        listener.setSwallowTouch(true);
        listener.setScenePri(getzOrder());
        listener.setPri(getRootListenerPri());
        return listener;
    }

    /**
     * If a bounce is still running, the scale is reset and the action is removed first, so the one
     * shared restoreAni never runs twice at once.
     */
    protected void runRestoreAction() {

        if (actionRunning) {
            this.setScale(1.0f);
            JGActionManager.sharedJGActionManager().removeAction(restoreAni);
            actionRunning = false;
        }
        runAction(restoreAni);
        actionRunning = true;
    }

    /**
     * The new sprites are retained and added before the old ones are released. This way passing
     * the same sprites again does not free them. When normal and selected are one object it is
     * added and removed only once, and released for both of its retains.
     */
    public void setBgImages(JGScale9Sprite normalSprite, JGScale9Sprite selectedSprite) {
        normalSprite.retain();
        selectedSprite.retain();
        this.addChild(normalSprite, -1);
        if (normalSprite != selectedSprite) {
            this.addChild(selectedSprite, -1);
        }
        if (normal != null) {
            this.removeChild(normal);
            normal.release();
        }
        if (selected != null) {
            if (normal != selected) {
                this.removeChild(selected);
            }
            selected.release();
        }
        this.normal = normalSprite;
        this.selected = selectedSprite;
        setSelected(this.isSelected);
    }

    /**
     * Pressing scales the box to 0.95. When normal and selected are the same sprite, no visibility
     * swap is made, and the scale alone shows the state.
     */
    void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected) {
            setScale(0.95f);
        } else {
            setScale(1.0f);
        }
        if (normal != selected) {
            selected.setVisible(isSelected);
            normal.setVisible(!isSelected);
        }
    }

    /**
     * Builds the native view with a transparent background, white text, the engine font's typeface
     * and pixel size, and a Done action. The initEditText flag is true during setup so that
     * safeSetText's change does not echo back into text or fire onModifyText. The view starts
     * hidden and disabled, and addToMainView positions and attaches it.
     */
    public void initEditText() {
        initEditText = true;
        this.editTextWrapper = new AbsoluteLayout(GLEngineActivity.instance);
        this.editText = new MyEditText(GLEngineActivity.instance);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.WHITE);
        editText.setTypeface(font.getTypeface());
        editText.setPadding(2, 0, 0, 0);// 由于xy轴偏差，可能需要加padding

        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize());
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done is forwarded as IME_MSG_DONE. Returning false lets TextView carry on with
                // its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMsg(IME_MSG_DONE, null);
                } else {
                    Log.d("input", "on action:" + actionId + " keyevent:" + event.toString());
                }

                return false;
            }

        });
        editTextWrapper.addView(editText);

        safeSetText(text);
        editText.setVisibility(View.INVISIBLE);
        editText.setEnabled(false);
        addToMainView();
        initEditText = false;
    }

    public EditText getEditText() {
        return this.editText;
    }

    /**
     * Hides the keyboard, then hides and disables the view while leaving it attached, so
     * showSoftKeyboard can reuse it through relayout instead of rebuilding it.
     */
    private void removeEditText() {
        if (editTextWrapper != null) {
            InputMethodManager imm = (InputMethodManager) (GLEngineActivity.instance
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            FrameLayout mainView = ((FrameLayout) GLEngineActivity.instance.getMainView());
            // The main view is the lock shared with removeEditTextImpl.
            synchronized (mainView) {
                editText.setVisibility(View.INVISIBLE);
                editText.setEnabled(false);
            }
        }
    }

    private void removeEditTextAsync() {
        sendMsg(IME_MSG_RMV, null);
    }

    /**
     * Detaches the wrapper, drops both view references, takes this editor off the static list and
     * unregisters the lost-focus listener. The next showSoftKeyboard then rebuilds through
     * initEditText.
     */
    private void removeEditTextImpl() {
        if (editTextWrapper != null) {
            InputMethodManager imm = (InputMethodManager) (GLEngineActivity.instance
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            FrameLayout mainView = ((FrameLayout) GLEngineActivity.instance.getMainView());
            synchronized (mainView) {
                mainView.removeView(editTextWrapper);
                editText = null;
                editTextWrapper = null;
            }
            JGTextEditor.removeTextField(this);
            removeLostFocusListener();
        }
    }

    /**
     * Posts the removal only when a native view exists. The actual removal runs later on the
     * handler.
     */
    private void clearEditText() {
        if (editTextWrapper != null) {
            removeEditTextAsync();
        }
    }

    private void setNextAction() {
    }

    /**
     * Must run after _layout, which resets the input type to TYPE_CLASS_TEXT. showSoftKeyboard
     * calls relayout first for this reason.
     */
    private void setEnglishKeyboard() {
        if (isEnglish) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Creates the native view on first use, positions it on the box's current rectangle, makes it
     * visible and enabled, and focuses it before asking for the keyboard. The ResultReceiver only
     * logs.
     */
    public void showSoftKeyboard() {
        if (editText == null)
            initEditText();
        Log.d("input", "TextField:" + this.getTag());
        ResultReceiver resultReceiver = new ResultReceiver(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d("input", msg.toString());
            }

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                Log.d("input", msg.toString());
            }
        });
        relayout();
        editText.requestFocus();

        setEnglishKeyboard();
        InputMethodManager imm = (InputMethodManager) (GLEngineActivity.instance
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(editText, 0, resultReceiver);

        // Reloads text into the view, with the caret at the end. This also brings back any
        // replacement the validator set on an earlier Done.
        editText.setText(text);
        if (editText.getText().toString().length() > 0) {
            editText.setSelection(editText.getText().toString().length());
        } else {
            editText.setSelection(0);
        }

        // Registered on every open, which replaces any earlier one.
        addLostFocusListener();
    }

    /**
     * A null text becomes "" and the caret goes to the end. Before the view exists it does
     * nothing. Because initEditText is false outside setup, the change also reaches onTextChanged.
     */
    public void safeSetText(String aText) {
        if (aText == null)
            aText = "";
        if (editText != null) {
            editText.setText(aText);
            if (aText.length() > 0) {
                editText.setSelection(aText.length());
            }
        }
    }

    /**
     * Message codes for the shared handler. IME_MSG_CANCEL and any unknown code only hide the
     * view.
     */
    public final static int IME_MSG_DONE = 0;
    public final static int IME_MSG_CANCEL = 1;
    public final static int IME_MSG_NEXT = 2;
    public final static int IME_MSG_RMV = 3;
    public final static int IME_MSG_TEXT = 4;
    public final static int IME_MSG_ADD_TO_MAINVIEW = 5;

    /**
     * Shared by every editor and null until createHandler runs. The no-argument Handler
     * constructor binds it to the looper of the thread that calls createHandler.
     */
    static Handler softKeyboardHandler = null;
    /**
     * Editors attached to the main view. Access is guarded by locking the list. ArrayList.remove
     * drops only the first match.
     */
    private static List<JGTextEditor> textFields = new ArrayList<JGTextEditor>();

    public static void createHandler() {
        softKeyboardHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages without an editor in obj are ignored.
                if (msg.obj != null) {
                    JGTextEditor textField = (JGTextEditor) msg.obj;
                    super.handleMessage(msg);
                    // Example: a validator returning null keeps "abc", while one returning "ab"
                    // stores "ab" and clears the cache. Listener exceptions are swallowed so that
                    // the callback handler is still notified.
                    if (msg.what == IME_MSG_DONE) {
                        textField.removeEditText();
                        if (textField.valider != null) {
                            final String replacement = textField.valider.valid(textField.text);
                            if (replacement != null) {
                                textField.text = replacement;
                                textField.textCache = null;
                            }
                        }
                        if (textField.inputListener != null) {
                            try {
                                textField.inputListener.onInputDone(textField.text);
                            } catch (Exception ex) {
                            }
                        }

                        if (textField.callbackHandler != null) {
                            textField.callbackHandler.sendEmptyMessage(textField.callbackId);
                        }

                    } else if (msg.what == IME_MSG_NEXT) {
                        // The next editor's keyboard opens before this editor's view is hidden.
                        if (null != textField.next) {
                            textField.next.showSoftKeyboard();
                        }
                        textField.removeEditText();
                    } else if (msg.what == IME_MSG_RMV) {
                        textField.removeEditTextImpl();
                    } else if (msg.what == IME_MSG_TEXT) {
                        final Bundle data = msg.getData();
                        final String text = data.getString("text");
                        textField.safeSetText(text);
                        // Placed again but left hidden if the editing has ended.
                        textField._layout();
                    } else if (msg.what == IME_MSG_ADD_TO_MAINVIEW) {
                        textField.addToMainView();
                    } else {
                        textField.removeEditText();
                    }
                }
            }
        };
    }

    /**
     * Puts this editor in obj. When a Message is supplied, its own what is kept and msgWhat is
     * ignored. The handler processes posts in order.
     */
    public void sendMsg(int msgWhat, Message msg) {
        if (msg == null) {
            msg = new Message();
            msg.what = msgWhat;
            msg.obj = this;
            softKeyboardHandler.sendMessage(msg);
        } else {
            msg.obj = this;
            softKeyboardHandler.sendMessage(msg);
        }
    }

    class MyEditText extends EditText {

        public MyEditText(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back goes through the same path as IME Done once, on its release, so validation
                // and the callbacks run. Returning true keeps the IME from handling Back itself.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    sendMsg(IME_MSG_DONE, null);
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            if (!initEditText) {
                JGTextEditor.this.text = text.toString();
                textCache = null;
                if (JGTextEditor.this.inputListener != null) {
                    try {
                        JGTextEditor.this.inputListener.onModifyText(JGTextEditor.this.text);
                    } catch (Exception ex) {
                    }
                }
            }
        }

    }

    public String getText() {
        if (text == null)
            return "";
        return text;
    }

    /**
     * A null text is stored as "". When a native view exists, its update is posted through the
     * handler rather than set directly.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        this.text = text;
        if (this.editText != null) {
            // 发送消息异步修改
            final Bundle bundle = new Bundle();
            bundle.putString("text", this.text);

            Message msg = new Message();
            msg.what = IME_MSG_TEXT;
            msg.setData(bundle);
            sendMsg(IME_MSG_TEXT, msg);
        }
        textCache = null;
    }

    /**
     * Stores the editor opened by IME_MSG_NEXT.
     */
    public void setNext(JGTextEditor next) {
        this.next = next;
        setNextAction();
    }

    private static void addTextField(JGTextEditor textField) {
        synchronized (textFields) {
            textFields.add(textField);
        }
    }

    private static void removeTextField(JGTextEditor textField) {
        synchronized (textFields) {
            textFields.remove(textField);
        }
    }

    /**
     * Only posts the removals while iterating. removeEditTextImpl takes each editor off the list
     * later, on the handler, so the list is not changed during this loop.
     */
    public static void removeEditTexts() {
        synchronized (textFields) {
            for (JGTextEditor textField : textFields) {
                textField.removeEditTextAsync();
            }
        }
    }

    // 自动加入到布局
    public void addToMainView() {
        // Removing the wrapper before adding it keeps it from being attached twice and leaves it
        // as the top child of the main layout.
        _layout();

        // 加到主界面
        FrameLayout mainLayout = (FrameLayout) GLEngineActivity.instance.getMainView();
        mainLayout.removeView(editTextWrapper);
        mainLayout.addView(editTextWrapper);
        addTextField(this);
    }

    /**
     * 调用本方法不会重新创建或从主界面中取出textField
     */
    public void relayout() {
        // Does nothing before initEditText has run.
        if (editText != null) {
            _layout();
            editText.setVisibility(View.VISIBLE);
            editText.setEnabled(true);
        }
    }

    /**
     * Places the view over the box. Example: a 200x60 rectangle at (100,50) with scale 1 gives a
     * 190x60 view at (105,51). Gravity follows textAlign, and any other value keeps the previous
     * gravity.
     */
    private void _layout() {
        if (editText != null) {
            Rectangle rect = getRealRect();

            int margin = (int) (5 * ResolutionHelper.inst().getScale().x);
            int w = rect.width - margin * 2;
            int h = rect.height;
            editText.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, rect.x + margin,
                    rect.y + (int) (1 * ResolutionHelper.inst().getScale().x)));
            editText.setFocusable(true);
            editText.setWidth(w);
            editText.setHeight(h);

            editText.setInputType(InputType.TYPE_CLASS_TEXT);

            if (textAlign == Graphics.LEFT) {
                editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else if (textAlign == Graphics.HCENTER) {
                editText.setGravity(Gravity.CENTER);
            } else if (textAlign == Graphics.RIGHT) {
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * 设置是否英文软键盘
     * 
     * @param isEnglish
     */
    public void setEnglishSoftKeyboard(boolean isEnglish) {
        // Applied at the next showSoftKeyboard.
        this.isEnglish = isEnglish;
    }

    /**
     * 设置反馈信息，IME DONE消息发出时发送 主线程 使用Handler.sendEmptyMessage(callbackId)发送消息
     * 
     * @param handler
     */
    public void setCallbackHandler(final Handler handler, int typeId) {
        this.callbackHandler = handler;
        this.callbackId = typeId;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    /**
     * Always rebuilds the hint cache, so draw can use it even when the constructor had an empty
     * hint.
     */
    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
        this.defaultCache = new StringDraw(tipMsg, -1, -1, font);
    }

    @Override
    public void onRemove() {
        // Posts the native view's removal and releases each sprite once. A single shared sprite is
        // released twice, matching its two retains in setBgImages.
        super.onRemove();
        clearEditText();
        if (normal != null) {
            normal.release();
        }
        if (selected != null) {
            selected.release();
        }
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        // The engine text uses it on the next draw. The native gravity changes only on the next
        // _layout.
        this.textAlign = textAlign;
    }

    public void onClicked() {
        showSoftKeyboard();
    }

    // ---------lost focus
    private void addLostFocusListener() {
        // Unregisters any earlier listener so that each editor has at most one.
        if (lostFocusListener != null) {
            JGEventDispatcher.inst().removeTouchEventListener(lostFocusListener);
            lostFocusListener = null;
        }

        lostFocusListener = new JGTouchEventListener(this) {
            @Override
            public boolean onTouchMoved(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onTouchEnded(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onTouchCanceled(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onTouchBegan(MotionEvent event) {
                // A touch beginning outside hides the view and applies the validator. Unlike Done,
                // it does not notify the input listener or the callback handler. Every handler
                // returns false so touches pass on to other widgets.
                if (!getRealRect().containsPoint(event.getX(), event.getY())) {
                    removeEditText();
                    if (valider != null) {
                        final String replacement = valider.valid(text);
                        if (replacement != null) {
                            text = replacement;
                            textCache = null;
                        }
                    }
                    JGTextEditor.this.removeLostFocusListener();
                }
                return false;
            }
        };
        // The very high priority lets it see touches before ordinary widgets.
        lostFocusListener.setPri(999999999);
        JGEventDispatcher.inst().addTouchEventListener(lostFocusListener);
    }

    /**
     * Unregisters the listener but keeps the reference, which addLostFocusListener removes again
     * before replacing it.
     */
    private void removeLostFocusListener() {
        if (lostFocusListener != null) {
            JGEventDispatcher.inst().removeTouchEventListener(lostFocusListener);
        }
    }

    public void setInputValider(JGTextEditorInputValider valider) {
        this.valider = valider;
    }

    public JGTextEditorListener getInputListener() {
        return inputListener;
    }

    public void setInputListener(JGTextEditorListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    public void setVisible(boolean visible) {
        // Any change, even to visible, ends editing through the Done path. That handling runs
        // later on the handler, after this call returns.
        sendMsg(IME_MSG_DONE, null);
        super.setVisible(visible);
    }
}
