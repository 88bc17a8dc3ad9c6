/*
 * Builds a home screen of tool tiles and sends each tap to a screen for one media task. The
 * factory loads native media libraries. onCreateView inflates the layout and attaches one click
 * listener per tile, and onResume clears the shared tap guard and shows a terms dialog the first
 * time. Every listener shares one flag, mClickPressed, guarded by mClickLock, so only the first
 * tap launches anything until the fragment resumes again. Four watermark tiles check the login
 * status first, and when the user is logged out they can ask the host to switch pages through
 * fragmentChangeInterface.
 */
package com.media.watermarker.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.media.watermarker.R;
import com.media.watermarker.activity.AddVwmActivity;
import com.media.watermarker.activity.AreaCutActivity;
import com.media.watermarker.activity.ChangeBgMusicActivity;
import com.media.watermarker.activity.ChangePageActivity;
import com.media.watermarker.activity.HelpActivity;
import com.media.watermarker.activity.PrivateRuleActivity;
import com.media.watermarker.activity.RemoveLinkwmActivity;
import com.media.watermarker.activity.RemoveLocalPwmActivity;
import com.media.watermarker.activity.RemoveLocalVwmActivity;
import com.media.watermarker.activity.SpeedChangeActivity;
import com.media.watermarker.activity.TimeCutActivity;
import com.media.watermarker.activity.VideoCompressActivity;
import com.media.watermarker.activity.VideoRotateActivity;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.utils.MarketGoods;
import com.media.watermarker.utils.UserLoginInfoProc;
import com.zensaren.nativeport.DSMediaNativeHandler;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.media.watermarker.utils.SharedPreferencesHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.player.NativeLibraryLoader;

/**
 * Fragment holding the tool tiles. Create it with newInstance. A host that wants the login prompts
 * to switch pages must call setfraInterface before the user taps a gated tile.
 */
public class FrontFragment extends Fragment {
    public final static String LOG_TAG = "xpro";

	private static final String ARG_SHOW_TEXT = "text";

    /**
     * The help tile and the link-removal tile both use this request code, so a result handler
     * cannot tell those two screens apart by code alone.
     */
    private static final int REQUEST_CODE_RMLINKWATERMARKER = 10;
    /**
     * Every picker launch passes this code, whatever target activity the picker is given, so all
     * picker-based tools return under the same code.
     */
    private static final int REQUEST_CODE_RMLOCALVIDEOWATERMARKER = 11;

	private String mContentText;
    
    private Context mContext;
    
    private FrameLayout mBannerContainer;
    
    private RelativeLayout removeLinkll = null;
    private RelativeLayout removeVideoll = null;
    private RelativeLayout removePicll = null;
    private RelativeLayout addWaterMarkll = null;
    private RelativeLayout timeCutrl = null;
    private RelativeLayout areaCutrl = null;
    private RelativeLayout speedCtrlrl = null;
    private RelativeLayout rotateVideorl = null;
    private RelativeLayout compressVideorl = null;
    private RelativeLayout changePagerl = null;
    private RelativeLayout changeBgMusic = null;
    private RelativeLayout giveGoodrl = null;
    private ImageView imgIntro = null;

    /**
     * Makes the read-then-set of mClickPressed one step in every listener. Each listener locks,
     * checks the flag, sets it, launches and unlocks, in that order.
     */
    private Lock mClickLock = new ReentrantLock();

    /**
     * Becomes true once a tap has launched something, and later taps on any tile are ignored.
     * onResume is the only place that sets it back to false, which stops a fast double tap from
     * launching twice.
     */
    private boolean mClickPressed = false;

    /**
     * Host callback, used only by the login prompts. It stays null until setfraInterface is
     * called. The prompts check for null, so without a host the confirm button does nothing
     * further.
     */
    private fragmentChangeInterface mFragmentChangeInterface = null;

    public void setfraInterface(fragmentChangeInterface fra) {
        mFragmentChangeInterface = fra;
    }

    /**
     * Stores the text in the arguments bundle under ARG_SHOW_TEXT so it survives recreation. It
     * then loads the native libraries and calls the native handler's registration before
     * returning. Both run on every call to this factory, not once per process.
     */
    public static FrontFragment newInstance(String text) {
		FrontFragment fragment = new FrontFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SHOW_TEXT, text);
		fragment.setArguments(args);

        //init native libraries
        NativeLibraryLoader.load();
        // Runs after NativeLibraryLoader.load(), so the loader has already run when the handler's
        // registration is called.
        DSMediaNativeHandler.avRegisterAll();

