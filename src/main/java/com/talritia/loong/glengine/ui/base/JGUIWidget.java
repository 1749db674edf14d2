/*
 * Base node for UI widgets. It adds a title, an enabled flag that is inherited through widget
 * parents, resolution-adjusted positioning and sizing, and management of touch listeners. onEnter
 * registers the listener returned by initEventListener with JGEventDispatcher, and onRemove
 * unregisters it; subclasses override initEventListener to supply one. Listener priority is a
 * per-widget value that addChild and broadcastPri push down to child widgets. getRootListenerPri
 * reads it from the nearest JGUIContainer ancestor, and setListenerPri makes the dispatcher
 * re-sort its listeners when a registered listener's priority changes.
 */
package com.talritia.loong.glengine.ui.base;

import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.glengine.ui.container.JGUIContainer;
import com.talritia.loong.graphics.base.JGNode;

/**
 * 控件基类，所有控件都应该继承自这个类
 */
public class JGUIWidget extends JGNode
{
    public static final int JGUI_SCROLL_DIR_VERTICAL = 1;

    public static final int JGUI_SCROLL_DIR_HORIZONTAL = 2;

    /**
     * 如果该控件是个容器，那么这是该容器内控件的事件监听器优先级的基准优先级
     */
    protected int listenerPri = 0;

    protected String title = "";

    protected boolean enabled = true;

    @Override
    public boolean isAutoRelease()
    {
        return true;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * True only when this widget and every widget in the unbroken chain of JGUIWidget parents are
     * enabled; the recursion stops at the first parent that is not a widget. For example, a button
     * inside a disabled panel reports false even if its own flag is true.
     */
    public boolean isEnabled()
    {
        boolean ret = enabled;
        if (ret && parent != null && parent instanceof JGUIWidget)
            ret = ((JGUIWidget) parent).isEnabled();
        return ret;
    }

    /**
     * Returns only this widget's own flag, ignoring any disabled parents, unlike isEnabled.
     */
    public boolean getEnable()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * The point is adapted by ResolutionHelper.fixUIPosition before being stored;
     * setPositionDirect skips that step.
     */
    @Override
    public void setPosition(PointF p)
    {
        super.setPosition(ResolutionHelper.sharedResolutionHelper().fixUIPosition(p));
    }

    /**
     * The size is passed through ResolutionHelper.transMinPoint first; setContentSizeDirect stores
     * it unchanged.
     */
    @Override
    public void setContentSize(Point p)
    {
        super.setContentSize(ResolutionHelper.sharedResolutionHelper().transMinPoint(p));
    }

    /**
     * 不进行屏幕大小适配直接设置位置信息，以处理某些特定情况，比如界面，按钮等，其他情况应尽量使用setPosition
     */
    public void setPositionDirect(PointF p)
    {
        super.setPosition(p);
    }

    public void setContentSizeDirect(Point p)
    {
        super.setContentSize(p);
    }

    /**
     * 获取该控件的事件监听器的优先级
     */
    public int getListenerPri()
    {
        // Takes the larger of the widget's own value and the inherited root value, so a widget
        // with priority 0 under a container at 5 reports 5.
        return Math.max(_getListenerPri(), getRootListenerPri());
    }

    /**
     * 获取该控件的事件监听器的优先级
     */
    public int _getListenerPri()
    {
        return listenerPri;
    }

    /**
     * 获取起始事件监听器的优先级，该优先级充当该对象的事件监听器的基准优先级，相当于父UI容器的事件监听器的优先级
     */
    public int getRootListenerPri()
    {
        // Walks up from the parent, not from this node, to the first JGUIContainer and uses that
        // container's own stored value rather than its max with its ancestors. When no container
        // is found, p ends as null and the widget's own priority is used, so a widget with no
        // container above it returns its own value.
        JGNode p = parent;
        int pri = 0;
        while (p != null)
        {
            if (p instanceof JGUIContainer)
            {
                pri = ((JGUIContainer) p)._getListenerPri();
                break;
            }
            p = p.getParent();
        }

        if (p == null)
        {
            pri = _getListenerPri();
        }
        return pri;
    }

    /**
     * 设置事件监听的优先级
     */
    public void setListenerPri(int listenerPri)
    {
        this.listenerPri = listenerPri;
        // Before a listener has been registered, only the field is stored; once one exists, its
        // priority is updated and the dispatcher re-sorts so the change applies to the next touch.
        if (listener != null)
        {
            listener.setPri(listenerPri);
            JGEventDispatcher.inst().orderTouchListeners();
        }
    }

    /**
     * 把指定的事件监听优先级向所有子节点广播，仅在这个节点为UI容器类，或者ui节点拥有子节点的情况下生效
     */
    public void broadcastPri(int pri)
    {
        // Sets the priority depth-first on this widget and every descendant reached through widget
        // children; a child that is not a widget is skipped together with its whole subtree.
        setListenerPri(pri);
        for (int i = 0; i < children.size(); i++)
        {
            JGNode n = children.get(i);
            if (n instanceof JGUIWidget)
            {
                ((JGUIWidget) n).broadcastPri(pri);
            }
        }
    }

    /**
     * Plain widgets return null and so register no touch listener; subclasses return one to
     * receive touches.
     */
    public JGTouchEventListener initEventListener()
    {
        return null;
    }

    /**
     * The listener registered by onEnter or refreshListener, kept so onRemove can unregister the
     * same object.
     */
    private JGTouchEventListener listener;

    public void refreshListeners()
    {
        refreshListener(this);
    }

    /**
     * Unlike broadcastPri, this recursion descends through every child, including non-widget
     * nodes, so widgets nested under plain nodes are refreshed too.
     */
    private void refreshListener(JGNode node)
    {
        // Stores and adds each widget's new listener as onEnter does, since onRemove took the old
        // one away.
        if (node instanceof JGUIWidget)
        {
            JGUIWidget w = (JGUIWidget) node;
            w.listener = w.initEventListener();
            if (w.listener != null)
                JGEventDispatcher.inst().addTouchEventListener(w.listener);
        }
        for (JGNode n : node.getChildren())
        {
            refreshListener(n);
        }
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        listener = initEventListener();
        if (listener != null)
            JGEventDispatcher.inst().addTouchEventListener(listener);
    }

    @Override
    public void onRemove()
    {
        super.onRemove();
        // The field keeps the removed listener until onEnter or refreshListener replaces it.
        if (listener != null)
            JGEventDispatcher.inst().removeTouchEventListener(listener);
    }

    @Override
    public void addChild(JGNode child, int zOrder, String tag)
    {
        super.addChild(child, zOrder, tag);
        // A priority of 0 is treated as unset, so children keep their own priority unless this
        // widget has a non-zero one to hand down.
        if (child instanceof JGUIWidget && listenerPri != 0)
        {
            ((JGUIWidget) child).broadcastPri(listenerPri);
        }
    }

    /**
     * 查找父节点中的UI容器
     */
    public JGUIContainer getUIContainer()
    {
        // The search starts at this node, so a container returns itself; the result is null when
        // no ancestor is a JGUIContainer.
        JGNode currNode = this;
        while (currNode != null && !(currNode instanceof JGUIContainer))
        {
            currNode = currNode.getParent();
        }
        if (currNode == null)
            return null;
        if (currNode instanceof JGUIContainer)
            return (JGUIContainer) currNode;
        return null;
    }
}
