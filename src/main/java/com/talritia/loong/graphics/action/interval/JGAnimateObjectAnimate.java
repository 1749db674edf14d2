/*
 * Plays frame-based animations from a JGAnimateObject on a target node, scaling each step's dt by
 * speedRate and advancing elapsed time within the current animation index. When the target is a
 * JGSprite, it swaps the sprite's child node whenever the frame node changes. Frame-changed,
 * key-frame, loop-finished and finished events reach listeners through onFrameEvent.
 * setCurrAnimation resets elapsed time, loop count and the fired-event set, so the next step
 * reloads the duration. setLoopMethod can limit later passes to a start/end frame range.
 */
package com.talritia.loong.graphics.action.interval;

import android.util.SparseBooleanArray;

import com.talritia.loong.graphics.JGConstants;
import com.talritia.loong.graphics.animation.JGAnimateEvent;
import com.talritia.loong.graphics.animation.JGAnimateObject;
import com.talritia.loong.graphics.animation.JGAnimateObjectListener;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.sprite.JGSprite;

import java.util.ArrayList;
import java.util.List;

public class JGAnimateObjectAnimate extends JGActionInterval
{

    /**
     * Supplies durations, frame indices and frame nodes, all looked up by animation index.
     */
    private JGAnimateObject animateObj;
    private List<JGAnimateObjectListener> listeners = new ArrayList<JGAnimateObjectListener>();
    private boolean isDone = false;
    /**
     * Multiplier on dt: 2 plays twice as fast, and 0 makes step return at once, freezing the frame
     * and firing no events.
     */
    private float speedRate = 1;
    /**
     * 当前动画的ID
     */
    private int currAniIdx = 0;
    private boolean loop = false;
    /**
     * Frame node currently attached to the sprite; it is compared by reference so the child is
     * swapped only when the frame node actually changes.
     */
    private JGNode lastNode = null;
    private int startFrame = 0;
    private int endFrame = -1;
    /**
     * The frame range applies when loopType is 2, or when it is 1 and loopCount is at least 1, so
     * type 1 plays the first pass in full and limits later passes.
     */
    private int loopType = 0;
    private int loopCount = 0;

    /**
     * Event codes already fired in the current pass; resetAnimation clears it, so each key-frame
     * event fires at most once per pass.
     */
    private SparseBooleanArray eventFiredMap = new SparseBooleanArray(3);

    public JGAnimateObjectAnimate(JGAnimateObject animateObject, boolean loop)
    {
        animateObj = animateObject;
        this.loop = loop;

        // 初始为待机动画
        setCurrAnimation(0);
    }

    public void startWithTarget(JGNode target)
    {
        super.startWithTarget(target);
    }

    @Override
    public void step(float dt)
    {
        // Returning before elapsed is touched keeps a paused animation exactly where it was.
        if (speedRate == 0)
        {
            return;
        }
        
        dt = dt * speedRate;

        // The first tick after start or reset reloads duration for the current index and restarts
        // elapsed at 0.
        if (isFirstTick)
        {
            isFirstTick = false;
            duration = animateObj.getAnimateLength(currAniIdx);
            elapsed = 0;

            // 这部分处理循环的动画到某一帧时循环
            if ((loopType == 2 || (loopType == 1 && loopCount >= 1)) && startFrame > 0)
            {
                // Scans forward in 0.01 s steps until the frame index equals startFrame; if
                // startFrame is reached at 0.35 s, elapsed starts there, and if it is never found,
                // time ends at about the full length, so the pass ends on this step.
                float time = 0;
                // 一点点取时间获取动画帧, 知道取到开始关键帧
                while (time < animateObj.getAnimateLength(currAniIdx))
                {
                    int frame = animateObj.getFrameNodeIndex(currAniIdx, time);

                    if (frame == startFrame)
                    {
                        break;
                    }
                    time += 0.01;
                }

                elapsed = time;
            }
        }
        else
        {
            elapsed += dt;
        }

        // 替换动画帧
        if (target != null && animateObj != null)
        {
            JGNode node = animateObj.getFrameNode(currAniIdx, elapsed);

            if (node != null)
                node.setTag("aniNode");

            if (target instanceof JGSprite)
            {
                JGSprite sprite = (JGSprite) target;

                // 如果节点不相等并且不为null就替换
                if (lastNode != node && node != null)
                {
                    sprite.removeChildNoNotify(lastNode);
                    sprite.setContentSize(node.getContentSize());
                    sprite.setAnchor(.5f, 1.f);
                    sprite.addChild(node);
                    
                    JGAnimateEvent event = new JGAnimateEvent(JGConstants.ANIMATE_EVENT_FRAMECHANGED, elapsed);
                    event.setParamInt(currAniIdx);
                    // The object parameter is {current frame index, frame count} for the current
                    // animation.
                    event.setParamObj(new int[] { animateObj.getFrameNodeIndex(currAniIdx, elapsed), animateObj.getAnimateFrameCount(currAniIdx) });
                    onFrameEvent(currAniIdx, event);
                    
                    lastNode = node;
                }
            }

            // 检测执行关键帧
            if (currAniIdx == 4 || currAniIdx == 5)
            {
                if (elapsed >= duration / 2)
                {
                    fireEvent(animateObj, currAniIdx, new JGAnimateEvent(JGConstants.ANIMATE_EVENT_KEYFRAME_ATK));
                }
            }
            else if (currAniIdx == 6 || currAniIdx == 7)
            {
                if (elapsed >= duration / 2)
                {
                    fireEvent(animateObj, currAniIdx, new JGAnimateEvent(JGConstants.ANIMATE_EVENT_KEYFRAME_SKILL));
                }
            }
            else if (currAniIdx == 8 || currAniIdx == 9)
            {
                if (elapsed >= duration / 2)
                {
                    fireEvent(animateObj, currAniIdx, new JGAnimateEvent(JGConstants.ANIMATE_EVENT_KEYFRAME_LESSSKILL));
                }
            }
        }

        // 动画执行结束处理
        boolean reachFrame = false;

        // An endFrame above 0 ends the pass early, once the range rule applies, on the step whose
        // frame index equals endFrame.
        if (endFrame > 0 && (loopType == 2 || (loopType == 1 && loopCount >= 1)))
        {
            int frame = animateObj.getFrameNodeIndex(currAniIdx, elapsed);

            if (frame == endFrame)
                reachFrame = true;
        }

        if (elapsed >= duration || reachFrame)
        {
            // A looping animation sends the loop-finished event and restarts; otherwise it sends the
            // finished event and marks itself done.
            if (loop)
            {
                // 循环动画需要回调
                onFrameEvent(currAniIdx, new JGAnimateEvent(JGConstants.ANIMATE_EVENT_LOOP_FINISHED, currAniIdx));
                resetAnimation();
            }
            else
            {
                onFrameEvent(currAniIdx, new JGAnimateEvent(JGConstants.ANIMATE_EVENT_FINISHED, currAniIdx));
                setDone();
            }

            // Counts completed passes in both branches, so after the first pass loopCount becomes
            // 1 and loop type 1 starts applying the frame range.
            loopCount++;
        }
    }

