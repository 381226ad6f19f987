package com.lanvavio.assistant;

/**
 * A label and id pair for spinners; ArrayAdapter shows toString, the label.
 */
public class KvObj {

	private String key;
	private String value;

	public KvObj(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key;
	}
}
