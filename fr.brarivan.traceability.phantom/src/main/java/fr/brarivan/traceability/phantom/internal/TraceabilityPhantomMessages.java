package fr.brarivan.traceability.phantom.internal;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts of the phantom plugin, read from TraceabilityPhantomMessages.properties beside
 * this class.
 */
public final class TraceabilityPhantomMessages {

	private static final String BUNDLE_NAME = "fr.brarivan.traceability.phantom.internal.TraceabilityPhantomMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private TraceabilityPhantomMessages() {
	}

	/**
	 * Returns the text for the key, or the key between '!' when the bundle has no such key.
	 * 
	 * @param key
	 *            the message key
	 * @return the localized text
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the text for the key with {0}, {1}... replaced by the arguments.
	 * 
	 * @param key
	 *            the message key
	 * @param arguments
	 *            the values of the placeholders
	 * @return the localized text
	 */
	public static String getString(String key, Object... arguments) {
		return MessageFormat.format(getString(key), arguments);
	}
}
