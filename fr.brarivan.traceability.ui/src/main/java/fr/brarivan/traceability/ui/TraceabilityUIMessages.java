package fr.brarivan.traceability.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for the traceability UI's externalized messages.
 */
public final class TraceabilityUIMessages {

	/** Full name of the properties file holding the messages. */
	private static final String BUNDLE_NAME = "fr.brarivan.traceability.ui.traceabilityuimessages"; //$NON-NLS-1$

	/** The resource bundle holding the messages. */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Static helpers only; never instantiated.
	 */
	private TraceabilityUIMessages() {
	}

	/**
	 * Returns the message of the given key, or the key between '!' when it is missing.
	 * 
	 * @param key
	 *            the message key.
	 * @return the message.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the message of the given key with its {0}, {1}... placeholders replaced by the
	 * arguments.
	 * 
	 * @param key
	 *            the message key.
	 * @param arguments
	 *            the values of the placeholders.
	 * @return the formatted message.
	 */
	public static String getString(String key, Object... arguments) {
		return MessageFormat.format(getString(key), arguments);
	}
}
