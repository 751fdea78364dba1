package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.io.IOException;

/**
 * Obtains and releases component licences from the licence server, and asks whether a component
 * is activated on this computer.
 */
public final class NLicense {

	static {
		Native.register(NLicense.class, NLicensing.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseTypeOf(rhValue);
			}
		}, NLicense.class);
	}

	private static native int NLicenseTypeOf(HNObjectByReference rhValue);

	/**
	 * rValue receives whether the named component (such as "Biometrics.FingerMatching") holds an
	 * activated licence. Fails with an I/O error when the licence service can't be reached.
	 */
	private static native int NLicenseIsComponentActivatedN(HNString hName, BooleanByReference rValue);

	/**
	 * Asks the licence server at hServer (an address, or "/local") and hPort for the components
	 * named in hComponents (separated by ','); rAvailable receives whether all of them were
	 * obtained. Fails with an I/O error when the server can't be reached.
	 */
	private static native int NLicenseObtainComponentsN(HNString hServer, HNString hPort, HNString hComponents, BooleanByReference rAvailable);

	/**
	 * Gives back the obtained licences of the components named in hComponents (separated by ',').
	 */
	private static native int NLicenseReleaseComponentsN(HNString hComponents);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NLicense() {
	}

	public static boolean isComponentActivated(String name) throws IOException {
		if (name == null) {
			throw new NullPointerException("name");
		}
		BooleanByReference rValue = new BooleanByReference();
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseIsComponentActivatedN(hName.getHandle(), rValue))));
		} finally {
			hName.dispose();
		}
		return rValue.getValue();
	}

	/**
	 * Obtains licences for the components (names separated by ',') from the licence server;
	 * true when all of them were obtained.
	 */
	public static boolean obtainComponents(String server, String port, String components) throws IOException {
		if (components == null) {
			throw new NullPointerException("components");
		}
		BooleanByReference rValue = new BooleanByReference();
		NStringWrapper hServer = new NStringWrapper(server);
		NStringWrapper hPort = new NStringWrapper(port);
		NStringWrapper hComponents = new NStringWrapper(components);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseObtainComponentsN(hServer.getHandle(), hPort.getHandle(), hComponents.getHandle(), rValue))));
		} finally {
			hServer.dispose();
			hPort.dispose();
			hComponents.dispose();
		}
		return rValue.getValue();
	}

	public static void releaseComponents(String components) throws IOException {
		if (components == null) {
			throw new NullPointerException("components");
		}
		NStringWrapper hComponents = new NStringWrapper(components);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseReleaseComponentsN(hComponents.getHandle()))));
		} finally {
			hComponents.dispose();
		}
	}

}
