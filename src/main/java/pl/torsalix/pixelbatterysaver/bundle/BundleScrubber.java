package pl.torsalix.pixelbatterysaver.bundle;

import android.content.Intent;
import android.os.Bundle;

/**
 * <p> A class used for scrubbing {@link Bundle} </p>
 *
 */
public final class BundleScrubber
{
    /**
     * <p> Scrub the extras from an Intent. Intents can have a number of
     * extras attached to them that are stored in a Bundle object. </p>
     *
     * @param otherApp Intent whose extras should be checked.
     * @return True if Intent was scrubbed. False if there was nothing to scrub.
     */
    public static boolean scrub(Intent otherApp)
    {
        // A null Intent counts as nothing to scrub; getExtras may also return null, which the
        // Bundle overload treats the same way.
        return otherApp == null ? false :
                scrub(otherApp.getExtras());
    }

    /**
     * <p> Scrub internal bundle objects to eliminate unmarshalling exploits. </p>
     *
     * @param bundle Bundle to check; it is cleared if it cannot be read.
     * @return True if Bundle was scrubbed. False if there was nothing to scrub.
     */
    public static boolean scrub(Bundle bundle)
    {
        boolean scrubbed = false;
        if (bundle != null) {
            try {
                // containsKey forces the Bundle to unparcel its contents, so a malformed or
                // foreign payload throws here rather than later when a value is read.
                bundle.containsKey(null);
            } catch (Exception e) {
                bundle.clear();
                /*
                 * If an Exception is thrown then the Bundle received is bad.
                 * Rather than futzing with setting the object to null, or
                 * setting individual keys, simply clear out the Bundle.
                 */
                scrubbed = true;
            }
        }
        // Only true when the Bundle failed to unparcel and was emptied; a null or readable Bundle
        // returns false.
        return scrubbed;
    }
}
