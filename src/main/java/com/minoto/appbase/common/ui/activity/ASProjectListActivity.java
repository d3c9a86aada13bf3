/*
 * Lists a product's saved projects, newest edit first, and lets the user open one, delete one or
 * start a new one. createIntent packs the product and a list of record ids; onCreate reads them
 * back and builds an adapter that loads each record from ImageRepository, showing the empty view
 * when none is found. Each row shows a thumbnail, the product type title and the last edit time.
 * Edit goes through startEdit, which may switch to a related product. Delete asks for
 * confirmation, removes the project through ProjectDeleter, then reports back through
 * ProjectSelectListener so the adapter drops the row.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.R;
import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.model.storage.ProjectDeleter;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class ASProjectListActivity extends BaseActivity {
    private static final String TAG = ASProjectListActivity.class.getSimpleName();
    private UIProduct product;
    private RecyclerView recyclerView;
    private ProjectAdapter adapter;
    /**
     * Created on the first bind and then shared by every row.
     */
    private SimpleDateFormat dateFormat;

    /**
     * The ids are record ids later passed to ImageRepository.findRecord; an ArrayList is used so
     * the list can travel as a Serializable extra.
     */
    public static final Intent createIntent(Context context, UIProduct product, ArrayList<Long> uidPKs) {
        Intent intent = new Intent();
        intent.setClass(context, ASProjectListActivity.class);
        intent.putExtra("INTENT_EXTRA_PRODUCT", product);
        intent.putExtra("INTENT_EXTRA_PROJECT_UIDPKS", uidPKs);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project);
        ArrayList<Long> uidPKs = null;
        if (getIntent() != null) {
            product = (UIProduct) getIntent().getSerializableExtra("INTENT_EXTRA_PRODUCT");
            uidPKs = (ArrayList<Long>) getIntent().getSerializableExtra("INTENT_EXTRA_PROJECT_UIDPKS");
        }

        // Without both extras the screen keeps only its bare layout: no toolbar setup, no adapter
        // and no create button listener.
        if (product == null || uidPKs == null) {
            return;
        }

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.applyStyle();
        toolbar.setTitle(R.string.select_project);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new ProjectLayoutManager(this));
        adapter = new ProjectAdapter(uidPKs);
        recyclerView.setAdapter(adapter);
        // The count can be zero even for a non-empty id list, because ids with no stored record
        // are dropped.
        if (adapter.getItemCount() == 0) {
            showEmptyView();
        }

        final View button = findViewById(R.id.createButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1L, whereas startEdit passes a stored record id.
                product.startProject(-1L);
            }
        });
    }

    private void showEmptyView() {
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void trackProjectClick() {
        // Logs the current time in milliseconds as the event value; both deleting and opening a
        // project call this.
        Analytics.logEvent("ClickProjectItemInProductEntrance", System.currentTimeMillis() + "");
    }

    private interface ProjectSelectListener {
        void onProjectDeleted(ASProjectEntity project);
    }

    /**
     * Turns off item prefetch and catches IndexOutOfBoundsException during layout, so a failing
     * layout pass is printed and abandoned instead of ending the app.
     */
    private class ProjectLayoutManager extends LinearLayoutManager {
        private ProjectLayoutManager(Context context) {
            super(context);
            setItemPrefetchEnabled(false);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    private class ProjectAdapter extends RecyclerView.Adapter {
        private List<ASProjectEntity> projects = new ArrayList<ASProjectEntity>();


        /**
         * Ids whose record lookup returns null are skipped.
         */
        ProjectAdapter(ArrayList<Long> uidPKs) {
            for (long uidPK : uidPKs) {
                ASProjectEntity project = ImageRepository.findRecord(uidPK);
                if (project != null) {
                    projects.add(project);
                }
            }

            // Sorts by updated time, newest first, with missing times last. If o1 has no time and
            // o2 has one, compare returns 1, so o1 goes after o2; if both lack a time it returns
            // 0.
            Collections.sort(projects, new Comparator<ASProjectEntity>() {
                @Override
                public int compare(ASProjectEntity o1, ASProjectEntity o2) {
                    Date t1 = o1.getUpdatedTime();
                    Date t2 = o2.getUpdatedTime();
                    if (t1 == null || t2 == null) {
                        return t1 == t2 ? 0 : (t1 == null ? 1 : -1);
                    }
                    return t2.compareTo(t1);
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindProject((ProjectViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProjectHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return projects.size();
        }

        public void bindProject(ProjectViewHolder holder, int position) {
            holder.bind(projects.get(position));
        }

        public ProjectViewHolder createProjectHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.item_select_project, null);
            return new ProjectViewHolder(itemView, new ProjectSelectListener() {
                @Override
                public void onProjectDeleted(ASProjectEntity project) {
                    // The deleted project is found by id rather than by bind position; -1 means it
                    // is no longer in the list.
                    int index = indexOfProject(project);
                    if (index != -1) {
                        removeProject(index);
                    }
                }
            });
        }

        private int indexOfProject(ASProjectEntity project) {
            for (int i = 0; i < projects.size(); i++) {
                if (Objects.equals(projects.get(i).getId(), project.getId())) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Removing the last row switches to the empty view instead of refreshing; otherwise the
         * whole list is refreshed.
         */
        private void removeProject(int index) {
            projects.remove(index);
            if (projects.isEmpty()) {
                showEmptyView();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    private class ProjectViewHolder extends RecyclerView.ViewHolder {
        private ZnoTextView productTypeView;
        private ZnoTextView lastEditView;
        private ImageView screenshot;
        private ProjectSelectListener listener;
        private View editButton;
        private View deleteButton;


        private ProjectViewHolder(View itemView, ProjectSelectListener listener) {
            super(itemView);
            this.listener = listener;
            productTypeView = (ZnoTextView) itemView.findViewById(R.id.product_type);
            lastEditView = (ZnoTextView) itemView.findViewById(R.id.last_edit_time);
            screenshot = (ImageView) itemView.findViewById(R.id.project_screenshot);
            editButton = itemView.findViewById(R.id.btn_edit);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }

        private void bind(final ASProjectEntity project) {
            byte[] b = project.getThumbnail();
            if (b != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                screenshot.setImageBitmap(bmp);
            }
            // The record hash is mapped to a ProductType; when there is no match the title view
            // keeps whatever text it already had.
            ProductType productType = ProductType.transformType(project.getHash());
            if (productType != null) {
                productTypeView.setText(productType.getTitle());
            }

            if (dateFormat == null) {
                // Pattern: abbreviated month, day, year, then 12-hour time with AM/PM. The US
                // locale keeps month names and the AM/PM marker in English whatever the device
                // locale.
                dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);
            }
            Date lastEdit = project.getUpdatedTime();
            if (lastEdit != null) {
                String dateText = dateFormat.format(lastEdit);
                lastEditView.setText(getString(R.string.last_edit_date, dateText));
            }

            screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEdit(project);
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEdit(project);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackProjectClick();
                    // Only the positive button deletes; the negative button just closes the
                    // dialog.
                    new AlertDialogs.AlertDialogBuilder(v.getContext())
                            .setFormattedMessage(R.string.delete_project_confirm_message)
                            .setPositiveButton(R.string.delete, view -> deleteProject(project, view))
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                }

                // The project is removed from storage first, and only then is the row dropped
                // through the listener.
                private void deleteProject(final ASProjectEntity project, View view) {
                    ProjectDeleter.delete(project.getId());
                    listener.onProjectDeleted(project);
                }
            });
        }

        /**
         * Starts from this screen's product and collects its related product types, including the
         * single related product if there is one. If the project hash equals a type id, ignoring
         * case, a product for that type is created in its place; when several types match, the
         * last one wins. For example, with the hash "abc" and a related type whose id is "ABC",
         * the project opens under that related product.
         */
        private void startEdit(ASProjectEntity project) {
            UIProduct uiProduct = product;
            Set<ProductType> relatedProductList = product.productType.getRelatedProductList();
            ProductType relatedProduct = product.productType.getRelatedProduct();
            if (relatedProduct != null) {
                relatedProductList.add(relatedProduct);
            }
            if (relatedProductList.size() > 0) {
                for (ProductType productType : relatedProductList) {
                    if (project.getHash().equalsIgnoreCase(productType.getId())) {
                        uiProduct = ProductManager.getInstance().createProductByType(productType);
                    }
                }
            }
            uiProduct.startProject(project.getId());
            trackProjectClick();
        }
    }
}
