package com.zensaren.audiorecord;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class D7AudioRecord {
	private AudioRecord mAudioR = null;
	private Context mContex = null;
	private ByteBuffer mBuf = null; // 录音数据
	private ReentrantLock mRecLock = new ReentrantLock(); // 录音锁

	private boolean mIsRecording = false;
	private boolean mDoRecInit = true;
	private byte[] mTempBuf;
	
	int minBufSize = 0;
	
	private int mBufferedSamples = 0;
	
	public D7AudioRecord(){
		// 获取缓冲区数据
		try {
			// Capacity must equal mTempBuf's length: RecordAudio copies the whole temp array into
			// this buffer.
			mBuf = ByteBuffer.allocateDirect(19200);
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		mTempBuf = new byte[19200];
	}

	/**
	 * @param audioSource
	 * AudioRecord Default=AudioSource.MIC
	 * @param sampleRateInHz
	 * AudioRecord Default=44100
	 * @return -1 faild OR BufferedSampleNum 
	 */
	public int InitRecording(int audioSource,int sampleRateInHz) {
		// Get the minimum buffer size required for the successful creation of
		// an AudioRecord
		// object.

		// Set Min Buffer Size *2 to guarantee AudioRecord could be inited
		// successful
		minBufSize = AudioRecord.getMinBufferSize(sampleRateInHz,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		
		Log.i("d7", "minBufSize "+minBufSize);

		// getMinBufferSize returns a negative error for unsupported settings. The AudioRecord
		// constructor then throws, and -1 is returned.
		int bufSize = minBufSize * 2;
		
		// Samples per 5 ms, for example 44100/200 = 220.
		mBufferedSamples = sampleRateInHz/200;

		// 如果上一次没有释放，在这里或取上次资源
		if (mAudioR != null) {
			mAudioR.release();
			mAudioR = null;
		}
		try {
			mAudioR = new AudioRecord(audioSource,
					sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufSize);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// If we don't get the desired audio input return false
		if (mAudioR.getState() != AudioRecord.STATE_INITIALIZED) {
			return -1;
		}
		return mBufferedSamples; // Return the number of buffered samples
	}

	public int StartRecording() {
		// Starts recording audio
		try {
			mAudioR.startRecording();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return -1;
		}
		mIsRecording = true;
		return 0;
	}

	
	public int StopRecording() {
		// Shares the lock with RecordAudio, so a read never runs on a recorder being released.
		mRecLock.lock();
		try {
			// If we are recording audio
			if (AudioRecord.RECORDSTATE_RECORDING == mAudioR.getRecordingState()) {
				// Stops recording audio
				try {
					mAudioR.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return -1;
				}
			}
			// Frees the resources used by this object
			mAudioR.release();
			mAudioR = null;
		} finally {
			// Reset so the next recording raises the reading thread's priority again.
			mDoRecInit = true;
			mRecLock.unlock();
		}
		mIsRecording = false;
		return 0;
	}

	public int RecordAudio(int lengthInBytes) {
		int samplesRead = 0;
		mRecLock.lock();
		try {
			if (mAudioR == null) {
				// -2 means no recorder, for example after StopRecording.
				return -2;
			}

			// Raises priority once per recording, on whichever thread reads first.
			if (mDoRecInit) {
				try {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mDoRecInit = false;
			}
			// Rewind so the new data is written from the start of the buffer.
			mBuf.rewind();
			// Read data from the audio device to a Java byte array that will be
			// sent to C++.
			samplesRead = mAudioR.read(mTempBuf, 0, lengthInBytes);
			mBuf.put(mTempBuf);
			mAudioR.getAudioSource();
			if (samplesRead != lengthInBytes) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return samplesRead;
		} finally {
			mRecLock.unlock();
		}
		return samplesRead;
	}
	
	/**
	 * Copies the start of the data from the latest RecordAudio call. lengthInBytes must not exceed
	 * 19200.
	 */
	public byte[] getRecordBuffer(int lengthInBytes){
		mRecLock.lock();
		byte[] pData = new byte[lengthInBytes];
		mBuf.rewind();
		mBuf.get(pData, 0, lengthInBytes);
		mRecLock.unlock();
		return pData;
	}
}
