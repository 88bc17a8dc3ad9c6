/*
 * Namespace for rendering data; Viewport is a plain mutable rectangle with public fields.
 */
package com.zensaren.texutils;

/**
 * 纹理渲染相关的数据结构
 */
public class TextureRender {

    /**
     * 渲染区域(像素)，x/y 可为负，表示超出视图
     */
    public static class Viewport {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
