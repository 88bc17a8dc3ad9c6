/*
 * Hosts a touch-driven box that the user moves and resizes inside its parent. On touch down it
 * copies its current bounds into the oriLeft/oriTop/oriRight/oriBottom fields and uses
 * getDirection to pick an edge, corner or center zone. On each move it sends the raw-screen delta
 * to one edge or corner helper, which updates those fields within the screen size and the minimum
 * sizes. For types 16 and above, the helpers also keep the box inside the video area that the
 * callback reports. The fields are then written into RelativeLayout margins, and the new position
 * goes to freshCurPos. Type 15 first needs a tap to reach status 1 before it can be dragged, and
 * onDraw clips the content to the video area.
 */
package com.media.watermarker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.media.watermarker.R;
import com.media.watermarker.bean.VideoShowRect;
import com.xw.repo.XEditText;

public class VideoMoveLayout extends RelativeLayout {
    /**
     * Log tag, used only by the debug line in getDirection.
     */
    private static final String TAG = "xpro";

    /**
     * Last raw screen position of the finger. Each ACTION_MOVE measures its delta from here and
     * then overwrites it, so every delta covers one event, not the distance from touch down.
     */
    private int lastX;
    private int lastY;

    /**
     * Working bounds in parent coordinates. The edge helpers change them during a move, and the
     * move handler turns them into layout margins. ACTION_DOWN resets them from the laid-out
     * position, so a gesture starts from where the view really is.
     */
    private int oriLeft;
    private int oriRight;
    private int oriTop;
    private int oriBottom;

    /**
     * The callback supplies the video rectangle that onDraw and the bounded helpers read. It also
     * receives position and mosaic-status reports. While it is null, onDraw draws without clipping
     * and no reports are sent.
     */
    public void setMCB(OnVideoMoveLayoutCB mCb) {
        this.mCb = mCb;
    }

    /**
     * getVideoShowRect gives the video size that sets the allowed area. freshCurPos gets index,
     * type and laid-out bounds after every move and on release. mosaicStatusChanged fires when a
     * type-15 box in status 0 or below is released.
     */
    public interface OnVideoMoveLayoutCB {
        public VideoShowRect getVideoShowRect();
        public void freshCurPos(int index, int type, int left, int top, int width, int height);
        public void mosaicStatusChanged( int status, int index);
    }

    /**
     * Zone code chosen once per gesture on ACTION_DOWN. It decides which helper runs on every
     * later ACTION_MOVE until the next touch down.
     */
    private int dragDirection = 0;
    private int identity = 0;
    /**
     * Pixel depth of the edge and corner grab bands, measured inward from each side in view-local
     * coordinates. It also sets the floor that setMinHeight and setMinWidth enforce.
     */
    private int touchAreaLength = 60;
    /**
     * Smallest allowed height. When an edge helper would make the box shorter, it pushes the
     * moving edge back out to this distance.
     */
    private int minHeight = 540;

    /**
     * Smallest allowed width, enforced by the horizontal and corner helpers the same way minHeight
     * is.
     */
    private int minWidth = 540;

    OnVideoMoveLayoutCB mCb = null;

    private Context mContex;

    private boolean mFixedSize = false;

    /**
     * Parent extent used to clamp the right and bottom edges and to derive the right and bottom
     * margins. It stays 500 by 500 from init until setViewWidthHeight is called.
     */
    private int screenWidth;
    private int screenHeight;

    private int mDeleteHeight = 0;
    private int mDeleteWidth = 0;

    private boolean isInDeleteArea = false;

    /**
     * Zone codes returned by getDirection and matched in onTouchEvent. CENTER moves the whole box,
     * and the other eight resize from one edge or corner.
     */
    private static final int LEFT = 0x16;
    private static final int TOP = 0x15;
    private static final int RIGHT = 0x18;
    private static final int BOTTOM = 0x17;
    private static final int CENTER = 0x19;

    private static final int LEFTTOP= 0x1A;
    private static final int TOPRIGHT= 0x1B;
    private static final int RIGHTBOTTOM= 0x1C;
    private static final int BOTTOMLEFT= 0x1D;


    private static final int LEFT_TOP = 0x11;
    private static final int RIGHT_TOP = 0x12;
    private static final int RIGHT_BOTTOM = 0x14;
    private static final int LEFT_BOTTOM = 0x13;

    /**
     * Mosaic phase, used only when the type is 15. At 0 or below, a gesture is only checked to see
     * whether it was a tap. At 1, the box can be dragged and resized. Other values leave the touch
     * to the superclass.
     */
    private int curStatus = 0;

    Paint  paint = new Paint();
    /**
     * Marks that some single move step in the current mosaic gesture went over 2 px on either
     * axis, so that on release the gesture counts as a drag, not a tap.
     */
    private boolean hasMove = false;


    private boolean spotL =  false;
    private boolean spotT =  false;
    private boolean spotR =  false;
    private boolean spotB =  false;

    private View mDeleteView = null;

