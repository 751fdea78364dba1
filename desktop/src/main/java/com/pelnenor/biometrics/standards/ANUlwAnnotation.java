package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NTypes;

import java.util.Date;

/**
 * An annotation of an unsolved latent workstation: its time and text. Its native form is
 * jna.ANUlwAnnotationData.
 */
public final class ANUlwAnnotation {

	/**
	 * The time in the native date form, as NTypes.toNativeDate gives it.
	 */
	public long dateTime;
	public String text;

	public ANUlwAnnotation(Date dateTime, String text) {
		this.dateTime = NTypes.toNativeDate(dateTime, true);
		this.text = text;
	}

}
