/*
 * Shows a journal project's pages in a pager whose height follows the screen, with a bottom menu
 * that depends on the page. Position 0 gets the cover menu (shuffle cover photos, edit spine
 * text); every other page gets the inner menu (flip, pick a template). The project comes from the
 * launching intent through ProjectRef. Edits from the menus, and from the crop, title and
 * photo-replace screens returning through onActivityResult, change the holder, call
 * holder.update() and hand the holder back to the adapter. Most of them also rebuild the bottom
 * menu.
 */
package com.minoto.archive.journalbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.minoto.archive.ArchiveEditTitleActivity;
import com.minoto.archive.ArchiveHost;
import com.minoto.archive.ArchiveViewPagersAdapter;
import com.minoto.archive.R;
import com.minoto.archive.journalbook.JournalCoverTitler;
import com.minoto.archive.journalbook.JournalPhotoLayout;
import com.minoto.archive.journalbook.JournalProjectHolder;
import com.minoto.archive.widget.ArchiveCoverMenuWidget;
import com.minoto.archive.widget.ArchiveInnerMenuWidget;
import com.minoto.common.project.Image;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.archive.CropImageApplier;
import com.minoto.productbase.archive.PageTemplateLoader;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.model.EditTitleResult;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.template.ASTemplateItem;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ASViewPager;
import com.minoto.uilib.widget.ZnoTextView;

import java.util.List;
import java.util.Locale;

public class JournalDetailActivity extends BaseActivity {

	private ArchiveViewPagersAdapter pagerAdapter;
	private ASViewPager viewPager;

	private PageTemplateLoader selector = new PageTemplateLoader();
	private ProjectRef<JournalProjectHolder> data;
	private JournalProjectHolder holder;

