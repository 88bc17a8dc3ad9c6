/*
 * Stand-in for the app's own modified Matisse picker (com.zhihu.matisse): the picker's settings,
 * of which the app reads the theme (style Matisse_Dracula, stubs/main/res).
 */
package com.zhihu.matisse.internal.entity;

import com.media.watermarker.R;

public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    /**
     * Starts at Matisse_Dracula here, unlike Matisse, whose default theme is Matisse_Zhihu.
     */
    public int themeId = R.style.Matisse_Dracula;

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }
}
