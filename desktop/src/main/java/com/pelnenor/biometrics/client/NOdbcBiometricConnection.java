/*
 * Wraps a native database connection whose settings are all strings held as named properties. The
 * static initializer binds its two native functions and registers the type and a handle-wrapping
 * factory in NTypeMap. The public constructor creates a native object with no settings. The
 * connection string, the table and column names and the five query texts are then set through
 * paired accessors. Each accessor passes a property name and String.class to the inherited
 * getProperty and setProperty.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NOdbcBiometricConnection extends NDatabaseBiometricConnection {

	static {
		Native.register(NOdbcBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NOdbcBiometricConnectionTypeOf(rhValue);
			}
		}, NOdbcBiometricConnection.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NOdbcBiometricConnection(handle, false);
			}
		});
	}

	private static native int NOdbcBiometricConnectionTypeOf(HNObjectByReference rhValue);

	private static native int NOdbcBiometricConnectionCreate(HNObjectByReference rhValue);

	/**
	 * Creates the native object without any settings; the out handle is read only after
	 * NResult.check has seen the status.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NOdbcBiometricConnectionCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * @return Returns the actual native(unmanaged) type object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NOdbcBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Nulling hValue after a successful wrap keeps the finally block from unreferencing
			// the handle that the returned NType now holds.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NOdbcBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Passes true for claimHandle because the handle was just created here, whereas handles
	 * wrapped through the NTypeMap factory pass false.
	 */
	public NOdbcBiometricConnection() {
		this(create(), true);
	}

	public String getConnectionString() {
		// Each getter and setter pair must use the same property name string, and every property
		// here uses String.class as its value type.
		return getProperty("ConnectionString", String.class);
	}

	public void setConnectionString(String value) {
		setProperty("ConnectionString", String.class, value);
	}

	public String getTableName() {
		return getProperty("TableName", String.class);
	}

	public void setTableName(String value) {
		setProperty("TableName", String.class, value);
	}

	public String getSubjectIdColumn() {
		return getProperty("SubjectIdColumn", String.class);
	}

	public void setSubjectIdColumn(String value) {
		setProperty("SubjectIdColumn", String.class, value);
	}

	public String getTemplateColumn() {
		return getProperty("TemplateColumn", String.class);
	}

	public void setTemplateColumn(String value) {
		setProperty("TemplateColumn", String.class, value);
	}

	public String getSelectAllQuery() {
		return getProperty("SelectAllQuery", String.class);
	}

	public void setSelectAllQuery(String value) {
		setProperty("SelectAllQuery", String.class, value);
	}

	public String getEnrollQuery() {
		return getProperty("EnrollQuery", String.class);
	}

	public void setEnrollQuery(String value) {
		setProperty("EnrollQuery", String.class, value);
	}

	public String getDeleteQuery() {
		return getProperty("DeleteQuery", String.class);
	}

	public void setDeleteQuery(String value) {
		setProperty("DeleteQuery", String.class, value);
	}

	public String getClearQuery() {
		return getProperty("ClearQuery", String.class);
	}

	public void setClearQuery(String value) {
		setProperty("ClearQuery", String.class, value);
	}

	public String getSelectSubjectQuery() {
		return getProperty("SelectSubjectQuery", String.class);
	}

	public void setSelectSubjectQuery(String value) {
		setProperty("SelectSubjectQuery", String.class, value);
	}

}
