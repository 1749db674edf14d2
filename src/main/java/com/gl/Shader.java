/*
 * Compiles and links GL programs from vertex and fragment source text read from the app's assets,
 * sharing compiled shader objects through a static cache keyed by file name. Programs reused by
 * name are kept in a static scheme map or in lazily created singletons. Each instance caches
 * attribute and uniform handles and remembers which attribute arrays it has enabled, so per-frame
 * setters call GL only for the upload itself. Every method that calls GL must run on the thread
 * that has a current GL context. The constructor is one such method.
 */
package com.gl;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.util.Log;

import com.talritia.glengine.GLEngineActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.Buffer;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
//着色器
public class Shader {
    /**
     * Keyed by schemeName; the first registration wins, and later calls with the same name are
     * ignored even if they pass other files.
     */
    private static Map<String, Shader> extendShaderMap = new HashMap<String, Shader>();
    public static void addExtendShader(String vFile, String fFile, String schemeName) {
        if (!extendShaderMap.containsKey(schemeName)) {
            Shader shader = new Shader(vFile, fFile);
            extendShaderMap.put(schemeName, shader);
        }
    }

    public static Shader getExtendShader(String schemeName) {
        return extendShaderMap.get(schemeName);
    }
    
    /**
     * When true, each uniform setter checks for GL errors after its upload and throws on the first
     * pending one.
     */
    public static boolean checkGLError = false;
    private String vName;
    private String fName;
    private int program = 0;
    private int vShader = 0;
    private int fShader = 0;

    /**
     * Maps file name to compiled shader id across all instances. A failed compile is stored as 0,
     * so later programs using that file attach 0 and do not compile it again.
     */
    private static Map<String, Integer> cache = new HashMap<String, Integer>();

    public Shader(String vName, String fName) {
        this.vName = vName;
        this.fName = fName;

        // The program is created first so both shaders can be attached once they are resolved.
        program = gl.glCreateProgram();

        // Look-up and insert happen under one lock, so concurrent constructors compile a given
        // file only once.
        synchronized (cache) {
            if (cache.containsKey(vName)) {
                vShader = cache.get(vName);
            } else {
                vShader = loadShader(this.vName, GLES20.GL_VERTEX_SHADER);
                cache.put(vName, vShader);
            }
        }

        synchronized (cache) {
            if (cache.containsKey(fName)) {
                fShader = cache.get(fName);
            } else {
                fShader = loadShader(this.fName, GLES20.GL_FRAGMENT_SHADER);
                cache.put(fName, fShader);
            }
        }

        // Linking happens only after both shaders are attached; the link result is not queried
        // here.
        gl.glAttachShader(program, vShader);
        gl.glAttachShader(program, fShader);

        gl.glLinkProgram(program);
    }

