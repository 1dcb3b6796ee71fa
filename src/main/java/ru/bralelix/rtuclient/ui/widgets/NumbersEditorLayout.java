/*
 * Builds a vertical list of three inflated text-input rows in the constructor. The first row holds
 * the main phone number and the other two hold additional numbers. Their EditTexts are kept in
 * inflation order, so index 0 is always the main field. The getters and setters split the list
 * into the first entry and the rest.
 */
package ru.bralelix.rtuclient.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.alloincognito.phone.R;

import app.imageloader.Logger2;

public class NumbersEditorLayout extends LinearLayout {

	/**
	 * Filled once during construction with exactly three EditTexts; later methods rely on it being
	 * non-empty.
	 */
	List editors = new ArrayList();

	public NumbersEditorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addNumberFields(context);
	}

	private void addNumberFields(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		for (int i = 0; i < 3; i++) {
			String hint = (i == 0) ? getResources().getString(R.string.phone_number) : getResources().getString(R.string.additional_number);
			// Inflated without attaching so the cast applies to the row itself, which is then
			// added explicitly.
			TextInputLayout view = (TextInputLayout)layoutInflater.inflate(R.layout.numbers_editor_widget, this, false);
			this.addView(view);
			view.setHint(hint);
			EditText editText = (EditText)view.findViewById(R.id.edit_text);
			editors.add(editText);
		}
	}

	public List<String> getAdditionalNumbers() {
		List<String> numbers = new ArrayList<String>();
		Iterator iter = editors.iterator();
		// Skips the main-number field.
		iter.next();
		while (iter.hasNext()) {
			EditText et = (EditText) iter.next();
			// Empty fields are dropped, so positions are not kept: additional fields holding ""
			// and "555" give ["555"].
			if (!et.getText().toString().isEmpty()) {
				numbers.add(et.getText().toString());
			}
		}
		return numbers;
	}

	public String getMainNumber() {
		EditText mainNumber = (EditText) editors.get(0);
		return mainNumber.getText().toString();
	}

	public void setAdditionalNumber(List<String> numbers) {
		Iterator iter = editors.iterator();
		Iterator numIter = numbers.iterator();
		iter.next();
		// Stops at whichever runs out first. With one number, only the first additional field is
		// set and the second keeps its old text; extra numbers are ignored.
		while (iter.hasNext() && numIter.hasNext()) {
			EditText et = (EditText) iter.next();
			et.setText((CharSequence)numIter.next());
		}
	}

	public void setMainNumber(String number) {
		Logger2.e("setMainNumber: "+number);
		EditText mainNumber = (EditText) editors.get(0);
		mainNumber.setText(number);
	}

	public List<EditText> getAllViews() {
		// Returns the internal list itself, so changes made by the caller affect this layout.
		return editors;
	}

}
