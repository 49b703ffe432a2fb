/*
 * Captures one fingerprint image from the system pool through the winbio library, opening a new
 * session for each capture and closing it afterwards. capture publishes the session handle in
 * currentSession under sessionValidity, may start a thread that cancels once the timeout expires,
 * then blocks in WinBioCaptureSample and parses the returned record into a WinBioScan. cancel and
 * the timeout thread both call cancelCapture, and captureCanceled tells them apart. The finally
 * block unpublishes the session before it frees the sample and closes the session.
 */
package com.c10n.scalibur.bio.wbf;

import com.c10n.scalibur.bio.BiometricsException;
import com.c10n.scalibur.bio.CaptureCanceledException;
import com.c10n.scalibur.bio.CaptureTimeoutException;
import com.c10n.scalibur.bio.Scanner;
import com.c10n.scalibur.bio.wbf.jna.WinBioLibrary;
import com.sun.jna.LastErrorException;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.ptr.IntByReference;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinBioScanner implements Scanner
{
	Logger logger = LoggerFactory.getLogger(WinBioScanner.class);

	public static final String SCANNER_NAME = "WinBio System Pool";

	WinBioLibrary lib = WinBioLibrary.INSTANCE;
	final BaseTSD.SIZE_T unitCount = new BaseTSD.SIZE_T();

	/**
	 * Guards currentSession, so cancelCapture never hands WinBioCancel a handle that capture is
	 * clearing and closing.
	 */
	Lock sessionValidity = new ReentrantLock();

	/**
	 * Handle of the session used by a running capture, or 0 when there is none; a nonzero value
	 * makes another capture fail as busy.
	 */
	volatile int currentSession;

	/**
	 * Thread cancelling capture on timeout. Must be interrupted at the end of
	 * capture.
	 */
	Thread timeoutThread;

	/**
	 * Reset at the start of each capture and set by cancel, so a canceled result counts as a user
	 * cancel only if cancel was called.
	 */
	volatile boolean captureCanceled;

	/**
	 * Constructor
	 * 
	 * Opens and closes a session to check that the system pool is available.
	 */
	public WinBioScanner()
	{
		IntByReference session = new IntByReference();
		// A negative HRESULT is a failure and is thrown, so WinBioProvider reports no scanners.
		int result = lib.WinBioOpenSession(WinBioLibrary.WINBIO_TYPE_FINGERPRINT,
				WinBioLibrary.WINBIO_POOL_SYSTEM, WinBioLibrary.WINBIO_FLAG_RAW, null, unitCount,
				WinBioLibrary.WINBIO_DB_DEFAULT, session);
		if (0 > result)
			throw new LastErrorException(result);
		// The probe session only proves the pool can be opened; a failed close is logged but does
		// not stop construction.
		result = lib.WinBioCloseSession(session.getValue());
		if (0 > result)
			logger.warn("WinBioCloseSession failed with 0x{}", new HexInt(
					result));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.c10n.scalibur.bio.Scanner#getName()
	 */
	@Override
	public String getName()
	{
		return SCANNER_NAME;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.c10n.scalibur.bio.Scanner#capture()
	 */
	@Override
	public WinBioScan capture() throws BiometricsException
	{
		return capture(Long.MAX_VALUE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.c10n.scalibur.bio.Scanner#capture(long)
	 */
	@Override
	public WinBioScan capture(final long timeout) throws BiometricsException
	{
		if (0 != currentSession)
			throw new BiometricsException("scanner is busy");
		final boolean hasTimeout = Long.MAX_VALUE > timeout;
		final long start = System.currentTimeMillis();

		captureCanceled = false;
		IntByReference session = new IntByReference();
		int result;
		Pointer p = null;
		try
		{
			result = lib.WinBioOpenSession(WinBioLibrary.WINBIO_TYPE_FINGERPRINT,
					WinBioLibrary.WINBIO_POOL_SYSTEM, WinBioLibrary.WINBIO_FLAG_RAW, null, unitCount, WinBioLibrary.WINBIO_DB_DEFAULT, session);
			if (0 > result)
				throw new LastErrorException(result);

			sessionValidity.lock();
			try
			{
				// From this point on, cancel and the timeout thread can reach this session through
				// currentSession.
				currentSession = session.getValue();
			}
			finally
			{
				sessionValidity.unlock();
			}

			if (hasTimeout)
			{
				timeoutThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Time spent opening the session counts against the timeout: a 5000 ms
						// timeout with 300 ms elapsed sleeps 4700 ms, and one already spent cancels at once.
						long delay = timeout - (System.currentTimeMillis() - start);
						try
						{
							Thread.sleep(Math.max(0, delay));
							// If the capture has already finished, currentSession is 0 and this
							// call does nothing.
							cancelCapture();
						}
						catch (InterruptedException e)
						{
							logger.debug("timeout thread interrupted");
						}
					}
				});
				timeoutThread.start();
			}

			IntByReference unitId = new IntByReference();
			BaseTSD.ULONG_PTRByReference sampleSize = new BaseTSD.ULONG_PTRByReference();
			IntByReference rejectDetail = new IntByReference();
			WinBioLibrary.WINBIO_BIR.ByReference[] bir = new WinBioLibrary.WINBIO_BIR.ByReference[] { new WinBioLibrary.WINBIO_BIR.ByReference() };
			result = lib.WinBioCaptureSample(session.getValue(),
					WinBioLibrary.WINBIO_NO_PURPOSE_AVAILABLE, WinBioLibrary.WINBIO_DATA_FLAG_RAW,
					unitId, bir, sampleSize, rejectDetail);
			// The canceled code is negative as an int, so it must be tested before the generic 0 >
			// result check, or it would surface as a LastErrorException.
			if (WinBioLibrary.WINBIO_E_CANCELED == result)
			{
				if (captureCanceled)
					throw new CaptureCanceledException();
				// else -> timeout
				throw new CaptureTimeoutException();
			}
			if (0 > result)
				throw new LastErrorException(result);

			// A non-null p tells the finally block that the sample memory must be released with
			// WinBioFree.
			p = bir[0].getPointer();

			// The standard data block starts Offset bytes into the BIR. The ANSI 381 header comes
			// first, then the record header, then the pixels.
			Pointer pHeader = p.share(bir[0].StandardDataBlock.Offset);
			WinBioLibrary.WINBIO_BDB_ANSI_381_HEADER header = new WinBioLibrary.WINBIO_BDB_ANSI_381_HEADER(
					pHeader);
			// Only 8-bit grayscale images are supported
			if (8 != header.PixelDepth)
				throw new BiometricsException("PixelDepth != 8");

			Pointer pRecord = pHeader.share(header.size());
			WinBioLibrary.WINBIO_BDB_ANSI_381_RECORD record = new WinBioLibrary.WINBIO_BDB_ANSI_381_RECORD(pRecord);
			// BlockLength covers the record header plus the image, so the image length is
			// BlockLength minus the record's structure size.
			byte[] imageData = pRecord.getByteArray(record.size(),
					record.BlockLength - record.size());

			// Java shorts are signed, so masking with 0xFFFF keeps values above 32767 positive: a
			// stored 40000 reads as -25536 and becomes 40000 again.
			return new WinBioScan( //
					record.HorizontalLineLength & 0xFFFF,
					record.VerticalLineLength & 0xFFFF,
					header.HorizontalImageResolution & 0xFFFF,
					header.VerticalImageResolution & 0xFFFF,
					header.ScaleUnits, //
					imageData);
		}
		finally
		{
			sessionValidity.lock();
			try
			{
				// Cleared before the session is closed, so a late cancel sees 0 instead of a
				// closed handle.
				currentSession = 0;
			}
			finally
			{
				sessionValidity.unlock();
			}
			if (null != timeoutThread)
			{
				// Wakes the sleeping timeout thread so that it exits without cancelling.
				timeoutThread.interrupt();
				timeoutThread = null;
			}
			if (null != p)
			{
				result = lib.WinBioFree(p);
				if (0 > result)
					logger.warn("WinBioFree failed with 0x{}", new HexInt(
							result));
			}
			if (0 != session.getValue())
			{
				result = lib.WinBioCloseSession(session.getValue());
				if (0 > result)
					logger.warn("WinBioCloseSession failed with 0x{}", new HexInt(result));
			}
		}
	}

	void cancelCapture()
	{
		sessionValidity.lock();
		try
		{
			if (0 != currentSession)
			{
				int result = lib.WinBioCancel(currentSession);
				if (0 > result)
					logger.warn("WinBioCancel failed with 0x{}", new HexInt(result));
			}
		}
		finally
		{
			sessionValidity.unlock();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.c10n.scalibur.bio.Scanner#cancel()
	 */
	@Override
	public void cancel()
	{
		// Set before cancelling so that capture throws CaptureCanceledException rather than
		// CaptureTimeoutException.
		captureCanceled = true;
		cancelCapture();
	}

	/**
	 * Defers hex formatting until the logger renders the message; for example, the canceled code
	 * prints as 80098004 after the 0x in the pattern.
	 */
	class HexInt
	{
		int i;

		public HexInt(int i)
		{
			this.i = i;
		}

		@Override
		public String toString()
		{
			return Integer.toHexString(i);
		}
	}
}
