/*
 * Turns pasted share-link text into a downloaded mp4 and opens it in VideoPlayerActivity. Text
 * enters two ways: the analyse button reads the edit box, and each resume checks the clipboard and
 * offers new text in a confirm dialog. Both paths first pass the AuthCheck quota gate for
 * CommonData.LINKRM, show a progress dialog, resolve the text with LinkAnalyseBoard.analyseFunc on
 * a worker thread, and then download the result with PRDownloader. The "link_board" preference
 * keeps the last text seen or used, so the same clipboard text is not offered twice. The shared
 * canExit flag stops the back key from finishing the activity while a download runs.
 */
package com.media.watermarker.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.media.watermarker.R;
import com.media.watermarker.analyse.LinkAnalyseBoard;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.utils.AuthCheck;
import com.media.watermarker.utils.FileProcessUtil;
import com.media.watermarker.utils.SharedPreferencesHelper;
import com.media.watermarker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoveLinkwmActivity extends AppCompatActivity {

    public static final String LOG_TAG = "xpro";

    private RelativeLayout rlback=null;
    private ClipboardManager mClipboardManager = null;
    private  ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener = null;

    /**
     * Set false by downLoadVideo before a download starts. It is set back to true by each terminal
     * download callback, by the storage failure path, by the quota-refused clipboard path and by
     * onResume.
     */
    private boolean canExit=true;

    private EditText mEditText = null;
    private Button mAnalyseButton=null;
    private Button mRemoveButton=null;

    /**
     * Opened on the preference file "link_board", whose key "link_board" holds either the last
     * clipboard text or the last input that resolved. checkClipContent compares against this
     * value.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkwm_remove);

        rlback=findViewById(R.id.link_back_rl);
        rlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mEditText=findViewById(R.id.edit_name);

        mRemoveButton=findViewById(R.id.btn_remove_videolink);
        mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick()) {
                    if (mEditText != null) {
                        mEditText.setText("");
                    }
                }
            }
        });
        mAnalyseButton=findViewById(R.id.btn_analyse_videolink);
        mAnalyseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    clickAnalyseBtmPro();
                }
            }
        });

        // onCreate always runs before onResume, so the helper exists when checkClipContent first
        // reads it.
        sharedPreferencesHelper = new SharedPreferencesHelper(this,
                "link_board");
    }

    /**
     * Button-side quota gate. If AuthCheck refuses, a non-cancelable tip dialog says the trial
     * uses are used up, and OK opens VipActivity with request code 20. A use is only recorded
     * later, in gotoVideoPlayerActivity, after a download has finished.
     */
    private void clickAnalyseBtmPro() {
        boolean canSave = AuthCheck.SaveIsAllowed(this, CommonData.LINKRM);
        if(canSave){
            clickAnalyseBtmCore();
        }else{
            SYSDiaLogUtils.showConfirmDialog1(RemoveLinkwmActivity.this,
                    false,
                    SYSDiaLogUtils.SYSConfirmType.Tip,
                    "",
                    "你的试用次数已用完,需要开通会员才能进行此操作",
                    new  SYSDiaLogUtils.ConfirmDialogListener() {
                        @Override
                        public void onClickButton(boolean cancelButton, boolean okButton) {
                            if(!cancelButton && okButton){
                                Intent intent=new Intent(RemoveLinkwmActivity.this, VipActivity.class);
                                startActivityForResult(intent,20);
                            }
                        }
                    });
        }
    }

    /**
     * The progress dialog is shown here on the UI thread, and the resolving then runs on a new
     * thread. Every exit of clickAnalyseButton and every download callback dismisses this dialog.
     */
    private void clickAnalyseBtmCore() {
        SYSDiaLogUtils.showProgressDialog(this,
                SYSDiaLogUtils.SYSDiaLogType.IosType,
                "解析中...",
                false, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d(LOG_TAG, "onCancel ");
                    }
                });

        Thread thread = new Thread(){
            public void run() {
                clickAnalyseButton();
            }
        };
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returns from VipActivity or the player; text already
        // stored in the preference is not offered again.
        checkClipContent();

        // Lets the back key finish the activity again after returning from another screen.
        canExit=true;

        if (mAnalyseButton != null) {
            mAnalyseButton.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While canExit is false during a download, the back key does not call finish here.
        if (keyCode == KeyEvent.KEYCODE_BACK && (canExit)) {
            finish();
        }
        return false;
    }

    private void clickAnalyseButton() {
        if ((mEditText==null)||(mEditText.getText()==null)) { //不存在
            SYSDiaLogUtils.dismissProgress();
            return;
        }

        CharSequence cs = mEditText.getText();

        // too short to be a share link
        if (cs.toString().length() <= 12) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RemoveLinkwmActivity.this, "无法解析该链接地址", Toast.LENGTH_SHORT).show();
                }
            });
            SYSDiaLogUtils.dismissProgress();
            return;
        }

        final String realUrl = LinkAnalyseBoard.analyseFunc(cs.toString());
        if (realUrl==null || realUrl.length()<=6) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RemoveLinkwmActivity.this, "无法解析该链接地址", Toast.LENGTH_SHORT).show();
                }
            });
            SYSDiaLogUtils.dismissProgress();
            return;
        } else {
            // Storing the raw input means that, if the same text is later on the clipboard,
            // checkClipContent will not offer it.
            sharedPreferencesHelper.put("link_board", cs.toString());
            // The download gets its own thread, while the clipboard path downloads on its existing
            // worker thread.
            Thread thread = new Thread(){
                public void run() {
                    downLoadVideo(realUrl);
                }
            };
            thread.start();
            return;
        }
    }

    /**
     * Only the first clipboard item's text is used. The preference and the offer change only when
     * that text is non-null and differs from the stored value. Text of 5 characters or fewer is
     * still stored but never offered, so it will not be checked again. OK in the dialog starts
     * analyseContentPro on a new thread.
     */
    private void checkClipContent() {
        mClipboardManager = (ClipboardManager) this.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboardManager != null) {
            ClipData clipData = mClipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                final ClipData.Item item = clipData.getItemAt(0);
                if (item == null) {
                    return;
                }

                final String content=item.getText()==null ? null : item.getText().toString();

                // When nothing is stored yet the default "" comes back, so any non-null clipboard
                // text counts as new.
                String oldshort=String.valueOf(sharedPreferencesHelper.getSharedPreference(
                        "link_board",""));

                if((content!=null)&&(!content.equals(oldshort))) {
                    Log.d(LOG_TAG, " clipData.getItemCount() content " + content);
                    // Stored before the dialog is shown, so cancelling still marks the text as
                    // seen and the next resume with the same clipboard text shows nothing.
                    sharedPreferencesHelper.put("link_board",content);

                    if(content.length()>5) {
                        final String showContent="粘贴信息:"+content;

                        SYSDiaLogUtils.showConfirmDialog(RemoveLinkwmActivity.this,
                                false,
                                SYSDiaLogUtils.SYSConfirmType.Tip,
                                "",
                                showContent,
                            new  SYSDiaLogUtils.ConfirmDialogListener() {
                                    @Override
                                    public void onClickButton(boolean cancelButton, boolean okButton) {
                                            if(!cancelButton && okButton){
                                                Thread thread = new Thread(){
                                                    public void run() {
                                                        analyseContentPro(content);
                                                    }
                                                };
                                                thread.start();
                                            }
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Called on a worker thread, so the progress dialog and every view change are posted to the UI
     * thread. The pasted text is copied into the edit box in both outcomes. On success,
     * downLoadVideo runs on this same thread.
     */
    private void analyseContentCore(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYSDiaLogUtils.showProgressDialog(RemoveLinkwmActivity.this,
                        SYSDiaLogUtils.SYSDiaLogType.IosType,
                        "解析中...",
                        false, false,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Log.d(LOG_TAG, "onCancel ");
                            }
                        });
            }
        });

        final String realUrl = LinkAnalyseBoard.analyseFunc(content);
        // Uses the same threshold as clickAnalyseButton and downLoadVideo: the resolved URL must
        // be longer than 6 characters.
        if (realUrl==null || realUrl.length()<=6) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEditText!=null) {
                        //更新maintext
                        mEditText.setText(content.toCharArray(), 0, content.length());
                    }

                    Toast.makeText(RemoveLinkwmActivity.this, "无法解析该链接地址", Toast.LENGTH_SHORT).show();
                    SYSDiaLogUtils.dismissProgress();
                }
            });
            Log.d(LOG_TAG, "SYSDiaLogUtils.dismissProgress() ");
            return;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEditText!=null) {
                        //更新maintext
                        mEditText.setText(content.toCharArray(), 0, content.length());
                    }
                }
            });

            downLoadVideo(realUrl);
            return;
        }
    }

    /**
     * Clipboard-side quota gate with the same check as clickAnalyseBtmPro. Because it runs off the
     * main thread, the refusal dialog is posted through runOnUiThread, and canExit is restored
     * since no download will start.
     */
    private void analyseContentPro(final String content){
        boolean canSave = AuthCheck.SaveIsAllowed(this, CommonData.LINKRM);
        if(canSave){
            analyseContentCore(content);
        }else{
            SYSDiaLogUtils.dismissProgress();
            canExit=true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showConfirmDialog1(RemoveLinkwmActivity.this,
                            false,
                            SYSDiaLogUtils.SYSConfirmType.Tip,
                            "",
                            "你的试用次数已用完,需要开通会员才能进行此操作",
                            new  SYSDiaLogUtils.ConfirmDialogListener() {
                                @Override
                                public void onClickButton(boolean cancelButton, boolean okButton) {
                                    if(!cancelButton && okButton){
                                        Intent intent=new Intent(RemoveLinkwmActivity.this, VipActivity.class);
                                        startActivityForResult(intent,20);
                                    }
                                }
                            });
                }
            });
        }

    }

    /**
     * The length guard repeats the callers' check, so a short URL returns without touching
     * canExit. canExit is cleared before the storage check, and each later exit sets it back.
     * Pause, cancel and error are all treated as failures: dismiss progress, allow exit and show
     * the toast. Only completion opens the player.
     */
    private void downLoadVideo(final String realUrl) {
        if (realUrl==null || realUrl.length()<=6) {
            return;
        }

        canExit=false;

        String mediaDir = FileProcessUtil.makeMediaGenDir(this);
        // A null media directory ends the attempt with a storage toast and no download.
        if(mediaDir==null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RemoveLinkwmActivity.this, "存储空间不够或不可用", Toast.LENGTH_SHORT).show();
                }
            });
            SYSDiaLogUtils.dismissProgress();
            canExit=true;
            return;
        }
        // The pattern gives 14 digits, so names are 25 characters long: "zensaren_" plus 14 digits
        // plus ".mp4". Two downloads started in the same second get the same name.
        final String fileName = "zensaren_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".mp4";
        // Joins the same directory and name that are passed to PRDownloader, giving the path the
        // player is sent.
        final String fullName = mediaDir + "/" + fileName;

        PRDownloader.download(realUrl, mediaDir, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        SYSDiaLogUtils.dismissProgress();
                        // A paused download is handled as a failure and is not resumed here.
                        canExit=true;
                        popToast();
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        Log.d(LOG_TAG, "PRDownloader onCancel   ");
                        SYSDiaLogUtils.dismissProgress();
                        canExit=true;
                        popToast();
                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.d(LOG_TAG, "PRDownloader onDownloadComplete   ");
                        SYSDiaLogUtils.dismissProgress();
                        canExit=true;
                        gotoVideoPlayerActivity(fullName);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Log.d(LOG_TAG, "PRDownloader onError " + error);
                        SYSDiaLogUtils.dismissProgress();
                        canExit=true;
                        popToast();
                    }
                });
    }

    /**
     * Posts through runOnUiThread so it can be called from any thread.
     */
    private void popToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RemoveLinkwmActivity.this, "该视频地址无法解析", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records one successful LINKRM use only after a finished download, then passes the local mp4
     * path as the "videoUrl" extra.
     */
    private void gotoVideoPlayerActivity(String mp4Path) {
        AuthCheck.proSuccess(this,CommonData.LINKRM);

        Intent videoIntent = new Intent(RemoveLinkwmActivity.this, VideoPlayerActivity.class);
        videoIntent.putExtra("videoUrl", mp4Path);
        startActivityForResult(videoIntent, CommonData.REQUEST_CODE_FROM_LINKPAGE);
    }
}
