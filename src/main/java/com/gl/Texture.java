/*
 * Wraps one OpenGL ES 2.0 texture with the four-vertex quad used to draw it, and keeps static
 * caches so pictures, sub-rectangles, text and solid colors are shared by name or key. Creation
 * decodes a Bitmap (or takes raw RGBA bytes), then uploads at once on a thread whose name contains
 * "GLThread" or queues the texture for loadTexturesInQueue on that thread. Upload builds the quad
 * either as a VBO of interleaved x,y,z,u,v drawn through a shared 4-byte index buffer, or as
 * client FloatBuffers. draw(gray, alpha) rebuilds deleted textures through restore, picks a shader
 * and issues one triangle strip; the positional draw first sets translation, scale and anchor
 * offset. recycle counts passes without draws and deletes textures idle for MAX_NOP_COUNT passes,
 * which restore later rebuilds from their name, kept bitmap or stored text settings.
 */
package com.gl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.talritia.glengine.GLEngineActivity;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.stringdraw.StringDraw;
import com.galvoria.loong.common.FileUtil;
import com.galvoria.loong.common.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

@SuppressLint("NewApi")
public class Texture
{
    /**
     * Substring looked for in the current thread's name by genRect and both genTex methods; when
     * it is absent, GL work is deferred instead of done now.
     */
    public static final String GLThreadName = "GLThread";
    /**
     * Consecutive recycle() passes without a draw after which an auto-recycled texture is deleted;
     * recycle compares with ==, so a count must step through exactly this value to trigger.
     */
    public static final long MAX_NOP_COUNT = 100;
    public static final long MAX_NOP_COUNT_STR = 100;
    /**
     * Gates the create, delete and restore debug logs.
     */
    private static boolean logCreate = true;
    public static int createCount = 0;
    public static int deleteCount = 0;
    /**
     * Z value written into every quad vertex built here.
     */
    public static float zcoord = 10.0f;
    /**
     * Indices uploaded once as the element buffer; with GL_TRIANGLE_STRIP they form triangles
     * (0,1,2) and (1,2,3), covering a quad whose vertices are ordered (-x,+y), (+x,+y), (-x,-y),
     * (+x,-y).
     */
    private static byte[] indices = {
        0, 1, 2, 3
    };
    /**
     * Receives the GL name of the shared index buffer from initIBO.
     */
    private static int[] indexBuffer = new int[1];
    /**
     * Set by the first createVBO call; while it stays true no further index buffer is created.
     */
    static boolean hasInitIBO = false;
    /**
     * Lazily built table of power-of-two sizes searched by findFloorPOT.
     */
    private static int[] stdlens;
    /**
     * Picture textures keyed by resource name; every access locks the map object, and recycle
     * walks it to delete idle entries.
     */
    private static volatile Map<String, Texture> resName2Texture = new HashMap<String, Texture>();
    /**
     * Solid-color textures keyed by their ARGB int.
     */
    private static volatile Map<Integer, Texture> colorRect2Texture = new HashMap<Integer, Texture>();
    /**
     * Text textures keyed by the string plus its size and drawing settings; accesses lock this
     * object.
     */
    @SuppressLint("UseSparseArrays")
    private static StringTextureCache strCache = new StringTextureCache();
    /**
     * GL name last bound by bind() (or 0 after FBO creation); -1 matches no name, so the first
     * draw always binds.
     */
    public static volatile int currTextureID = -1;
    static boolean logText = false;
    /**
     * Shader chosen by the latest draw; useProgram is still called on every draw.
     */
    public static Shader currShader = null;
    /**
     * Notified once by makeTexture, then cleared.
     */
    private TextureLoadListener listener;

    public enum Type
    {
        Picture, Rect, Text, ColorText, FBO, Color
    }

    /**
     * 0 = not queued, 1 = waiting in textureLoadQueue (draw skips it), 2 = makeTexture has run.
     */
    public byte loadStatus = 0;
    /**
     * Slot 0 holds the GL texture name; for a Rect it is copied from the root texture. FBO
     * textures grow this to three slots: color texture, depth renderbuffer, framebuffer.
     */
    public int[] textureID = new int[1];
    /**
     * Source rectangle in pixels inside the full image; (0,0,width,height) for whole pictures, the
     * cut-out area for a Rect.
     */
    public RectF range = new RectF();
    public String resName = "";
    public StringDraw sd = null;
    /**
     * Root texture a Rect samples from; genRect always walks up to the top of the chain, so this
     * never points to another Rect.
     */
    public Texture parent = null;
    /**
     * drawCount rises by one per draw; recycle stores it in lastDrawCount and counts in nopCount
     * how many passes in a row saw no change.
     */
    protected volatile long drawCount = 0;
    protected volatile long lastDrawCount = -1;
    protected volatile int nopCount = 0;
    /**
     * When false, recycle never deletes this texture for being idle; canBeRemove still applies.
     */
    public boolean autoRecycle = true;
    /**
     * True: the bitmap is recycled after upload and restore decodes it again from resName. False:
     * the bitmap is kept and reused by restore.
     */
    public boolean freeBitmap = true;
    public Bitmap bitmap = null;
    /**
     * Bytes handed to glTexImage2D as RGBA unsigned bytes, so width*height*4 bytes are read; set
     * to null after upload.
     */
    private byte[] pngData = null;
    /**
     * True once GL data is gone or was never made; draw then calls restore.
     */
    private boolean hasDelete = false;
    /**
     * Set to 0 by the Bitmap genTex and 1 by the byte-array genTex.
     */
    private int pixelFrom = 0;
    /**
     * True while draw(gray, alpha) runs; delete() refuses to act while it is set.
     */
    public boolean inUsing = false;
    public Paint paint = null;
    private boolean isFullscreenImage = false;
    /**
     * One-shot shader override: the next draw uses it and clears it.
     */
    private Shader selfShader = null;
    /**
     * Two GL blend factors {source, destination}; null selects the default in setupBlendFunc.
     */
    private int[] blendFunc;

    /**
     * Stores a listener that makeTexture calls once after upload and then drops.
     */
    public void setTextureLoadListener(TextureLoadListener listener)
    {
        this.listener = listener;
        // A listener set after loading has finished is called right away, so it never misses
        // completion. Without GL nothing is ever loaded: the bitmap is ready as it is.
        if (loadStatus == 2 || !gl.enable)
        {
            listener.onLoadComplete();
        }
    }

    /**
     * Instances come only from the static factories and createRect, which fill every field a draw
     * needs.
     */
    private Texture()
    {
    }

    /**
     * Chooses the rebuild path in restore and the cache an entry is removed from in clear.
     */
    public Type type = Type.Picture;
    /**
     * GL name of this quad's VBO; the array also serves as the lock shared by createVBO and
     * delete.
     */
    private int[] vertexBuffer = new int[1];
    /**
     * vertexData and texData hold the quad when the non-VBO branch (gl.canUseVBO() false) builds
     * it.
     */
    private FloatBuffer vertexData = null;

    public boolean canBeRemove = false;
    private FloatBuffer texData = null;
    /**
     * Rect textures cut from this texture, keyed by resName and rectangle, so repeated createRect
     * calls return the same object.
     */
    private RectTextureCache rectCache = new RectTextureCache();
    /**
     * For a picture, the bitmap size; for a Rect, the root's size, used to turn pixel ranges into
     * 0..1 texture coordinates.
     */
    public int width, height;

