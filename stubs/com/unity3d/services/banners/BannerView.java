// Stand-in for the Unity Ads SDK, which no registry here serves: the banner is a plain grey
// placeholder of its size, shown once loaded.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class BannerView extends View {
    private final UnityBannerSize size;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void load() {
        // Fetches no ad, unlike the real load; it only paints the view grey.
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
    }
}
