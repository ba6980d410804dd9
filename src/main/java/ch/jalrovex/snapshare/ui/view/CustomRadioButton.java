/*
 * Radio button built in code with a 48dp height, one text line and app colours for its text and
 * for its button drawable's tint.
 */
package ch.jalrovex.snapshare.ui.view;

import androidx.core.content.ContextCompat;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.ui.utility.ImageUtils;

import org.androidannotations.annotations.EView;

@EView
public class CustomRadioButton extends AppCompatRadioButton {

    public CustomRadioButton(Context context) {
        super(context);
        setHeight(ImageUtils.dpToPx(48, context));
        setMaxLines(1);
        // The tint is set only on API 23 and later, and only when a button drawable exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (getButtonDrawable() != null) {
                getButtonDrawable().setTintList(ContextCompat.getColorStateList(context, R.color.check_box_color));
            }
        }
        setTextColor(ContextCompat.getColor(context, R.color.darkTitleD));
    }
}
