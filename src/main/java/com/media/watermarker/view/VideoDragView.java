/*
 * A RelativeLayout that hosts overlay boxes (VideoMoveLayout) for text, mosaic and area-cut
 * regions over a video preview, keeps them in mMoveLayoutList, and turns their pixel bounds into
 * fractions of the displayed video rectangle. Boxes are created through addDragView, which wraps
 * the supplied view in an inflated frame, gives it a local identity and a caller index, and for
 * text boxes hooks the XEditText callbacks so typing and pinch-zoom resize the box through
 * afterTextChanged and scaleMl. Touches arriving through onTouchEvent or the child callback
 * onTouch go either to the selected text box (curMl) or, while a second pointer is down, to the
 * ScaleGestureDetector. Selection changes reported by children are relayed to the
 * OnVideoDragViewCB, which also regenerates text PNGs, builds mosaic filters and decides whether
 * an item is inside its show time.
 */
package com.media.watermarker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.watermarker.R;
import com.media.watermarker.bean.AreaCutAttri;
import com.media.watermarker.bean.AreaRectData;
import com.media.watermarker.bean.MosaicContentAttri;
import com.media.watermarker.bean.TextContentAttri;
import com.media.watermarker.bean.VideoShowRect;
import com.media.watermarker.utils.DisplayUtil;
import com.media.watermarker.utils.FileUtil;
import com.xw.repo.XEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interfaces of VideoMoveLayout and XEditText so that every box and its
 * edit text can report deletion, selection status, text edits, touches and position changes back
 * to this container.
 */
public class VideoDragView extends RelativeLayout implements VideoMoveLayout.DeleteMoveLayout,XEditText.OnXEidtChangeCB,
		XEditText.OnXTextChangeListener,VideoMoveLayout.OnVideoMoveLayoutCB{
	private final static String TAG = "xpro";
	//文本编辑框
	private final static int VIDEO_VIEW_TYPE_TEXT = 0x000C;
	//马赛克
	private final static int VIDEO_VIEW_TYPE_MOASIC = 0x000F;
	//剪切,不小于该值的类型都按区域视图处理
	private final static int VIDEO_VIEW_TYPE_CUT = 0x0010;
	private TextView deleteArea;
	/**
	 * Text box that receives drag and pinch input; it is looked up with getCurMl on ACTION_DOWN
	 * and cleared on ACTION_UP, so scaleMl and onScaleEnd act on it only during a gesture.
	 */
	private VideoMoveLayout curMl;
	/**
	 * Raw screen coordinates of the previous touch sample; onTouchEvent subtracts them from each
	 * MOVE sample to decide whether the finger really moved.
	 */
	private int lastX;
	private int lastY;
	private int mSelfViewWidth = 0;  //当前视图宽
	private int mSelfViewHeight = 0; //当前视图高
	/**
	 * Counter for box identities: addDragView hands out the current value and then increments it,
	 * so identities start at 0 and differ for every box. onDeleteMoveLayout matches on this
	 * identity, while most other lookups match on the caller-supplied index.
	 */
	private int mLocalIdentity = 0;
	/**
	 * Default minimum box size used by the short addDragView overload; addDragView enlarges any
	 * requested size below these values.
	 */
	private int mMinHeight = 120;
	private int mMinWidth = 180;
	private boolean mIsAddDeleteView = false;
	/**
	 * Delete-area size pushed into every child on each onDraw.
	 */
	private int DELETE_AREA_WIDTH = 180;//存放删除区域的宽度
	private int DELETE_AREA_HEIGHT = 90;
	
	/**
	 * Created in init with ScaleGestureListener; events reach it only on pointer down/up and on
	 * moves while beDoubleClicked is set.
	 */
	private ScaleGestureDetector mScaleGestureDetector = null;
	/**
	 * Boxes in creation order; every lookup walks this list and acts on the first match, or on
	 * every match where there is no break.
	 */
	private List<VideoMoveLayout> mMoveLayoutList;

	/**
	 * Set through setVideoDragViewCb. getVideoShowRect and the mosaic branch of addDragView call
	 * it directly, so it must be set before those run; the other uses check for null first.
	 */
	private OnVideoDragViewCB mCb = null;
	
	/**
	 * Reset to 1 at the start of each pinch in onScaleBegin.
	 */
	private float oriScale = 1.0f;
	
	private Context mContext;
	
	/**
	 * Returns the first text box whose XEditText status is 1 or more, which is the one selected
	 * for editing. Mosaic and cut boxes are never returned, so the touch forwarding in onTouch and
	 * onTouchEvent only reaches text boxes. Returns null when nothing is selected.
	 */
	private VideoMoveLayout getCurMl(){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				if(mMl.getmEditText().getCurStatus() >= 1){
					return mMl;
				}
			}
		}
		return null;
	}

	private void setMinHeight(int h){
		mMinHeight = h;
	}
	
	private void setMinWidth(int w){
		mMinWidth = w;
	}
	
	/**
	 * True between ACTION_POINTER_DOWN and ACTION_POINTER_UP; while it is set, MOVE events go to
	 * the scale detector instead of the selected box.
	 */
	private boolean beDoubleClicked = false;
	
//	＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ 获取字体 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public int getTextFont(int identity){
		// Matches on the caller index and on the text type; the result is -1 when no text box with
		// an edit text has that index.
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						return mMl.getmEditText().getFontType();
					}
				}
			}
		}
		return -1;
	}
	
//	＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ 获取文字颜色index ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public int getTextColor(int identity){
		// Same lookup as getTextFont; -1 means no matching text box.
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						return mMl.getmEditText().getmTextColor();
					}
				}
			}
		}
		return -1;
	}
	
