/*
 * Shows add, edit and remove controls for the active book's spine text and switches which ones are
 * visible based on whether that text exists and is non-empty. Add and edit both open an editor
 * activity, and a spine element is created first if none is found. Remove blanks the text, calls
 * update on the holder and then tells the listener. Visibility is recomputed on each resume and
 * whenever a host calls update, so changes made in the editor show up once this fragment resumes.
 */
package com.minoto.book.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.book.ActiveBookHolder;
import com.minoto.book.R;
import com.minoto.common.AppContext;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.book.model.SpineTextHelper;

public class BookSpineTextFragment extends BookFragment implements Updatable {

    public interface TextChangeListener {
        void onTextChanged();
    }

    private View addTextButton;
    private View editTextButton;
    private View removeTextButton;
    /**
     * Set only through newInstance and not kept in the fragment's arguments, so a fragment that
     * the system recreates through the no-argument constructor has it null; removeText allows for
     * that.
     */
    private TextChangeListener listener;

    public static BookSpineTextFragment newInstance(TextChangeListener listener) {
        BookSpineTextFragment fragment = new BookSpineTextFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comp_design_tool_spine_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addTextButton = view.findViewById(R.id.addTextButton);
        // The add and edit buttons lead to the same editor and differ only in which one update
        // makes visible.
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTextEditor();
            }
        });
        editTextButton = view.findViewById(R.id.editTextButton);
        editTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTextEditor();
            }
        });
        removeTextButton = view.findViewById(R.id.removeTextButton);
        removeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeText();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    private void openTextEditor() {
        TextElement spineText = SpineTextHelper.findSpineText(ActiveBookHolder.getActiveHolder());
        if (spineText == null) {
            // When there is no spine element yet, one is created from the active spec and holder,
            // so the editor always receives a non-null element.
            spineText = SpineTextHelper.createSpineElement(ActiveBookHolder.getActiveSpec(), ActiveBookHolder.getActiveHolder());
        }
        // Request code 99 tags the editor's result when it returns to the host activity, and the
        // edit error message string is handed to the editor along with the element.
        BookSpineTextActivity.startForResult(AppContext.getActivity(), spineText, getResources().getString(R.string.book_spine_edit_error_message), 99);
    }

    private void removeText() {
        // Removal stores an empty string rather than deleting the element, and update treats that
        // the same as having no element.
        SpineTextHelper.setSpineText(ActiveBookHolder.getActiveSpec(), ActiveBookHolder.getActiveHolder(), "");
        ActiveBookHolder.getActiveHolder().update();
        if (listener != null) {
            listener.onTextChanged();
        }
    }

    @Override
    public void update() {
        TextElement spineText = SpineTextHelper.findSpineText(ActiveBookHolder.getActiveHolder());
        // A missing element and empty text both count as no spine text. For example, after
        // removeText the element remains with "", so only the add button is visible.
        if (spineText == null || TextUtils.isEmpty(spineText.getText())) {
            addTextButton.setVisibility(View.VISIBLE);
            editTextButton.setVisibility(View.GONE);
            removeTextButton.setVisibility(View.GONE);
        } else {
            addTextButton.setVisibility(View.GONE);
            editTextButton.setVisibility(View.VISIBLE);
            removeTextButton.setVisibility(View.VISIBLE);
        }
    }
}
