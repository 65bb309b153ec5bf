/*
 * Shows the payment methods a merchant allows as a list, and opens the chosen method's screen in
 * the hosting activity. onCreate reads the options of the inherited merchantInfo and makes one
 * entry per allowed method. Each entry holds an icon, a title and a ready-made fragment whose
 * arguments carry the inherited sdk under "My2c2pSDK". The MPU, Alipay, UPOP and MasterPass
 * entries also carry a PaymentChannel. onCreateView binds the list to a ListView sized to show
 * every row. onItemClick hands the tapped entry's fragment to My3DSActivity.showFragment. The list
 * must exist before the view is built, since both the adapter and the height read it.
 */
package com.garrovo.my2c2psdk.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.PaymentTypeAdapter;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.Options;
import com.garrovo.my2c2psdk.model.PaymentTypeInfo;

import java.util.ArrayList;

public final class PaymentTypeFragment extends PaymentFragment implements AdapterView.OnItemClickListener {
    private TextView titleView;
    private Button cancelButton;

    private ListView listView;
    private PaymentTypeAdapter adapter;
    /**
     * Filled in onCreate and shared with the adapter; row positions from clicks index straight
     * into it.
     */
    private ArrayList<PaymentTypeInfo> paymentTypes = new ArrayList<>();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first makes a repeated onCreate on this instance rebuild the list instead of
        // appending duplicate entries. With no merchantInfo the list stays empty.
        paymentTypes.clear();
        if (merchantInfo!=null) {
            // Each check below appends at most one entry, so the row order is fixed: installment,
            // card, counter, bank, kiosk, MPU, Alipay, UPOP, MasterPass. Any method the options
            // disallow is skipped.
            Options opt = merchantInfo.getOptions();

            PaymentTypeInfo paymentType;

            // The installment and card entries share the credit card icon and differ only in title
            // and target fragment.
            if (opt.isAllowIPP()) {
                paymentType = new PaymentTypeInfo();
                paymentType.setPaymentTypeIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_payment_credit_card));
                paymentType.setPaymentTypeTitle(getResources().getString(R.string.my2c2pSDK_payment_type_installment));