    /**
     * Text settings kept so restoreText can redraw the same bitmap; dw is the wrap width (-1 for
     * none) and lineSpace the gap between lines.
     */
    public boolean is3d = false;
    public int level3d;
    public int fgc;
    public int bgc;
    public int dw;
    public int lineSpace;
    /**
     * Set when the uploaded bitmap is ARGB_8888 with alpha.
     */
    boolean premultialpha = false;
    /**
     * Filled from non-GL threads by addLoadTexture and drained on the GL thread by
     * loadTexturesInQueue; both lock the list itself.
     */
    private static List<Texture> textureLoadQueue = new ArrayList<Texture>();// 需要加载的纹理队列
    /**
     * Scratch list reused by each recycle pass to remove deleted entries after iterating the map.
     */
    private static List<Texture> recycleTextures = new ArrayList<Texture>(); // 回收后的纹理队列

    Transform transtmp = new Transform();
    /**
     * Copies of textureID[1] and textureID[2] for FBO textures.
     */
    public int depthRenderbuffer;
    public int frameBuffer;

    /**
     * Uploads the four indices as a static GL_ELEMENT_ARRAY_BUFFER. draw() passes offset 0 to
     * glDrawElements without binding an element buffer itself, so it relies on this buffer being
     * bound.
     */
    private static void initIBO()
    {
        if (gl.canUseVBO())
        {
            gl.glGenBuffers(1, indexBuffer, 0);

            // Direct buffer in native order because GL reads it from native memory; position reset
            // to 0 so glBufferData reads from the first index.
            Buffer vb = ByteBuffer.allocateDirect(indices.length);
            ((ByteBuffer)vb).order(ByteOrder.nativeOrder()).put(indices).position(0);
            gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer[0]);
            gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, vb.capacity(), vb,
                GLES20.GL_STATIC_DRAW);
            // clear() only resets position and limit; glBufferData has already copied the bytes
            // into GL.
            vb.clear();
        }
    }

    // 查找最合适 >=n 的宽或者高
    public static int findFloorPOT(int n)
    {
        if (stdlens == null)
        {
            stdlens = new int[] {
                64, 128, 256, 512, 1024, 2048
            };
        }

        int ret = -1;
        for (int i = 0; i < stdlens.length; i++)
        {
            if (stdlens[i] >= n)
            {
                ret = stdlens[i];
                break;
            }
        }

        return ret;
    }

    // 创建一个FloatBuffer
    public static FloatBuffer createFloatBuffer(float[] data)
    {

        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bb.asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    /**
     * Splits on '\n' first; String.split drops trailing empty pieces, so "a\n" gives ["a"] while
     * "" gives [""]. A destWidth of -1 skips wrapping. Wrapping counts characters, not words, and
     * uses the breakText count of each line's first piece for all its pieces.
     */
    public static String[] splitIntoLines(String text, int destWidth, Paint paint)
    {
        String[] strs = text.split("\n");
        if (destWidth != -1)
        {
            List<String> tmp = new ArrayList<String>();
            for (int i = 0; i < strs.length; i++)
            {
                String str = strs[i];

                // n is how many characters breakText fits in destWidth, and at least one; long
                // lines are cut into pieces of that many characters, and the last piece takes the
                // rest.
                int n = Math.max(1, paint.breakText(str, true, destWidth, null));
                if (n < str.length())
                {
                    int startPos = 0;
                    boolean needBreak = false;
                    do
                    {
                        // Trace: "abcdefg" with n=3 gives "abc" (start 3), "def" (start 6), then
                        // 6+3>=7 shrinks n to 1 and "g" ends the loop.
                        if (startPos + n >= str.length())
                        {
                            n = str.length() - startPos;
                            needBreak = true;
                        }

                        String sub = str.substring(startPos, startPos + n);
                        tmp.add(sub);
                        startPos += n;
                    } while (!needBreak);

                }
                else
                {
                    tmp.add(str);
                }
            }

            // Replaces the input split with the wrapped pieces in order.
            strs = new String[tmp.size()];
            tmp.toArray(strs);
            tmp.clear();
        }
        return strs;
    }

    /**
     * All five prefixes make createBitmap(String) return null, so a freed bitmap under such a name
     * could not be decoded again; false marks bitmaps to keep.
     */
    public static boolean needFreeBitmap(String resName)
    {
        boolean ret = true;
        if (resName.startsWith("pipFullbuffer:") || resName.startsWith("activity:") || resName.startsWith("pipMake:")
            || resName.startsWith("pipSimple:") || resName.startsWith("cannot_restore:"))
            ret = false;
        return ret;
    }

    // 从Texture的资源创建一个Bitmap
    public static Bitmap createBitmap(Texture tex)
    {

        Bitmap bitmap = null;
        if (tex.resName != null)
        {
            bitmap = Texture.createBitmap(tex.resName, false);
        }
        else
        {
            LogUtil.e("gl20", "Texture.createBitmap(Texture) resName == null.");
        }

        return bitmap;

    }

    // 根据名称资源创建一个Bitmap
    public static Bitmap createBitmap(String resName)
    {
        return createBitmap(resName, false);
    }

    // 根据名称资源创建一个Bitmap
    public static Bitmap createBitmap(String resName, boolean autoScale)
    {

        Context context = GLEngineActivity.instance;
        Resources res = context.getResources();
        InputStream is = null;

        int colon = resName.indexOf(':');
        if (colon != -1)
        {
            String name = resName.substring(colon + 1);
            if (resName.startsWith("world:"))
            {

                byte[] data = FileUtil.inst().getFileData(name);
                if (data != null)
                {
                    is = new ByteArrayInputStream(data);
                }

            }
            else if (resName.startsWith("activity:") || resName.startsWith("battle:")
                || resName.startsWith("cannot_restore:") || resName.startsWith("pkgCache:")
                || resName.startsWith("pipFullbuffer:") || resName.startsWith("pipMake:"))
            {
                // 特殊资源, 不在此加载
            }
            else if (resName.startsWith("file:"))
            {

                byte[] data = FileUtil.inst().getFileData(name);
                if (data != null)
                {
                    is = new ByteArrayInputStream(data);
                }

            }

        }
        else
        {
            // Empty names return before getIdentifier, so they never match a resource.
            if ("".equals(resName))
            {
                return null;
            }

            // getIdentifier returns 0 when no drawable has this name, leaving the asset lookup to
            // try.
            int resId = res.getIdentifier(resName, "drawable", context.getPackageName());
            if (resId != 0)
            {
                try
                {
                    is = res.openRawResource(resId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Asset lookup; AssetManager.open throws IOException for a missing path, logged only
            // when logCreate is set.
            if (is == null)
            {
                try
                {
                    is = res.getAssets().open(resName);

                }
                catch (IOException e)
                {
                    if (logCreate)
                    {
                        LogUtil.d("gl20", "not in assets " + resName);
                    }
                }
            }

            // Last fallback: the full name as a FileUtil path.
            if (is == null)
            {
                byte[] data = FileUtil.inst().getFileData(resName);
                if (data != null)
                {
                    is = new ByteArrayInputStream(data);
                }
            }
        }
        if (is == null)
        {
            // 此图片在游戏中找不到，跳过
            return null;
        }

        Bitmap bm = null;
        // ARGB_8888 gives 4 bytes per pixel with alpha, the layout the RGBA upload paths expect.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeStream returns null when the bytes are not a decodable image.
        bm = BitmapFactory.decodeStream(is, null, opt);

        if (autoScale)
        {
            PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
            Matrix m = null;
            // Only the x component is used, on both axes, so scaling is uniform; with x = 1.5 a
            // 100x40 image becomes 150x60. A factor of exactly 1 skips the copy.
            if (imgScale.x != 1.0f)
            {
                m = new Matrix();
                m.setScale(imgScale.x, imgScale.x);
            }

            if (m != null)
            {
                // Filtered scaled copy; the unscaled source is recycled so only one bitmap stays
                // alive.
                Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                bm.recycle();
                bm = bmp;
            }
        }

        // The stream is closed after decoding; a close failure is printed and the bitmap still
        // returned.
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bm;
    }

    // 从Res id 生成Texture
    public static Texture createPicture(int resId)
    {
        Context context = GLEngineActivity.instance;
        Resources res = context.getResources();
        String resEntryname = res.getResourceEntryName(resId);

        return createPicture(resEntryname);
    }

    // 从Res名称生成Texture 2D
    public static Texture createPicture(String resName)
    {
        Texture cachedTex;
        Texture tex;

        synchronized (resName2Texture)
        {
            cachedTex = resName2Texture.get(resName);
            if (cachedTex != null)
            {
                return cachedTex;
            }
        }

        // 在资源管理器中没有找到，就生成
        Bitmap bm = createBitmap(resName);
        tex = createFromBitmap(bm, resName);

        synchronized (resName2Texture)
        {
            if (!"".equals(resName) && tex != null)
            {
                resName2Texture.put(resName, tex);
            }
            cachedTex = tex;
        }

        return cachedTex;
    }

    // 生成从sx,sy开始, 宽高为sw,sh
    private void genRect(float sx, float sy, float sw, float sh, long hcode, Texture tex)
    {
        type = Type.Rect;
        {
            // Walking to the root makes Rects of Rects sample and count draws on the same texture.
            Texture p = tex;
            while (p.parent != null)
            {
                p = p.parent;
            }
            this.parent = p;
        }

        int[] sId = tex.textureID;
        if (this.textureID == null)
        {
            textureID = new int[sId.length];
        }

        // Only the GL name is copied; delete() never deletes the texture of a Rect, since its root
        // owns it.
        System.arraycopy(sId, 0, textureID, 0, textureID.length);

        range.left = sx;
        range.top = sy;
        range.right = range.left + sw;
        range.bottom = range.top + sh;
        width = tex.width;
        height = tex.height;

        // Off the GL thread no buffers can be made, so the Rect is marked deleted with zero names
        // and the first draw rebuilds it through restore and restoreRect.
        if (Thread.currentThread().getName().indexOf(Texture.GLThreadName) == -1)
        {
            hasDelete = true;
            textureID[0] = 0;
            vertexBuffer[0] = 0;
        }
        else
        {
            float z = Texture.zcoord;
            float halfbw = sw / 2;
            float halfbh = sh / 2;

            float l, t, r, b;

            l = range.left / width;
            t = range.top / height;
            r = range.right / width;
            b = range.bottom / height;

            // Vertices with y=+halfbh take v=b and those with y=-halfbh take v=t; five floats per
            // vertex (x,y,z,u,v) match the 20-byte stride draw uses.
            if (gl.canUseVBO())
            {
                float[] vertices = {
                    -halfbw, halfbh, z, l, b, //
                    halfbw, halfbh, z, r, b, //
                    -halfbw, -halfbh, z, l, t, //
                    halfbw, -halfbh, z, r, t //
                };
                createVBO(vertices);
            }
            else
            {
                float[] vertices = {
                    -halfbw, halfbh, z, //
                    halfbw, halfbh, z, //
                    -halfbw, -halfbh, z, //
                    halfbw, -halfbh, z //
                };
                vertexData = Texture.createFloatBuffer(vertices);
                float[] texs = {
                    l, b, //
                    r, b, //
                    l, t, //
                    r, t
                };
                texData = createFloatBuffer(texs);
            }
        }
    }

    // 从当前生成一个分割的区域,先查询缓冲区,再生成
    public Texture createRect(float sx, float sy, float sw, float sh)
    {
        long hcode = 0;
        Texture cachedTex = rectCache.getRectTexture(resName, sx, sy, sw, sh);

        if (cachedTex != null)
        {
            return cachedTex;
        }

        Texture ret = new Texture();
        ret.genRect(sx, sy, sw, sh, hcode, this);
        ret.resName = resName;
        if (Texture.logCreate)
        {
        }

        // Cached so the next request for the same rectangle returns this object.
        rectCache.cacheRect(resName, sx, sy, sw, sh, ret);

        return ret;

    }

    // 从Bitmap中创建一个新的Texture
    public static Texture createFromBitmap(Bitmap bm, String resName)
    {
        return createFromBitmap(bm, resName, true, false);
    }

    /**
     * Builds from raw RGBA bytes, deferred to the GL thread when called elsewhere; it is not
     * entered in resName2Texture. The bytes are dropped after upload and no bitmap is kept, so
     * once deleted restore() returns false for it.
     */
    public static Texture createFromPngData(String resName, byte[] pngData, int width, int height)
    {

        Texture tex = new Texture();
        tex.genTex(resName, pngData, width, height);

        return tex;
    }

    /**
     * A width of -1 means font width plus 4; the width is then scaled and given to StringDraw, and
     * the final width becomes the measured maximum plus 2. Any bgColor other than -2 adds a 3D
     * edge on every side, and hheight adds twice to the height. Example at scale 1 with edge 2:
     * max width 100 gives 102+4 = 106; string height 20 gives 24+4 = 28.
     */
    public static Texture createColorStringTexture(String text, int color, int bgColor, Font font, int width,
        int hheight, boolean mode)
    {
        if (width == -1)
        {
            width = font.stringWidth(text) + 4;
        }

        if (width != -1)
        {
            width *= ResolutionHelper.inst().getScale().x;
        }

        StringDraw sd = new StringDraw(text, width, -1, font, mode, hheight);

        int height = sd.getStringHeight(font) + (int)(4 * ResolutionHelper.inst().getScale().x);
        width = sd.getMaxWidth() + 2;

        int edge = 0;
        boolean is3d = bgColor != -2;
        if (is3d)
        {
            edge = ResolutionHelper.inst().get3dStringEdge();
        }

        width += edge * 2;
        height += edge * 2;
        height += hheight * 2;

        // The cache key uses the final width, so lookup happens only after measuring.
        Texture cachedTex;
        synchronized (strCache)
        {
            cachedTex = strCache.getStringCache(text, font.getSize(), width, 0, is3d, 0, color, bgColor);
            if (cachedTex != null)
            {
                return cachedTex;
            }
        }

        // The text is drawn into an Image first; its bitmap becomes the texture below.
        Image fontImg = Image.createImage(width, height);
        Graphics g = fontImg.getGraphics();
        g.setFont(font);
        g.setColor(color);
        int dx = 0;
        int dy = 0;

        if (is3d)
        {
            dx += edge;
            dy += edge;
            sd.draw3D(g, dx, dy, color, bgColor);
        }
        else
        {
            sd.draw(g, dx, dy, color);
        }

        // Only with gl.enable set is a texture uploaded and cached.
        if (gl.enable)
        {
            // isText true keeps the texture out of resName2Texture; strCache is its only cache.
            fontImg.texture = Texture.createFromBitmap(fontImg.getBitmap(), text, true, true);

            fontImg.texture.type = Type.Text;
            fontImg.texture.paint = new Paint(g.getPaint());
            fontImg.texture.sd = sd;
            fontImg.texture.dw = width;
            fontImg.texture.lineSpace = 0;
            fontImg.texture.is3d = bgColor != -2;
            fontImg.texture.level3d = 0;
            fontImg.texture.fgc = color;
            fontImg.texture.bgc = bgColor;
            fontImg.texture.width = width;
            fontImg.texture.height = height;
            synchronized (strCache)
            {
                strCache.cacheString(text, font.getSize(), width, 0, is3d, 0, color, bgColor, fontImg.texture);
            }
        }

        return fontImg.texture;
    }

    /**
     * Non-text textures are looked up by name first; on a hit the incoming bitmap is recycled when
     * freeBitmap is set, so the caller's bitmap is consumed either way. A null or recycled bitmap
     * yields null. Text textures skip resName2Texture entirely.
     */
    public static Texture createFromBitmap(Bitmap bm, String resName, boolean freeBitmap, boolean isText)
    {
        // 先从资源管理器中查找
        Texture tex = null;
        if (!isText)
        {
            synchronized (resName2Texture)
            {
                tex = resName2Texture.get(resName);
                if (tex != null)
                {
                    if (freeBitmap && !bm.isRecycled())
                    {
                        bm.recycle();
                    }
                    return tex;
                }
            }
        }

        // A non-text texture with an empty name always frees its bitmap.
        if ("".equals(resName) && !isText)
        {
            freeBitmap = true;
            LogUtil.w("gl20", "picture name is \"\"" + resName);
        }

        // 在资源管理器中没有找到，就生成
        if (bm != null && !bm.isRecycled())
        {
            if (Texture.logCreate)
            {
                if (isText)
                {
                    if (logText)
                    {
                        LogUtil.d("gl20", "create text " + resName);
                    }
                }
                else
                {
                    LogUtil.d("gl20", "create picture " + resName);
                }
            }

            tex = new Texture();
            // Type Picture is passed even for text, so genTex's Text exception to queueing does
            // not apply here; createText sets type Text afterwards.
            tex.genTex(resName, Texture.Type.Picture, freeBitmap, bm);
            // 加入列表中到resName2Texture中
            if (!isText)
            {
                synchronized (resName2Texture)
                {
                    resName2Texture.put(resName, tex);
                }
            }
        }

        return tex;
    }

    // 生成2D纹理
    public void makeTexture()
    {

        if (type == Type.Picture && pngData != null)
        {
            makeTextureWithPngData();
        }
        else
        {
            makeTextureWithBitmap();
        }

        loadStatus = 2;
        if (listener != null)
        {
            listener.onLoadComplete();
            listener = null;
        }
    }

    /**
     * Uploads pngData with linear filtering and edge clamping, then builds a quad the size of the
     * image.
     */
    private void makeTextureWithPngData()
    {

        gl.glGenTextures(1, textureID, 0);
        bind();

        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        ByteBuffer byteBuffer = ByteBuffer.wrap(pngData);
        gl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        // Bytes are dropped once GL holds a copy.
        pngData = null;

        // dw and dh equal the image size, so tw and th are 1 and the quad samples the whole
        // texture.
        int bh = height;
        int bw = width;
        int dh = bh;
        int dw = bw;

        float z = Texture.zcoord;
        float halfbh = bh / 2.0f;
        float halfbw = bw / 2.0f;
        float tw, th;
        tw = (float)bw / dw;
        th = (float)bh / dh;

        if (gl.canUseVBO())
        {
            // Vertex order (-x,+y), (+x,+y), (-x,-y), (+x,-y) matches the strip order of the
            // shared indices.
            float[] vertices = {
                -halfbw, halfbh, z, 0, th, halfbw, halfbh, z, tw, th, -halfbw, -halfbh, z, 0, 0, halfbw, -halfbh, z,
                tw, 0
            };
            createVBO(vertices);
        }
        else
        {
            float[] vertices = {
                -halfbw, halfbh, z, halfbw, halfbh, z, -halfbw, -halfbh, z, halfbw, -halfbh, z,
            };

            vertexData = Texture.createFloatBuffer(vertices);
            float[] texs = {
                0, th, tw, th, 0, 0, tw, 0
            };
            texData = Texture.createFloatBuffer(texs);
        }
    }

    /**
     * Uploads the bitmap into a new GL texture and builds its quad; returns without doing anything
     * when the bitmap is null or recycled.
     */
    private void makeTextureWithBitmap()
    {
        long time = System.currentTimeMillis();
        if (bitmap == null || bitmap.isRecycled())
        {
            return;
        }

        int bw, bh, dw, dh;
        {
            bw = bitmap.getWidth();
            bh = bitmap.getHeight();

            dh = bh;
            dw = bw;
        }

        gl.glGenTextures(1, textureID, 0);
        bind();

        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        boolean ha = bitmap.hasAlpha();
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888 && ha)
        {
            premultialpha = true;
        }

        // GLUtils.getType throws IllegalArgumentException for bitmaps it cannot classify;
        // MIN_VALUE marks that case.
        int type = Integer.MIN_VALUE;
        try
        {
            type = GLUtils.getType(bitmap);
        }
        catch (Exception e)
        {
        }
        if (type == Integer.MIN_VALUE)
        {
            // Fallback: copy raw pixels, sized for 4 bytes per pixel, and upload them as RGBA
            // unsigned bytes.
            ByteBuffer buffer = ByteBuffer.allocate(dw * dh * 4);
            bitmap.copyPixelsToBuffer(buffer);
            buffer.position(0);

            gl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, dw, dh, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        }
        else
        {
            // GLUtils picks the internal format and type from the bitmap itself.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLUtils.getInternalFormat(bitmap), bitmap, type, 0);
        }

        // 释放Bitmap
        if (freeBitmap)
        {
            // Locks the bitmap object, as delete and clear do before recycling it.
            synchronized (bitmap)
            {
                bitmap.recycle();
                bitmap = null;
            }
        }
        else
        {
            LogUtil.w("gl20", resName + ":Bitmap reserved.");
        }

        // dw equals bw and dh equals bh, so tw = th = 1 and the full texture is used.
        float z = Texture.zcoord;
        float halfbh = bh / 2.0f;
        float halfbw = bw / 2.0f;
        float tw, th;
        tw = (float)bw / dw;
        th = (float)bh / dh;

        if (gl.canUseVBO())
        {
            float[] vertices = {
                -halfbw, halfbh, z, 0, th, halfbw, halfbh, z, tw, th, -halfbw, -halfbh, z, 0, 0, halfbw, -halfbh, z,
                tw, 0
            };
            createVBO(vertices);
        }
        else
        {
            float[] vertices = {
                -halfbw, halfbh, z, halfbw, halfbh, z, -halfbw, -halfbh, z, halfbw, -halfbh, z,
            };

            vertexData = Texture.createFloatBuffer(vertices);
            float[] texs = {
                0, th, tw, th, 0, 0, tw, 0
            };
            texData = Texture.createFloatBuffer(texs);
        }

        // Logs upload time in milliseconds.
        LogUtil.d("createtexture", "gentex " + resName + ":" + (System.currentTimeMillis() - time));
    }

    /**
     * Sets up a Picture from raw bytes; pngData stays until makeTexture uploads it. Example: width
     * 300, height 200 gives range (0,0,300,200).
     */
    private void genTex(String resName, byte[] pngData, int width, int height)
    {
        this.resName = resName;
        this.type = Type.Picture;
        freeBitmap = false;
        bitmap = null;
        this.pngData = pngData;
        pixelFrom = 1;

        if (textureID == null)
        {
            textureID = new int[1];
        }
        int bw = width;
        int bh = height;
        int dh = bh;
        int dw = bw;

        range.left = 0;
        range.top = 0;
        range.right = bw;
        range.bottom = bh;
        this.width = dw;
        this.height = dh;

        // Off the GL thread the texture is queued with loadStatus 1; on it, upload happens now.
        if (Thread.currentThread().getName().indexOf(Texture.GLThreadName) == -1)
        {
            // 如果创建在GL线程之外,那么就必须要在GL线程中加载纹理
            addLoadTexture(this);
        }
        else
        {
            makeTexture();
        }
    }

    // 使用Bitmap生成当前Texture
    private void genTex(String resName, Texture.Type type, boolean freeBitmap, Bitmap bm)
    {
        this.resName = resName;
        this.type = type;
        this.freeBitmap = freeBitmap;
        this.bitmap = bm;
        this.pixelFrom = 0;

        if (textureID == null)
        {
            textureID = new int[1];
        }

        int bw = bm.getWidth();
        int bh = bm.getHeight();
        int dh = bh;
        int dw = bw;
        range.left = 0;
        range.top = 0;
        range.right = bw;
        range.bottom = bh;
        this.width = dw;
        this.height = dh;

        if (Thread.currentThread().getName().indexOf(Texture.GLThreadName) == -1)
        {
            // 如果创建在GL线程之外,那么就必须要在GL线程中加载纹理
            if (type != Type.Text)
            {
                addLoadTexture(this);
            }
        }
        else
        {
            makeTexture();
        }
    }

    /**
     * Generates a new buffer name into vertexBuffer[0] on every call and uploads the vertices; an
     * exception is printed and swallowed.
     */
    private void createVBO(float[] vertices)
    {
        try
        {
            synchronized (vertexBuffer)
            {
                Buffer vb = Texture.createFloatBuffer(vertices);
                gl.glGenBuffers(1, vertexBuffer, 0);
                gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);
                // A FloatBuffer's capacity counts floats, so times 4 gives bytes: 20 floats give
                // 80.
                gl.glBufferData(GLES20.GL_ARRAY_BUFFER, vb.capacity() * 4, vb,
                    GLES20.GL_STATIC_DRAW);
                vb.clear();

                // The shared index buffer is made by the first VBO created in each GL context;
                // GLRenderer.onSurfaceCreated clears the flag for a new context.
                if (!hasInitIBO)
                {
                    hasInitIBO = true;
                    initIBO();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // FBO
    public static Texture createForFBO(int width, int height)
    {
        Texture tex = new Texture();
        tex.type = Type.FBO;
        int internalFormat = GLES20.GL_RGBA;
        int type = GLES20.GL_UNSIGNED_BYTE;

        tex.textureID = new int[3];
        int depthBuffer = 1;
        int link = GLES20.GL_COLOR_ATTACHMENT0;

        {
            // 纹理存储颜色
            gl.glGenTextures(1, tex.textureID, 0);
            gl.glBindTexture(GLES20.GL_TEXTURE_2D, tex.textureID[0]);
            gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            // Null data allocates storage with no initial contents.
            gl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, internalFormat, type, null);
            gl.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Keeps draw's bind-skip check in step with the unbind just done.
            currTextureID = 0;
        }

        {
            // 深度缓冲区
            gl.glGenRenderbuffers(1, tex.textureID, depthBuffer);
            gl.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, tex.textureID[depthBuffer]);
            tex.depthRenderbuffer = tex.textureID[depthBuffer];
            gl.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            gl.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        }

        {
            int buffer = 2;
            // 生成帧缓冲区
            gl.glGenFramebuffers(1, tex.textureID, buffer);
            gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, tex.textureID[buffer]);
            tex.frameBuffer = tex.textureID[buffer];

            // 第二个参数指定FBO附着点，这个纹理将会连接到FBO的颜色附着点上
            gl.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, link, GLES20.GL_TEXTURE_2D, tex.textureID[0], 0);
            gl.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
                tex.depthRenderbuffer);
        }

        float z = Texture.zcoord;
        float halfbh = height / 2.0f;
        float halfbw = width / 2.0f;
        float tw, th;
        // The whole texture is mapped onto a quad of width x height.
        tw = th = 1.f;
        float[] vertices = {
            -halfbw, halfbh, z, 0, th, halfbw, halfbh, z, tw, th, -halfbw, -halfbh, z, 0, 0, halfbw, -halfbh, z, tw,
            0
        };
        tex.createVBO(vertices);

        tex.range.top = 0;
        tex.range.left = 0;
        tex.range.right = width;
        tex.range.bottom = height;

        // 检查是否创建成功
        int c = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (c == GLES20.GL_FRAMEBUFFER_COMPLETE)
        {
            if (Texture.logCreate)
            {
                LogUtil.d("gl20", "create fbo" + "fbo");
            }
        }
        else
        {
            tex = null;
        }

        return tex;

    }

    /**
     * No wrapping, no line spacing, flat text in the paint's color, bgc 0.
     */
    public static Texture createText(String str, Paint pt)
    {
        return Texture.createText(str, pt, -1, 0, false, 0, pt.getColor(), 0);
    }

    /**
     * Null text becomes "" and a null paint a default Paint. The cache key is text, text size,
     * wrap width, line spacing, 3D flag and level, and both colors. On a miss the bitmap is drawn,
     * uploaded as text and cached.
     */
    public static Texture createText(String str, Paint pt, int dw, int lineSpace, boolean is3d, int level3d, int fgc,
        int bgc)
    {
        if (str == null)
        {
            str = "";
        }
        if (pt == null)
        {
            pt = new Paint();
        }
        Texture cachedTex;
        Texture tex;

        synchronized (strCache)
        {
            cachedTex = strCache.getStringCache(str, pt.getTextSize(), dw, lineSpace, is3d, level3d, fgc, bgc);
            if (cachedTex != null)
            {
                // 缓存中找到
                return cachedTex;
            }
        }

        // 缓存中没有找到, 创建一个新的
        Bitmap bm = Texture.createTextBitmap(str, pt, dw, lineSpace, is3d, level3d, fgc, bgc);
        // The name given here is only for genTex and logging; resName is replaced by the plain
        // text below so restoreText can redraw it.
        tex = Texture.createFromBitmap(bm, str + bm.toString(), true, true);
        tex.type = Type.Text;
        // A copy, so later changes to the caller's paint cannot change what restore draws.
        tex.paint = new Paint(pt);
        tex.dw = dw;
        tex.lineSpace = lineSpace;
        tex.is3d = is3d;
        tex.level3d = level3d;
        tex.fgc = fgc;
        tex.bgc = bgc;
        tex.resName = str;

        // 加入到缓存中
        synchronized (strCache)
        {
            strCache.cacheString(str, pt.getTextSize(), dw, lineSpace, is3d, level3d, fgc, bgc, tex);
        }

        return tex;
    }

    /**
     * Color keys are checked in colorRect2Texture first; a new texture is also entered in
     * resName2Texture by createFromBitmap under "colorRect" + color, e.g. "colorRect-65536" for
     * 0xFFFF0000.
     */
    public static Texture createColorRect(int color)
    {
        Texture ret;
        synchronized (colorRect2Texture)
        {
            if (colorRect2Texture.containsKey(color))
            {
                ret = colorRect2Texture.get(color);
                return ret;
            }
        }

        int[] colors = new int[] {
            color, color, color, color
        };
        // All four pixels share one color, so linear filtering gives that color anywhere on the
        // 2x2 texture.
        Bitmap bm = Bitmap.createBitmap(colors, 2, 2, Bitmap.Config.ARGB_8888);
        String name = "colorRect" + color;
        ret = createFromBitmap(bm, name);
        ret.type = Type.Color;
        // Kept out of idle recycling; canBeRemove can still delete it.
        ret.autoRecycle = false;

        synchronized (colorRect2Texture)
        {
            colorRect2Texture.put(color, ret);
        }

        return ret;
    }

    /**
     * Color.argb packs the four 0..255 parts into one int key.
     */
    public static Texture createColorRect(int a, int r, int g, int b)
    {
        int color = Color.argb(a, r, g, b);
        return createColorRect(color);
    }

    // 只画当前
    public void draw()
    {

        draw(false, 1);
    }

    /**
     * Empty means deleted or missing GL data: the VBO branch checks both GL names, the other
     * branch the texture name and vertexData.
     */
    public boolean isEmpty()
    {
        boolean empty = false;
        if (gl.canUseVBO())
        {
            if (hasDelete || vertexBuffer[0] == 0 || textureID[0] == 0)
            {
                empty = true;
            }
        }
        else
        {
            if (hasDelete || vertexData == null || textureID[0] == 0)
            {
                empty = true;
            }
        }
        return empty;
    }

    /**
     * Draws the quad with the current model-view matrix. Order: skip while queued, rebuild if
     * empty (logging and returning when restore fails), restore the root if a Rect's parent is
     * empty, count the draw, choose and bind shader, attributes and texture, then draw. Shader
     * choice: gray, else alpha != 1, else plain; a selfShader overrides all three for this draw
     * only.
     */
    @SuppressLint("NewApi")
    public void draw(boolean gray, float alpha)
    {
        inUsing = true;
        if (loadStatus == 1)
        {
            return;
        }

        // Zeroing the names first makes restore skip its early exit and rebuild.
        if (isEmpty())
        {
            hasDelete = true;
            textureID[0] = 0;
            if (gl.canUseVBO())
            {
                vertexBuffer[0] = 0;
            }

            if (!restore())
            {
                LogUtil.e("gl20", resName + " lost binding data and cannot be restored. Type:" + type);
                return;
            }
        }

        if (parent != null && (parent.isEmpty()))
        {
            parent.restore();
        }
        if (hasDelete)
        {
            restore();
        }

        // Nothing is drawn if rebuilding left no GL data, e.g. for types restore does not rebuild.
        if (isEmpty())
        {
            return;
        }

        // A Rect also bumps its root, since recycle judges a Rect's use by its parent's count.
        if (parent != null)
        {
            parent.drawCount++;
            drawCount++;
        }
        else
        {
            drawCount++;
        }

        Shader shader;

        if (gray)
        {
            shader = Shader.getGrayShader();
        }
        else if (alpha != 1)
        {
            shader = Shader.getAlphaShader();
        }
        else
        {
            shader = Shader.getTexShader();
        }

        // selfShader具有最高优先级
        if (selfShader != null)
        {
            shader = selfShader;
            // Cleared so the override applies to this draw only.
            selfShader = null;
        }

        // Set on every draw because the previous texture may have used other factors.
        setupBlendFunc();
        if (currShader != shader)
        {
            currShader = shader;
        }

        currShader.useProgram();

        if (gl.canUseVBO())
        {
            gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);
            // Stride 20 bytes with texture coordinates at byte 12, matching the x,y,z,u,v layout.
            shader.vertexAttribPointer("aPosition", 3, 5 * 4, 0);
            shader.vertexAttribPointer("aTexCoord", 2, 5 * 4, 3 * 4);
        }
        else
        {
            shader.vertexAttribPointer("aPosition", 3, 0, vertexData);
            shader.vertexAttribPointer("aTexCoord", 2, 0, texData);
        }

        // Takes the current matrix, so the push, translate and scale of the positional draw apply.
        shader.uniformMatrix4fv("uMVPMatrix", gl.getModelViewMatrix());

        if (alpha != 1)
        {
            shader.uniform1f("alpha", alpha);
        }

        // Skips rebinding when this GL name is already bound: every bind goes through bind() or
        // sets currTextureID.
        if (currTextureID != textureID[0])
        {
            bind();
        }

        if (gl.canUseVBO())
        {
            // Four unsigned-byte indices read from offset 0 of the element buffer.
            gl.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_BYTE, 0);
        }
        else
        {
            gl.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        gl.drawCount++;

        inUsing = false;
    }

    // 设置Blend模式
    private void setupBlendFunc()
    {
        if (blendFunc == null)
        {
            gl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        else
        {
            gl.glBlendFunc(blendFunc[0], blendFunc[1]);
        }
    }

    // 画在x,y位置
    public void draw(float sx, float sy, float sw, float sh, int trans, float px, float py, float dw, float dh,
        int anchor, Transform tr)
    {

        draw(sx, sy, sw, sh, trans, px, py, dw, dh, anchor, tr, false, 1);
    }

    // 画在x,y位置
    public void draw(float sx, float sy, float sw, float sh, int trans, float px, float py, float dw, float dh,
        int anchor, Transform tr, boolean gray, float alpha)
    {

        Texture tex;
        // Exact float comparison; when it matches, sx and sy are ignored.
        if (sw == range.width() && sh == range.height())
        {
            tex = this;
        }
        else
        {
            tex = createRect(sx, sy, sw, sh);
        }
        if (tex == null)
        {
            LogUtil.d("gl20", "texture is null.");
        }
        else
        {
            // A Rect inherits this texture's shader override and blend factors.
            if (tex != this)
            {
                // 如果设置了局部Shader和BlendFunc，那么对于Rect类型的Texture也使用相同设置。
                tex.selfShader = selfShader;
                tex.blendFunc = blendFunc;
            }
            // The pop sits after the catch, so the matrix stack stays balanced even when drawing
            // throws.
            gl.glPushMatrix();
            try
            {
                gl.glTranslatef(px, py, 0);

                float destScaleX = 1.0f;
                float destScaleY = 1.0f;

                if (tr != null)
                {
                    destScaleX *= tr.getScaleH();
                    destScaleY *= tr.getScaleV();
                }

                if (dw != -1)
                {
                    // e.g. sw 50 and dw 100 doubles the width.
                    destScaleX *= dw / sw;
                }

                if (dh != -1)
                {
                    destScaleY *= dh / sh;
                }

                if (destScaleX != 1.0f || destScaleY != 1.0f)
                {
                    gl.glScalef(destScaleX, destScaleY, 1);
                }

                float ax = 0, ay = 0, xoffset = 0, yoffset = 0;

                // Later checks win: RIGHT overrides HCENTER and BOTTOM overrides VCENTER, giving
                // fractions 0, 0.5 or 1 of the size.
                if ((anchor & Graphics.HCENTER) != 0)
                {
                    ax = .5f;
                }
                if ((anchor & Graphics.RIGHT) != 0)
                {
                    ax = 1;
                }
                if ((anchor & Graphics.VCENTER) != 0)
                {
                    ay = .5f;
                }
                if ((anchor & Graphics.BOTTOM) != 0)
                {
                    ay = 1;
                }

                float xd = tex.range.width();
                float yd = tex.range.height();

                // Merges the Transform's own type with trans; the switch below picks offsets by
                // the merged value.
                int mergeTrans = trans;
                if (tr != null)
                {
                    mergeTrans = Transform.mergeTransform(tr.getTransform(), trans);
                }

                Transform.applyTransform(mergeTrans);

                // 根据合并后的变换类型计算锚点偏移
                switch (mergeTrans)
                {
                    case 1:
                    {
                        xoffset = xd / 2;
                        yoffset = -yd / 2;
                        xoffset -= xd * ax;
                        yoffset += yd * ay;
                    }
                        break;
                    case 2:
                    {
                        xoffset = -xd / 2;
                        yoffset = yd / 2;
                        xoffset += xd * ax;
                        yoffset -= yd * ay;
                    }
                        break;
                    case 3:
                    {
                        xoffset = -xd / 2;
                        yoffset = -yd / 2;
                        xoffset += xd * ax;
                        yoffset += yd * ay;
                    }
                        break;
                    case 4:
                    {
                        xoffset = xd / 2;
                        yoffset = yd / 2;
                        xoffset -= xd * ay;
                        yoffset -= yd * ax;
                    }
                        break;
                    case 5:
                    {
                        xoffset = xd / 2;
                        yoffset = -yd / 2;
                        xoffset -= xd * ay;
                        yoffset += yd * ax;
                    }
                        break;
                    case 6:
                    {
                        xoffset = -xd / 2;
                        yoffset = yd / 2;
                        xoffset += xd * ay;
                        yoffset -= yd * ax;
                    }
                        break;
                    case 7:
                    {
                        xoffset = -xd / 2;
                        yoffset = -yd / 2;
                        xoffset += xd * ay;
                        yoffset += yd * ax;
                    }
                        break;
                    default:
                    {
                        xoffset = xd / 2;
                        yoffset = yd / 2;
                        xoffset -= xd * ax;
                        yoffset -= yd * ay;
                    }
                }

                // Applied after the transform and scale, so the offset is in the transformed,
                // scaled axes.
                gl.glTranslatef(xoffset, yoffset, 0);
                tex.draw(gray, alpha);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            gl.glPopMatrix();
        }
    }

    /**
     * Packs four truncated ints into 16 bits each: x in bits 48-63, then y, w, h. (1,2,3,4) gives
     * 0x0001000200030004; each value keeps only its low 16 bits, so x = 65537 packs like x = 1.
     */
    public long getHashCode(float px, float py, float dw, float dh)
    {
        int x = (int)px;
        int y = (int)py;
        int w = (int)dw;
        int h = (int)dh;
        long hash = ((long)x << 48) | ((long)(y & 0xffff) << 32) | ((long)(w & 0xffff) << 16) | (h & 0xffff);
        return hash;
    }

    /**
     * Every bind records the name in currTextureID so draw can skip a redundant bind.
     */
    public void bind()
    {
        gl.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
        Texture.currTextureID = textureID[0];
        gl.bindCount++;
    }

    // 删除纹理
    public boolean delete()
    {
        if (hasDelete || inUsing)
        {
            return false;
        }

        hasDelete = true;
        if (type != Type.Rect)
        {
            gl.glDeleteTextures(1, textureID, 0);
            if (Texture.logCreate)
            {
                if (type == Type.Text)
                {
                    if (Texture.logText)
                        LogUtil.i("gl20", "delete text " + resName);
                }
                else
                {
                    LogUtil.i("gl20", "delete " + resName);
                }
            }
        }

        if (gl.canUseVBO())
        {
            synchronized (vertexBuffer)
            {
                gl.glDeleteBuffers(1, vertexBuffer, 0);
            }
        }
        else
        {
            vertexData = null;
        }

        // FBO textures also free the renderbuffer and framebuffer stored in slots 1 and 2.
        if (type == Type.FBO)
        {
            int depthBuffer = 1;
            int buffer = 2;
            gl.glDeleteRenderbuffers(1, textureID, depthBuffer);
            gl.glDeleteFramebuffers(1, textureID, buffer);
        }

        // Also clears this texture's cache of Rects cut from it.
        rectCache.delete();
        hasDelete = true;
        textureID[0] = 0;
        vertexBuffer[0] = 0;

        // Recycles any remaining bitmap, including one kept because freeBitmap was false.
        if (bitmap != null && !bitmap.isRecycled())
        {
            synchronized (bitmap)
            {
                bitmap.recycle();
                bitmap = null;
            }
        }

        return true;
    }

    // 删除纹理并从缓存中移除
    public void clear()
    {
        delete();

        switch (type)
        {
            case FBO:
                break;
            case Text:
            {
                strCache.remove(this);
            }
                break;

            case Rect:
            {
                rectCache.remove(resName, range.left, range.top, range.width(), range.height());
            }
                break;

            case Picture:
            {
                synchronized (resName2Texture)
                {
                    resName2Texture.remove(resName);

                    // 用于回收图片
                    if (!freeBitmap && bitmap != null)
                    {
                        if (!bitmap.isRecycled())
                        {
                            synchronized (bitmap)
                            {
                                bitmap.recycle();
                                bitmap = null;
                            }
                        }
                    }
                }
            }
                break;
            default:
                break;
        }
    }

    // 恢复数据
    public boolean restore()
    {
        if (!hasDelete && textureID[0] != 0 && vertexBuffer[0] != 0)
        {
            return true;
        }

        boolean ret = true;

        switch (type)
        {
            case Text:
                restoreText();
                break;

            case Picture:
            {
                ret = restorePicture();
            }

                break;

            case Rect:
            {
                restoreRect();
            }
                break;
            default:
                break;
        }

        lastDrawCount = 0;
        nopCount = 0;
        drawCount = 0;

        this.hasDelete = false;

        return ret;
    }

    /**
     * Decodes again when the bitmap was freed, otherwise reuses the kept one; null means restore
     * fails. The entry goes back into resName2Texture because recycle removes deleted textures
     * from it.
     */
    private boolean restorePicture()
    {
        Bitmap bm = null;
        if (freeBitmap && bitmap == null)
        {
            bm = createBitmap(this);
        }
        else
        {
            bm = bitmap;
        }

        if (bm == null)
        {
            return false;
        }

        genTex(resName, type, freeBitmap, bm);
        synchronized (resName2Texture)
        {
            resName2Texture.put(resName, this);
        }

        if (Texture.logCreate)
        {
            LogUtil.d("gl20", "restore img " + resName + " freeBitmap=" + freeBitmap);
        }

        return true;
    }

    /**
     * The parent is rebuilt first because genRect copies its GL texture name; its lock keeps two
     * Rects from rebuilding the same parent at once.
     */
    private void restoreRect()
    {

        synchronized (parent)
        {
            if (parent.hasDelete || parent.textureID[0] == 0 || parent.vertexBuffer[0] == 0)
            {
                parent.restore();
            }

        }

        long hcode = getHashCode(range.left, range.top, range.width(), range.height());
        genRect(range.left, range.top, range.width(), range.height(), hcode, parent);
        if (Texture.logCreate)
        {
        }

        // Re-entered in the parent's rectCache, since the parent's delete() cleared that cache.
        synchronized (parent)
        {
            parent.rectCache.cacheRect(resName, range.left, range.top, range.width(), range.height(), this);
        }
    }

    private void restoreColorText()
    {

    }

    /**
     * Redraws the text from the stored settings (resName holds the text) unless a bitmap is still
     * held, uploads it as Text and puts it back in strCache. Off the GL thread genTex uploads and
     * queues nothing.
     */
    private void restoreText()
    {

        Bitmap bm = null;
        if (bitmap != null)
        {

            bm = bitmap;
        }
        else
        {
            bm = createTextBitmap(resName, paint, dw, lineSpace, is3d, level3d, fgc, bgc);
        }
        genTex(resName, Texture.Type.Text, true, bm);
        strCache.cacheString(resName, paint.getTextSize(), dw, lineSpace, is3d, level3d, fgc, bgc, this);
    }

    // 运算文字Bitmap
    private static Bitmap createTextBitmap(String str, Paint pt, int dw, int lineSpace, boolean is3d, int level3d,
        int fgc, int bgc)
    {
        // 如果alpha值没有设置
        if ((fgc & 0xff000000) == 0)
        {
            fgc |= 0xff000000;
        }
        if ((bgc & 0xff000000) == 0)
        {
            bgc |= 0xff000000;
        }

        Paint paint = new Paint(pt);
        // Left alignment makes tx the left edge of each line.
        paint.setTextAlign(Paint.Align.LEFT);
        String[] lines = splitIntoLines(str, dw, paint);

        // Without a wrap width the bitmap is as wide as the widest line, at least 1 pixel.
        if (dw == -1)
        {
            float maxWidth = 1;
            for (int i = 0; i < lines.length; i++)
            {
                float w = paint.measureText(lines[i]);
                if (w > maxWidth)
                    maxWidth = w;
            }

            dw = (int)maxWidth;
        }

        // e.g. text size 24 and descent 5.3 give 24 + 5 - 2 = 27 pixels per line.
        int lineHeight = Math.round(paint.getTextSize()) + Math.round(paint.descent()) - 2;
        // 3D属性时的描边宽度
        int edge = ResolutionHelper.inst().get3dStringEdge();
        // ascent is negative, so the first baseline sits low enough for the tallest glyphs.
        float tx = 0, ty = -paint.ascent();

        int bw = dw + 2;
        // e.g. 3 lines of 27 with lineSpace 4 give 31*3 - 4 + 2 = 91; no gap follows the last
        // line. 3D styles add edge on each side of both sizes.
        int bh = (lineHeight + lineSpace) * lines.length - lineSpace + 2;
        if (is3d)
        {
            bw += edge * 2;
            bh += edge * 2;
        }

        Bitmap bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);

        Canvas cvs = new Canvas(bmp);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        if (!is3d)
        {
            for (int i = 0; i < lines.length; i++)
            {
                cvs.drawText(lines[i], tx, ty, paint);
                ty += (lineHeight + lineSpace);
            }
        }
        else
        {
            // Shifting by edge keeps copies drawn at -edge inside the bitmap.
            tx += edge;
            ty += edge;
            switch (level3d)
            {
                // Level 0: eight copies in bgc shifted by edge in every direction, then fgc on
                // top, an outline edge pixels wide.
                case 0:
                {

                    for (int i = 0; i < lines.length; i++)
                    {

                        paint.setColor(bgc);

                        cvs.drawText(lines[i], tx + edge, ty - edge, paint); // 右上
                        cvs.drawText(lines[i], tx - edge, ty + edge, paint); // 左下
                        cvs.drawText(lines[i], tx - edge, ty - edge, paint); // 左上
                        cvs.drawText(lines[i], tx, ty - edge, paint); // 中上

                        cvs.drawText(lines[i], tx - edge, ty, paint); // 左中
                        cvs.drawText(lines[i], tx, ty + edge, paint); // 中下
                        cvs.drawText(lines[i], tx + edge, ty, paint); // 右中
                        cvs.drawText(lines[i], tx + edge, ty + edge, paint); // 右下
                        paint.setColor(fgc);

                        cvs.drawText(lines[i], tx, ty, paint);

                        ty += (lineHeight + lineSpace);
                    }
                }
                    break;
                // Level 1: four copies shifted 1 pixel up, down, left and right, a thin outline.
                case 1:
                {
                    for (int i = 0; i < lines.length; i++)
                    {
                        paint.setColor(bgc);

                        cvs.drawText(lines[i], tx, ty - 1, paint); // 上
                        cvs.drawText(lines[i], tx, ty + 1, paint); // 下

                        cvs.drawText(lines[i], tx - 1, ty, paint); // 左
                        cvs.drawText(lines[i], tx + 1, ty, paint); // 右
                        paint.setColor(fgc);
                        cvs.drawText(lines[i], tx, ty, paint);
                        ty += (lineHeight + lineSpace);
                    }

                }
                    break;
                // Level 2: one bgc copy 1 pixel right and down, a drop shadow.
                case 2:
                {
                    for (int i = 0; i < lines.length; i++)
                    {
                        paint.setColor(bgc);

                        cvs.drawText(lines[i], tx + 1, ty + 1, paint);
                        paint.setColor(fgc);
                        cvs.drawText(lines[i], tx, ty, paint);

                        ty += (lineHeight + lineSpace);
                    }
                }
                    break;

                // Other levels draw no text, leaving the bitmap transparent.
                default:
                    ;
            }
        }

        return bmp;
    }

    // ///////////////////////////
    // 纹理缓存列表
    // /////////////////////////////

    // 添加要加载的纹理
    public static void addLoadTexture(Texture tex)
    {
        synchronized (textureLoadQueue)
        {
            if (!textureLoadQueue.contains(tex))
            {
                textureLoadQueue.add(tex);
                tex.loadStatus = 1;
            }
        }
    }

    // 生成队列中等待生成的Texture
    public static void loadTexturesInQueue()
    {
        synchronized (textureLoadQueue)
        {

            long time = 0;
            while (textureLoadQueue.size() > 0)
            {
                long start = System.currentTimeMillis();

                Texture tex = textureLoadQueue.remove(0);
                tex.loadStatus = 2;
                tex.makeTexture();

                time += System.currentTimeMillis() - start;

                if (time > 300)
                {
                    break;
                }
            }

        }
    }

    // 回收测量合格的纹理
    public static void recycle()
    {
        recycle(false);
    }

    /**
     * Locks the class, then the map. canBeRemove entries are deleted at once. Auto-recycled
     * entries compare drawCount with the last snapshot (the parent's for Rects): a change resets
     * the count, no change adds one, and deletion happens at exactly MAX_NOP_COUNT or, with
     * immediate, on the first pass without a draw. Example: drawn before pass k, unseen after, it
     * is deleted on pass k+100. Text textures are then recycled by strCache.
     */
    public static synchronized void recycle(boolean immediate)
    {
        synchronized (resName2Texture)
        {

            recycleTextures.clear();
            // 回收资源
            for (String key : resName2Texture.keySet())
            {
                Texture tex = resName2Texture.get(key);

                if (tex.canBeRemove)
                {
                    tex.canBeRemove = false;
                    tex.delete();
                    recycleTextures.add(tex);
                    continue;
                }

                if (tex.autoRecycle)
                {
                    if (tex.parent != null)
                    {
                        if (tex.parent.drawCount == tex.parent.lastDrawCount)
                        {
                            tex.parent.nopCount++;
                            if (tex.parent.nopCount == Texture.MAX_NOP_COUNT || immediate)
                            {
                                tex.parent.delete();
                                recycleTextures.add(tex);
                            }
                        }
                        else
                        {
                            tex.parent.lastDrawCount = tex.parent.drawCount;
                            tex.parent.nopCount = 0;
                        }

                    }
                    else
                    {
                        if (tex.drawCount == tex.lastDrawCount)
                        {
                            tex.nopCount++;
                            if (tex.nopCount == Texture.MAX_NOP_COUNT || immediate)
                            {
                                tex.delete();
                                recycleTextures.add(tex);
                            }
                        }
                        else
                        {
                            tex.lastDrawCount = tex.drawCount;
                            tex.nopCount = 0;
                        }
                    }
                }
            }

            // Removal happens after the loop because removing keys while iterating keySet would
            // throw ConcurrentModificationException.
            for (int i = 0; i < recycleTextures.size(); i++)
            {
                Texture tex = recycleTextures.get(i);
                resName2Texture.remove(tex.resName);
            }
        }

        synchronized (strCache)
        {
            strCache.recycle(immediate);
        }
    }

    /**
     * Registers or replaces a texture under any name, e.g. one built elsewhere, so createPicture
     * and recycle treat it like a picture.
     */
    public static void cacheTexture(String resName, Texture tex)
    {
        synchronized (resName2Texture)
        {
            resName2Texture.put(resName, tex);
        }
    }

    /**
     * Null when the name is not cached.
     */
    public static Texture getTextureFromCache(String resName)
    {
        synchronized (resName2Texture)
        {
            return resName2Texture.get(resName);
        }
    }

    /**
     * Null when no texture exists for this color.
     */
    public static Texture getColorRectTextureFromCache(int color)
    {
        synchronized (colorRect2Texture)
        {
            return colorRect2Texture.get(color);
        }
    }

    public boolean isDeleted()
    {
        return hasDelete;
    }

    /**
     * Returns the stored array itself, or null when the default factors are used.
     */
    public int[] getBlendFunc()
    {
        return blendFunc;
    }

    /**
     * 设置混合函数
     */
    public void setBlendFunc(int[] blendFunc)
    {
        // Stored as given and applied on every draw by setupBlendFunc: [0] source factor, [1]
        // destination factor; null restores the default. The positional draw also hands it to the
        // Rect it draws.
        this.blendFunc = blendFunc;
    }

    public Shader getSelfShader()
    {
        return selfShader;
    }

    /**
     * Applies to the next draw only; draw clears it after use.
     */
    public void setSelfShader(Shader selfShader)
    {
        this.selfShader = selfShader;
    }
}
