package decoder;

import android.media.AudioTrack;

import com.zenvara.local.Audio;

import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MP3 decoding (handed to JLayer) of the bytes a subclass feeds through fillBuffer, written as
 * 16-bit PCM bytes to audio.mAudioTrack. With isMultiCPU one thread decodes while another writes.
 */
public abstract class AbstractDecoder {
	/** frames decoded ahead of the output on a multi-core device */
	private static final int QUEUE_FRAMES = 4;
	/**
	 * An empty array compared by identity marks the end, since no decoded frame is this object.
	 */
	private static final byte[] END = new byte[0];

	protected Audio audio;
	/** set to pause the output; playAudio() clears it */
	protected volatile boolean isPause;
	private boolean isMultiCPU;
	private Bitstream bitstream;
	private Decoder decoder;
	/** header of the frame to decode next, null at the end of the data */
	private Header header;
	private int bitRate;

	// Lets JLayer read the subclass's data through fillBuffer.
	private final InputStream source = new InputStream() {
		@Override
		public int read() {
			byte[] b = new byte[1];
			// The byte is mapped to 0..255 as InputStream requires. Any other count, including 0,
			// reads as the end.
			return fillBuffer(b, 0, 1) == 1 ? b[0] & 0xff : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) {
			return fillBuffer(b, off, len);
		}
	};

	public AbstractDecoder(Audio audio, boolean isMultiCPU) {
		this.audio = audio;
		this.isMultiCPU = isMultiCPU;
	}

	/** Reads len bytes or fewer into b at off; -1 at the end of the data. */
	protected abstract int fillBuffer(byte[] b, int off, int len);

	/** Called once run() has finished. */
	protected abstract void done();

	/** True asks run() to stop. */
	protected abstract boolean cooperate();

	/**
	 * Starts a new stream: reads its first frame header and opens the output with its sample rate
	 * and channel count. A new stream starts unpaused.
	 */
	public void openDecoder() {
		isPause = false;
		bitstream = new Bitstream(source);
		decoder = new Decoder();
		try {
			// A first header that cannot be read counts as no data.
			header = bitstream.readFrame();
		} catch (JavaLayerException e) {
			header = null;
		}
		// With no header, the output is not opened and run() plays nothing.
		if (header == null)
			return;
		// bitrate() is in bit/s, so 128000 gives 128.
		bitRate = header.bitrate() / 1000;
		int channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
		// These are samples per frame. For example, stereo at 1152 gives 1152*2*2 = 4608 bytes.
		int samples = header.layer() == 1 ? 384
				: header.layer() == 3 && header.version() != Header.MPEG1 ? 576 : 1152;
		// One frame of PCM as the buffer size: Audio raises that to its own minimum.
		audio.open(header.frequency(), channels, samples * channels * 2);
	}

	/**
	 * Decodes frame after frame until the data ends or cooperate() asks to stop, then calls
	 * done(). An interrupt (sent while paused) stops it too.
	 */
	public void run() {
		Thread writer = null;
		try {
			if (isMultiCPU) {
				// The bounded queue blocks the decoder once 4 frames wait, so it never runs
				// further ahead.
				final ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(QUEUE_FRAMES);
				writer = new Thread() {
					public void run() {
						try {
							byte[] pcm;
							while ((pcm = queue.take()) != END)
								output(pcm);
						} catch (InterruptedException e) {
						}
					}
				};
				writer.start();
				while (header != null && !cooperate()) {
					queue.put(decodeFrame());
					header = bitstream.readFrame();
				}
				// A stop from cooperate() sends no END. The writer is then interrupted below and
				// the queued frames are dropped.
				if (header == null) {
					// The data ended: lets the output write what is queued.
					queue.put(END);
					writer.join();
				}
			} else {
				while (header != null && !cooperate()) {
					output(decodeFrame());
					header = bitstream.readFrame();
				}
			}
		} catch (InterruptedException e) {
		} catch (JavaLayerException e) {
			// Undecodable data ends the stream.
		}
		if (writer != null) {
			// The interrupt ends a writer blocked in take() or wait(). The join loop retries so
			// drain() never overlaps its writes.
			writer.interrupt();
			while (writer.isAlive())
				try {
					writer.join();
				} catch (InterruptedException e) {
				}
		}
		// The stream is over: a run() without a new openDecoder() plays nothing.
		header = null;
		audio.drain();
		done();
	}

	/** Resumes the paused output. */
	public void playAudio() {
		synchronized (this) {
			// This is set under the lock so the waiting writer sees it when woken.
			isPause = false;
			notifyAll();
		}
	}

	public boolean isPlaying() {
		return !isPause;
	}

	/** Bit rate of the stream's first frame in kbit/s. */
	public int getBitRate() {
		return bitRate;
	}

	// Decodes the frame of the current header into little-endian 16-bit PCM bytes.
	private byte[] decodeFrame() throws JavaLayerException {
		SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
		// The frame must be closed before the next readFrame.
		bitstream.closeFrame();
		short[] samples = out.getBuffer();
		int n = out.getBufferLength();
		byte[] pcm = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			// The low byte goes first. For example, 0x1234 gives 0x34, 0x12.
			pcm[2 * i] = (byte) samples[i];
			pcm[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return pcm;
	}

	// Writes one frame, first holding the track paused for as long as isPause is set.
	private void output(byte[] pcm) throws InterruptedException {
		// The unlocked check skips the lock when not paused. The loop checks again under the lock.
		if (isPause) {
			synchronized (this) {
				audio.mAudioTrack.pause();
				// The loop also covers spurious wakeups.
				while (isPause)
					wait();
			}
		}
		// This restarts the track after a pause and starts it on the first frame.
		if (audio.mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
			audio.mAudioTrack.play();
		audio.mAudioTrack.write(pcm, 0, pcm.length);
	}
}
