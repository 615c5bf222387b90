/*
 * Holds a 2304-entry short buffer and a 1152-entry mono buffer with a busy flag and cache hash;
 * only subclasses or package code construct it.
 */
package ru.gartavio.clayer;

public class SamplesBuffer
{
	public static final int BUFFERSIZE = 2304;
	public static final int MONO_BUFFERSIZE = 1152;
	public static final int FFT_BUFFERSIZE = LayerIIIFrame.getFFTSize();
	public static final int SPECTRUM_BUFFERSIZE = FFT_BUFFERSIZE/2;
	
	protected boolean mBusy = false;
	
	protected short[] mBuffer = new short[BUFFERSIZE];
	protected short[] mMonoBuffer = new short[MONO_BUFFERSIZE];
	public int mBuffersCacheHash;
	
	protected SamplesBuffer(){}
}
