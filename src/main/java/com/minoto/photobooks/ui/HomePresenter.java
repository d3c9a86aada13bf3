/*
 * Presenter for the home screen, fed by several network calls and by values cached in Prefs.
 * attachView starts the campaign, maker-plan and user-info requests, builds the list at once from
 * cached data, and after 500 ms runs the rest of the startup work. Each Rx result arrives on the
 * main thread and is compared with what Prefs already holds. Only a change is stored and passed to
 * refreshHome, which rebuilds the list from Prefs and ProductManager and hands it to the view.
 * Each Rx observer is added to one CompositeDisposable that dispose clears. sizeContext is
 * replaced when a config download completes, and describeProduct reads it.
 */
package com.minoto.photobooks.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.SelectSizeContext;
import com.minoto.appbase.common.UrlBuilder;
import com.minoto.appbase.common.account.session.UserStateChecker;
import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.appbase.common.ui.helper.dialog.ContactUsDialog;
import com.minoto.appbase.common.ui.model.UICampaign;
import com.minoto.appbase.common.ui.model.UIHomeItem;
import com.minoto.common.AppConfig;
import com.minoto.common.data.UserSession;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.JsonMapper;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.network.service.DownloadFile;
import com.minoto.network.service.GetAppUserInfo;
import com.minoto.network.service.GetCampaigns;
import com.minoto.network.service.MakerPlanProductList;
import com.minoto.network.service.PopMarketWin;
import com.minoto.network.service.ShowMakerPlan;
import com.minoto.network.util.NetworkUtils;
import com.minoto.photobooks.R;
import com.minoto.photobooks.firebase.PushTokenRegistrar;
import com.minoto.photobooks.order.checkout.AddressCountryCache;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.user.SecurityTokenChecker;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class HomePresenter {
    /**
     * Holds each Rx observer subscribed here. clear() cancels them but leaves the container
     * usable, so a later attachView can add to it again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private HomeView view;
    /**
     * Rebuilt in attachView and again after each config download completes. describeProduct always
     * reads the latest one.
     */
    private SelectSizeContext sizeContext;
    private Context context;

    public HomePresenter(Context context) {
        this.context = context;
    }

    /**
     * view must be set first, because refreshHome and every later callback call into it.
     * refreshHome runs right after the campaign and maker-plan requests start, so the first list
     * comes from earlier cached data and is rebuilt when fresh results differ.
     */
    public void attachView(HomeView view) {
        this.view = view;
        sizeContext = new SelectSizeContext();

        loadCampaigns();
        loadMakerPlan();
        refreshHome();

        loadUserInfo();
        // Posts to the calling thread's Looper. Creating the Handler fails if that thread has no
        // Looper.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(
                () -> initDeferred(),
                500L
        );
    }

    /**
     * Work deferred by 500 ms so it doesn't compete with the first home list. It runs even if
     * dispose was called in the meantime, because the posted Runnable is not cancelled.
     */
    private void initDeferred() {
        new PushTokenRegistrar().register();
        initSdks();
        initOrders();
        fetchMakerPlanProducts();
        loadPopMarket();
    }

    /**
     * The rating prompt is only considered while the device reports a network connection.
     */
    public void onResume() {
        if (NetworkUtils.isConnected(context)) {
            maybeShowRating();
        }
    }

    public void dispose() {
        disposables.clear();
    }

    /***********************************************************
     * Service APIs
     ***********************************************************/
    private String getCustomerId() {
        // Returns "" when no user info is stored, when the JSON can't be parsed, or when it has no
        // customerId key (getString throws and the exception is swallowed).
        final String userInfoJson = Prefs.CommonPrefs.getUserInfoJson(context);
        if (!TextUtils.isEmpty(userInfoJson)) {
            try {
                final JSONObject jsonObject = new JSONObject(userInfoJson);
                return jsonObject.getString("customerId");
            } catch (Exception ignore) {
            }
        }
        return "";
    }

    private void loadMakerPlan() {
        LoggingObserver<ShowMakerPlan.Result> observer = new LoggingObserver<ShowMakerPlan.Result>() {
            @Override
            public void onNext(@NonNull ShowMakerPlan.Result result) {
                handleResult(result);
            }

            void handleResult(@NonNull ShowMakerPlan.Result result) {

                // A response without data leaves the stored flag and the list untouched.
                if (result.data == null) return;

                boolean isMakerPlan = result.data.makerPlan;
                // Writes and rebuilds only on a change. For example, stored false and server true
                // stores true and refreshes; true and true returns here.
                if (isMakerPlan == Prefs.MakerPlanPrefs.isMakerPlan(context))
                    return;
                Prefs.MakerPlanPrefs.setMakerPlan(context, isMakerPlan);

                refreshHome();
            }
        };
        new ShowMakerPlan()
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // Added after subscribing. Clearing the container still cancels the request.
        disposables.add(observer);
    }

    private void loadCampaigns() {
        final LoggingObserver<GetCampaigns.Result> observer = new LoggingObserver<GetCampaigns.Result>() {
            @Override
            public void onNext(@NonNull GetCampaigns.Result result) {
                handleResult(result);
            }

            void handleResult(@NonNull GetCampaigns.Result result) {
                // Compares the serialized result with the cached string. On first run nothing is
                // cached, so the JSON is stored and the list rebuilt; an identical later response
                // causes no refresh.
                if (result == null) return;

                final String cached = Prefs.CommonPrefs.getCampaignsData(context);
                final String json = result.toJson();
                if (!TextUtils.equals(cached, json)) {
                    Prefs.CommonPrefs.setCampaignsData(context, json);

                    refreshHome();
                }
            }
        };
        disposables.add(observer);
        new GetCampaigns()
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The config file URL is built from the current currency code. Only completion matters: onNext
     * isn't overridden, and an error goes to LoggingObserver without changing sizeContext.
     */
    private void downloadConfig() {
        LoggingObserver<DownloadFile.Result> observer = new LoggingObserver<DownloadFile.Result>() {
            @Override
            public void onComplete() {
                // A new SelectSizeContext is created so that it is built after the downloaded file
                // is in place.
                sizeContext = new SelectSizeContext();
                view.onRefreshNeeded();
            }
        };
        disposables.add(observer);

        UrlBuilder urlBuilder = new UrlBuilder();
        String url = urlBuilder.buildUrl(new PriceFormatter().getCurrencyCode());
        new DownloadFile(url, urlBuilder.getDestination())
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Rebuilds the list once ProductManager has the maker-plan products. A failure is ignored and
     * the list stays as it was.
     */
    private void fetchMakerPlanProducts() {
        ProductManager manager = ProductManager.getInstance();
        manager.fetchMakerPlanProductList(new ProductManager.MakerPlanProductCallback() {
            @Override
            public void onSuccess(MakerPlanProductList.Result result) {
                refreshHome();
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /***********************************************************
     * Rating
     ***********************************************************/
    private void maybeShowRating() {
        // Acts only when the rating-requested flag is set in Prefs.
        if (Prefs.RatingPrefs.isRatingRequested(context)) {
            showRatingPrompt(context);
        }
    }

    private void showRatingPrompt(final Context context) {
        // Records that the prompt was handled before the dialog is built, so the flag is set even
        // if the user never taps a button.
        Prefs.RatingPrefs.setRatingShown(context);
        new AlertDialogs.AlertDialogBuilder(context)
                .setFormattedMessage(R.string.app_rating_content)
                .setPositiveButton(R.string.app_rating_rate, v -> openMarketPage(context, v))
                .setNegativeButton(R.string.app_rating_feedback, v -> openFeedbackPage(context, v))
                .create();
    }

    /**
     * The catch covers the case where no installed app handles the market scheme. The error is
     * logged and nothing is opened.
     */
    private static void openMarketPage(final Context context, View v) {
        try {
            // open the market page of this package
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.minoto.photobooks")
            ));
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    private static void openFeedbackPage(final Context context, View v) {
        new ContactUsDialog(context).show();
    }

    /***********************************************************
     * Market Win
     ***********************************************************/
    private void loadPopMarket() {
        // Each true popWin result creates a new MarketWinDialogs, which keeps its own dialog
        // fields.
        LoggingObserver<PopMarketWin.Result> observer = new LoggingObserver<PopMarketWin.Result>() {
            @Override
            public void onNext(@NonNull PopMarketWin.Result result) {
                handleResult(result);
            }

            void handleResult(@NonNull PopMarketWin.Result result) {
                if (result.data.popWin) {
                    MarketWinDialogs dialogs = new MarketWinDialogs(context);
                    dialogs.showWelcome(result.data);
                }
            }
        };
        disposables.add(observer);

        UrlBuilder urlBuilder = new UrlBuilder();
        new PopMarketWin()
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /***********************************************************
     * Load user info
     ***********************************************************/
    private void loadUserInfo() {
        // When the stored customer id differs from the session's, including when nothing is
        // stored, a blocking loading dialog is shown. Both handleResult and onError dismiss it.
        // Its cancel listener does nothing.
        if (!getCustomerId().equals(UserSession.getCustomerId())) {
            LoadingDialogs.showLoading(new ASLoadingDialogManager.OnLoadingCancelListener() {
                @Override
                public void onCancelled() {
                    // no need to cancel
                }
            }, R.string.language_changing);
        }
        LoggingObserver<GetAppUserInfo.Result> observer = new LoggingObserver<GetAppUserInfo.Result>() {
            @Override
            public void onNext(@NonNull GetAppUserInfo.Result result) {
                handleResult(result);
            }

            void handleResult(@NonNull GetAppUserInfo.Result result) {
                // Only a successful result with a non-empty languageCode updates the hosts, stores
                // the user info, re-downloads the config and reloads campaigns. Otherwise only the
                // loading dialog is dismissed.
                if (result.isSuccessful()) {
                    if (!TextUtils.isEmpty(result.data.languageCode)) {
                        AppConfig.setApiHost(result.data.countryCode);
                        AppConfig.setWebHost(result.data.languageCode);
                        Prefs.CommonPrefs.setUserInfoJson(context, JsonMapper.toJson(result.data));

                        downloadConfig();
                        // Campaigns are fetched again, presumably because the API host can change
                        // above; the new result refreshes the list only if it differs from the
                        // cache.
                        loadCampaigns();
                        view.setSubscribed(result.data.subscribed);
                        // Joins the language part of languageCode with countryCode, when there is
                        // one. The view is told only when this differs from the current locale.
                        if (!TextUtils.isEmpty(result.data.countryCode)) {
                            Locale locale = new Locale(LocaleHelper.getLanguagePart(result.data.languageCode), result.data.countryCode);
                            if (LocaleHelper.isLocaleChanged(context, locale)) {
                                view.onLocaleChanged(locale);
                            }
                        }
                    }
                }
                // Runs on every result, successful or not, so the loading dialog from attachView
                // never stays up after a response.
                LoadingDialogs.dismissLoading();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                LoadingDialogs.dismissLoading();
            }
        };
        disposables.add(observer);
        new GetAppUserInfo()
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /***********************************************************
     * Home list support
     ***********************************************************/
    private void refreshHome() {
        // Stops when there is no context, before any Prefs read or view call.
        if (context == null) return;
        List<UIHomeItem> items = new ArrayList<>();

        List<GetCampaigns.Data> campaigns = cachedCampaigns();
        // A UICampaign item is always the first entry, built with null when no campaigns are
        // cached, followed by every product category from ProductManager.
        if (campaigns != null && !campaigns.isEmpty()) {
            items.add(new UICampaign(campaigns));
        } else {
            items.add(new UICampaign(null));
        }
        items.addAll(ProductManager.getInstance().createAllProductCategory());

        view.showItems(items);
    }

    private List<GetCampaigns.Data> cachedCampaigns() {
        // Returns null when no campaign JSON is stored. Otherwise it returns whatever data the
        // cached result parses to.
        String json = Prefs.CommonPrefs.getCampaignsData(context);
        if (!TextUtils.isEmpty(json)) {
            GetCampaigns.Result result = new GetCampaigns.Result();
            result.fromJson(json);
            return result.data;
        }
        return null;
    }

    /***********************************************************
     * Appbase SDKs
     ***********************************************************/
    private void initSdks() {
        new UserStateChecker().checkSignInState(context);
        SecurityTokenChecker.verify();
    }

    /***********************************************************
     * Order
     ***********************************************************/
    private void initOrders() {
        new AddressCountryCache().loadCountries(false, null);
    }

    /**
     * brief selects describeBrief, otherwise describeFull. Both use the sizeContext current at
     * call time.
     */
    public String describeProduct(UIProduct product, boolean brief) {
        if (!brief) {
            return AppRouter.getComponent().getProductDescriber().describeFull(sizeContext, product);
        } else {
            return AppRouter.getComponent().getProductDescriber().describeBrief(sizeContext, product);
        }
    }

    /**
     * Callbacks from network results arrive on the main thread, because each request observes on
     * AndroidSchedulers.mainThread().
     */
    public interface HomeView {
        void onRefreshNeeded();

        void showItems(List<UIHomeItem> items);

        void onLocaleChanged(Locale nextLocale);

        void setSubscribed(boolean isSubscribed);
    }
}