        return fragment;
	}

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 * Use newInstance to get an instance with its arguments set.
	 */
	public FrontFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onResume() {
        super.onResume();
        
        // Coming back from any screen this fragment launched resumes it, so clearing the flag here
        // makes the tiles usable again. If a launched screen never leaves the foreground, the
        // tiles stay blocked until it does.
        mClickPressed = false;
        
        SharedPreferencesHelper sharedPreferencesHelper =
                new SharedPreferencesHelper(getContext(), CommonData.sharedPreferXml);
        // The helper returns the stored value as an object, so the code turns it into text and
        // parses it as an int. The default 0 means the dialog has not been shown yet. A stored
        // value that is not a whole number would throw NumberFormatException here.
        int privacyShow = Integer.parseInt(String.valueOf(sharedPreferencesHelper.getSharedPreference("privacyShow",0)));
        if (privacyShow == 0) {
            // Shows the terms and privacy confirmation with two buttons. The listener below acts
            // only on the second button, which opens the rules screen. The confirm button has no
            // branch, so pressing it does nothing beyond the dialog's own handling.
            SYSDiaLogUtils.showConfirmDialog(getActivity(), false,
                    SYSDiaLogUtils.SYSConfirmType.Tip,
                    "用户协议及隐私政策",
                    "根据中华人民共和国最新的法律，向您提示水印清的用户协议和隐私条款，请您认真阅读并理解相关条款。点击\"知道了\",表示您已认真阅读并充分理解《用户协议》和《隐私条款》",
                    "知道了",
                    "查看",
                    false, false, new SYSDiaLogUtils.ConfirmDialogListener() {
                        @Override
                        public void onClickButton(boolean bCancelButton, boolean bConfirmButton) {
                            // bCancelButton is true for the second, view-the-terms button. That is
                            // the only case that starts another screen.
                            if (bCancelButton) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getActivity(), PrivateRuleActivity.class);
                                        // Request code 20 appears only here, apart from the tile
                                        // codes 10 and 11. A result from the rules screen can
                                        // therefore be told apart.
                                        startActivityForResult(intent, 20);
                                    }
                                }.start();
                            }
                        }
                    });

            // This write runs right after the dialog is requested, not inside its listener. So the
            // value becomes 1 whichever button is pressed, or even if the dialog is dismissed, and
            // the dialog appears only on the first resume that reads 0.
            sharedPreferencesHelper.put("privacyShow",1);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_front, container,
				false);
		
        //help button
        imgIntro = (ImageView)rootView.findViewById(R.id.img_intro);
        // Help tile. It has no login gate but still goes through the shared tap guard, and it
        // reuses request code 10 from the link-removal tool.
        imgIntro.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               mClickLock.lock();
               if(!mClickPressed) {
                   mClickPressed = true;
                   Intent intent = new Intent(getActivity(), HelpActivity.class);
                   startActivityForResult(intent, REQUEST_CODE_RMLINKWATERMARKER);
               }
               mClickLock.unlock();
           }
        });
        
        removeLinkll = (RelativeLayout)rootView.findViewById(R.id.btm_online_without_watermarker);
        removeLinkll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A login status of zero or less counts as logged out. The check runs before the
                // tap guard, so a refused tap leaves mClickPressed false and the other tiles still
                // respond.
                if (UserLoginInfoProc.getUserLoginInfo(FrontFragment.this.getActivity()).getLoginStatus() <= 0) {
                    SYSDiaLogUtils.showConfirmDialog1(FrontFragment.this.getActivity(),
                            false,
                            SYSDiaLogUtils.SYSConfirmType.Tip,
                            "",
                            "请先登录",
                            new SYSDiaLogUtils.ConfirmDialogListener() {
                                @Override
                                public void onClickButton(boolean bCancelButton, boolean bConfirmButton) {
                                    // Only a confirm without cancel moves the host to page 2.
                                    // Cancelling leaves the user on this page with nothing
                                    // launched.
                                    if (!bCancelButton && bConfirmButton) {
                                        if (mFragmentChangeInterface != null) {
                                            mFragmentChangeInterface.gotoPage(2);
                                        }
                                        return;
                                    }
                                }
                            });
                    // Returning here means the tool does not launch while the login prompt is
                    // open. The user must tap the tile again after logging in.
                    return;
                }

                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    Intent intent = new Intent(FrontFragment.this.getActivity(), RemoveLinkwmActivity.class);
                    // The link tool is a plain activity launch with no picker, because it starts
                    // without a local file.
                    startActivityForResult(intent, REQUEST_CODE_RMLINKWATERMARKER);
                }
                mClickLock.unlock();
            }
        });
        
        removeVideoll = (RelativeLayout)rootView.findViewById(R.id.btm_video_without_watermarker);
        removeVideoll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Same login gate as the link tile, copied for the local-video tool. A change to
                // the gate has to be made in all four gated listeners.
                if (UserLoginInfoProc.getUserLoginInfo(FrontFragment.this.getActivity()).getLoginStatus() <= 0) {
                    SYSDiaLogUtils.showConfirmDialog1(FrontFragment.this.getActivity(),
                            false,
                            SYSDiaLogUtils.SYSConfirmType.Tip,
                            "",
                            "请先登录",
                            new SYSDiaLogUtils.ConfirmDialogListener() {
                                @Override
                                public void onClickButton(boolean bCancelButton, boolean bConfirmButton) {
                                    if (!bCancelButton && bConfirmButton) {
                                        if (mFragmentChangeInterface != null) {
                                            mFragmentChangeInterface.gotoPage(2);
                                        }
                                        return;
                                    }
                                }
                            });
                    return;
                }

                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;
                    
                    // Opens the picker for exactly one item of any media type, in a 4-column grid
                    // locked to portrait, with Picasso loading the thumbnails. The picker gets
                    // RemoveLocalVwmActivity as its target and request type 0.
                    Matisse.from(FrontFragment.this)
	                    .choose(MimeType.ofAll(), false)
	                    .theme(R.style.Matisse_Dracula)
	                    .countable(false)
	                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
	                    .maxSelectable(1)
	                    .spanCount(4)
	                    .imageEngine(new PicassoEngine())
	                    .Class(RemoveLocalVwmActivity.class)
	                    .requestType(0)
	                    .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                mClickLock.unlock();
            }
        });
        
        removePicll = (RelativeLayout)rootView.findViewById(R.id.btm_pic_without_watermarker);
        removePicll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Same login gate, this time for the local-picture tool.
                if (UserLoginInfoProc.getUserLoginInfo(FrontFragment.this.getActivity()).getLoginStatus() <= 0) {
                    SYSDiaLogUtils.showConfirmDialog1(FrontFragment.this.getActivity(),
                            false,
                            SYSDiaLogUtils.SYSConfirmType.Tip,
                            "",
                            "请先登录",
                            new SYSDiaLogUtils.ConfirmDialogListener() {
                                @Override
                                public void onClickButton(boolean bCancelButton, boolean bConfirmButton) {
                                    if (!bCancelButton && bConfirmButton) {
                                        if (mFragmentChangeInterface != null) {
                                            mFragmentChangeInterface.gotoPage(2);
                                        }
                                        return;
                                    }
                                }
                            });
                    return;
                }

                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    // Picture variant. The picker settings are the same, but the target is
                    // RemoveLocalPwmActivity and the request type is 1. This is the only tile that
                    // passes 1; every other picker tile passes 0.
                    Matisse.from(FrontFragment.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .maxSelectable(1)
                            .spanCount(4)
                            .imageEngine(new PicassoEngine())
                            .Class(RemoveLocalPwmActivity.class)
                            .requestType(1)
                            .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                mClickLock.unlock();
            }
        });
        
        addWaterMarkll = (RelativeLayout)rootView.findViewById(R.id.btm_add_future);
        addWaterMarkll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Add-watermark tool. It is the last of the four tiles behind the login check.
                if (UserLoginInfoProc.getUserLoginInfo(FrontFragment.this.getActivity()).getLoginStatus() <= 0) {
                    SYSDiaLogUtils.showConfirmDialog1(FrontFragment.this.getActivity(),
                            false,
                            SYSDiaLogUtils.SYSConfirmType.Tip,
                            "",
                            "请先登录",
                            new SYSDiaLogUtils.ConfirmDialogListener() {
                                @Override
                                public void onClickButton(boolean bCancelButton, boolean bConfirmButton) {
                                    if (!bCancelButton && bConfirmButton) {
                                        if (mFragmentChangeInterface != null) {
                                            mFragmentChangeInterface.gotoPage(2);
                                        }
                                        return;
                                    }
                                }
                            });
                    return;
                }

                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    // Same picker setup as the video-removal tile. It targets AddVwmActivity with
                    // request type 0 and request code 11.
                    Matisse.from(FrontFragment.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .maxSelectable(1)
                            .spanCount(4)
                            .imageEngine(new PicassoEngine())
                            .Class(AddVwmActivity.class)
                            .requestType(0)
                            .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                mClickLock.unlock();
            }
        });
        
        timeCutrl = (RelativeLayout)rootView.findViewById(R.id.btm_cut_time);
        timeCutrl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // From this tile on, there is no login gate. Each listener only takes the tap
                // guard and opens the picker with its own target activity.
                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;
                    
                    // Picker for the trim tool. Only the Class(...) line differs between these
                    // listeners, so a change to picker options must be repeated in every one of
                    // them.
                    Matisse.from(FrontFragment.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .maxSelectable(1)
                            .spanCount(4)
                            .imageEngine(new PicassoEngine())
                            .Class(TimeCutActivity.class)
                            .requestType(0)
                            .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                mClickLock.unlock();
            }
        });

        areaCutrl = (RelativeLayout)rootView.findViewById(R.id.btm_cut_area);
        areaCutrl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Crop tile. It uses the same guard sequence, so a tap here is ignored if another
                // tile already launched since the last resume.
                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    Matisse.from(FrontFragment.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .maxSelectable(1)
                            .spanCount(4)
                            .imageEngine(new PicassoEngine())
                            .Class(AreaCutActivity.class)
                            .requestType(0)
                            .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                mClickLock.unlock();
            }
        });

        speedCtrlrl = (RelativeLayout)rootView.findViewById(R.id.btm_video_speed_change);
        speedCtrlrl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    // Speed-change tool. It gets the same single-item picker with request type 0.
                    Matisse.from(FrontFragment.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .maxSelectable(1)
                            .spanCount(4)
                            .imageEngine(new PicassoEngine())
                            .Class(SpeedChangeActivity.class)
                            .requestType(0)
                            .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                mClickLock.unlock();
            }
        });

        rotateVideorl = (RelativeLayout)rootView.findViewById(R.id.btm_video_rotate);
        rotateVideorl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    // Rotate tool. Only the target activity differs from the tiles above.
                    Matisse.from(FrontFragment.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .maxSelectable(1)
                            .spanCount(4)
                            .imageEngine(new PicassoEngine())
                            .Class(VideoRotateActivity.class)
                            .requestType(0)
                            .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                mClickLock.unlock();
            }
        });

        compressVideorl = (RelativeLayout)rootView.findViewById(R.id.btm_video_compress);
        compressVideorl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    // Compress tool. It takes the same guard and picker, and its target is
                    // VideoCompressActivity.
                    Matisse.from(FrontFragment.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .maxSelectable(1)
                            .spanCount(4)
                            .imageEngine(new PicassoEngine())
                            .Class(VideoCompressActivity.class)
                            .requestType(0)
                            .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                // The lock is released whether or not the picker was opened, so a tap ignored by
                // the guard still leaves the lock free for the next listener.
                mClickLock.unlock();

            }
        });

        changePagerl = (RelativeLayout)rootView.findViewById(R.id.btm_video_changePageOne);
        changePagerl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    // Page-change tool. The picker targets ChangePageActivity with request type 0.
                    Matisse.from(FrontFragment.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .maxSelectable(1)
                            .spanCount(4)
                            .imageEngine(new PicassoEngine())
                            .Class(ChangePageActivity.class)
                            .requestType(0)
                            .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                mClickLock.unlock();
            }
        });

        changeBgMusic = (RelativeLayout)rootView.findViewById(R.id.btm_change_bgmusic);
        changeBgMusic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    // Background-music tool, the last picker tile. Like the others, it returns
                    // under request code 11.
                    Matisse.from(FrontFragment.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .maxSelectable(1)
                            .spanCount(4)
                            .imageEngine(new PicassoEngine())
                            .Class(ChangeBgMusicActivity.class)
                            .requestType(0)
                            .forResult(REQUEST_CODE_RMLOCALVIDEOWATERMARKER);
                }
                mClickLock.unlock();
            }
        });

        giveGoodrl = (RelativeLayout)rootView.findViewById(R.id.btm_give_good);
        giveGoodrl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Store tile. It is not login-gated and uses the same tap guard as the other
                // tiles.
                mClickLock.lock();
                if(!mClickPressed) {
                    mClickPressed = true;

                    // The store launch runs on a new thread, but the flag is set first on the
                    // click thread. So the tiles stay blocked from this tap until the next
                    // onResume, whatever the thread does.
                    new Thread() {
                        @Override
                        public void run() {
                            MarketGoods.startMarket(FrontFragment.this.getActivity());
                        }
                    }.start();
                }
                mClickLock.unlock();
            }
        });

        // The tile fields keep references to this view's children. If the view is inflated again,
        // each field is replaced and its listener attached again.
        return rootView;
	}
    
    /**
     * Implemented by the host to switch pages. pagerNumber is the target page index, and the only
     * value this fragment passes is 2, from the login prompts.
     */
    public interface fragmentChangeInterface {
        public void gotoPage(int pagerNumber);
    }
}
