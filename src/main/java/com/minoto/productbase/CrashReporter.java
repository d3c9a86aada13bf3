/*
 * Wraps Crashlytics in static methods that attach a device id, an environment, user details and
 * log lines to crash reports. Each public method except install first calls ensureReady, which
 * installs the agent lazily. When install cannot run (emulator, no application yet), the call
 * returns without reporting anything. Every Crashlytics call sits in a catch-all, so a failure is
 * passed to ErrorLogger instead of reaching the caller. install also registers CrashHandler, which
 * keeps whichever uncaught-exception handler was the default before it and hands each crash on to
 * that handler last.
 */
package com.minoto.productbase;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.Environment;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.uilib.model.common.AppLifecycleHelper;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Static facade for crash reporting
 */
public class CrashReporter
{
   public static void install()
   {
      // Repeated calls do nothing once Crashlytics has an instance.
      if (isInstalled())
      {
         return;
      }

      if (DeviceUtils.isEmulator())
      {
         return;
      }

      Application application = AppContext.getApplication();
      if (application == null)
      {
         return;
      }

      try
      {
         // The handler is created here, so its field captures the default handler that exists just
         // before this line.
         Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
         Fabric.with(application, new Crashlytics());
         Crashlytics.setString("DEVICE ID", AppConfig.getGuid());
      }
      catch (Throwable unexpected)
      {
         ErrorLogger.logError(TAG, unexpected);
      }
   }

   public static void setEnvironment(Environment environment)
   {
      if (!ensureReady())
      {
         return;
      }

      try
      {
         // A null environment throws a NullPointerException on toString, which the catch below
         // logs.
         Crashlytics.setString("ENVIRONMENT", environment.toString());
      }
      catch (Throwable unexpected)
      {
         ErrorLogger.logError(TAG, unexpected);
      }
   }

   public static void setUser(String guid, String email, boolean isProUser, boolean isTrialUser)
   {
      if (!ensureReady())
      {
         return;
      }

      try
      {
         Crashlytics.setUserIdentifier(guid);
         Crashlytics.setUserEmail(email);
         Crashlytics.setBool("PRO USER", isProUser);
         Crashlytics.setBool("TRIAL USER", isTrialUser);
      }
      catch (Throwable unexpected)
      {
         ErrorLogger.logError(TAG, unexpected);
      }
   }

   public static void clearUser()
   {
      if (!ensureReady())
      {
         return;
      }

      try
      {
         // Clears the user by writing empty strings over the identifier and email set in setUser.
         Crashlytics.setUserIdentifier("");
         Crashlytics.setUserEmail("");
      }
      catch (Throwable unexpected)
      {
         ErrorLogger.logError(TAG, unexpected);
      }
   }

   /**
    * Add an entry to the crash log
    * @param message
    */
   public static void log(String message)
   {
      if (!ensureReady())
      {
         return;
      }

      try
      {
         Crashlytics.log(message);
      }
      catch (Throwable t)
      {
         ErrorLogger.logError(TAG, t);
      }
   }

   /**
    * Installs the crash agent if it is not installed yet.
    * 
    * @return   True if crash agent is now ready
    */
   private static boolean ensureReady()
   {
      if (isInstalled())
      {
         return true;
      }

      // On an emulator install returns early, so the check below stays false and each later call
      // tries install again.
      install();

      return isInstalled();
   }

   private static boolean isInstalled()
   {
      try
      {
         // getInstance can throw when Fabric has not been initialised, and any throwable counts as
         // not installed.
         return Crashlytics.getInstance() != null;
      }
      catch (Throwable t)
      {
         return false;
      }
   }

   /**
    * Reports the crash, shows a crash message, kills the process and then
    * passes the exception on to the previous default handler.
    */
   private static class CrashHandler implements Thread.UncaughtExceptionHandler
   {
      private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

      @Override
      public void uncaughtException(Thread thread, Throwable ex)
      {
         try
         {
            // Analytics receives the crash before the app is shut down and the process is killed.
            AnalyticsTracker.onCrash(ex.getMessage(), Log.getStackTraceString(ex));

            final Context context = AppContext.getApplication();
            AppLifecycleHelper.shutDown("crash");

            // Only non-PRO environments also send the crash to ErrorLogger.
            if (AppConfig.getEnvironment() != Environment.PRO)
            {
               ErrorLogger.logError(TAG, ex);
            }

            // A Toast needs a Looper on the thread that shows it, so a new thread prepares one and
            // runs it.
            new Thread()
            {
               @Override
               public void run()
               {
                  Looper.prepare(); //Initialize Looper
                  Toast.makeText(context, R.string.crash_message, Toast.LENGTH_LONG).show();
                  Looper.loop();
               }
            }.start();

            try
            {
               //Sleep current thread so the Toast has a chance to be shown
               Thread.sleep(4000);
            }
            catch (InterruptedException ex1)
            {
               Log.e(TAG, ex1.getMessage(), ex1);
            }

            //Kill the process
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(2);
         }
         catch (Exception ex1)
         {
            Log.e(TAG, ex1.getMessage(), ex1);
         }
         finally
         {
            // Runs after the steps above even when one of them throws an Exception, so the
            // previous handler still receives the original crash.
            defaultHandler.uncaughtException(thread, ex);
         }
      }
   }

   /**
    * Tag shared by ErrorLogger and Log calls in this class and its handler.
    */
   private static final String TAG = "AsCrashAgent";
}
