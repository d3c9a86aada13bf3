package com.minoto.productbase.ui.model;

/**
 * What a page and its elements show and allow when rendered: each screen fills one in for the
 * pages it draws (book sheets use the RenderFlags subclass), and the renderers read it. All flags
 * start false except showText and showPlaceholders, so a page shows its texts unless a screen
 * turns them off.
 */
public class PageDisplayOptions {

    /* ---- Element behaviour, read by the element views ---- */

    /** Elements can be edited (tapped for their menu, panned, zoomed). */
    public boolean editable;
    /** Elements can be selected. */
    public boolean selectable;
    /** Elements are shown only: no scrolling of their content. */
    public boolean readOnly;
    /** Elements show a delete button, and an empty photo element is hidden. */
    public boolean deletable;
    /** Photos can be dragged to another element. */
    public boolean draggable;
    /** Elements can be tapped. */
    public boolean tapEnabled;
    /** Elements are locked against change. */
    public boolean locked;
    /** The element is drawn selected. */
    public boolean selected;
    /** Photos are drawn. */
    public boolean photoVisible;

    /* ---- Change propagation: a change to an element updates its project ---- */

    /** Book sheets: an element change updates the book holder. */
    public boolean autoUpdate;
    public boolean hasChangeListener;
    public boolean hasValueListener;
    public boolean updateOnValueChange;
    public boolean notifyOnUpdate;
    public boolean saveOnChange;
    public boolean updateHolderOnChange;
    public boolean updateOnChange;

    /* ---- Book sheets ---- */

    /** Texts are drawn. */
    public boolean showText = true;
    /** Empty text elements are hidden. */
    public boolean hideEmpty;
    /** An empty cameo is a placeholder and is hidden. No screen sets it, so an empty cameo shows. */
    public boolean placeholder;
    /** Turned off by the preview screens; no renderer in this tree reads it. */
    public boolean showPlaceholders = true;
    /** A sheet with no elements on either page shows the blank-page indicator. */
    public boolean placeholderVisible;
    /** Sheets are drawn as outlines (page outline and middle line) instead of with a shadow. */
    public boolean outlineMode;
    /** The spine shows its outline. */
    public boolean outlineVisible;
    /** Sheets and spine cast their shadow. */
    public boolean showShadow;

    /* ---- Scale of a little book sheet ---- */

    public boolean fitToCover;
    public boolean includeBleed;
    public boolean opened;

    /* ---- Set by screens, read by no renderer in this tree ---- */

    public boolean allowCrop;
    public boolean allowDrag;
    public boolean clickable;
    public boolean coverOnly;
    public boolean drawShadow;
    public boolean enableScroll;
    public boolean enabled;
    public boolean fixedScale;
    public boolean flatPhotos;
    public boolean forceScale;
    public boolean hideCoverDesign;
    public boolean innerSpread;
    public boolean keepItemsOnSheet;
    public boolean overlay;
    public boolean previewMode;
    public boolean showBackCover;
    public boolean showBackdrop;
    public boolean showBackground;
    public boolean showBleed;
    public boolean showBorder;
    public boolean showBorders;
    public boolean showContent;
    public boolean showCover;
    public boolean showCoverDesign;
    public boolean showCurrentPrice;
    public boolean showDecorations;
    public boolean showDivider;
    public boolean showElementFrame;
    public boolean showElements;
    public boolean showEmptyHint;
    public boolean showEmptyPhotoHint;
    public boolean showFrame;
    public boolean showGrid;
    public boolean showGuideLines;
    public boolean showGuides;
    public boolean showHighlight;
    public boolean showIcons;
    public boolean showImage;
    public boolean showImages;
    public boolean showLabel;
    public boolean showLabels;
    public boolean showLowResWarning;
    public boolean showMask;
    public boolean showOutline;
    public boolean showOverlay;
    public boolean showOverlays;
    public boolean showPageContent;
    public boolean showPageCount;
    public boolean showPageNumbers;
    public boolean showPhoto;
    public boolean showPhotos;
    public boolean showPlaceholder;
    public boolean showPrice;
    public boolean showSafeArea;
    public boolean showSelection;
    public boolean showSize;
    public boolean showSpine;
    public boolean showStickers;
    public boolean showTexts;
    public boolean showTitle;
    public boolean showTotal;
    public boolean showWarning;
    public boolean showWarnings;
    public boolean staticPreview;
    public boolean thumbnail;
    public boolean useBookCloth;
    public boolean zoomable;
}
