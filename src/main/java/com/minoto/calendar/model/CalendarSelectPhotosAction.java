/*
 * Once photos are chosen, builds a new calendar project, saves it and opens the editor activity.
 * The steps run in this order: base values, calendar setting, spec, images, then pages. initPages
 * reads the start year and month, the sizes held in the spec and the image list, so all three must
 * be in place first. An order item and a refresh task are queued only when the save reports
 * success.
 */
package com.minoto.calendar.model;

import android.content.Context;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.productbase.model.project.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.task.HolderTaskRunner;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarSelectPhotosAction extends BaseProductSelectPhotosAction {

	private static final long serialVersionUID = 480946256463222350L;

    private Class             calendarMainActivity;

	public CalendarSelectPhotosAction(ProductType productType, Class calendarMainActivity) {
        super(productType);
        this.calendarMainActivity = calendarMainActivity;
    }

	@Override
	public void onSelectPhotos(ArrayList<String> uris,
			HashMap<String, String> specMap) {
		super.onSelectPhotos(uris, specMap);

        AsSpec spec = SpecCache.getSpec(productType());
        BaseCalendarProjectHolder calendarWrapper = (BaseCalendarProjectHolder) ProjectHolderFactory.createProjectHolder(productType());

        // init calendar info
        calendarWrapper.project().initBaseValue(UserSession.current(), spec.getVersion());
        calendarWrapper.initCalendarSetting();
        calendarWrapper.initSpec(spec, specMap);
        calendarWrapper.project().addImages(uris);

        // init pages
        calendarWrapper.initPages(spec);
        // update() reports whether the holder was saved. Only then are the order item and refresh
        // tasks run.
        boolean update = calendarWrapper.update();

        if (update) {
            HolderTaskRunner.execute(new HolderTaskRunner.OrderItemFactory(calendarWrapper),
                    new HolderTaskRunner.HolderRefreshTask(calendarWrapper, null));
        }

        // open calendar main ui
        ProductLaunchParams params = new ProductLaunchParams(productType(), calendarWrapper.uidpk);
        Context activity = AppContext.getActivity();
        activity.startActivity(params.createIntent(activity, calendarMainActivity));
	}
}
