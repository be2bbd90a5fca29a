package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the FancyButton library, which no registry here serves: a plain button that shows
 * the text its layout gives it.
 */
public class FancyButton extends Button {

    /**
     * The custom fb_ attributes are ignored; the library's FancyButton is a LinearLayout that
     * draws its text and icon from them.
     */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