                // Each entry gets its own Bundle and fragment instance, created now even if the
                // user never picks that row.
                Bundle bundle = new Bundle();
                bundle.putParcelable("My2c2pSDK", sdk);
                InstallmentFragment installmentFragment = new InstallmentFragment();
                installmentFragment.setArguments(bundle);
                paymentType.setFragment(installmentFragment);
                paymentTypes.add(paymentType);
            }

            if (opt.isAllowCCPayment()) {
                paymentType = new PaymentTypeInfo();
                paymentType.setPaymentTypeIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_payment_credit_card));
                paymentType.setPaymentTypeTitle(getResources().getString(R.string.my2c2pSDK_payment_type_cc));

                Bundle bundle = new Bundle();
                bundle.putParcelable("My2c2pSDK", sdk);
                CardPaymentFragment cardPaymentFragment = new CardPaymentFragment();
                cardPaymentFragment.setArguments(bundle);
                paymentType.setFragment(cardPaymentFragment);
                paymentTypes.add(paymentType);
            }

            // The counter, bank and kiosk entries all use the same 123 icon.
            if (opt.isAllow123Payment()) {
                paymentType = new PaymentTypeInfo();
                paymentType.setPaymentTypeIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_payment_123));
                paymentType.setPaymentTypeTitle(getResources().getString(R.string.my2c2pSDK_payment_type_counter));

                Bundle bundle = new Bundle();
                bundle.putParcelable("My2c2pSDK", sdk);
                CounterPaymentFragment counterPaymentFragment = new CounterPaymentFragment();
                counterPaymentFragment.setArguments(bundle);
                paymentType.setFragment(counterPaymentFragment);
                paymentTypes.add(paymentType);
            }

            if (opt.isAllowBankChannelPayment()) {
                paymentType = new PaymentTypeInfo();
                paymentType.setPaymentTypeIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_payment_123));
                paymentType.setPaymentTypeTitle(getResources().getString(R.string.my2c2pSDK_payment_type_bank));

                Bundle bundle = new Bundle();
                bundle.putParcelable("My2c2pSDK", sdk);
                BankPaymentFragment bankPaymentFragment = new BankPaymentFragment();
                bankPaymentFragment.setArguments(bundle);
                paymentType.setFragment(bankPaymentFragment);
                paymentTypes.add(paymentType);
            }

            // Kiosk is offered when the agent kiosk list exists and has at least one element,
            // rather than through an allow flag.
            if (opt.getAgentKioskList()!=null && opt.getAgentKioskList().size()>0) {
                paymentType = new PaymentTypeInfo();
                paymentType.setPaymentTypeIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_payment_123));
                paymentType.setPaymentTypeTitle(getResources().getString(R.string.my2c2pSDK_payment_type_kiosk));

                Bundle bundle = new Bundle();
                bundle.putParcelable("My2c2pSDK", sdk);
                CounterFragment counterFragment = new CounterFragment();
                counterFragment.setArguments(bundle);
                paymentType.setFragment(counterFragment);
                paymentTypes.add(paymentType);
            }

            // In production mode MPU is only offered on KitKat or later
            if (opt.isAllowMPU() && (!sdk.productionMode || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                paymentType = new PaymentTypeInfo();
                paymentType.setPaymentTypeIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_payment_mpu));
                paymentType.setPaymentTypeTitle(getResources().getString(R.string.my2c2pSDK_payment_type_mpu));

                Bundle bundle = new Bundle();
                // Every channel entry opens a ChannelArgFragment, which learns the channel it
                // serves from the PaymentChannel value in its arguments.
                bundle.putSerializable("PaymentChannel", My2c2pSDK.PaymentChannel.MPU);
                bundle.putParcelable("My2c2pSDK", sdk);
                ChannelArgFragment channelArgFragment = new ChannelArgFragment();
                channelArgFragment.setArguments(bundle);
                paymentType.setFragment(channelArgFragment);
                paymentTypes.add(paymentType);
            }

            if (opt.isAllowAlipay()) {
                paymentType = new PaymentTypeInfo();
                paymentType.setPaymentTypeIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_payment_alipay));
                paymentType.setPaymentTypeTitle(getResources().getString(R.string.my2c2pSDK_payment_type_alipay));

                Bundle bundle = new Bundle();
                bundle.putSerializable("PaymentChannel", My2c2pSDK.PaymentChannel.ALIPAY);
                bundle.putParcelable("My2c2pSDK", sdk);
                ChannelArgFragment channelArgFragment = new ChannelArgFragment();
                channelArgFragment.setArguments(bundle);
                paymentType.setFragment(channelArgFragment);
                paymentTypes.add(paymentType);
            }

            if (opt.isAllowUPOP()) {
                paymentType = new PaymentTypeInfo();
                paymentType.setPaymentTypeIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_payment_upop));
                paymentType.setPaymentTypeTitle(getResources().getString(R.string.my2c2pSDK_payment_type_upop));

                Bundle bundle = new Bundle();
                bundle.putSerializable("PaymentChannel", My2c2pSDK.PaymentChannel.UPOP);
                bundle.putParcelable("My2c2pSDK", sdk);
                ChannelArgFragment channelArgFragment = new ChannelArgFragment();
                channelArgFragment.setArguments(bundle);
                paymentType.setFragment(channelArgFragment);
                paymentTypes.add(paymentType);
            }

            if (opt.isAllowMasterPass()) {
                paymentType = new PaymentTypeInfo();
                paymentType.setPaymentTypeIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_payment_master_pass));
                paymentType.setPaymentTypeTitle(getResources().getString(R.string.my2c2pSDK_payment_type_masterpass));

                Bundle bundle = new Bundle();
                bundle.putParcelable("My2c2pSDK", sdk);
                ChannelArgFragment channelArgFragment = new ChannelArgFragment();
                // Here the channel is added after the fragment is constructed but still before
                // setArguments, so this bundle ends up with the same two keys as the other channel
                // entries.
                bundle.putSerializable("PaymentChannel", My2c2pSDK.PaymentChannel.MASTER_PASS);
                channelArgFragment.setArguments(bundle);
                paymentType.setFragment(channelArgFragment);
                paymentTypes.add(paymentType);
            }
        }
    }



    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_type, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        // The adapter reads paymentTypes, so it shows whatever onCreate built.
        adapter = new PaymentTypeAdapter(getActivity(), paymentTypes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // The cancel button from the layout is hidden on this screen.
        cancelButton.setVisibility(View.GONE);

        titleView = (TextView) view.findViewById(R.id.tv_fragment_title);
        titleView.setText(getResources().getString(R.string.my2c2pSDK_payment_type_select));

        // Size the list so that all rows (60dp each) fit without scrolling
        if (listView != null) {
            // Height is the number of rows times 60dp in pixels, plus one divider between each
            // pair of rows. For example, with 3 entries, a density of 2.0 (60dp = 120px) and a 2px
            // divider: 3 × 120 + 2 × 2 = 364px.
            int totalHeight = 0;
            for (int i = 0; i < paymentTypes.size(); i++) {
                // applyDimension converts 60dp to pixels for the current screen density; the
                // result is the same on every pass.
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                totalHeight += pixels;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (paymentTypes.size() - 1));
            // These params replace the height the layout file gave the list, so the list shows
            // every row instead of scrolling.
            listView.setLayoutParams(params);
            listView.requestLayout();
        }

        return view;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    	// position comes from the adapter over paymentTypes, so it indexes that list directly. The
    	// host must be a My3DSActivity, or the cast throws ClassCastException. When the list is
    	// empty, control goes to showPaymentUiFragment instead.
    	if(paymentTypes.size()!=0){
    		listView.setScrollbarFadingEnabled(true);
    		((My3DSActivity) getActivity()).showFragment(paymentTypes.get(position).getFragment());
    	} else {
        	((My3DSActivity) getActivity()).showPaymentUiFragment();
    	}
    }

}
