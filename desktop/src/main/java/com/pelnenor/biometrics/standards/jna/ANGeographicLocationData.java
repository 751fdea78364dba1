/*
 * Holds a geographic location as a native block of optional time, latitude, longitude and
 * elevation entries, then a datum code, UTM values and several native string handles. Writing
 * hands every field, plus temporary string handles, to ANGeographicLocationCreateNEx, which fills
 * this block. Reading walks the same layout by summing field sizes and paddings and rebuilds the
 * Java value. Disposing the content calls ANGeographicLocationDispose. Each optional entry is an
 * int flag, where 1 means present, followed by its 8-byte value or values, so the offsets depend
 * on the platform paddings defined below.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANGeographicCoordinateSystem;
import com.pelnenor.biometrics.standards.ANGeographicLocation;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.util.Date;

public final class ANGeographicLocationData extends NStructure<ANGeographicLocation> {

	/**
	 * Gap between each 4-byte flag and the 8-byte value after it. On Windows or ARM it is 4.
	 * Elsewhere it is (POINTER_SIZE - 4) % POINTER_SIZE, which is 4 on 64-bit and (4-4)%4 = 0 on
	 * 32-bit, so on 32-bit Linux x86 the value follows its flag directly.
	 */
	private static final int timeEntryPadding = !Platform.isWindows() && !Platform.isARM() ? (Native.POINTER_SIZE - 4)
			% Native.POINTER_SIZE : 4;

	/**
	 * Latitude, longitude and elevation each follow the same flag-then-8-byte layout, so they
	 * reuse the time entry's padding.
	 */
	private static final int latitudePadding = timeEntryPadding;

	private static final int longitudePadding = timeEntryPadding;

	private static final int elevationPadding = timeEntryPadding;

	/**
	 * Gap between the 4-byte datum code and the first pointer on every platform: 4 on 64-bit and 0
	 * on 32-bit.
	 */
	private static final int pointerPadding = (Native.POINTER_SIZE - 4) % Native.POINTER_SIZE;

	static {
		Native.register(ANGeographicLocationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANGeographicLocationData() {
		// Worked sizes: on 64-bit Linux the time block is 4+4+8 = 16, latitude 4+4+24 = 32,
		// longitude 32, elevation 16, and the rest 4+4+8+8+4+4+8+8+8 = 56, for 152 in all. On
		// 32-bit Linux x86 the same parts are 12+28+28+12+32 = 112, and on 32-bit Windows
		// 16+32+32+16+32 = 128.
		super(4 + timeEntryPadding + 8 +
				4 + latitudePadding + 8 + 8 + 8 +
				4 + longitudePadding + 8 + 8 + 8 +
				4 + elevationPadding + 8 +
				4 + pointerPadding + Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANGeographicLocationDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		// Passes this block itself to the native dispose.
		dispose(this);
	}

	@Override
	protected ANGeographicLocation doGetObject() {
		// Only a flag of exactly 1 counts as present; any other value leaves the entry null.
		boolean hasUniversalTimeEntry = getInt(0) == 1;
		Date universalTimeEntry = null;
		if (hasUniversalTimeEntry) {
			// The time value is 64-bit and starts right after the flag and its padding, at offset
			// 8 on 64-bit; NTypes.toDate converts it.
			universalTimeEntry = NTypes.toDate(getLong(4 + timeEntryPadding), true);
		}
		boolean hasLatitude = getInt(4 + timeEntryPadding + 8) == 1;
		Double latitudeDegree = null;
		if (hasLatitude) {
			latitudeDegree = getDouble(4 + timeEntryPadding + 8 + 4 + latitudePadding);
		}
		// Minute and second are read whatever the latitude flag says; only the degree becomes null
		// when the flag is absent.
		double latitudeMinute = getDouble(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8);
		double latitudeSecond = getDouble(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8);
		boolean hasLongitude = getInt(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8) == 1;
		Double longitudeDegree = null;
		if (hasLongitude) {
			longitudeDegree = getDouble(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4
					+ longitudePadding);
		}
		// Longitude mirrors latitude: on 64-bit its flag is at 48, degree at 56, minute at 64 and
		// second at 72.
		double longitudeMinute = getDouble(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4
				+ longitudePadding + 8);
		double longitudeSecond = getDouble(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4
				+ longitudePadding + 8 + 8);
		boolean hasElevation = getInt(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4 + longitudePadding
				+ 8 + 8 + 8) == 1;
		Double elevation = null;
		if (hasElevation) {
			elevation = getDouble(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4 + longitudePadding + 8
					+ 8 + 8 + 4 + elevationPadding);
		}
		// On 64-bit the datum code sits at 16+32+32+16 = 96.
		ANGeographicCoordinateSystem geodeticDatumCode = ANGeographicCoordinateSystem.get(getInt(4 + timeEntryPadding + 8 + 4
				+ latitudePadding + 8 + 8 + 8 + 4 + longitudePadding + 8 + 8 + 8 + 4 + elevationPadding + 8));
		// On 64-bit the string and UTM fields follow the 4-byte pad: datum string handle at 104,
		// UTM zone at 112, easting at 120, northing at 124, reference text at 128, other system id
		// at 136 and other system value at 144, ending at 152.
		String otherGeodeticDatumCode = NTypes.toString(new HNString(getPointer(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4 + longitudePadding + 8
				+ 8 + 8 + 4 + elevationPadding + 8 + 4 + pointerPadding)));
		String utmZone = NTypes.toString(new HNString(getPointer(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4 + longitudePadding + 8 + 8 + 8 + 4
				+ elevationPadding + 8 + 4 + pointerPadding + Native.POINTER_SIZE)));
		int utmEasting = getInt(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4 + longitudePadding + 8 + 8 + 8 + 4 + elevationPadding + 8 + 4
				+ pointerPadding + Native.POINTER_SIZE + Native.POINTER_SIZE);
		int utmNorthing = getInt(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4 + longitudePadding + 8 + 8 + 8 + 4 + elevationPadding + 8 + 4
				+ pointerPadding + Native.POINTER_SIZE + Native.POINTER_SIZE + 4);
		String referenceText = NTypes.toString(new HNString(getPointer(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4 + longitudePadding + 8 + 8
				+ 8 + 4 + elevationPadding + 8 + 4 + pointerPadding + Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + 4)));
		String otherSystemId = NTypes.toString(new HNString(getPointer(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4 + longitudePadding + 8 + 8
				+ 8 + 4 + elevationPadding + 8 + 4 + pointerPadding + Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE)));
		String otherSystemValue = NTypes.toString(new HNString(getPointer(4 + timeEntryPadding + 8 + 4 + latitudePadding + 8 + 8 + 8 + 4 + longitudePadding + 8 + 8
				+ 8 + 4 + elevationPadding + 8 + 4 + pointerPadding + Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE)));

		// Each optional part is passed as null unless its flag was 1.
		return new ANGeographicLocation(hasUniversalTimeEntry ? universalTimeEntry : null, hasLatitude ? latitudeDegree
				: null, latitudeMinute, latitudeSecond, hasLongitude ? longitudeDegree : null, longitudeMinute,
				longitudeSecond, hasElevation ? elevation : null, geodeticDatumCode, otherGeodeticDatumCode, utmZone,
				utmEasting, utmNorthing, referenceText, otherSystemId, otherSystemValue);
	}

	@Override
	protected void doSetObject(ANGeographicLocation value) {
		// Five temporary string wrappers are nested in try/finally blocks, so those already
		// created are disposed in reverse order even if a later wrapper or the native call throws.
		NStringWrapper hOtherGeodeticDatumCode = new NStringWrapper(value.getOtherGeodeticDatumCode());
		try {
			NStringWrapper hUtmZone = new NStringWrapper(value.getUtmZone());
			try {
				NStringWrapper hReferenceText = new NStringWrapper(value.getReferenceText());
				try {
					NStringWrapper hOtherSystemId = new NStringWrapper(value.getOtherSystemId());
					try {
						NStringWrapper hOtherSystemValue = new NStringWrapper(value.getOtherSystemValue());
						try {
							// Absent entries are sent with a false flag and a placeholder value:
							// -1 for the time, 0.0 for each degree and for the elevation. The
							// datum code must be non-null, since getValue is called on it
							// directly.
							NResult.check(ANGeographicLocationCreateNEx(value.getUniversalTimeEntry() != null,
									value.getUniversalTimeEntry() != null ? NTypes.toNativeDate(
											value.getUniversalTimeEntry(), true)
											: -1,
									value.getLatitudeDegree() != null,
									value.getLatitudeDegree() != null ? value.getLatitudeDegree() : 0.0,
									value.getLatitudeMinute(), value.getLatitudeSecond(), value.getLongitudeDegree() != null,
									value.getLongitudeDegree() != null ? value.getLongitudeDegree() : 0.0,
									value.getLongitudeMinute(), value.getLongitudeSecond(),
									value.getElevation() != null, value.getElevation() != null ? value.getElevation() : 0.0,
									value.getGeodeticDatumCode().getValue(),
									hOtherGeodeticDatumCode.getHandle(), hUtmZone.getHandle(), value.getUtmEasting(),
									value.getUtmNorthing(), hReferenceText.getHandle(), hOtherSystemId.getHandle(),
									hOtherSystemValue.getHandle(), this));
						} finally {
							hOtherSystemValue.dispose();
						}
					} finally {
						hOtherSystemId.dispose();
					}
				} finally {
					hReferenceText.dispose();
				}
			} finally {
				hUtmZone.dispose();
			}
		} finally {
			hOtherGeodeticDatumCode.dispose();
		}
	}

	private static native int ANGeographicLocationDispose(Pointer pValue);

	/**
	 * The native function receives its arguments by position, so this parameter order must match
	 * it exactly; the last argument is the block to fill.
	 */
	private static native int ANGeographicLocationCreateNEx(boolean hasUniversalTimeEntry, long universalTimeEntry,
			boolean hasLatitude, double latitudeDegree, double latitudeMinute, double latitudeSecond,
			boolean hasLongitude, double longitudeDegree, double longitudeMinute, double longitudeSecond,
			boolean hasElevation, double elevation, int geodeticDatumCode, HNString otherGeodeticDatumCode,
			HNString utmZone, int utmEasting, int utmNorthing, HNString referenceText, HNString otherSystemId,
			HNString otherSystemValue, ANGeographicLocationData data);

}
