/*
 * Hosts the cameo design tool panel: it inflates the panel, wires each add, shape and size button
 * to a CameoPresenter, and exposes view methods the presenter calls back to toggle the visibility,
 * selection and images of those buttons. Every button click first updates the presenter and then
 * notifies the optional Callback so the host can react. The presenter is only created in
 * onViewCreated, so clicks, onResume and onEdited all rely on that having run. onResume and
 * onEdited both ask the presenter to refresh the cameo state.
 */
package com.minoto.book.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.book.R;
import com.minoto.common.ProductType;
import com.minoto.common.spec.ImageSize;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.book.model.spec.type.AsBookCameoShapeType;
import com.minoto.productbase.book.model.spec.type.AsBookCameoSizeType;
import com.minoto.uilib.widget.ASUnderLineView;
import com.minoto.uilib.widget.ZnoTextView;

public class BookCameoFragment extends BookFragment
        implements EditListener, CameoPresenter.CameoView {

    /**
     * Created in onViewCreated, not in newInstance; the click listeners only read it at click
     * time, after it has been set.
     */
    private CameoPresenter presenter;
    //Add Cameo Button
    View addCameoButton;
    View toolsContainer;
    //shapes
    ASUnderLineView shapeRectView;
    ASUnderLineView shapeRoundView;
    ASUnderLineView shapeOvalView;
    //sizes
    ASUnderLineView sizeSmallView;
    ASUnderLineView sizeMediumView;
    ASUnderLineView sizeLargeView;

    ZnoTextView promptTextView;

    /**
     * Set only by newInstance and never put into the fragment arguments, so it is null when the
     * fragment is built any other way; every use checks for null first.
     */
    private Callback callback;

    /**
     * Stores the callback directly on the new instance before returning it.
     */
    public static BookCameoFragment newInstance(Callback callback) {
        BookCameoFragment fragment = new BookCameoFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View root = inflater.inflate(R.layout.comp_design_tool_cameo,
                container, false);
        addCameoButton = root.findViewById(R.id.btn_add_cameo);
        toolsContainer = root.findViewById(R.id.cameo_design_tools_container);
        shapeRectView = root.findViewById(R.id.cameo_shape_rectangle);
        shapeRoundView = root.findViewById(R.id.cameo_shape_round);
        shapeOvalView = root.findViewById(R.id.cameo_shape_oval);
        sizeSmallView = root.findViewById(R.id.cameo_size_s);
        sizeMediumView = root.findViewById(R.id.cameo_size_m);
        sizeLargeView = root.findViewById(R.id.cameo_size_l);
        promptTextView = root.findViewById(R.id.tv_promptText);

        // Resets the cameo through the presenter, then tells the host that something changed.
        addCameoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resetCameo();
                if (callback != null) callback.onChanged();
            }
        });
        shapeRectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectShape(AsBookCameoShapeType.Rect);
                if (callback != null) callback.onChanged();
            }
        });
        shapeRoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectShape(AsBookCameoShapeType.Round);
                if (callback != null) callback.onChanged();
            }
        });
        shapeOvalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectShape(AsBookCameoShapeType.Oval);
                if (callback != null) callback.onChanged();
            }
        });
        sizeSmallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Products that support remote specs use the rectangle size family and others use
                // the letter sizes; for example, a remote-spec product clicking small selects
                // SMALL_RECTANGLE, otherwise S. sizeViewFor maps both families back to this same
                // button.
                AsBookCameoSizeType type = ProductType.isSupportRemoteSpec(presenter.getProductType())
                        ? AsBookCameoSizeType.SMALL_RECTANGLE
                        : AsBookCameoSizeType.S;
                presenter.selectSize(type);
                if (callback != null) callback.onChanged();
            }
        });
        sizeMediumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsBookCameoSizeType type = ProductType.isSupportRemoteSpec(presenter.getProductType())
                        ? AsBookCameoSizeType.MEDIUM_RECTANGLE
                        : AsBookCameoSizeType.M;
                presenter.selectSize(type);
                if (callback != null) callback.onChanged();

            }
        });
        sizeLargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsBookCameoSizeType type = ProductType.isSupportRemoteSpec(presenter.getProductType())
                        ? AsBookCameoSizeType.LARGE_RECTANGLE
                        : AsBookCameoSizeType.L;
                presenter.selectSize(type);
                if (callback != null) callback.onChanged();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing this registers the fragment as the CameoView that the presenter drives.
        presenter = new CameoPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the buttons from the presenter's current state each time the fragment resumes.
        presenter.refreshCameo();
    }

    @Override
    public void hideCameoSection() {
        // Shows the add button; showCameoSection hides it, so the two act as a paired toggle on
        // the same view.
        addCameoButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSizeValue(String size) {
        // Lower-cases the size before formatting it into the not-available message, then reveals
        // the prompt; size must not be null.
        promptTextView.setText(StringResources.getFormattedString(R.string.cameo_not_available_message, size.toLowerCase()));
        promptTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCameoSection() {
        addCameoButton.setVisibility(View.GONE);

    }

    @Override
    public void showShapeOptions() {
        // showShapeOptions and showSizeOptions act on the same toolsContainer, one making it
        // visible and the other making it GONE.
        toolsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSizeOptions() {
        toolsContainer.setVisibility(View.GONE);
    }

    @Override
    public void setShapeImage(AsBookCameoShapeType shapeType, ImageSize imageSize) {
        shapeViewFor(shapeType).setChildSize(imageSize);
    }

    @Override
    public void setShapeSelected(AsBookCameoShapeType shapeType, boolean selected) {
        shapeViewFor(shapeType).setSelected(selected);
    }

    @Override
    public void setShapeEnabled(AsBookCameoShapeType shapeType, boolean enable) {
        // A disabled shape is removed from layout with GONE rather than greyed out.
        shapeViewFor(shapeType).setVisibility(enable? View.VISIBLE : View.GONE);

    }

    @Override
    public void setSizeSelected(AsBookCameoSizeType sizeType, boolean selected) {
        sizeViewFor(sizeType).setSelected(selected);
    }

    @Override
    public void setSizeEnabled(AsBookCameoSizeType sizeType, boolean enable) {
        sizeViewFor(sizeType).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a shape type to its button by identity comparison; a null or unmatched type returns
     * null.
     */
    private ASUnderLineView shapeViewFor(AsBookCameoShapeType shapeType) {
        if (AsBookCameoShapeType.Round == shapeType) {
            return shapeRoundView;
        }

        if (AsBookCameoShapeType.Rect == shapeType) {
            return shapeRectView;
        }

        if (AsBookCameoShapeType.Oval == shapeType) {
            return shapeOvalView;
        }

        return null;
    }

    /**
     * Each size button covers two enum values, a letter size and its rectangle counterpart, so
     * presenter calls in either family reach the same view; any other value returns null.
     */
    private ASUnderLineView sizeViewFor(AsBookCameoSizeType sizeType) {
        if (AsBookCameoSizeType.S == sizeType || AsBookCameoSizeType.SMALL_RECTANGLE == sizeType) {
            return sizeSmallView;
        }

        if (AsBookCameoSizeType.M == sizeType || AsBookCameoSizeType.MEDIUM_RECTANGLE == sizeType) {
            return sizeMediumView;
        }

        if (AsBookCameoSizeType.L == sizeType || AsBookCameoSizeType.LARGE_RECTANGLE == sizeType) {
            return sizeLargeView;
        }

        return null;
    }

    @Override
    public void onEdited() {
        // Performs the same refresh as onResume after an edit; it needs the presenter from
        // onViewCreated.
        presenter.refreshCameo();
    }

    /**
     * Notified after every button click in this panel, once the presenter has been updated.
     */
    public interface Callback {
        void onChanged();
    }
}
