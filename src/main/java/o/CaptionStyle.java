/*
 * Holds one immutable subtitle style, either the fixed DEFAULT or a field-by-field copy of the
 * platform's CaptioningManager style.
 */
package o;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

/**
 * The colours, edge and typeface of subtitles.
 */
public class CaptionStyle {

    /**
     * White text on black with a transparent window, edge type 0, a white edge colour and no
     * typeface.
     */
    public static final CaptionStyle DEFAULT = new CaptionStyle(Color.WHITE, Color.BLACK, Color.TRANSPARENT, 0,
            Color.WHITE, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    /**
     * Holds the platform's edge-type constant when the style comes from fromPlatform.
     */
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyle(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }

    /**
     * Colours and edge are read as fields, while the typeface comes from the platform style's
     * getTypeface.
     */
    public static CaptionStyle fromPlatform(CaptioningManager.CaptionStyle style) {
        return new CaptionStyle(style.foregroundColor, style.backgroundColor, style.windowColor, style.edgeType,
                style.edgeColor, style.getTypeface());
    }
}
