/*
 * Copies an ANSubjectCondition to and from twelve bytes holding three enum codes as ints,
 * converting them through each enum's get and getValue.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANSubjectBodyClassCode;
import com.pelnenor.biometrics.standards.ANSubjectBodyStatusCode;
import com.pelnenor.biometrics.standards.ANSubjectCondition;
import com.pelnenor.biometrics.standards.ANSubjectStatusCode;
import com.pelnenor.jna.NStructure;

public class ANSubjectConditionData extends NStructure<ANSubjectCondition> {

	public ANSubjectConditionData() {
		super(3 * 4);
	}

	@Override
	protected ANSubjectCondition doGetObject() {
		// Offsets match the order doSetObject writes: status at 0, body status at 4, body class at
		// 8.
		ANSubjectStatusCode statusCode = ANSubjectStatusCode.get(getInt(0));
		ANSubjectBodyStatusCode bodyStatusCode = ANSubjectBodyStatusCode.get(getInt(4));
		ANSubjectBodyClassCode bodyClassCode = ANSubjectBodyClassCode.get(getInt(8));
		return new ANSubjectCondition(statusCode, bodyStatusCode, bodyClassCode);
	}

	@Override
	protected void doSetObject(ANSubjectCondition value) {
		// All three nulls are rejected before any setInt, so a failed write leaves the previous
		// contents intact.
		if (value.subjectStatusCode == null) {
			throw new NullPointerException("status code");
		}
		if (value.subjectBodyStatusCode == null) {
			throw new NullPointerException("body status code");
		}
		if (value.subjectBodyClassCode == null) {
			throw new NullPointerException("body class code");
		}
		setInt(0, value.subjectStatusCode.getValue());
		setInt(4, value.subjectBodyStatusCode.getValue());
		setInt(8, value.subjectBodyClassCode.getValue());
	}
}
