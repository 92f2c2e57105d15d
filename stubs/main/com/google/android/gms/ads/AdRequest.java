// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): a request
// carries its network extras and its child-directed flag; no ad server is asked.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest
{
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	final Map<Class<?>, Bundle> networkExtras;
	final boolean childDirected;

	AdRequest(Builder builder)
	{
		networkExtras = new HashMap<Class<?>, Bundle>(builder.networkExtras);
		childDirected = builder.childDirected;
	}

	public static final class Builder
	{
		final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();
		boolean childDirected;

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras)
		{
			networkExtras.put(adapter, extras);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean tag)
		{
			childDirected = tag;
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(this);
		}
	}
}
