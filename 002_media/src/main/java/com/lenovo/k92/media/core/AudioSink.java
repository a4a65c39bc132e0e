/*
 * Plays decoded PCM through one stream-mode AudioTrack whose format follows the decoder's
 * sample-format numbering. init must be called before play and discards any previous track. play
 * writes one buffer and then starts output; pause keeps queued data, while flush drops it.
 */
package com.lenovo.k92.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioSink {
	private static final String TAG = "AudioSink";

	private AudioTrack mAudioTrack;

	/**
	 * These constants follow the ffmpeg sample-format numbering; only U8, S16 and their planar
	 * forms change the encoding chosen in init.
	 */
	private final int AV_SAMPLE_FMT_NONE = -1;
	private final int AV_SAMPLE_FMT_U8 = 0; ///< unsigned 8 bits
	private final int AV_SAMPLE_FMT_S16 = 1;///< signed 16 bits
	private final int AV_SAMPLE_FMT_S32 = 2;///< signed 32 bits
	private final int AV_SAMPLE_FMT_FLT = 3;///< float
	private final int AV_SAMPLE_FMT_DBL = 4;///< double
	private final int AV_SAMPLE_FMT_U8P = 5;///< unsigned 8 bits, planar
	private final int AV_SAMPLE_FMT_S16P = 6;///< signed 16 bits, planar
	private final int AV_SAMPLE_FMT_S32P = 7;///< signed 32 bits, planar
	private final int AV_SAMPLE_FMT_FLTP = 8;///< float, planar
	private final int AV_SAMPLE_FMT_DBLP = 9;///< double, planar
	private final int AV_SAMPLE_FMT_NB = 10;///< Number of sample formats

	public AudioSink() {

	}

	public void init(int sampleRateInHz, int channelNumber, int sampleNumber,
					 int sampleFormat) {
		// Flushing and then releasing makes a second init drop the old track's queued samples
		// instead of leaking the track.
		flush();
		release();

		// These defaults stay for any format or channel count not matched below; for example,
		// sampleFormat 3 (float) keeps 16-bit encoding.
		int samFmt = AudioFormat.ENCODING_PCM_16BIT;
		int channelFormat = AudioFormat.CHANNEL_IN_STEREO;

		/* set audio format according to ffmpeg audio sample format */
		switch (sampleFormat) {
			case AV_SAMPLE_FMT_U8:
			case AV_SAMPLE_FMT_U8P:
				samFmt = AudioFormat.ENCODING_PCM_8BIT;
				break;

			case AV_SAMPLE_FMT_S16:
			case AV_SAMPLE_FMT_S16P:
				samFmt = AudioFormat.ENCODING_PCM_16BIT;
				break;

			default:
				break;
		}

		/* set audio channels according to ffmpeg audio channel number */
		switch (channelNumber) {
			case 1:
				channelFormat = AudioFormat.CHANNEL_OUT_MONO;
				break;

			case 2:
				channelFormat = AudioFormat.CHANNEL_IN_STEREO;
				break;

			case 4:
				channelFormat = AudioFormat.CHANNEL_OUT_QUAD;
				break;

			default:
				break;
		}

		int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
				channelFormat, samFmt);

		/* create audioTrack instance */
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
				channelFormat, samFmt, Math.max(minBufferSize, channelNumber
				* sampleNumber * 2), AudioTrack.MODE_STREAM);
	}

	public void release() {
		if (mAudioTrack != null) {
			mAudioTrack.release();
		}

		mAudioTrack = null;
	}

	public void play(byte[] audioData, int sizeInBytes) {
		// If the track failed to initialise, nothing is written.
		if (AudioTrack.STATE_UNINITIALIZED == mAudioTrack.getState()) {
			return;
		}

		int ret = mAudioTrack.write(audioData, 0, sizeInBytes);
		if (ret != sizeInBytes) {
			Log.w(TAG, "Could not write all the samples to the audio device");
		}

		// play is called after every write, which also restarts output after pause.
		mAudioTrack.play();
	}

	public void pause() {
		if (mAudioTrack != null) {
			mAudioTrack.pause();
		}
	}

	public void flush() {
		if (mAudioTrack != null) {
			mAudioTrack.flush();
		}
	}

	public void resume() {

	}
}
