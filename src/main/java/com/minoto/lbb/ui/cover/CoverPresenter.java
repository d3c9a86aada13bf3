/*
 * Backs the cover editing screen. The constructor takes the project and spec from a ProjectRef,
 * and start shows the cover widget, color swatches, cover and size toggles and product info.
 * Cover-type and square-size changes run as observables on the io scheduler and redraw the cover
 * widget on the main thread when they emit true. Picking a color scheme updates the project,
 * recolors the cover text and redraws. The cover option and background color recorded in
 * loadColorSchemes serve as the baseline that saveAndNavigate compares against to choose analytics
 * events, before it saves the project and moves to the page list.
 */
package com.minoto.lbb.ui.cover;

import android.content.Intent;
import android.text.TextUtils;

import com.minoto.analytics.tracking.events.cover.CoverColorChangedEvent;
import com.minoto.analytics.tracking.events.cover.HardCoverSelectedEvent;
import com.minoto.analytics.tracking.events.cover.PaperCoverSelectedEvent;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.utils.ColorUtils;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.lbb.model.LbbScaleCalculator;
import com.minoto.lbb.model.ProjectOptionSwitcher;
import com.minoto.lbb.model.SquareSizeToggler;
import com.minoto.lbb.ui.activity.LbbPageListActivity;
import com.minoto.lbb.ui.activity.LbbPreviewActivity;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.spec.variable.entries.AsVariableValueEntry;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.model.common.ProductLaunchParams;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

public class CoverPresenter {
    private CoverView view;
    private ProjectRef<LbbProjectHolder> projectSource;
    private LbbProjectHolder projectHolder;
    private AsSpec spec;
    /**
     * Holds the observers of the cover and size switches so that dispose can cancel work still
     * pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Baseline values captured when start loads the color schemes; saveAndNavigate sends change
     * events only when the current values differ from these.
     */
    private String initialCoverOption;
    private String initialBackgroundColor;
    /**
     * Built once in the constructor from the spec and holder; switchSquareSize and
     * updateCoverState both go through it.
     */
    private SquareSizeToggler squareSizeToggler;


    public CoverPresenter(CoverView view, ProjectRef<LbbProjectHolder> projectSource) {
        this.view = view;
        this.projectSource = projectSource;
        this.projectHolder = projectSource.getProject();
        this.spec = projectSource.getSpec();
        squareSizeToggler = new SquareSizeToggler(spec, projectHolder);
    }

    public void start() {
        if (projectHolder == null) {
            view.showLoadError();
            return;
        }

        // A project in the cart also opens the preview screen
        if (projectSource.isInCart()) {
            // The preview activity is launched, but this method does not return, so the cover
            // widget and the rest below are still set up.
            ProductLaunchParams launchParams = new ProductLaunchParams(projectSource.getProductType(), projectSource.getId());
            Intent intent = launchParams.createIntent(AppContext.getActivity(), LbbPreviewActivity.class);
            AppContext.getActivity().startActivity(intent);
        }


        view.showCoverWidget(new CoverBookWidget(spec, projectHolder));

        // loadColorSchemes must run before saveAndNavigate, because it is the only place that sets
        // the initial cover option and background color.
        loadColorSchemes();
        updateCoverState();

        showProjectInfo();
    }



    public void showProjectInfo() {
        view.showProductInfo(new CoverInfoRender(), projectSource.getProductType());
    }

    private class CoverInfoRender extends ProjectInfoRender.JsonProjectInfoSource {


        @Override
        public String getTitle() {
            // The title is the display name that the spec's "cover" option group gives the
            // project's current cover option; the subtitle does the same with the "size" group.
            return spec.getGlobal().getOptionGroup("cover").getOptionGroupEntry(projectHolder.getCoverOption()).getName();
        }

        @Override
        public String getSubtitle() {
            return spec.getGlobal().getOptionGroup("size").getOptionGroupEntry(projectHolder.getSizeOption()).getName();
        }


        @Override
        public String getJson() {
            return projectHolder.skuJson();
        }


        @Override
        public boolean hasPriceEntries() {
            return true;
        }

    }

