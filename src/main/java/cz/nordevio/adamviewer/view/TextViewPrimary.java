/*
 * Gives a TextView the primary font colour from the loaded app configuration; each constructor
 * calls setPrimaryColor right after super, so views inflated from XML and views built in code are
 * coloured alike.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.MobileApps;

/**
 * A TextView in the app's primary font colour (once the apps data is loaded).
 */
public class TextViewPrimary extends TextView {

    public TextViewPrimary(Context context) {
        super(context);
        setPrimaryColor();
    }

    public TextViewPrimary(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPrimaryColor();
    }

    public TextViewPrimary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPrimaryColor();
    }

    private void setPrimaryColor() {
        MobileApps apps = App.getInstance().getMobileApps();
        // Until the app data is loaded, getMobileApps gives null and the view keeps the colour
        // from its attributes or style; nothing in this class colours it again later.
        if (apps != null) {
            setTextColor(apps.getConfig().getColorSchema().getFontPrimaryInt());
        }
    }
}
