/*
 * Starts, flushes and stops the xlog logger, and turns its binary log files back into text.
 * startXlog opens the appender and installs Xlog as the Log implementation; generateXlog flushes
 * it and returns the path of today's file. decodeXlog scans a file for blocks. Each block is a
 * 13-byte header holding a little-endian payload length, then the payload, then a MAGIC_END byte.
 * getLogStartPos and isGoodLogBuffer check each candidate block before decodeXlog copies it or
 * inflates it into one text output.
 */
package net.cynefen.ares.framework.log;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

import net.cynefen.ares.framework.util.PathUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;

public class XlogApi {
	
	public static final String TAG = "XlogApi";
	/**
	 * 是否加载xlog lib库
	 */
	public static boolean isLoadLib = true;
	/**
	 * Set only when startXlog gets through Xlog.open without throwing, and cleared by stopXlog.
	 */
	public static boolean isStarted;
	/**
	 * File name prefix handed to Xlog.open; generateXlog does not read it and builds its name from
	 * a fixed "log_" instead.
	 */
	public static String namePrefix = "log";
	/**
	 * Passed unchanged as the last argument of Xlog.open.
	 */
	private static final String pubkey = "b6b2ffc668e5c1d376517099479c2a189e459201dd23f18767be41905518bdf39133514b93ca9efa29474af89c18b6e0ee8cc2f522629bd2bc3b8dee096b4ff7";
	
	/**
	 * Writes to PathUtil's log dir and uses the app-private files dir plus "/xlog" as the cache
	 * dir. With debug it logs at debug level and echoes to the console; otherwise it logs at info
	 * level without echo. Any Throwable, such as a failure to load the native library, is caught
	 * and logged, and isStarted then keeps its earlier value.
	 */
	public static void startXlog(Context context, boolean debug) {
		try {
			String logDirPath = PathUtil.getInstance().getLogDir();
			// 日志的缓存路径
			String logCachePath = context.getFilesDir().getAbsolutePath() + "/xlog";
			Xlog.open(isLoadLib, debug ? Xlog.LEVEL_DEBUG : Xlog.LEVEL_INFO, 0,
					logCachePath, logDirPath, namePrefix, pubkey);
			Log.setLogImp(new Xlog());
			Log.setConsoleLogOpen(debug);
			isStarted = true;
			Log.i(TAG, "设备信息【%s】", Log.getSysInfo());
			Log.i(TAG, "Xlog level %s", debug ? "LEVEL_DEBUG" : "LEVEL_INFO");
		} catch (Throwable e) {
			Log.e(TAG, "XlogApi.startXlog() failed", e);
		}
	}
	
	public static void stopXlog() {
		Log.appenderClose();
		isStarted = false;
	}
	
	public static void flushXlog() {
		Log.appenderFlush();
	}

	/**
	 * 获取log文件
	 * @param context 
	 */
	public static File generateXlog(Context context) {
		Log.i(TAG, "设备信息【%s】", Log.getSysInfo());
		// Flushing first means the returned file holds everything logged so far, including the
		// device-info line just written.
		Log.appenderFlush();
		String datePath = DateTime.now().toString("yyyyMMdd");
		// The name uses the current local date in yyyyMMdd form; whether the file exists is not
		// checked.
		return new File(PathUtil.getInstance().getLogDir(), "log_" + datePath + ".xlog");
	}

