/*
 * Shows a list of reference documents and a cart menu action. Each row's title and analytics event
 * are picked by position from two parallel arrays, and its URL from a SparseArray keyed by the
 * title's string resource id. A tap logs the event and opens the URL in the app's web view
 * activity, wrapping PDF links in a Drive viewer page. The cart action opens the cart screen
 * directly for a logged-in user and otherwise uses the router's cart intent.
 */
package com.minoto.photobooks.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.analytics.EventBuilder;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.ui.activity.ASWebViewActivity;
import com.minoto.common.data.UserSession;
import com.minoto.common.utils.StringResources;
import com.minoto.photobooks.R;
import com.minoto.uilib.activity.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResourcesFragment extends BaseFragment {

    /**
     * Captured in onAttach and used for the layout manager and for every Intent this fragment
     * builds.
     */
    private Context context;

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        this.context = ctx;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resources, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu isn't invoked, and the cart action never appears.
        setHasOptionsMenu(true);
        RecyclerView rvList = view.findViewById(R.id.rv_resourceList);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.setAdapter(new ResourceAdapter());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_cart) {
            if (UserSession.isLoggedIn()) {
                ShoppingCartActivity.start(context);
            } else {
                // A user who isn't logged in gets the router's cart intent, created with false,
                // instead of ShoppingCartActivity.
                Intent intent = AppRouter.getComponent().getCartRouter().createCartIntent(context, false);
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {

        /**
         * Only titles that have a URL registered below become rows. The list has four rows, so the
         * last two titles are never bound.
         */
        private int[] titleIds = {
                R.string.zno_brochure,
                R.string.zno_price_list,
                R.string.zno_shipping_list,
                R.string.zno_albums_comparison_chart,
                R.string.pre_made_fma_sample,
                R.string.material_swatch_box
        };

        /**
         * Indexed by row position, the same as titleIds, so it needs an entry for each row that
         * getItemCount reports.
         */
        private String[] clickNames = {
                "Resource_Click_Brochure",
                "Resource_Click_Price",
                "Resource_Click_Shipping",
                "Resource_Click_Comparison"
        };

        private SparseArray<String> urls = new SparseArray<>();

        /**
         * Keys are the title resource ids, so a row looks up its URL through its title rather than
         * its position.
         */
        ResourceAdapter() {
            this.urls.append(titleIds[0], "http://op.photobooks.example/price/brochure.pdf");
            this.urls.append(titleIds[1], "http://op.photobooks.example/price/Price_List_USD.pdf");
            this.urls.append(titleIds[2], "http://op.photobooks.example/price/Shipping_List_USD.pdf");
            this.urls.append(titleIds[3], "https://support.photobooks.example/hc/en-us/article_attachments/4402379240983/Book_ComparisonChart_060721.pdf");
        }

        @NonNull
        @Override
        public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false);
            return new ResourceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ResourceViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The row count comes from the URL map, which holds four entries, so positions run
            // from 0 to 3.
            return urls.size();
        }

        class ResourceViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;

            public ResourceViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_resourceTitle);
            }

            void bind(final int position) {
                // position picks the title id, and the title id picks the URL. A row whose title
                // has no URL would get null here.
                final int titleId = titleIds[position];
                titleView.setText(titleId);
                final String url = urls.get(titleId);
                itemView.setOnClickListener(v -> onItemClick(position, url, titleId, v));
            }

            private void onItemClick(int position, String url, int titleId, View v) {
                AnalyticsTracker.track(new EventBuilder().setEventName(clickNames[position]));
                openResource(url, titleId);
            }

            private void openResource(String url, int titleId) {
                boolean opensGoogleViwer = false;
                if (url.endsWith("pdf")) {
                    opensGoogleViwer = true;
                    if (!url.contains("drive.google.com")) {
                        try {
                            url = URLEncoder.encode(url, "UTF-8");
                        } catch (UnsupportedEncodingException ignored) {
                        }
                    }
                    url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                }
                // The last flag tells the web view activity whether the page is the PDF viewer.
                Intent intent = ASWebViewActivity.createDownloadableIntent(context, url, StringResources.getString(titleId), opensGoogleViwer);
                startActivity(intent);
            }
        }
    }
}
