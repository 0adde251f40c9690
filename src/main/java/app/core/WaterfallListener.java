package app.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * What an ad step reports to: advance runs the given step, and isEnabled says whether an ad of the
 * network named by key ("fb", "fl", "ia") may show now.
 */
public interface WaterfallListener {
    void advance(Activity activity, Bundle bundle, int index);

    boolean isEnabled(Activity activity, Bundle bundle, String key);
}
