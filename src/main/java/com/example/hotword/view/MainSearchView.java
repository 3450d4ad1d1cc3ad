/*
 * A LinearLayout holding one single-line text field created in code. Callers reach the field only
 * through the listener, watcher and text methods, while subclasses use editText directly.
 */
package com.example.hotword.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A one-line search box whose keyboard action is Search. */
public class MainSearchView extends LinearLayout {

    protected final EditText editText;

    public MainSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // IME_ACTION_SEARCH makes the keyboard's action key call the editor action listener with
        // that action id.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        // Replaces any earlier listener, unlike addTextWatcher, which keeps every watcher added.
        editText.setOnEditorActionListener(listener);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public String getText() {
        return editText.getText().toString();
    }
}
