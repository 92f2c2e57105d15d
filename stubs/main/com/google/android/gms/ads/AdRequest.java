// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): the builder
// takes the network extras and the child-directed flag; no ad server is asked, so none is kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest
{
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder
	{
		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras)
		{
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean tag)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