//	＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ 获取每个文字框的属性 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public TextContentAttri getTextContent(int identity, int videoShowWidth, int videoShowHeight){
		// Builds the export attributes for one text box: the text, alpha, font, colour, size in sp
		// and PNG file name, plus its position and size as fractions of the shown video. Returns
		// null when no text box with that index exists.
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						TextContentAttri tca = new TextContentAttri();
						tca.setContentStr(mMl.getmEditText().getTextEx());
						tca.setTextAlpha(mMl.getmEditText().getAlphaValue());
						tca.setFontType(mMl.getmEditText().getFontType());
						tca.setColorType(mMl.getmEditText().getmTextColor());
						tca.setSpSize(mMl.getmEditText().getTextSizeInsp());
						tca.setPngPath(mMl.getTextPngPath());
						
						/*****显示视图区域的绝对位置 start*********/
						int viewWidth = getWidth();    //包括蒙层的显示视图宽
						int viewHeight = getHeight();  //包括蒙层的显示视图高
						int hd = 0;
						int vd = 0;
						// The video is letterboxed inside this view. A portrait video (narrower
						// than tall) is centred horizontally, otherwise vertically, so only one of
						// hd and vd is non-zero. Example: view 1080x1920 showing video at 1080x608
						// gives vd = (1920-608)/2 = 656 and hd = 0.
						if(videoShowWidth < videoShowHeight){
							hd = (viewWidth - videoShowWidth)/2;
						}else{
							vd = (viewHeight - videoShowHeight)/2;
						}
						/***************end***************/
						
						
						/**计算视图相对与蒙层的偏移**/
						int xPosition = mMl.getLeft() - hd;//左上角相对于视频显示区域的横向偏移量
						int yPosition = mMl.getTop() - vd;//左上角相对于视频显示区域的纵向偏移量
						// The size comes from the edit text itself rather than from the whole box,
						// unlike getAreaCutAttri and getMosaicAttri.
						int xWidth = mMl.getmEditText().getWidth();//编辑框宽度
						int yHeight = mMl.getmEditText().getHeight();//编辑框高度
						
						// Fractions are relative to the shown video and can fall below 0 or above
						// 1 when the box overhangs it. Example with the letterbox above: box at
						// left 540, top 756 and edit text 270x100 gives xPos 540/1080 = 0.5, yPos
						// (756-656)/608 ≈ 0.164, xWidth 0.25, yHeight ≈ 0.164.
						if(videoShowWidth > 0 && videoShowHeight > 0){
							tca.setxPos((float)xPosition / (float)videoShowWidth);
							tca.setyPos((float)yPosition / (float)videoShowHeight);
							tca.setxWidth((float)xWidth / (float)videoShowWidth);
							tca.setyHeight((float)yHeight / (float)videoShowHeight);
						}else{
							//显示尺寸无效
							tca.setxPos(0);
							tca.setyPos(0);
							tca.setxWidth(0);
							tca.setyHeight(0);
						}
						
						return tca;
					}
				}
			}
		}
		return null;
	}
	
//	-----------------------------------	 获取当前的区域裁剪信息	-----------------------------------
	public AreaCutAttri getAreaCutAttri(int identity, int videoShowWidth, int videoShowHeight){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				// Every type value from VIDEO_VIEW_TYPE_CUT upward counts as an area cut, so
				// several cut variants share this branch.
				if(mMl.getViewType() >= VIDEO_VIEW_TYPE_CUT){
					/*****显示视图区域的绝对位置 start*********/
					int viewWidth = getWidth();    //包括蒙层的显示视图宽
					int viewHeight = getHeight();  //包括蒙层的显示视图高
					int hd = 0;
					int vd = 0;
					if(videoShowWidth < videoShowHeight){
						hd = (viewWidth - videoShowWidth)/2;
					}else{
						vd = (viewHeight - videoShowHeight)/2;
					}
					/***************end***************/
					
					
					/**计算视图相对与蒙层的偏移**/
					int xPosition = mMl.getLeft() - hd;//左上角相对于视频显示区域的横向偏移量
					int yPosition = mMl.getTop() - vd;//左上角相对于视频显示区域的纵向偏移量
					// Uses the full box size, including its frame, as the region size.
					int xWidth = mMl.getWidth();//视图宽度
					int yHeight = mMl.getHeight();//视图高度
					
					AreaCutAttri aca = new AreaCutAttri();
					
					if(videoShowWidth > 0 && videoShowHeight > 0){
						aca.setxPos((float)xPosition / (float)videoShowWidth);
						aca.setyPos((float)yPosition / (float)videoShowHeight);
						aca.setxWidth((float)xWidth / (float)videoShowWidth);
						aca.setyHeight((float)yHeight / (float)videoShowHeight);
					}else{
						//显示尺寸无效
						aca.setxPos(0);
						aca.setyPos(0);
						aca.setxWidth(0);
						aca.setyHeight(0);
					}
					
					return aca;
				}
			}
		}
		return null;
	}
	
//	-----------------------------------	 获取当前的马赛克信息	-----------------------------------
	public MosaicContentAttri getMosaicAttri(int identity, int videoShowWidth, int videoShowHeight){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				// Same letterbox and fraction arithmetic as getAreaCutAttri, but only for boxes of
				// the exact mosaic type.
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_MOASIC){
					/*****显示视图区域的绝对位置 start*********/
					int viewWidth = getWidth();    //包括蒙层的显示视图宽
					int viewHeight = getHeight();  //包括蒙层的显示视图高
					int hd = 0;
					int vd = 0;
					if(videoShowWidth < videoShowHeight){
						hd = (viewWidth - videoShowWidth)/2;
					}else{
						vd = (viewHeight - videoShowHeight)/2;
					}
					/***************end***************/
					
					
					/**计算视图相对与蒙层的偏移**/
					int xPosition = mMl.getLeft() - hd;//左上角相对于视频显示区域的横向偏移量
					int yPosition = mMl.getTop() - vd;//左上角相对于视频显示区域的纵向偏移量
					int xWidth = mMl.getWidth();//视图宽度
					int yHeight = mMl.getHeight();//视图高度
					
					MosaicContentAttri aca = new MosaicContentAttri();
					
					if(videoShowWidth > 0 && videoShowHeight > 0){
						aca.setxPos((float)xPosition / (float)videoShowWidth);
						aca.setyPos((float)yPosition / (float)videoShowHeight);
						aca.setxWidth((float)xWidth / (float)videoShowWidth);
						aca.setyHeight((float)yHeight / (float)videoShowHeight);
					}else{
						//显示尺寸无效
						aca.setxPos(0);
						aca.setyPos(0);
						aca.setxWidth(0);
						aca.setyHeight(0);
					}
					
					return aca;
				}
			}
		}
		return null;
	}
	
	
	
//	＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ 获取文字的透明度 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public int getTextAlpha(int identity){
		// Returns 100 when no text box with this index exists.
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						return mMl.getmEditText().getAlphaValue();
					}
				}
			}
		}
		return 100;
	}	
	
//	＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ 设置文字透明度 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public void setTextAlpha(int identity, int alpha){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						mMl.getmEditText().setAlphaValue(alpha);
						// Stops at the first matching text box; later boxes with the same index
						// keep their alpha.
						break;
					}
				}
			}
		}
	}
	
	
