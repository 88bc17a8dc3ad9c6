/*
 * Stand-in for SignSeekBar (com.zhouyou.view.seekbar), which no registry serves: a plain SeekBar
 * over a float range with the members the editors call. Type 10 is a five-stop bar that snaps to
 * 0, 25, 50, 75 or 100 when the finger lifts; setProgress reports fromUser false.
 */
package com.zhouyou.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SignSeekBar extends SeekBar {
    private static final int STEPS = 1000;

    private float mMin = 0;
    private float mMax = 100;
    private int mSeekBarType = 0;
    private OnProgressChangedListener mListener;

    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public class ConfigBuilder {
        private float min = mMin;
        private float max = mMax;
        private float progress = getProgressFloat();
        private int sectionCount;

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        /**
         * The section count is stored but never read in this stub, so the bar is not divided into
         * sections, unlike SignSeekBar, where it sets how many sections the track is split into.
         */
        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        public void build() {
            mMin = min;
            mMax = max > min ? max : min + 1;
            setProgress(progress);
        }
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setMax(STEPS);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int step, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(SignSeekBar.this, getProgressInt(), getProgressFloat(), fromUser);
                    mListener.getProgressOnFinally(SignSeekBar.this, getProgressInt(), getProgressFloat(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSeekBarType == 10) {
                    // 五档:吸附到最近的 0/25/50/75/100
                    float ratio = (getProgressFloat() - mMin) / (mMax - mMin);
                    setProgress(mMin + Math.round(ratio * 4) / 4f * (mMax - mMin));
                }
                if (mListener != null) {
                    mListener.getProgressOnActionUp(SignSeekBar.this, getProgressInt(), getProgressFloat());
                }
            }
        });
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    /** 0 进度, 1 音量, 10 五档 */
    public void setSeekBarType(int type) {
        mSeekBarType = type;
    }

    public void setProgress(float progress) {
        if (mMax <= mMin) {
            return;
        }
        float value = Math.max(mMin, Math.min(mMax, progress));
        super.setProgress(Math.round((value - mMin) / (mMax - mMin) * STEPS));
    }

    @Override
    public synchronized void setProgress(int progress) {
        setProgress((float) progress);
    }

    private int getProgressInt() {
        return Math.round(getProgressFloat());
    }

    private float getProgressFloat() {
        return mMin + super.getProgress() * (mMax - mMin) / STEPS;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }
}
