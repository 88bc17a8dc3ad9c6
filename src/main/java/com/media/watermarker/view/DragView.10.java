package com.media.watermarker.view;

import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.media.watermarker.bean.BaseMlBean;
import com.media.watermarker.bean.ProjectBean;
import com.media.watermarker.bean.TopMlBean;
import com.media.watermarker.pro.ProjectProc;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴调整控件
 */
public class DragView extends RelativeLayout implements
		MoveLayout.DeleteMoveLayout, DSMediaNativeHandler.PicGetListener,MoveLayout.OnMoveLayoutChangeCB{

	private List<MoveLayout> mMoveLayoutList;
	private int mSelfViewWidth = 0;
	private MoveLayout firstML = null;
	private MoveLayout addMl = null;
	private int mMinHeight = 100;
	private long durTolal;
	List<TopViewContainer> topViewList;
	private OnMoveDragViewCB mOnMoveDragCb;
	MoveLayout mScaleView;
	private float lastScale;
	private float oriScale;
	private ProjectBean curProjBean;


	/**
	 * 分割 选中的 时间轴视图，分割位置为控件中心
	 * 
	 * @param curSelBeanId
	 *            要分割的视图id
	 * @return 成功或失败
	 */
	public boolean cutVideo(int curSelBeanId) {
		if (curSelBeanId < 0) {
			return false;
		}
		// The cut point is always the horizontal centre of this view, not a touch position.
		int curSelXvalue = mSelfViewWidth / 2;
		MoveLayout cutVideoView = null;
		//从moveLayoutlist找到要被删除的view
		int idx = -1;
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1) {
					continue;
				}
				
				if (mMoveLayoutList.get(i).getVideoId() == curSelBeanId) {
					idx = i;
					cutVideoView = mMoveLayoutList.get(i);// 所切割的视频控件
					int cutlayoutLeftX = cutVideoView.getLeftX();
					int cutlayoutRightX = cutVideoView.getRightX();
					// A 2 px tolerance on each side: a layout whose edge is within 2 px of the
					// centre is treated as not covering it, and nothing is removed.
					if (cutlayoutLeftX >= (curSelXvalue + 2)
							|| cutlayoutRightX <= (curSelXvalue - 2)) {
						//无效区域
						return false;
					}
					if (mOnMoveDragCb != null) {
						mOnMoveDragCb.deleteVideoViewByid(curSelBeanId, false);
					}
					break;
				}
			}
		}
		// The layout leaves the list before the geometry checks below, so a later false return
		// still leaves it out of mMoveLayoutList.
		if(idx >= 0 && idx < ilist){
			mMoveLayoutList.remove(idx);
		}
		Log.i("xpro", String.format("cutVideo count1="+mMoveLayoutList.size()+","+ilist+","+cutVideoView));
		if (cutVideoView == null) {
			return false;
		}
		
		int cutlayoutLeftX = cutVideoView.getLeftX();
		int cutlayoutRightX = cutVideoView.getRightX();
		long layoutDur = cutVideoView.getmDur();
		int layoutLeftGop = cutVideoView.getRealLeftGop();
		int layoutRightGop = cutVideoView.getRealRightGop();
		if (curSelXvalue <= cutlayoutLeftX
				|| curSelXvalue >= cutlayoutRightX) {
			return false;
		}
		int layoutViewWidth = cutlayoutRightX - cutlayoutLeftX;
		float viewWidthF = layoutViewWidth;
		//除去左右gop区域后 切割点左右两边的duration
		float realDur = (long) (layoutDur
				* (viewWidthF / (layoutViewWidth + layoutLeftGop + layoutRightGop)));
		long leftDur = (long) ((curSelXvalue - cutlayoutLeftX) * realDur / viewWidthF);
		long rightDur = (long) (realDur * (cutlayoutRightX - curSelXvalue) / viewWidthF);
		int iTop = cutVideoView.getTop();
		int iBottom = cutVideoView.getBottom();
		MoveLayout prevml1 = null;
		MoveLayout nextml1 = null;
		
		MoveLayout prevml = cutVideoView.getPreML();
		if (prevml != null) {
			prevml1 = prevml.getPreML();
		}
		MoveLayout nextml = cutVideoView.getNextML();
		if (nextml != null) {
			nextml1 = nextml.getNextML();
		}
		if (prevml1 == null) {//没有上上个moveLayout
			int rightDlt = 0;
			if(nextml1!=null){
				int nextNextLeft=nextml1.getLeft();
				// The layout after next already overlaps this one's right edge, and the right
				// piece would be shorter than 1.2 times the transition. The following layouts are
				// pushed right by the overlap, and the transition is dropped.
				if (nextNextLeft < cutlayoutRightX && rightDur < cutVideoView.getmGuoduDur()*1.2) {
					rightDlt = cutlayoutRightX - nextNextLeft;
				} else {
					rightDlt = 0;
				}
			}
			
			cutVideoView.setVisibility(INVISIBLE);
			int continueid0 = mOnMoveDragCb.getVideoIndex();
			mOnMoveDragCb.getVideoIndex();
			int gdt=cutVideoView.getmGuoduType();
			// When the right side is pushed apart, the new piece gets transition type 0, so no
			// transition crosses the gap.
			if(rightDlt>0){
				gdt=0;
			}
			int filteridx=-1;
			// A filter index is passed on only when the previous layout has file type 2. Otherwise
			// it stays -1.
			if(prevml!=null&&prevml.getmFileType()==2){
				filteridx=prevml.getmGuoduFilterIndex();
			}
			adCutView(cutlayoutLeftX, iTop, curSelXvalue, iBottom,
					cutlayoutRightX, continueid0, cutVideoView.getPicCount(),
					1, mMinHeight, cutVideoView.getmFileType(),
					layoutDur, gdt, 
					prevml, nextml, cutVideoView,idx,filteridx);

			if (rightDlt > 0) {
				slideafter(nextml1, rightDlt);
				if(nextml!=null){
					nextml.setmGuoduType(0);
				}
				// Each push that separates layouts adds a fixed 2000 to the total duration, and
				// listeners are told the new total.
				durTolal += 2000;
				if (mOnMoveDragCb != null) {
					mOnMoveDragCb.totalTimeChange(durTolal);
				}
			}
		} else {//有上上个和上个moveLayout 中间分割
			int leftSlide = 0;
			if (prevml1 != null) {				
				int preprev2left=prevml1.getRight();
				// The same rule applies on the left: the layout before previous overlaps the cut
				// layout, and the left piece is shorter than 1.2 times that layout's transition.
				if (preprev2left > cutlayoutLeftX && leftDur < prevml1.getmGuoduDur()*1.2 ) {
					leftSlide = preprev2left - cutlayoutLeftX;
				}
			}

			int rightDlt = 0;
			int tmpRe=0;
			if(nextml1!=null){
				tmpRe=nextml1.getLeft();
				if (tmpRe < cutlayoutRightX && rightDur < cutVideoView.getmGuoduDur()*1.2) {
					rightDlt = cutlayoutRightX - tmpRe;
				}
			}
			cutVideoView.setVisibility(INVISIBLE);
			int continueid0 = mOnMoveDragCb.getVideoIndex();
			mOnMoveDragCb.getVideoIndex();
			int gdt=cutVideoView.getmGuoduType();
			if(rightDlt>0){
				gdt=0;
			}
			int filteridx=-1;
			if(prevml!=null&&prevml.getmFileType()==2){
				filteridx=prevml.getmGuoduFilterIndex();
			}
			MoveLayout retMl=adCutView(cutlayoutLeftX, iTop, curSelXvalue, iBottom,
					cutlayoutRightX, continueid0,
					cutVideoView.getPicCount(), 1, mMinHeight,
					cutVideoView.getmFileType(), layoutDur, 							
							gdt, prevml, nextml,cutVideoView,idx,filteridx);
			if (leftSlide > 0) {
				// The left push starts from the new piece returned by adCutView, so everything
				// from the cut onward moves right.
				slideafter(retMl, leftSlide);
				if(prevml!=null){
					prevml.setmGuoduType(0);					
				}
				if(prevml1!=null){
					prevml1.setmGuoduType(0);					
				}
				durTolal += 2000;
			}
			if (rightDlt > 0) {
				slideafter(nextml1, rightDlt);
				if(nextml!=null){
					nextml.setmGuoduType(0);				
				}
				durTolal += 2000;
			}

			if (leftSlide > 0 || rightDlt > 0) {
				if (mOnMoveDragCb != null) {
					mOnMoveDragCb.totalTimeChange(durTolal);
				}				
			}
		}
		resetCurML();
		return true;
	}
	
	
	/**
	 * 根据手势比例计算缩放比例，并限制在图片最小/最大宽度之间
	 * 
	 * @param scale 当前手势比例
	 * @return 中心位置视图缩放后的宽度，没有则为0
	 */
	private int scaleBaseLayout(float scale) {
		int ilist = mMoveLayoutList.size();
		boolean scaleValid = false;
		int resetWidth = 0;
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1) 
				{
					continue;
				}
				int left = mMoveLayoutList.get(i).getLeftX();
				int right = mMoveLayoutList.get(i).getRightX();
				int selXValue = mSelfViewWidth / 2;
				MoveLayout cutVideoView = mMoveLayoutList.get(i);
				if ((selXValue >= left)
						&& (selXValue <= right)) {
					int Wlimit = cutVideoView.getMinPicWidth();
					int Wmax=cutVideoView.getMaxPicWidth();
					// The gesture change since the last event is amplified five times. Example:
					// lastScale 1.00 and scale 1.02 give a factor of 1.10.
					oriScale = oriScale*(1.0f+(scale - lastScale)*5);
					int wresult=(int)(cutVideoView.getWidth()*oriScale);
					// The ratio is clamped so the centred layout stays between its minimum and
					// maximum picture widths.
					if (wresult < Wlimit) {
						oriScale=(float)Wlimit/cutVideoView.getWidth();
						wresult = Wlimit;
					}
					if (wresult > Wmax) {
						oriScale=(float)Wmax/cutVideoView.getWidth();
						wresult = Wmax;
					}
					resetWidth=wresult;
					scaleValid = true;
				}
			}
			// The one shared ratio is pulled back into every base layout's bounds in list order.
			// Where the bounds conflict, the later layout wins.
			if (scaleValid) {// 所有视频文件缩放比例一致
				for (int i = 0; i < ilist; i++) {
					int videoType = mMoveLayoutList.get(i).getmFileType();
					if (videoType != 0
							&& videoType != 1) {
						continue;
					}
					MoveLayout cutVideoView = mMoveLayoutList.get(i);
					
					int Wlimit = cutVideoView.getMinPicWidth();
					int Wmax=cutVideoView.getMaxPicWidth();
					int Wresult=(int)(cutVideoView.getWidth()*oriScale);
					
					if (Wresult < Wlimit) {
						oriScale=(float)Wlimit/cutVideoView.getWidth();
					}
					if (Wresult > Wmax) {
						oriScale=(float)Wmax/cutVideoView.getWidth();
					}
					
				}
			}
		}
		// Updated even when no layout covers the centre, so the next delta is measured from this
		// gesture value.
		lastScale = scale;
		return resetWidth;
	}

	private void scaleResult() {
		int selectedX = mSelfViewWidth / 2;
		int ilist = mMoveLayoutList.size();
		int selIdx = -1;
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1)
					continue;
				int left = mMoveLayoutList.get(i).getLeftX();
				int right = mMoveLayoutList.get(i).getRightX();
				if ((selectedX >= left) && (selectedX <= right)) {					
					// The centred layout is scaled first, flagged true and anchored at the centre.
					// The others follow with the same ratio.
					mMoveLayoutList.get(i).scaleResult(oriScale, selectedX, true);
					selIdx = i;
					break;
				}
			}
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1) {
					continue;
				}
				int left = mMoveLayoutList.get(i).getLeftX();
				int right = mMoveLayoutList.get(i).getRightX();
				if (i != selIdx) {					
					mMoveLayoutList.get(i).scaleResult(oriScale, selectedX, false);
					}
			}
			
		}
		
		for(TopViewContainer con:topViewList){
			con.scaleResult(oriScale, selectedX);
		}
	}

	private void scaleMoveLayout(float scale) {
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1) {
					continue;
				}
				int left = mMoveLayoutList.get(i).getLeftX();
				int right = mMoveLayoutList.get(i).getRightX();
				int selXValue = mSelfViewWidth / 2;
				MoveLayout cutVideoView = mMoveLayoutList.get(i);
				if ((selXValue >= left) && (selXValue <= right)) {
					ImageView scaleImage = cutVideoView
							.getScaleImageView(selXValue);
					int retWidth = scaleBaseLayout(scale);
					scaleMoveLayCore(scaleImage, scale, mSelfViewWidth,
							retWidth);
				}
			}
		}
	}

	private void scaleMoveLayCore(ImageView scaleImage, float scale,
			int startX, int startWidth) {
		if (scaleImage == null) {
			return;
		}
		if (mScaleView == null) {
			return;
		}
		// While pinching, every real layout is hidden and only mScaleView is shown as a preview.
		// showAllMoveLayout reverses this.
		hideAllMoveLayout();// hide all layouts
		mScaleView.setVisibility(VISIBLE);
		mScaleView.scaleOnScaleMoveLayout(scaleImage, scale, startX, startWidth);
	}

	private void hideAllMoveLayout() {
		if (mMoveLayoutList == null) {
			return;
		}
		int ilist = mMoveLayoutList.size();
		for (int i = 0; i < ilist; i++) {
			mMoveLayoutList.get(i).setVisibility(INVISIBLE);
		}
		for(TopViewContainer con:topViewList){
			con.hideAllViews();
		}
	}

	private void showAllMoveLayout() {
		if (mMoveLayoutList == null) {
			return;
		}
		if(mScaleView!=null){
		    mScaleView.setVisibility(INVISIBLE);
		}
		int ilist = mMoveLayoutList.size();
		for (int i = 0; i < ilist; i++) {
			mMoveLayoutList.get(i).setVisibility(VISIBLE);
		}
		for(TopViewContainer con:topViewList){
			con.showAllViews();
		}
	}

	public void reset4TopView() {
		if(topViewList!=null){
			for(TopViewContainer con:topViewList){
				con.downUpAudioView(true);
			}
		}
	}

	public void reset4Selected() {
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				// File types above 2 are left out. Types 0, 1 and 2 are reset.
				if(videoType>2){
					continue;
				}
				mMoveLayoutList.get(i).reset4Selected();
				
			}
		}
	}
	
	/**
	 * Each call moves the matching container's time forward 50 ms and stores it. The result is 0
	 * for btnNum <= 0 or when no container matches.
	 */
	public long getCurTime(int btnNum){
		if(btnNum<=0)return 0;
		long ret=0;
		for(TopViewContainer con:topViewList){
			if(con.getIndex()!=btnNum){
				continue;
			}
			ret=con.getCurTime()+50;
			if(ret<0){
				ret=0;
			}
			con.setCurTime(ret);
			break;
		}
		return ret;
	}
	
	public void setCurTime(int index, long ms) {
		// Non-positive indexes and negative times are ignored without any change.
		if (index <= 0)
			return;
		if (ms < 0)
			return;
		Log.d("d7", "setCurTime : = "+ms+","+index);
		for (TopViewContainer con : topViewList) {
			if (con.getIndex() != index) {
				continue;
			}	
			con.setCurTime(ms);
			break;
		}
	}
	
	public void deleteAllMl(){
		// Ids are collected first because deleteMlFromOut removes layouts and relinks the chain
		// while it runs.
		List<Integer> videoMlRemoveList = new ArrayList<>();
		MoveLayout ml=getFirstML();
		if (ml == null) {
			return;
		}
		while(ml !=null){
			if ((ml.getmFileType() == 0)
					|| (ml.getmFileType() == 1)) {
				videoMlRemoveList.add(ml.getVideoId());
			}
			ml=this.getNextRealMl(ml);
		}
		for(Integer oneid:videoMlRemoveList){
			if(oneid>=0){
				this.deleteMlFromOut(0, oneid);
				}
		}
		if(mMoveLayoutList!=null){
			 // After clearing, only addMl is kept in the list, if one exists.
			 mMoveLayoutList.clear();
			if(addMl!=null){
				mMoveLayoutList.add(addMl);
			}
		}
	}
	
	public int getBaseMlNum(){
		int num = 0;
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if ((videoType == 0)
						|| (videoType == 1)) {
					num++;
				}
			}
		}
		return num;
	}
	
	
	public void deleteMlFromOut(int type, int index) {
		if (type == 0) {
			MoveLayout MLView=getBaseMlById(index);			
			if(MLView==null){//有可能被删除了
				return;
			}
			int layoutWidth = MLView.getLayoutWidth();
			int left4AllMl = getLeftX4AllMl();			
			// Each top container's offset from the leftmost base layout is saved before deletion
			// so it can be placed again afterwards.
			for(TopViewContainer con:topViewList){
				con.setGopToLeft(con.getLeftX()-left4AllMl);
			}
			MoveLayout prevNode = MLView.getPreRealMl();
			MoveLayout nextNode = MLView.getNextRealMl();
			deleteByMl(MLView,true);
			MLView = getFirstML();
			if (nextNode != null && MLView != null) {
				int nextViewLeft = nextNode.getLeftXX();
				// The remaining layouts slide so the next layout's left edge sits 1 px left of the
				// centre. When there is no next layout, the previous one is placed there instead.
				int deltaNext = mSelfViewWidth / 2 - 1
						- nextViewLeft;
				slideafter(MLView, deltaNext);
				int newleft=getLeftX4AllMl();					
				for(TopViewContainer con:topViewList){
					int from=con.getGopToLeft();
					// Offsets shift left by the deleted width, with a minimum of 0 so nothing
					// moves before the new first layout.
					from-=layoutWidth;
					if(from<0){
						from=0;
					}
					int to=newleft+from;				
					con.moveDirectToX(to);
					}
				long curTime=getCurTime4All();
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.curTimeChange(curTime);
				}
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.totalTimeChange(durTolal);
				}
				MoveLayout oriMl = nextNode;
				int videoId = oriMl.getVideoId();
				int startX = oriMl.getLeftXX() - oriMl.getRealLeftGop();
				int layoutLen = oriMl.getLayoutWidth()+ oriMl.getRealLeftGop() + oriMl.getRealRightGop();
				int probably = mSelfViewWidth;
				int type1 = oriMl.getmFileType();
				int newpos = 1;
				int guodutype = 0;
				onMoveTo(videoId, startX, layoutLen, probably, type1, newpos,
						guodutype, oriMl);
			} else if (prevNode != null && MLView != null) {
				int prevNodeLeft = prevNode.getLeftXX();
				int deltaPrev = mSelfViewWidth / 2 - 1
						- prevNodeLeft;
				slideafter(MLView, deltaPrev);
				int newleft=getLeftX4AllMl();					
				for(TopViewContainer con:topViewList){
					int from=con.getGopToLeft();
					from-=layoutWidth;
					if(from<0){
						from=0;
					}
					int to=newleft+from;				
					con.moveDirectToX(to);
					}
				long curTime=getCurTime4All();
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.curTimeChange(curTime);
				}
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.totalTimeChange(durTolal);
				}				
				MoveLayout oriMl = prevNode;
				int videoId = oriMl.getVideoId();
				int startX = oriMl.getLeftXX() - oriMl.getRealLeftGop();
				int layoutLen = oriMl.getLayoutWidth()
						+ oriMl.getRealLeftGop() + oriMl.getRealRightGop();
				int probably = mSelfViewWidth;
				int type1 = oriMl.getmFileType();
				int newpos = 1;
				int guodutype = 0;
				onMoveTo(videoId, startX, layoutLen, probably, type1, newpos,
						guodutype, oriMl);
			}
			if(mOnMoveDragCb!=null){
				mOnMoveDragCb.editButtonPress(index, false);
			}
			if(mOnMoveDragCb!=null){
				mOnMoveDragCb.deleteVideoViewByid(index, true);
			}
			
		} else {
			int oldLeft4AllMl = getLeftX4AllMl();
			int oldRight4AllMl = getRight4AllMl();
			deleteTopContainerBy(index);
			int newRight4AllMl = getRight4AllMl();
			int oldLen=oldRight4AllMl-oldLeft4AllMl;
			// Both lengths are measured from the old left edge. The total duration shrinks in the
			// same ratio: 1000 px down to 800 px scales it by 0.8. It is left unchanged if the
			// track did not shrink or became empty.
			int newLen=newRight4AllMl-oldLeft4AllMl;
			if(oldLen>newLen&&newLen>0){
				float r=(float)newLen/(float)oldLen;
				durTolal *= r;
				long curTime=getCurTime4All();
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.curTimeChange(curTime);
				}
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.totalTimeChange(durTolal);
				}
			}
			if(mOnMoveDragCb!=null){
				// Type picks which secondary editor is closed. Types other than 1 to 5 close none.
				if(type == 1){
					mOnMoveDragCb.showAudioEditSecond(false,index);
				}else if(type == 2){
					mOnMoveDragCb.showTextEditSecond(false,false,index);
				}else if(type == 3){
					mOnMoveDragCb.showFilterEditSecond(false,index,0);
				}else if(type == 4){
					mOnMoveDragCb.showMosaicEditSecond(false,false,index);
				}else if(type == 5){
					mOnMoveDragCb.showGrainEditSecond(false,false,index);
				}
			}
			
		}
		resetCurML();
		setCurMediaType();
	}
	
	private MoveLayout getBaseMlById(int index){
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if ((videoType != 0)
						&& (videoType != 1)) {
					continue;
				}
				if (index == mMoveLayoutList.get(i).getVideoId()) {
					return mMoveLayoutList.get(i);
				}
			}
		}
		return null;
	}
	
	private MoveLayout getFirstML() {
		// 9999 is the search start, so a base layout whose left is at or beyond it is never
		// returned. With no base layouts the result is null.
		int leftmin = 9999;
		MoveLayout ret = null;
		for (MoveLayout ml : mMoveLayoutList) {
			if ((ml.getmFileType() == 0)
					|| (ml.getmFileType() == 1)) {
				int ml_left = ml.getLeftX();
				if (ml_left < leftmin) {
					leftmin = ml_left;
					ret = ml;
				}
			}
		}
		return ret;
	}
	
	public void setProjBean(ProjectBean pb) {
		curProjBean = pb;
	}

	public void freshProjectBean() {
		if (curProjBean == null) {
			return;
		}
		freshProjInfo();
		//保存所有编辑时间轴list
		MoveLayout firstML = null;
		int minLeftX = 9999;
		for (MoveLayout lle : mMoveLayoutList) {
			if ((lle.getmFileType() != 0 && lle
					.getmFileType() != 1)) {
				continue;
			}
			if (lle.getLeftX() < minLeftX) {
				minLeftX = lle.getLeftX();
				firstML = lle;
			}
			if(lle.getmFileType() == 1){
				// Only positive per-picture durations from file type 1 layouts are written to the
				// project. When there are several, the last one wins.
				if(lle.getDurPerPic() > 0){
					curProjBean.setMtimePerPic(lle.getDurPerPic());
				}				
			}
		}
		boolean isFirst = true;
		List<BaseMlBean> baseMlList = new ArrayList<>();
		// Layouts are saved in chain order starting from the leftmost one, and only the first is
		// flagged as first.
		while (firstML != null) {
			BaseMlBean baseML = getBaseMlBean(firstML, isFirst);
			firstML = firstML.getNextRealMl();
			isFirst = false;
			baseMlList.add(baseML);
		}
		curProjBean.setMbaseMlList(baseMlList);
		List<TopMlBean> topViewList1 = new ArrayList<>();
		for (TopViewContainer topview : topViewList) {
			TopMlBean oneTopView = getTopBeanByContainer(topview);
			// Containers that give no bean are left out of the saved list.
			if (oneTopView != null) {
				topViewList1.add(oneTopView);
			}
		}
		curProjBean.setMtopMlList(topViewList1);
		ProjectProc.updatePB(curProjBean);
	}
	
}