    /**
     * Reads the source through getText, then compiles it. On failure it logs the type and the GL
     * info log, deletes the shader and returns 0.
     */
    private int loadShader(String shaderName, int type) {
        String shaderCode = getText(shaderName);
        int shader = gl.glCreateShader(type);
        gl.glShaderSource(shader, shaderCode);
        gl.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            // The type is printed as the decimal value of the GL enum.
            Log.e(gl.TAG, "Could not compile shader " + type + ":");
            Log.e(gl.TAG, GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    /**
     * The throw ends the loop on its first pass, so only the first queued error is logged and
     * raised. Any other queued errors remain for the next glGetError.
     */
    public static void checkGlError(String glOperation) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(gl.TAG, glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    public int getProgram() {
        return program;
    }

    public void useProgram() {
        gl.glUseProgram(program);
    }

    public int getAttribLocation(String name) {
        // The handle getHandle cached, if any, is not used: the attribute location is asked of GL.
        return gl.glGetAttribLocation(program, name);
    }

    public int getUniformLocation(String name) {
        return gl.glGetUniformLocation(program, name);
    }

    private final HashMap<String, Integer> shaderHandleMap = new HashMap<String, Integer>();

    /**
     * Tries the name as an attribute, then as a uniform. Only found handles are cached, so an
     * unknown name returns -1 and queries GL again on every call. Example: a uniform at location 2
     * gives -1 from the attribute query, then 2, which is cached.
     */
    public int getHandle(String name) {
        int handle;
        if (shaderHandleMap.containsKey(name)) {
            handle = shaderHandleMap.get(name);
        } else {
            handle = GLES20.glGetAttribLocation(program, name);
            if (handle == -1) {
                handle = GLES20.glGetUniformLocation(program, name);
            }
            if (handle != -1) {
                shaderHandleMap.put(name, handle);
            }
        }
        return handle;
    }

    /**
     * Per instance; an attribute array is enabled the first time its name is set and is never
     * disabled here.
     */
    private Map<String, Boolean> enabledAttribs = new HashMap<String, Boolean>();

    /**
     * Client-side buffer variant; data is always read as non-normalized GL_FLOAT. Returns -1
     * without touching GL when the name is not in the program.
     */
    public int vertexAttribPointer(String name, int size, int stride, Buffer buffer) {
        int handle = getHandle(name);
        if (handle != -1) {
            if (!enabledAttribs.containsKey(name)) {
                enabledAttribs.put(name, true);
                gl.glEnableVertexAttribArray(handle);
            }
            gl.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, stride, buffer);
        }
        return handle;
    }

    /**
     * Same as the Buffer overload, but ptr is a byte offset into the currently bound array buffer.
     */
    public int vertexAttribPointer(String name, int size, int stride, int ptr) {
        int handle = getHandle(name);
        if (handle != -1) {
            if (!enabledAttribs.containsKey(name)) {
                enabledAttribs.put(name, true);
                gl.glEnableVertexAttribArray(handle);
            }
            gl.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, stride, ptr);
        }
        return handle;
    }

    /**
     * Uploads one matrix, untransposed, from offset 0, so value needs at least 16 floats. The
     * handle is returned so callers can detect -1.
     */
    public int uniformMatrix4fv(String name, float[] value) {
        int handle = getHandle(name);
        if (handle != -1) {
            gl.glUniformMatrix4fv(handle, 1, false, value, 0);

            if (checkGLError) {
                checkGlError("uniformMatrix4fv:" + name);
            }
        }
        return handle;
    }

    /**
     * Needs at least 2 floats from offset 0.
     */
    public int uniformVec2fv(String name, float[] value) {
        int handle = getHandle(name);
        if (handle != -1) {
            gl.glUniform2fv(handle, 1, value, 0);

            if (checkGLError) {
                checkGlError("uniformVec2fv:" + name);
            }
        }
        return handle;
    }
    
    public int uniform1f(String name, float value) {
        int handle = getHandle(name);
        if (handle != -1) {
            gl.glUniform1f(handle, value);
            if (checkGLError) {
                checkGlError("uniform1f:" + name);
            }
        }
        return handle;
    }


    /**
     * Needs at least 9 floats from offset 0.
     */
    public int uniformMatrix3fv(String name, float[] value) {
        int handle = getHandle(name);
        if (handle != -1) {
            gl.glUniformMatrix3fv(handle, 1, false, value, 0);
            
            if (checkGLError) {
                checkGlError("uniformMatrix3fv:" + name);
            }
        }
        return handle;
    }

    /**
     * Reads an asset through the activity's AssetManager in 256-char chunks, using the platform
     * default charset. It returns the empty string if the open or a read throws.
     */
    public static String getText(String fileName) {
        String ret = "";
        BufferedReader br = null;
        try {
            InputStream is = GLEngineActivity.instance.getResources().getAssets().open(fileName);
            br = new BufferedReader(new InputStreamReader(is));

            StringWriter sw = new StringWriter();
            char[] buff = new char[256];
            while (true) {
                int readLen = br.read(buff);

                if (readLen == -1) {
                    break;
                }

                sw.write(buff, 0, readLen);
            }

            sw.flush();

            // Stripping CR turns CRLF line endings into LF.
            ret = sw.toString().replace("\r", "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    
    /**
     * Lazy and unsynchronized. The three built-in programs share tex.v, so the shader cache
     * compiles that vertex shader once.
     */
    private static Shader texShader = null;
    public static Shader getTexShader() {
        String vfile = "tex.v";
        String ffile = "tex.f";
        
        if (texShader == null) {
            texShader = new Shader(vfile, ffile);
        }
        
        return texShader;
    }
    
    private static Shader grayShader = null;
    public static Shader getGrayShader() {
        String vfile = "tex.v";
        String ffile = "gray.f";
        
        if (grayShader == null) {
            grayShader = new Shader(vfile, ffile);
        }
        
        return grayShader;
    }
    
    private static Shader alphaShader = null;
    public static Shader getAlphaShader() {
        String vfile = "tex.v";
        String ffile = "alpha.f";
        
        if (alphaShader == null) {
            alphaShader = new Shader(vfile, ffile);
        }
        
        return alphaShader;
    }
}
