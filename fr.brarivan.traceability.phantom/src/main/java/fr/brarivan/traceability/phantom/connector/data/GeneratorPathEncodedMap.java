package fr.brarivan.traceability.phantom.connector.data;

import fr.brarivan.traceability.phantom.internal.data.BiMap;

import java.io.Serializable;

/**
 * Holds the mapping between each (actual) generator path and its encoded equivalent.
 * 
 */
public final class GeneratorPathEncodedMap implements Serializable {

	/**
	 * Version tag for serialized instances; keep it unchanged unless the serialized form changes.
	 */
	private static final long serialVersionUID = 2159961697828138859L;

	private final BiMap<String, String> generatorPathEncoded;

	public GeneratorPathEncodedMap() {
		super();
		generatorPathEncoded = new BiMap<String, String>();
	}

	public boolean put(String generatorAbsolutePath, String encodedGeneratorPath) {
		return generatorPathEncoded.put(generatorAbsolutePath, encodedGeneratorPath);
	}

	/**
	 * Copies every absolute path of the given map, each paired with its encoded path, into this
	 * map; the given map is only read.
	 */
	public void putAll(GeneratorPathEncodedMap map) {
		BiMap<String, String> biMap = map.generatorPathEncoded;
		for (String key : biMap.getAKeys()) {
			generatorPathEncoded.put(key, biMap.getBValue(key));
		}
	}

	/**
	 * @param encodedGeneratorPath
	 * @return the (decoded) generator path.
	 */
	public String getGeneratorAbsolutePath(String encodedGeneratorPath) {
		// Reverse lookup: the argument is the encoded path and the result is the absolute path.
		return generatorPathEncoded.getAValue(encodedGeneratorPath);
	}

	/**
	 * @param absoluteGeneratorPath
	 * @return the encoded generator path.
	 */
	public String getGeneratorEncodedPath(String absoluteGeneratorPath) {
		// Forward lookup: the argument is the absolute path and the result is its encoded form.
		return generatorPathEncoded.getBValue(absoluteGeneratorPath);
	}

	public int size() {
		return generatorPathEncoded.size();
	}

}
