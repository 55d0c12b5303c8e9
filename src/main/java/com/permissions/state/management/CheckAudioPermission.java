package com.permissions.state.management;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tech.util.LogUtil;

/** Probes the microphone: records a short buffer with an AudioRecord. */
public class CheckAudioPermission {
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_FAIL = -1;

	/** STATE_SUCCESS (1) when audio can be recorded, STATE_FAIL when it cannot (no permission or microphone busy). */
	public static int getRecordState() {
		int s32BufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (s32BufSize <= 0) {
			return STATE_FAIL;
		}
		AudioRecord record = null;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, s32BufSize);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				return STATE_FAIL;
			}
			record.startRecording();
			if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				return STATE_FAIL;
			}
			short[] buf = new short[s32BufSize / 2];
			return record.read(buf, 0, buf.length) > 0 ? STATE_SUCCESS : STATE_FAIL;
		} catch (Exception e) {
			LogUtil.e("record probe failed: " + e);
			return STATE_FAIL;
		} finally {
			if (record != null) {
				record.release();
			}
		}
	}
}
