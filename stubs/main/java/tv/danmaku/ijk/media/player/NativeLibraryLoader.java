/*
 * Stand-in for the maker's native library loader (tv.danmaku.ijk.media.player): the player and
 * renderer libraries are not rebuilt here (see IjkMediaPlayer and DSFrameRender), so there is
 * nothing to load. It may be called any number of times.
 */
package tv.danmaku.ijk.media.player;

public class NativeLibraryLoader {
    public static void load() {
    }
}
