/*
 * RecyclerView adapter that shows every page of the held project as a preview card.
 * setProjectAndSpec must be called before the list is laid out, because the item count and each
 * bind read the project through the holder. A bind can label the page with its sheet and side,
 * sizes the card from the panel width and the render area from the preview target width, and then
 * builds a new rendering with plain, non-editable parameters through PageViewBuilder. A click on
 * that rendering reports the adapter position to the listener.
 */
package com.minoto.appbase.lps.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.LpsPreviewSizes;
import com.minoto.appbase.lps.model.LpsSettings;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.model.Project;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.StringResources;
import com.minoto.uilib.util.DimensionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LpsPagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PageClickListener {
        void onPageClicked(int position);
    }

    private final Context context;

    private final PageClickListener listener;

    private final LayoutInflater inflater;

    private LpsProjectHolder projectHolder;

    private AsSpec spec;

    private boolean showSideLabels;

    public LpsPagesAdapter(Context context, PageClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public void setProjectAndSpec(LpsProjectHolder projectHolder, AsSpec spec) {
        this.projectHolder = projectHolder;
        this.spec = spec;
        // The side-label flag is read only here, so a settings change shows after the next call.
        showSideLabels = LpsSettings.getInstance().isEnabled();
        // Every row is refreshed because the project and the spec may both have changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_lps_page, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TextView pageTitle = holder.itemView.findViewById(R.id.page_title);
        if (showSideLabels) {
            // Two pages make one sheet: positions 0 and 1 give sheet 1 sides A and B, and position
            // 4 gives sheet 3 side A.
            int sheetNumber = (position / 2) + 1;
            JSONObject tempData = new JSONObject();
            try {
                tempData.put("sheetNumber", sheetNumber);
                tempData.put("side", position % 2 == 0 ? "A" : "B");
            }catch (JSONException e) {
                e.printStackTrace();
            }
            pageTitle.setText(StringResources.fillTemplateFromJson(R.string.print_page_side_title, tempData));
            pageTitle.setVisibility(View.VISIBLE);
        }
        else {
            pageTitle.setVisibility(View.GONE);
        }
        Project project = (Project) projectHolder.project();
        Page page = project.pages.get(position);

        ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
        itemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The card height follows the configured panel width plus 80 dp, converted to pixels.
        itemParams.height = DimensionUtils.dpToPx(context, LpsSettings.getInstance().getPanelWidth() + 80);
        holder.itemView.setLayoutParams(itemParams);

        ViewGroup renderView = holder.itemView.findViewById(R.id.page_render);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) renderView.getLayoutParams();
        // The preview width is computed for two sides per sheet, the same side count given to the
        // render parameters below.
        layoutParams.width = LpsPreviewSizes.computeTargetSize(projectHolder, spec, page, 2, false).getWidth();
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        renderView.setLayoutParams(layoutParams);

        // A new container and rendering are built on every bind, and the old children are removed
        // before the new one is added, so a recycled card never holds two renderings.
        RenderContainer container = new RenderContainer(context);

        PageRenderParams params = new PageRenderParams.PlainPageRenderParams(projectHolder, spec, page, 2);
        new PageViewBuilder(container, params).build(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was bound.
                listener.onPageClicked(position);
            }
        });

        renderView.removeAllViews();
        renderView.addView(container.getView());
    }

    @Override
    public int getItemCount() {
        return ((Project) projectHolder.project()).pages.size();
    }
}
