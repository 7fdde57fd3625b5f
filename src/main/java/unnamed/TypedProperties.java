package unnamed;

import java.util.Properties;

/** Java {@link java.util.Properties} with primitive data. */
@SuppressWarnings("serial")
public final class TypedProperties extends Properties {
	/**
	 * Serializes an integer.
	 * @param key Property name
	 * @param value Integer value to set property to
	 */
	public final void setInt(String key, int value) {
		// Stored as a decimal string so getInt can parse it back.
		put(key, Integer.toString(value));
	}
	
	/**
	 * Deserializes an integer.
	 * @param key Property key
	 * @param def Default value
	 * @return Int stored in the property list
	 */
	public final int getInt(String key, int def) {
		try {
			// A missing key yields def. A stored value that doesn't parse also falls back to def
			// through the catch.
			return Integer.parseInt(getProperty(key, Integer.toString(def)));
		}
		catch (Exception ex) {
			return def;
		}
	}
	
	/**
	 * Serializes a boolean.
	 * @param key Property name
	 * @param value Boolean state to set property to
	 */
	public final void setBoolean(String key, boolean value) {
		put(key, value ? "true" : "false");
	}
	
	/**
	 * Deserializes a boolean.
	 * @param key Property key
	 * @param def Default value
	 * @return Boolean stored in the property list
	 */
	public final boolean getBoolean(String key, boolean def) {
		try {
			// Compared case-insensitively. Any stored value other than "true" reads as false, not
			// as def.
			return getProperty(key, def ? "true" : "false").toLowerCase().equals("true");
		}
		catch (Exception ex) {
			return def;
		}
	}
}
