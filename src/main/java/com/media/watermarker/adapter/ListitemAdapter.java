/*
 * Binds audio entries to rows and controls preview playback from each row's play button. The
 * playing row is known only by its position in mPlayingPos, with -1 meaning none, and every change
 * redraws the list through notifyDataSetChanged. Before a preview starts, the owner is asked
 * through OnplayCB to stop playback elsewhere, and pauseCur lets the owner stop this list.
 */
package com.media.watermarker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.watermarker.R;
import com.media.watermarker.bean.AudioPlayerHandler;
import com.media.watermarker.bean.DataHolder;

import java.util.List;

/**
 * 音乐列表:图标、名称、时长、勾选;行内播放按钮试听,同一时间只试听一首
 */
public class ListitemAdapter extends BaseAdapter {
    public static final String LOG_TAG = "xpro";

    /**
     * Implemented by the owner of several lists, so that starting a preview in one list can stop
     * the others; mode is this adapter's mMode.
     */
    public interface OnplayCB {
        void pauseAll(int mode);
    }

    private Context mContext;
    private List<DataHolder> mDataList;
    private int mMode;
    private OnplayCB mOnplayCB;
    private int mPlayingPos = -1;

    public ListitemAdapter(Context context, List<DataHolder> dataList, int mode, OnplayCB cb) {
        mContext = context;
        mDataList = dataList;
        mMode = mode;
        mOnplayCB = cb;
    }

    //停止当前试听
    public void pauseCur() {
        // Does nothing while no row is playing, so any list can be told to pause even when it is
        // idle.
        if (mPlayingPos >= 0) {
            AudioPlayerHandler.getInstance().pause();
            mPlayingPos = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.audio_list_item, parent, false);
        }
        final DataHolder dh = mDataList.get(position);
        ((TextView) convertView.findViewById(R.id.audio_name)).setText(dh.audioName);
        ((TextView) convertView.findViewById(R.id.audio_dur)).setText(dh.dur);
        ((CheckBox) convertView.findViewById(R.id.audio_checked)).setChecked(dh.checked);
        ImageView play = convertView.findViewById(R.id.audio_play);
        play.setImageResource(dh.image);
        // forceShowPlay is a one-shot flag used up here: if this row was marked as playing, the
        // mark is dropped so the row draws as stopped.
        if (dh.forceShowPlay) {
            dh.forceShowPlay = false;
            if (mPlayingPos == position) {
                mPlayingPos = -1;
            }
        }
        play.setSelected(mPlayingPos == position);
        // The listener is rebound on every bind because rows are recycled, and the position
        // changes along with them.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the playing row stops it rather than restarting it.
                if (mPlayingPos == position) {
                    pauseCur();
                    return;
                }
                if (mOnplayCB != null) {
                    mOnplayCB.pauseAll(mMode);
                }
                mPlayingPos = position;
                AudioPlayerHandler.getInstance().play(dh.audioPath, mContext, dh.beAsset, true);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
