/*
 * Works out an order's state for a project by combining two network requests: the order info,
 * whose data string names the state, and the upload status of the project's images. loadStatus
 * joins the latest results of both Observables through combineLatest into an OrderStatus.
 * subscribeStatus first maps a local project uid to its code through ImageRepository, runs the
 * requests on the io scheduler and delivers results to the given observer on the Android main
 * thread. The image codes come from ImageRepository for the current UserSession user.
 */
package com.minoto.uilib.model.common;

import android.text.TextUtils;

import com.minoto.common.data.UserSession;
import com.minoto.common.project.ImageRepository;
import com.minoto.network.service.GetOrderInfo;
import com.minoto.network.service.IsProjectImageUploadedCompleted;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * 获取当前订单状态
 */

public class OrderStatusLoader {

    private static Observable<GetOrderInfo.Result> fetchOrderInfo(String projectCode) {
        return new GetOrderInfo(projectCode).async();
    }

    private static Observable<IsProjectImageUploadedCompleted.Result> fetchImageStatus(String projectCode) {
        String[] codes = getImageCodes(projectCode);
        return new IsProjectImageUploadedCompleted(codes).async();
    }

    private static Observable<OrderStatus> loadStatusByUid(long projectUid) {
        String projectCode = getProjectCode(projectUid);
        return loadStatus(projectCode);
    }

    public static Observable<OrderStatus> loadStatus(final String projectCode) {
        // combineLatest emits once both sources have emitted and again on any later emission; an
        // error from either source ends the combined stream with that error.
        return Observable.combineLatest(fetchOrderInfo(projectCode), fetchImageStatus(projectCode),
                (result, result2) -> buildStatus(projectCode, result, result2));
    }

    private static OrderStatus buildStatus(String projectCode, GetOrderInfo.Result orderInfo,
                                     IsProjectImageUploadedCompleted.Result imageStatus) throws Exception {
        OrderStatus orderStatus = new OrderStatus();
        orderStatus.projectCode = projectCode;
        // Matching ignores case and allows only one match, so an unsuccessful result, empty data
        // or an unknown state leaves all three flags false.
        if (orderInfo.isSuccessful() && !TextUtils.isEmpty(orderInfo.data)) {
            String state = orderInfo.data;
            orderStatus.cancelled = "CANCELLED".equalsIgnoreCase(state);
            orderStatus.completed = "COMPLETED".equalsIgnoreCase(state);
            orderStatus.paid = "PAID".equalsIgnoreCase(state);
        }

        // For a paid order, completed is true only when every image reports uploaded; for example
        // a PAID order with two images, one not uploaded, gives paid true and completed false.
        if (imageStatus != null && !imageStatus.imageStatuses().isEmpty()) {
            if (orderStatus.paid) {
                orderStatus.completed = allImagesUploaded(imageStatus);
            }
        }
        return orderStatus;
    }

    /**
     * The repository lookups for the project code and image codes run on the calling thread while
     * the chain is built; only the subscription moves to io.
     */
    public static void subscribeStatus(long projectUid, final DisposableObserver<OrderStatus> observer) {
        loadStatusByUid(projectUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private static String getProjectCode(long projectUid) {
        return ImageRepository.getOrderId(projectUid);
    }

    /**
     * Builds one project guid per id in list order; no ids yields an empty array.
     */
    private static String[] getImageCodes(String codePrefix) {
        List<Long> ids = ImageRepository.listIdsByOrderId(UserSession.getUserId(), codePrefix);
        String[] imageCodes = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            imageCodes[i] = ImageRepository.getProjectGuid(ids.get(i));
        }
        return imageCodes;
    }


    /**
     * Returns true for an empty map, though buildStatus only calls it when the map has entries.
     */
    private static boolean allImagesUploaded(IsProjectImageUploadedCompleted.Result imagesState) {

        for (Map.Entry<String, IsProjectImageUploadedCompleted.ProjectImageStatus> state : imagesState.imageStatuses().entrySet()) {
            if (!state.getValue().isAllImageUploaded()) {
                return false;
            }
        }

        return true;
    }

    public static final class OrderStatus {
        public String projectCode;
        public boolean cancelled;
        public boolean paid;
        public boolean completed;
    }
}
