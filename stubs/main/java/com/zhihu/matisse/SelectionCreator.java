/*
 * Stand-in for the app's own modified Matisse picker (com.zhihu.matisse): the members the app calls.
 */
package com.zhihu.matisse;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.ui.MatisseActivity;

public final class SelectionCreator {
    private final Matisse mMatisse;
    private Class<?> mTarget;
    private int mRequestType;

    SelectionCreator(Matisse matisse) {
        mMatisse = matisse;
    }

    public SelectionCreator theme(int themeId) {
        SelectionSpec.getInstance().themeId = themeId;
        return this;
    }

    /**
     * countable, restrictOrientation, maxSelectable, spanCount and imageEngine ignore their
     * arguments here, unlike Matisse, where they set selection numbering, screen orientation, the
     * selection limit, grid columns and the thumbnail loader.
     */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        return this;
    }

    public SelectionCreator spanCount(int spanCount) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    /** The screen opened with the chosen file (extra "videoUrl"). */
    public SelectionCreator Class(Class<?> target) {
        mTarget = target;
        return this;
    }

    /** 0: videos, 1: pictures. */
    public SelectionCreator requestType(int requestType) {
        mRequestType = requestType;
        return this;
    }

    public void forResult(int requestCode) {
        Fragment fragment = mMatisse.mFragment.get();
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), MatisseActivity.class);
        intent.putExtra(MatisseActivity.EXTRA_TARGET, mTarget.getName());
        intent.putExtra(MatisseActivity.EXTRA_REQUEST_TYPE, mRequestType);
        fragment.startActivityForResult(intent, requestCode);
    }
}