    public void switchCoverDesign(final boolean isHard) {
        ProjectOptionSwitcher switcher = new ProjectOptionSwitcher(spec, projectHolder);
        ProductType productType = projectHolder.productType;
        // PB_LBB and PB_LBB_N use the HARD and PAPER cover types, and every other product type
        // uses LBHC and LBPAC. The same mapping is repeated in saveAndNavigate and
        // updateCoverState, so all three must be kept in step.
        String hard = ((productType == ProductType.PB_LBB || productType == ProductType.PB_LBB_N) ? AsBookCoverType.HARD : AsBookCoverType.LBHC).toString();
        String paper = ((productType == ProductType.PB_LBB || productType == ProductType.PB_LBB_N) ? AsBookCoverType.PAPER : AsBookCoverType.LBPAC).toString();

        Observable<Boolean> changer = isHard
                ? switcher.changeCoverOption(hard)
                : switcher.changeCoverOption(paper);


        // This observer shows progress when it starts, redraws the cover only when the switcher
        // emits true, and hides progress after each result or error.
        LoggingObserver<Boolean> d = new LoggingObserver<Boolean>() {

            @Override
            public void onNext(Boolean aBoolean) {
                onResult(aBoolean);
            }

            @Override
            protected void onStart() {
                super.onStart();
                view.setProgressVisible(true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideProgress();
            }

            public void onResult(Boolean aBoolean) {
                // onNext forwards here, so calling super.onNext keeps the base LoggingObserver's
                // handling of each value.
                super.onNext(aBoolean);
                if (aBoolean) {
                    view.showCoverWidget(new CoverBookWidget(spec, projectHolder));
                }
                view.hideProgress();
            }

        };
        // The observer is registered before subscribing, so a dispose call can cancel the switch
        // while it is still running.
        disposables.add(d);

        // The option change runs on the io scheduler, and callbacks come back on the main thread
        // because they touch the view.
        changer.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(d);

    }

    public void switchSquareSize(boolean squareSize) {
        // Uses the same observer pattern as switchCoverDesign, but the work comes from the
        // square-size toggler.
        LoggingObserver<Boolean> d = new LoggingObserver<Boolean>() {

            @Override
            public void onNext(Boolean aBoolean) {
                onResult(aBoolean);
            }

            @Override
            protected void onStart() {
                super.onStart();
                view.setProgressVisible(true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideProgress();
            }

            public void onResult(Boolean aBoolean) {
                super.onNext(aBoolean);
                if (aBoolean) {
                    view.showCoverWidget(new CoverBookWidget(spec, projectHolder));
                }
                view.hideProgress();
            }

        };
        disposables.add(d);

        squareSizeToggler.setSquareSize(squareSize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(d);

    }

    public void navigateToPageList(Class<?> releaseActivity) {
        // If the page list opened this screen, finishing returns to it; otherwise a new page list
        // is launched for the same project.
        if (releaseActivity == LbbPageListActivity.class) {
            view.finish();
        } else {
            Intent intent = new ProductLaunchParams(projectHolder.productType, projectHolder.uidpk)
                    .createIntent(AppContext.getActivity(), LbbPageListActivity.class);
            AppContext.getActivity().startActivity(intent);
        }
    }


    public void saveAndNavigate(final Class<?> releaseActivity) {

        final String coverOption = projectHolder.getCoverOption();
        final String backgroundColor = projectHolder.findCoverBackgroundColor();

        ProductType productType = projectHolder.productType;
        final String hard = ((productType == ProductType.PB_LBB || productType == ProductType.PB_LBB_N) ? AsBookCoverType.HARD : AsBookCoverType.LBHC).toString();
        final String paper = ((productType == ProductType.PB_LBB || productType == ProductType.PB_LBB_N) ? AsBookCoverType.PAPER : AsBookCoverType.LBPAC).toString();

        // A cover event is sent only when the option changed since start. A current option that
        // matches neither the hard nor the paper name sends no cover event.
        if (!TextUtils.equals(coverOption, initialCoverOption)) {
            if (TextUtils.equals(hard, coverOption)) {
                HardCoverSelectedEvent.track(projectHolder.productType.getId(), backgroundColor, "");
            } else if (TextUtils.equals(paper, coverOption)) {
                PaperCoverSelectedEvent.track(projectHolder.productType.getId(), backgroundColor, "");
            }
        }

        // The color event carries the starting color, the new color and the cover option in use
        // now.
        if (!TextUtils.equals(backgroundColor, initialBackgroundColor)) {
            String coverOption2 = projectHolder.getCoverOption();

            CoverColorChangedEvent.track(projectHolder.productType.getId(), initialBackgroundColor, backgroundColor, "", coverOption2);
        }

        // The project is saved after tracking and before leaving the screen.
        projectHolder.update();

        navigateToPageList(releaseActivity);
    }


    public void dispose() {
        disposables.clear();
    }

    public boolean isUseCoverDesign() {
        return projectHolder.isUseCoverDesign();
    }


    /////////////////////////////////////////////////////////////////
    public class ColorScheme {
        /**
         * key is the variable entry's key, value its raw color string, color the parsed value,
         * displayColor the swatch color shown, and selected marks the current scheme.
         */
        public String key;
        public String value;
        public int color;
        public int displayColor;
        public boolean selected;
    }


    private void loadColorSchemes() {

        // The project's current scheme id, used below to mark which swatch is selected.
        String schemeName = projectHolder.findColorSchemeId();
        // The scheme names the spec allows for this project's "colorScheme" option; one swatch is
        // built for each name, in this order.
        List<String> schemeNames = spec.getConfigurableOptionValues("colorScheme", projectHolder.spec());
        initialBackgroundColor = projectHolder.findCoverBackgroundColor();
        initialCoverOption = projectHolder.getCoverOption();


        List<ColorScheme> colors = new LinkedList<>();
        AsVariables variables = spec.getVariables("coverBackgroundColor");
        for (String schemeName2 : schemeNames) {

            // Each allowed name is looked up among the "coverBackgroundColor" variables, and the
            // cast expects a value entry there.
            AsVariableValueEntry entry = (AsVariableValueEntry) variables.getVariablesEntry(schemeName2);
            ColorScheme colorScheme = new ColorScheme();
            colorScheme.value = entry.getValue();
            colorScheme.key = entry.getKey();
            colorScheme.color = ColorUtils.parseColorString(entry.getValue());
            colorScheme.displayColor = colorScheme.color;


            // The base scheme key is ColorScheme7 for PB_LBB and PB_LBB_N, and ColorScheme1 for
            // other product types.
            String scheme1Key = "ColorScheme1";
            if (projectHolder.productType == ProductType.PB_LBB || projectHolder.productType == ProductType.PB_LBB_N) {
                scheme1Key = "ColorScheme7";
            }
            // The base scheme is shown with its own swatch color
            if (TextUtils.equals(entry.getKey(), scheme1Key)) {
                colorScheme.displayColor = 0x42000000;
            }

            // A swatch is selected when its key equals the project's scheme id; if no key matches,
            // no swatch is selected.
            colorScheme.selected = TextUtils.equals(schemeName, colorScheme.key);
            colors.add(colorScheme);
        }

        view.showColorSchemes(colors);
    }

    public void selectColorScheme(ColorScheme colorScheme) {
        // The scheme is stored first, so that applyForegroundColor resolves the foreground color
        // from it; the widget is rebuilt last so it shows both changes.
        projectHolder.setColorScheme(colorScheme.key, colorScheme.value);

        applyForegroundColor();
        view.showCoverWidget(new CoverBookWidget(spec, projectHolder));
    }

    private void applyForegroundColor() {
        AsVariables variables = spec.getVariables("coverForegroundColor");
        // The foreground key comes from the project through the key pattern of the
        // "coverForegroundColor" variables, so it follows the scheme just set.
        String backgroundKey = projectHolder.keyByKeyPattern(variables.getKeyPattern());
        String color = ((AsVariableValueEntry) variables.getVariablesEntry(backgroundKey)).getValue();
        // The same color goes to the back logo and to every text element in each cover container.
        projectHolder.setBackLogoColor(color);

        // Change text elements font color
        List<Container> containers = projectHolder.findCover().containers;
        for (Container container : containers) {
            List<? extends BaseElement> elements = container.elements;
            for (BaseElement element : elements) {
                if (element.isTextElement()) {
                    ((TextElement) element).setFontColor(color);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////
    // Cover widget
    ////////////////////////////////////////////////////////

    private class CoverBookWidget extends BaseBookElementContext {

        public CoverBookWidget(AsSpec spec, BaseBookHolder project) {
            super(spec, project);
        }

        @Override
        public AsSpec getSpec() {
            return CoverPresenter.this.spec;
        }

        @Override
        public double getZoom() {
            // The zoom depends on the spec, the project and the opened flag of a freshly built
            // state, which getState does not set.
            return LbbScaleCalculator.calcCoverScale(getSpec(), CoverPresenter.this.projectHolder, false, getState().opened);
        }

        @Override
        public RenderFlags getState() {
            RenderFlags state = new RenderFlags();
            state.showShadow = true;
            state.showSpine = false;
            state.showGuides = false;
            state.showCover = true;
            state.showBackCover = true;
            state.showPageNumbers = false;
            state.showPlaceholders = false;
            // The cover can be edited only when the project does not use a cover design.
            state.editable = !getHolder().isUseCoverDesign();
            return state;
        }

    }

    private void updateCoverState() {
        String oldCoverOption = projectHolder.getCoverOption();

        ProductType productType = projectHolder.productType;
        String hard = ((productType == ProductType.PB_LBB || productType == ProductType.PB_LBB_N) ? AsBookCoverType.HARD : AsBookCoverType.LBHC).toString();

        // The hard-cover toggle is on only when the current cover option equals the hard name for
        // this product type.
        view.setCoverSelected(TextUtils.equals(hard, oldCoverOption));
        // The size switch is on when the square size is chosen.
        view.setSquareSizeSelected(squareSizeToggler.isSquare());
    }


    public interface CoverView {
        /**
         * Called with a new widget on start and after each successful cover, size or color change.
         */
        void showCoverWidget(BaseBookElementContext bookWidget);

        void showProductInfo(ProjectInfoRender.ProjectInfoSource projectInfoSource, ProductType productType);

        void showColorSchemes(List<ColorScheme> colors);

        void setProgressVisible(boolean isVisible);

        void hideProgress();

        void setCoverSelected(boolean selected);

        void finish();

        void showLoadError();

        void setSquareSizeSelected(boolean selected);
    }
}
