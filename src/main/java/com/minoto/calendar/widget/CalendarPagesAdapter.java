package com.minoto.calendar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.calendar.R;
import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarLayoutFactory;
import com.minoto.calendar.model.CalendarScaleUtils;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.model.Project;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.ImageSize;
import com.minoto.common.utils.StringResources;
import com.minoto.uilib.widget.ElementActionHandler;
import com.minoto.uilib.widget.element.PhotoElementListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every sheet of the project as a RecyclerView item. Each bind builds a fresh
 * ClickablePageView and renders the sheet's photo page into it through PageElementPresenter, using
 * a BorderlessRenderContext at page index 2. The result replaces whatever the item's page_render
 * container held. setProject must be called before the list lays out, because getItemCount and
 * binding read the holder and spec it stores. Clicks are reported with the bound adapter position.
 */
public class CalendarPagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Null until setProject, and both getItemCount and onBindViewHolder dereference it.
     */
    private BaseCalendarProjectHolder holder;
    private AsSpec spec;
    /**
     * When true, items get titles numbered in pairs, so positions 0 and 1 are titled sheet 1,
     * sides A and B.
     */
    private boolean sideTitlesEnabled;
    private final OnPageClickListener listener;

    public CalendarPagesAdapter(Context context, OnPageClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public void setProject(
            BaseCalendarProjectHolder holder,
            AsSpec spec) {
        this.holder = holder;
        this.spec = spec;
        // Recomputed on each setProject, because the layout depends on the holder's product type.
        this.sideTitlesEnabled = CalendarLayoutFactory.getLayout(holder.productType).isCropped();
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_calendar_page, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used. Child views
        // are looked up by id on every bind instead of being cached.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView pageTitle = holder.itemView.findViewById(R.id.page_title);
        if (sideTitlesEnabled) {
            // Worked example: position 3 gives pageNo 3 / 2 + 1 = 2, and 3 % 2 is 1, so the title
            // is filled with sheetNumber 2 and side B.
            int pageNo = (position / 2 + 1);
            JSONObject pageInfo = new JSONObject();
            try {
                pageInfo.put("sheetNumber", pageNo);
                pageInfo.put("side", position % 2 == 0 ? "A" : "B");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pageTitle.setText(StringResources.fillTemplateFromJson(R.string.print_page_side_title, pageInfo));
            pageTitle.setVisibility(View.VISIBLE);
        } else {
            pageTitle.setVisibility(View.GONE);
        }

        CalendarSheet sheet = ((Project) this.holder.project()).sheets().get(position);
        final boolean showCover = sheet.hasCoverPage();
        ViewGroup render = holder.itemView.findViewById(R.id.page_render);
        // The render container is as wide as the computed size of the sheet's photo page at index
        // 2, and its height follows its content.
        ImageSize imageSize = CalendarScaleUtils.computeSize(this.holder, spec, sheet.findPhotoPage(), 2, false);
        render.setLayoutParams(new LinearLayout.LayoutParams(imageSize.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

        ClickablePageView view = new ClickablePageView(context);
        final PageRenderContext.BorderlessRenderContext renderContext =
                new PageRenderContext.BorderlessRenderContext(this.holder, spec, sheet, 2) {
                    // On non-cover sheets, photo elements get an ElementActionHandler bound to
                    // this adapter's holder. The rest of the borderless context is unchanged.
                    @Override
                    public PhotoElementListener getPhotoElementListener() {
                        // 封面不允许替换图片和裁切图片
                        return showCover ? null : new ElementActionHandler(CalendarPagesAdapter.this.holder);
                    }
                };
        PageElementPresenter presenter = new PageElementPresenter(view, renderContext);
        presenter.render(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPageClick(position);
            }
        });
        // Clearing first is needed because recycled item views still hold the page from their
        // previous position.
        render.removeAllViews();
        render.addView(view.getView());
    }

    @Override
    public int getItemCount() {
        return ((Project)holder.project()).sheets().size();
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }
}
