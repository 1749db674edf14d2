/*
 * Caches textures keyed by a resource name plus the rectangle x, y, w, h. Lookups search the list
 * linearly and compare the rectangle with exact float equality. cacheRect replaces an entry's
 * texture and deletes the old one when it differs. delete() deletes every texture and empties the
 * list. remove drops an entry without deleting its texture, leaving that to the caller.
 */
package com.gl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RectTextureCache {

    private List<CacheItem> items = new ArrayList<CacheItem>();

    public Texture getRectTexture(String resName, float x, float y, float w, float h) {

        CacheItem ret = findRectTexture(resName, x, y, w, h);
        if (ret != null) {
            return ret.texture;
        }
        else {
            return null; // 没命中时返回null，是正常的
        }
    }

    public void cacheRect(String resName, float x, float y, float w, float h, Texture tex) {

        // A null name never matches a stored entry, since equals against null is false, so each
        // such call adds a new item.
        CacheItem ret = findRectTexture(resName, x, y, w, h);
        if (ret == null) {
            ret = new CacheItem(resName, x, y, w, h, tex);
            items.add(ret);
        }
        else {

            // 如果对象已有一个Texture对象了，于是要删除掉这个对象
            if (ret.texture != null && ret.texture != tex) {
                ret.texture.delete();
            }

            // 更新Texture对象
            ret.texture = tex;
        }
    }

    private CacheItem findRectTexture(String resName, float x, float y, float w, float h) {

        for (int i = 0; i < items.size(); i++) {
            CacheItem item = items.get(i);
            // Rectangles must match exactly: 10.0 and 10.000001 are different keys.
            if (item.x == x && item.y == y && item.w == w && item.h == h) {

                if (item.resName.equals(resName)) {
                    return item;
                }

            }
        }
        return null;
    }

    public void delete() {
        Iterator<CacheItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            CacheItem item = iterator.next();
            if (item.texture != null) {
                item.texture.delete();
            }
        }
        items.clear();
    }

    public class CacheItem {

        Texture texture;
        float x;
        float y;
        float w;
        float h;
        String resName;

        public CacheItem() {
        }

        public CacheItem(String resName, float x, float y, float w, float h, Texture tex) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.resName = resName;
            this.texture = tex;
        }
    }

    /**
     * The texture is not deleted here, unlike in cacheRect and delete.
     */
    public void remove(String objectName, float x, float y, float w, float h) {
        CacheItem ret = findRectTexture(objectName, x, y, w, h);
        if (ret != null) {
            items.remove(ret);
        }
    }
}
