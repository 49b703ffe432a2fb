/*
 * Binds the winbio native library through JNA with the stdcall convention. It declares the
 * session, capture, cancel and free functions together with the constants and structure layouts
 * that WinBioScanner uses. The library is loaded when this interface is first initialized, which
 * WinBioScanner triggers through INSTANCE. The Structure subclasses mirror native layouts field by
 * field, and the two with Pointer constructors read the bytes already at that address.
 */
package com.c10n.scalibur.bio.wbf.jna;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

import java.util.Arrays;
import java.util.List;

public interface WinBioLibrary extends StdCallLibrary
{
	public static final String JNA_LIBRARY_NAME = "winbio";
	public static final WinBioLibrary INSTANCE = (WinBioLibrary) Native
			.loadLibrary(JNA_LIBRARY_NAME, WinBioLibrary.class);

	// Biometric factor types
	int WINBIO_TYPE_FINGERPRINT = 0x00000008;

	// Pools used for session
	int WINBIO_POOL_UNKNOWN = 0;
	int WINBIO_POOL_SYSTEM = 1;
	int WINBIO_POOL_PRIVATE = 2;
	int WINBIO_POOL_UNASSIGNED = 3;

	// Open session flags
	short BIO_UNIT_RAW = 0x0001;
	short BIO_UNIT_MAINTENANCE = 0x0002;
	short BIO_UNIT_OPEN_SESSION = 0x0004;
	short BIO_UNIT_EXTENDED_ACCESS = 0x0008;
	short BIO_UNIT_ENROLL = 0x0010;
	// Alias of BIO_UNIT_RAW
	int WINBIO_FLAG_RAW = BIO_UNIT_RAW;

	// Database IDs
	Pointer WINBIO_DB_DEFAULT = Pointer.createConstant(1);
	Pointer WINBIO_DB_BOOTSTRAP = Pointer.createConstant(2);
	Pointer WINBIO_DB_ONCHIP = Pointer.createConstant(3);

	// Data flags
	byte WINBIO_DATA_FLAG_PRIVACY = 0x02;
	byte WINBIO_DATA_FLAG_INTEGRITY = 0x01;
	byte WINBIO_DATA_FLAG_SIGNED = 0x04;

	byte WINBIO_DATA_FLAG_RAW = 0x20;
	byte WINBIO_DATA_FLAG_INTERMEDIATE = 0x40;
	/**
	 * 0x80 is 128, above the byte maximum of 127, so a cast is required, and the stored value is
	 * -128.
	 */
	byte WINBIO_DATA_FLAG_PROCESSED = ((byte) 0x80);

	byte WINBIO_DATA_FLAG_OPTION_MASK_PRESENT = 0x08;

	// Capture purpose
	byte WINBIO_NO_PURPOSE_AVAILABLE = 0x00;
	byte WINBIO_PURPOSE_VERIFY = 0x01;
	byte WINBIO_PURPOSE_IDENTIFY = 0x02;
	byte WINBIO_PURPOSE_ENROLL = 0x04;
	byte WINBIO_PURPOSE_ENROLL_FOR_VERIFICATION = 0x08;
	byte WINBIO_PURPOSE_ENROLL_FOR_IDENTIFICATION = 0x10;
	byte WINBIO_PURPOSE_AUDIT = ((byte) 0x80);

	// Errors
	int WINBIO_E_CANCELED = 0x80098004;

	// Function interfaces

	int WinBioOpenSession(int Factor, int PoolType, int Flags,
			int[] UnitArray, BaseTSD.SIZE_T UnitCount, Guid.GUID.ByReference DatabaseId,
			IntByReference SessionHandle);

	/**
	 * Overload for the predefined database IDs such as WINBIO_DB_DEFAULT, which are bare pointer
	 * values made with Pointer.createConstant rather than addresses of a GUID structure.
	 */
	int WinBioOpenSession(int Factor, int PoolType, int Flags,
			int[] UnitArray, BaseTSD.SIZE_T UnitCount,
			Pointer DatabaseId /* DEFAULT */,
			IntByReference SessionHandle);

	int WinBioCloseSession(int SessionHandle);

	/**
	 * Sample is a one-element array used as an output. After the call, WinBioScanner reads bir[0]
	 * as the returned BIR and later releases its memory with WinBioFree.
	 */
	int WinBioCaptureSample(int SessionHandle, byte Purpose, byte Flags,
			IntByReference UnitId, WINBIO_BIR.ByReference[] Sample,
			BaseTSD.ULONG_PTRByReference SampleSize, IntByReference RejectDetail);

