/*
 * Holds one animation as an id plus an ordered list of AniFrameData read from a binary stream, and
 * maps elapsed time to the frame showing at that moment. Each frame's delay is divided by 1000, so
 * time lookups and the total length work in seconds.
 */
package com.talritia.loong.graphics.animation.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 动画中的帧对象
 */
public class AniFrame {

    // 帧的id
    private int aniId;
    private List<AniFrameData> frameDatas = new ArrayList<AniFrameData>();

    public AniFrame() {

    }

    /**
     * Reads an int id, an int frame count, then that many frame records in order, appending to the
     * existing list, so a second call adds to the frames already loaded.
     */
    public void load(DataInputStream dis) throws IOException {
        aniId = dis.readInt();
        int frameSize = dis.readInt();
        for (int i = 0; i < frameSize; i++) {
            AniFrameData afd = new AniFrameData();
            afd.load(dis);
            frameDatas.add(afd);
        }
    }

    public int getAniId() {
        return aniId;
    }

    public void setAniId(int aniId) {
        this.aniId = aniId;
    }

    /**
     * Sums delays until the running total passes duration. Example: delays 100 and 200 ms with
     * duration 0.15 give 0.1 (not past), then 0.3 (past), so index 1. Past the end it returns the
     * last index, and on an empty list it returns 0.
     */
    public int getAniFrameDataIndex(float duration) {
        float time = 0;
        for (int i = 0; i < frameDatas.size(); i++) {
            AniFrameData afd = frameDatas.get(i);
            time += afd.getDelay() / 1000f;
            if (time > duration) {
                return i;
            }
        }
        return frameDatas.size() > 0 ? frameDatas.size() - 1 : 0;
    }

    public AniFrameData getAniFrameData(float duration) {
        int idx = getAniFrameDataIndex(duration);
        // With no frames the index is 0 and the size check fails, so null is returned.
        return frameDatas.size() > idx ? frameDatas.get(idx) : null;
    }

    public float getAnimateLength() {
        float ret = 0;
        for (int i = 0; i < frameDatas.size(); i++) {
            AniFrameData afd = frameDatas.get(i);
            ret += afd.getDelay() / 1000f;
        }
        return ret;
    }

    public int getAnimateFrameLength() {
        return frameDatas.size();
    }
}
