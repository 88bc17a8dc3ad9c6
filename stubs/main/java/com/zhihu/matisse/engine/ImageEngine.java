/*
 * Stand-in for the app's own modified Matisse picker (com.zhihu.matisse): the members the app calls.
 */
package com.zhihu.matisse.engine;

/** How the picker loads its thumbnails; the stand-in's list shows file names only. */
public interface ImageEngine {
}
