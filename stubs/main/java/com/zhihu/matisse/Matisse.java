/*
 * Stand-in for the app's own modified Matisse picker (com.zhihu.matisse): the members the app calls.
 */
package com.zhihu.matisse;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public final class Matisse {
    final WeakReference<Fragment> mFragment;

    private Matisse(Fragment fragment) {
        mFragment = new WeakReference<>(fragment);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    /**
     * Both arguments are ignored here, unlike Matisse, where they limit the media the picker
     * shows.
     */
    public SelectionCreator choose(java.util.Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this);
    }
}
