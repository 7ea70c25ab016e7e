/*
 * Wraps a search text box and a clear button inflated from a layout, and forwards typing, touches
 * on the box and taps on clear to three optional listeners. Text changes reach the text listener
 * through a single TextWatcher, which is attached only while such a listener is set. The clear
 * button calls the exit listener first and then replaces the box's text, and that change also
 * passes through the watcher.
 */
package com.calrirel.android.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrirel.android.R;
import com.calrirel.android.ui.util.ViewUtils;

public class SearchAreaLayout extends RelativeLayout {

    public interface OnExitSearchModeListener {
        public void onExit();
    }

    public interface OnTextChangedListener {
        void onSearchTextChanged(String text);
    }

    public interface OnSearchTouchListener {
        public void onSearchTouch(View view);
    }

    private EditText searchBox;
    private ImageView clearButton;
    private OnExitSearchModeListener exitListener;
    private OnSearchTouchListener searchTouchListener;
    private OnTextChangedListener textChangedListener;

    /**
     * Only onTextChanged reports, and it passes the full current text rather than just the changed
     * range.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (textChangedListener != null) {
                textChangedListener.onSearchTextChanged(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    public SearchAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing null leaves the box with whatever text the layout defines.
        initViews(null);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(CharSequence text) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_area_layout, this, true);

        searchBox = (EditText) findViewById(R.id.search_edit_text);
        clearButton = (ImageView) findViewById(R.id.search_close_button);

        if (text != null) {
            searchBox.setText(text);
        }

        searchBox.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false below lets the EditText still handle the touch itself, so the
                // listener only observes it.
                if (searchTouchListener != null) {
                    searchTouchListener
                            .onSearchTouch(view);
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (exitListener != null) {
                    exitListener.onExit();
                }
                // This runs after onExit, so an exit listener still sees the old text, while a
                // text listener hears the new text afterwards.
                searchBox.setText(R.string.empty_string);
            }
        });

        // The background drawable is not loaded in the layout editor.
        if (!isInEditMode()) {
            ViewUtils.setViewBackground(searchBox, ViewUtils.getDrawableCompat(getResources(), R.drawable.search_box));
        }
    }

    public void setClearButtonVisible(boolean visible) {
        clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public EditText getSearchBox() {
        return searchBox;
    }

    public String getText() {
        return searchBox.getText().toString();
    }

    public void setOnExitSearchModeListener(OnExitSearchModeListener exitListener) {
        this.exitListener = exitListener;
    }

    public void setOnSearchTouchListener(OnSearchTouchListener stListener) {
        this.searchTouchListener = stListener;
    }

    /**
     * Removing before adding keeps the watcher registered at most once, because a watcher added
     * twice would be called twice per change. Passing null detaches it, so no text events are
     * forwarded.
     */
    public void setOnTextChangedListener(OnTextChangedListener textListener) {
        if (textListener != null) {
            searchBox.removeTextChangedListener(textWatcher);
            searchBox.addTextChangedListener(textWatcher);
        } else {
            searchBox.removeTextChangedListener(textWatcher);
        }
        this.textChangedListener = textListener;
    }

    public void setText(CharSequence text) {
        searchBox.setText(text);
    }

}
