/*
 * A subclass whose only behaviour of its own is logging each received message text under the
 * inherited TAG.
 */
package com.sohu.newsclient.lite.newslite_depends;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.valsaro.push.SohuPushMessageService;

/**
 * The app's push message service: the push side delivers to it (manifest action
 * com.sohu.push.action.MESSAGE_DELIVER); messages that aren't shown as notifications are logged.
 */
public class NewsPushMessageService extends SohuPushMessageService {

	@Override
	protected void onMessageReceived(String message) {
		LogUtils.d(TAG, "onMessageReceived:" + message);
	}
}
