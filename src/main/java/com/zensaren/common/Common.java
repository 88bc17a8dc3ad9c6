/*
 * Holds a helper that creates the texture a SurfaceTexture draws video frames into.
 */
package com.zensaren.common;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * GL 公共方法，须在 GL 线程调用
 */
public class Common {

    /**
     * 生成一个外部纹理(OES)，供 SurfaceTexture 接收视频帧
     */
    public static int genSurfaceTextureID() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        // The texture must be bound for the parameters below to apply to it, and it stays bound
        // afterwards.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External OES textures accept only clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }
}
