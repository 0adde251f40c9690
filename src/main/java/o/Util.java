/*
 * Exposes the device's SDK level as a constant, read when the class loads.
 */
package o;

import android.os.Build;

public class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
}
