package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A dialog's close button; its look is the background its dialog gives it.
 */
public class CloseButton extends ImageView {

    public CloseButton(Context context) {
        super(context);
    }

    /**
     * Needed for layout inflation. All constructors only pass through to ImageView.
     */
    public CloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
