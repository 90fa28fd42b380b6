package com.garrobex.aolon.sdk;

import android.content.Context;
import android.content.Intent;

import com.garrobex.aolon.sdk.metrics.Metrics;
import com.garrobex.aolon.sdk.metrics.MetricsService;

/**
 * Holds one-time setup state for the SDK; only the first init call takes effect.
 */
public final class Sdk {
	
	private static boolean mIsInitialized = false;

	/**
	 * This SDK must be initialized once a Partner ID (sid) and a Domain
	 * Setting Key (skey) have been issued.
	 * 
	 * @param context
	 *            application context
	 * @param partnerId
	 *            partner id (sid)
	 * @param settingKey
	 *            domain setting key (skey)
	 */
	public static void init(Context context, int partnerId, int settingKey) {

		// Later calls, even with other sid or skey values, are ignored, so Metrics keeps the first
		// pair and only one lookup starts.
		if (!mIsInitialized) {
			mIsInitialized = true;
			
			// Saving sid and skey into the Metrics logger, so it can
			// access it whenever it needs
			Metrics.setSid(partnerId);
			Metrics.setDomainSettingKey(settingKey);
			
			// Starting MetricsService to get the Freewheel network id for this
			// sid/skey combination
			Intent intent = new Intent(context, MetricsService.class);
			intent.putExtra("action",
					"get_freewheel_network_id");
			intent.putExtra("sid",
					Metrics.getSid());
			intent.putExtra("skey",
					Metrics.getDomainSettingKey());
			context.startService(intent);
		}
	}
}
