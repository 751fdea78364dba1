package com.pelnenor.lang;

/**
 * An enum whose constants have native int values.
 */
public interface NEnum {

	int getValue();
}
