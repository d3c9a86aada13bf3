/*
 * Runs the options screen for a wall-art project. load fetches the project from the reference and
 * either reports it missing or binds it to the view. loadOptions then reads an option XML asset
 * chosen by product type, builds menu tabs and selects the first one. When a menu item changes,
 * onMenuUpdated writes the item's values into both the default spec and the page spec, resolves
 * them, applies any properties, then refreshes the menu, the size binding and the info panel.
 * Every method except load expects load to have found a project.
 */
package com.minoto.wallart.activity;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.spec.global.OptionGroupSizeEntry;
import com.minoto.common.utils.ColorUtils;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.productbase.model.spec.SpecResolver;
import com.minoto.productbase.model.spec.SpecXmlReader;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.options.OptionConfig;
import com.minoto.productbase.ui.options.OptionConfigLoader;
import com.minoto.productbase.ui.options.OptionItem;
import com.minoto.productbase.ui.options.OptionItemMatcher;
import com.minoto.productbase.ui.options.OptionMenuItemOption;
import com.minoto.productbase.ui.options.OptionMenuItemProperty;
import com.minoto.productbase.ui.options.OptionTabBuilder;
import com.minoto.productbase.ui.options.RootMenuSection;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.Project;

import java.util.List;

/**
 * Passed to OptionTabBuilder as its value provider, so each built item reads its current value
 * from this project.
 */
class ArtsOptionsPresenter implements OptionItemMatcher.ValueProvider {

	public interface OptionsView {

		void bindProject(ArtsProjectHolder projectHolder, AsSpec spec);

		void showNotFound();

		void setSquareVisible(boolean value);

		void setSelectedOption(RootMenuSection menuSection);

		void addOption(RootMenuSection menuSection);

		void setOptionDetails(RootMenuSection menuSection);

		void setInfo(ProjectInfoRender.ProjectInfoSource source);
	}

	private OptionsView view;

	/**
	 * Null until load finds a project.
	 */
	private ArtsProjectHolder project;

	private ProjectRef<ArtsProjectHolder> source;

	/**
	 * The section last applied; onMenuUpdated refreshes it, so a tab must already have been
	 * applied through loadOptions or onOptionSelected.
	 */
	private RootMenuSection menu;

	ArtsOptionsPresenter(OptionsView view, ProjectRef<ArtsProjectHolder> source) {
		this.view = view;
		this.source = source;
	}

	void load() {
		project = source.getProject();
		if (project == null) {
			view.showNotFound();
			return;
		}

		updateSizeOption();
	}

	private void updateSizeOption() {
		String optionSize = project.getOptionSize();
		// The project's size id must name an entry in the global "size" group, and that entry is
		// cast to the size-specific type to read its square flag.
		OptionGroupSizeEntry sizeEntry = (OptionGroupSizeEntry)source.getSpec().getGlobal().getOptionGroup("size").getOptionGroupEntry(optionSize);
		// The flag is inverted, so a square size hides the square control and a non-square size
		// shows it.
		view.setSquareVisible(!sizeEntry.isSquare());
		view.bindProject(project, source.getSpec());
	}

	void loadOptions() {
		String xmlFileName = getOptionsXml(project.productType);

		OptionConfigLoader configLoader = new OptionConfigLoader(AppContext.getActivity(), new SpecXmlReader());
		OptionConfig config = configLoader.load(new OptionsLoader(AppContext
				.getActivity(), project.productType).getAssetPath(xmlFileName));

		OptionTabBuilder tabBuilder = new OptionTabBuilder();
		tabBuilder.build(config, source.getSpec(), project.defaultSpec(), this);
		List<RootMenuSection> menuSections = tabBuilder.tabs;
		// A null or empty tab list adds nothing and leaves menu unset.
		if (menuSections != null && !menuSections.isEmpty()) {
			for (RootMenuSection menuSection : menuSections) {
				view.addOption(menuSection);
			}
			applyOption(menuSections.get(0));
		}
	}

