/*
 * Stand-in for the app's own modified Matisse picker (com.zhihu.matisse): the members the app calls.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Empty here, unlike Matisse's PicassoEngine, which loads thumbnails with Picasso.
 */
public class PicassoEngine implements ImageEngine {
}
