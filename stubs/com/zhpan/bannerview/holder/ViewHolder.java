/*
 * Stand-in for the BannerViewPager library's holder.ViewHolder (com.zhpan.bannerview, the 2.6-2.7
 * interface), because that library is not served here. A banner page names its layout and binds
 * its data to the inflated view.
 */
package com.zhpan.bannerview.holder;

import android.view.View;

public interface ViewHolder<T> {
    int getLayoutId();

    void onBind(View itemView, T data, int position, int size);
}
