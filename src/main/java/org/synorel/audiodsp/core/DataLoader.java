/*
 * Turns raw PCM bytes into an AudioData of fixed-length frames. Each frame takes sampleSize
 * samples from the first channel, skipping the others, as integer-valued floats at the source
 * scale; the caller learns the full scale from the sample max value. Null comes back for a data
 * array shorter than length, for encodings other than signed or unsigned PCM, and for sample
 * widths other than one to three bytes once a frame is read.
 */
package org.synorel.audiodsp.core;

import javax.sound.sampled.AudioFormat;

public class DataLoader {

	static AudioData toAudioData(byte[] data, int length, AudioFormat format, int sampleSize) {
		if (data == null || data.length < length)
			return null;
		AudioData audioData = new AudioData();
		audioData.setSampleSize(sampleSize);
		audioData.setSampleRate((int) format.getSampleRate());
		boolean bBigEndian = format.isBigEndian();
		AudioFormat.Encoding encoding = format.getEncoding();
		boolean bUnsigned = encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED);
		boolean bPcm = encoding.equals(AudioFormat.Encoding.PCM_SIGNED)
				|| bUnsigned;
		if (!bPcm)
			return null;
		// Signed 16-bit gives 2^15 = 32768; unsigned 8-bit gives 2^8 = 256.
		audioData.setSampleMaxValue((long) Math.pow(2,
				format.getSampleSizeInBits() - (bUnsigned ? 0 : 1)));
		// Only the first channel is converted; the other channels' samples in each frame are skipped.
		int channels = format.getChannels();
		int bytesPerSample = format.getSampleSizeInBits() / 8;

		// Counts whole frames; three seconds of 44.1 kHz 16-bit stereo is 529200 bytes, so with
		// sampleSize 1024 this gives 529200 / 2 / 2 / 1024 = 129.
		int nframes = length / bytesPerSample / channels / sampleSize;
		int frameCount = 0;
		float[][] dataOut = new float[nframes][1];

		byte[] oneFrame = new byte[sampleSize * bytesPerSample * channels];
		int offset = 0;
		// Every full frame is converted; a tail shorter than a frame is dropped.
		while (offset + oneFrame.length <= length) {
			System.arraycopy(data, offset, oneFrame, 0, oneFrame.length);
			offset += oneFrame.length;
			float[] samples = new float[sampleSize];
			switch (bytesPerSample) {
			case 1:
				for (int j = 0; j < sampleSize; j++) {
					// Unsigned bytes are moved down by 128, so both encodings give -128 to 127.
					samples[j] = bUnsigned ? (oneFrame[j * channels] & 0xFF) - 128 : oneFrame[j * channels];
				}
				break;
			case 2:
				if (bBigEndian) {
					for (int j = 0, idx = 0; j < samples.length; j++, idx += 2 * channels) {
						// The high byte keeps its sign through promotion to int and the low byte
						// is masked to 0 to 255, so bytes 0xFF then 0xFE give -256 + 254 = -2.
						samples[j] = (oneFrame[idx] << 8) + (oneFrame[idx + 1] & 0xFF);
					}
				} else {
					for (int j = 0, idx = 0; j < samples.length; j++, idx += 2 * channels) {
						samples[j] = (oneFrame[idx + 1] << 8) + (oneFrame[idx] & 0xFF);
					}
				}
				break;
			case 3:
				if (bBigEndian) {
					for (int j = 0, idx = 0; j < samples.length; j++, idx += 3 * channels) {
						samples[j] = (oneFrame[idx] << 16) + ((oneFrame[idx + 1] & 0xFF) << 8)
								+ (oneFrame[idx + 2] & 0xFF);
					}
				} else {
					for (int j = 0, idx = 0; j < samples.length; j++, idx += 3 * channels) {
						samples[j] = (oneFrame[2 + idx] << 16) + ((oneFrame[idx + 1] & 0xFF) << 8)
								+ (oneFrame[idx] & 0xFF);
					}
				}
				break;
			default:
				return null;
			}
			dataOut[frameCount] = samples;
			frameCount++;
		}
		audioData.setNumFrames(frameCount);
		audioData.setAllSrcData(dataOut);

		return audioData;
	}

}
