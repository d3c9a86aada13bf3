/*
 * Wires the app's bridge objects into the static registries of the feature modules at startup.
 * run() builds one instance of each bridge, then calls setInstance on eleven registries with
 * anonymous implementations whose getters return those instances. Every module therefore shares
 * the same intent factory and, where a loading host is requested, the same LoadingDialogBridge.
 * Each run() call creates a fresh set of objects and hands them to every registry again.
 */
package com.minoto.photobooks.bridge;

import com.minoto.appbase.AppRouter;
import com.minoto.archive.ArchiveHost;
import com.minoto.book.BookModuleProvider;
import com.minoto.calendar.CalendarBridge;
import com.minoto.lbb.LbbAppContext;
import com.minoto.matrix.MatrixNavigator;
import com.minoto.network.NetworkEnvironment;
import com.minoto.productbase.ProductBase;
import com.minoto.timeline.AppNavigator;
import com.minoto.uilib.LoadingHost;
import com.minoto.uilib.UiHost;
import com.minoto.wallart.ArtsNavigator;

import java.util.Locale;

/**
 * 应用启动初始化任务
 * <p/>
 */
public class StartupTask {
    
    /**
     * Returned by ProductBase.getLocale regardless of the device locale.
     */
    private static final Locale DEFAULT_LOCALE = Locale.US;

    public void run() {
        // One AppIntentBridge serves AppRouter, UiHost, ProductBase and all seven module
        // navigators below, each seeing it only through the interface it asks for.
        final AppIntentBridge intentFactory = new AppIntentBridge();
        final LogoutHandler logoutHandler = new LogoutHandler();
        final RefreshBridge refreshBridge = new RefreshBridge();
        // The same ProductViewProvider answers both AppRouter.getProductInfoProvider and
        // ProductBase.getScreenProvider.
        final ProductViewProvider viewProvider = new ProductViewProvider();
        final TrackerBridge trackerBridge = new TrackerBridge();
        final ProductFactoryBridge productFactoryBridge = new ProductFactoryBridge();
        // Shared loading host: ProductBase, BookModuleProvider, ArchiveHost, AppNavigator and
        // LbbAppContext all return this one object.
        final LoadingDialogBridge dialogBridge = new LoadingDialogBridge();
        final ProjectEditorLauncher projectEditorLauncher = new ProjectEditorLauncher();
        final ServerUrlProvider urlProvider = new ServerUrlProvider();

        // The locals are final so these anonymous classes can capture them, and each getter
        // returns the captured object rather than building a new one.
        AppRouter.setInstance(new AppRouter() {
            @Override
            public ProductInfoProvider getProductInfoProvider() {
                return viewProvider;
            }

            @Override
            public LogoutCallback getSessionHandler() {
                return logoutHandler;
            }

            @Override
            public AppComponent getAppComponent() {
                return intentFactory;
            }
        });

        // The network module gets only the URL provider and TrackerBridge, so its API timings flow
        // into AnalyticsTracker.
        NetworkEnvironment.setInstance(new NetworkEnvironment() {
            @Override
            public AppInfo getInfo() {
                return urlProvider;
            }

            @Override
            public EventTracker getTracker() {
                return trackerBridge;
            }
        });

        UiHost.setInstance(new UiHost() {
            @Override
            public UiIntentSource getUiIntentSource() {
                return intentFactory;
            }
        });

        ProductBase.setInstance(new ProductBase() {
            @Override
            public ScreenProvider getScreenProvider() {
                return viewProvider;
            }

            @Override
            public Refreshable getRefreshable() {
                return refreshBridge;
            }

            @Override
            public CartNavigator getCartNavigator() {
                return intentFactory;
            }

            @Override
            public Locale getLocale() {
                return DEFAULT_LOCALE;
            }

            @Override
            public ProductFactory getProductFactory() {
                return productFactoryBridge;
            }

            // getDialogs is declared only on this anonymous class, so nothing outside can call it;
            // getUiHelper uses it to return the shared dialog bridge.
            @Override
            public LoadingHost getUiHelper() {
                return getDialogs();
            }

            public LoadingDialogBridge getDialogs() {
                return dialogBridge;
            }

        });
        
        MatrixNavigator.setInstance(new MatrixNavigator() {
            @Override
            public IntentFactory getIntentFactory() {
                return intentFactory;
            }

            @Override
            public ProjectLauncher getLauncher() {
                return projectEditorLauncher;
            }
        });

        BookModuleProvider.setInstance(new BookModuleProvider() {
            @Override
            public LoadingHost getUiBridge() {
                return getDialog();
            }

            @Override
            public BookIntentFactory getIntentFactory() {
                return intentFactory;
            }

            // Same pattern as ProductBase: a class-local helper returning the shared dialog
            // bridge, reachable only from getUiBridge.
            public LoadingDialogBridge getDialog() {
                return dialogBridge;
            }
        });

        ArchiveHost.setInstance(new ArchiveHost() {
            @Override
            public LoadingHost getUiHost() {
                return getDialog();
            }

            @Override
            public IntentFactory getIntentFactory() {
                return intentFactory;
            }

            public LoadingDialogBridge getDialog() {
                return dialogBridge;
            }
        });

        AppNavigator.setInstance(new AppNavigator() {
            @Override
            public LoadingHost getUiHelper() {
                return getDialog();
            }

            @Override
            public IntentFactory getIntentFactory() {
                return intentFactory;
            }

            public LoadingDialogBridge getDialog() {
                return dialogBridge;
            }
        });

        // createActions returns the same shared bridge on every call; no new object is made.
        CalendarBridge.setInstance(new CalendarBridge() {
            @Override
            public CalendarActions createActions() {
                return intentFactory;
            }
        });

        LbbAppContext.setInstance(new LbbAppContext() {
            @Override
            public ActivityNavigator getNavigator() {
                return intentFactory;
            }

            @Override
            public LoadingHost getUiHelper() {
                return getDialog();
            }

            public LoadingDialogBridge getDialog() {
                return dialogBridge;
            }
        });

        // ArtsNavigator exposes only the intent factory, and no loading host is wired for it here.
        ArtsNavigator.setInstance(new ArtsNavigator() {
            @Override
            public IntentFactory getIntentFactory() {
                return intentFactory;
            }
        });
    }
}
