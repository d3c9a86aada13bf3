/*
 * Shows the user's saved projects in a swipe-to-refresh list, filtered by an optional category and
 * ordered by one of four sort codes. A host supplies the data through setProjects and gets refresh
 * and delete callbacks through ProjectListener. setCategory and setSortMethod recompute the shared
 * filteredProjects list from projects. The adapter reads only filteredProjects. Each row shows a
 * thumbnail, a size read from JSON stored in the title, and edit, reorder or delete actions chosen
 * by the project's sort-order status. Reorder posts a cart request whose subscription stays in
 * disposables until the fragment detaches.
 */
package com.minoto.appbase.common.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.R;
import com.minoto.appbase.common.model.ZnoCategoryType;
import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.model.storage.ProjectRepository;
import com.minoto.productbase.cart.ErrorForwardingObserver;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.rey.material.widget.ProgressView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProjectFragment extends Fragment {

  /**
   * Callbacks to the host. Refresh fires after a swipe has already emptied both lists. Delete
   * fires before the project is removed locally and from ProjectRepository.
   */
  public interface ProjectListener {

    void onRefreshRequested();

    void onProjectDeleted(ASProjectEntity project);
  }

  private Activity activity;
  private View foregroundView;
  private View noMoreDataView;

  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;

  private ProjectAdapter adapter;
  private ProjectListener listener;

  /**
   * Full list given to setProjects. filteredProjects is the subset matching category, in display
   * order, and is the only list the adapter reads.
   */
  private List<ASProjectEntity> projects = new ArrayList<>();
  private List<ASProjectEntity> filteredProjects = new ArrayList<>();

  /**
   * Null means no category filter: every project passes and the category title reads as all
   * products.
   */
  private ZnoCategoryType category;
  // 1: last updated, 2: date created, 3: title A-Z, 4: title Z-A
  private int sortMethod = 1;
  private boolean loading = false;
  private boolean initial = true;

  /**
   * Holds reorder subscriptions; onDetach disposes them so their callbacks do not run against a
   * detached fragment.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept for inflating rows and for the reorder callbacks. The cast assumes the host context is
    // an Activity.
    activity = (Activity) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutInflater newInflater = LayoutInflater.from(activity);
    View view = newInflater.inflate(R.layout.fragment_my_project, container, false);
    initViews(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // setProjects skips filtering while the adapter is still null, so this call builds
    // filteredProjects from whatever was stored before the view existed.
    applyFilter();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    disposables.clear();
  }

  /**
   * Binds the views and wires up the list. The swipe listener empties the lists before asking the
   * host for fresh data.
   */
  private void initViews(View view) {
    foregroundView = view.findViewById(R.id.zv_foregroundViwe);
    noMoreDataView = view.findViewById(R.id.ztv_noMoreData);
    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_freshLayout);
    recyclerView = (RecyclerView) view.findViewById(R.id.rv_projectList);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity,
        LinearLayoutManager.VERTICAL, false));

    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row, including the trailing footer row, gets a 24 dp gap below it.
        outRect.set(0, 0, 0, DimensionUtils.dpToPx(activity, 24.0F));
      }
    });

    adapter = new ProjectAdapter();
    recyclerView.setAdapter(adapter);

    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Emptying projects here is required: setProjects ignores new data while projects is
        // non-empty, so the host's reloaded list is accepted only after this.
        projects.clear();
        filteredProjects.clear();
        adapter.notifyDataSetChanged();

        if (listener != null) {
          listener.onRefreshRequested();
        }
      }
    });
  }

  /**
   * Any value above 0 shows the overlay at that alpha, for example 0.5 gives a half-transparent
   * cover. 0 or below hides it entirely.
   */
  public void setForegroundAlpha(float alpha) {
    foregroundView.setVisibility(alpha > 0 ? View.VISIBLE : View.GONE);
    foregroundView.setAlpha(alpha);
  }

  /**
   * Uses the same 1 to 4 codes as sortProjects. Any other code yields an empty title.
   */
  public String getSortMethodTitle() {
    switch (sortMethod) {
      case 1:
        return StringResources.getString(R.string.my_projects_sort_method_date_modified);
      case 2:
        return StringResources.getString(R.string.my_projects_sort_method_date_created);
      case 3:
        return StringResources.getString(R.string.my_projects_sort_method_title_a_z);
      case 4:
        return StringResources.getString(R.string.my_projects_sort_method_title_z_a);
      default:
        return "";
    }
  }

  public String getCategoryTitle() {
    if (category == null) {
      return StringResources.getString(R.string.all_products);
    } else {
      return category.getTitle();
    }
  }

  /**
   * Keeps projects whose hash the category contains, or all of them when category is null. It then
   * updates the empty-state views before sorting, and the sort also notifies the adapter.
   */
  private void applyFilter() {
    filteredProjects.clear();
    for (int i = 0; i < projects.size(); i++) {
      ASProjectEntity project = projects.get(i);
      if (category == null || (category != null && category.contain(project.getHash()))) {
        filteredProjects.add(project);
      }
    }
    updateVisibility();
    sortProjects();
  }

  /**
   * Sorts filteredProjects in place by the current code and always notifies the adapter, so an
   * unknown code just redisplays the existing order.
   */
  private void sortProjects() {
    Comparator<ASProjectEntity> comparator = null;
    switch (sortMethod) {
      case 1:
        comparator = new Comparator<ASProjectEntity>() {
          @Override
          public int compare(ASProjectEntity lhs, ASProjectEntity rhs) {
            return compareUpdatedTime(lhs, rhs);
          }

          public int compareUpdatedTime(ASProjectEntity lhs, ASProjectEntity rhs) {
            // The arguments are swapped so newer times come first: update times 200 and 100 are
            // ordered 200, then 100.
            return Long.compare(rhs.getUpdatedTime().getTime(), lhs.getUpdatedTime().getTime());
          }
        };
        break;
      case 2:
        comparator = new Comparator<ASProjectEntity>() {
          @Override
          public int compare(ASProjectEntity lhs, ASProjectEntity rhs) {
            return compareCreatedTime(lhs, rhs);
          }

          public int compareCreatedTime(ASProjectEntity lhs, ASProjectEntity rhs) {
            // Same descending order as above, but by creation time.
            return Long.compare(rhs.getCreatedTime().getTime(), lhs.getCreatedTime().getTime());
          }
        };
        break;
      case 3:
        comparator = new Comparator<ASProjectEntity>() {
          @Override
          public int compare(ASProjectEntity lhs, ASProjectEntity rhs) {
            return compareTitleAsc(lhs, rhs);
          }

          public int compareTitleAsc(ASProjectEntity lhs, ASProjectEntity rhs) {
            // Orders by the first character of the product type title, not the project title. For
            // initials 'A' (65) and 'C' (67) this returns -2, so A comes first. Equal initials
            // keep their previous relative order because Collections.sort is stable.
            return titleInitial(lhs) - titleInitial(rhs);
          }
        };
        break;
      case 4:
        comparator = new Comparator<ASProjectEntity>() {
          @Override
          public int compare(ASProjectEntity lhs, ASProjectEntity rhs) {
            return compareTitleDesc(lhs, rhs);
          }

          public int compareTitleDesc(ASProjectEntity lhs, ASProjectEntity rhs) {
            // Negates the ascending difference so later initials come first. Projects with no
            // known type (initial 0) therefore sort last here and first in ascending order.
            return -(titleInitial(lhs) - titleInitial(rhs));
          }
        };
        break;
    }

    if (comparator != null) {
      Collections.sort(filteredProjects, comparator);
    }

    adapter.notifyDataSetChanged();
  }

  /**
   * Returns the char code of the first letter of the product type title, or 0 when the hash maps
   * to no type.
   */
  private static int titleInitial(ASProjectEntity project) {
    ProductType type = ProductType.transformType(project.getHash());
    return type == null ? 0 : type.getTitle().charAt(0);
  }

  private void updateVisibility() {
    // With no matching project the list is hidden and the no-data view is shown, so the footer row
    // never appears on its own.
    boolean hasFilteredProject = filteredProjects != null && !filteredProjects.isEmpty();
    refreshLayout.setVisibility(hasFilteredProject ? View.VISIBLE : View.GONE);
    noMoreDataView.setVisibility(hasFilteredProject ? View.GONE : View.VISIBLE);
  }

  /**
   * Always stops the refresh spinner, but stores the list only when projects is empty. A second
   * call is therefore ignored until a swipe refresh empties the list.
   */
  public void setProjects(List<ASProjectEntity> projects) {
    if (refreshLayout != null && refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }

    if (!this.projects.isEmpty()) {
      return;
    }

    this.projects.clear();
    // Copies the elements into this fragment's own list, so later changes to the caller's list do
    // not alter it.
    this.projects.addAll(projects);

    this.filteredProjects.clear();
    // Before onCreateView the adapter and views do not exist, so filtering is left to
    // onViewCreated.
    if (adapter != null) {
      applyFilter();
    }
  }

  public void setCategory(ZnoCategoryType category) {
    // Uses an identity comparison, so passing the current category does nothing. Null selects all
    // products.
    if (this.category == category) return;
    this.category = category;

    filteredProjects.clear();
    applyFilter();
  }

  public void setSortMethod(int sortMethod) {
    if (this.sortMethod == sortMethod) return;
    this.sortMethod = sortMethod;

    // Re-sorts only the current filtered list; which projects are included does not change.
    sortProjects();
  }

  public ZnoCategoryType getCategory() {
    return category;
  }

  public int getSortMethod() {
    return sortMethod;
  }

  /**
   * Shows filteredProjects followed by one footer row. With no projects the count is 0, so the
   * footer is omitted as well.
   */
  class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view type 1: project item, 2: trailing "no more data" item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 1) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View itemView = layoutInflater.inflate(R.layout.item_my_project, parent, false);
        return new ProjectViewHolder(itemView);
      } else if (viewType == 2) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_loading_more_data, parent, false);
        return new LoadingMoreViewHolder(itemView);
      }

      // getItemViewType only returns 1 or 2, so this line is reached only for other view types.
      return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (getItemViewType(position) == 1) {
        ASProjectEntity project = filteredProjects.get(position);

        ProjectViewHolder projectVH = (ProjectViewHolder) holder;
        projectVH.bind(project);
      } else {
        LoadingMoreViewHolder loadingVH = (LoadingMoreViewHolder) holder;
        loadingVH.showNoMoreData();
      }
    }

    @Override
    public int getItemCount() {
      // Three projects give a count of 4: positions 0 to 2 are projects and position 3 is the
      // footer.
      return filteredProjects == null || filteredProjects.isEmpty() ? 0 : filteredProjects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
      // The last position is the footer. All other positions index directly into filteredProjects.
      if (position == getItemCount() - 1) {
        return 2;
      } else {
        return 1;
      }
    }
  }

  class LoadingMoreViewHolder extends RecyclerView.ViewHolder {
    public View loadingView;
    private ProgressView progressView;
    private ZnoTextView noMoreText;

    public LoadingMoreViewHolder(View itemView) {
      super(itemView);
      loadingView = itemView.findViewById(R.id.loading_more_data);
      progressView = (ProgressView) itemView.findViewById(R.id.pv_loading);
      noMoreText = (ZnoTextView) itemView.findViewById(R.id.ztv_noMoreData);
      noMoreText.setText(R.string.no_more_projects);
    }

    public void showNoMoreData() {
      // INVISIBLE hides the loading part but keeps its space, so the footer row keeps its height
      // while showing the no-more-projects text.
      loadingView.setVisibility(View.INVISIBLE);
      noMoreText.setVisibility(View.VISIBLE);
    }
  }

  class ProjectViewHolder extends RecyclerView.ViewHolder {

    private final ZnoImageView thumbnail;
    private final ZnoTextView projectIdText;
    private final ZnoTextView productNameText;
    private final ZnoTextView productSizeText;
    private final ZnoTextView lastEditTimeText;
    private final ZnoTextView editOrReorderButton;
    private final ZnoTextView deleteButton;
    private final View toolsContainer;

    public ProjectViewHolder(final View itemView) {
      super(itemView);

      thumbnail = (ZnoImageView) itemView.findViewById(R.id.ziv_thumbnail);
      projectIdText = (ZnoTextView) itemView.findViewById(R.id.ztv_projectId);
      productNameText = (ZnoTextView) itemView.findViewById(R.id.ztv_productName);
      productSizeText = (ZnoTextView) itemView.findViewById(R.id.ztv_productSize);
      lastEditTimeText = (ZnoTextView) itemView.findViewById(R.id.ztv_lastEditTime);
      editOrReorderButton = (ZnoTextView) itemView.findViewById(R.id.ztv_editOrReorder);
      deleteButton = (ZnoTextView) itemView.findViewById(R.id.ztv_delete);
      toolsContainer = itemView.findViewById(R.id.zrl_operationToolsContainer);
    }

    /**
     * Fills every field on each bind and blanks any field whose data is absent, so recycled rows
     * never show values from a previous project.
     */
    public void bind(final ASProjectEntity project) {
      byte[] bytes = project.getThumbnail();
      if (bytes != null) {
        // Decodes the stored bytes on every bind. Bytes that cannot be decoded give a null bitmap
        // and thus an empty image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        thumbnail.setImageBitmap(bitmap);
      } else {
        thumbnail.setImageDrawable(null);
      }

      final String path = project.getPath();
      if (TextUtils.isEmpty(path)) {
        projectIdText.setText("");
      } else {
        String projectId = StringResources.getString(R.string.my_projects_remote_project_id);
        // Puts the remote path into the localized id template. An empty path leaves the id text
        // blank.
        projectId = String.format(projectId, path);
        projectIdText.setText(projectId);
      }

      ProductType type = ProductType.transformType(project.getHash());
      if (type != null) {
        productNameText.setText(type.getTitle());
      } else {
        productNameText.setText("");
      }

      // The title holds JSON, and the size is read from project.spec.size and lower-cased: a size
      // of "8X8" is shown as 8x8. A JSONException, such as one from a missing key, leaves the size
      // blank.
      String productTitle = project.getTitle();
      try {
        JSONObject projectTitleJson = new JSONObject(productTitle);
        JSONObject projectJson = (JSONObject) projectTitleJson.get("project");
        JSONObject specJson = (JSONObject) projectJson.get("spec");
        String size = (String) specJson.get("size");

        productSizeText.setText(size.toLowerCase());
      } catch (JSONException e) {
        e.printStackTrace();

        productSizeText.setText("");
      }

      // The fixed US locale keeps month names and AM/PM in English whatever the device language
      // is.
      SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);
      final Date updatedTime = project.getUpdatedTime();
      if (updatedTime != null) {
        String lastEditDate = sdf.format(updatedTime);
        lastEditTimeText.setText(getString(R.string.last_edit_date, lastEditDate));
      } else {
        lastEditTimeText.setText("");
      }

      // The sort order acts as a status. 0 is a draft and offers Edit, while 1 and 4 hide the
      // tools. Any other value offers Reorder, unless ImageRepository reports photo elements for
      // the project, in which case the tools are hidden.
      final Integer status = project.getSortOrder();
      if (status == 0) {
        toolsContainer.setVisibility(View.VISIBLE);
        editOrReorderButton.setText(R.string.edit);
      } else if (status == 1 || status == 4) {
        toolsContainer.setVisibility(View.GONE);
      } else {
        if (ImageRepository.hasPhotoElements(project.getId())) {
          toolsContainer.setVisibility(View.GONE);
        } else {
          toolsContainer.setVisibility(View.VISIBLE);
          editOrReorderButton.setText(R.string.reorder);
        }
      }

      // offline product
      if (type != null && type.isOffline()) {
        // Offline product types lose only the edit/reorder button. The delete button stays
        // wherever the tools container is visible.
        editOrReorderButton.setVisibility(View.GONE);
      } else {
        editOrReorderButton.setVisibility(View.VISIBLE);
      }

      // Delete goes through a confirmation dialog; only its positive button removes the project.
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          logFoldedMenuClick();

          AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(v.getContext());
          builder
              .setFormattedMessage(R.string.my_projects_delete_project_confirm_message, new Object[0])
              .setPositiveButton(R.string.sure, v1 -> {
                    deleteProject(project, v1);
                  }
              )
              .setNegativeButton(R.string.cancel, null)
              .create();
        }

        // The project must leave both lists: filteredProjects for the display, and projects so
        // that a later applyFilter does not bring it back. The stored project is deleted by id
        // only after the UI has been updated.
        private void deleteProject(ASProjectEntity project, View v) {
          if (listener != null) {
            listener.onProjectDeleted(project);
          }

          filteredProjects.remove(project);
          projects.remove(project);
          updateVisibility();
          adapter.notifyDataSetChanged();

          ProjectRepository.delete(project.getId());
        }
      });

      editOrReorderButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          logFoldedMenuClick();

          // Uses the status captured at bind time. Every non-zero value takes the reorder path.
          if (status == 0) { // draft: start product
            // Looks up the product type from the hash again and starts that product with the
            // stored project id.
            ProductType type = ProductType.transformType(project.getHash());
            ProductManager.getInstance().createProductByType(type).startProject(project.getId());
          } else { // reorder: add to shopping cart
            reorder(path);
          }
        }

        // Builds a cart request for the remote path, tagged with source appReorder, and shows the
        // loading dialog. The request runs on the io scheduler and results arrive on the main
        // thread.
        private void reorder(String path) {
          AddShoppingCartItem.RequestData itemData = new AddShoppingCartItem.RequestData().setQuality(1);
          itemData.setProjectId(path);
          itemData.setProjectSource("appReorder");
          LoadingDialogs.showLoading();

          // Every outcome dismisses the loading dialog. Success opens the shopping cart, and an
          // error shows a fixed message with an OK button.
          LoggingObserver<GetShoppingCart.Result> observer = new LoggingObserver<GetShoppingCart.Result>() {
            @Override
            public void onNext(GetShoppingCart.Result result) {
              onReorderSuccess(result);
            }

            public void onReorderSuccess(GetShoppingCart.Result result) {
              LoadingDialogs.dismissLoading();
              ShoppingCartActivity.start(activity, false);
            }

            @Override
            public void onError(Throwable e) {
              LoadingDialogs.dismissLoading();

              String message = "Reorder failed!";
              AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(activity);
              builder.setMessage(message)
                  .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                  .create();
            }

            @Override
            public void onComplete() {
              super.onComplete();
              LoadingDialogs.dismissLoading();
            }
          };

          // ErrorForwardingObserver wraps TokenRedirectObserver, which wraps the logging observer.
          // The outer observer is both the subscriber and the disposable kept for onDetach.
          TokenRedirectObserver redirectObserver = new TokenRedirectObserver<>(observer);
          ErrorForwardingObserver<GetShoppingCart.Result> forwardingObserver = new ErrorForwardingObserver<>(redirectObserver);
          new AddShoppingCartItem(itemData).async()
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(forwardingObserver);

          disposables.add(forwardingObserver);
        }
      });
    }
  }

  /**
   * The listener may stay null, because every place that calls it checks for null first.
   */
  public void setListener(final ProjectListener listener) {
    this.listener = listener;
  }

  /**
   * Delete taps and edit/reorder taps log the same event, with the current time in milliseconds as
   * its string value.
   */
  private void logFoldedMenuClick() {
    Analytics.logEvent("ClickProjectItemInFoldedMenu", System.currentTimeMillis() + "");
  }
}
