package org.synorel.audiodsp.core;

import java.util.Arrays;

import peruna.dsp.Fourier;

/**
 * basically this class takes the data and processes it, resulting in a
 * macro-averaged set of measures, including avg power and various statistics.
 *
 */
public class SignalPropertiesExtractor {

    /**
     * halfFftSize is derived once from this initializer and gives 512, used as both hop length and
     * window length.
     */
    private int fftSize = 1024;
    private int halfFftSize = fftSize / 2;
    private float[] window;

    /**
     * Splits the data into 3-second segments and analyses each one. Frames left over after the
     * last full segment are dropped. Null input, or fewer frames than one segment, gives no
     * partial results, which reports N/A.
     */
    public NoiseClassifierResult processData(AudioData ad) {

        NoiseClassifierResult result = new NoiseClassifierResult();

        if (ad == null) {
            return result;
        }

        window = hammingWindow(halfFftSize);

        // Get segment (3 seconds)
        int blockSize = ad.getSampleSize();
        // Frames per segment, e.g. 44100 * 3 / 1024 = 129 with integer division.
        int segmentLen = ad.getSampleRate() * 3 / blockSize;
        int total = ad.getNumFrames() / segmentLen;
        float[][] allFrames = ad.getAllSrcData();

        for (int i = 0; i < total; i++) {

            float[][] elements = new float[segmentLen][];

            for (int j = 0; j < segmentLen; j++) {
                // Rows are shared with the source data, not copied.
                elements[j] = allFrames[j + (i * segmentLen)];
            }

            AudioData segment = new AudioData();
            segment.setSampleMaxValue(ad.getSampleMaxValue());
            segment.setSampleRate(ad.getSampleRate());
            segment.setSampleSize(blockSize);
            segment.setAllSrcData(elements);
            segment.setNumFrames(segmentLen);

            result.addPartialResult(analyzeFrame(segment));
        }

        return result;
    }

    private NCPResult analyzeFrame(AudioData elements) {

        NCPResult frameResult = new NCPResult();

        if (elements == null) {
            return frameResult;
        }

        frameResult.setSampleRate(elements.getSampleRate());
        frameResult.setSampleSize(elements.getSampleSize());

        // PERFORM TIME DOMAIN ANALYSIS
        computeTimeDomainStats(elements, frameResult);

        // PERFORM SPECTRAL PEAK ANALYSES
        computeSpectralPeaks(elements, frameResult);

        return frameResult;
    }

    /**
     * Perform time domain analysis
     *
     * @param elements the audio data to analyse.
     * @param pr object that stores the gathered signal attributes.
     */
    private static void computeTimeDomainStats(AudioData elements, NCPResult pr) {

        // Three passes: first the sums, then the sample SD around the mean (n - 1 divisor), then
        // the mean and the largest value of |x| - SD. All outputs are percentages of
        // getSampleMaxValue(); e.g. a mean |x| of 1638.35 with max 32767 gives 5.0.
        double toSum = 0, toAbsSum = 0;
        long samplesCount = 0;
        int numFrames = elements.getNumFrames();

        // Sum the samples and their absolute values
        for (int i = 0; i < numFrames; i++) {

            float[] buf = elements.getAllSrcData()[i];

            for (int j = buf.length - 1; j >= 0; j--) {
                toSum += buf[j];
                toAbsSum += Math.abs(buf[j]);
                samplesCount++;
            }
        }

        double sqDevSum = 0;
        int cycles = 0;

        // Scan with known mean, find SD
        double stdDev;
        double mean = toSum / samplesCount;

        for (int i = 0; i < numFrames; i++) {

            float[] buf = elements.getAllSrcData()[i];

            for (int j = buf.length - 1; j >= 0; j--) {
                sqDevSum += (buf[j] - mean) * (buf[j] - mean);
                cycles++;
            }
        }

        // One sample gives 0 / 0, so the SD is NaN. With no samples, the mean is NaN as well.
        stdDev = Math.sqrt(sqDevSum / (cycles - 1));

        // Deviation of the absolute sample values from the SD
        int idx = 0;
        float avgDiff = 0;
        float maxDiff = 0;

        for (int i = 0; i < numFrames; i++) {

            float[] buf = elements.getAllSrcData()[i];

            for (int j = buf.length - 1; j >= 0; j--) {
                // Positive where a sample's magnitude exceeds the SD.
                float diff = (float) (Math.abs(buf[j]) - stdDev);
                idx++;
                avgDiff += diff;
                maxDiff = Math.max(maxDiff, Math.abs(diff));
            }
        }

        float meanDiff = avgDiff / idx;

        pr.setAvgPwr(100.0 * (toAbsSum / samplesCount) / elements.getSampleMaxValue());
        pr.setMean(100.0 * (toSum / samplesCount) / elements.getSampleMaxValue());
        pr.setSd(100.0 * stdDev / elements.getSampleMaxValue());
        pr.setFdAvg(100 * meanDiff / elements.getSampleMaxValue());
        pr.setFdMax(100 * maxDiff / elements.getSampleMaxValue());
    }

