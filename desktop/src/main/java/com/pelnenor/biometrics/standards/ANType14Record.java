/*
 * Reads the finger segments of a native Type-14 record, on top of the image behaviour inherited
 * from ANFPImageASCIIBinaryRecord. Each getter returns a new NativeList built from two lambdas:
 * one asks the record for the segment count, and the other fetches the element at an index through
 * getHandle(). Rectangular segments come back as one struct each. Each alternate segment is
 * assembled from a vertex count followed by one native call per vertex. The static block binds the
 * native functions and registers the class, as in the other record types.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFSegmentData;
import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.awt.Point;
import java.util.List;

/**
 * A Type-14 record: a variable-resolution fingerprint image, with its finger segments.
 */
public final class ANType14Record extends ANFPImageASCIIBinaryRecord {

	static {
		Native.register(ANType14Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType14RecordTypeOf(rhValue);
			}
		}, ANType14Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType14Record(handle, false);
			}
		});
	}

	private static native int ANType14RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType14Record::ANType14RecordTypeOf);
	}

	private ANType14Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int ANType14RecordGetSegmentCount(HNObject hRecord, IntByReference rValue);
	private static native int ANType14RecordGetSegment(HNObject hRecord, int index, ANFSegmentData pValue);
	private static native int ANType14RecordGetAlternateSegmentCount(HNObject hRecord, IntByReference rValue);
	private static native int ANType14RecordGetAlternateSegmentVertexCount(HNObject hRecord, int segmentIndex,
			IntByReference rValue);
	private static native int ANType14RecordGetAlternateSegmentVertex(HNObject hRecord, int segmentIndex, int index,
			NPointData pValue);

	/**
	 * The finger segments of the image, as rectangles.
	 */
	public List<ANFSegment> getSegments() {
		// A new list is created on every call; its count lambda and element lambda reach the
		// native record only when they run.
		return new NativeList<>(() -> NativeList.getInt(r -> ANType14RecordGetSegmentCount(getHandle(), r)),
				i -> NativeList.getStruct(new ANFSegmentData(), d -> ANType14RecordGetSegment(getHandle(), i, d)));
	}

	/**
	 * The alternate finger segments of the image, each as its polygon's vertices.
	 */
	public List<Point[]> getAlternateSegmentsVertices() {
		// For segment i, the vertex count is read first and sizes the array; a count of 0 yields
		// an empty array, and the loop then makes no vertex calls.
		return new NativeList<>(() -> NativeList.getInt(r -> ANType14RecordGetAlternateSegmentCount(getHandle(), r)), i -> {
			Point[] vertices = new Point[NativeList.getInt(r -> ANType14RecordGetAlternateSegmentVertexCount(getHandle(), i, r))];
			for (int j = 0; j < vertices.length; j++) {
				// The lambda can capture only an effectively final local, so the changing j is
				// copied into index for each vertex.
				final int index = j;
				vertices[j] = NativeList.getStruct(new NPointData(),
						d -> ANType14RecordGetAlternateSegmentVertex(getHandle(), i, index, d));
			}
			return vertices;
		});
	}

}
