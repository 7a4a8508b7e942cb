/*
 * A request builder that adds one cache field, filled through AppUtils.lazyValue with the shared
 * CacheFactory, and passes null as the base constructor's last argument.
 */
package app.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.util.AppUtils;

import kotlin.Lazy;

public final class SubscrCacheHolder extends BaseRequestBuilder {
	// Created on first access
	public final Lazy cache;

	public SubscrCacheHolder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo client) {
		super(version, language, authentication, configuration, client, null);
		// Every holder passes the same CacheFactory.INSTANCE rather than creating its own factory.
		this.cache = AppUtils.lazyValue(CacheFactory.INSTANCE);
	}
}