    /**
     * Gathers the spectral peaks of the given audio data.
     *
     * @param elements the audio data to analyse.
     * @param exData object that stores all the gathered signal attributes.
     */
    private void computeSpectralPeaks(AudioData elements, NCPResult exData) {

        int spPeaks = 0, persPeaks = 0, distPeaks = 0, prPeakCount = 0;
        int overlap = 2;
        int hopSize = halfFftSize;
        // Each source row yields two hops: even hops read samples 0..511 and odd hops read
        // 511..1022. Rows therefore need at least 1023 samples, or arraycopy throws and the counts
        // stay 0.
        int hops = (elements.getNumFrames() * overlap);

        try {
            double[] sp = new double[halfFftSize];
            // Columns 0 and 512 stay 0, since only bins 1..511 are filled.
            float[][] spec = new float[hops][halfFftSize + 1];
            double[] spAvg = new double[hops];
            float[][] sOrig = elements.getAllSrcData();

            for (int j = 0; j < hops; j++) {

                // Create a new buffer to window data
                float[] fftWin = new float[hopSize];
                System.arraycopy(sOrig[j / overlap], ((j % overlap) * (hopSize - 1)), fftWin, 0, hopSize);

                // Window data with frame
                fftWin = multiplyWindow(fftWin, window);

                // Paste windowed j into a new buffer using
                // half fftLengh of zeros to pad beginning.
                float[] paddedFFT = new float[fftSize];
                // The 512 windowed samples fill the second half, and the first half is zero
                // padding.
                System.arraycopy(fftWin, 0, paddedFFT, halfFftSize, halfFftSize);

                // Compute the magnitude spectrum
                Fourier.FFTMag(paddedFFT);

                // Store and add up all freqency bin contents
                for (int k = 1; k < halfFftSize; k++) {
                    spec[j][k] = paddedFFT[k];
                    spAvg[j] += spec[j][k];
                    sp[k] += paddedFFT[k];
                }
            }

            // Calculate avg power of each freqency bin
            for (int j = 0; j < sp.length; j++) {
                sp[j] /= hops;
            }

            sp[0] = 0;

            double[] rawSp = new double[halfFftSize];
            // An unnormalized copy is kept for the persistence test below.
            System.arraycopy(sp, 0, rawSp, 0, halfFftSize);

            // Normalize frequencies
            normalize(sp, 100);

            // Mean of the normalized spectrum
            double sum = 0;

            for (int i = 0; i < sp.length; i++) {
                sum += sp[i];
            }

            double m = sum / sp.length;
            exData.setGrAvgMean(m);

            // Remove weak bins below about 100 Hz
            int cut = 100 / (elements.getSampleRate() / fftSize);

            for (int i = 0; i < cut + 1; i++) {
                if (sp[i] < 80) {
                    sp[i] = 0;
                }
            }

            int[] rawPeaks = new int[halfFftSize];
            int[] disPeaks = new int[halfFftSize];

            // Collect peaks within 60-100 range
            for (int i = 0; i < sp.length; i++) {
                // rawPeaks collects bins above 60 of 100. disPeaks collects bins more than 60
                // above the spectrum mean; only its count is stored.
                if (sp[i] > 60) {
                    rawPeaks[spPeaks++] = i;
                }

                if (sp[i] - m > 60) {
                    disPeaks[distPeaks++] = i;
                }
            }

            persPeaks = spPeaks;

            // Sort out peaks according to their appearance in the frames
            int peakBin;
            boolean persistent;

            int[] prRawPeaks = new int[spPeaks];

            for (int i = 0; i < spPeaks; i++) {
                peakBin = rawPeaks[i];

                int total = elements.getNumFrames();
                float per = 0.6f;

                // Checks spec rows 0..numFrames-1, which is the first half of the hops. A row
                // counts against the bin when it is below 60% of the bin's average magnitude.
                for (int j = 0; j < elements.getNumFrames(); j++) {
                    if (spec[j][peakBin] < per * rawSp[peakBin]) {
                        total--;
                    }
                }

                // A peak is persistent when at least 60% of the checked rows pass, e.g. 77 of 129
                // (6 * 129 / 10 = 77).
                persistent = total >= 6 * elements.getNumFrames() / 10;

                if (persistent) {
                    prRawPeaks[prPeakCount] = rawPeaks[i];
                    prPeakCount++;
                } else {
                    persPeaks--;
                }
            }

            // If there are few persistent peaks, merge adjacent peak bins and recount them
            if (persPeaks < (fftSize / 4)) {
                exData.setPeakFreqsAr(prRawPeaks);
                persPeaks = countDistinctPeaks(prRawPeaks);
                spPeaks = countDistinctPeaks(rawPeaks);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        exData.setNumSpPeaks(spPeaks);
        exData.setNumDistSpPeaks(distPeaks);
        exData.setNumPersSpPeaks(persPeaks);
    }

    /**
     * Generate Hamming window.
     *
     * @param length the size of the window, or number of fft samples.
     * @return the hamming window coefficients array.
     */
    private static float[] hammingWindow(int length) {

        float[] window = new float[length];

        for (int n = 0; n < length; n++) {
            // Symmetric Hamming window: both ends are 0.08, rising close to 1.0 in the middle.
            window[n] = (float) (0.54f - 0.46f * Math.cos(Math.PI * 2 * n / (length - 1)));
        }

        return window;
    }

    /**
     * Multiplies buffer with a window.
     *
     * @param buffer the samples to be windowed
     * @param window the window coefficients
     * @return a new array holding the windowed samples
     */
    private static float[] multiplyWindow(float[] buffer, float[] window) {
        int len = buffer.length;
        float[] ar = new float[len];
        for (int i = 0; i < len; i++) {
            ar[i] = buffer[i] * window[i];
        }
        return ar;
    }

    /**
     * Counts the peaks, treating a run of adjacent bins as a single peak.
     *
     * @param array the peak bin indices; sorted and modified in place
     * @return the number of distinct peaks
     */
    private static int countDistinctPeaks(int[] array) {

        // Zeros mark empty slots. In each run of consecutive bins only the last one survives, e.g.
        // [3, 4, 5, 9] becomes [0, 0, 5, 9], counted as 2.
        Arrays.sort(array);

        for (int i = 0; i < (array.length - 1); i++) {
            if (array[i] > 0 && array[i + 1] > 0 && (array[i] + 1) == array[i + 1]) {
                array[i] = 0;
            }
        }

        Arrays.sort(array);

        int peaks = 0;

        for (int i = 0; i < array.length; i++) {
            if (array[i] > 0) {
                peaks++;
            }
        }

        return peaks;
    }

    /**
     * Normalize the signal data so that its largest absolute value equals the
     * target. It finds the largest value relatively to zero in the passed
     * signal, then multiplies each element by the target divided by this
     * value. An all-zero signal is left as it is, with a factor of 1.
     *
     * @param sp signal data.
     * @param target the largest absolute value after scaling
     * @return the scaleFactor variable value so that method calls are able to
     * use it.
     */
    public static double normalize(double[] sp, double target) {

        double max = Double.NEGATIVE_INFINITY;

        for (int i = 0; i < sp.length; i++) {
            double val = sp[i];
            if (val < 0) {
                val = -val;
            }
            if (val > max) {
                max = val;
            }
        }

        double scaleFactor = max == 0 ? 1 : target / max;

        for (int i = 0; i < sp.length; i++) {
            sp[i] = scaleFactor * sp[i];
        }

        return scaleFactor;
    }

    public int getFftSize() {
        return fftSize;
    }
}
