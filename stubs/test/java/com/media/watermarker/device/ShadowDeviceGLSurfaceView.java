/*
 * The device's GL display (test scope): Robolectric runs no renderer callbacks, so once a
 * GLSurfaceView is attached to a window and laid out at a size, its renderer gets
 * onSurfaceCreated and onSurfaceChanged on the view's GL thread, and onSurfaceChanged again on
 * each new size, as a phone's display does. No frames are drawn.
 */
package com.media.watermarker.device;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView mView;
    private boolean mCreated = false;
    private int mWidth = 0;
    private int mHeight = 0;

    private final View.OnLayoutChangeListener mSurface = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            final int width = right - left;
            final int height = bottom - top;
            if (!v.isAttachedToWindow() || width <= 0 || height <= 0 || (mCreated && width == mWidth && height == mHeight)) {
                return;
            }
            final boolean create = !mCreated;
            mCreated = true;
            mWidth = width;
            mHeight = height;
            final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(mView, "mRenderer");
            if (renderer == null) {
                return;
            }
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (create) {
                        // The renderer gets null for the GL10 in both callbacks and null for the
                        // EGLConfig here, where a real GLSurfaceView passes its live GL interface
                        // and chosen config; a renderer that calls through them would throw a
                        // NullPointerException.
                        renderer.onSurfaceCreated(null, null);
                    }
                    renderer.onSurfaceChanged(null, width, height);
                }
            });
        }
    };

    @Implementation
    @Override
    protected void __constructor__(Context context) {
        super.__constructor__(context);
        watch();
    }

    @Implementation
    @Override
    protected void __constructor__(Context context, AttributeSet attrs) {
        super.__constructor__(context, attrs);
        watch();
    }

    /** The surface lives while the view is attached. */
    private void watch() {
        mView.addOnLayoutChangeListener(mSurface);
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mCreated = false;
            }
        });
    }
}
