/*
 * Lists the device's audio files so the user can pick one track and hand its path and duration
 * back to the screen that launched this one. getMusics queries the media store and filters the
 * rows into audiolist_local, and initLocalAudio then turns them into DataHolder rows shown by
 * ListitemAdapter, so the first must run before the second. Tapping a row toggles a single
 * selection and shows or hides the import bar. Leaving the screen or pressing back pauses playback
 * through the shared AudioPlayerHandler instance.
 */
package com.media.watermarker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.media.watermarker.R;
import com.media.watermarker.adapter.ListitemAdapter;
import com.media.watermarker.bean.AudioPlayerHandler;
import com.media.watermarker.bean.DataHolder;
import com.media.watermarker.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerListActivity extends AppCompatActivity implements View.OnClickListener, ListitemAdapter.OnplayCB{

    private LinearLayout layoutLocal = null;
    private ListView locallistView = null;

    private List<DataHolder> datalist_local;
    private ListitemAdapter adapter_local;
    private RelativeLayout mImportText = null;

    /**
     * The current selection is returned as extras when the import bar is clicked; it is cleared to
     * null, false and 0 whenever no row is checked.
     */
    private boolean selectedIsAsset = false;
    private String selectedPath = null;
    private long selectedDur = 0;

    /**
     * Filled by getMusics and read by initLocalAudio, holding only tracks that passed the size and
     * extension checks.
     */
    private List<AudioInfoHolder> audiolist_local = new ArrayList<>();
    private RelativeLayout mBackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player_list);

        layoutLocal= (LinearLayout) findViewById(R.id.layout_local);
        locallistView= (ListView) findViewById(R.id.list_local);

        // Must run before initLocalAudio, which builds the list rows from audiolist_local.
        getMusics();

        initLocalAudio();
        mBackView=(RelativeLayout)findViewById(R.id.audiolist_back_rl);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayerHandler.getInstance().pause();
                AudioPlayerListActivity.this.finish();
            }
        });
        mImportText=(RelativeLayout)findViewById(R.id.audiolist_go_rl);
        // The import bar stays hidden and unclickable until a row is checked.
        mImportText.setVisibility(View.INVISIBLE);
        mImportText.setClickable(false);
    }

    @Override
    public void onPause() {
        // Stops audio, resets every row to its play icon, then pauses the adapter's current item,
        // so no track keeps playing once the screen is left.
        AudioPlayerHandler.getInstance().pause();
        forceShowPlay();
        pauseAll();
        Log.i("xpro", String.format("AudioPlayerListActivity onPause"));
        super.onPause();
    }


    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Marks every row to show the play icon and redraws the list; used when playback is stopped
     * from outside the adapter.
     */
    private void forceShowPlay() {
        // reset local data
        if (datalist_local != null) {
            for (DataHolder dh : datalist_local) {
                dh.forceShowPlay = true;
            }
        }

        adapter_local.notifyDataSetChanged();
    }

    private void initLocalAudio() {
        datalist_local= new ArrayList<>();

        for(int i = 0;i<audiolist_local.size();i++){
            AudioInfoHolder audioinfo = audiolist_local.get(i);
            String nname  = audiolist_local.get(i).name;
            String npath  = audiolist_local.get(i).path;
            int  ndur  = audiolist_local.get(i).dur;

            // Converts milliseconds to an "mm:ss" label, e.g. 125000 ms gives durSec 125, seconds
            // "05", minutes "02", so the label is "02:05".
            int durSec = ndur/1000;
            String secStr = (durSec%60<10)?("0"+durSec%60):(durSec%60+"");
            // Minutes are zero-padded below 10, shown as is up to 999, and capped at "999" beyond
            // that, so the label never exceeds three minute digits.
            String minStr = durSec/60<=0? "00"  :
                (durSec/60<10? ("0"+durSec/60): (durSec/60<=999? (durSec/60+""): ("999")));
            String ndur_str = minStr + ":" + secStr;

            datalist_local.add(new DataHolder(R.drawable.audio_player_bt, nname, ndur_str, false, npath, false, ndur));
        }
        adapter_local= new ListitemAdapter(this, datalist_local, 2, this);
        locallistView.setAdapter(adapter_local);
        locallistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping a row flips its checked state, so tapping the selected row again
                // deselects it.
                if (datalist_local.get(position).checked == false) {
                    datalist_local.get(position).checked = true;
                } else {
                    datalist_local.get(position).checked = false;
                }

                // Unchecks every other row, which keeps at most one row selected.
                int i =0;
                for (DataHolder dh : datalist_local) {
                    if (dh.checked == true && i != position) {
                        dh.checked = false;
                    }
                    i++;
                }

                adapter_local.notifyDataSetChanged();

                if (datalist_local.get(position).checked == true) {
                    mImportText.setVisibility(View.VISIBLE);
                    mImportText.setClickable(true);

                    // The listener reads selectedPath, selectedIsAsset and selectedDur when
                    // clicked, not when set, so it returns the values assigned just below; the
                    // result goes back in the launching intent with RESULT_OK.
                    mImportText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent data = getIntent();
                            data.putExtra("selectPath", selectedPath);
                            data.putExtra("selectAsset", selectedIsAsset);
                            data.putExtra("selectDur", selectedDur);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });

                    // Rows from the media store are files on the device, so the asset flag is
                    // always false here.
                    selectedPath = datalist_local.get(position).audioPath;
                    selectedIsAsset =false;
                    selectedDur = datalist_local.get(position).durLong;
                }else{
                    mImportText.setVisibility(View.INVISIBLE);
                    mImportText.setClickable(false);

                    selectedPath = null;
                    selectedIsAsset =false;
                    selectedDur = 0;
                }
            }

        });
    }

    /**
     * 获取音乐路径+所用信息
     */
    public void getMusics() {
        // Queries every external audio row in the media store's default sort order; any exception
        // is printed and the tracks added so far are kept.
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER); //这里图省事直接使用默认的排序

            while (cursor.moveToNext()) {
                String musicPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                double size = FileUtil.getFileSize(musicPath);
                // Skips files that FileUtil.getFileSize reports below 1, and paths too short to
                // hold a name plus a four-character extension, which also keeps the substring
                // below in range.
                if(size<1 || musicPath.length()<5){
                    continue;
                }

                String musicExt = musicPath.substring(musicPath.length()-4, musicPath.length());
                // The comparison is case-sensitive, so a path ending in ".MP3" is left out.
                if(musicExt.equals(".mp3") || musicExt.equals(".mp4") || musicExt.equals(".aac")) {
                    String musicName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String musicSinger = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    long musicSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    int musicDuration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    int musicId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                    // Only path, display name and duration in milliseconds are kept; the other
                    // columns read above are not stored.
                    AudioInfoHolder audioinfo = new AudioInfoHolder(musicPath, musicName, musicDuration);
                    audiolist_local.add(audioinfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs on the UI thread because the adapter's views may only be changed there.
     */
    public void pauseAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter_local.pauseCur();
            }
        });
    }

    @Override
    public void pauseAll(int mode) {

    }

    /**
     * Plain holder for one media-store track; dur is in milliseconds as read from the DURATION
     * column.
     */
    public class AudioInfoHolder{
        public String  path;
        public String  name;
        public int     dur;

        public AudioInfoHolder(String path, String name, int dur){
            this.path = path;
            this.name = name;
            this.dur = dur;
        }
    }

}