//	＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ 设置字体背景 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public void setBackGroundType(int identity, int backGroundType){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						mMl.getmEditText().setBackGroundType(backGroundType);
						break;
					}
				}
			}
		}
	}
	
//	＊＊＊＊＊＊＊＊＊＊＊获取字体背景模式＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public int getBackGroundType(int identity){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						return mMl.getmEditText().getBackGdType();
					}
				}
			}
		}
		
		// Returns 1 when no text box with this index exists.
		return 1;
	}
	
	/**
	 * Called after the text of an edit text changes. It resizes the box whose index equals
	 * identity to fit the text: width is the widest line, measured with the edit text's paint,
	 * plus 0.95 of the font size in px, and height grows with the line count. Then it asks the
	 * callback for a new PNG.
	 */
	@Override
	public void afterTextChanged(Editable s, int identity,int sp, EditText mEditText) {
		String str = s.toString();
		String content = ""; 
		int contentFlag = 0; //1 表示有内容
		int maxL = 1; //最大行数
		float maxW = 0; //开始宽为0

		// Splits the text on newlines and measures each finished line. contentFlag records whether
		// any non-newline character appeared, so text made only of newlines counts as empty.
		for (int i=0; i<str.length(); i++) {
			char mch = str.charAt(i);
			getIntStageNum(mch);

			if('\n' == mch){ // 表示回车 
				maxL += 1;
				
				float tw = mEditText.getPaint().measureText(content);
				if(tw > maxW){
					maxW = tw;
				}
				content = "";
			}else{
				content += mch;
				contentFlag = 1;
			}
			
		}
		
		// For empty text the box gets a placeholder size of 6.8 by 1.5 font heights, and no PNG is
		// requested. Example: an sp that converts to 40 px gives 272x60. The right and bottom
		// margins are recomputed so that they match the new size.
		if(contentFlag == 0){
			int width = getWidth();
			int height = getHeight();
			
			int px = DisplayUtil.sp2px(mContext, sp);
		
			VideoMoveLayout readyMl = null;
			
			for (VideoMoveLayout videoMoveLayout : mMoveLayoutList) {
				if(videoMoveLayout.getIndex() == identity){
					readyMl = videoMoveLayout;
					break;
				}
			}
			
			if(readyMl != null){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)readyMl.getLayoutParams();
				
				layoutParams.width = (int) (px * 6.8);// 留一部分冗余
				layoutParams.height = (int) (px * 1.5);
				layoutParams.rightMargin = width - layoutParams.leftMargin - layoutParams.width;
				layoutParams.bottomMargin = height - layoutParams.topMargin - layoutParams.height;
				
				readyMl.setLayoutParams(layoutParams);
			}
			
			return;
		}
		
		
		// The reference comparison works here because content is empty only when it holds the ""
		// literal assigned above; appending any character creates a new string.
		if(content != ""){
			float tw = mEditText.getPaint().measureText(content);
			if(tw > maxW){
				maxW = tw;
			}
		}
		
		VideoMoveLayout readyMl = null;
		
		for (VideoMoveLayout videoMoveLayout : mMoveLayoutList) {
			if(videoMoveLayout.getIndex() == identity){
				readyMl = videoMoveLayout;
				break;
			}
		}
		
		if(readyMl != null){
			int width = getWidth();
			int height = getHeight();
			
			int px = DisplayUtil.sp2px(mContext, sp);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)readyMl.getLayoutParams();
			
			layoutParams.width = (int) (maxW + px * 0.95);// 留一部分冗余
			if(maxL <= 1){
				layoutParams.height = (int) ((px + 10) * (maxL + 0.65));
			}else{
				layoutParams.height = (int) (px * 1.3 * (maxL + 0.65));
			}
			
			layoutParams.rightMargin = width - layoutParams.leftMargin - layoutParams.width;
			
			// Keeps boxes near the bottom anchored there. If the current bottom margin, or the
			// margin the box would have after growing, is within the lower sixth of the view, the
			// bottom margin stays and the top moves so the box grows upward. Otherwise the top
			// stays and the bottom margin absorbs the change. Example: height 1920 gives a
			// threshold of 320 px.
			int nh = height - layoutParams.topMargin - layoutParams.height;
			if(layoutParams.bottomMargin <= (height / 6)){
				layoutParams.bottomMargin = layoutParams.bottomMargin;
				layoutParams.topMargin = height - layoutParams.bottomMargin - layoutParams.height;
			}else{
				if(nh <= (height / 6)){
					layoutParams.bottomMargin = layoutParams.bottomMargin;
					layoutParams.topMargin = height - layoutParams.bottomMargin - layoutParams.height;
				}else{
					layoutParams.bottomMargin = nh;
				}
			}

			readyMl.setLayoutParams(layoutParams);
			
			//编辑文字
			genPngFromEditText(identity);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}
	
	/**
	 * Overwrites the alpha channel of every pixel with a percentage scaled to 0..255 and keeps
	 * RGB; 50 gives 50*255/100 = 127. Alpha is replaced, not multiplied, so fully transparent
	 * pixels become partly opaque. The result is a new ARGB_8888 bitmap built from the copied
	 * pixel array.
	 */
	public Bitmap getAlplaBitmap(Bitmap bitmap,int alpha){   
		int [] argb=new int[bitmap.getWidth()*bitmap.getHeight()];  

		bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());//获得图片的ARGB值  

		alpha=alpha*255/100;   
		for(int i=0;i<argb.length;i++){   
			argb[i]=(alpha<<24) | (argb[i]& 0x00ffffff);
		}
		bitmap=Bitmap.createBitmap(argb, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);   
		return bitmap;   
	}		
	

	
	/**
	 * Captures a text box's drawing cache, halves it, and writes it as "text_<identity>.png" under
	 * path on a background thread, then calls freshPB. It returns early on a negative identity, an
	 * empty path, no matching text box, no edit text or no drawing cache.
	 */
	public void genPngCore(int identity, String path){
		if(identity < 0 || path == null || path.equals("")){
			return;
		}
		
		VideoMoveLayout readyVdv = null;
		
		for (VideoMoveLayout mv : mMoveLayoutList) {
			if(mv.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				if(identity == mv.getIndex()){
					readyVdv = mv;
					break;
				}
			}
		}
		
		
		if(readyVdv == null){
			return;
		}
		
		XEditText mEditText = readyVdv.getmEditText();
		
		
		if(mEditText == null){
			return;
		}
		
		int alpha = mEditText.getAlphaValue();

		Integer.toHexString(mEditText.getCurrentTextColor());
		Integer.toHexString(alpha);
	
		// The cache is enabled only long enough to build the scaled copy. createBitmap with a
		// non-identity matrix returns a new bitmap, so disabling the cache at the end does not
		// touch what the thread writes.
		mEditText.setDrawingCacheEnabled(true);
		Bitmap b = mEditText.getDrawingCache();
		
		if(b == null){
			//没有绘制缓存
			mEditText.setDrawingCacheEnabled(false);
			return;
		}
				
		int w = b.getWidth();
		int h = b.getHeight();

		Matrix matrix = new Matrix();
        // Half scale in both axes; for example a 600x200 cache becomes 300x100.
        matrix.preScale(1/(float)2, 1/(float)2);
        b = Bitmap.createBitmap(b, 0, 0, w, h, matrix, false);
		
		if(b == null){
			return;
		}
	
		final Bitmap bitmap = b;
		
		String pngFileName = "text" + "_" + identity + ".png";
		// Only the file name is stored on the box, and it is stored before the write finishes, so
		// getTextContent can report a name whose file is still being written.
		readyVdv.setTextPngPath(pngFileName);
			
		final File file = FileUtil.newFile(path, pngFileName);
		
		if (file != null) {
			// Compression and file I/O run off the UI thread, and freshPB is therefore called from
			// that worker thread. Failures are only printed, and freshPB is skipped.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						FileOutputStream fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);//不支持质量压缩
						fos.flush();
						fos.close();
						
		                if(mCb != null){
		                	mCb.freshPB();
		                }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		mEditText.setDrawingCacheEnabled(false);
	}
	
	/**
	 * Counts decimal digits for values 0..999999; values of a million or more give 6 and negatives
	 * give 1. Example: 4521 gives 4.
	 */
	private int getIntStageNum(int data){
		if(data >= 100000){
			return 6;
		}
		
		if(data >= 10000){
			return 5;
		}
		
		if(data >= 1000){
			return 4;
		}
		
		if(data >= 100){
			return 3;
		}
		
		if(data >= 10){
			return 2;
		}
		
		return 1;
	}


	/**
	 * Turns pinch span changes into text size steps through scaleMl. lastSpan is tracked here, so
	 * each onScale delta is relative to the previous callback.
	 */
	public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{

		float currentSpan = 0;
		float lastSpan = 0;
		private float preScale = 1f;
		private float scale;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			currentSpan = detector.getCurrentSpan();
			float dSpan = currentSpan - lastSpan;
			scaleMl(dSpan);
			lastSpan = currentSpan;
			
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			currentSpan=detector.getCurrentSpan();
			lastSpan = currentSpan;
			oriScale = 1f;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			preScale = scale;
			
			// When a pinch ends on a text box, its PNG is regenerated at the new size.
			if(curMl != null){
				if(curMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					Log.i(TAG, String.format("onScaleEnd " + curMl));
					genPngFromEditText(curMl.getIndex());
				}
			}
		}
	};
	
	/**
	 * Treats the span change divided by 250 as a relative size change. Example: sp 20 and dSpan
	 * +50 give factor 0.2 and newSp 24. When truncation leaves the size unchanged, for example
	 * dSpan +5 giving (int)20.4 = 20, it steps by 2 sp in the gesture's direction. The box is
	 * resized only if setTextSpInSize accepts the new size.
	 */
	private void scaleMl(float dSpan){
		if(curMl == null){
			return;
		}
		
		if(curMl.getmEditText() == null){
			return;
		}
		
		int sp = curMl.getTextSpInSize();
		float scaleFactor = dSpan/250;
		float maxV = 1 + scaleFactor;
		int newSp = (int)(sp * maxV);
		if(sp == newSp){
			if(scaleFactor > 0){
				newSp += 2;
			}else if(scaleFactor < 0){
				newSp -= 2;
			}
		}
		
		boolean isOK = curMl.setTextSpInSize(newSp);
		
		String label = curMl.getmEditText().getText().toString();//获取编辑控件的字符串 
		
		// Empty text gets a placeholder of 6.9 by 1.65 font heights. The margins shift by half the
		// size change so the box stays centred; for example, a width growth of 20 px moves
		// leftMargin 10 px left.
		if((label == null || label.equals("")) && isOK){//识别空文本
			int width = getWidth();
			int height = getHeight();
			
			int px = DisplayUtil.sp2px(mContext, newSp);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)curMl.getLayoutParams();
			int ow = layoutParams.width;
			int oh = layoutParams.height;
			layoutParams.width = (int) (px * 6.9);// 留一部分冗余
			layoutParams.height = (int) (px * 1.65);
			
			int dw = layoutParams.width - ow;
			int dh = layoutParams.height - oh;
			
			layoutParams.leftMargin = layoutParams.leftMargin - dw / 2;
			layoutParams.rightMargin = width - layoutParams.leftMargin - layoutParams.width;
			
			layoutParams.topMargin = layoutParams.topMargin - dh / 2;
			layoutParams.bottomMargin = height - layoutParams.topMargin - layoutParams.height;
			
			curMl.setLayoutParams(layoutParams);
		}else{ 
			
			/**当有字符串时**/
			if(label != null &&!label.equals("") && isOK && newSp > 0){ //当有文本时，根据文字的进行改变其宽度跟高度
				// Measures lines the same way as afterTextChanged, but re-centres the box around
				// its old centre instead of anchoring it to the bottom.
				String content = ""; 
				int maxL = 1; //最大行数
				float maxW = 0; //开始宽为0

				for (int i=0; i<label.length(); i++) {
					char mch = label.charAt(i);

					if('\n' == mch){ // 表示回车 
						maxL += 1;
						
						float tw = curMl.getmEditText().getPaint().measureText(content);
						if(tw > maxW){
							maxW = tw;
						}
						content = "";
					}else{
						content += mch;
					}
					
				}
				
				if(content != ""){
					float tw = curMl.getmEditText().getPaint().measureText(content);
					if(tw > maxW){
						maxW = tw;
					}
				}
			
				int width = getWidth();
				int height = getHeight();
				
				int px = DisplayUtil.sp2px(mContext, newSp);
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)curMl.getLayoutParams();
				
				int ow = layoutParams.width;
				int oh = layoutParams.height;
				
				layoutParams.width = (int) (maxW + px * 0.95);// 留一部分冗余
				
				if(maxL <= 1){
					layoutParams.height = (int) ((px + 10) * (maxL + 0.65 ));
				}else{
					layoutParams.height = (int) (px * 1.3 * (maxL + 0.65));
				}
				
				
				int dw = layoutParams.width - ow;
				int dh = layoutParams.height - oh;
				
				layoutParams.leftMargin = layoutParams.leftMargin - dw/2;
				layoutParams.rightMargin = width - layoutParams.leftMargin - layoutParams.width;
				
				layoutParams.topMargin = layoutParams.topMargin - dh/2;
				layoutParams.bottomMargin = height - layoutParams.topMargin - layoutParams.height;
				
				curMl.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Each constructor runs init, so the list and the gesture detector exist before any box is
	 * added.
	 */
	public VideoDragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,this);
	}

	public VideoDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,this);
	}

	public VideoDragView(Context context) {
		super(context);
		init(context,this);
	}

	/**
	 * Creates the box list and the scale detector; all lookups and touch handling depend on these.
	 */
	private void init(Context context, VideoDragView ctl) {
		mContext = context;
		mMoveLayoutList = new ArrayList<VideoMoveLayout>();
		mScaleGestureDetector = new ScaleGestureDetector(mContext,new ScaleGestureListener());
	}
	
	/**
	 * On every draw, pushes this view's current size and the delete-area size into each child, so
	 * children work with up-to-date bounds.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//获取当前视图的宽度
		mSelfViewWidth = getWidth();
		//获取当前视图的高度
		mSelfViewHeight = getHeight();
	
		if(mMoveLayoutList != null) {
			int list_size = mMoveLayoutList.size();
			
			for(int i=0; i<list_size; i++) {
				//注入视图宽度
				mMoveLayoutList.get(i).setViewWidthHeight(mSelfViewWidth,mSelfViewHeight);
				mMoveLayoutList.get(i).setDeleteWidthHeight(DELETE_AREA_WIDTH,DELETE_AREA_HEIGHT);
			}
		}
	}

	
	/**
	 * Host callbacks: PNG regeneration, the shown video rectangle, mosaic filter creation,
	 * position refresh, showing or hiding the second-level text and mosaic editors, the show-time
	 * check, and a refresh after a PNG is written.
	 */
	public interface OnVideoDragViewCB{
		void genPngByIndex(int i);
		VideoShowRect getVideoShowRect();
		void genMosaicFilter(int index, int viewType, int left, int top, int width, int height);
		void freshCurPos(int index, int viewType, int left, int top, int width, int height);
		void showTextEditSecondFromVideoDrag(boolean flag, int id);
		void showMosaicEditSecondFromVideoDrag(boolean flag, int id);
		boolean isInShowTime(int id);
		void freshPB();
	}
	
	/**
	 * Delegates to the host callback, which must already be set.
	 */
	@Override
	public VideoShowRect getVideoShowRect(){
		return mCb.getVideoShowRect();
	}

	/**
	 * Passes pixel bounds reported by a child straight to the host when one is set.
	 */
	@Override
	public void freshCurPos(int index, int viewType, int left, int top, int width, int height) {
		if(mCb != null){
			mCb.freshCurPos(index, viewType, left, top, width, height);
		}
	}
	
	public void setVideoDragViewCb(OnVideoDragViewCB cb){
		mCb = cb;
	}
	
	/**
	 * Applies to every text box with this index, since there is no break. It neither resizes the
	 * box nor regenerates the PNG.
	 */
	public void setTextSpSize(int identity, int sp){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			//查找标记
			if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				if(mMl.getIndex() == identity){
					mMl.setTextSpInSize(sp);
				}
			}
		}
	}
	
	/**
	 * Like setTextSpSize, it updates every text box with this index.
	 */
	public void setTextStr(int identity, String content){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			//查找标记
			if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				if(mMl.getIndex() == identity){
					mMl.setTextContent(content);
				}
			}
		}
	}
	
	/**
	 * @param child View 需要添加的视图
	 * @param left int 左边坐标(pixel)
	 * @param top int 顶边坐标(pixel)
	 * @param right int 右边坐标(pixel)
	 * @param bottom int 底边坐标(pixel)
	 * @param id int 视图的index
	 * @param addType int 视图类型
	 */ 
	public void addDragView(View child, int left, int top, int right, int bottom, boolean isChangeSize, 
			boolean isMtext, int id, int addType){
		// Uses the current default minimum width and height.
		addDragView(child, left, top, right, bottom, isChangeSize, isMtext, 
				mMinWidth, mMinHeight,id,addType);
	}
	
