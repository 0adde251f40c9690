/*
 * Builds the user agent from the app's label, its versionName and the Android release; for
 * example, label "Player", version "1.2" and release "9" give "Player/1.2 (Linux;Android 9)".
 */
package o;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class UserAgents {

    /**
     * "name/version (Linux;Android release)" for the app's streams.
     */
    public static String getUserAgent(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, the version part becomes "?".
            version = "?";
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/" + version
                + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