	/**
	 * log文件转log: the blocks' text, inflated where compressed, goes to the file's path plus ".log".
	 * @param xlogFile
	 */
	public static void decodeXlog(File xlogFile) {
		int startPos;
		byte[] encodeXlog;
		try {
			encodeXlog = FileUtils.readFileToByteArray(xlogFile);
			// A count of 2 means the first start found must be followed by a second good block, or
			// by the end of the file, so a stray magic byte in leading garbage is less likely to
			// be taken. If the file has no such start, nothing is written.
			startPos = getLogStartPos(encodeXlog, 2);
			if (-1 == startPos) {
				return;
			}
		} catch (IOException e) {
			// Read failures are only printed, and no output file is made.
			e.printStackTrace();
			return;
		}
		ByteArrayOutputStream decodeLog = new ByteArrayOutputStream();
		while (-1 != startPos) {
			// The length is taken from the file array at header bytes 5 to 8, and the payload
			// begins right after the 13-byte header.
			int length = ByteBuffer.wrap(encodeXlog, startPos + 5, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			byte[] block = ArrayUtils.subarray(encodeXlog, startPos + 13, startPos + 13 + length);
			// MAGIC_COMPRESS_START1 blocks hold their deflated data in pieces, each after its
			// little-endian two-byte length.
			if (MAGIC_COMPRESS_START1 == encodeXlog[startPos]) {
				ByteArrayOutputStream pieces = new ByteArrayOutputStream();
				// Example: the block bytes 3,0,a,b,c,2,0,d,e give the pieces abc and de. A
				// declared length longer than the remaining bytes is cut short, and a lone
				// trailing byte is dropped.
				for (int i = 0; i + 2 <= block.length; ) {
					int pieceLength = Math.min((block[i] & 0xff) | (block[i + 1] & 0xff) << 8, block.length - i - 2);
					pieces.write(block, i + 2, pieceLength);
					i += 2 + pieceLength;
				}
				block = pieces.toByteArray();
			}
			// Uncompressed payloads are copied as they are. Both compressed kinds are raw deflate
			// data (nowrap Inflater), so each block gets a fresh InflaterOutputStream, whose close
			// finishes the inflation into decodeLog. Closing a ByteArrayOutputStream has no
			// effect, so decodeLog stays usable after the uncompressed case.
			try (OutputStream out = MAGIC_NO_COMPRESS_START == encodeXlog[startPos] ? decodeLog
					: new InflaterOutputStream(decodeLog, new Inflater(true))) {
				out.write(block);
			} catch (IOException e) {
				// A block that fails to inflate is reported and the loop goes on to the next
				// block.
				e.printStackTrace();
			}
			// The next block starts after this one's MAGIC_END, or at the next good block after it.
			int nextPos = startPos + 13 + length + 1;
			// A count of 1 accepts a single good block. The index found is relative to the
			// subarray, so nextPos is added back; bytes that fail the check are skipped.
			int fixPos = getLogStartPos(ArrayUtils.subarray(encodeXlog, nextPos, encodeXlog.length), 1);
			startPos = -1 == fixPos ? -1 : nextPos + fixPos;
		}
		try {
			FileUtils.writeByteArrayToFile(new File(xlogFile.getPath() + ".log"), decodeLog.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static final int MAGIC_NO_COMPRESS_START = 0X03;
	private static final int MAGIC_COMPRESS_START = 0X04;
	private static final int MAGIC_COMPRESS_START1 = 0X05;
	private static final int MAGIC_END = 0X00;

	/**
	 * Returns the first index that holds a start magic and passes isGoodLogBuffer for count
	 * blocks, or -1, which includes the case of an empty buffer.
	 */
	private static int getLogStartPos(byte[] buffer, int count) {
		for (int i = 0; i < buffer.length; ++i) {
			if ((MAGIC_NO_COMPRESS_START == buffer[i] || MAGIC_COMPRESS_START == buffer[i]
					|| MAGIC_COMPRESS_START1 == buffer[i]) && isGoodLogBuffer(buffer, i, count)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Checks count back-to-back blocks from offset. Landing exactly on the buffer end counts as
	 * good, so the last block of a file passes even when more blocks were asked for.
	 */
	private static boolean isGoodLogBuffer(byte[] buffer, int offset, int count) {
		if (offset == buffer.length) {
			return true;
		}
		byte magic_start = buffer[offset];
		if (MAGIC_NO_COMPRESS_START != magic_start && MAGIC_COMPRESS_START != magic_start
				&& MAGIC_COMPRESS_START1 != magic_start) {
			return false;
		}

		// Header is 13 bytes. The payload length is the little-endian int in header bytes 5 to 8,
		// e.g. buffer[offset+5..offset+8], as the native logger writes it.
		int headerLen = 1 + 2 + 1 + 1 + 8;

		// The header plus at least two more bytes must fit before the length field is read.
		if (offset + headerLen + 1 + 1 > buffer.length) {
			return false;
		}
		int length = ByteBuffer.wrap(ArrayUtils.subarray(buffer, offset + headerLen - 4 - 4, offset + headerLen - 4))
				.order(ByteOrder.LITTLE_ENDIAN).getInt();
		// Example: with a buffer of 30 bytes and offset 0, the largest accepted length is 16,
		// which places the MAGIC_END byte at index 29. Negative lengths are rejected.
		if (length < 0 || length > buffer.length - offset - headerLen - 1) {
			return false;
		}
		if (MAGIC_END != buffer[offset + headerLen + length]) {
			return false;
		}

		if (1 >= count) {
			return true;
		} else {
			// The next block is checked from the byte right after this block's MAGIC_END.
			return isGoodLogBuffer(buffer, offset + headerLen + length + 1, count - 1);
		}
	}
	
}
