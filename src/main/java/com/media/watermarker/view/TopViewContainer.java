/*
 * Places one timeline item as a group of views inside a parent DragView: a square icon, a
 * MoveLayout body and a 6-pixel line. It moves, stretches, shows and hides them as a unit. Every
 * move computes a new left x, sets each view's left margin to it and its right margin to container
 * width minus left minus view width, then stores it in oriLeft, which all later moves start from.
 * The container's horizontal midpoint acts as the playhead: many methods return whether the item
 * spans it, and touch release reports this through the parent's callback. addTopView must run
 * first, since it sets the width, type, parent, icon and line that the rest rely on.
 */
package com.media.watermarker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class TopViewContainer {
	/**
	 * Tag for the Log.i calls in setmFilterType and the touch-release audio seek.
	 */
	private static final String TAG = "d7";
	private RelativeLayout topImage; // 容纳第一横条
	private MoveLayout mMl; // 容纳内部元素
	private RelativeLayout bottomLine; // 容纳第三横条
	/**
	 * The 6-pixel strip that is actually built and moved; its visibility is kept opposite to the
	 * body's, so it shows when the item is collapsed.
	 */
	private RelativeLayout mLineView;
	private int mSelfViewWidth;  //容器的宽度
	/**
	 * True while the body is expanded. A tap toggles it; addTopView, clickFromOut and
	 * upViewFromOut set it true, and downUpAudioView(true) sets it false.
	 */
	private boolean showAudioOrText = true;
	private String audioPath;  //只有音频才需要路径，所以这个变量只在音频中赋值
	/**
	 * Counts absolute pixels moved since ACTION_DOWN, from touch moves and from moveDiff and
	 * moveDiffNoStrict, so a drag of -3 then +3 adds 6. On release a total of 2 or less counts as
	 * a tap.
	 */
	private int diffTotal;   //默认是0  移动的总的偏移距离

	/**
	 * Side of the square icon, set to leftBottomSecond minus leftTopFirst in addTopView; the inner
	 * image and scaleTopViewSize size themselves from it.
	 */
	int viewHeight; // 第一横条的高度
	/**
	 * Current left x shared by all three views; every positioning method writes it, and the
	 * midpoint tests read it.
	 */
	int oriLeft;//左边的距离
	/**
	 * Scratch right margin, recomputed just before each setMargins call so that left + width +
	 * right equals the container width.
	 */
	int oriRight;//右边的距离
	int oriTopFirst; //第一个容器的上边距
	int oriTopSecond;//第二个容器的上边距
	/**
	 * Top margin of the line, taken from leftBottomSecond; downUpAudioView places the icon and
	 * line relative to it.
	 */
	int oriTopThird;//第三个容器的上边距

	/**
	 * Width in pixels of the body and the line. gen4Record sets it, edge drags and scaleResult
	 * change it, and getRightX and the midpoint tests add it to oriLeft.
	 */
	int layoutWidth; //seek的宽度
	/**
	 * Drag-direction codes from getDirection: 16 and 17 stretch the left or right edge, and 18
	 * moves the whole item.
	 */
	private static final int LEFTCONTAINER = 16;
	private static final int RIGHTCONTAINER = 17;
	private static final int CENTERCONTAINER = 18;

	public long getCurTime() {
		return mCurtime;
	}

	public void setCurTime(long curTime) {
		mCurtime = curTime;
	}

	/**
	 * Besides picking the branch in addTopView and the line colour, this decides which parent
	 * callback each move or release reports to.
	 */
	private int mType; // 11 音频 12 字幕 13 滤镜 15 马赛克 16 颗粒
	private DragView mParent;
	/**
	 * Stored from addTopView's asset flag and only returned by getmAsset.
	 */
	private boolean mAsset = false;
	/**
	 * Starts at -2; addTopView sets it to -1 for type 13. It is passed to showFilterEditSecond on
	 * a tap or an outside click.
	 */
	private int mFilterType = -2;
	/**
	 * The original icon top and height, and the line top and height. downUpAudioView puts the icon
	 * back at topImage_top, and getVertDiff compares all four.
	 */
	private int topImage_top = 0;
	private int topImage_height = 0;
	private int bottomLine_top = 0;
	private int bottomLine_height = 0;
	/**
	 * Sent with every parent callback to identify this item; hideView does nothing when handed
	 * this same index.
	 */
	private int mIndex = -1;
	/**
	 * Width in pixels of the grab zones at each end of the body; a press inside one stretches that
	 * edge instead of moving the item.
	 */
	private int touchAreaLength = 120;
	/**
	 * Passed with showMosaicStatus; both are reset to 0 at the end of each successful addTopView
	 * call.
	 */
	private int shapeType = 0;
	private int innerType = 0;

	/**
	 * Passed with showGrainStatus; addTopView resets it to 0 for type 16, and setGrainType reports
	 * a new value at once.
	 */
	private int grainType = 0;
	private long mCurtime = 0;
	private int gopToLeft = 0;

	public int getGopToLeft() {
		return gopToLeft;
	}

	public void setGopToLeft(int gopToLeft) {
		this.gopToLeft = gopToLeft;
	}

	/**
	 * Returns before storing anything when parent is null. For types 11, 12, 13, 15 and 16 it
	 * stores the parent and index and builds the views. Any other type records only the width,
	 * type and asset flag and builds nothing. Only type 11 keeps the audio path, type 13 sets the
	 * filter type to -1, and type 16 clears grainType. sizePosPts and fps are only forwarded.
	 */
	public void addTopView(int left, int leftTopFirst, int leftBottomFirst, int leftTopSecond, int leftBottomSecond, int index, int mType,
			long curTime, DragView parent, Context context, int selfViewWidth, String audiopath,int sizePosPts,int fps,boolean asset) {
		if (parent == null)
			return;
		mSelfViewWidth = selfViewWidth;
		this.mType = mType;
		mAsset = asset;
		if (mType == 11) {
			mParent = parent;
			audioPath = audiopath;
			mIndex = index;
			addTopView(left, leftTopFirst, leftBottomFirst, leftTopSecond, leftBottomSecond, index, curTime, parent, context,sizePosPts,fps);
		} else if (mType == 12) {
			mParent = parent;
			mIndex = index;
			addTopView(left, leftTopFirst, leftBottomFirst, leftTopSecond, leftBottomSecond, index, curTime, parent, context,sizePosPts,fps);
		} else if (mType == 13) {
			mParent = parent;
			mIndex = index;
			mFilterType = -1;
			addTopView(left, leftTopFirst, leftBottomFirst, leftTopSecond, leftBottomSecond, index, curTime, parent, context,sizePosPts,fps);
		} else if (mType == 15) {
			mParent = parent;
			mIndex = index;
			addTopView(left, leftTopFirst, leftBottomFirst, leftTopSecond, leftBottomSecond, index, curTime, parent, context,sizePosPts,fps);
		}else if (mType == 16) {
			mParent = parent;
			mIndex = index;
			grainType = 0;
			addTopView(left, leftTopFirst, leftBottomFirst, leftTopSecond, leftBottomSecond, index, curTime, parent, context,sizePosPts,fps);
		}
		shapeType = 0;
		innerType = 0;
	}
	/**
	 * Resizes the icon's inner image, which is child 0, to half of viewHeight wide and three
	 * quarters tall, times scale. Integer division runs before the scale, so viewHeight 80 and
	 * scale 1.5 give 40*1.5 = 60 by 60*1.5 = 90. The cast holds because addTopView gave that image
	 * RelativeLayout params.
	 */
	public void scaleTopViewSize(float scale) {
		if(topImage != null){
			if(topImage.getChildCount() > 0){
				LayoutParams newParam = (LayoutParams) topImage.getChildAt(0).getLayoutParams();
				if(newParam != null){
					newParam.width = (int)(viewHeight / 2 *  scale);
					newParam.height = (int)(viewHeight * 3 / 4 * scale);
					topImage.getChildAt(0).setLayoutParams(newParam);
				}
			}
		}
	}

	/**
	 * Builds the icon and the line and adds them to the parent, with the icon's top-left at (left,
	 * leftTopFirst). The right margin closes the row: with container width 1080, left 300 and
	 * viewHeight 80 it is 1080 - 300 - 80 = 700.
	 */
	private void addTopView(int left, int leftTopFirst, int leftBottomFirst,
			int leftTopSecond, int leftBottomSecond, int index, long curTime,
			DragView parent, Context context,int sizePosPts,int fps) {

		topImage = new RelativeLayout(context); // 顶端图标
		viewHeight = leftBottomSecond - leftTopFirst; // 获取高度，正方形
		LayoutParams paraImageView = new LayoutParams(viewHeight,
				viewHeight);
		paraImageView.setMargins(left, leftTopFirst, 0, 0);
		paraImageView.rightMargin = mSelfViewWidth - left - viewHeight;
		topImage.setLayoutParams(paraImageView);
		topImage_top = leftTopFirst;
		topImage_height = viewHeight;

		ImageView imageView = new ImageView(context);
		imageView.setVisibility(View.VISIBLE);
		imageView.setScaleType(ScaleType.FIT_XY);
		// The image is half the icon's width and three quarters of its height. A top margin of one
		// eighth leaves an equal eighth below, so it sits centred vertically: 1/8 + 3/4 + 1/8 = 1.
		LayoutParams paraImageViewContent = new LayoutParams(
				viewHeight * 2 / 4, viewHeight * 3 / 4);
		paraImageViewContent.leftMargin = 0;
		paraImageViewContent.topMargin = viewHeight * 1 / 8;
		imageView.setLayoutParams(paraImageViewContent);
		topImage.addView(imageView);

		// Seeds the shared left edge that every later move adds to.
		oriLeft = left;
		oriTopFirst = leftTopFirst;
		parent.addView(topImage);
		topImage.setOnClickListener(audioOrTextImageClickLis);
		
		addSecondView(left, leftTopFirst, leftBottomFirst, leftTopSecond,
				leftBottomSecond, index, 1, viewHeight, mType, curTime, context,
				parent,sizePosPts,fps);

		mLineView = new RelativeLayout(context); // 底线
		// The line runs from left to leftBottomFirst, so left 300 and leftBottomFirst 700 give a
		// 400-pixel line with right margin 1080 - 300 - 400 = 380 in a 1080-wide container.
		int lineWidth = leftBottomFirst - left;
		oriTopThird = leftBottomSecond;
		bottomLine_top = leftBottomSecond;
		// Same 6 that getVertDiff subtracts.
		bottomLine_height = 6;
		LayoutParams paraLineView = new LayoutParams(lineWidth,
				6);
		paraLineView.setMargins(left, leftBottomSecond, 0, 0);
		paraLineView.rightMargin = mSelfViewWidth - left - lineWidth;

		mLineView.setLayoutParams(paraLineView);
		// Types 11 and 12 get their own colours; 13, 15 and 16 share one.
		if (mType == 11) {
			mLineView.setBackgroundColor(Color.parseColor("#F16744"));
		} else if (mType == 12) {
			mLineView.setBackgroundColor(Color.parseColor("#4A90E2"));
		} else if (mType == 13) {
			mLineView.setBackgroundColor(Color.parseColor("#F5A623"));
		} else if (mType == 15) {
			mLineView.setBackgroundColor(Color.parseColor("#F5A623"));
		}else if (mType == 16) {
			mLineView.setBackgroundColor(Color.parseColor("#F5A623"));
		}
		// setBackgroundColor installed the drawable this reads, and alpha 255 makes it fully
		// opaque.
		mLineView.getBackground().setAlpha(255);
		parent.addView(mLineView);
		// The line starts hidden, matching showAudioOrText = true, so a new item opens expanded.
		mLineView.setVisibility(View.INVISIBLE);
		showAudioOrText = true;
	}

	public int getmFilterType() {
		return mFilterType;
	}

	public void setmFilterType(int filterType) {
		this.mFilterType = filterType;
		// Only stores the value and logs it; nothing is redrawn here.
		Log.i(TAG, String.format("setmFilterType  mFilterType is "+filterType));
	}

	// 方向滑动的可能性
	private int dragDirection = 0;

	/**
	 * Raw screen x of the previous touch event, from which each MOVE's dx is taken.
	 */
	private int lastX = 0;
	/**
	 * layoutWidth when an edge drag starts; on release the ratio of new to old width scales the
	 * duration.
	 */
	private int widthThisTime = 0;
	/**
	 * Set after an edge snaps to the value from getNearestGop; later edge moves of at most 3
	 * pixels either way are then ignored, so jitter does not undo the snap.
	 */
	private boolean needMoreDx = false;

	/**
	 * A null event marks a playback-driven shift, which moves without touch bookkeeping or
	 * callbacks. Otherwise the touch path runs.
	 */
	public boolean shiftPro(MotionEvent event,int whatDistance) {
		if(event == null){
			return shiftProFromPlay(whatDistance);
		}else{
			return shiftProFromTouch(event,whatDistance);
		}
	}

	/**
	 * Shifts all three views by whatDistance from oriLeft and then updates oriLeft. Types 12, 15
	 * and 16 report whether the item now covers the midpoint. Those reports use the body's
	 * laid-out width, while the return value uses layoutWidth. With container width 1080, oriLeft
	 * 500 and layoutWidth 100, it gets 500 <= 540 and 600 >= 540, so true.
	 */
	public boolean shiftFromVelocity(int whatDistance) {
		int distance = oriLeft + whatDistance;
		LayoutParams paraImageViewContent = null;

		if (topImage != null) {
			paraImageViewContent = (LayoutParams) topImage.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + viewHeight);
			paraImageViewContent.setMargins(distance, topImage.getTop(),
					oriRight, 0);
			topImage.setLayoutParams(paraImageViewContent);
		}
		if (mMl != null) {
			LayoutParams paraSecondViewContainer = (LayoutParams) mMl
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraSecondViewContainer.setMargins(distance, oriTopSecond,
					oriRight, 0);
			mMl.setLayoutParams(paraSecondViewContainer);
		}

		if (mLineView != null) {
			LayoutParams paraBottomLine = (LayoutParams) mLineView
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraBottomLine.setMargins(distance, mLineView.getTop(), oriRight, 0);
			mLineView.setLayoutParams(paraBottomLine);
		}

		oriLeft = oriLeft + whatDistance;
		if (mType == 12) {
			int w = mMl.getWidth();
			int screen = mSelfViewWidth / 2;
			if (oriLeft <= screen && oriLeft + w >= screen) {
				if (mParent != null) {
					mParent.getMoveLayoutViewCb().showTextStatus(true, true, mIndex);
				}
			} else {
				if (mParent != null) {
					mParent.getMoveLayoutViewCb().showTextStatus(false, false, mIndex);
				}
			}
		} else if (mType == 15) {
			int w = mMl.getWidth();
			int screen = mSelfViewWidth / 2;
			if (oriLeft <= screen && oriLeft + w >= screen) {
				if (mParent != null) {
					mParent.getMoveLayoutViewCb().showMosaicStatus(true, true, mIndex,getShapeType(),getInnerType());
				}
			} else {
				if (mParent != null) {
					mParent.getMoveLayoutViewCb().showMosaicStatus(false, false, mIndex,getShapeType(),getInnerType());
				}
			}
		} else if (mType == 16) {
			int w = mMl.getWidth();
			int screen = mSelfViewWidth / 2;
			if (oriLeft <= screen && oriLeft + w >= screen) {
				if (mParent != null) {
					mParent.getMoveLayoutViewCb().showGrainStatus(true, grainType, mIndex);
				}
			} else {
				if (mParent != null) {
					mParent.getMoveLayoutViewCb().showGrainStatus(false, grainType, mIndex);
				}
			}
		}
		if (oriLeft <= mSelfViewWidth / 2 && oriLeft + layoutWidth>= mSelfViewWidth / 2) {
			return true;
		}
		return false;
	}

	/**
	 * 手指第一次移动点是事件开始后的第二个MotionEvent.ACTION_MOVE事件发生时，而不是第一个.
	 */
	private boolean  shiftProFromTouch(MotionEvent event,int whatDistance) {
		int dx = 0; // 左右拉伸时手指的偏移
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// When raw and local x match, the press moves the whole item. Otherwise the local
				// x is checked against the edge zones.
				if(event.getRawX() == event.getX()){
					selfRightOrLeftGot = false;
					dragDirection = CENTERCONTAINER;
				}else{
					int eventX = (int) event.getX();
					int eventY = (int) event.getY();
					// 获取viewGroup的左、上、右、下位置
					int left = mMl.getLeft();
					int right = mMl.getRight();
					int top = mMl.getTop();
					int bottom = mMl.getBottom();
					// Edges can be grabbed only while the body reports isFatheropen; otherwise the
					// press moves the whole item.
					if (mMl.isFatheropen()) {
						// 按下那一刻计算方向
						dragDirection = getDirection(eventX, eventY);
						if (dragDirection != CENTERCONTAINER) {
							selfRightOrLeftGot = true;
							widthThisTime = layoutWidth;
						}else{
							selfRightOrLeftGot = false;
						}
					}else{
						selfRightOrLeftGot = false;
						dragDirection = CENTERCONTAINER;
					}
				}
				// Raw screen x is used so the views moving under the finger do not change the next
				// dx.
				lastX = (int) event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				// dx is the step since the previous event, not since the press: lastX 400 then raw
				// x 412 gives dx 12.
				int moveTo = (int) event.getRawX();
				dx = moveTo - lastX;
				lastX = moveTo;
				break;
			// On any release the edge-grab flag clears, and the parent re-checks the item ends and
			// refreshes its displayed times.
			case MotionEvent.ACTION_UP:
				selfRightOrLeftGot = false;
				if(mParent != null){
					mParent.checkLeftAndRight();
					mParent.refreshCurTimeAndTotalTime();
				}
				break;
		}
		// Edge drag path, taken only with the body showing and an edge grabbed. It stretches by
		// the finger's dx and ignores whatDistance, then returns before the whole-item shift
		// below.
		if (mMl.getVisibility() != View.INVISIBLE && dragDirection != CENTERCONTAINER) {
			if (dragDirection == LEFTCONTAINER) {
				left(dx);
			} else if (dragDirection == RIGHTCONTAINER) {
				right(dx);
			}

			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// 透露出拖动信息，需要回调
				int halfScreenWidth = mSelfViewWidth / 2;
				int left = oriLeft;
				int realLeftGop = mMl.getRealLeftGop();
				int realRightGop = mMl.getRealRightGop();
				if (mType == 12 || mType == 13 || mType == 15 || mType == 16) {
					// Audio is left out because its edge drags trim hidden lengths instead. For
					// the other types, duration 4000 with the width going from 200 to 150 becomes
					// 4000 * 150 / 200 = 3000.
					if (layoutWidth != widthThisTime && widthThisTime > 0) {
						// 按拉伸前后的宽度比例调整时长
						long duration = (long) (mMl.getmDur() * ((float) layoutWidth / widthThisTime));
						mMl.setmDur(duration);
					}
				}
				// Full length in pixels: the visible body plus the hidden parts before and after
				// it.
				int totalLen = realRightGop + realLeftGop + layoutWidth;
				if (left <= halfScreenWidth && left + layoutWidth >= halfScreenWidth) {
					if (totalLen > 0) {
						// Fraction of the full length that lies under the midpoint. With midpoint
						// 540, left 440, left hidden length 50 and totalLen 400, it is (100 + 50)
						// / 400 = 0.375.
						float rate = (float) (halfScreenWidth - left + realLeftGop) / totalLen;
						long duration = mMl.getmDur();
						if (mParent != null) {
							if (mType == 12) {
								mParent.getMoveLayoutViewCb().showTextStatus(true, true,
										mIndex);
							} else if (mType == 11) {
								mParent.getMoveLayoutViewCb().seekAudio(mIndex, rate,
										duration);
							} else if (mType == 15) {
								mParent.getMoveLayoutViewCb().showMosaicStatus(true, true,
										mIndex,getShapeType(),getInnerType());
							} else if (mType == 16) {
								mParent.getMoveLayoutViewCb().showGrainStatus(true, grainType,
										mIndex);
							}
						}
					}
				} else {
					if (mParent != null) {
						if (mType == 11) {
							long duration = mMl.getmDur();
							if (totalLen > 0) {
								// Off the midpoint, audio seeks to where the visible part starts,
								// such as 50 / 400 = 0.125; a zero length seeks to 0.
								float rate = (float) realLeftGop / totalLen;
								Log.i(TAG, String.format("totalLen is " + totalLen + "," + realLeftGop + "," + rate + ","
										+ duration));
								mParent.getMoveLayoutViewCb().seekAudio(mIndex, rate, duration);
							} else {
								mParent.getMoveLayoutViewCb().seekAudio(mIndex, 0.0f, duration);
							}
						} else if (mType == 12) {
							mParent.getMoveLayoutViewCb().showTextStatus(false, false,
									mIndex);
						} else if (mType == 15) {
							mParent.getMoveLayoutViewCb().showMosaicStatus(false, false,
									mIndex,getShapeType(),getInnerType());
						} else if (mType == 16) {
							mParent.getMoveLayoutViewCb().showGrainStatus(false, grainType,
									mIndex);
						}
					}
				}
				// After an edge drag is released the parent refreshes its project data, whether or
				// not the item covers the midpoint.
				if(mParent!=null){
					mParent.freshProjectBean();
				}
			}
			if (oriLeft <= mSelfViewWidth / 2 && oriLeft + layoutWidth>= mSelfViewWidth / 2) {
				return true;
			}
			return false;
		}

		// Whole-item move by whatDistance, applied on every action, including DOWN and UP.
		int distance = oriLeft + whatDistance;
		if (topImage != null) {
			LayoutParams paraImageViewContent = (LayoutParams) topImage.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + viewHeight);
			paraImageViewContent.setMargins(distance, topImage.getTop(),
					oriRight, 0);
			topImage.setLayoutParams(paraImageViewContent);
		}
		if (mMl != null) {
			LayoutParams paraSecondViewContainer = (LayoutParams) mMl
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraSecondViewContainer.setMargins(distance, oriTopSecond,
					oriRight, 0);
			mMl.setLayoutParams(paraSecondViewContainer);
		}

		if (mLineView != null) {
			LayoutParams paraBottomLine = (LayoutParams) mLineView
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraBottomLine.setMargins(distance, mLineView.getTop(), oriRight, 0);
			mLineView.setLayoutParams(paraBottomLine);
		}
		oriLeft = oriLeft + whatDistance;

		if (event != null) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// Starts a fresh movement total for tap detection.
				diffTotal = 0;
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				if (whatDistance < 0)
					diffTotal -= whatDistance;
				else
					diffTotal += whatDistance;
				if (mType == 12) {
					int w = mMl.getWidth();
					int screen = mSelfViewWidth / 2;
					if (oriLeft <= screen && oriLeft + w >= screen) {
						if (mParent != null) {
							mParent.getMoveLayoutViewCb().showTextStatus(true, true, mIndex);
						}
					} else {
						if (mParent != null) {
							mParent.getMoveLayoutViewCb().showTextStatus(false, false, mIndex);
						}
					}
				} else if (mType == 15) {
					int w = mMl.getWidth();
					int screen = mSelfViewWidth / 2;
					if (oriLeft <= screen && oriLeft + w >= screen) {
						if (mParent != null) {
							mParent.getMoveLayoutViewCb().showMosaicStatus(true, true, mIndex,getShapeType(),getInnerType());
						}
					} else {
						if (mParent != null) {
							mParent.getMoveLayoutViewCb().showMosaicStatus(false, false, mIndex,getShapeType(),getInnerType());
						}
					}
				} else if (mType == 16) {
					int w = mMl.getWidth();
					int screen = mSelfViewWidth / 2;
					if (oriLeft <= screen && oriLeft + w >= screen) {
						if (mParent != null) {
							mParent.getMoveLayoutViewCb().showGrainStatus(true, grainType, mIndex);
						}
					} else {
						if (mParent != null) {
							mParent.getMoveLayoutViewCb().showGrainStatus(false, grainType, mIndex);
						}
					}
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// Release checks use the body's last laid-out left and width, not oriLeft, so a
				// margin change from this same event is not yet included.
				int screen = mSelfViewWidth / 2;
				int l = mMl.getLeft();
				int w = mMl.getWidth();
				int realLeftGop = mMl.getRealLeftGop();
				int realRightGop = mMl.getRealRightGop();
				if (l <= screen && l + w >= screen) {
					if (mType == 11) {
						int totalLen = realRightGop + realLeftGop + w;
						if (totalLen > 0) {
							// Same mapping as the edge-release case: midpoint 540, body left 440,
							// left hidden length 50, width 300 and right hidden length 50 give
							// (100 + 50) / 400 = 0.375.
							float rate = (float) (screen - l + realLeftGop) / totalLen;
							long duration = mMl.getmDur();
							if (mParent != null) {
								mParent.getMoveLayoutViewCb().seekAudio(mIndex, rate, duration);
							}
						}
					} else if (mType == 12) {
						if (mParent != null) {
							mParent.getMoveLayoutViewCb().showTextStatus(true, true, mIndex);
						}
					} else if (mType == 15) {
						if (mParent != null) {
							mParent.getMoveLayoutViewCb().showMosaicStatus(true, true, mIndex,getShapeType(),getInnerType());
						}
					} else if (mType == 16) {
						if (mParent != null) {
							mParent.getMoveLayoutViewCb().showGrainStatus(true, grainType, mIndex);
						}
					}
				} else {
					if (mParent != null) {
						if (mType == 11) {
							long duration = mMl.getmDur();
							int totalLen = realRightGop + realLeftGop + w;
							if (totalLen > 0) {
								mParent.getMoveLayoutViewCb().seekAudio(mIndex, (float) realLeftGop / totalLen, duration);
							} else {
								mParent.getMoveLayoutViewCb().seekAudio(mIndex, 0.0f, duration);
							}
						} else if (mType == 12) {
							mParent.getMoveLayoutViewCb().showTextStatus(false, false, mIndex);
						} else if (mType == 15) {
							mParent.getMoveLayoutViewCb().showMosaicStatus(false, false, mIndex,getShapeType(),getInnerType());
						} else if (mType == 16) {
							mParent.getMoveLayoutViewCb().showGrainStatus(false, grainType, mIndex);
						}
					}
				}
				// 移动距离很小时视为点击，切换展开状态
				if (diffTotal <= 2) {
					// The flag flips only when the body's isFatheropen state agrees. Expanded goes
					// to collapsed only if it is not open, and collapsed goes to expanded only if
					// it is.
					if (showAudioOrText) {
						if (mMl != null && !mMl.isFatheropen()) {
							showAudioOrText = false;
						}
					} else {
						if (mMl != null && mMl.isFatheropen()) {
							showAudioOrText = true;
						}
					}
					// The parent gets the new expanded state. Text, mosaic and grain also learn
					// whether the item covers the midpoint; audio and filter do not.
					if (mParent != null && mParent.getMoveLayoutViewCb() != null) {
						if (mType == 11) {
							mParent.showAudioEditSecond(showAudioOrText, mIndex);
						} else if (mType == 12) {
							if (l <= screen && l + w >= screen) {
								mParent.showTextEditSecond(showAudioOrText, true, mIndex);
							} else {
								mParent.showTextEditSecond(showAudioOrText, false, mIndex);
							}
						} else if (mType == 13) {
							mParent.showFilterEditSecond(showAudioOrText, mIndex, mFilterType);
						} else if (mType == 15) {
							if (l <= screen && l + w >= screen) {
								mParent.showMosaicEditSecond(showAudioOrText, true, mIndex);
							} else {
								mParent.showMosaicEditSecond(showAudioOrText, false, mIndex);
							}
						} else if (mType == 16) {
							if (l <= screen && l + w >= screen) {
								mParent.showGrainEditSecond(showAudioOrText, true, mIndex);
							} else {
								mParent.showGrainEditSecond(showAudioOrText, false, mIndex);
							}
						}
						// Keeps the body and line visibility opposite: expanded shows the body and
						// hides the line.
						if (showAudioOrText) {
							if (mMl != null) {
								mMl.setVisibility(View.VISIBLE);
							}
							if (mLineView != null) {
								mLineView.setVisibility(View.INVISIBLE);
							}
						} else {
							if (mMl != null) {
								mMl.setVisibility(View.INVISIBLE);
							}
							if (mLineView != null) {
								mLineView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
		// True when the midpoint lies within [oriLeft, oriLeft + layoutWidth], both ends included.
		if (oriLeft <= mSelfViewWidth / 2 && oriLeft + layoutWidth>= mSelfViewWidth / 2) {
			return true;
		}
		return false;
	}

	/**
	 * Same three-view shift as the touch path, with no callbacks and no tap counting. It returns
	 * whether the item covers the midpoint afterwards.
	 */
	public boolean shiftProFromPlay(int whatDistance) {
		int distance = oriLeft + whatDistance;
		LayoutParams paraImageViewContent = null;

		if (topImage != null) {
			paraImageViewContent = (LayoutParams) topImage.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + viewHeight);
			paraImageViewContent.setMargins(distance, topImage.getTop(),
					oriRight, 0);
			topImage.setLayoutParams(paraImageViewContent);
		}
		if (mMl != null) {
			LayoutParams paraSecondViewContainer = (LayoutParams) mMl
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraSecondViewContainer.setMargins(distance, oriTopSecond,
					oriRight, 0);
			mMl.setLayoutParams(paraSecondViewContainer);
		}

		if (mLineView != null) {
			LayoutParams paraBottomLine = (LayoutParams) mLineView
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraBottomLine.setMargins(distance, mLineView.getTop(), oriRight, 0);
			mLineView.setLayoutParams(paraBottomLine);
		}

		oriLeft = oriLeft + whatDistance;
		if (oriLeft <= mSelfViewWidth / 2 && oriLeft + layoutWidth>= mSelfViewWidth / 2) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the item to span [left, right): left 200 and right 500 give layoutWidth 300. It zeroes
	 * both hidden lengths, clears the margins of the body's first inner child, and pins the second
	 * child to both sides so it fills the new width. The body's child 0 must be a RelativeLayout
	 * with at least two children. The line gets new margins but keeps its old width.
	 */
	public void gen4Record(int left, int right) {
		oriLeft = left;
		layoutWidth = right - left;
		LayoutParams paraImageViewContent = null;
		if (topImage != null) {
			paraImageViewContent = (LayoutParams) topImage.getLayoutParams();
			oriRight = mSelfViewWidth - (oriLeft + viewHeight);
			paraImageViewContent.setMargins(oriLeft, topImage.getTop(),
					oriRight, 0);
			topImage.setLayoutParams(paraImageViewContent);
		}
		if (mMl != null) {
			LayoutParams paraSecondViewContainer = (LayoutParams) mMl
					.getLayoutParams();
			oriRight = mSelfViewWidth - (oriLeft + layoutWidth);
			paraSecondViewContainer.setMargins(oriLeft, oriTopSecond,
					oriRight, 0);
			paraSecondViewContainer.width = layoutWidth;
			mMl.setLayoutParams(paraSecondViewContainer);
			mMl.setLayoutWidth(layoutWidth);
			mMl.setRealLeftGop(0);
			mMl.setRealRightGop(0);
			RelativeLayout secondViewContainer = (RelativeLayout)mMl.getChildAt(0);
			LayoutParams closeViewPara = (LayoutParams) secondViewContainer.getChildAt(0)
					.getLayoutParams();
			closeViewPara.setMargins(0,0,0,0);
			LayoutParams audioPara = (LayoutParams) secondViewContainer.getChildAt(1)
					.getLayoutParams();
			audioPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			audioPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			secondViewContainer.getChildAt(1).setLayoutParams(audioPara);
		}

		if (mLineView != null) {
			LayoutParams paraBottomLine = (LayoutParams) mLineView
					.getLayoutParams();
			oriRight = mSelfViewWidth - (oriLeft + layoutWidth);
			paraBottomLine.setMargins(oriLeft, mLineView.getTop(), oriRight, 0);
			mLineView.setLayoutParams(paraBottomLine);
		}
	}

	/**
	 * The anonymous Runnable runs at once on the calling thread. Right margins here use twice
	 * middlePts as the container width instead of mSelfViewWidth, unlike the other methods.
	 */
	public void scaleResult(final float scale,final int middlePts) {
		new Runnable(){
			@Override
			public void run() {
				layoutWidth = (int) (layoutWidth * scale);
				// This scales about middlePts. For example, middlePts 540, oriLeft 740 and scale
				// 0.5 give 640, and width 400 becomes 200. Each (int) cast truncates, so repeated
				// scaling can drift by a pixel per step.
				oriLeft = (int) ((oriLeft - middlePts) * scale) + middlePts;

				LayoutParams paraImageViewContent = null;
				if (topImage != null) {
					paraImageViewContent = (LayoutParams) topImage
							.getLayoutParams();
					oriRight = middlePts * 2 - (oriLeft + viewHeight);
					paraImageViewContent.setMargins(oriLeft, topImage.getTop(),
							oriRight, 0);
					topImage.setLayoutParams(paraImageViewContent);
				}
				if (mMl != null) {
					LayoutParams paraSecondViewContainer = (LayoutParams) mMl
							.getLayoutParams();
					oriRight = middlePts * 2 - (oriLeft + layoutWidth);
					paraSecondViewContainer.setMargins(oriLeft, oriTopSecond,
							oriRight, 0);
					paraSecondViewContainer.width = layoutWidth;
					mMl.setLayoutParams(paraSecondViewContainer);
					RelativeLayout secondViewContainer = (RelativeLayout)mMl.getChildAt(0);
					LayoutParams closeViewPara = (LayoutParams) secondViewContainer.getChildAt(0)
							.getLayoutParams();
					//realLeftGop realRightGop也要相应缩放
					int realLeftGop = (int) (mMl.getRealLeftGop() * scale);
					int realRightGop = (int) (mMl.getRealRightGop() * scale);
					// Negative margins let the first inner child reach past the body's edges by
					// the hidden lengths. A left hidden length of 60 at scale 0.5 becomes 30, so
					// the left margin is -30.
					closeViewPara.setMargins(0 - realLeftGop,0,0 - realRightGop,0);
					LayoutParams audioPara = (LayoutParams) secondViewContainer.getChildAt(1)
							.getLayoutParams();
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					secondViewContainer.getChildAt(1).setLayoutParams(audioPara);
					mMl.setRealLeftGop(realLeftGop);
					mMl.setRealRightGop(realRightGop);
				}

				if (mLineView != null) {
					LayoutParams paraBottomLine = (LayoutParams) mLineView
							.getLayoutParams();
					oriRight = middlePts * 2 - (oriLeft + layoutWidth);
					paraBottomLine.setMargins(oriLeft, mLineView.getTop(),
							oriRight, 0);
					paraBottomLine.width = layoutWidth;
					mLineView.setLayoutParams(paraBottomLine);
				}
			}
		}.run();
		
	}

	/**
	 * Places the item at an absolute left x, with no tap counting, no callbacks and no midpoint
	 * test.
	 */
	public void moveDirectToX(int whatDistance) {
		int distance = whatDistance;
		LayoutParams paraImageViewContent;
		if (topImage != null) {
			paraImageViewContent = (LayoutParams) topImage.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + viewHeight);
			paraImageViewContent.setMargins(distance, topImage.getTop(),
					oriRight, 0);
			topImage.setLayoutParams(paraImageViewContent);
		}
		if (mMl != null) {
			LayoutParams paraSecondViewContainer = (LayoutParams) mMl
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraSecondViewContainer.setMargins(distance, oriTopSecond,
					oriRight, 0);
			mMl.setLayoutParams(paraSecondViewContainer);
		}

		if (mLineView != null) {
			LayoutParams paraBottomLine = (LayoutParams) mLineView
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraBottomLine.setMargins(distance, mLineView.getTop(), oriRight, 0);
			mLineView.setLayoutParams(paraBottomLine);
		}
		oriLeft = distance;
	}

	/**
	 * Relative move with no clamping; it still adds the step to diffTotal, so a programmatic move
	 * during a gesture can stop the release from counting as a tap.
	 */
	public void moveDiffNoStrict(int disDiff) {
		if (disDiff < 0)
			diffTotal -= disDiff;
		else
			diffTotal += disDiff;
		int distance = oriLeft + disDiff;
		LayoutParams paraImageViewContent;
		if (topImage != null) {
			paraImageViewContent = (LayoutParams) topImage.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + viewHeight);
			paraImageViewContent.setMargins(distance, topImage.getTop(),
					oriRight, 0);
			topImage.setLayoutParams(paraImageViewContent);
		}
		if (mMl != null) {
			LayoutParams paraSecondViewContainer = (LayoutParams) mMl
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraSecondViewContainer.setMargins(distance, oriTopSecond,
					oriRight, 0);
			mMl.setLayoutParams(paraSecondViewContainer);
		}

		if (mLineView != null) {
			LayoutParams paraBottomLine = (LayoutParams) mLineView
					.getLayoutParams();
			oriRight = mSelfViewWidth - (distance + layoutWidth);
			paraBottomLine.setMargins(distance, mLineView.getTop(), oriRight, 0);
			mLineView.setLayoutParams(paraBottomLine);
		}
		oriLeft += disDiff;
	}
	
	/**
	 * Moves by disDiff, but never lets the right end fall left of the midpoint. With container
	 * width 1080, oriLeft 300, layoutWidth 200 and disDiff -50, the new right would be 450 < 540.
	 * So left becomes 540 - 200 = 340 and it returns the applied 40. Unclamped moves return 9999.
	 * diffTotal counts the requested step, not the applied one.
	 */
	public int moveDiff(int disDiff) {
		int newRight = oriLeft + layoutWidth + disDiff;
		if (disDiff < 0)
			diffTotal -= disDiff;
		else
			diffTotal += disDiff;

		if (newRight < mSelfViewWidth / 2) {
			int distance = mSelfViewWidth / 2 - layoutWidth;
			LayoutParams paraImageViewContent;
			if (topImage != null) {
				paraImageViewContent = (LayoutParams) topImage.getLayoutParams();
				oriRight = mSelfViewWidth - (distance + viewHeight);
				paraImageViewContent.setMargins(distance, topImage.getTop(),
						oriRight, 0);
				topImage.setLayoutParams(paraImageViewContent);
			}
			if (mMl != null) {
				LayoutParams paraSecondViewContainer = (LayoutParams) mMl
						.getLayoutParams();
				oriRight = mSelfViewWidth - (distance + layoutWidth);
				paraSecondViewContainer.setMargins(distance, oriTopSecond,
						oriRight, 0);
				mMl.setLayoutParams(paraSecondViewContainer);
			}

			if (mLineView != null) {
				LayoutParams paraBottomLine = (LayoutParams) mLineView
						.getLayoutParams();
				oriRight = mSelfViewWidth - (distance + layoutWidth);
				paraBottomLine.setMargins(distance, mLineView.getTop(), oriRight,
						0);
				mLineView.setLayoutParams(paraBottomLine);
			}
			int distanceLen = distance - oriLeft;
			oriLeft = distance;
			return distanceLen;
		} else {
			int distance = oriLeft + disDiff;
			LayoutParams paraImageViewContent;
			if (topImage != null) {
				paraImageViewContent = (LayoutParams) topImage.getLayoutParams();
				oriRight = mSelfViewWidth - (distance + viewHeight);
				paraImageViewContent.setMargins(distance, topImage.getTop(),
						oriRight, 0);
				topImage.setLayoutParams(paraImageViewContent);
			}
			if (mMl != null) {
				LayoutParams paraSecondViewContainer = (LayoutParams) mMl
						.getLayoutParams();
				oriRight = mSelfViewWidth - (distance + layoutWidth);
				paraSecondViewContainer.setMargins(distance, oriTopSecond,
						oriRight, 0);
				mMl.setLayoutParams(paraSecondViewContainer);
			}

			if (mLineView != null) {
				LayoutParams paraBottomLine = (LayoutParams) mLineView
						.getLayoutParams();
				oriRight = mSelfViewWidth - (distance + layoutWidth);
				paraBottomLine.setMargins(distance, mLineView.getTop(), oriRight,
						0);
				mLineView.setLayoutParams(paraBottomLine);
			}
			oriLeft += disDiff;
		}
		return 9999;
	}

	/**
	 * Positions the item so the point at posi/duration along its full length sits on the midpoint.
	 * It returns the pixels moved, or 0 when it does not move. A non-positive duration returns
	 * before any division, and posi is clamped into [0, duration].
	 */
	public int moveTo(long posi, long duration) {
		 if (duration <= 0) {
            return 0;
        }
		if (posi < 0) {
			posi = 0;
		}
		if (posi > duration) {
			posi = duration;
		}
		int length = 0;
		int distance;
		int screen = mSelfViewWidth / 2;
		int l = mMl.getLeft();
		int w = mMl.getWidth();
		int lg = mMl.getRealLeftGop();
		int rg = mMl.getRealRightGop();
		// Full length: width 300 plus hidden lengths 100 and 100 gives 500.
		length = mMl.getWidth() + mMl.getRealLeftGop() + mMl.getRealRightGop(); // 实际上这段持续波形的真实长度
		if(length <= 0)
			return 0;
		// Example: posi 5000 of 10000 gives 0.5, and a left hidden length of 100 in 500 gives 0.2.
		float posiRate = posi/(float)duration; //整体要滑动的百分比
		float realBridge = mMl.getRealLeftGop()/(float)length; //空白段的百分比
		// A position inside the hidden leading part has no visible pixel to centre, so the item
		// stays put.
		if(posiRate >= realBridge){
			//合理，走位
			distance = (int)((length) * posiRate);
			// The item's left x that puts the target pixel on the midpoint: 500 * 0.5 = 250, then
			// 540 - (250 - 100) = 390.
			distance = mSelfViewWidth/2 -(distance - mMl.getRealLeftGop());
			// Only leftward or zero moves are applied; a target to the right of the current left
			// returns 0.
			if(distance - oriLeft > 0){
				return 0;
			}else{
				int tmpPosi = (int) (length * posiRate);
				// A target past the visible end leaves the item in place; for audio it also asks
				// the callback to pause. mParent must be non-null here.
				if(tmpPosi > mMl.getRealLeftGop() + mMl.getWidth()){
					if (mType == 11) {
						if(mParent.getMoveLayoutViewCb()!=null)
							mParent.getMoveLayoutViewCb().pauseAudio(mIndex);
					}
					return  0;
				}
				if (topImage != null) {
					LayoutParams paraImageViewContent = (LayoutParams) topImage
							.getLayoutParams();
					oriRight = mSelfViewWidth - (distance + viewHeight);
					paraImageViewContent.setMargins(distance,
							topImage.getTop(), oriRight, 0);
					topImage.setLayoutParams(paraImageViewContent);
				}
				if (mMl != null) {
					LayoutParams paraSecondViewContainer = (LayoutParams) mMl
							.getLayoutParams();
					oriRight = mSelfViewWidth - (distance + layoutWidth);
					paraSecondViewContainer.setMargins(distance,
							oriTopSecond, oriRight, 0);
					mMl.setLayoutParams(paraSecondViewContainer);
				}

				if (mLineView != null) {
					LayoutParams paraBottomLine = (LayoutParams) mLineView
							.getLayoutParams();
					oriRight = mSelfViewWidth- (distance + layoutWidth);
					paraBottomLine.setMargins(distance,
							mLineView.getTop(), oriRight, 0);
					mLineView.setLayoutParams(paraBottomLine);
				}
				int dxRet = distance - oriLeft;
				oriLeft = distance;
				return dxRet;
			}
		}else{
			//不合理, 不要动
			return 0;
		}
	}

	

	/**
	 * Moves the left edge (0) or right edge (1) by whatDistance. Audio trades width for hidden
	 * length. Other types only change width and clear hidden lengths. Width never drops below 100,
	 * and when getNearestGop gives a non-zero offset that stays within limits, the edge snaps to
	 * it.
	 */
	private void adjustLeftOrRightFront(int leftOrRight, int whatDistance) {
		if(needMoreDx){
			if(whatDistance <= 3 && whatDistance >= -3){
				return;
			}else{
				needMoreDx = false;
			}
		}
		if (mType == 11) {
			if (leftOrRight == 0) {
				LayoutParams paraSecondViewContainer = (LayoutParams) mMl
						.getLayoutParams();
				// Left edge of audio: moving it right by 20 on width 300 with left hidden length
				// 40 gives width 280 and hidden length 60. A result below width 100 or below
				// hidden length 0 is ignored, so the edge cannot go past the clip's start.
				int newWidth = layoutWidth - whatDistance;
				int tmpGop =  mMl.getRealLeftGop() + whatDistance;
				if (newWidth < 100 || tmpGop < 0) { // 表示已经小到极限或则再划会超出界限了
					// 无需处理
				} else {
					boolean mustPast = false;
					int mustValue = 0; //最终的值
					if (mParent != null) {
						// A non-zero value replaces the finger's step when the snapped width and
						// hidden length still pass the same limits; otherwise the raw step is
						// kept.
						mustValue = mParent.getNearestGop(oriLeft, whatDistance,1);
						if(mustValue != 0){
							if( layoutWidth - mustValue < 100 || mMl.getRealLeftGop() + mustValue < 0){
								mustPast = false;
							}else{
								mustPast = true;
								whatDistance = mustValue;
								tmpGop = mMl.getRealLeftGop() + whatDistance;
							}
						}
					}
					if(mustPast){
						needMoreDx = true;
					}
					oriLeft = oriLeft + whatDistance;
					layoutWidth = layoutWidth - whatDistance;
					oriRight = mSelfViewWidth - (oriLeft + layoutWidth);
					paraSecondViewContainer.width = layoutWidth;
					paraSecondViewContainer.setMargins(oriLeft, oriTopSecond,
							oriRight, 0);
					mMl.setLayoutParams(paraSecondViewContainer);
					mMl.setRealLeftGop(tmpGop);
					RelativeLayout secondViewContainer = (RelativeLayout)mMl.getChildAt(0);
					LayoutParams closeViewPara = (LayoutParams) secondViewContainer.getChildAt(0)
							.getLayoutParams();
					// The inner child is stretched outward by both hidden lengths, as in
					// scaleResult.
					closeViewPara.setMargins(0 - tmpGop,0,0 - mMl.getRealRightGop(),0);
					LayoutParams audioPara = (LayoutParams) secondViewContainer.getChildAt(1)
							.getLayoutParams();
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					secondViewContainer.getChildAt(1).setLayoutParams(audioPara);

					// The icon follows the left edge; the line is not resized here.
					if (topImage != null) {
						LayoutParams paraImageViewContent = (LayoutParams) topImage
								.getLayoutParams();
						oriRight = mSelfViewWidth - (oriLeft + viewHeight);
						paraImageViewContent.setMargins(oriLeft,
								topImage.getTop(), oriRight, 0);
						topImage.setLayoutParams(paraImageViewContent);
					}
				}
			} else if (leftOrRight == 1) {
				// Right edge of audio: moving it right by 20 widens the body by 20 and cuts the
				// right hidden length by 20. It is refused if that length would go negative.
				LayoutParams paraSecondViewContainer = (LayoutParams) mMl
						.getLayoutParams();
				int newWidth = layoutWidth + whatDistance;
				int tmpGop =  mMl.getRealRightGop() - whatDistance;
				if (newWidth < 100 || tmpGop < 0) { // 表示已经小到极限或则再划会超出界限了
					// 无需处理
				} else {
					boolean mustPast = false;
					int mustValue = 0; //最终的值
					if (mParent != null) {
						mustValue = mParent.getNearestGop(oriLeft + layoutWidth, whatDistance,1);
						if(mustValue != 0){
							if( layoutWidth + mustValue < 100 || mMl.getRealRightGop() - mustValue < 0){
								mustPast = false;
							}else{
								mustPast = true;
								whatDistance = mustValue;
								tmpGop = mMl.getRealRightGop() - whatDistance;
							}
						}
					}
					if(mustPast){
						needMoreDx = true;
					}
					layoutWidth = layoutWidth + whatDistance;
					oriRight = mSelfViewWidth - (oriLeft + layoutWidth);
					paraSecondViewContainer.width = layoutWidth;
					paraSecondViewContainer.setMargins(oriLeft, oriTopSecond,
							oriRight, 0);
					mMl.setLayoutParams(paraSecondViewContainer); 
					 mMl.setRealRightGop(tmpGop);
					RelativeLayout secondViewContainer = (RelativeLayout)mMl.getChildAt(0);
					LayoutParams closeViewPara = (LayoutParams) secondViewContainer.getChildAt(0)
							.getLayoutParams();
					closeViewPara.setMargins(0 - mMl.getRealLeftGop(),0,0 - mMl.getRealRightGop(),0);
					LayoutParams audioPara = (LayoutParams) secondViewContainer.getChildAt(1)
							.getLayoutParams();
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					secondViewContainer.getChildAt(1).setLayoutParams(audioPara);
				}
			}
		}else if(mType == 12 || mType == 13  || mType == 15 || mType == 16){
			// Text, filter, mosaic and grain have no hidden lengths, so only the 100-pixel minimum
			// width limits the stretch, and both hidden lengths are forced to 0.
			if (leftOrRight == 0) {
				LayoutParams paraSecondViewContainer = (LayoutParams) mMl
						.getLayoutParams();
				int newWidth = layoutWidth - whatDistance;
				if (newWidth < 100) { // 表示已经小到极限或则再划会超出界限了
					// 无需处理
				} else {
					boolean mustPast = false;
					int mustValue = 0; //最终的值
					if (mParent != null) {
						mustValue = mParent.getNearestGop(oriLeft, whatDistance,1);
						if(mustValue != 0){
							if( layoutWidth - mustValue < 100){
								mustPast = false;
							}else{
								mustPast = true;
								whatDistance = mustValue;
							}
						}
					}
					if(mustPast){
						needMoreDx = true;
					}
					oriLeft = oriLeft + whatDistance;
					layoutWidth = layoutWidth - whatDistance;
					oriRight = mSelfViewWidth - (oriLeft + layoutWidth);
					paraSecondViewContainer.width = layoutWidth;
					paraSecondViewContainer.setMargins(oriLeft, oriTopSecond,
							oriRight, 0);
					mMl.setLayoutParams(paraSecondViewContainer);
					 mMl.setRealLeftGop(0);
					 mMl.setRealRightGop(0);
					RelativeLayout secondViewContainer = (RelativeLayout)mMl.getChildAt(0);
					LayoutParams closeViewPara = (LayoutParams) secondViewContainer.getChildAt(0)
							.getLayoutParams();
					closeViewPara.setMargins(0,0,0,0);
					LayoutParams audioPara = (LayoutParams) secondViewContainer.getChildAt(1)
							.getLayoutParams();
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					secondViewContainer.getChildAt(1).setLayoutParams(audioPara);

					if (topImage != null) {
						LayoutParams paraImageViewContent = (LayoutParams) topImage
								.getLayoutParams();
						oriRight = mSelfViewWidth - (oriLeft + viewHeight);
						paraImageViewContent.setMargins(oriLeft,
								topImage.getTop(), oriRight, 0);
						topImage.setLayoutParams(paraImageViewContent);
					}
				}
			} else if (leftOrRight == 1) {
				LayoutParams paraSecondViewContainer = (LayoutParams) mMl
						.getLayoutParams();
				int newWidth = layoutWidth + whatDistance;
				if (newWidth < 100) { // 表示已经小到极限或则再划会超出界限了
					// 无需处理
				} else {
					boolean mustPast = false;
					int mustValue = 0; //最终的值
					if (mParent != null) {
						mustValue = mParent.getNearestGop(oriLeft + layoutWidth, whatDistance,1);
						if(mustValue != 0){
							if( layoutWidth + mustValue < 100){
								mustPast = false;
							}else{
								mustPast = true;
								whatDistance = mustValue;
							}
						}
					}
					if(mustPast){
						needMoreDx = true;
					}
					layoutWidth = layoutWidth + whatDistance;
					oriRight = mSelfViewWidth - (oriLeft + layoutWidth);
					paraSecondViewContainer.width = layoutWidth;
					paraSecondViewContainer.setMargins(oriLeft, oriTopSecond,
							oriRight, 0);
					mMl.setLayoutParams(paraSecondViewContainer);
					 mMl.setRealRightGop(0);
					 mMl.setRealLeftGop(0);
					RelativeLayout secondViewContainer = (RelativeLayout)mMl.getChildAt(0);
					LayoutParams closeViewPara = (LayoutParams) secondViewContainer.getChildAt(0)
							.getLayoutParams();
					closeViewPara.setMargins(0 - mMl.getRealLeftGop(),0,0 - mMl.getRealRightGop(),0);
					LayoutParams audioPara = (LayoutParams) secondViewContainer.getChildAt(1)
							.getLayoutParams();
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					audioPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					secondViewContainer.getChildAt(1).setLayoutParams(audioPara);
				}
			}
		}
	}

	/**
	 * Collapses every item except the one whose index matches. With needHideStatus, text, mosaic
	 * and grain items report whether they cover the midpoint, with the second flag false. mParent
	 * and the body must be non-null here.
	 */
	public void hideView(int index, boolean needHideStatus) {
		if (index == mIndex) {
			return;
		}
		
		if (mMl != null) {
			mMl.setVisibility(View.INVISIBLE);
		}
		if (mLineView != null) {
			mLineView.setVisibility(View.VISIBLE);
		}
		if (mType == 12 && needHideStatus) {
			int screen = mSelfViewWidth / 2;
			int l = mMl.getLeft();
			int w = mMl.getWidth();
			if (l <= screen && l + w >= screen) {
				mParent.getMoveLayoutViewCb().showTextStatus(true, false,
						mIndex);
			} else {
				mParent.getMoveLayoutViewCb().showTextStatus(false, false,
						mIndex);
			}
		}
		if (mType == 15 && needHideStatus) {
			int screen = mSelfViewWidth / 2;
			int l = mMl.getLeft();
			int w = mMl.getWidth();
			if (l <= screen && l + w >= screen) {
				mParent.getMoveLayoutViewCb().showMosaicStatus(true, false,mIndex,getShapeType(),getInnerType());
			} else {
				mParent.getMoveLayoutViewCb().showMosaicStatus(false, false,mIndex,getShapeType(),getInnerType());
			}
		}
		if (mType == 16 && needHideStatus) {
			int screen = mSelfViewWidth / 2;
			int l = mMl.getLeft();
			int w = mMl.getWidth();
			if (l <= screen && l + w >= screen) {
				mParent.getMoveLayoutViewCb().showGrainStatus(true, grainType,mIndex);
			} else {
				mParent.getMoveLayoutViewCb().showGrainStatus(false, grainType,mIndex);
			}
		}
	}

	/**
	 * Sets only the flag; visibility is unchanged, so the next tap toggles from this value.
	 */
	public void setShowStatus(boolean status) {
		showAudioOrText = status;
	}

	/**
	 * down drops the icon to 20 pixels above the line's top and moves the line under it. With
	 * oriTopThird 200 and icon height 80, the icon top is 180 and the line top 260. It also hides
	 * the body. Otherwise the icon goes back to its original top and the line to oriTopThird, with
	 * visibility unchanged.
	 */
	public void downUpAudioView(boolean down) {
		if (down) {
			if (topImage != null) {
				LayoutParams paraImageViewContent = (LayoutParams) topImage
						.getLayoutParams();
				oriRight = mSelfViewWidth - (oriLeft + viewHeight);
				paraImageViewContent
						.setMargins(oriLeft, oriTopThird-20, oriRight, 0);
				topImage.setLayoutParams(paraImageViewContent);
			}

			if (mLineView != null) {
				LayoutParams paraBottomLine = (LayoutParams) mLineView
						.getLayoutParams();
				oriRight = mSelfViewWidth - (oriLeft + layoutWidth);
				paraBottomLine.width = layoutWidth;
				paraBottomLine.setMargins(oriLeft, oriTopThird + topImage_height -20, oriRight,
						0); 
				mLineView.setLayoutParams(paraBottomLine);
				mLineView.setVisibility(View.VISIBLE);
			}
			if (mMl != null) {
				mMl.setVisibility(View.INVISIBLE);
				showAudioOrText = false;
			}
		} else {
			if (topImage != null) {
				LayoutParams paraImageViewContent = (LayoutParams) topImage
						.getLayoutParams();
				oriRight = mSelfViewWidth - (oriLeft + viewHeight);
				paraImageViewContent.setMargins(oriLeft, topImage_top,
						oriRight, 0);
				topImage.setLayoutParams(paraImageViewContent);
			}

			if (mLineView != null) {
				LayoutParams paraBottomLine = (LayoutParams) mLineView
						.getLayoutParams();
				oriRight = mSelfViewWidth
						- (oriLeft + layoutWidth);
				paraBottomLine.width = layoutWidth;
				paraBottomLine.setMargins(oriLeft, oriTopThird, oriRight, 0);
				mLineView.setLayoutParams(paraBottomLine);
			}
		}
	}

	/**
	 * Forces the expanded state and tells the parent as a tap would. It asks the parent to act on
	 * the other items and raises the icon. The icon is raised only when the callback exists, but
	 * the body and line are updated in any case. It ends by restoring the vertical layout.
	 */
	public void clickFromOut() {
		showAudioOrText = true;
		if(mParent!=null&&mParent.getMoveLayoutViewCb()!=null){
			int screen = mSelfViewWidth / 2;
			int l = mMl.getLeft();
			int w = mMl.getWidth();

			if (mType == 11) {
				if (mParent != null) {
					mParent.showAudioEditSecond(showAudioOrText, mIndex);
				}
			} else if (mType == 12) {
				if (l <= screen && l + w >= screen) {
					mParent.showTextEditSecond(showAudioOrText, true, mIndex);
				} else {
					mParent.showTextEditSecond(showAudioOrText, false, mIndex);
				}

			} else if (mType == 13) {
				mParent.showFilterEditSecond(showAudioOrText, mIndex, mFilterType);
			} else if(mType == 15){
				if (l <= screen && l + w >= screen) {
					mParent.showMosaicEditSecond(showAudioOrText, true, mIndex);
				} else {
					mParent.showMosaicEditSecond(showAudioOrText,false, mIndex);
				}
			}else if(mType == 16){
				if (l <= screen && l + w >= screen) {
					mParent.showGrainEditSecond(showAudioOrText, true, mIndex);
				} else {
					mParent.showGrainEditSecond(showAudioOrText,false, mIndex);
				}
			}

			mParent.hideTopViewList(mIndex);
			if (topImage != null) {
				topImage.setVisibility(View.VISIBLE);
				topImage.bringToFront();
			}
		}

		if (mMl != null) {
			mMl.setVisibility(View.VISIBLE);
			mMl.bringToFront();
		}

		if (mLineView != null) {
			mLineView.setVisibility(View.INVISIBLE);
		}
		downUpAudioView(false);
	}

	// 需要将界面恢复原样，首先呢，均显示出来而已
	public void upViewFromOut() {
		showAudioOrText = true;
		if (mMl != null) {
			mMl.setVisibility(View.VISIBLE);
			mMl.bringToFront();
		}

		if (mLineView != null) {
			mLineView.setVisibility(View.INVISIBLE);
		}
		downUpAudioView(false);
	}

	/**
	 * Gap between the line's top and the icon's bottom plus 6. Right after addTopView it is always
	 * -6, because the line top equals the icon top plus viewHeight.
	 */
	public int getVertDiff() {
		return bottomLine_top - (topImage_top + topImage_height + 6);
	}

	public int getIndex() {
		return mIndex;
	}

	public void setmAudioIndex(int index) {
		mIndex = index;
	}

	public boolean getShowAudio() {
		return showAudioOrText;
	}

	public View.OnClickListener audioOrTextImageClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * x is local to the touched view. The left zone is [0, 120) and is checked first, so it wins
	 * where zones overlap when layoutWidth < 240. The right zone is [layoutWidth - 120,
	 * layoutWidth]. With layoutWidth 300, x 50 is left, 200 is right and 150 is centre.
	 */
	private int getDirection(int x, int y) {
		int left = mMl.getLeft();
		int right = mMl.getRight();
		int bottom = mMl.getBottom();
		int top = mMl.getTop();
		if (x < touchAreaLength && x >= 0) {
			// 左边
			mMl.requestLayout();
			return LEFTCONTAINER;
		}
		if (x <= layoutWidth && x >= layoutWidth - touchAreaLength) {
			// 右边
			mMl.requestLayout();
			return RIGHTCONTAINER;
		}
		return CENTERCONTAINER;
	}

	/**
	 * Visibilities saved by hideAllViews. allViewsShown stops a second hide from overwriting them
	 * with INVISIBLE.
	 */
	private int topImageShowStatus = 0;
	private int mMlShowStatus = 0;
	private int mLineViewShowStatus = 0;
	private boolean allViewsShown = true;

	/**
	 * Detaches the three views from the parent; the fields still hold them.
	 */
	public void deleteView() {
		if (mParent != null) {
			if (topImage != null) {
				mParent.removeView(topImage);
			}
			if (mMl != null) {
				mParent.removeView(mMl);
			}
			if (mLineView != null) {
				mParent.removeView(mLineView);
			}
		}
	}

	private void left(int whatDistance) {
		adjustLeftOrRightFront(0,whatDistance);
	}

	private void right(int whatDistance) {
		adjustLeftOrRightFront(1,whatDistance);
	}

	public int getLeftX() {
		return oriLeft;
	}

	public int getRightX() {
		return oriLeft + layoutWidth;
	}

	public int getmType() {
		return mType;
	}

	/**
	 * Duration as stored on the body, or 0 without one.
	 */
	public long getDur() {
		if (mMl != null) {
			return mMl.getmDur();
		} else {
			return 0;
		}

	}

	public void setDur(long dur) {
		if (mMl != null) {
			mMl.setmDur(dur);
		}
	}

	public String getAudioPath() {
		return audioPath;
	}

	/**
	 * Full length including both hidden parts, the same sum used for seek ratios.
	 */
	public int getWidth() {
		if (mMl == null)
			return 0;
		else
			return mMl.getWidth() + mMl.getRealLeftGop() + mMl.getRealRightGop();
	}

	public int getLeftGop() {
		if (mMl == null)
			return 0;
		else
			return mMl.getRealLeftGop();
		
	}
	public int getRightGop() {
		if (mMl == null)
			return 0;
		else
			return mMl.getRealRightGop();
		
	}

	/**
	 * True from a press on an edge zone until release.
	 */
	private boolean selfRightOrLeftGot = false;

	public boolean getSelftRightOrLeftGot() {
		return selfRightOrLeftGot;
	}

	public boolean getmAsset() {
		return mAsset;
	}

	public MoveLayout getmMl() {
		return mMl;
	}

	public int getShapeType() {
		return shapeType;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	public  int getInnerType(){
		return  innerType;
	}
	public void setInnerType(int innerType){
		this.innerType = innerType;
	}
	
	public int getGrainType(){
		return grainType;
	}
	/**
	 * Stores the grain type and reports it at once, with whether the item covers the midpoint. The
	 * body and parent must exist.
	 */
	public void setGrainType(int graintype){
		this.grainType = graintype;
		int screen = mSelfViewWidth / 2;
		int l = mMl.getLeft();
		int w = mMl.getWidth();
		if (l <= screen && l + w >= screen) {
			mParent.getMoveLayoutViewCb().showGrainStatus(true, grainType,mIndex);
		} else {
			mParent.getMoveLayoutViewCb().showGrainStatus(false, grainType,mIndex);
		}
		
	}
	/**
	 * Hides all three views but remembers their visibility, and only on the first call after a
	 * show.
	 */
	public void hideAllViews() {
		if (allViewsShown) {
			if (topImage != null) {
				topImageShowStatus = topImage.getVisibility();
				topImage.setVisibility(View.INVISIBLE);
			}
			if (mMl != null) {
				mMlShowStatus = mMl.getVisibility();
				mMl.setVisibility(View.INVISIBLE);
			}
			if (mLineView != null) {
				mLineViewShowStatus = mLineView.getVisibility();
				mLineView.setVisibility(View.INVISIBLE);
			}
			allViewsShown = false;
		}
	}

	/**
	 * Restores the saved visibilities. Before any hide they are 0, which is View.VISIBLE.
	 */
	public void showAllViews() {
		if (topImage != null) {
			topImage.setVisibility(topImageShowStatus);
		}
		if (mMl != null) {
			mMl.setVisibility(mMlShowStatus);
		}
		if (mLineView != null) {
			mLineView.setVisibility(mLineViewShowStatus);
		}
		allViewsShown = true;
	}

	private void addSecondView(int left, int leftTopFirst,
							   int leftBottomFirst, int leftTopSecond, int leftBottomSecond,
							   int originIndex, int castNum, int viewHeight, int type, long curTime,
							   Context context, DragView parent,int sizePosPts,int fps) {
	}


}
