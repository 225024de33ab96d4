/*
 * A TextView that draws its text in a font file loaded from the app's assets, both when built in
 * code and when inflated from layout XML.
 */
package cyretix.paradva.jasonads;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CanaroTextView extends TextView {

    public CanaroTextView(Context context) {
        this(context, null);
    }

    public CanaroTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so every construction path applies the font, and
     * each new view reads the asset again.
     */
    public CanaroTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // This will set our custom font from the assets.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "CaviarDreams.ttf");


        setTypeface(tf);
    }

}
