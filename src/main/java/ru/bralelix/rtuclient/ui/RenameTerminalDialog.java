/*
 * Shows a small dialog for editing a terminal's name and reports the result to a listener together
 * with the terminal index it was opened for. Names over 31 characters are cut to 31 before
 * display, with the cursor moved to the end. OK reports the edited text, while Cancel, Back and a
 * touch outside the window all report a cancel. With a listener set, the dialog does not close
 * itself, so the listener must dismiss it.
 */
package ru.bralelix.rtuclient.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.alloincognito.phone.R;

public class RenameTerminalDialog extends Dialog implements View.OnClickListener {
    private final TerminalNameListener listener;
    private int terminalIndex = -1;
    private String oldName;
    private int cursorPosition = 0;
    private EditText nameEdit;

    public RenameTerminalDialog(Context context, String name, int terminalIndex, TerminalNameListener listener, int cursorPosition) {
        super(context);
        this.listener = listener;
        // Example: a 40-character name becomes its first 31 characters and the cursor is placed at
        // 31; otherwise cursorPosition must lie within the name, or setSelection in onCreate
        // fails.
        if (name.length() > 31) {
            name = name.substring(0, 31);
            cursorPosition = name.length();
        }
        this.oldName = name;
        this.terminalIndex = terminalIndex;
        this.cursorPosition = cursorPosition;
    }

    /**
     * Looks the field up again on each call, so before onCreate sets the layout it returns 0, and
     * getName returns "".
     */
    public int getCursorPosition() {
        nameEdit = (EditText) findViewById(R.id.edDescription);
        if (nameEdit != null)
            return nameEdit.getSelectionStart();
        else
            return 0;
    }

    public String getName() {
        nameEdit = (EditText) findViewById(R.id.edDescription);
        if (nameEdit != null)
            return nameEdit.getText().toString();
        else
            return "";

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches outside the window's hit rectangle count as Back, which goes through the
        // listener's cancel path instead of a plain dismiss.
        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);
        if (!rect.contains((int) event.getX(), (int) event.getY())) {
            onBackPressed();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Without a listener the default Back behaviour cancels the dialog.
        if (listener != null)
            listener.onCancel(this, terminalIndex);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Any button other than OK, i.e. Cancel, takes the Back path; OK with no listener does
        // nothing.
        if (v.getId() == R.id.btOk) {
            if (listener != null)
                listener.onConfirm(this, terminalIndex, nameEdit.getText().toString());
        } else
            onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_terminal);
        setTitle(R.string.terminal_name_dialog);
        Button ok = (Button) findViewById(R.id.btOk);
        Button cancel = (Button) findViewById(R.id.btCancel);
        nameEdit = (EditText) findViewById(R.id.edDescription);
        nameEdit.setText(oldName);
        // Applies the cursor position fixed in the constructor; it must not exceed the length of
        // oldName.
        nameEdit.setSelection(cursorPosition);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public interface TerminalNameListener {
        void onCancel(DialogInterface dialog, int termIndex);

        void onConfirm(DialogInterface dialog, int termIndex, String text);
    }


}
