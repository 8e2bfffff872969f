/*
 * Stand-in for the peruna DSP library, which no registry serves: only the one method that
 * audiodsp calls, with the transform handed to commons-math3.
 */
package peruna.dsp;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public final class Fourier {

	private Fourier() {
	}

	/**
	 * Replaces the real input, whose length is a power of two, with its magnitude spectrum:
	 * index k holds |X[k]|.
	 */
	public static void FFTMag(float[] data) {
		double[] in = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			in[i] = data[i];
		}
		Complex[] out = new FastFourierTransformer(DftNormalization.STANDARD).transform(in, TransformType.FORWARD);
		for (int k = 0; k < data.length; k++) {
			data[k] = (float) out[k].abs();
		}
	}
}
