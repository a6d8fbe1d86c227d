/*
 * Shows the share-message partial view on whatever thread runs it, which Service posts to the UI
 * thread. The completion callback is stored in the callback registry, and the integer key it
 * returns is passed to the view. If showing fails, the task calls the callback itself and removes
 * that registry entry.
 */
package com.ralnevan.android.social.jp;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.ui.PartialViewController.PartialViewType;
import com.ralnevan.android.utils.CallbackRegistry;

import java.util.HashMap;

public final class ShareMessageTask implements Runnable {
	public final String message;
	public final String title;
	public final String pictureUrl;
	public final Service.OnShareMessageComplete complete;

	public ShareMessageTask(String message, String title, String pictureUrl, Service.OnShareMessageComplete complete) {
		this.message = message;
		this.title = title;
		this.pictureUrl = pictureUrl;
		this.complete = complete;
	}

	@Override
	public final void run() {
		int callbackKey = CallbackRegistry.getInstance().push(complete);

		// The one partial-view controller, so Ralnevan.onDestroy also closes this view.
		PartialViewController mgr = PartialViewController.getInstance();
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("message", message);
		info.put("title", title);
		info.put("pictureUrl", pictureUrl);

		try {
			mgr.show(PartialViewType.ShareMessage, callbackKey, info);
		} catch (SDKException e) {
			e.printStackTrace();

			if (complete != null) {
				complete.onDismiss();
				// The entry is removed using the string form of the key that push returned.
				CallbackRegistry.getInstance().pop(String.valueOf(callbackKey));
			}
		}
	}
}
