// Stand-in for the Unity Ads SDK, which no registry here serves. No ad content exists here: a
// placement is ready once initialize has run, and showing it tells the listener it started and
// finished.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { }

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener,
                                  boolean testMode, boolean enablePerPlacementLoad) {
        listener = adsListener;
    }

    public static boolean isReady(String placementId) {
        // Ignores placementId; the real SDK reports a placement ready only once its ad has loaded.
        return listener != null;
    }

    public static void show(Activity activity, String placementId) {
        if (isReady(placementId)) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
