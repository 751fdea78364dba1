/*
 * Immutable holder for a sample's location, set once by the constructor and read back through one
 * getter per field. Degrees and elevation are boxed, so they can be null. Minutes, seconds, and
 * the UTM easting and northing are primitives, so they always hold a number.
 */
package com.pelnenor.biometrics.standards;

import java.util.Date;

/**
 * Where a sample was taken: time, latitude, longitude and elevation (a null value is not given),
 * the geodetic datum, UTM coordinates and other systems. Its native form is
 * jna.ANGeographicLocationData.
 */
public final class ANGeographicLocation {

	/**
	 * The constructor keeps the caller's Date, and the getter returns that same object. A change
	 * made to it through either reference therefore shows in this location.
	 */
	private final Date universalTimeEntry;
	/**
	 * Degree, minute and second are stored as separate fields. No getter combines them into one
	 * value, so a caller who needs a single figure must compute it from the three.
	 */
	private final Double latitudeDegree;
	private final double latitudeMinute;
	private final double latitudeSecond;
	private final Double longitudeDegree;
	private final double longitudeMinute;
	private final double longitudeSecond;
	private final Double elevation;
	/**
	 * The enum code and otherGeodeticDatumCode are separate fields. The constructor sets both as
	 * given and does not require either one to be null.
	 */
	private final ANGeographicCoordinateSystem geodeticDatumCode;
	private final String otherGeodeticDatumCode;
	private final String utmZone;
	private final int utmEasting;
	private final int utmNorthing;
	private final String referenceText;
	private final String otherSystemId;
	private final String otherSystemValue;

	/**
	 * Arguments are stored without checks, so an out-of-range latitude or an empty UTM zone
	 * reaches the getters unchanged.
	 */
	public ANGeographicLocation(Date universalTimeEntry, Double latitudeDegree, double latitudeMinute, double latitudeSecond,
			Double longitudeDegree, double longitudeMinute, double longitudeSecond, Double elevation,
			ANGeographicCoordinateSystem geodeticDatumCode, String otherGeodeticDatumCode, String utmZone,
			int utmEasting, int utmNorthing,
			String referenceText, String otherSystemId, String otherSystemValue) {
		this.universalTimeEntry = universalTimeEntry;
		this.latitudeDegree = latitudeDegree;
		this.latitudeMinute = latitudeMinute;
		this.latitudeSecond = latitudeSecond;
		this.longitudeDegree = longitudeDegree;
		this.longitudeMinute = longitudeMinute;
		this.longitudeSecond = longitudeSecond;
		this.elevation = elevation;
		this.geodeticDatumCode = geodeticDatumCode;
		this.otherGeodeticDatumCode = otherGeodeticDatumCode;
		this.utmZone = utmZone;
		this.utmEasting = utmEasting;
		this.utmNorthing = utmNorthing;
		this.referenceText = referenceText;
		this.otherSystemId = otherSystemId;
		this.otherSystemValue = otherSystemValue;
	}

	public Date getUniversalTimeEntry() {
		return universalTimeEntry;
	}

	public Double getLatitudeDegree() {
		return latitudeDegree;
	}

	public double getLatitudeMinute() {
		return latitudeMinute;
	}

	public double getLatitudeSecond() {
		return latitudeSecond;
	}

	public Double getLongitudeDegree() {
		return longitudeDegree;
	}

	public double getLongitudeMinute() {
		return longitudeMinute;
	}

	public double getLongitudeSecond() {
		return longitudeSecond;
	}

	public Double getElevation() {
		return elevation;
	}

	public ANGeographicCoordinateSystem getGeodeticDatumCode() {
		return geodeticDatumCode;
	}

	public String getOtherGeodeticDatumCode() {
		return otherGeodeticDatumCode;
	}

	public String getUtmZone() {
		return utmZone;
	}

	public int getUtmEasting() {
		return utmEasting;
	}

	public int getUtmNorthing() {
		return utmNorthing;
	}

	public String getReferenceText() {
		return referenceText;
	}

	public String getOtherSystemId() {
		return otherSystemId;
	}

	public String getOtherSystemValue() {
		return otherSystemValue;
	}

}
