// Stand-in for Acceleo's AcceleoEngineMessages (org.eclipse.acceleo.engine, not served on Maven
// Central): the engine's texts, among them the tags that open and close a protected (user code) area
// in generated files.
package org.eclipse.acceleo.engine;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the engine's message bundle.
 */
public final class AcceleoEngineMessages {

	private static final String BUNDLE_NAME = "org.eclipse.acceleo.engine.acceleoenginemessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private AcceleoEngineMessages() {
		// utility class
	}

	/**
	 * @param key
	 *            a message key
	 * @return its text, or '!key!' when the key is unknown
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
