/*
 * Gives each path string a numeric code and maps the code back, and remembers which codes were
 * first made with the model prefix or the text prefix. The map and both lists are non-transient,
 * so they all belong to the serialized state.
 */
package fr.brarivan.traceability.phantom.internal.global;

import fr.brarivan.traceability.phantom.internal.data.BiMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PathRegistryPhantom implements Serializable {

	/**
	 * uid
	 */
	private static final long serialVersionUID = 8460849619399110392L;

	private BiMap<String, String> encoded2decoded = new BiMap<String, String>();

	private List<String> models = new ArrayList<String>();

	private List<String> texts = new ArrayList<String>();

	public String encode(String stringToEncode, String prefix) {
		String encode = encoded2decoded.getAValue(stringToEncode);
		if (encode == null) {
			// An unknown string gets the current map size as a decimal code, so an empty map
			// yields "0". The prefix only counts on this first encoding of a string.
			encode = String.valueOf(encoded2decoded.size());
			encoded2decoded.put(encode, stringToEncode);
			if ("M::".equals(prefix)) {
				models.add(encode);
			} else if ("T::".equals(prefix)) {
				texts.add(encode);
			}
		}
		return encode;
	}

	public String decode(String stringToDecode) {
		String decode = encoded2decoded.getBValue(stringToDecode);
		if (decode == null) {
			decode = "";
		}
		return decode;
	}

	public boolean isText(String encoded) {
		return texts.contains(encoded);
	}

	public boolean isModel(String encoded) {
		return models.contains(encoded);
	}

}