    /**
     * Deduplicates by event code, not by animation index; the first call per code per pass reaches
     * the listeners.
     */
    private synchronized void fireEvent(JGAnimateObject animateObj, int aniId, JGAnimateEvent animateEvent)
    {
        if (!eventFiredMap.get(animateEvent.getEvent()))
        {
            eventFiredMap.put(animateEvent.getEvent(), true);
            onFrameEvent(aniId, animateEvent);
        }
    }

    private void resetAnimation()
    {
        // Setting the first-tick flag makes the next step reload duration and repeat the
        // startFrame seek.
        isFirstTick = true;
        elapsed = 0;
        eventFiredMap.clear();
    }

    public void setCurrAnimation(int aniId)
    {
        // Passing the index that is already current does nothing, so the running pass is not
        // restarted.
        if (currAniIdx != aniId)
        {
            currAniIdx = aniId;
            loopCount = 0;
            resetAnimation();
        }
    }

    /**
     * Builds a new sprite holding a clone of the current frame node, sized and anchored as step
     * does, and returns null when there is no target or animation object. It runs the same
     * first-tick setup and clears the flag, so the next step adds dt instead of restarting.
     */
    public JGSprite getCurrentFrame()
    {
        JGSprite sprite = null;
        
        // 替换动画帧
        if (target != null && animateObj != null)
        {
            if (isFirstTick)
            {
                isFirstTick = false;
                duration = animateObj.getAnimateLength(currAniIdx);
                elapsed = 0;

                // 这部分处理循环的动画到某一帧时循环
                if ((loopType == 2 || (loopType == 1 && loopCount >= 1)) && startFrame > 0)
                {
                    float time = 0;
                    // 一点点取时间获取动画帧, 知道取到开始关键帧
                    while (time < animateObj.getAnimateLength(currAniIdx))
                    {
                        int frame = animateObj.getFrameNodeIndex(currAniIdx, time);

                        if (frame == startFrame)
                        {
                            break;
                        }
                        time += 0.01;
                    }

                    elapsed = time;
                }
            }
            
            JGNode node = animateObj.getFrameNode(currAniIdx, elapsed);

            sprite = new JGSprite();
            sprite.setContentSize(node.getContentSize());
            sprite.setAnchor(.5f, 1.f);
            sprite.addChild(node.clone());
        }
        
        return sprite;
    }
    
    /**
     * 获得当前动画的ID
     */
    public int getCurrAnimation()
    {
        return currAniIdx;
    }

    public void setDone()
    {
        isDone = true;
    }

    public boolean isDone()
    {
        return isDone;
    }

    public JGActionInterval reverse()
    {
        return super.reverse();
    }

    public float getSpeedRate()
    {
        return speedRate;
    }

    public void setSpeedRate(float speedRate)
    {
        this.speedRate = speedRate;
    }

    public void onFrameEvent(int aniId, JGAnimateEvent evt)
    {
        JGAnimateObjectListener listener;
        // Notifies listeners in the order they were added.
        for (int i = 0; i < listeners.size(); i++)
        {
            listener = listeners.get(i);
            listener.onKeyFrame(aniId, evt);
        }
    }

    public void addFrameListener(JGAnimateObjectListener listener)
    {
        listeners.add(listener);
    }

    public void removeFrameListener(JGAnimateObjectListener listener)
    {
        listeners.remove(listener);
    }

    // 设置当前动画的循环方式
    public void setLoopMethod(int type, int startFrame, int endFrame)
    {
        loopType = type;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
}
