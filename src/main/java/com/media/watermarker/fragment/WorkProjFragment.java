/*
 * Lists the saved watermark videos, rebuilding the list on resume only when a shared-preferences
 * reload flag is above zero, then setting the flag back to 0. queryAllVideoProj gets video paths
 * from ProjectProc and skips paths whose file is gone. For each remaining file it reads the
 * modification time and duration, then hands the rows and the screen width to VideoProAdapter. The
 * adapter's delete callback asks for confirmation, queues the database delete, removes the file
 * and drops the row. The open callback starts VideoPlayerActivity for files still on disk. If
 * ProjectProc.initPP has not run, the query yields nothing and the no-data text shows.
 */
package com.media.watermarker.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.media.watermarker.R;
import com.media.watermarker.activity.VideoPlayerActivity;
import com.media.watermarker.adapter.VideoProAdapter;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.tools.ImageLoader;
import com.media.watermarker.utils.FileUtil;
import com.zensaren.info.VideoProInfo;
import com.media.watermarker.utils.SharedPreferencesHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WorkProjFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WorkProjFragment extends Fragment {
    public final static String LOG_TAG = "xpro";
    private static final String ARG_SHOW_TEXT = "text";

    private String mContentText;
    /**
     * Screen width in pixels, read again on each reload and passed to the adapter; it stays 0
     * until the first reload.
     */
    private int screenW = 0;
    private ImageLoader mImageLoader;
    private ListView mListView;
    /**
     * Kept from onCreateView so onResume can find the list view; while it is null, onResume skips
     * the reload even if the flag is set.
     */
    private View mRootView = null;
    private TextView noDataText = null;

    // new一个含参Fragment方法
    public static WorkProjFragment newInstance(String text) {
        WorkProjFragment f = new WorkProjFragment();
        Bundle b = new Bundle();
        b.putString(ARG_SHOW_TEXT, text);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false lets the fragment manager attach the view to the container itself, so the
        // view is not added twice.
        View rootView = inflater.inflate(R.layout.fragment_work, container, false);
        mRootView = rootView;
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preferences file and the key read from it share one name,
        // CommonData.needReloadWorkData.
        SharedPreferencesHelper mSharedPreferencesHelper = new SharedPreferencesHelper(this.getActivity(), CommonData.needReloadWorkData);
        // The value defaults to 0 and is parsed from its string form, so a missing entry means no
        // reload and a non-numeric value throws NumberFormatException.
        Integer needReloadWorkData_i = Integer.parseInt(String.valueOf(mSharedPreferencesHelper.getSharedPreference(CommonData.needReloadWorkData, 0)));
        // A stored 1 rebuilds the list, while a stored 0 leaves the adapter from the last reload
        // in place.
        if(mRootView!=null && needReloadWorkData_i>0) {
            mListView = (ListView) mRootView.findViewById(R.id.listview_work);

            mImageLoader = new ImageLoader();

            WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();
            screenW = d.getWidth();

            queryAllVideoProj();
            // The flag is cleared only after the query, so later resumes keep the current list
            // until something sets the flag above zero again.
            mSharedPreferencesHelper.put(CommonData.needReloadWorkData, 0);
        }
    }

    /**
     * Builds one row per recorded path, in the order the database returns them. Paths that are
     * null, point to a missing file, or throw while metadata is read or parsed are dropped.
     */
    private void queryAllVideoProj() {
        if(mListView!=null) {
            List<VideoProInfo> mVideoProInfoList = new ArrayList<>();
            // This is null when ProjectProc has no database yet; it is replaced by an empty list
            // so the loop runs zero times.
            List<String> videoPathList = ProjectProc.queryAllVideoPB();
            if (videoPathList == null) {
                videoPathList = new ArrayList<>();
            }
            for (String videoPathTmp : videoPathList) {
                // A new retriever is made for each file and released in finally, whether reading
                // succeeded or not.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    if (videoPathTmp != null) {
                        File f = new File(videoPathTmp);
                        if (f != null && f.exists()) {
                            long modifyTime = f.lastModified();
                            // The modification time is in milliseconds since the epoch and is
                            // formatted in the device's default time zone.
                            String videoPathTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(modifyTime);

                            mmr.setDataSource(videoPathTmp);
                            String videoDurationMs = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String videoDurationTmp = "0秒";
                            if (videoDurationMs != null && videoDurationMs.length() > 0) {
                                // Duration metadata is in milliseconds: for example "12500"
                                // becomes 12.5 and the label "12.5秒", while a missing or empty
                                // value keeps "0秒".
                                float t_videoDuration = Long.parseLong(videoDurationMs) / 1000f;
                                videoDurationTmp = t_videoDuration + "秒";
                            }

                            VideoProInfo mVideoProInfo = new VideoProInfo(videoPathTmp, videoPathTimeStr, videoDurationTmp);
                            mVideoProInfoList.add(mVideoProInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The catch is there because release declares a checked IOException; a failed
                    // release is only logged.
                    try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                }
            }

            // When nothing is found, the list view's rows are cleared and the no-data text is shown.
            if(mVideoProInfoList.size()>0) {
                // The adapter is final so the delete callback can remove the confirmed row from
                // it.
                final VideoProAdapter adapter = new VideoProAdapter(getContext(), mVideoProInfoList, screenW);
                adapter.setOnItemClickListener(new VideoProAdapter.OnItemClickListener() {
                    @Override
                    public boolean onItemDelete(final String videoPath, final int position) {
                        // The dialog does not block: the callback returns false at once, and
                        // deletion happens later only if the confirm button was pressed.
                        SYSDiaLogUtils.showConfirmDialog1(getActivity(), false, SYSDiaLogUtils.SYSConfirmType.Tip, "", "确定删除该视频?", new SYSDiaLogUtils.ConfirmDialogListener() {
                            @Override
                            public void onClickButton(boolean bCancelButton, boolean bConfirmButton) {
                                if (!bCancelButton && bConfirmButton) {
                                    // The database delete is queued on ProjectProc's background
                                    // thread, while the file and the row are removed right away on
                                    // this thread.
                                    ProjectProc.deleteVideoProByPath(videoPath);
                                    //删除视频文件
                                    FileUtil.removeFile(videoPath);
                                    // Removes the row at the position the adapter reported when
                                    // delete was requested.
                                    adapter.deleteItemByPos(position);
                                }
                            }
                        });
                        return false;
                    }

                    @Override
                    public void onItemOpen(final String openVideoPath) {
                        if(openVideoPath!=null) {
                            File openVideoFile = new File(openVideoPath);
                            // Only an existing file is opened; a null path and a missing file both
                            // show the same toast.
                            if(openVideoFile!=null && openVideoFile.exists()) {
                                Intent mIntent = new Intent(getActivity(), VideoPlayerActivity.class);
                                mIntent.putExtra("videoUrl", openVideoPath);
                                mIntent.putExtra("directShow", true);
                                startActivityForResult(mIntent, CommonData.REQUEST_CODE_FROM_LINKPAGE);
                            }else{
                                Toast.makeText(getActivity(), "该视频已损坏，无法预览", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), "该视频已损坏，无法预览", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Each reload installs a new adapter, so rows and callbacks from the previous
                // reload are discarded.
                mListView.setAdapter(adapter);

                if(noDataText!=null){
                    noDataText.setVisibility(View.INVISIBLE);
                }
            }else{
                mListView.setAdapter(null);
                if(noDataText!=null){
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Asks the activity's content resolver to delete using a file URI built from the path; a null
     * path does nothing.
     */
    private void deleteVideoInRegister(String delPath) {
        if (delPath != null) {
            Uri uri = Uri.fromFile(new File(delPath));
            getActivity().getContentResolver().delete(uri, null, null);
        }
    }
}
