// Stand-in for the AIR runtime's Java API (the runtime supplies the real one on a device).
package com.adobe.fre;

/** An ActionScript value: a String, an int or a boolean. */
public class FREObject {
	final Object value;

	FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return as(String.class);
	}

	public boolean getAsBool() {
		return as(Boolean.class);
	}

	public int getAsInt() {
		return as(Integer.class);
	}

	private <T> T as(Class<T> type) {
		if (!type.isInstance(value)) {
			throw new IllegalStateException("not a " + type.getSimpleName() + ": " + value);
		}
		return type.cast(value);
	}
}
