package alib;

import android.media.MediaRecorder;

import java.io.File;

/**
 * One voice recording at a time from the microphone into a file. mode is the recorder's output
 * format and limit the longest recording in milliseconds.
 */
public class AudioRecordManager {

	private static AudioRecordManager ins;

	public File _file;

	private MediaRecorder recorder;

	public static AudioRecordManager ins() {
		if (ins == null) {
			ins = new AudioRecordManager();
		}
		return ins;
	}

	public void start(File file, int mode, long limit) {
		// A new recording first ends any running one and deletes its file.
		cancel();
		try {
			file.getParentFile().mkdirs();
			_file = file;
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(mode);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			// limit is cast to int, so it must fit in an int of milliseconds.
			recorder.setMaxDuration((int) limit);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Throwable e) {
			Patch.trace("AudioRecordManager.start:%s", e.toString());
			// Any failure releases the recorder, so afterwards stop returns false and getVol
			// returns 0.
			release();
		}
	}

	/** Returns true when a recording was ended and its file kept. */
	public boolean stop() {
		if (recorder == null) {
			return false;
		}
		try {
			recorder.stop();
			return true;
		} catch (RuntimeException e) {
			// a recording stopped before any data was written leaves no usable file
			_file.delete();
			return false;
		} finally {
			// Released on every path, so a second stop returns false.
			release();
		}
	}

	/** Ends the recording and deletes its file. */
	public void cancel() {
		if (recorder != null) {
			// stop releases the recorder; the file is deleted whether or not stopping succeeded.
			stop();
			_file.delete();
		}
	}

	/** The highest amplitude since the last call, 0 when not recording. */
	public int getVol() {
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
