/*
 * Supplies the page layout for a banner view and fills each page with an ad: onBind finds the
 * flRoot container in the inflated item and passes it to the MoPubAdsUtil held here, which does
 * the loading. The bound CustomBean, position and size are not read, so every page makes the same
 * request.
 */
package com.pridedor.compass.vault.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.CustomBean;
import com.fenlavia.adsload.MoPubAdsUtil;
import com.zhpan.bannerview.holder.ViewHolder;

public class CustomViewHolder implements ViewHolder<CustomBean> {
    MoPubAdsUtil adsUtil;
    Context context;
    private OnSubViewClickListener subViewClickListener;

    public CustomViewHolder(MoPubAdsUtil adsUtil) {
        Log.e("TAG", "CustomViewHolder: Called New One");
        this.adsUtil = adsUtil;
    }

    @Override
    public int getLayoutId() {
        return R.layout.banner_item_ad;
    }

    @Override
    public void onBind(View itemView, CustomBean data, int position, int size) {
        // 数据绑定
        LinearLayout bannerContainer = itemView.findViewById(R.id.flRoot);
        adsUtil.loadBannerAd(bannerContainer, 1, 0);

    }

    public MoPubAdsUtil getAdsUtil() {
        return adsUtil;
    }

    /**
     * Replacing the helper affects only pages bound after this call; pages already bound keep what
     * the earlier helper loaded.
     */
    public void setAdsUtil(MoPubAdsUtil adsUtil) {
        this.adsUtil = adsUtil;
    }

    public void setOnSubViewClickListener(OnSubViewClickListener onSubViewClickListener) {
        this.subViewClickListener = onSubViewClickListener;
    }

    public interface OnSubViewClickListener {

    }
}
