/*
 * Mutable holder that pairs an icon, a title and a Fragment. Nothing is validated, so each getter
 * returns null until its setter runs, and each setter just replaces the stored reference.
 */
package com.garrovo.my2c2psdk.model;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

public class PaymentTypeInfo {

    private Drawable mPaymentTypeIcon;
    /**
     * Stored as given; this class neither creates nor attaches the Fragment.
     */
    private Fragment mFragment;
    private String mPaymentTypeTitle;

    public Fragment getFragment() {
        return mFragment;
    }

    public Drawable getPaymentTypeIcon() {
        return mPaymentTypeIcon;
    }

    public String getPaymentTypeTitle() {
        return mPaymentTypeTitle;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setPaymentTypeIcon(Drawable paymentTypeIcon) {
        mPaymentTypeIcon = paymentTypeIcon;
    }

    public void setPaymentTypeTitle(String paymentTypeTitle) {
        mPaymentTypeTitle = paymentTypeTitle;
    }
}
