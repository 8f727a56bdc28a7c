/*
 * Read-only compound view that shows a driver's name, primary phone and any additional phones;
 * each number has a Viber icon shown only when it is flagged. Every constructor inflates the same
 * layout into this view and caches the child views in init, so setData works any time after
 * construction. Each setData call rebuilds the additional phone rows from scratch.
 */
package mobi.prironix.driver.ui.module;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.PhoneItem;
import mobi.prironix.driver.model.rest.request.signup.Driver;

public class Resume1PersonalContainer extends LinearLayout {
    private TextView tvName;
    private TextView tvPrimaryPhone;
    private ImageView ivViber;
    private ViewGroup additionalContactContainer;
    public Resume1PersonalContainer(Context context) {
        super(context);
        init();
    }

    public Resume1PersonalContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Resume1PersonalContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public Resume1PersonalContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Passing this as root attaches the layout's children directly to this LinearLayout.
     */
    private void init() {
        inflate(getContext(), R.layout.view_signup_1_personal_container, this);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPrimaryPhone = (TextView) findViewById(R.id.tv_primary_phone);
        ivViber = (ImageView) findViewById(R.id.iv_primary_viber);
        additionalContactContainer = (ViewGroup) findViewById(R.id.additional_contacts_container);
    }

    public void setData(@NonNull Driver data) {
        tvName.setText(data.getName());
        setPhone(tvPrimaryPhone, data.getPhone(), ivViber, data.isViber());
        // Clearing first keeps repeated setData calls from piling up rows.
        additionalContactContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Adds one inflated row per phone, in list order.
        for (PhoneItem phoneItem : data.getPhones()) {
            // Inflated with a null parent, so the row root's layout_ attributes are not applied
            // and the container's default layout params are used.
            View view = inflater.inflate(R.layout.row_additional_phone_resume, null);
            TextView tvAdditionalPhone1 = (TextView) view.findViewById(R.id.tv_phone);
            ImageView ivAdditionalViber1 = (ImageView) view.findViewById(R.id.iv_viber);
            setPhone(tvAdditionalPhone1, phoneItem.getPhone(), ivAdditionalViber1, phoneItem.isViber());
            additionalContactContainer.addView(view);
        }

    }

    /**
     * The icon is set to GONE rather than INVISIBLE, so a number without Viber leaves no gap.
     */
    private void setPhone(TextView tvPhone, String phoneNumber, ImageView viber, boolean isViber) {
        tvPhone.setText(phoneNumber);
        if (isViber) {
            viber.setVisibility(VISIBLE);
        } else {
            viber.setVisibility(GONE);
        }
    }

}
