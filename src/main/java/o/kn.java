package o;

import android.content.Context;
import android.util.Log;

/**
 * The ad waterfall's log and the name of its block flag.
 */
public class kn {

    public static void ˊ(Context context, String message, boolean important) {
        if (important) {
            Log.i("Waterfall", message);
        } else {
            Log.d("Waterfall", message);
        }
    }

    /** The preference that, set to true, blocks ads. */
    public static String ˎ(Context context) {
        return "ads_blocked";
    }
}
