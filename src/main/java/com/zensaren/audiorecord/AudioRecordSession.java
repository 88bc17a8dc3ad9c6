/*
 * Records microphone audio through a single shared session that streams PCM to a native recorder.
 * The constructor loads the native library and gets a native handle. startRecord opens a 44100 Hz
 * recorder, starts a native recording into the file, and starts a thread that reads small chunks
 * and passes each one to nativeSetData. stopRecord stops the microphone, joins that thread, then
 * ends the native recording. Both hold the write lock, and a start while recording first stops the
 * old run. Native progress comes back through the static StatFromNative to the listener.
 */
package com.zensaren.audiorecord;

import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.ijk.media.player.NativeLibraryLoader;

public class AudioRecordSession {
	static int mCount = 0;
	/**
	 * -1 means no native handle; startRecord then refuses with -1.
	 */
	private int mNativeHandler = -1;
	private boolean mIsInit = false;

	private D7AudioRecord mRecorder = null;

	ReadWriteLock mRwl = new ReentrantReadWriteLock();
	String mStaticUrl = null;
	String mDeviceId = null;

	private static AudioRecordSession mSession = null;

	private RecordRunnable mRecordRunnable;
	private Thread mRecordDataThread;
	private Thread mPublishDataThread;
	private Thread mPlayDataThread;

	/**
	 * Static because StatFromNative is static; setCallBListen, though an instance method, sets
	 * this shared field.
	 */
	private static RecordLis mStatLis;
	private static RecordLis mStListener;

	public void setCallBListen(RecordLis lis) {
		mStatLis = lis;
	}

	/**
	 * Stat 1 gives onGenDb(arg1, arg2); stats 2 and 3 both give onGenFinished(arg1); other values
	 * are ignored.
	 */
	public static void StatFromNative(int stat, int arg1, int arg2) {
		if (mStatLis == null)
			return;
		switch (stat) {
		case 1:
			mStatLis.onGenDb(arg1, arg2);
			break;
		case 2:
			mStatLis.onGenFinished(arg1);
			break;
		case 3:
			mStatLis.onGenFinished(arg1);
			break;
		}
	}

	/**
	 * Builds the session on the first call; later calls return the same object.
	 */
	public static AudioRecordSession getInstance() {
		if (null != mSession) {
			return mSession;
		}

		mSession = new AudioRecordSession();

		return mSession;
	}
	private AudioRecordSession() {
		NativeLibraryLoader.load();
		prepare();
	}

	/**
	 * Each call replaces mNativeHandler with a newly created handle.
	 */
	public AudioRecordSession prepare() {
		mNativeHandler = nativeCreateHandler();

		return this;
	}

	public int setStaticUrl(String url) {
		mStaticUrl = url;
		return 0;
	}

	public int startRecord(String fileName) {

		// Rejected before the lock is taken, so no lock state changes.
		if (fileName == null || "".equals(fileName)) {
			return -1;
		}

		mRwl.writeLock().lock();
		if (!mIsInit) {
			if (mNativeHandler == -1) {
				mRwl.writeLock().unlock();

				return -1;
			}

			mIsInit = true;
		}
		
		// A null recorder means nothing is running; otherwise the branch below restarts with the
		// new file.
		if(mRecorder == null){
			mRecorder = new D7AudioRecord();
			// 44100 Hz from the microphone. D7AudioRecord records 16-bit mono. A microphone that
			// can't be opened or started gives -1.
			if (mRecorder.InitRecording(AudioSource.MIC, 44100) < 0 || mRecorder.StartRecording() < 0) {
				mRecorder = null;
				mRwl.writeLock().unlock();
				return -1;
			}
			// Native recording starts only after the microphone started and before the thread can
			// call nativeSetData.
			nativeBeginRec(mNativeHandler, fileName);

			mRecordRunnable = new RecordRunnable();
			mRecordDataThread = new Thread(mRecordRunnable);
			mRecordDataThread.start();
		}else{
			// A recording is already running: stop it before starting the new one
			if (mRecordDataThread != null && mRecorder != null) {
				mRecorder.StopRecording();
				mRecordRunnable.finish();
				// Waits for the reading thread, so it no longer reads mRecorder or feeds the native side
				try {
					mRecordDataThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mRecorder = null;
				mRecordDataThread = null;
			}
			
			// Closes the previous native recording before nativeBeginRec opens the next file.
			nativeEndRec(mNativeHandler);
			mRecorder = new D7AudioRecord();
			if (mRecorder.InitRecording(AudioSource.MIC, 44100) < 0 || mRecorder.StartRecording() < 0) {
				mRecorder = null;
				mRwl.writeLock().unlock();
				return -1;
			}
			nativeBeginRec(mNativeHandler, fileName);

			mRecordRunnable = new RecordRunnable();
			mRecordDataThread = new Thread(mRecordRunnable);
			mRecordDataThread.start();


		}
		

		mRwl.writeLock().unlock();

		return 0;
	}

	class RecordRunnable implements Runnable {
		/**
		 * Volatile, so a finish() call from the stopping thread is seen by this loop.
		 */
		private volatile boolean _stop = false;

		public void finish() {
			_stop = true;
		}

		@Override
		public void run() {
			while (_stop != true) {
				try {
					int iLen = 0;
					// 320 bytes are 160 16-bit mono samples, about 3.6 ms of audio at 44100 Hz.
					iLen = mRecorder.RecordAudio(1920/6);
					// Short reads (-1) and a released recorder (-2) skip the native call.
					if(iLen>0){
						byte[] pData = mRecorder.getRecordBuffer(iLen);
						AudioRecordSession.nativeSetData(mNativeHandler,pData,iLen);
					}
					Thread.sleep(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int stopRecord() {

		mRwl.writeLock().lock();
		
		// When nothing is recording, only nativeEndRec runs.
		if (mRecordDataThread != null && mRecorder != null) {
			mRecorder.StopRecording();
			mRecordRunnable.finish();
			try {
				mRecordDataThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mRecorder = null;
			mRecordDataThread = null;
			Log.i("d7", "stopRecord");
		}

		// Runs after the join, so no nativeSetData call can follow the end of the native
		// recording.
		nativeEndRec(mNativeHandler);

		mRwl.writeLock().unlock();

		Log.i("d7", "stopRecord1");
		return 0;
	}

	private static native int nativeBeginRec(int handle, String fileName);

	private static native int nativeEndRec(int handle);

	private static native int nativeCreateHandler();

	private static native int nativeSetData(int handle, byte[] pData, int iLen);

	public interface RecordLis {

		void onGenFailed(int arg1);

		void onGenFinished(int arg1);

		void onGenDb(int arg1, int arg2);

	}

}
