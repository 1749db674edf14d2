/*
 * Caches rendered text textures keyed by string, size and style parameters, found by a linear scan
 * of a list. recycle ages entries using the draw counters kept on each texture, or on its parent.
 * The other methods add, replace, look up or remove entries. An entry whose texture has been
 * deleted is invisible to look-ups but stays in the list until recycle or remove drops it.
 */
package com.gl;

import java.util.ArrayList;
import java.util.List;

public class StringTextureCache {
    /**
     * Kept in insertion order; look-ups return the first live match.
     */
    private List<CacheItem> cacheItems = new ArrayList<CacheItem>();

    /**
     * Runs backwards so removing an item does not skip the next one. A texture unused for 100
     * consecutive calls is deleted; when scene2d is true, every texture not drawn since the last
     * call is dropped at once. Drawing starts the count again.
     */
    public void recycle(boolean scene2d) {
        for (int i = cacheItems.size() - 1; i >= 0; i--) {
            CacheItem item = cacheItems.get(i);
            Texture cacheTex = item.cacheTex;
            // When a texture has a parent, the parent's counters are read and updated, and the
            // parent is the one deleted.
            if (cacheTex != null) {
                if (cacheTex.parent != null) {
                    cacheTex = cacheTex.parent;
                }
                
                if (cacheTex.drawCount == cacheTex.lastDrawCount) {
                    cacheTex.nopCount++;
                    
                    // An already deleted texture is also dropped on its first idle pass.
                    if (cacheTex.nopCount >= Texture.MAX_NOP_COUNT_STR || (cacheTex.isDeleted() || scene2d)) {
                        cacheTex.delete();
                        cacheItems.remove(item);
                    }
                } else {
                    cacheTex.lastDrawCount = cacheTex.drawCount;
                    cacheTex.nopCount = 0;
                }
            }
        }
    }

    /**
     * Returns null when no matching entry holds a live texture.
     */
    public Texture getStringCache(String str, float textSize, int dw, int lineSpace, boolean is3d, int level3d, int fgc, int bgc) {
        CacheItem item = findCacheItem(str, textSize, dw, lineSpace, is3d, level3d, fgc, bgc);
        return item != null ? item.cacheTex : null;
    }
    
    /**
     * If a live entry matches, it is reused: its old texture is deleted unless it is the same
     * object. Otherwise a new entry is appended, even when a matching entry with a deleted texture
     * exists.
     */
    public void cacheString(String str, float textSize, int dw, int lineSpace, boolean is3d, int level3d, int fgc, int bgc, Texture texture) {
        CacheItem item = findCacheItem(str, textSize, dw, lineSpace, is3d, level3d, fgc, bgc);
        if (item != null) {
            if (item.cacheTex != null) {
                if (item.cacheTex != texture) {
                    item.cacheTex.delete();
                }
            }
            
            item.cacheTex = texture;
        } else {
            cacheItems.add(new CacheItem(str, textSize, dw, lineSpace, is3d, level3d, fgc, bgc, texture));
        }
    }
    
    /**
     * Requires cacheTex to be non-null on any matching entry, since it is dereferenced to check
     * deletion.
     */
    private CacheItem findCacheItem(String str, float textSize, int dw, int lineSpace, boolean is3d, int level3d, int fgc, int bgc) {
        for (int i = 0; i < cacheItems.size(); i++) {
            CacheItem item = cacheItems.get(i);
            if (item.equalsWith(str, textSize, dw, lineSpace, is3d, level3d, fgc, bgc)) {
                if (!item.cacheTex.isDeleted()) {
                    return item;
                }
            }
        }
        return null;
    }
    
    /**
     * Only Text textures have entries. The key is rebuilt from the texture's own fields and paint
     * text size.
     */
    public void remove(Texture texture) {
        if (texture.type == Texture.Type.Text) {
            CacheItem item = findCacheItem(texture.resName, texture.paint.getTextSize(), texture.dw, texture.lineSpace, texture.is3d, texture.level3d, texture.fgc, texture.bgc);
            if (item != null) {
                cacheItems.remove(item);
                if (item.cacheTex != null) {
                    item.cacheTex.delete();
                }
            }
        }
    }

    public class CacheItem {
        String str;
        float textSize;
        int dw;
        int lineSpace;
        boolean is3d;
        int level3d;
        int fgc;
        int bgc;
        Texture cacheTex = null;

        public CacheItem() {
        }

        public CacheItem(String str, float textSize, int dw, int lineSpace, boolean is3d, int level3d, int fgc, int bgc, Texture texture) {
            this.str = str;
            this.textSize = textSize;
            this.dw = dw;
            this.lineSpace = lineSpace;
            this.is3d = is3d;
            this.level3d = level3d;
            this.fgc = fgc;
            this.bgc = bgc;
            this.cacheTex = texture;
        }

        /**
         * str must be non-null. textSize uses exact float equality, so 12.0f and 12.000001f are
         * different keys.
         */
        public boolean equalsWith(String str, float textSize, int dw, int lineSpace, boolean is3d, int level3d, int fgc, int bgc) {
            boolean eql = true;
            eql &= (str.equals(this.str));
            eql &= (this.textSize == textSize);
            eql &= (this.dw == dw);
            eql &= (this.lineSpace == lineSpace);
            eql &= (this.is3d == is3d);
            eql &= (this.level3d == level3d);
            eql &= (this.fgc == fgc);
            eql &= (this.bgc == bgc);
            return eql;
        }
    }
}