	int WinBioFree(Pointer Address);

	int WinBioCancel(int SessionHandle);

	// Basetypes

	class WINBIO_REGISTERED_FORMAT extends Structure
	{
		public short Owner;
		public short Type;

		/**
		 * JNA lays out the fields in the listed order, so the list must name every public field in
		 * native order, and a renamed field must be renamed here as well.
		 */
		@Override
		protected List<?> getFieldOrder()
		{
			return Arrays.asList(new String[] { //
					"Owner", //
					"Type" });
		}
	}

	class WINBIO_BIR_DATA extends Structure
	{
		/**
		 * Offset is a byte count from the start of the BIR, as capture uses it with share.
		 */
		public int /* WINBIO_SIZE */Size;
		public int /* WINBIO_HANDLE */Offset;

		@Override
		protected List<?> getFieldOrder()
		{
			return Arrays.asList(new String[] { "Size", "Offset" });
		}
	}

	class WINBIO_BIR extends Structure
	{
		public WINBIO_BIR_DATA HeaderBlock;
		public WINBIO_BIR_DATA StandardDataBlock;
		public WINBIO_BIR_DATA VendorDataBlock;
		public WINBIO_BIR_DATA SignatureBlock;

		/**
		 * Marks instances that are passed as pointers, as the element type of the
		 * WinBioCaptureSample output array.
		 */
		public static class ByReference extends WINBIO_BIR implements
				Structure.ByReference
		{
		}

		@Override
		protected List<?> getFieldOrder()
		{
			return Arrays
					.asList(new String[] { "HeaderBlock", "StandardDataBlock",
							"VendorDataBlock", "SignatureBlock" });
		}
	}

	class WINBIO_BDB_ANSI_381_HEADER extends Structure
	{
		public long RecordLength;
		public int FormatIdentifier;
		public int VersionNumber;
		public WINBIO_REGISTERED_FORMAT ProductId;
		public short CaptureDeviceId;
		public short ImageAcquisitionLevel;
		public short HorizontalScanResolution;
		public short VerticalScanResolution;
		public short HorizontalImageResolution;
		public short VerticalImageResolution;
		public byte ElementCount;
		public byte ScaleUnits;
		/**
		 * capture accepts only a PixelDepth of 8; ScaleUnits and the image resolutions are copied
		 * into WinBioScan.
		 */
		public byte PixelDepth;
		public byte ImageCompressionAlg;
		public short /* WINBIO_BDB_ANSI_381_RESERVED */Reserved;

		@Override
		protected List<?> getFieldOrder()
		{
			return Arrays
					.asList(new String[] { "RecordLength", "FormatIdentifier",
							"VersionNumber", "ProductId", "CaptureDeviceId",
							"ImageAcquisitionLevel",
							"HorizontalScanResolution",
							"VerticalScanResolution",
							"HorizontalImageResolution",
							"VerticalImageResolution", "ElementCount",
							"ScaleUnits", "PixelDepth", "ImageCompressionAlg",
							"Reserved" });
		}

		public WINBIO_BDB_ANSI_381_HEADER()
		{
		}

		/**
		 * Maps onto existing native memory and reads it at once, so the fields are valid right
		 * after construction. size() then gives the header length that capture skips to reach the
		 * record.
		 */
		public WINBIO_BDB_ANSI_381_HEADER(Pointer p)
		{
			super(p);
			read(); // from memory
		}
	}

	class WINBIO_BDB_ANSI_381_RECORD extends Structure
	{
		/**
		 * Covers this record header plus the pixel data after it; capture derives the image length
		 * from this value.
		 */
		public int BlockLength;
		public short HorizontalLineLength;
		public short VerticalLineLength;
		public byte Position;
		public byte CountOfViews;
		public byte ViewNumber;
		public byte ImageQuality;
		public byte ImpressionType;
		public byte Reserved;

		@Override
		protected List<?> getFieldOrder()
		{
			return Arrays.asList(new String[] { "BlockLength",
					"HorizontalLineLength", "VerticalLineLength", "Position",
					"CountOfViews", "ViewNumber", "ImageQuality",
					"ImpressionType", "Reserved" });
		}

		public WINBIO_BDB_ANSI_381_RECORD()
		{
		}

		public WINBIO_BDB_ANSI_381_RECORD(Pointer p)
		{
			super(p);
			read(); // from memory
		}
	}
}
