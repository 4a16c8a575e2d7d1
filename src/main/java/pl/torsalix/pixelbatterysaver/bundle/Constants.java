package pl.torsalix.pixelbatterysaver.bundle;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * <p> Values shared by the plug-in's bundle code. </p>
 */
public final class Constants
{
    /**
     * @return the app's versionCode from its manifest.
     */
    public static int getVersionCode(final Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }
}
