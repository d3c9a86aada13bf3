/*
 * Shows a list of sizes whose rows, count and items all come from a binder object carried in the
 * launching intent. createIntent stores that binder under a private key, and onCreate reads it
 * back and hands it to a nested adapter that forwards each adapter call to it. A single
 * SelectSizeContext is created in onCreate and passed to every row bind, so all rows share that
 * one state object.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.minoto.appbase.R;
import com.minoto.appbase.common.SelectSizeContext;
import com.minoto.common.utils.DensityUtils;
import com.minoto.productbase.model.ISelectSizeBinderView;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ASListView;

public class ASSelectSizeActivity extends ToolbarActivity {

    private final static String INTENT_EXTRA_ON_SELECT_SIZE_BINDER_VIEW = "INTENT_EXTRA_ON_SELECT_SIZE_BINDER_VIEW";

    public static Intent createIntent(Context context, ISelectSizeBinderView sizeBinderView) {
        Intent intent = new Intent(context, ASSelectSizeActivity.class);
        // Stored under the same private key that onCreate reads back with getSerializableExtra.
        intent.putExtra(INTENT_EXTRA_ON_SELECT_SIZE_BINDER_VIEW, sizeBinderView);
        return intent;
    }

    private ISelectSizeBinderView binderView;

    private SelectSizeContext sizeContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_size);
        setTitle(R.string.select_size);

        sizeContext = new SelectSizeContext();

        ASListView sizeListView = findViewById(R.id.list_view);

        // A blank footer 15dp tall pads the end of the list. It is added before the adapter is
        // set.
        View footerView = new View(ASSelectSizeActivity.this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DensityUtils.dpToPx(ASSelectSizeActivity.this, 15)));
        sizeListView.addFooterView(footerView);

        // The adapter reads this field on every call, so it has to be set before the list first
        // asks for its count or rows.
        binderView = (ISelectSizeBinderView) getIntent().getSerializableExtra(INTENT_EXTRA_ON_SELECT_SIZE_BINDER_VIEW);

        SizeAdapter adapter = new SizeAdapter(ASSelectSizeActivity.this);
        sizeListView.setAdapter(adapter);
    }

    private class SizeAdapter extends BaseAdapter {

        private Context context;

        SizeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is passed through so the binder can reuse it. The shared sizeContext
            // lets the binder keep state across rows.
            return binderView.onBindView(context, parent, convertView, position, sizeContext);

        }

        @Override
        public int getCount() {
            return binderView.getCount();
        }

        @Override
        public Object getItem(int position) {
            return binderView.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so an id follows its row slot, not its item, if the binder's
            // data changes.
            return position;
        }
    }
}
