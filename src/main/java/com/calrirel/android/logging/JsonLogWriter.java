/*
 * Each output line is built in buffer and passed to Log2.logLong as soon as it is complete, so a
 * nested structure is logged one line at a time. indentLevel tracks nesting depth: it goes up on
 * entering an object or a non-empty array and comes back down before the closing bracket, so each
 * print call ends at the level where it started. An instance carries that state from call to call.
 */
package com.calrirel.android.logging;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints a long single line of JSON in multi-line format to the logs, with 2
 * spaces per indentation.
 */
public class JsonLogWriter {

	private static final String INDENT = "  ";

	private final StringBuilder buffer = new StringBuilder(80);

	private int indentLevel = 0;

	private void writeArray(JSONArray arr) throws JSONException {
		buffer.append('[');
		final int length = arr.length();
		// An empty array stays on the current line as "[]".
		if (length > 0) {
			flushBuffer();
			indentLevel++;
			for (int i = 0; i < length; i++) {
				writeIndent();
				Object obj = arr.get(i);
				if (obj instanceof JSONObject) {
					writeObject((JSONObject) obj);
				} else if (obj instanceof JSONArray) {
					writeArray((JSONArray) obj);
				} else {
					if (obj instanceof java.lang.String) {
						buffer.append('"');
						buffer.append((String) obj);
						buffer.append('"');
					} else {
						buffer.append(obj);
					}
				}
				// A comma goes only between elements, never after the last one.
				if (i + 1 < length) {
					buffer.append(',');
				}
				flushBuffer();
			}
			indentLevel--;
			writeIndent();
		}
		buffer.append(']');
	}

	private void writeObject(JSONObject obj) throws JSONException {
		final Iterator<String> keys = obj.keys();
		buffer.append('{');
		flushBuffer();
		indentLevel++;
		while (keys.hasNext()) {
			String key = keys.next();
			writeIndent();
			buffer.append('"');
			buffer.append(key);
			buffer.append("\": ");
			Object value = obj.get(key);
			// The key line is flushed first, so a nested object's brace starts on its own line,
			// indented to the key's level.
			if (value instanceof JSONObject) {
				flushBuffer();
				writeIndent();
				writeObject((JSONObject) value);
			} else if (value instanceof JSONArray) {
				writeArray((JSONArray) value);
			} else {
				// Strings are quoted without escaping; numbers, booleans and JSONObject.NULL are
				// written with toString.
				if (value instanceof java.lang.String) {
					buffer.append('"');
					buffer.append((String) value);
					buffer.append('"');
				} else {
					buffer.append(value);
				}

			}
			if (keys.hasNext()) {
				buffer.append(',');
			}
			flushBuffer();
		}
		indentLevel--;
		writeIndent();
		buffer.append('}');
	}

	private void writeIndent() {
		for (int i = 0; i < indentLevel; i++) {
			buffer.append(INDENT);
		}
	}

	private void flushBuffer() {
		Log2.logLong(buffer.toString());
		buffer.setLength(0);
	}

	/**
	 * Begins at the current indent and ends with a flush for the closing bracket.
	 */
	public void printArray(JSONArray arr) throws JSONException {
		writeIndent();
		writeArray(arr);
		flushBuffer();
	}

	public void printObject(JSONObject obj) throws JSONException {
		writeIndent();
		writeObject(obj);
		flushBuffer();
	}
}
