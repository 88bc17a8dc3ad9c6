/*
 * Binds saved videos to rows that show a thumbnail, update time and duration, and forwards each
 * row's open and delete buttons to an OnItemClickListener. The adapter never removes a row by
 * itself: the listener receives the path and position, and the row goes away only when the owner
 * calls deleteItemByPos. That method removes from the same list passed to the constructor, so the
 * caller's list shrinks too.
 */
package com.media.watermarker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.watermarker.R;
import com.media.watermarker.tools.ImageLoader;
import com.zensaren.info.VideoProInfo;

import java.util.List;

/**
 * 作品列表:每行一个已保存的视频，显示缩略图、时间与时长，可打开或删除
 */
public class VideoProAdapter extends BaseAdapter {
    public final static String LOG_TAG = "xpro";

    private Context mContext;
    private List<VideoProInfo> mVideoProInfoList;
    private int screenW;
    private ImageLoader mImageLoader = new ImageLoader();
    /**
     * Null until it is set; button taps do nothing while no listener is set.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public interface OnItemClickListener {
        boolean onItemDelete(String path, int pos);

        void onItemOpen(String path);
    }

    public VideoProAdapter(Context context, List<VideoProInfo> list, int screenW) {
        this.mContext = context;
        this.mVideoProInfoList = list;
        this.screenW = screenW;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void deleteItemByPos(int pos) {
        // A position outside the list is ignored, for example one left over from an earlier
        // delete.
        if (pos >= 0 && pos < mVideoProInfoList.size()) {
            mVideoProInfoList.remove(pos);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mVideoProInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoProInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_pro, parent, false);
        }
        final VideoProInfo info = mVideoProInfoList.get(position);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.video_pro_thumb);
        // Thumbnails are square at a quarter of the screen width, for example 270 px on a 1080 px
        // screen.
        thumb.getLayoutParams().width = thumb.getLayoutParams().height = screenW / 4;
        //1 为视频
        mImageLoader.displayImageByAsyncTask(thumb, info.getPath(), screenW, 1);
        ((TextView) convertView.findViewById(R.id.video_pro_time)).setText(info.getUpdatetime());
        ((TextView) convertView.findViewById(R.id.video_pro_dur)).setText(info.getDur());

        convertView.findViewById(R.id.video_pro_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemOpen(info.getPath());
                }
            }
        });
        // position is the one captured at this bind; after a removal, notifyDataSetChanged rebinds
        // the rows so later taps carry current positions.
        convertView.findViewById(R.id.video_pro_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemDelete(info.getPath(), position);
                }
            }
        });
        return convertView;
    }
}