	/**
	 * Maps a product type to its option asset file name; any type not listed gets an empty name.
	 */
	private String getOptionsXml(ProductType productType) {
		switch (productType) {
			case WALL_ART_STANDARD_FRAME:
				return "frame.xml";

			case WALL_ART_MOUNT_PRINT:
				return "mounted-print.xml";

			case WALL_ART_CANVAS:
				return "canvas.xml";

			case WALL_ART_CANVAS_GIFT_PACK:
				return "canvas-gift-pack.xml";

			case WALL_ART_FLOAT_FRAME:
				return "float-frame.xml";

			case WALL_ART_FLOAT_FRAME_GIFT_PACK:
				return "float-frame-gift-pack.xml";

			case WALL_ART_WOOD_PRINT:
				return "wood-print.xml";

			case WALL_ART_FRAME_CANVAS:
				return "frame-canvas.xml";

			case WALL_ART_ACRYLIC_PRINT:
				return "acrylic-print.xml";

			case WALL_ART_METAL_PRINT:
				return "metal-print.xml";

			case WA_CANVASPRINT:
				return "WA_CANVASPRINT.xml";

			case WA_MOUNTPRINT:
				return "WA_MOUNTPRINT.xml";

			case WA_ACRYLICPRINT:
				return "WA_ACRYLICPRINT.xml";

			case WA_STANDARD:
				return "WA_STANDARD.xml";

			default:
				return "";
		}
	}

	private void applyOption(RootMenuSection section) {
		view.setSelectedOption(section);
		view.setOptionDetails(section);
		menu = section;
	}

	void showInfo() {
		view.setInfo(new OptionsInfo());
	}

	@Override
	public String getOptionValue(String key) {
		return project.defaultSpec().get(key);
	}

	@Override
	public String getPropertyValue(String key) {
		// The colour is stored as a decimal string; it is parsed with 0 as the fallback and
		// returned in hex RGB form.
		if ("canvasBorderColor".equals(key)) {
			return ColorUtils.toHexRgb(SafeParser.parseIntOrDefault(project.page().canvasBorder.color, 0));
		}
		return "";
	}

	void onOptionSelected(RootMenuSection section) {
		section.refresh();
		applyOption(section);
	}

	void onMenuUpdated(OptionItem optionItem) {
		if (optionItem == null) {
			return;
		}

		// Each option is evaluated against both specs so the default spec and the page spec stay
		// in step.
		for (OptionMenuItemOption option : optionItem.options) {
			option.evaluateValue(project.defaultSpec());
			option.evaluateValue(project.page().spec);
		}
		// Resolving follows the evaluation so dependent values are recomputed before updateOption
		// applies the spec to the project.
		new SpecResolver().resolve(source.getSpec(), project.defaultSpec());
		new SpecResolver().resolve(source.getSpec(), project.page().spec);
		project.updateOption(source.getSpec());

		for (OptionMenuItemProperty property : optionItem.properties) {
			setSpecValue(property.name, property.value);
		}

		menu.refresh();
		view.setOptionDetails(menu);

		// The change may have altered the size, so the square visibility and the binding are
		// recomputed.
		updateSizeOption();
		showInfo();
	}

	private void setSpecValue(String name, String value) {
		if ("canvasBorderColor".equals(name)) {
			// This is the reverse of getPropertyValue: the hex text is parsed in base 16 and
			// stored in decimal, so "FF" is stored as "255"; text that is not hex throws
			// NumberFormatException.
			project.page().canvasBorder.color = "" + Integer.parseInt(value, 16);
			ErrorLogger.log("CanvasBorderColor", project.page().canvasBorder.color);
		}
	}

	void saveProject() {
		project.update();
	}

	void rotatePage() {
		// Rotation changes the page, so the binding and square visibility are refreshed.
		project.rotatePage(source.getSpec(), project.page());

		updateSizeOption();
	}

	/**
	 * The subtitle is empty when the project has no pages; otherwise it is the name of the current
	 * size entry.
	 */
	private class OptionsInfo extends ProjectInfoRender.JsonProjectInfoSource {

		@Override
		public String getTitle() {
			return project.productType.getTitle();
		}

		@Override
		public String getSubtitle() {
			if (getPageCount() == 0) {
				return "";
			}

			String value = project.getOptionSize();
			AsOptionGroupEntry entry = source.getSpec().getGlobal().getOptionGroup("size").getOptionGroupEntry(value);
			return entry.getName();
		}

		public int getPageCount() {
			return ((Project)project.project()).pages.size();
		}

		@Override
		public String getJson() {
			return project.skuJson();
		}
	}
}
