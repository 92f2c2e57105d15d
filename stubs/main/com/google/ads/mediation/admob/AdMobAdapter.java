// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): the adapter
// class that AdmobAd names as the key of its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter
{
}
