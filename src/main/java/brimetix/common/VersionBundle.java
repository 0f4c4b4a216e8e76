/*
 * Reads strings from the "version" resource bundle, which is loaded once when the class is
 * initialised. A missing key returns the key wrapped in exclamation marks instead of throwing.
 */
package brimetix.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 版本のファイルを管理する
 */
public class VersionBundle {
	private static final String BUNDLE_NAME = "version"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private VersionBundle() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
