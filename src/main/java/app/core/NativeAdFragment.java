/*
 * Inflates the pop layout whose PopType ordinal is held in the "arg_layout_id" argument, and fills
 * its headline from the native ad set beforehand.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetix.player.FlurryPopActivity;
import com.calvetix.player.R;
import com.flurry.android.ads.FlurryAdNative;

/**
 * The inline native ad, in the pop layout that its "arg_layout_id" argument (a PopType ordinal)
 * names.
 */
public class NativeAdFragment extends Fragment {

    private FlurryAdNative nativeAd;

    /**
     * Must be called before the view is created, or the headline keeps its inflated text.
     */
    public void setNativeAd(FlurryAdNative nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The value indexes PopType.values() on the next line, so it must be a valid ordinal.
        int type = getArguments().getInt("arg_layout_id");
        View view = inflater.inflate(FlurryPopActivity.PopType.values()[type].layout, container, false);
        if (nativeAd != null) {
            ((TextView) view.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
        }
        return view;
    }
}
