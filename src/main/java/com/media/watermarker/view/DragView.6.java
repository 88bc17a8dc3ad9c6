package com.media.watermarker.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.util.List;

/**
 * Timeline strip that listens to its clips. The centre line sits at half of mSelfViewWidth, and
 * most methods pick the clip or overlay under it.
 */
public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout,
		DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB {

	private RelativeLayout mTimeInchView = null;
	private MoveLayout curML = null;
	private TopViewContainer curContainer = null;
	private OnMoveDragViewCB mOnMoveDragCb;
	private List<MoveLayout> mMoveLayoutList;
	/**
	 * Once a show request is forwarded, later hide requests are dropped until
	 * setStatusChangeOnceUse(false).
	 */
	boolean statusChangeOnceUse = false;

	/**
	 * Latch for onMoveTo. It forwards at most one move while this stays true.
	 */
	private boolean mOneTimeUsed = false;
	Handler mHandler;

	private MoveLayout addMl = null;

	/**
	 * Total duration, extrapolated in totalTimeChange. getCurTime4All scales it.
	 */
	private long durTolal;

	// kind of track item under the centre line, 0 when a video clip is there or nothing is
	private int curType = 0;

	private static final int ML_COMMEND_NORMAL = 1;

	List<TopViewContainer> topViewList;

	private int mSelfViewWidth = 0;

	private void setCurMediaType() {
		int timeInchViewPostX = mSelfViewWidth / 2;
		for (MoveLayout moveLayout : mMoveLayoutList) {
			// Video clips take precedence. Any clip of file type 0 or 1 under the centre gives
			// type 0, even over an overlay.
			if (moveLayout.getmFileType() <= 1) {
				if (moveLayout.getLeft() <= timeInchViewPostX && (moveLayout.getRight()) >= timeInchViewPostX) {
					curType = 0;
					return;
				}
			}
		}

		for (TopViewContainer container : topViewList) {
			if (container.getLeftX() <= timeInchViewPostX
					&& (container.getRightX()) >= timeInchViewPostX) {
				// Container types other than 11, 12, 13, 15 and 16 leave curType at its previous
				// value, but still become curContainer.
				if (container.getmType() == 11) {
					curType = 1;
				} else if (container.getmType() == 12) {
					curType = 2;
					Log.i("xpro", String.format("setCurMediaType  " + curType));
				} else if (container.getmType() == 13) {
					curType = 3;
				} else if (container.getmType() == 15) {
					curType = 4;
				} else if (container.getmType() == 16) {
					curType = 5;
				}
				curContainer = container;
				if (curType == 2 || curType == 3 || curType == 4 || curType == 5) {
					long dur = curContainer.getDur();
					// Time into the container, in proportion to the centre's offset. Example: dur
					// 10000, container spanning x 100..300, centre 200 gives 5000.
					long htime = (long) ((float) dur * (timeInchViewPostX - container.getLeftX())
							/ (container.getRightX() - container.getLeftX()));
					if (curType == 2) {
						mOnMoveDragCb.setTextCurTime4FinalText(curContainer.getIndex(), htime);
					} else {
						mOnMoveDragCb.setTextCurTime4FinalEffect(curContainer.getIndex(), htime);
					}
				}
				return;
			}
		}
		curType = 0;
	}

	/*
	 * 确定当前触发的MoveLayout
	 */
	public void resetCurML() {
		boolean canShowTimeInch = false;
		int tmpPos = -1;
		// Starting bound for the nearest-left-edge search. A clip whose left edge is 20000 px or
		// more from the centre is never chosen.
		int tmpSoptWidth = 20000;
		int max_ml = mMoveLayoutList.size();

		if (mOnMoveDragCb != null) {
			if (max_ml > 1) {
				canShowTimeInch = true;
			}
			mOnMoveDragCb.controllViewShowStatus(canShowTimeInch);
			if (mTimeInchView != null && canShowTimeInch == false) {
				mTimeInchView.setVisibility(View.INVISIBLE);
			}
			// With one clip or none, the add layout becomes current. This only happens when a
			// callback is set.
			if (canShowTimeInch == false) {
				curML = addMl;
			}
		}
		if (max_ml <= 0) {
			return;
		}
		for (int i = 0; i < max_ml; i++) {
			if (mMoveLayoutList.get(i).getmFileType() == 3) {
				mMoveLayoutList.get(i).bringToFront();
			}
		}

		int timeInchViewPostX = mSelfViewWidth / 2;
		int curLftX = 0;
		int curRitX = 0;
		for (int i = 0; i < max_ml; i++) {
			if (mMoveLayoutList.get(i).getmFileType() == 0
					|| mMoveLayoutList.get(i).getmFileType() == 1) {
				curLftX = mMoveLayoutList.get(i).getLeftX();
				curRitX = mMoveLayoutList.get(i).getRightX();
				// Half-open range, so a centre on a shared edge selects the clip that starts
				// there.
				if (timeInchViewPostX >= curLftX && timeInchViewPostX < curRitX) {
					curML = mMoveLayoutList.get(i);
					return;
				}
			}
		}

		// No clip covers the centre, so take the video clip whose left edge is nearest to it.
		for (int i = 0; i < max_ml; i++) {
			if (mMoveLayoutList.get(i).getmFileType() == 0
					|| mMoveLayoutList.get(i).getmFileType() == 1) {
				int tparotherI = Math.abs(mMoveLayoutList.get(i).getLeftX() - timeInchViewPostX);
				if (tparotherI < tmpSoptWidth) {
					tmpSoptWidth = tparotherI;
					tmpPos = i;
				}
			}
		}
		if (tmpPos >= 0) {
			curML = mMoveLayoutList.get(tmpPos);
		}
	}

	public void adjustCurML4EditButton(int videoId) {
		if (videoId < 0) {
			return;
		}
		int timeInchViewPostX = mSelfViewWidth / 2;
		int max_ml = mMoveLayoutList.size();
		int residue;
		for (int i = 0; i < max_ml; i++) {
			MoveLayout ml = mMoveLayoutList.get(i);
			if (ml.getVideoId() == videoId
					&& (ml.getmFileType() == 0 || ml.getmFileType() == 1)) {
				int curLftX = ml.getLeftX();
				int curRitX = ml.getRightX();
				if (timeInchViewPostX >= curLftX && timeInchViewPostX <= curRitX) {
					curML = ml;
				} else if (timeInchViewPostX < curLftX) {
					residue = timeInchViewPostX - curLftX;
					for (int j = 0; j < max_ml; j++) {
						mMoveLayoutList.get(j).slidepro(residue);
					}
				} else if (timeInchViewPostX > curRitX) {
					residue = timeInchViewPostX - curRitX;
					for (int j = 0; j < max_ml; j++) {
						mMoveLayoutList.get(j).slidepro(residue);
					}
				}
				// Only the first clip with this videoId is handled.
				break;
			}
		}

	}

	@Override
	public void onDeleteMoveLayout(int videoId) {
		int max_ml = mMoveLayoutList.size();
		for (int i = 0; i < max_ml; i++) {
			// Matches on getIdentity, not getVideoId. Only the view is removed; mMoveLayoutList
			// keeps its entries.
			if (mMoveLayoutList.get(i).getIdentity() == videoId) {
				removeView(mMoveLayoutList.get(i));
			}
		}
	}

	private void scalePic(float scale) {
		Message msg = new Message();
		msg.what = 6;
		Bundle bd = new Bundle();
		bd.putFloat("scale", scale);
		msg.setData(bd);
		if (mHandler != null) {
			// Drops any pending scale message, so only the latest scale is queued.
			mHandler.removeMessages(msg.what);
			mHandler.sendMessage(msg);
		}
	}

	private void scalePicEnd() {
		Message msg = new Message();
		msg.what = 7;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public void imagePicGotten(int videoid, String path) {
		Message msg = new Message();
		msg.what = 3;
		Bundle bd = new Bundle();
		bd.putInt("videoid", videoid);
		bd.putInt("picFileindex", 0);
		bd.putInt("rotate", 0);
		bd.putString("picPath", path);
		// Shares message 3 with picGotten. mediaType 0 marks a path-based image, and 1 marks a
		// frame index.
		bd.putInt("mediaType", 0);
		msg.setData(bd);
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void picGotten(int videoid, int picFileindex, int rotate, int scale) {
		Message msg = new Message();
		msg.what = 3;
		Bundle bd = new Bundle();
		bd.putInt("videoid", videoid);
		bd.putInt("picFileindex", picFileindex);
		bd.putInt("rotate", rotate);
		bd.putInt("mediaType", 1);
		bd.putInt("scale", scale);
		msg.setData(bd);
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void picGotEnd(int videoid, int picFileindex, int scale) {
		Message msg = new Message();
		msg.what = 4;
		Bundle bd = new Bundle();
		bd.putInt("videoid", videoid);
		bd.putInt("picFileindex", 0);
		bd.putInt("rotate", 0);
		// The frame index travels under the "handler" key, while "picFileindex" is always 0 here.
		// mHandler must be set before this callback arrives.
		bd.putInt("handler", picFileindex);
		bd.putInt("scale", scale);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}// picGotEnd

	@Override
	public void frameCountGot(int videoid, int frameCount) {
		Message msg = new Message();
		msg.what = 5;
		msg.arg1 = frameCount;
		Bundle bd = new Bundle();
		bd.putInt("videoid", videoid);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}// frameCountGot

	private boolean beCurPlayer(int curX, int curWidth, int totalWidth) {
		boolean result = false;
		int timeInchViewPostX = totalWidth / 2;
		// Both edges are inclusive.
		if (curX <= timeInchViewPostX && (curWidth + curX) >= timeInchViewPostX) {
			result = true;
		}
		return result;
	}

	@Override
	public void onMoveTo(int videoId, int xStart, int width, int totalWidth, int leftgop,
			int rightgop, int moveFlag, MoveLayout curML) {
		int mlSize = mMoveLayoutList.size();
		MoveLayout theLastloop = null;
		rightTouchNum = 0;
		// first other video clip that lies under the centre line
		for (int i = 0; i < mlSize; i++) {
			if (mMoveLayoutList.get(i).getVideoId() != videoId
					&& (mMoveLayoutList.get(i).getmFileType() == 0 || mMoveLayoutList.get(i)
							.getmFileType() == 1)
					&& (beCurPlayer(mMoveLayoutList.get(i).getLeftXX(), mMoveLayoutList.get(i)
							.getLayoutWidth(), totalWidth))) {
				theLastloop = mMoveLayoutList.get(i);
				break;
			}
		}
		if (mOnMoveDragCb != null && beCurPlayer(xStart, width, totalWidth) && mOneTimeUsed == false) {
			// Another video clip under the centre that starts further left takes priority, so
			// nothing is reported.
			if (theLastloop != null && theLastloop.getLeft() < curML.getLeft()) {
				return;
			}
			long curpos = getCurTime4All();
			if (curpos <= 0) {
				curpos = 0;
			}
			if (theLastloop != null && moveFlag > 0) {
				int timeInchViewPostX = mSelfViewWidth / 2;
				int tempPostion;
				if (moveFlag >= ML_COMMEND_NORMAL
						&& theLastloop.getLeft() <= timeInchViewPostX
						&& theLastloop.getRight() > timeInchViewPostX
						&& curML.getRight() < theLastloop.getRight()) {
					// Percent of the span from the other clip's left edge to this clip's right
					// edge that lies left of the centre. Example: centre 500, other left 400, this
					// right 600 gives 50.
					int progress = (int) (((float) (timeInchViewPostX - theLastloop.getLeft()) / (float) (curML
							.getRight() - theLastloop.getLeft())) * 100);
					// Position in the other clip, with its gop margins counted as part of its
					// length, then clamped to 0..mDur. Example: mDur 8000, left 400, no gops,
					// width 400, centre 500 gives 2000.
					int tmpTime = (int) (theLastloop.getmDur()
							* ((float) (timeInchViewPostX - (theLastloop.getLeft() - theLastloop.getRealLeftGop())) / (theLastloop
									.getRealLeftGop() + theLastloop.getRealRightGop() + theLastloop
									.getLayoutWidth())));

					tempPostion = tmpTime;
					if (tmpTime > theLastloop.getmDur()) {
						tempPostion = (int) theLastloop.getmDur();
					} else if (tmpTime < 0) {
						tempPostion = 0;
					}

					mOnMoveDragCb.onMoveToWithGuoDu(videoId, xStart, width, (int) totalWidth,
							leftgop, rightgop, (int) curpos, curML.getmGuoduType(),
							theLastloop.getVideoId(), progress, curML.getmGuoduFilterIndex(),
							tempPostion, curML.getVideoId());
				} else {
					mOnMoveDragCb.onMoveTo(videoId, xStart, width, (int) totalWidth, leftgop,
							rightgop, (int) curpos);
				}

			} else {
				mOnMoveDragCb.onMoveTo(videoId, xStart, width, (int) totalWidth, leftgop, rightgop,
						(int) curpos);
			}
			mOneTimeUsed = true;
		}
	}

	@Override
	public void onGopSeek(int videoId, int xStart, int width, int totalWidth, int leftgop,
			long positionInUs) {
		if (mOnMoveDragCb != null) {
			mOnMoveDragCb.onGopSeek(videoId, xStart, width, totalWidth, leftgop, positionInUs);
		}
	}// onGopSeek


	@Override
	public void shiftPre(MoveLayout correctMoveLayout, int residue) {
		slidepre(correctMoveLayout, residue);
	}

	@Override
	public void shiftAfter(MoveLayout correctMoveLayout, int residue) {
		slideafter(correctMoveLayout, residue);
	}

	@Override
	public void bringToFront4gdandadd() {
		int max_ml = mMoveLayoutList.size();
		for (int i = 0; i < max_ml; i++) {
			if (mMoveLayoutList.get(i).getmFileType() == 2
					|| mMoveLayoutList.get(i).getmFileType() == 3) {
				mMoveLayoutList.get(i).bringToFront();
			}
		}
	}

	@Override
	public void shiftAll(int residue) {
		int max_ml = mMoveLayoutList.size();
		for (int i = 0; i < max_ml; i++) {
			mMoveLayoutList.get(i).slidepro(residue);
		}
	}

	@Override
	public void addButtonPress() {
		if (mOnMoveDragCb != null) {
			mOnMoveDragCb.addViewPress();
		}
	}

	public void setStatusChangeOnceUse(boolean isOnce) {
		statusChangeOnceUse = isOnce;
	}

	@Override
	public void editButtonPress(int media_type, boolean beSelect) {
		if (mOnMoveDragCb != null) {
			if (beSelect == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.editButtonPress(media_type, beSelect);
		}
	}

	@Override
	public void totalTimeChange(long dur, MoveLayout ml) {
		int tmp_right = getRight4AllMl();
		int tmp_left = getLeftX4AllMl();
		if (ml != null) {
			long durml = ml.getmDur();
			int width = ml.getLayoutWidth() + ml.getRealRightGop() + ml.getRealLeftGop();
			if (width > 0 && tmp_right - tmp_left > 0) {
				// Scales this clip's duration per pixel to the span of all clips. Example: 5000
				// over 250 px, all clips spanning 1000 px, gives 20000. When either width is 0,
				// durTolal keeps its previous value.
				durTolal = (long) ((float) durml * (tmp_right - tmp_left) / width);
				if (mOnMoveDragCb != null) {
					mOnMoveDragCb.totalTimeChange(durTolal);
				}
			}

		}
		// The current time is reported even when the total was not recomputed.
		long curPos = getCurTime4All();
		if (mOnMoveDragCb != null) {
			mOnMoveDragCb.curTimeChange(curPos);
		}
	}

	@Override
	public void guoDuStatusChange(boolean canshow, int index, int mm) {
		if (mOnMoveDragCb != null) {
			if (canshow == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.guoDuStatusChange(canshow, index, mm);
		}
	}// guoDuStatusChange

	public void showAudioEditSecond(boolean show, int totalsecond) {
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showAudioEditSecond(show, totalsecond);
		}
	}

	public void showTextEditSecond(boolean show, boolean isAdd, int totalsecond) {
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showTextEditSecond(show, isAdd, totalsecond);
		}
	}

	public void showFilterEditSecond(boolean show, int mins, int sec) {
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showFilterEditSecond(show, mins, sec);
		}
	}

	public void showMosaicEditSecond(boolean show, boolean isAdd, int totalsecond) {
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showMosaicEditSecond(show, isAdd, totalsecond);
		}
	}

	public void showGrainEditSecond(boolean show, boolean isAdd, int totalsecond) {
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showGrainEditSecond(show, isAdd, totalsecond);
		}
	}

	@Override
	public void addViewBringToFront() {
		if (mMoveLayoutList != null) {
			for (MoveLayout ml : mMoveLayoutList) {
				if (ml.getmFileType() == 3) {
					ml.bringToFront();
				}
			}
		}
	}// addViewBringToFront

	@Override
	public void singleVideoTotalTimeChange(int index, long totalTime) {
		if (mOnMoveDragCb != null) {
			mOnMoveDragCb.singleVideoTotalTimeChange(index, totalTime);
		}
	}// singleVideoTotalTimeChange

	private static final int GOP_ADSOPB_DISTANCE = 30;
	private static final int GOP_ADSOPB_DISTANCE2 = 100;

	private int rightTouchNum = 0;

	/*
	 * Distance to the nearest edge in the drag direction (negative when dragging left),
	 * or 0 when no edge is close enough to snap to.
	 */
	@Override
	public int getNearestGop(int curPostion, int direction, int leftOrright) {
		int returnNum = 0;
		int tmpPostion = 0;
		if (direction > 0) {
			int valueTmp = 0;
			// The search window starts at the distance to the centre line, capped at 100 px. This
			// makes the centre itself a snap target. Example: width 1000, curPostion 480 gives 20.
			if (mSelfViewWidth / 2 > curPostion) {
				valueTmp = mSelfViewWidth / 2 - curPostion;
				if (valueTmp < GOP_ADSOPB_DISTANCE2) {
					tmpPostion = valueTmp;
				} else {
					tmpPostion = GOP_ADSOPB_DISTANCE2;
				}
			} else {
				tmpPostion = GOP_ADSOPB_DISTANCE2;
			}

			// leftOrright 0 snaps to overlay edges and 1 snaps to video clip edges. Any other
			// value returns 0.
			if (leftOrright == 0) {

				for (TopViewContainer container : topViewList) {
					if (curPostion < container.getLeftX()
							&& container.getLeftX() - curPostion < tmpPostion) {
						tmpPostion = container.getLeftX() - curPostion;
					}
					if (curPostion < container.getRightX()
							&& container.getRightX() - curPostion < tmpPostion) {
						tmpPostion = container.getRightX() - curPostion;
					}
				}
				// Snap only when the nearest edge is closer than 30 px.
				if (tmpPostion < GOP_ADSOPB_DISTANCE) {
					returnNum = tmpPostion;
				}
			} else if (leftOrright == 1) {
				if (mMoveLayoutList != null) {
					for (MoveLayout ml : mMoveLayoutList) {
						if (ml.getmFileType() <= 1) {
							if (curPostion < ml.getLeftX()
									&& ml.getLeftX() - curPostion < tmpPostion) {
								tmpPostion = ml.getLeftX() - curPostion;
							}
							if (curPostion < ml.getRightX()
									&& ml.getRightX() - curPostion < tmpPostion) {
								tmpPostion = ml.getRightX() - curPostion;
							}
						}
					}
				}
				if (tmpPostion < GOP_ADSOPB_DISTANCE) {
					returnNum = tmpPostion;
				}
			}
		} else if (direction < 0) {
			int valueTmp = 0;
			if (mSelfViewWidth / 2 < curPostion) {
				valueTmp = curPostion - mSelfViewWidth / 2;
				if (valueTmp < GOP_ADSOPB_DISTANCE2) {
					tmpPostion = valueTmp;
				} else {
					tmpPostion = GOP_ADSOPB_DISTANCE2;
				}
			} else {
				tmpPostion = GOP_ADSOPB_DISTANCE2;
			}

			if (leftOrright == 0) {
				for (TopViewContainer container : topViewList) {
					if (curPostion > container.getLeftX()
							&& curPostion - container.getLeftX() < tmpPostion) {
						tmpPostion = curPostion - container.getLeftX();
					}
					if (curPostion > container.getRightX()
							&& curPostion - container.getRightX() < tmpPostion) {
						tmpPostion = curPostion - container.getRightX();
					}
				}
				if (tmpPostion < GOP_ADSOPB_DISTANCE) {
					// Negative, because the edge lies to the left.
					returnNum = 0 - tmpPostion;
				}
			} else if (leftOrright == 1) {
				if (mMoveLayoutList != null) {
					for (MoveLayout ml : mMoveLayoutList) {
						if (ml.getmFileType() <= 1) {
							if (curPostion > ml.getLeftX()
									&& curPostion - ml.getLeftX() < tmpPostion) {
								tmpPostion = curPostion - ml.getLeftX();
							}
							if (curPostion > ml.getRightX()
									&& curPostion - ml.getRightX() < tmpPostion) {
								tmpPostion = curPostion - ml.getRightX();
							}
						}
					}
				}
				if (tmpPostion < GOP_ADSOPB_DISTANCE) {
					returnNum = 0 - tmpPostion;
				}
			}
		}
		return returnNum;
	}// getNearestGop

	/**
	 * Per-picture duration of the first video clip, or 0 when there is none.
	 */
	public long getCurTimePerPic() {
		if (mMoveLayoutList != null) {
			int max_ml = mMoveLayoutList.size();
			for (int i = 0; i < max_ml; i++) {
				if (mMoveLayoutList.get(i).getmFileType() == 0
						|| mMoveLayoutList.get(i).getmFileType() == 1) {
					return mMoveLayoutList.get(i).getDurPerPic();
				}
			}
		}
		return 0;
	}

	private long getCurTime4All() {
		int irsHost = 0;
		int xRleft = 0;
		if (mMoveLayoutList != null) {
			int max_ml = mMoveLayoutList.size();
			int timeInchViewPostX = mSelfViewWidth / 2;
			for (int i = 0; i < max_ml; i++) {
				// If several clips are flagged first, the last one's left edge wins.
				if (mMoveLayoutList.get(i).isBeFirst()) {
					xRleft = mMoveLayoutList.get(i).getLeftXX();
				}
			}

			irsHost = getRight4AllMl();
			if (irsHost > xRleft) {
				// The centre is before the start, so the time is 0. It is past the end, so the
				// time is durTolal.
				if (xRleft >= timeInchViewPostX) {
					return 0;
				}
				if (irsHost <= timeInchViewPostX) {
					return durTolal;
				}
				// Linear interpolation. Example: clips spanning x 100..1100, centre 600, durTolal
				// 20000 gives 10000.
				return (long) ((float) (timeInchViewPostX - xRleft) / (irsHost - xRleft) * durTolal);
			}
		} else {
			return 0;
		}
		// An empty span, where the right edge is not past the start, gives 0.
		return 0;
	}
}
