/*
 * Holds an event code, fixed at construction, plus one optional parameter (int, float or object)
 * chosen by the constructor. Parameters that are not set keep the Java defaults 0, 0f and null,
 * and setters can change them later.
 */
package com.talritia.loong.graphics.animation;

public class JGAnimateEvent {
    private int paramInt;
    private float paramFloat;
    private Object paramObj;

    private int event;

    public JGAnimateEvent(int event) {
        this.event = event;
    }

    public JGAnimateEvent(int event, int paramInt) {
        this(event);
        this.paramInt = paramInt;
    }

    public JGAnimateEvent(int event, float paramFloat) {
        this(event);
        this.paramFloat = paramFloat;
    }
    
    public JGAnimateEvent(int event, Object paramObj) {
        this(event);
        this.paramObj = paramObj;
    }

    public int getParamInt() {
        return paramInt;
    }

    public void setParamInt(int paramInt) {
        this.paramInt = paramInt;
    }

    public float getParamFloat() {
        return paramFloat;
    }

    public void setParamFloat(float paramFloat) {
        this.paramFloat = paramFloat;
    }

    public Object getParamObj() {
        return paramObj;
    }

    public void setParamObj(Object paramObj) {
        this.paramObj = paramObj;
    }

    public int getEvent() {
        return event;
    }
}
