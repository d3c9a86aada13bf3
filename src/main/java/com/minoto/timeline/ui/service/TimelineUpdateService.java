/*
 * Started service that checks whether the connected Facebook or Instagram account has images and
 * broadcasts the answer through TimelineUpdateReceiver for the given user. start() passes the
 * social type and user id. onStartCommand copies them into fields and calls loadUpdates, which
 * picks the fetcher and maps its list to "is non-empty". The fetch runs on the io scheduler and
 * the result is delivered on the main thread. Each ending path calls stopSelf, either directly or
 * through the notify methods: missing user id, no Facebook token, unknown type, result or error.
 * userId is read from the field when the result arrives, not when the fetch starts.
 */
package com.minoto.timeline.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.minoto.network.exception.InstagramTokenInvalidException;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.timeline.facebook.FacebookFetcher;
import com.minoto.timeline.instagram.model.InsImageGetter;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.model.ImageEntry;
import com.facebook.AccessToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TimelineUpdateService extends Service {

	private String userId;
	private int socialType;

	public static void start(Context context, int socialType, String userId) {
		Intent intent = new Intent(context, TimelineUpdateService.class);
		intent.putExtra("EXTRA_TIMELINE_SOCIAL_TYPE", socialType);
		intent.putExtra("EXTRA_TIMELINE_USER_ID", userId);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves both fields as they were from the previous start. If there was
		// none, userId is null and loadUpdates stops at once.
		if (intent != null) {
			socialType = intent.getIntExtra("EXTRA_TIMELINE_SOCIAL_TYPE", 0);
			userId = intent.getStringExtra("EXTRA_TIMELINE_USER_ID");
		}
		loadUpdates();
		return super.onStartCommand(intent, flags, startId);
	}

	private void loadUpdates() {
		// No user id means there is no one to notify, so the service stops without broadcasting.
		if (TextUtils.isEmpty(userId)) {
			stopSelf();
			return;
		}

		// 1 = Facebook, 2 = Instagram
		if (socialType == 1) {
			AccessToken token = AccessToken.getCurrentAccessToken();
			// Without a current Facebook token the service stops and no broadcast is sent.
			if (token == null) {
				stopSelf();
			} else {
				FacebookFetcher fetcher = new FacebookFetcher();
				// The entry list is reduced to one Boolean: three entries give true, an empty list
				// gives false.
				fetcher.loadPosts(token, null).flatMap(new Function<List<ImageEntry>, ObservableSource<Boolean>>() {
					@Override
					public ObservableSource<Boolean> apply(List<ImageEntry> entries) throws Exception {
						return Observable.just(!entries.isEmpty());
					}
				}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new LoggingObserver<Boolean>() {
							@Override
							public void onNext(Boolean aBoolean) {
								handleResult(aBoolean);
							}

							public void handleResult(Boolean hasContent) {
								notifyUpdate(hasContent);
							}

							// Any Facebook failure is reported as "no new image" with the token
							// flag left unset.
							@Override
							public void onError(Throwable e) {
								super.onError(e);
								notifyUpdate(false);
							}
						});
			}

		} else if (socialType == 2) {
			InsImageGetter insImageGetter = new InsImageGetter();
			insImageGetter.updateDataObservable()
					.flatMap(new Function<List<ImageEntry>, ObservableSource<Boolean>>() {
						@Override
						public ObservableSource<Boolean> apply(List<ImageEntry> entries) throws Exception {
							return Observable.just(!entries.isEmpty());
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new LoggingObserver<Boolean>() {
						@Override
						public void onNext(Boolean aBoolean) {
							handleResult(aBoolean);
						}

						public void handleResult(Boolean hasContent) {
							notifyUpdate(hasContent);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							// An invalid Instagram token clears the stored session, then
							// broadcasts invalidToken true so the listener can react. Other errors
							// are reported as "no new image".
							if (e instanceof InstagramTokenInvalidException) {
								InsSession session = new InsSession();
								session.clear(TimelineUpdateService.this);
								notifyUpdateWithTokenState(false, true);
							} else {
								notifyUpdate(false);
							}
						}
					});
		} else {
			stopSelf();
		}
	}

	/**
	 * Both notify methods broadcast first and then stop the service, so every delivered result
	 * ends it.
	 */
	private void notifyUpdate(boolean hasContent) {
		TimelineUpdateReceiver.sendUpdate(TimelineUpdateService.this, userId, hasContent);
		stopSelf();
	}

	private void notifyUpdateWithTokenState(boolean hasContent, boolean invalidToken) {
		TimelineUpdateReceiver.sendUpdateWithToken(TimelineUpdateService.this, userId, hasContent, invalidToken);
		stopSelf();
	}
}
