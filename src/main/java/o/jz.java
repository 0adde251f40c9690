package o;

import android.content.Context;

/**
 * Reads a flag of the "kc" preferences: whether the flag is set and has the given value.
 */
public class jz {

    public static Boolean ˊ(Context context, String name, boolean value) {
        return context.getSharedPreferences("kc", Context.MODE_PRIVATE).getBoolean(name, !value) == value;
    }
}
