/*
 * Copies a CBEFFTimeInterval to and from two 64-bit native date values at offsets 0 and 8,
 * converting each through NTypes with the same false flag in both directions.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.CBEFFTimeInterval;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NTypes;

import java.util.Date;

public final class CBEFFTimeIntervalData extends NStructure<CBEFFTimeInterval> {

	public CBEFFTimeIntervalData() {
		super(8 + 8);
	}

	@Override
	protected CBEFFTimeInterval doGetObject() {
		Date from = NTypes.toDate(getLong(0), false);
		Date to = NTypes.toDate(getLong(8), false);
		return new CBEFFTimeInterval(from, to);
	}

	@Override
	protected void doSetObject(CBEFFTimeInterval value) {
		setLong(0, NTypes.toNativeDate(value.getFrom(), false));
		setLong(8, NTypes.toNativeDate(value.getTo(), false));
	}
}
