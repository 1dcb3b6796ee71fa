/*
 * Returns the hint in a device-specific way. On devices whose manufacturer string contains MEIZU
 * and whose SDK level is below 28, it reads TextView's private mHint field by reflection. If that
 * lookup throws, it falls back to the inherited getHint, as it does on all other devices.
 */
package ru.bralelix.rtuclient.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;

public class FixedTextInputEditText extends TextInputEditText {

	public FixedTextInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private CharSequence getSuperHintHack() throws IllegalAccessException, NoSuchFieldException {
		// Reading the field directly bypasses every getHint override above TextView and returns
		// the raw stored hint.
		Field editor = TextView.class.getDeclaredField("mHint");
		editor.setAccessible(true);
		return (CharSequence)editor.get(this);
	}

	@Override
	public CharSequence getHint() {
		if (android.os.Build.MANUFACTURER.toUpperCase().contains("MEIZU") && Build.VERSION.SDK_INT < 28) {
			try {
				return getSuperHintHack();
			} catch (Exception e) {
				return super.getHint();
			}
		} else {
			return super.getHint();
		}
	}
}