//	＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ 区域裁剪处理 start＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public void showCutRect(boolean flag){
		// Area-cut mode expects exactly one box in the list; with any other count, the call
		// changes nothing.
		if(flag){
			if(mMoveLayoutList != null && mMoveLayoutList.size() == 1){
				mMoveLayoutList.get(0).setVisibility(VISIBLE);
			}
		}else{
			if(mMoveLayoutList != null && mMoveLayoutList.size() == 1){
				mMoveLayoutList.get(0).setVisibility(INVISIBLE);
			}
		}
	}
	
	/**获取区域信息*/
	public AreaRectData getRectData(){
		// Returns null unless exactly one box exists.
		if(mMoveLayoutList == null || mMoveLayoutList.size() != 1){
			return null;
		}
		
		VideoMoveLayout videoMoveLayout = mMoveLayoutList.get(0);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoMoveLayout.getLayoutParams();
		
		int left = layoutParams.leftMargin;
		int top = layoutParams.topMargin;
		// The third and fourth values passed to AreaRectData are the box width and height taken
		// from the layout params, not edge coordinates.
		int right = layoutParams.width;
		int bottom = layoutParams.height;
		
		// 类型见 VIDEO_VIEW_TYPE_* 常量
		int cutType = videoMoveLayout.getViewType();

		return new AreaRectData(left, top, right, bottom, cutType);
	}
	
	/**修改裁剪区域的视图区域*/
	public void changeAreaCutType(int left, int top, int right, int bottom, int cutType){
		if(mMoveLayoutList == null || mMoveLayoutList.size() != 1){
			return;
		}
		VideoMoveLayout videoMoveLayout = mMoveLayoutList.get(0);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoMoveLayout.getLayoutParams();
		
		// Here right and bottom are edge coordinates, so width = right - left; for example, left
		// 100 and right 500 give width 400. The values from getRectData carry width and height in
		// those positions instead.
		layoutParams.setMargins(left, top, 0, 0);
		layoutParams.width = right - left;
		layoutParams.height = bottom - top;
		
		videoMoveLayout.setLayoutParams(layoutParams);
		videoMoveLayout.setViewType(cutType);
		
		Log.i(TAG, String.format("changeAreaCutType is " + left + "," + top + "," + right + "," + bottom + "," + cutType));
	}
	
