package fr.brarivan.traceability.phantom.connector.data;

import fr.brarivan.traceability.phantom.internal.data.BiMap;

import java.io.Serializable;

/**
 * Holds the mapping between each (actual) "input" path and its encoded equivalent.
 * 
 */
public final class InputPathEncodedMap implements Serializable {

	private static final long serialVersionUID = -1055505448729988926L;

	private final BiMap<String, String> inputPathEncoded;

	public InputPathEncodedMap() {
		super();
		inputPathEncoded = new BiMap<String, String>();
	}

	public boolean put(String inputAbsolutePath, String encodedInputPath) {
		return inputPathEncoded.put(inputAbsolutePath, encodedInputPath);
	}

	/**
	 * Copies every absolute input path of the given map, each paired with its encoded path, into
	 * this map; the given map is only read.
	 */
	public void putAll(InputPathEncodedMap map) {
		BiMap<String, String> biMap = map.inputPathEncoded;
		for (String key : biMap.getAKeys()) {
			inputPathEncoded.put(key, biMap.getBValue(key));
		}
	}

	/**
	 * @param encodedInputPath
	 * @return the (decoded) path.
	 */
	public String getInputAbsolutePath(String encodedInputPath) {
		// Reverse lookup from the encoded path back to the absolute path.
		return inputPathEncoded.getAValue(encodedInputPath);
	}

	/**
	 * @param absoluteInputPath
	 * @return the encoded path.
	 */
	public String getEncodedInputPath(String absoluteInputPath) {
		// Forward lookup from the absolute path to its encoded form.
		return inputPathEncoded.getBValue(absoluteInputPath);
	}

	public int size() {
		return inputPathEncoded.size();
	}

}
