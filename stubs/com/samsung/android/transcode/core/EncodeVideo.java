/*
 * Stand-in for the phone maker's video transcoder, which ships only on its phones and which no
 * registry serves. It cuts with org.mp4parser: every track's samples from the trim start (for
 * video, from the sync sample at or before it) to the trim end go into the output MP4.
 *
 * It cannot re-encode: the output keeps the input's resolution and codecs, whatever initialize()
 * and setEncodingCodecs() ask for, and a size cap is met by dropping the samples past it.
 *
 * getMaxEncodingDuration assumes a video bit rate of width x height x 2 bit/s (176x144: 50.7
 * kbit/s, 1280x720: 1.84 Mbit/s) and audio at 64 kbit/s for AAC (audio codec 2), 12.2 kbit/s for
 * any other audio codec.
 */
package com.samsung.android.transcode.core;

import org.mp4parser.Box;
import org.mp4parser.Container;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EncodeVideo extends Encode {

	private static final int AUDIO_AAC = 2;

	/** Sample entries that are copied as they are. */
	private static final List<String> COPYABLE = Arrays.asList(
			"avc1", "avc3", "hvc1", "hev1", "mp4v", "s263", "mp4a", "samr", "sawb");

	/** Room kept under a size cap for the file's boxes: a fixed part and a part per sample. */
	private static final long HEADER_BYTES = 2048;
	private static final long BYTES_PER_SAMPLE = 16;

	private String mOutputPath;
	private String mInputPath;
	private long mStartMs = 0;
	private long mEndMs = Long.MAX_VALUE;
	private long mMaxBytes = Long.MAX_VALUE;
	private volatile boolean mStopped = false;

	public void initialize(String outputPath, int width, int height, String inputPath, boolean isRewrite) {
		mOutputPath = outputPath;
		mInputPath = inputPath;
	}

	/** Kept for the caller; the codecs of the input are copied as they are. */
	public void setEncodingCodecs(int videoCodec, int audioCodec) {
	}

	public void setTrimTime(long startMs, long endMs) {
		mStartMs = startMs;
		mEndMs = endMs;
	}

	public void setMaxOutputSize(int sizeKiB) {
		mMaxBytes = sizeKiB * 1024L;
	}

	/** Writes the cut, stopping at the maximum output size. Blocks until done. */
	public void encode() throws IOException {
		cut(mMaxBytes);
	}

	/** Writes the cut with no size cap. Blocks until done. */
	public void transRewrite() throws IOException {
		cut(Long.MAX_VALUE);
	}

	/** Ends a running cut early: no onCompleted, and no output file is left. */
	public void stop() {
		mStopped = true;
	}

	private void cut(long maxBytes) throws IOException {
		if (mListener != null) {
			mListener.onStarted();
		}
		Movie input = MovieCreator.build(mInputPath);
		try {
			double start = mStartMs / 1000.0;
			double end = mEndMs / 1000.0;
			for (Track track : input.getTracks()) {
				if ("vide".equals(track.getHandler())) {
					start = syncTimeAtOrBefore(track, start);
				}
			}
			if (maxBytes != Long.MAX_VALUE) {
				end = Math.min(end, endWithin(input.getTracks(), start, end, maxBytes));
			}
			Movie output = new Movie();
			for (Track track : input.getTracks()) {
				long[] range = sampleRange(sampleTimes(track), start, end);
				if (range[1] > range[0]) {
					output.addTrack(new ClippedTrack(track, range[0], range[1]));
				}
			}
			write(new DefaultMp4Builder().build(output));
		} finally {
			for (Track track : input.getTracks()) {
				track.close();
			}
		}
		if (mStopped) {
			new File(mOutputPath).delete();
		} else if (mListener != null) {
			mListener.onCompleted();
		}
	}

	/** Each write checks for stop(), so a stopped run ends at its next write. */
	private void write(Container container) throws IOException {
		try (FileOutputStream out = new FileOutputStream(mOutputPath)) {
			final FileChannel channel = out.getChannel();
			container.writeContainer(new WritableByteChannel() {
				@Override
				public int write(ByteBuffer src) throws IOException {
					if (mStopped) {
						throw new IOException("stopped");
					}
					return channel.write(src);
				}

				@Override
				public boolean isOpen() {
					return channel.isOpen();
				}

				@Override
				public void close() throws IOException {
					channel.close();
				}
			});
		} catch (IOException e) {
			if (!mStopped) {
				throw e;
			}
		}
	}

	/** Start time in seconds of each sample, and the track's end as the last entry. */
	private static double[] sampleTimes(Track track) {
		long[] durations = track.getSampleDurations();
		double timescale = track.getTrackMetaData().getTimescale();
		double[] times = new double[durations.length + 1];
		long sum = 0;
		for (int i = 0; i < durations.length; i++) {
			times[i] = sum / timescale;
			sum += durations[i];
		}
		times[durations.length] = sum / timescale;
		return times;
	}

	private static double syncTimeAtOrBefore(Track track, double time) {
		long[] syncSamples = track.getSyncSamples();
		if (syncSamples == null || syncSamples.length == 0) {
			return time;
		}
		double[] times = sampleTimes(track);
		double result = times[(int) syncSamples[0] - 1];
		for (long sample : syncSamples) {
			double syncTime = times[(int) sample - 1];
			if (syncTime <= time) {
				result = syncTime;
			}
		}
		return result;
	}

	/** The samples [from, to) that start in [start, end), from the track's sampleTimes. */
	private static long[] sampleRange(double[] times, double start, double end) {
		int count = times.length - 1;
		int from = 0;
		while (from < count && times[from] < start) {
			from++;
		}
		int to = from;
		while (to < count && times[to] < end) {
			to++;
		}
		return new long[]{from, to};
	}

	/** The time of the first sample, in time order over all tracks, that would pass maxBytes. */
	private static double endWithin(List<Track> tracks, double start, double end, long maxBytes) {
		List<double[]> samples = new ArrayList<double[]>();
		for (Track track : tracks) {
			double[] times = sampleTimes(track);
			long[] range = sampleRange(times, start, end);
			for (int i = (int) range[0]; i < range[1]; i++) {
				samples.add(new double[]{times[i], track.getSamples().get(i).getSize()});
			}
		}
		samples.sort((a, b) -> Double.compare(a[0], b[0]));
		long total = HEADER_BYTES;
		for (double[] sample : samples) {
			total += (long) sample[1] + BYTES_PER_SAMPLE;
			if (total > maxBytes) {
				return sample[0];
			}
		}
		return end;
	}

	/** Milliseconds of video of that size that fit in sizeKiB. */
	public static long getMaxEncodingDuration(int sizeKiB, int width, int height, int audioCodec) {
		long bitsPerSecond = (long) width * height * 2 + (audioCodec == AUDIO_AAC ? 64000 : 12200);
		return sizeKiB * 1024L * 8 * 1000 / bitsPerSecond;
	}

	/** An MP4 or 3GP file that mp4parser reads. */
	public static boolean isSupportedFormat(String path) {
		try (IsoFile file = new IsoFile(path)) {
			return file.getMovieBox() != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether a box of that type is anywhere in the file. */
	public static boolean findAtom(String path, String boxType) {
		try (IsoFile file = new IsoFile(path)) {
			return contains(file, boxType);
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean contains(Container container, String boxType) {
		for (Box box : container.getBoxes()) {
			if (boxType.equals(box.getType())
					|| (box instanceof Container && contains((Container) box, boxType))) {
				return true;
			}
		}
		return false;
	}

	/** 1 when every track can be cut as it is, 0 when a cut would need re-encoding. */
	public static int checkRewritable(String path) {
		try {
			Movie movie = MovieCreator.build(path);
			int result = movie.getTracks().isEmpty() ? 0 : 1;
			for (Track track : movie.getTracks()) {
				for (SampleEntry entry : track.getSampleEntries()) {
					if (!COPYABLE.contains(entry.getType())) {
						result = 0;
					}
				}
				track.close();
			}
			return result;
		} catch (Exception e) {
			return 0;
		}
	}
}