//	＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ 添加View ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public void addDragView(View child, int left, int top, int right, int bottom, boolean isChangeSize, 
			boolean isMtext, int minWidth, int minHeight, int id, int addType){
		
		// Creates the box frame and applies the minimum sizes to it as well, so later resizing
		// inside the box can respect them.
		VideoMoveLayout ml = new VideoMoveLayout(mContext);
		ml.setClickable(true);
		ml.setMinHeight(minHeight);
		ml.setMinWidth(minWidth);
		
		
		int width = right - left;
		int height = bottom - top;
		
		// Enlarges undersized requests; for example, right - left = 100 with a minimum of 180
		// gives width 180.
		if(width < minWidth){
			width = minWidth;
		}
		
		if(height < minHeight){
			height = minHeight;
		}
		
		// Uses this view's current height; before layout that is 0, so the margin comes out
		// negative.
		int bottomMargin = getHeight() - (top + height);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
		
		params.setMargins(left, top, 0, 0);
		
		params.bottomMargin = bottomMargin;
		
		ml.setLayoutParams(params);
	

		ml.setMCB(this);

		// The supplied child fills the add_your_view_here container of the inflated frame; the
		// divider lines and round handle found here are shown only for cut boxes.
		View view = LayoutInflater.from(mContext).inflate(R.layout.video_drag_sub_view, null);
		LinearLayout updown_group = (LinearLayout) view.findViewById(R.id.add_your_view_here);
		updown_group.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		LinearLayout divider_vertical_bg = (LinearLayout) view.findViewById(R.id.divider_vertical_bg);
		LinearLayout divider_horizonal_bg = (LinearLayout) view.findViewById(R.id.divider_horizonal_bg);
		ImageView content_round = (ImageView) view.findViewById(R.id.content_round);
		
		EditText tv = null;
	
		if(isMtext){
			LinearLayout bkg = (LinearLayout) view.findViewById(R.id.change_bg);
			bkg.setBackgroundResource(R.drawable.corners_bg2);
		}
		
		ml.addView(view);
		ml.setFixedSize(isChangeSize);
		ml.setOnDeleteMoveLayout(this);
		// Identity is the internal counter, used for deletion; index is the caller's id, used by
		// every other lookup.
		ml.setIdentity(mLocalIdentity++);
		ml.setViewType(addType);
		ml.setIndex(id);
		// The box is attached and listed before the type-specific setup, so the mosaic callback
		// below runs with the box already registered.
		addView(ml);

		mMoveLayoutList.add(ml);
	
		
		if(addType == VIDEO_VIEW_TYPE_TEXT){
			if(child != null){
				// The first descendant of the child is taken as the edit text and cast to
				// XEditText, so the child layout must start with one. It is wired for text
				// callbacks, focused, and the soft keyboard is requested for it.
				List<View> views = getAllChildViews(child);
				
				if(views != null && views.size() > 0){
					tv = (EditText)views.get(0);//编辑的文本框
					
					XEditText xtv = (XEditText)tv;
					xtv.setTextId(id);
					xtv.setXEidtChangeCallBack(this);
					xtv.setFocusable(true);
					xtv.setFocusableInTouchMode(true);
					xtv.requestFocus();
					xtv.setOnXTextChangeListener(this);
		            InputMethodManager imm = (InputMethodManager) xtv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.showSoftInput(xtv, 0);
		            
		            ml.setTextView(xtv);
				}
			}	
		}else if(addType >= VIDEO_VIEW_TYPE_CUT){
			if(divider_vertical_bg != null && divider_vertical_bg.getChildCount() == 1){
				View vLineDivider = divider_vertical_bg.getChildAt(0);
				if(vLineDivider != null){
					vLineDivider.setVisibility(VISIBLE);
				}
			}
			
			if(divider_horizonal_bg != null && divider_horizonal_bg.getChildCount() == 1){
				View hLineDivider = divider_horizonal_bg.getChildAt(0);
				if(hLineDivider != null){
					hLineDivider.setVisibility(VISIBLE);
				}
			}
			
			if(content_round != null){
				content_round.setVisibility(VISIBLE);
			}
		}else if(addType == VIDEO_VIEW_TYPE_MOASIC){
			//马赛克滤镜的生成
			mCb.genMosaicFilter(id, addType, left, top, width, height);
		}
	}

	
	/**
	 * Hides and disables the mosaic box but keeps it in the list and in the view tree, so index
	 * lookups still find it.
	 */
	public void deleteMosaicById(int id){
		for(VideoMoveLayout mv : mMoveLayoutList){
			if(mv.getIndex() == id){
				if(mv.getViewType() == VIDEO_VIEW_TYPE_MOASIC){
					mv.showMosaicRect(false);
					mv.setCurStatus(0);
					mv.setEnabled(false);
					mv.setClickable(false);
					mv.setFocusable(false);
					mv.setVisibility(INVISIBLE);
					break;
				}
			}
		}
	}	
	
	/**
	 * Removes the text box from the list, which is what getTextList and getTextNum count, but does
	 * not call removeView, so it stays an invisible, disabled child.
	 */
	public void deleteTextById(int id){
		VideoMoveLayout rmMl = null;
		
		for(VideoMoveLayout mv : mMoveLayoutList){
			if(mv.getIndex() == id){
				if(mv.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					rmMl = mv;
					mv.setEnabled(false);
					mv.setClickable(false);
					mv.setFocusable(false);
					mv.setVisibility(INVISIBLE);
					break;
				}
			}
		}
		
		if(rmMl != null){
			mMoveLayoutList.remove(rmMl);
		}
		
	}
	
	/**
	 * Clears the selection frame and status on every box, whatever its type.
	 */
	public void hideAllRect(){
		for(VideoMoveLayout mv : mMoveLayoutList){
			mv.showMosaicRect(false);
			mv.setCurStatus(0);
		}
	}

	public void showMosaicStatus(boolean curStatus, int id){
		for(VideoMoveLayout mv : mMoveLayoutList){
			if(mv.getIndex() == id){
				if(mv.getViewType() == VIDEO_VIEW_TYPE_MOASIC){
					// The status follows the flag: 1 when the frame is shown, 0 when it is hidden.
					mv.showMosaicRect(curStatus);
					if(curStatus){
						mv.setCurStatus(1);
					}else{
						mv.setCurStatus(0);
					}
					break;
				}
			}
		}
	}
	
	public void showTextStatus(boolean curStatus, boolean ret2Play, int id){
		 // Acts on the first box with this index, whatever its type.
		 for(VideoMoveLayout mv : mMoveLayoutList){
			 if(mv.getIndex() == id){
				 mv.showTextStatus(curStatus, ret2Play);
				 break;
			 }
		 }
	}
	
	public List<Integer> getTextList(){
		List<Integer> fL = new ArrayList<Integer>();
		// Returns text box indices in creation order.
		for(VideoMoveLayout mv : mMoveLayoutList){
			if(mv.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				fL.add(mv.getIndex());
			}
		}
		return fL;
	}
	
	public int getTextNum(){
		int n = 0;
		for(VideoMoveLayout mv : mMoveLayoutList){
			if(mv.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				n++;
			}
		}
		return n;
	}

	/**
	 * getCurMl reads this status, so a value of 1 or more makes the box the touch target.
	 */
	public void setXeditStatus(int identity, int status){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						mMl.getmEditText().setCurStatus(status);
						break;
					}
				}
			}
		}
	}
	
		
	
	/**
	 * Resets every text and mosaic selection and hides the keyboard for each text box, so getCurMl
	 * returns null until a box is selected again.
	 */
	public void hideAllEdits(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		for(VideoMoveLayout mv : mMoveLayoutList){
			//查找标记
			if(mv.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				if(mv.getmEditText() != null){
					mv.getmEditText().setCurStatus(0);
					mv.showTextRect(false);
					if(imm != null){
						imm.hideSoftInputFromWindow(mv.getmEditText().getWindowToken(),0);
					}
				}
			}else if(mv.getViewType() == VIDEO_VIEW_TYPE_MOASIC){
				mv.setCurStatus(0);
				mv.showTextRect(false);
			}
		}
	}
	public void setFontType(int fontOutIndex, int identity){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			// Logs every box it visits, not only the matching one.
			Log.d(TAG, "setFontType : = " + fontOutIndex + "," + mMl.getViewType() + "," + mMl.getIndex());
			if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				if(mMl.getmEditText() != null){
					if(mMl.getIndex() == identity){
						mMl.getmEditText().setTextFont(fontOutIndex);
						//重新生成png图片
						genPngFromEditText(identity);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The colour index is applied and the PNG is regenerated only for the first matching text box.
	 */
	public void setColorType(int index, int identity){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				if(mMl.getmEditText() != null){
					if(mMl.getIndex() == identity){
						mMl.getmEditText().setTextColorOut(index);
						
						//重新生成png图片
						genPngFromEditText(identity);
						break;
					}
				}
			}
			
		}
	}
	
	
	public void setWmColor(int intColor, int identity){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
				if(mMl.getmEditText() != null){
					if(mMl.getIndex() == identity){
						mMl.getmEditText().setTextColorCore(intColor);
						//重新生成png图片
						genPngFromEditText(identity);
						// Returns after the first match, which has the same effect as the break in
						// setColorType.
						return;
					}
				}
			}
			
		}
	}	
	
	public int getWmTextColor(int identity){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						return mMl.getmEditText().getTextColorCore();
					}
				}
			}
		}
		
		// Returns 1 when no text box with this index exists.
		return 1;
	}
	
	
	/**
	 * Reports the mosaic box's laid-out pixel bounds, not fractions, to the host.
	 */
	public void freshMosaicStatus(int id){
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == id){
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_MOASIC){
					freshCurPos(id, VIDEO_VIEW_TYPE_MOASIC, mMl.getLeft(), mMl.getTop(), mMl.getWidth(), mMl.getHeight());
					break;
				}
			}
		}
	}
	
	public void closeImm(int identity){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for every text box with this index; there is no break.
		for (VideoMoveLayout mMl : mMoveLayoutList) {
			if(mMl.getIndex() == identity){
				//查找标记
				if(mMl.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mMl.getmEditText() != null){
						if(imm != null){
							imm.hideSoftInputFromWindow(mMl.getmEditText().getWindowToken(),0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Touch forwarded from a child. It is routed like onTouchEvent, but without movement tracking
	 * or tap-to-deselect.
	 */
	@Override
	public void onTouch(MotionEvent event, int id) {
		switch(event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			curMl = getCurMl();
			if(curMl != null){
				curMl.onTouchEvent(event);
			}
			
			canMove = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:					
			Log.d(TAG, "onTouch ACTION_POINTER_DOWN : =");
			beDoubleClicked = true;
			// A second finger clears canMove until ACTION_UP, so after one of two fingers lifts,
			// moves stay ignored instead of resuming a drag mid-gesture.
			canMove = false;
			mScaleGestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d(TAG, "onTouch ACTION_POINTER_UP : =");
			beDoubleClicked = false;
			mScaleGestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			if(curMl != null){
				curMl.onTouchEvent(event);
			}
			curMl = null;
			canMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if(beDoubleClicked == false){
				if(curMl != null && canMove){
					curMl.onTouchEvent(event);
				}
			}else{
				mScaleGestureDetector.onTouchEvent(event);
			}
			
			break;
		
		}
	}
	
	/**
	 * canMove blocks drags after multi-touch; hasMove records whether the current gesture moved,
	 * which separates a tap from a drag.
	 */
	private boolean canMove = true;
	private boolean hasMove = false;
	
	/**
	 * Tracks whether the gesture moved. A gesture that ends without moving counts as a tap on
	 * empty space: it deselects all boxes and closes both second-level editors.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			hasMove = false;
			curMl = getCurMl();
			
	
			if(curMl != null){
				curMl.onTouchEvent(event);
			}
			
			/**
			 * 记录按下时的屏幕坐标
			 */
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			beDoubleClicked = true;
			canMove = false;
			mScaleGestureDetector.onTouchEvent(event);

			break;
		case MotionEvent.ACTION_POINTER_UP:
			beDoubleClicked = false;
			mScaleGestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			if(curMl != null){
				curMl.onTouchEvent(event);
			}
			curMl = null;
			canMove = true;
			
			if(hasMove == false){
				hideAllEdits();
				if(mCb != null){
					mCb.showTextEditSecondFromVideoDrag(false, -1);
					mCb.showMosaicEditSecondFromVideoDrag(false, -1);
				}
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			int xMove = (int) event.getRawX();
			int yMove = (int) event.getRawY();
			/**
			 * 获取手指移动的距离
			 */
			int offetX = xMove - lastX;
			int offetY = yMove - lastY;
			/**
			 * 手指当前位置再次被记录
			 */
			lastX = xMove;
			lastY = yMove;
			
			// Any single step larger than 2 px on either axis marks the gesture as a move; slower
			// drifts made of 1-2 px steps still count as a tap.
			if(offetX > 2 || offetX < -2 || offetY > 2 || offetY < -2){
				hasMove = true;
			}
			
			if(beDoubleClicked == false){
				if(curMl != null && canMove){
					curMl.onTouchEvent(event);
				}
			}else{
				mScaleGestureDetector.onTouchEvent(event);
			}
			break;
		}
		// Always returns true, so this view keeps receiving the rest of the gesture after
		// ACTION_DOWN.
		super.onTouchEvent(event);
		return true;
	}
	

	

	
	/**
	 * Inflates the layout without a parent and delegates; tag becomes the box index.
	 */
	public void addDragView(int layoutId, int left, int top, int right, int bottom, boolean isChangeSize, boolean isMtext, int tag, int addType){
		View child = LayoutInflater.from(mContext).inflate(layoutId, null);
		
		addDragView(child, left, top, right, bottom, isChangeSize, isMtext, tag, addType);
	}

	/**
	 * Removes from the view tree every box with this identity but leaves them in the list, so
	 * index-based methods still see them.
	 */
	@Override
	public void onDeleteMoveLayout(int identity) {
		int list_size = mMoveLayoutList.size();
		for(int i=0; i<list_size; i++) {
			if(mMoveLayoutList.get(i).getIdentity() == identity) {
				removeView(mMoveLayoutList.get(i));
			}
		}
	}
	
	/**
	 * Depth-first pre-order list of all descendants. The view itself is not included, and a
	 * non-ViewGroup gives an empty list.
	 */
	private List<View> getAllChildViews(View view){
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup){
            ViewGroup vp = (ViewGroup) view;

            for (int i = 0; i < vp.getChildCount(); i++){
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }
	
	/**
	 * 将指定视图的当前时间前进50并返回
	 */
	public long getCurTime(int id){
		//参数校验
		if(id <= 0){
			return 0;
		}
		
		//重置时间
		long curTime = 0;
		
		// Advances the stored time of the first box with this index by 50 and returns it; for
		// example, 1200 becomes 1250. Returns 0 for id 0 or below, or when no box matches. The
		// clamp only triggers when the stored time was below -50.
		for (VideoMoveLayout videoMoveLayout : mMoveLayoutList) {
			if(videoMoveLayout.getIndex() == id){
				//获取数据
				curTime = videoMoveLayout.getCurTime();
				curTime += 50;
				if(curTime < 0){
					//为负时归零
					curTime = 0;
				}
				//设置当前的时刻
				videoMoveLayout.setCurTime(curTime);
				break;
			}
		}
		return curTime;
	}
	
	/**
	 * 设置视图的当前播放时间
	 */
	public void setCurTime(int id, long curTime){
		//参数校验
		if(id <= 0 || curTime < 0){
			return ;
		}
		Log.d(TAG, "setCurTime : = " + curTime + "," + id);
		// Sets the time on every box with this index; negative times and ids of 0 or below are
		// ignored.
		for (VideoMoveLayout videoMoveLayout : mMoveLayoutList) {
			if(videoMoveLayout.getIndex() == id){
				videoMoveLayout.setCurTime(curTime);
				Log.d(TAG, "setCurTime : = " + curTime );
			}
		}
	}

	/**
	 * Selecting a mosaic takes effect only if the host says it is inside its show time. It then
	 * opens the mosaic editor and deselects every other mosaic and all text boxes; the text branch
	 * expects each text box to have its edit text. Deselecting clears only the matching mosaic.
	 */
	@Override
	public void mosaicStatusChanged(int curStatus, int id) {
		if(mCb == null){
			return;
		}
		if(curStatus >= 1){
			boolean isOK = mCb.isInShowTime(id);
			Log.d(TAG, "mosaicStatusChanged : = " + isOK );
			if(isOK == false){
				return;
			}
			Log.d(TAG, "mosaicStatusChanged : = " + curStatus + "," + id );
			mCb.showMosaicEditSecondFromVideoDrag(true, id);
			
			for(VideoMoveLayout mv : mMoveLayoutList){
				if(mv.getViewType() == VIDEO_VIEW_TYPE_MOASIC){
					if(mv.getIndex() == id){
						mv.showMosaicRect(true);
					}else{
						mv.showMosaicRect(false);
						mv.setCurStatus(0);
					}
				}else if(mv.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					mv.showTextRect(false);
					mv.getmEditText().setCurStatus(0);
				}
			}
		}else{
			mCb.showMosaicEditSecondFromVideoDrag(false, id);
			
			for(VideoMoveLayout mv : mMoveLayoutList){
				if(mv.getViewType() == VIDEO_VIEW_TYPE_MOASIC){
					if(mv.getIndex() == id){
						mv.showMosaicRect(false);
						mv.setCurStatus(0);
						break;
					}
				}
			}
		}
	}

	/**
	 * Mirror of mosaicStatusChanged for text boxes: a selection inside the show time opens the
	 * text editor, highlights this box and deselects other text boxes and all mosaics. A
	 * deselection hides only this box's frame.
	 */
	@Override
	public void statusChanged(int curStatus, int id) {
		if(mCb == null){
			return;
		}
	
		
		if(curStatus >= 1){
			boolean isOK = mCb.isInShowTime(id);
			Log.d(TAG, "statusChanged : = " + curStatus + "," + isOK );
			if(isOK == false){
				return;
			}
			mCb.showTextEditSecondFromVideoDrag(true, id);
			
			for(VideoMoveLayout mv : mMoveLayoutList){
				if(mv.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mv.getIndex() == id){
						mv.showTextRect(true);
					}else{
						if(mv.getmEditText() != null){
							mv.showTextRect(false);
							mv.getmEditText().setCurStatus(0);
						}
					}
				}else if(mv.getViewType() == VIDEO_VIEW_TYPE_MOASIC){
					mv.showMosaicRect(false);
					mv.setCurStatus(0);
				}
			}
		}else{
			mCb.showTextEditSecondFromVideoDrag(false, id);
			
			for(VideoMoveLayout mv : mMoveLayoutList){
				if(mv.getViewType() == VIDEO_VIEW_TYPE_TEXT){
					if(mv.getIndex() == id){
						mv.showTextRect(false);
						mv.setCurStatus(0);
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Regeneration is delegated to the host callback; nothing happens while no callback is set.
	 */
	public void genPngFromEditText(int identity){
		if(mCb != null){
			mCb.genPngByIndex(identity);
		}
	}
	
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count,
			int identity, int sp) {

	}
}
