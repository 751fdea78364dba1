package com.pelnenor.samples.util;

/**
 * A value with the key it stands for. Combo boxes hold these items and show the value's text.
 */
public final class KeyValuePair<K, V> {

	private final K key;
	private final V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
