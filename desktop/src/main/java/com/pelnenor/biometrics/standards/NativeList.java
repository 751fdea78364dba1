package com.pelnenor.biometrics.standards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.ptr.IntByReference;

import java.util.AbstractList;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;
import java.util.function.ToIntFunction;

/**
 * A live list over the items a native object holds: size, get and, where the owner gives them,
 * set and insert go straight to its natives; other changes are not supported. The static helpers
 * run one native call of this package's wrappers and check its result code.
 */
class NativeList<E> extends AbstractList<E> {

	/**
	 * Writes one item at an index through a native call.
	 */
	interface Writer<E> {
		void write(int index, E value);
	}

	private final IntSupplier size;
	private final IntFunction<E> get;
	private final Writer<E> set;
	private final Writer<E> insert;

	NativeList(IntSupplier size, IntFunction<E> get) {
		this(size, get, null, null);
	}

	NativeList(IntSupplier size, IntFunction<E> get, Writer<E> set, Writer<E> insert) {
		this.size = size;
		this.get = get;
		this.set = set;
		this.insert = insert;
	}

	@Override
	public int size() {
		return size.getAsInt();
	}

	@Override
	public E get(int index) {
		return get.apply(index);
	}

	@Override
	public E set(int index, E value) {
		if (set == null) {
			throw new UnsupportedOperationException();
		}
		E old = get(index);
		set.write(index, value);
		return old;
	}

	@Override
	public void add(int index, E value) {
		if (insert == null) {
			throw new UnsupportedOperationException();
		}
		insert.write(index, value);
	}

	static int getInt(ToIntFunction<IntByReference> call) {
		IntByReference rValue = new IntByReference();
		NResult.check(call.applyAsInt(rValue));
		return rValue.getValue();
	}

	static boolean getBoolean(ToIntFunction<BooleanByReference> call) {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(call.applyAsInt(rValue));
		return rValue.getValue();
	}

	/**
	 * Lets the native fill the structure and returns its value; the structure is disposed after.
	 */
	static <T, S extends NStructure<T>> T getStruct(S data, ToIntFunction<S> call) {
		try {
			NResult.check(call.applyAsInt(data));
			return data.getObject();
		} finally {
			data.dispose();
		}
	}

	/**
	 * Fills the structure from the value and passes it to the native; the structure is disposed
	 * after.
	 */
	static <T, S extends NStructure<T>> void setStruct(S data, T value, ToIntFunction<S> call) {
		try {
			data.setObject(value);
			NResult.check(call.applyAsInt(data));
		} finally {
			data.dispose();
		}
	}

	/**
	 * Wraps the new reference the native returns (null for a null handle); the reference is
	 * released if wrapping fails.
	 */
	static <T extends NObject> T getObject(Class<T> cls, ToIntFunction<HNObjectByReference> call) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(call.applyAsInt(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			T value = NObject.fromHandle(hValue, true, true, cls);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

}