	private FrameLayout bottomContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_archive_details);

		this.data = new ProjectRef<JournalProjectHolder>(this.getIntent());

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager = (ASViewPager) findViewById(R.id.vpPages);

		// The pager is 38% of the screen height; on a 2000 px tall screen that is 760 px.
		this.adjustPagerHeight();

		this.bottomContainer = (FrameLayout) this.findViewById(R.id.bottomContainer);

		this.viewPager.addOnPageChangeListener(new PageChangeListener());

		this.viewPager.setCurrentItem(this.getIntent().getIntExtra("INTENT_POSITION", 0), true);
		// The adapter is only set further down, so this posted call repeats the selection after
		// onCreate has given the pager its pages.
		this.viewPager.post(new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem(getIntent().getIntExtra("INTENT_POSITION", 0), true);
			}
		});

		pagerAdapter = new ArchiveViewPagersAdapter(this);
		this.viewPager.setAdapter(pagerAdapter);

		this.holder = this.data.getProject();
		this.pagerAdapter.setData(this.holder, this.data.getSpec());

		// The index text and menu read the adapter and the current page, so they come after
		// setData.
		this.updateIndexText();
		this.refreshBottomMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is reloaded only when removeLostImages reports that it changed the holder.
		if (ProjectImageCleaner.removeLostImages(this.holder)) {
			this.pagerAdapter.setData(this.holder, this.data.getSpec());
		}
	}

	private void adjustPagerHeight() {
		int[] ss = DeviceUtils.getScreenSize(this);
		ViewGroup.LayoutParams layoutParams = this.viewPager.getLayoutParams();
		layoutParams.height = (int)(ss[1] * 0.38);

		this.viewPager.setLayoutParams(layoutParams);
	}

	private void updateIndexText() {
		ZnoTextView indexTextView = (ZnoTextView) findViewById(R.id.pageIndexTextView);
		// Shown 1-based: item 0 of 12 pages reads "1 / 12".
		indexTextView.setText(String.format(Locale.getDefault(), "%d / %d",
				viewPager.getCurrentItem() + 1, this.pagerAdapter.getCount()));
	}

	private void refreshBottomMenu() {
		// The menu is rebuilt from scratch on every call, so an old menu and its listener never
		// remain.
		this.bottomContainer.removeAllViews();

		if (this.viewPager.getCurrentItem() == 0) {
			ArchiveCoverMenuWidget coverMenu = new ArchiveCoverMenuWidget(this);
			coverMenu.setListener(new CoverMenuListener());
			this.bottomContainer.addView(coverMenu);
		} else {
			ArchiveInnerMenuWidget innerMenu = new ArchiveInnerMenuWidget(this);
			// Marks the current page's template as selected among the items offered for that
			// page's images.
			innerMenu.setSelectedGuid(this.currentPage().template.tplGuid);
			innerMenu.setItems(currentTemplateItems());
			innerMenu.setListener(new InnerMenuListener());

			this.bottomContainer.addView(innerMenu);
		}
	}

	private Page currentPage() {
		// Resolves the adapter's page item at the pager's current position.
		return this.pagerAdapter.getPageItem(this.viewPager.getCurrentItem()).currentPage;
	}

	private List<ASTemplateItem> currentTemplateItems() {
		List<Image> allImages = this.holder.project().findImages(this.currentPage());

		String size = this.holder.project().spec.get("size");

		// Template items are looked up for the project's size and the images on the current page.
		return this.selector.getTemplateItems(size, allImages);
	}

	private class CoverMenuListener implements ArchiveCoverMenuWidget.CoverMenuListener
	{
		@Override
		public void onShuffle() {
			JournalPhotoLayout layout = new JournalPhotoLayout(holder);
			layout.layoutCoverPhotos();

			// After each edit the holder is updated before the adapter is given it again, and the
			// menu is then rebuilt to match.
			holder.update();
			pagerAdapter.setData(holder, data.getSpec());

			refreshBottomMenu();
		}

		@Override
		public void onSpineText() {
			Intent i = ArchiveEditTitleActivity.createIntent(JournalDetailActivity.this,
					data.getProductType(), data.getId(), "Name", "Date");
			// The result of this request is read back through
			// ArchiveEditTitleActivity.parseTitleResult in onActivityResult.
			JournalDetailActivity.this.startActivityForResult(i, 357);
		}
	}

	private class InnerMenuListener implements ArchiveInnerMenuWidget.OnMenuActionListener
	{
		@Override
		public void onFlipPage() {
			currentPage().flip();

			holder.update();
			pagerAdapter.setData(holder, data.getSpec());

			refreshBottomMenu();
		}

		@Override
		public void onItemSelected(ASTemplateItem item) {
			Page p = currentPage();

			TemplateSpreadInfo al = selector.loadTemplate(item);
			// If the template cannot be loaded the page keeps its layout, but the view and menu
			// are still refreshed.
			if (al != null) {
				p.applyTemplate(al.code, al.spread.elements());
			}

			holder.update();
			pagerAdapter.setData(holder, data.getSpec());

			refreshBottomMenu();
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageSelected(int position) {
			updateIndexText();
			refreshBottomMenu();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are tried in order: crop, then title edit, then photo replacement; the first
		// branch that handles a result returns.
		CropImageValue croppedValue = ArchiveHost.getInstance().getIntentFactory().parseCropResult(requestCode, resultCode, data);
		if (croppedValue != null) {
			new CropImageApplier(this.holder).applyCropImage(croppedValue);

			this.holder.update();

			this.refreshBottomMenu();

			this.pagerAdapter.setData(this.holder, this.data.getSpec());
			return;
		}

		if (ArchiveEditTitleActivity.parseTitleResult(requestCode, resultCode, data) != null) {
			EditTitleResult titleResult = ArchiveEditTitleActivity.parseTitleResult(requestCode, resultCode, data);
			if (titleResult != null) {
				JournalCoverTitler coverTitler = new JournalCoverTitler(this.holder);
				coverTitler.setBookTitle(titleResult.title, titleResult.subtitle);

				this.holder.update();

				this.pagerAdapter.setData(this.holder, this.data.getSpec());
				return;
			}
		}

		// Replaces the image stored under the replace key with the first selected image.
		if (requestCode == 274 && resultCode == 1 && (data != null)) {
			PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(data);
			String selectImage = args.getFirstSelectedImage();

			this.holder.project().setImageByImageUrl(args.getReplaceImageKeyId(), selectImage);
			this.holder.update();
			this.pagerAdapter.setData(this.holder, this.data.getSpec());
		}
	}
}
