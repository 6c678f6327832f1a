/*
 * Screen for picking a cloud payment method. onCreateView inflates the layout, sets up the
 * activity's title bar, and shows one of two payment rows chosen by the country of the device
 * locale. The back icon pops the activity's support back stack. onClick toggles the check icons
 * between the PayPal and WeChat rows through setIconStatus.
 */
package com.selnevik.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

public class SelnevikCloudPayMethodFragment extends SelnevikBaseFragment {
    /**
     * Root of the inflated layout, used for the row lookups in onCreateView.
     */
    private View        	view;

    /**
     * Views for the payment choices; setIconStatus writes to the two icon fields.
     */
    Button                  cloud_change;
    RelativeLayout rlPayPal;
    RelativeLayout rlWeChatPay;
    RelativeLayout          rlOtherPay;
    ImageView               ivPayPalIcon;
    ImageView               ivWeChatPayIcon;
    ImageView               ivOtherPayIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_cloud_pay_method_fragment, null);
        initActionTitle();

        //支付选择  中国显示阿里pay 其他国家显示paypal
        RelativeLayout payPalRl = (RelativeLayout)view.findViewById(com.module.cloud.R.id.rlPayPal);
        // The PayPal row id is from com.module.cloud.R and this one from the app's R; both must
        // resolve in the inflated layout.
        RelativeLayout alpalRl=(RelativeLayout)view.findViewById(R.id.alPal_rl);

        // getCountry returns the region code of the configuration's primary locale: a zh_CN device
        // gives "CN" and shows alpalRl, while en_US, zh_TW or a locale without a region takes the
        // else branch and shows PayPal.
        final String country=getActivity().getResources().getConfiguration().locale.getCountry();
        // equals is case-sensitive; getCountry returns upper-case codes, so "CN" matches.
        if (country.equals("CN")){
            alpalRl.setVisibility(View.VISIBLE);
            payPalRl.setVisibility(View.GONE);
        }
        else {
            alpalRl.setVisibility(View.GONE);
            payPalRl.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void initActionTitle() {
        RelativeLayout titleLayout = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.titleBack));
        ImageButton w120_logo = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
        w120_logo.setImageResource(R.drawable.w020_h_back);
        TextView actionbar_title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
        actionbar_title.setText(getString(R.string.change_payment));
        TextView actionbar_rightTitle = (TextView) getActivity().findViewById(R.id.title_right_text_integration);
        actionbar_rightTitle.setText(R.string.save);
        // The Save action is styled and wired to onClick but set GONE, so it takes no taps while
        // hidden.
        actionbar_rightTitle.setTextColor(Color.parseColor("#A6a8b3"));
        actionbar_rightTitle.setVisibility(View.GONE);
        actionbar_title.setVisibility(View.VISIBLE);
        w120_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // Passing this requires the base class to implement View.OnClickListener; onClick below
        // has no branch for this id, so a tap on it does nothing.
        actionbar_rightTitle.setOnClickListener(this);
    }

    @Override
    public boolean onBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // PayPal gets the blue check and WeChat the other drawable; the WeChat branch swaps the
        // two.
        if (id == com.module.cloud.R.id.rlPayPal) {
            setIconStatus(R.drawable.selnevik_complete_blue,R.drawable.selnevik_);//支付方式选择
        } else if (id == com.module.cloud.R.id.rlWeChatPay) {
            setIconStatus(R.drawable.selnevik_, R.drawable.selnevik_complete_blue);//支付方式选择
        }

    }

    /**
     * 支付方式界面设置
     */
    private void setIconStatus(int type1, int type2){
        // The first argument always goes to the PayPal icon and the second to the WeChat icon.
        ivPayPalIcon.setImageResource(type1);
        ivWeChatPayIcon.setImageResource(type2);
    }

}
