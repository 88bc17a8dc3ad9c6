package com.media.watermarker.view;
import android.widget.RelativeLayout;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.util.List;

public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout, DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB
{
    private   List<MoveLayout>                 mMoveLayoutList = null;
    List<TopViewContainer>                     topViewList     = null;

    /**
     * Holds -1, 0 or 1. Only 1 blocks moveTo.
     */
    private int rightTouchNum = 0;//1表示移动到右边界

    private OnMoveDragViewCB              mOnMoveDragCb             = null;

    private int                           mSelfViewWidth   = 0;

    private RelativeLayout                mTimeInchView = null; //时间尺

    /**
     * Grows only through addRecordContainerView and is reported through totalTimeChange.
     */
    private long durTolal = 0;

    private TopViewContainer curContainer = null;

    /**
     * Returns the overall current time from getCurTime4All. The result is -1 when there are no
     * layouts for an unreleased drag, when no container is current on release, or when moveType is
     * unknown.
     */
    public long moveTo(int id, long curTime, long totalTime, int moveType)
    {
        // Once the right-boundary latch is set, every call returns the current time without moving
        // anything. Only addRecordContainerView shown here clears it, back to 0.
        if(rightTouchNum >= 1)//说明此时已经到了右边界处
        {
            return getCurTime4All();
        }

        // For the text-style release types the container's own duration replaces totalTime, so the
        // boundary check below compares against that duration.
        if(curContainer != null && (moveType == 2 || moveType == 3 || moveType == 4 || moveType == 5))
        {
            totalTime = curContainer.getDur();
        }

        // The latch arms only when rightTouchNum is -1. At 0 (the initial value, also restored
        // after adding a recorded container), reaching totalTime does not stop later moves.
        if(curTime >= totalTime && rightTouchNum == -1) //表明到达了右边界
        {
            rightTouchNum = 1;
        }

        if(moveType == 0)//表示没有松手(可以是滤镜 文字)
        {
            if(mMoveLayoutList == null)
            {
                return -1;
            }
            int nSizeMl                       = mMoveLayoutList.size();
            int nor                    = 0;
            MoveLayout mlTmp           = null;
            int Gtype                  = 0;
            int tmpCurrRight           = 0;
            int filterIndex            = 0;

            for (int i = 0; i < nSizeMl; i++) {
                if(mMoveLayoutList.get(i).getVideoId() == id)
                {
                    // Moveto returns the pixel offset applied to the dragged layout, and every
                    // other layout and container is shifted by the same amount. If no layout
                    // matches id, the offset stays 0 and no transition is checked.
                    nor = mMoveLayoutList.get(i).Moveto(curTime, totalTime, moveType);
                    Gtype = mMoveLayoutList.get(i).getmGuoduType();
                    mlTmp = getNextRealMl(mMoveLayoutList.get(i));
                    tmpCurrRight = mMoveLayoutList.get(i).getRightX();
                    filterIndex = mMoveLayoutList.get(i).getmGuoduFilterIndex();
                    break;
                }
            }
            for (int i = 0; i < nSizeMl; i++) {
                if(mMoveLayoutList.get(i).getVideoId() != id)
                {
                    mMoveLayoutList.get(i).slidepro(nor);
                }
            }

            if(mlTmp != null && Gtype > 0 && (mlTmp.getmFileType() == 0 || mlTmp.getmFileType() == 1)) //判断过渡类型
            {
                int mcX = mSelfViewWidth/2;
                int tmpFlX = mlTmp.getLeft();
                int tmpNextRx = mlTmp.getRightX();

                // The transition is reported only while the view's horizontal centre lies in the
                // overlap between the next layout's left edge and the dragged layout's right edge.
                if(Gtype >= 1 && tmpFlX <= mcX && tmpNextRx > mcX && tmpCurrRight >= mcX)
                {
                    // The guard keeps the divisor below positive, so the percentage cannot blow up
                    // when the two edges meet or cross.
                    if(mOnMoveDragCb != null && tmpFlX < tmpCurrRight)
                    {
                        // The percentage is how far the centre has entered the overlap. With next
                        // left 300, current right 400 and centre 360, it is 60/100*100 = 60.
                        mOnMoveDragCb.setGDTypy(
                                Gtype,
                                mlTmp.getVideoId(),
                                (int)((float)(mcX-tmpFlX)/(tmpCurrRight-tmpFlX)*100),
                                filterIndex);
                    }
                }
            }

            if(mTimeInchView != null)
            {
                for (int i = 0; i < nSizeMl; i++)
                {
                    if(mMoveLayoutList.get(i).beFirst)
                    {
                        int tmpMl2Left = mMoveLayoutList.get(i).getLeftXX();

                        RelativeLayout.LayoutParams lp = (LayoutParams) mTimeInchView.getLayoutParams();
                        // The ruler follows the first layout's left edge and keeps its width. The
                        // right margin is whatever width remains and may be negative when the
                        // ruler is wider than this view.
                        lp.setMargins(tmpMl2Left, 0, mSelfViewWidth-(lp.width+tmpMl2Left), 0);
                        mTimeInchView.setLayoutParams(lp);

                        break;
                    }
                }
            }

            boolean flag = false;
            // -2 is passed on when no filter container (type 13) reports true. If several do, the
            // last one in the list wins.
            int tmpTag = -2;
            if(topViewList != null)
            {
                for(TopViewContainer container : topViewList)
                {
                    // A true result from shiftPro resumes or shows the container's effect, and
                    // false pauses or hides it. Each type gets its own callback.
                    flag = container.shiftPro(null, nor);

                    if(container.getmType() == 11)
                    {
                        if(flag)
                        {
                            int tmpindex  = container.getIndex();

                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.resumeAudio(tmpindex);
                            }
                        }
                        else
                        {
                            int tmpindex  = container.getIndex();
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.pauseAudio(tmpindex);
                            }
                        }
                    }
                    else if(container.getmType() == 12) //表明是文字
                    {
                        if(flag)
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showTextStatus(true, false, container.getIndex());
                            }
                        }
                        else
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showTextStatus(false, false, container.getIndex());
                            }
                        }
                    }
                    else if(container.getmType() == 13)
                    {

                        if(flag && container.getmFilterType() >= 0)
                        {
                            tmpTag = container.getmFilterType();
                        }
                    }
                    else if(container.getmType() == 15) //表明是马赛克
                    {
                        if(flag)
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showMosaicStatus(true, false, container.getIndex(), container.getShapeType(), container.getInnerType());
                            }
                        }
                        else
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showMosaicStatus(false, false, container.getIndex(), container.getShapeType(), container.getInnerType());
                            }
                        }
                    }
                    else if(container.getmType() == 16) //表明是粒子效果
                    {
                        if(flag)
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showGrainStatus(true, container.getGrainType(), container.getIndex());
                            }
                        }
                        else
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showGrainStatus(false, container.getGrainType(), container.getIndex());
                            }
                        }
                    }
                }
            }

            if(mOnMoveDragCb != null)
            {
                mOnMoveDragCb.setFilterFromMl(tmpTag);
            }

            return getCurTime4All();
        }
        else if(moveType == 1) //表示松手
        {
            if(curContainer != null)
            {
                int nor = curContainer.moveTo(curTime, totalTime);
                // A release within the first 50 ms resumes the dragged container's own audio.
                if(curTime <= 50)
                {
                    int tmpindex  = curContainer.getIndex();
                    if(mOnMoveDragCb != null)
                    {
                        mOnMoveDragCb.resumeAudio(tmpindex);
                    }
                }

                for(int i = 0; i < mMoveLayoutList.size(); i++)
                {
                    if(mMoveLayoutList.get(i).getVideoId() != id)
                    {
                        mMoveLayoutList.get(i).slidepro(nor);
                    }
                }

                if(mTimeInchView != null)
                {
                    for (int i = 0; i < mMoveLayoutList.size(); i++)
                    {
                        if(mMoveLayoutList.get(i).beFirst)
                        {
                            int tmpMl2Left = mMoveLayoutList.get(i).getLeftXX();

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTimeInchView.getLayoutParams();
                            lp.setMargins(tmpMl2Left, 0, mSelfViewWidth-(lp.width+tmpMl2Left), 0);
                            mTimeInchView.setLayoutParams(lp);

                            break;
                        }
                    }
                }

                boolean flag = false;
                if(topViewList != null)
                {
                    for(TopViewContainer container : topViewList)
                    {
                        // The dragged container was already placed by its own moveTo, so it must
                        // not be shifted a second time.
                        if(curContainer.getIndex() == container.getIndex())
                        {
                            continue;
                        }
                        flag = container.shiftPro(null, nor);
                        // On this release path only audio (11) and text (12) containers get status
                        // callbacks, and the filter tag is not reported.
                        if(container.getmType() == 11)
                        {
                            if(flag)
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.resumeAudio(tmpindex);
                                }
                            }
                            else
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.pauseAudio(tmpindex);
                                }
                            }
                        }
                        else if(container.getmType() == 12) //表明是文字
                        {
                            if(flag)
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showTextStatus(true, false, container.getIndex());
                                }
                            }
                            else
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showTextStatus(false, false, container.getIndex());
                                }
                            }
                        }
                    }
                }

                return getCurTime4All();
            }
            else
            {
                return -1;
            }
        }
        else if(moveType == 2 || moveType == 3 || moveType == 4 || moveType == 5)//表示松手(文字)
        {
            if(curContainer != null)
            {
                // Release types 2 to 5 move the container within its own duration. Mosaic and
                // grain status is refreshed here, unlike on the plain release.
                long tmpDur = curContainer.getDur();
                int nor = curContainer.moveTo(curTime, tmpDur);
                for(int i = 0; i < mMoveLayoutList.size(); i++)
                {
                    if(mMoveLayoutList.get(i).getVideoId() != id)
                    {
                        mMoveLayoutList.get(i).slidepro(nor);
                    }
                }

                if(mTimeInchView != null)
                {
                    for (int i = 0; i < mMoveLayoutList.size(); i++)
                    {
                        if(mMoveLayoutList.get(i).beFirst)
                        {
                            int tmpMl2Left = mMoveLayoutList.get(i).getLeftXX();

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTimeInchView.getLayoutParams();
                            lp.setMargins(tmpMl2Left, 0, mSelfViewWidth-(lp.width+tmpMl2Left), 0);
                            mTimeInchView.setLayoutParams(lp);

                            break;
                        }
                    }
                }

                boolean flag = false;
                if(topViewList != null)
                {
                    for(TopViewContainer container : topViewList)
                    {
                        if(curContainer.getIndex() == container.getIndex())
                        {
                            continue;
                        }
                        flag = container.shiftPro(null, nor);
                        if(container.getmType() == 11)
                        {
                            if(flag)
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.resumeAudio(tmpindex);
                                }
                            }
                            else
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.pauseAudio(tmpindex);
                                }
                            }
                        }
                        else if(container.getmType() == 12) //表明是文字
                        {
                            if(flag)
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showTextStatus(true, false, container.getIndex());
                                }
                            }
                            else
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showTextStatus(false, false, container.getIndex());
                                }
                            }
                        }
                        else if(container.getmType() == 15) //表明是马赛克
                        {
                            if(flag)
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showMosaicStatus(true, false, container.getIndex(), container.getShapeType(), container.getInnerType());
                                }
                            }
                            else
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showMosaicStatus(false, false, container.getIndex(), container.getShapeType(), container.getInnerType());
                                }
                            }
                        }
                        else if(container.getmType() == 16) //表明是粒子效果
                        {
                            if(flag)
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showGrainStatus(true, container.getGrainType(), container.getIndex());
                                }
                            }
                            else
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showGrainStatus(false, container.getGrainType(), container.getIndex());
                                }
                            }
                        }
                    }
                }

                return getCurTime4All();
            }
            else
            {
                return -1;
            }
        }
        else
        {
            // Unknown move types change nothing and return -1.
            return -1;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    private TopViewContainer tmpContainer4Audio = null;

    //录制音频的时候切换位置
    public void slide4RecordAudio(int index, int durMs)
    {
        if(tmpContainer4Audio != null)
        {
            long tmpdur = tmpContainer4Audio.getDur();
            // Layout is recalculated only when the recording has grown past the duration the
            // container already shows.
            if(tmpdur < durMs)
            {
                int leftX = tmpContainer4Audio.getLeftX();
                tmpContainer4Audio.getRightX();
                int heightF = getMeasuredHeight();

                // Each picture slot is a sixth of the view height wide and spans curtimePerPic
                // milliseconds. With height 600, durMs 3000 and 2000 ms per picture, fenb = 1.5.
                // With width 1080 the new left edge is 540 - 150 = 390.
                int cuurRedH = heightF/6;

                int totalLen = getMeasuredWidth();

                long curtimePerPic = getCurTimePerPic();
                // A non-positive time per picture would divide by zero, so 2000 ms is used
                // instead.
                if(curtimePerPic <= 0)
                {
                    curtimePerPic = 2000;
                }

                float fenb = (float)durMs/curtimePerPic;
                int newLeft = totalLen/2 - (int)(fenb*cuurRedH);
                // The recording container grows leftward while its right edge stays pinned at the
                // view centre.
                tmpContainer4Audio.gen4Record(newLeft, totalLen/2);

                // This is usually negative as the container grows, and everything else moves left
                // by the same amount.
                int tmpOffsetML = newLeft-leftX;

                tmpContainer4Audio.setDur(durMs);

                int totalTime = getRight4AllMl();

                // Other layouts and containers are shifted only when the right end of all layouts
                // is at or left of the view centre (1 px tolerance). Otherwise only the recording
                // container changes.
                if(totalTime <= (totalLen/2+1))
                {
                    for(int i = 0; i < mMoveLayoutList.size(); i++)
                    {
                        mMoveLayoutList.get(i).slidepro(tmpOffsetML);
                    }

                    if(mTimeInchView != null)
                    {
                        for (int i = 0; i < mMoveLayoutList.size(); i++)
                        {
                            if(mMoveLayoutList.get(i).beFirst)
                            {
                                int tmpMl2Left = mMoveLayoutList.get(i).getLeftXX();

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTimeInchView.getLayoutParams();
                                lp.setMargins(tmpMl2Left, 0, mSelfViewWidth-(lp.width+tmpMl2Left), 0);
                                mTimeInchView.setLayoutParams(lp);

                                break;
                            }
                        }
                    }

                    boolean flag = false;
                    if(topViewList != null)
                    {
                        for(TopViewContainer container : topViewList)
                        {
                            // The recording container is not yet in topViewList, so it is not
                            // shifted again here.
                            flag = container.shiftPro(null, tmpOffsetML);
                            if(flag)
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.resumeAudio(tmpindex);
                                }
                            }
                            else
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.pauseAudio(tmpindex);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    //增加录制音频容器
    public void addRecordContainerView(int trueAddTime)
    {
        if(tmpContainer4Audio != null)
        {
            int totalTime = getRight4AllMl();

            topViewList.add(tmpContainer4Audio);
            // The latch is cleared so moveTo works again after recording, even if the end had been
            // reached.
            rightTouchNum = 0;

            int tmpRight = tmpContainer4Audio.getRightX();
            int tmpLeft  = tmpContainer4Audio.getLeftX();

            if(tmpRight > totalTime && tmpLeft <= tmpRight)
            {
                if(trueAddTime > 0)//做个保护
                {
                    int curLen = tmpRight - tmpLeft;
                    // Only the share of the container past the end of all layouts adds to the
                    // total. With left 200, right 700 and end 500, fb = 0.4, so 5000 ms of
                    // recording adds 2000 ms.
                    float fb = (float)(tmpRight - totalTime)/curLen;
                    durTolal = durTolal + (long)(fb*trueAddTime);

                    if(mOnMoveDragCb != null)
                    {
                        mOnMoveDragCb.totalTimeChange(durTolal);
                    }
                }
            }

            // Cleared so that further slide4RecordAudio and addRecordContainerView calls do
            // nothing until a new recording container is set.
            tmpContainer4Audio = null;
        }
    }

    /**
     * Returns the first container whose index matches, or null when none does.
     */
    public String getAudioPathById(int id)
    {
        String audioPath = null;
        for(TopViewContainer container : topViewList)
        {
            if(container.getIndex() == id)
            {
                audioPath  = container.getAudioPath();
                break;
            }
        }

        return audioPath;
    }
}
