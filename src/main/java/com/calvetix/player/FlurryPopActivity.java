/*
 * Full-screen activity for a Flurry native ad. show starts it with the PopType ordinal as an
 * extra. onCreate reads the ad from App's static slot and closes at once if none is set; otherwise
 * it inflates that type's layout and fills in the headline.
 */
package com.calvetix.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;

/**
 * The full-screen pop of the native ad held in App, in the layout of its PopType.
 */
public class FlurryPopActivity extends Activity {

    public enum PopType {
        TEXT1(R.layout.ad_pop_text1), TEXT2(R.layout.ad_pop_text2), IMAGE(R.layout.ad_pop_image);

        public final int layout;

        PopType(int layout) {
            this.layout = layout;
        }
    }

    public static void show(Context context, PopType type, FlurryAdNative nativeAd) {
        Intent intent = new Intent(context, FlurryPopActivity.class).putExtra("pop_type", type.ordinal());
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAdNative nativeAd = App.getNativeAd();
        if (nativeAd == null) {
            finish();
            return;
        }
        // A missing extra reads as 0, which is TEXT1.
        setContentView(PopType.values()[getIntent().getIntExtra("pop_type", 0)].layout);
        ((TextView) findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
    }
}
