/*
 * Registers the native geometry types and exposes their type descriptors. The static block loads
 * the natives from NMedia.NATIVE_LIBRARY and ties NGeometry and NInterpolationMode to the geometry
 * type query. It also pairs each of nine AWT or Dimension2D geometry classes with its JNA data
 * structure and native type query. The nativeTypeOf methods each call one such query, check its
 * result and wrap the returned handle as an NType.
 */
package com.pelnenor.geometry;

import com.pelnenor.awt.geom.Dimension2DDouble;
import com.pelnenor.awt.geom.Dimension2DFloat;
import com.pelnenor.geometry.jna.NPointDData;
import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.geometry.jna.NPointFData;
import com.pelnenor.geometry.jna.NRectDData;
import com.pelnenor.geometry.jna.NRectData;
import com.pelnenor.geometry.jna.NRectFData;
import com.pelnenor.geometry.jna.NSizeDData;
import com.pelnenor.geometry.jna.NSizeData;
import com.pelnenor.geometry.jna.NSizeFData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class NGeometry {

	static {
		// Binds the private native methods below to the media library; every typeOf callback in
		// this block calls one of them.
		Native.register(NGeometry.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NGeometryTypeOf(rhValue);
			}
		}, NGeometry.class, NInterpolationMode.class);
		// Each addStructure entry links a Java value class to the JNA structure that carries it
		// across the native boundary, here Point with NPointData; the following entries repeat
		// this for float and double points, sizes and rectangles.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NPointTypeOf(rhValue);
			}
		}, Point.class, NPointData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NPointFTypeOf(rhValue);
			}
		}, Point2D.Float.class, NPointFData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NPointDTypeOf(rhValue);
			}
		}, Point2D.Double.class, NPointDData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeTypeOf(rhValue);
			}
		}, Dimension.class, NSizeData.class);
		// Sizes pair Dimension for integers with Dimension2DFloat and Dimension2DDouble for float
		// and double; AWT itself offers no float or double Dimension2D subclasses.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeFTypeOf(rhValue);
			}
		}, Dimension2DFloat.class, NSizeFData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeDTypeOf(rhValue);
			}
		}, Dimension2DDouble.class, NSizeDData.class);
		// Rectangles follow the same int, float, double split as points, using Rectangle,
		// Rectangle2D.Float and Rectangle2D.Double.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NRectTypeOf(rhValue);
			}
		}, Rectangle.class, NRectData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NRectFTypeOf(rhValue);
			}
		}, Rectangle2D.Float.class, NRectFData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NRectDTypeOf(rhValue);
			}
		}, Rectangle2D.Double.class, NRectDData.class);
	}

	private static native int NPointTypeOf(HNObjectByReference rhValue);

	private static native int NPointFTypeOf(HNObjectByReference rhValue);

	private static native int NPointDTypeOf(HNObjectByReference rhValue);

	private static native int NSizeTypeOf(HNObjectByReference rhValue);

	private static native int NSizeFTypeOf(HNObjectByReference rhValue);

	private static native int NSizeDTypeOf(HNObjectByReference rhValue);

	private static native int NRectTypeOf(HNObjectByReference rhValue);

	private static native int NRectFTypeOf(HNObjectByReference rhValue);

	private static native int NRectDTypeOf(HNObjectByReference rhValue);

	private static native int NGeometryTypeOf(HNObjectByReference rhValue);

	/**
	 * Descriptor of the NGeometry type itself; after a successful fromHandle, hValue is nulled so
	 * the finally block releases the handle only if wrapping threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NGeometryTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Descriptor for the integer point structure, the native counterpart of Point and NPointData.
	 */
	public static NType pointNativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NPointTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Float point counterpart, matched with Point2D.Float in the static block.
	 */
	public static NType pointFNativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NPointFTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Double point counterpart, matched with Point2D.Double.
	 */
	public static NType pointDNativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NPointDTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Integer size descriptor, paired with Dimension and NSizeData.
	 */
	public static NType sizeNativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NSizeTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Float size descriptor, paired with Dimension2DFloat.
	 */
	public static NType sizeFNativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NSizeFTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Double size descriptor, paired with Dimension2DDouble.
	 */
	public static NType sizeDNativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NSizeDTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Integer rectangle descriptor, paired with Rectangle and NRectData.
	 */
	public static NType rectNativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NRectTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Float rectangle descriptor for Rectangle2D.Float.
	 */
	public static NType rectFNativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NRectFTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Double rectangle descriptor for Rectangle2D.Double; as in the others, the result code is
	 * checked before the handle is read.
	 */
	public static NType rectDNativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NRectDTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

}
