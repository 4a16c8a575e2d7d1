package pl.torsalix.pixelbatterysaver.bundle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * <p> A class used to manage the {@link Bundle}s being sent back and forth
 * between the host app and the plug-in. </p>
 * 
 */
public final class PluginBundleManager
{
	/**
	 * <p> Assertion for input Bundle. Checks that we have proper keys for Bundle. </p>
	 * @param bundle Bundle to check validity of
	 * @return true if the Bundle is not empty, contains proper keys
	 * and has not been tampered with.
	 */
	public static boolean isBundleValid(Bundle bundle)
	{
		// Checks are ordered so the null test runs before any Bundle access.
		return bundle != null &&
               bundle.containsKey(BUNDLE_EXTRA_STRING_MESSAGE) &&
               bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE) &&
		       // make sure the correct number of extras exist. If
		       // not, something is fishy
		       2 == bundle.keySet().size() &&
		       !TextUtils.isEmpty(bundle.getString(BUNDLE_EXTRA_STRING_MESSAGE)) &&
		       bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 0x00) == bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 0x01);
	}

	/**
	 * <p> String to pass in the key of the key/value pair, relevant to the
	 * extra in the Bundle which holds the state string.
	 */
	public static final String BUNDLE_EXTRA_STRING_MESSAGE
		= "pl.torsalix.pixelbatterysaver.extra.STRING_MESSAGE";

	/**
	 * <p> String to pass in the key of the key/value pair, relevant to the
	 * extra in the Bundle which provides an integer representing the version code of the plug-in that saved the Bundle.
	 */
	public static final String BUNDLE_EXTRA_INT_VERSION_CODE
		= "pl.torsalix.pixelbatterysaver.extra.INT_VERSION_CODE";

	/**
	 * <p> Method used to create a Bundle for the plug-in to use when communicating
	 * with the host app. </p>
	 * @param context Context to use
	 * @param stateToSet String to pass via the {@link Bundle}.
	 * @return {@link Bundle} object with the correct key/value pairs
	 */
	public static Bundle generateBundle(final Context context,
			final String stateToSet)
	{
		final Bundle result = new Bundle();

		// The version code written here is the one isBundleValid later requires to be an int.
		result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, Constants.getVersionCode(context));
		// A null or empty stateToSet still produces a Bundle, but isBundleValid will reject it.
		result.putString(BUNDLE_EXTRA_STRING_MESSAGE, stateToSet);

		return result;
	}

	/**
	 * <p> Private constructor to prevent this class from being instantiated. </p>
	 * @throws UnsupportedOperationException Thrown if you try to instantiate this class in any method,
	 */
    private PluginBundleManager()
    {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
