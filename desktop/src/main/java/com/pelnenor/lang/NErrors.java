package com.pelnenor.lang;

/**
 * Message text of the exceptions made from native errors.
 */
final class NErrors {

	private NErrors() {
	}

	/**
	 * The message, then the parameter name and the native call stack when present.
	 */
	static String message(String message, String param, String callStack) {
		StringBuilder sb = new StringBuilder(message == null ? "" : message);
		if (param != null) {
			sb.append(sb.length() == 0 ? "" : " ").append("(").append(param).append(")");
		}
		if (callStack != null) {
			sb.append(System.lineSeparator()).append(callStack);
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