    private DeleteMoveLayout mListener = null;

    /**
     * Text editor for text boxes. While null, getTextSpInSize returns -1, setTextSpInSize returns
     * false, setTextContent does nothing, and showTextStatus hides the frame.
     */
    private XEditText mEditText = null;

    private int mType = 12; // 12: text, 15: mosaic, 16 and above: bounded by the video area

    /**
     * All three constructors keep the context for loading drawables in onLayout, then run init, so
     * every inflation path gets the same defaults.
     */
    public VideoMoveLayout(Context context) {
        super(context);
        mContex = context;
        init();
    }

    public VideoMoveLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContex = context;
        init();
    }

    public VideoMoveLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContex = context;
        init();

    }

    /**
     * Identifier passed back in freshCurPos and mosaicStatusChanged so the listener can tell boxes
     * apart. It stays -1 until setIndex is called.
     */
    private int mIndex= -1;

    private long mCurtime = 0;

    private void init() {
        screenHeight = 500;
        screenWidth = 500;

        // A ViewGroup skips onDraw by default. Turning that off is what makes the video-area
        // clipping in onDraw run.
        setWillNotDraw(false);

    }

    /**
     * Sets the bounds the edge helpers clamp to and the totals that the right and bottom margins
     * are derived from. Call it before dragging starts.
     */
    public void setViewWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * The floor is twice the band depth, so with 60-px bands the top and bottom grab zones at most
     * just meet. For example, setMinHeight(80) stores 120.
     */
    public void setMinHeight(int h) {
        minHeight = h;
        if (minHeight < touchAreaLength * 2)
            minHeight = touchAreaLength * 2;

    }

    /**
     * The floor is three band depths, so setMinWidth(100) stores 180. At 180, a strip 60 px wide
     * is left between the left and right bands.
     */
    public void setMinWidth(int w) {
        minWidth = w;
        if (minWidth < touchAreaLength * 3)
            minWidth = touchAreaLength * 3;
    }

    public void setFixedSize(boolean fix) {
        mFixedSize = fix;
    }

    /**
     * Reads screenWidth at call time, so call setViewWidthHeight first. With screenWidth 1080 and
     * w 200, the stored width is 880.
     */
    public void setDeleteWidthHeight(int w, int h) {
        mDeleteWidth = screenWidth - w;
        mDeleteHeight = h;
    }


    private Bitmap createBitmap(View v) {
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    /**
     * Lets the owner force a mosaic phase, for example back to 0 to require a new tap before the
     * next edit.
     */
    public void setCurStatus(int status) {
        curStatus = status;

    }

    public int getCurStatus() {
        return curStatus;
    }

    /**
     * Treats the video as centered inside a square whose side is its longer dimension, and clips
     * away any part of the box outside it. The clip stays on the canvas, so the children drawn
     * after onDraw are cut to the video area as well. When a clip is applied, the method returns
     * without calling super.onDraw.
     */
    protected void onDraw(Canvas viewCanvas) {
        if (mCb != null) {
            VideoShowRect showRectInfo = mCb.getVideoShowRect();
            if (showRectInfo.getHeight() > 0 && showRectInfo.getWidth() > 0) {
                // realLong is the side of that square, and diff below is the margin on each side
                // of the shorter dimension.
                int realLong = showRectInfo.getHeight() > showRectInfo.getWidth() ? showRectInfo.getHeight() : showRectInfo.getWidth();

                int diff = 0;
                int subDiff = 0;

                // Portrait or square video: the allowed columns run from diff to realLong minus
                // diff. For example, a 608 by 1080 video gives diff 236 and an allowed range of
                // 236 to 844.
                if (showRectInfo.getWidth() <= showRectInfo.getHeight()) {
                    int oriLeftPos = getLeft();
                    diff = showRectInfo.getHeight() - showRectInfo.getWidth();
                    diff /=2;
                    // subDiff is how far the box starts before the allowed range. In the example,
                    // a left edge of 200 gives subDiff 36.
                    if (oriLeftPos <  diff) {
                        subDiff = diff - getLeft();
                    }

                    int overflow = 0;
                    if (getLeft() + getWidth() > realLong -diff) {
                        overflow = (getLeft() + getWidth() ) - (realLong - diff);
                    }

                    // The clip is in view-local coordinates. The example box of width 300 at left
                    // 200 is clipped to x 36..300, because its right edge at 500 does not overflow
                    // 844.
                    if (subDiff > 0 || overflow > 0) {
                        viewCanvas.clipRect(subDiff, 0, getWidth() - overflow, getHeight() );
                        return;
                    }
                } else {
                    int oriTopPos = getTop();
                    diff = showRectInfo.getWidth() - showRectInfo.getHeight();
                    diff /= 2;
                    if (oriTopPos <  diff) {
                        subDiff = diff - getTop();
                    }

                    int overflow = 0;
                    if (getTop() + getHeight() > realLong -diff) {
                        overflow = (getTop() + getHeight() ) - (realLong - diff);
                    }

                    if (subDiff > 0 || overflow > 0) {
                        viewCanvas.clipRect(0,subDiff,  getWidth(), getHeight() - overflow);
                        return;
                    }

                }


            }
        }
        super.onDraw(viewCanvas);
    }

    /**
     * Type 15 is handled in two phases picked by curStatus, and every other type always allows
     * dragging. Phase 0 or below returns true to keep the gesture. Other paths return the
     * superclass result, and in Android the move and up events reach this view only if that result
     * was true for ACTION_DOWN.
     */
    public boolean onTouchEvent(MotionEvent me) {
        int action = me.getActionMasked();

        if (mType == 15) {

            if (curStatus <= 0) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) me.getRawX();
                        lastY = (int) me.getRawY();
                        hasMove = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int curX = (int) me.getRawX();
                        int curY = (int) me.getRawY();

                        int dx = curX - lastX;
                        int dy = curY - lastY;
                        lastX = curX;
                        lastY = curY;

                        // The tap test looks at one event's step, not the total travel. A step of
                        // dx 2, dy 1 is still a tap, while dx 3 marks a drag.
                        if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                            hasMove = true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // A release with no step over 2 px moves the box to phase 1 and reports
                        // it. Otherwise the unchanged status is reported.
                        if (!hasMove) {
                            curStatus = 1;
                            if (mCb != null) {
                                mCb.mosaicStatusChanged(curStatus, mIndex);
                            }

                        } else {
                            if (mCb != null) {
                                mCb.mosaicStatusChanged(curStatus, mIndex);
                            }
                        }
                        break;

                    default:
                        break;
                }
                return  true;

            } else if (curStatus == 1) {

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Both the working bounds and the raw finger position are captured afresh,
                        // so the deltas of this gesture build on the box's current layout.
                        oriLeft = getLeft();
                        oriRight = getRight();
                        oriTop = getTop();
                        oriBottom = getBottom();
                        lastY = (int) me.getRawY();
                        lastX = (int) me.getRawX();
                        // The zone test uses view-local coordinates, because the bands are
                        // measured from the box's own edges. Deltas use raw coordinates, which do
                        // not shift as the box moves under the finger.
                        dragDirection = getDirection((int) me.getX(), (int) me.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int curX = (int) me.getRawX();
                        int curY = (int) me.getRawY();

                        int dx = curX - lastX;
                        int dy = curY - lastY;
                        lastX = curX;
                        lastY = curY;
                        switch (dragDirection) {
                            case LEFT:
                                left(dx);
                                break;
                            case RIGHT:
                                right(dx);
                                break;
                            case BOTTOM:
                                bottom(dy);
                                break;
                            case TOP:
                                top(dy);
                                break;
                            case CENTER:
                                center(dx, dy);
                                break;
                            case LEFTTOP:
                                lefttop(dx,dy);
                                break;
                            case RIGHTBOTTOM:
                                bottomright(dx,dy);
                                break;
                            case BOTTOMLEFT:
                                bottomleft(dx,dy);
                                break;
                            case TOPRIGHT:
                                topright(dx,dy);
                                break;
                        }

                        // Turns the working bounds into margins inside a screenWidth by
                        // screenHeight parent. For example, a screen width of 1080, left 100 and
                        // width 540 give a right margin of 440.
                        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                        layoutParams.leftMargin = oriLeft;
                        layoutParams.width = oriRight - oriLeft;
                        layoutParams.rightMargin = screenWidth - layoutParams.leftMargin - layoutParams.width;
                        layoutParams.topMargin = oriTop;
                        layoutParams.height = oriBottom - oriTop;
                        layoutParams.bottomMargin = screenHeight - layoutParams.topMargin - layoutParams.height;

                        setLayoutParams(layoutParams);

                        // The values reported here are the view's laid-out bounds, read from
                        // getLeft and the other getters, not the working fields just written.
                        if (mCb != null) {
                            mCb.freshCurPos(mIndex, mType, getLeft(), getTop(), getWidth(), getHeight());
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // Requests a layout on release and reports the bounds again.
                        spotL = spotT = spotR = spotB =  false;
                        requestLayout();

                        if (mCb != null) {
                            mCb.freshCurPos(mIndex, mType, getLeft(), getTop(), getWidth(), getHeight());
                        }

                        break;

                    default:
                        break;
                }
            }

        } else {

            // Every type other than 15 gets the same down, move and up handling as mosaic phase 1,
            // with no tap step first.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    oriLeft = getLeft();
                    oriRight = getRight();
                    oriTop = getTop();
                    oriBottom = getBottom();
                    lastY = (int) me.getRawY();
                    lastX = (int) me.getRawX();
                    dragDirection = getDirection((int) me.getX(), (int) me.getY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    int curX = (int) me.getRawX();
                    int curY = (int) me.getRawY();

                    int dx = curX - lastX;
                    int dy = curY - lastY;
                    lastX = curX;
                    lastY = curY;
                    switch (dragDirection) {
                        case LEFT:
                            left(dx);
                            break;
                        case RIGHT:
                            right(dx);
                            break;
                        case BOTTOM:
                            bottom(dy);
                            break;
                        case TOP:
                            top(dy);
                            break;
                        case CENTER:
                            center(dx, dy);
                            break;
                        case LEFTTOP:
                            lefttop(dx,dy);
                            break;
                        case RIGHTBOTTOM:
                            bottomright(dx,dy);
                            break;
                        case BOTTOMLEFT:
                            bottomleft(dx,dy);
                            break;
                        case TOPRIGHT:
                            topright(dx,dy);
                            break;
                    }

                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                    layoutParams.leftMargin = oriLeft;
                    layoutParams.width = oriRight - oriLeft;
                    layoutParams.rightMargin = screenWidth - layoutParams.leftMargin - layoutParams.width;
                    layoutParams.topMargin = oriTop;
                    layoutParams.height = oriBottom - oriTop;
                    layoutParams.bottomMargin = screenHeight - layoutParams.topMargin - layoutParams.height;

                    setLayoutParams(layoutParams);

                    if (mCb != null) {
                        mCb.freshCurPos(mIndex, mType, getLeft(), getTop(), getWidth(), getHeight());
                    }
                    break;

                case MotionEvent.ACTION_UP:

                    spotL = spotT = spotR = spotB =  false;
                    requestLayout();

                    if (mCb != null) {
                        mCb.freshCurPos(mIndex, mType, getLeft(), getTop(), getWidth(), getHeight());
                    }

                    break;

                default:
                    break;
            }
        }

        return super.onTouchEvent(me);
    }

    private void center(int dx, int dy) {
        // Moves the laid-out bounds by this event's delta, so the box keeps its size. No screen
        // clamp or minimum size applies here.
        int left = getLeft() + dx;
        int top = getTop() + dy;
        int right = getRight() + dx;
        int bottom = getBottom() + dy;

        // Only types 16 and above are held inside the video area. The width or height that fits
        // decides the layout, mirroring onDraw.
        if(mType >= 16) {
            VideoShowRect showRectInfo =  mCb.getVideoShowRect();

            int diff = 0;
            int realLong = 0;
            int diffTop = 0;
            int realHeight = 0;
            // If the rectangle is null, all limits stay 0. Any right or bottom of 0 or more then
            // fails the checks below, so the box does not move.
            if (showRectInfo != null) {
                if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {
                    realLong = showRectInfo.getWidth();
                    diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                    realHeight = diffTop + showRectInfo.getHeight();
                } else {
                    realHeight = showRectInfo.getHeight();
                    diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                    diffTop = 0;
                    realLong = diff + showRectInfo.getWidth();
                }

            }

            // Each axis is checked on its own. A step that would leave the video horizontally
            // keeps the old columns but may still apply the vertical part. Reaching realLong
            // exactly is also rejected.
            if (left < diff || right >= realLong ) {
                left = oriLeft;
                right = oriRight;
            }

            if (top < diffTop || bottom >= realHeight) {
                top = oriTop;
                bottom = oriBottom;
            }
        }

        oriLeft = left;
        oriTop = top;
        oriRight = right;
        oriBottom = bottom;

    }

    /**
     * Moves only the bottom edge. A bounded type drops the whole step if the edge would reach
     * realHeight, instead of clamping it there.
     */
    private void bottom(int dy) {

        if(mType >= 16) {
            VideoShowRect showRectInfo =  mCb.getVideoShowRect();

            int diff = 0;
            int realLong = 0;
            int diffTop = 0;
            int realHeight = 0;
            if (showRectInfo != null) {
                if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {
                    realLong = showRectInfo.getWidth();
                    diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                    realHeight = diffTop + showRectInfo.getHeight();
                } else {
                    realHeight = showRectInfo.getHeight();
                    diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                    diffTop = 0;
                    realLong = diff + showRectInfo.getWidth();
                }

            }

            if (oriBottom + dy >= realHeight) {
                return ;
            }

        }

        // The screen clamp runs first and the minimum height runs last, so the minimum wins. For
        // example, top 100, bottom 700, minHeight 540 and dy -100 give 600, which is then pushed
        // to 640.
        oriBottom += dy;
        if (oriBottom > screenHeight)
            oriBottom = screenHeight;
        if (oriBottom - oriTop < minHeight)
            oriBottom = oriTop + minHeight;
    }

    /**
     * Moves only the top edge. A bounded type ignores a step that would put the top above the
     * video's first row (diffTop).
     */
    private void top(int dy) {

        if(mType >= 16) {
            VideoShowRect showRectInfo =  mCb.getVideoShowRect();

            int diff = 0;
            int realLong = 0;
            int diffTop = 0;
            int realHeight = 0;
            if (showRectInfo != null) {
                if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {
                    realLong = showRectInfo.getWidth();
                    diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                    realHeight = diffTop + showRectInfo.getHeight();
                } else {
                    realHeight = showRectInfo.getHeight();
                    diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                    diffTop = 0;
                    realLong = diff + showRectInfo.getWidth();
                }

            }

            if (oriTop + dy < diffTop) {
                return ;
            }

        }

        // The top is clamped at 0 and then pulled up so that at least minHeight remains. For
        // example, bottom 700, minHeight 540 and a top moved to 200 gives 160.
        oriTop += dy;
        if (oriTop < 0)
            oriTop = 0;
        if (oriBottom - oriTop < minHeight)
            oriTop = oriBottom - minHeight;
    }

    /**
     * Moves only the right edge. A bounded type rejects a step that would reach realLong, then the
     * edge is clamped to screenWidth and to the minimum width.
     */
    private void right(int dx) {

        if(mType >= 16) {
            VideoShowRect showRectInfo =  mCb.getVideoShowRect();

            int diff = 0;
            int realLong = 0;
            int diffTop = 0;
            int realHeight = 0;
            if (showRectInfo != null) {
                if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {
                    realLong = showRectInfo.getWidth();
                    diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                    realHeight = diffTop + showRectInfo.getHeight();
                } else {
                    realHeight = showRectInfo.getHeight();
                    diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                    diffTop = 0;
                    realLong = diff + showRectInfo.getWidth();
                }

            }

            if (oriRight + dx >= realLong) {
                return ;
            }
        }

        oriRight += dx;
        if (oriRight > screenWidth)
            oriRight = screenWidth;
        if (oriRight - oriLeft < minWidth)
            oriRight = oriLeft + minWidth;
    }

    /**
     * Moves only the left edge. A bounded type rejects a step that would go left of the video's
     * first column (diff), then the edge is clamped at 0 and to the minimum width.
     */
    private void left(int dx) {

        if(mType >= 16) {
            VideoShowRect showRectInfo =  mCb.getVideoShowRect();

            int diff = 0;
            int realLong = 0;
            int diffTop = 0;
            int realHeight = 0;
            if (showRectInfo != null) {
                if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {
                    realLong = showRectInfo.getWidth();
                    diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                    realHeight = diffTop + showRectInfo.getHeight();
                } else {
                    realHeight = showRectInfo.getHeight();
                    diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                    diffTop = 0;
                    realLong = diff + showRectInfo.getWidth();
                }

            }

            if (oriLeft + dx < diff) {
                return ;
            }
        }

        oriLeft += dx;
        if (oriLeft < 0)
            oriLeft = 0;
        if (oriRight- oriLeft < minWidth)
            oriLeft = oriRight - minWidth;
    }

    /**
     * Corner drag: left and top move by the same amount, so width and height change together. The
     * step is dx when |dx| exceeds |dy|, otherwise dy. For example, dx -8 with dy -3 moves both
     * edges by -8.
     */
    private void lefttop(int dx, int dy) {
        int xAb =  Math.abs(dx);


        // Ties go to dy, so dx 5 with dy -5 moves both edges by -5.
        if (xAb > Math.abs(dy)) {
            if(mType >= 16) {
                VideoShowRect showRectInfo = mCb.getVideoShowRect();

                int diff = 0;
                int realLong = 0;
                int diffTop = 0;
                int realHeight = 0;
                if (showRectInfo != null) {
                    if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {

                        realLong = showRectInfo.getWidth();
                        diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                        realHeight = diffTop + showRectInfo.getHeight();
                    } else {

                        realHeight = showRectInfo.getHeight();
                        diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                        diffTop = 0;
                        realLong = diff + showRectInfo.getWidth();
                    }

                }

                // Both edges are tested with the same step. If either would leave the video area,
                // the whole step is dropped, so the box never moves on just one axis.
                if (oriLeft + dx < diff) {
                    return;
                }

                if (oriTop + dx < diffTop) {
                    return;
                }
            }

            oriLeft += dx;
            if (oriLeft < 0)
                oriLeft = 0;
            if (oriRight - oriLeft < minWidth)
                oriLeft = oriRight - minWidth;

            // The two axes are clamped separately. Once the left edge stops at 0 or at the minimum
            // width, the top can keep moving, and the box is no longer resized evenly.
            oriTop += dx;
            if (oriTop < 0)
                oriTop = 0;
            if (oriBottom - oriTop < minHeight)
                oriTop = oriBottom - minHeight;

        } else {
            if(mType >= 16) {
                VideoShowRect showRectInfo = mCb.getVideoShowRect();

                int diff = 0;
                int realLong = 0;
                int diffTop = 0;
                int realHeight = 0;
                if (showRectInfo != null) {
                    if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {

                        realLong = showRectInfo.getWidth();
                        diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                        realHeight = diffTop + showRectInfo.getHeight();
                    } else {

                        realHeight = showRectInfo.getHeight();
                        diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                        diffTop = 0;
                        realLong = diff + showRectInfo.getWidth();
                    }

                }

                if (oriLeft + dy < diff) {
                    return;
                }

                if (oriTop + dy < diffTop) {
                    return;
                }
            }

            oriLeft += dy;
            if (oriLeft < 0)
                oriLeft = 0;
            if (oriRight - oriLeft < minWidth)
                oriLeft = oriRight - minWidth;

            oriTop += dy;
            if (oriTop < 0)
                oriTop = 0;
            if (oriBottom - oriTop < minHeight)
                oriTop = oriBottom - minHeight;
        }
    }

    /**
     * Top-right corner drag: the right edge and the top move in opposite directions, so width and
     * height change together. dx 10 with dy 4 moves right by +10 and top by -10, growing both
     * sides by 10.
     */
    private void topright(int dx, int dy) {
        int xAb =  Math.abs(dx);


        if (xAb > Math.abs(dy)) {
            if(mType >= 16) {
                VideoShowRect showRectInfo = mCb.getVideoShowRect();

                int diff = 0;
                int realLong = 0;
                int diffTop = 0;
                int realHeight = 0;
                if (showRectInfo != null) {
                    if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {

                        realLong = showRectInfo.getWidth();
                        diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                        realHeight = diffTop + showRectInfo.getHeight();
                    } else {

                        realHeight = showRectInfo.getHeight();
                        diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                        diffTop = 0;
                        realLong = diff + showRectInfo.getWidth();
                    }

                }

                if (oriRight + dx >= realLong) {
                    return;
                }

                if (oriTop - dx < diffTop) {
                    return;
                }
            }
            oriRight += dx;
            if (oriRight > screenWidth)
                oriRight = screenWidth;
            if (oriRight- oriLeft < minWidth)
                oriRight = oriLeft + minWidth;

            oriTop -= dx;
            if (oriTop < 0)
                oriTop = 0;
            if (oriBottom - oriTop < minHeight)
                oriTop = oriBottom - minHeight;

        } else {
            if(mType >= 16) {
                VideoShowRect showRectInfo = mCb.getVideoShowRect();

                int diff = 0;
                int realLong = 0;
                int diffTop = 0;
                int realHeight = 0;
                if (showRectInfo != null) {
                    if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {

                        realLong = showRectInfo.getWidth();
                        diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                        realHeight = diffTop + showRectInfo.getHeight();
                    } else {

                        realHeight = showRectInfo.getHeight();
                        diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                        diffTop = 0;
                        realLong = diff + showRectInfo.getWidth();
                    }

                }

                if (oriRight - dy >= realLong) {
                    return;
                }

                if (oriTop + dy < diffTop) {
                    return;
                }
            }
            oriRight -= dy;
            if (oriRight > screenWidth)
                oriRight = screenWidth;
            if (oriRight- oriLeft < minWidth)
                oriRight = oriLeft + minWidth;

            oriTop += dy;
            if (oriTop < 0)
                oriTop = 0;
            if (oriBottom - oriTop < minHeight)
                oriTop = oriBottom - minHeight;
        }
    }

    /**
     * Bottom-right corner drag: both edges move by the same step, the larger of dx and dy. dx 2
     * with dy -6 shrinks width and height by 6 each, then the screen and minimum-size clamps apply
     * on each axis.
     */
    private void bottomright(int dx, int dy) {
        int xAb =  Math.abs(dx);


        if (xAb > Math.abs(dy)) {
            if(mType >= 16) {
                VideoShowRect showRectInfo = mCb.getVideoShowRect();

                int diff = 0;
                int realLong = 0;
                int diffTop = 0;
                int realHeight = 0;
                if (showRectInfo != null) {
                    if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {

                        realLong = showRectInfo.getWidth();
                        diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                        realHeight = diffTop + showRectInfo.getHeight();
                    } else {

                        realHeight = showRectInfo.getHeight();
                        diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                        diffTop = 0;
                        realLong = diff + showRectInfo.getWidth();
                    }

                }

                // In the bounded case, either edge reaching the video's far limit drops the step
                // for both edges.
                if (oriRight + dx >= realLong) {
                    return;
                }

                if (oriBottom + dx >= realHeight) {
                    return;
                }
            }

            oriRight += dx;
            if (oriRight > screenWidth)
                oriRight = screenWidth;
            if (oriRight - oriLeft < minWidth)
                oriRight = oriLeft + minWidth;


            oriBottom += dx;
            if (oriBottom > screenHeight)
                oriBottom = screenHeight;
            if (oriBottom - oriTop < minHeight)
                oriBottom = oriTop + minHeight;
        } else {
            if(mType >= 16) {
                VideoShowRect showRectInfo = mCb.getVideoShowRect();

                int diff = 0;
                int realLong = 0;
                int diffTop = 0;
                int realHeight = 0;
                if (showRectInfo != null) {
                    if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {

                        realLong = showRectInfo.getWidth();
                        diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                        realHeight = diffTop + showRectInfo.getHeight();
                    } else {

                        realHeight = showRectInfo.getHeight();
                        diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                        diffTop = 0;
                        realLong = diff + showRectInfo.getWidth();
                    }

                }

                if (oriRight + dy >= realLong) {
                    return;
                }

                if (oriBottom + dy >= realHeight) {
                    return;
                }
            }

            oriRight += dy;
            if (oriRight > screenWidth)
                oriRight = screenWidth;
            if (oriRight - oriLeft < minWidth)
                oriRight = oriLeft + minWidth;


            oriBottom += dy;
            if (oriBottom > screenHeight)
                oriBottom = screenHeight;
            if (oriBottom - oriTop < minHeight)
                oriBottom = oriTop + minHeight;

        }
    }

    /**
     * Bottom-left corner drag: left and bottom move in opposite directions so both sizes grow or
     * shrink together. dx -10 moves left by -10 and bottom by +10, adding 10 to width and to
     * height.
     */
    private void bottomleft(int dx, int dy) {
        int xAb =  Math.abs(dx);


        if (xAb > Math.abs(dy)) {
            if(mType >= 16) {
                VideoShowRect showRectInfo = mCb.getVideoShowRect();

                int diff = 0;
                int realLong = 0;
                int diffTop = 0;
                int realHeight = 0;
                if (showRectInfo != null) {
                    if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {

                        realLong = showRectInfo.getWidth();
                        diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                        realHeight = diffTop + showRectInfo.getHeight();
                    } else {

                        realHeight = showRectInfo.getHeight();
                        diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                        diffTop = 0;
                        realLong = diff + showRectInfo.getWidth();
                    }

                }

                if (oriLeft + dx < diff) {
                    return;
                }

                if (oriBottom - dx >= realHeight) {
                    return;
                }
            }
            oriLeft += dx;
            if (oriLeft < 0)
                oriLeft = 0;
            if (oriRight - oriLeft < minWidth)
                oriLeft = oriRight - minWidth;

            oriBottom -= dx;
            if (oriBottom > screenHeight)
                oriBottom = screenHeight;
            if (oriBottom - oriTop < minHeight)
                oriBottom = oriTop + minHeight;

        } else {
            if(mType >= 16) {
                VideoShowRect showRectInfo = mCb.getVideoShowRect();

                int diff = 0;
                int realLong = 0;
                int diffTop = 0;
                int realHeight = 0;
                if (showRectInfo != null) {
                    if (showRectInfo.getWidth() >= showRectInfo.getHeight()) {

                        realLong = showRectInfo.getWidth();
                        diffTop = (showRectInfo.getWidth() - showRectInfo.getHeight()) / 2;
                        realHeight = diffTop + showRectInfo.getHeight();
                    } else {

                        realHeight = showRectInfo.getHeight();
                        diff = (showRectInfo.getHeight() - showRectInfo.getWidth()) / 2;
                        diffTop = 0;
                        realLong = diff + showRectInfo.getWidth();
                    }

                }

                // In this branch the step comes from dy, and the left edge takes its negative. For
                // example, dy 8 tests and applies left -8 and bottom +8.
                if (oriLeft - dy < diff) {
                    return;
                }

                if (oriBottom + dy >= realHeight) {
                    return;
                }
            }
            oriLeft -= dy;
            if (oriLeft < 0)
                oriLeft = 0;
            if (oriRight - oriLeft < minWidth)
                oriLeft = oriRight - minWidth;

            oriBottom += dy;
            if (oriBottom > screenHeight)
                oriBottom = screenHeight;
            if (oriBottom - oriTop < minHeight)
                oriBottom = oriTop + minHeight;
        }
    }

    /**
     * @return 获取当前触屏幕点
     */
    private int getDirection(int x, int y) {
        // Sizes come from the laid-out bounds, and x and y are view-local. Types 15 and 16 and
        // above test the four corners first, then, except above 16, the four edges. Every other
        // type always gets CENTER, so those boxes can only be moved.
        int left = getLeft();
        int right = getRight();
        int bottom = getBottom();
        int top = getTop();

        if(mType >= 16 || mType == 15) {
            Log.d(TAG, "onTouchEvent: getDirection=" + x + "  touchAreaLength=" + touchAreaLength);

            // In a 600 by 300 box, a touch at (590, 10) is 10 px from the right edge and 10 from
            // the top, so it returns TOPRIGHT.
            if (x < touchAreaLength && y < touchAreaLength) {
                requestLayout();
                return LEFTTOP;
            }

            if (((right - left) - x < touchAreaLength) && y <touchAreaLength ) {
                requestLayout();
                return TOPRIGHT;
            }

            if (((right - left) - x < touchAreaLength) && (bottom - top) - y< touchAreaLength ) {
                requestLayout();
                return RIGHTBOTTOM;
            }

            if (x < touchAreaLength && (bottom - top) - y< touchAreaLength ) {
                requestLayout();
                return BOTTOMLEFT;
            }

            // Types above 16 can be resized only by their corners, and any non-corner touch moves
            // them.
            if (mType > 16)
                return CENTER;

            if (x < touchAreaLength) {
                requestLayout();
                return LEFT;
            }
            if (y < touchAreaLength) {
                requestLayout();
                return TOP;
            }
            if ((right - left) - x < touchAreaLength) {
                requestLayout();
                return RIGHT;
            }
            // In the 600 by 300 box, a touch at (300, 280) for type 15 or 16 misses every corner,
            // the left band, the top band and the right band, then lands 20 px from the bottom and
            // returns BOTTOM.
            if ((bottom - top) - y < touchAreaLength) {
                requestLayout();
                return BOTTOM;
            }
        }
        return CENTER;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Assumes the first child is a RelativeLayout. On every layout pass its second child gets
        // the frame drawable for text (type 12) or mosaic (type 15). Other types, or a child with
        // fewer than two children, are left unchanged.
        RelativeLayout subLayout = (RelativeLayout) this.getChildAt(0);
        int count = subLayout.getChildCount();
        for(int i = 0; i < count; i++) {
            if (i == 1) {
                if (mType == 12) {
                    subLayout.getChildAt(1).setBackground(mContex.getResources().getDrawable(R.drawable.text_srround));
                } else if (mType == 15) {
                    subLayout.getChildAt(1).setBackground(mContex.getResources().getDrawable(R.drawable.area_cut_srround));
                }

            }
        }
    }

    /**
     * Opaque id kept for the owner; nothing in this class reads it.
     */
    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int id) {
        this.identity = id;
    }

    public interface DeleteMoveLayout{
        void onDeleteMoveLayout(int id);
    }

    public void setDeleteView(View deleteView) {
        mDeleteView = deleteView;
    }

    public void setOnDeleteMoveLayout(DeleteMoveLayout listener) {
        mListener = listener;
    }

    public void setTextView(XEditText textView) {
        mEditText = textView;

    }

    /**
     * Returns the editor given to setTextView, or null if none was set.
     */
    public XEditText getmEditText() {
        return mEditText;

    }

    /**
     * Type code that decides how touches, zones, bounds and the frame drawable behave. Set it
     * before the first layout and touch so that onLayout and getDirection use the right branch.
     */
    public void setViewType(int type) {
        mType = type;
    }

    public int getViewType() {
        return mType;
    }

    public void setIndex(int  i) {
        mIndex = i;
    }

    public int getIndex() {
        return mIndex;
    }

    public long getCurTime() {
        return  mCurtime;
    }

    public void setCurTime(long  time) {
        mCurtime = time;
    }

    /**
     * Toggles the frame, which is the second child of the first child. INVISIBLE keeps its layout
     * space, so hiding it does not resize the box.
     */
    public void showTextRect(boolean show) {
        if (show) {
            RelativeLayout subLayout = (RelativeLayout) this.getChildAt(0);
            subLayout.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            RelativeLayout subLayout = (RelativeLayout) this.getChildAt(0);
            subLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Controls the editor and the frame separately. When no editor is set, both flags are ignored
     * and the frame is hidden.
     */
    public void showTextStatus(boolean showEditText, boolean showTextRect) {
        if (mEditText != null) {
            if (showEditText) {
                mEditText.setVisibility(View.VISIBLE);
            } else {
                mEditText.setVisibility(View.INVISIBLE);
            }

            if (showTextRect) {
                RelativeLayout subLayout = (RelativeLayout) this.getChildAt(0);
                subLayout.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                RelativeLayout subLayout = (RelativeLayout) this.getChildAt(0);
                subLayout.getChildAt(1).setVisibility(View.INVISIBLE);
            }
        } else {
            RelativeLayout subLayout = (RelativeLayout) this.getChildAt(0);
            subLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Acts on the same frame child as showTextRect, so for a mosaic box it shows or hides the
     * mosaic frame.
     */
    public void showMosaicRect(boolean show) {
        if (show) {
            RelativeLayout subLayout = (RelativeLayout) this.getChildAt(0);
            subLayout.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            RelativeLayout subLayout = (RelativeLayout) this.getChildAt(0);
            subLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns -1 as the result when no editor is attached.
     */
    public int getTextSpInSize() {
        if (mEditText != null)
            return mEditText.getTextSizeInsp();
        else
            return  -1;
    }

    /**
     * Returns false without doing anything when no editor is attached. Otherwise the editor's own
     * result is passed back.
     */
    public boolean setTextSpInSize(int sp) {
        if (mEditText != null)
            return mEditText.setTextSizeInsp(sp);
        else
            return  false;
    }

    /**
     * A null text or a missing editor leaves the current text unchanged.
     */
    public void setTextContent(String text) {
        if (mEditText != null && text != null) {
            mEditText.setTextEx(text);
        }
    }

    
    /**
     * Path stored for the owner to read back; this class never reads it.
     */
    private String textPngPath = null;

    public String getTextPngPath() {
        return textPngPath;
    }

    public void setTextPngPath(String path) {
        textPngPath = path;
    }
}
