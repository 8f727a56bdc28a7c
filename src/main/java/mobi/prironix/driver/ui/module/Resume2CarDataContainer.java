/*
 * Read-only compound view that shows a car's category, class, model, colour and plate number.
 * Every constructor inflates the same layout and caches the five text views in init, and setData
 * copies the car's values into them. Category, class and colour are shown through their
 * getCaption(), while model and number are plain strings.
 */
package mobi.prironix.driver.ui.module;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Car;

public class Resume2CarDataContainer extends LinearLayout {
    private TextView tvCategory;
    private TextView tvCarClass;
    private TextView tvCarModel;
    private TextView tvCarColor;
    private TextView tvCarNumber;

    public Resume2CarDataContainer(Context context) {
        super(context);
        init();
    }

    public Resume2CarDataContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Resume2CarDataContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public Resume2CarDataContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Caches the five text views once, so setData does not look them up again.
     */
    private void init() {
        inflate(getContext(), R.layout.view_signup_2_car_data_container, this);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        tvCarClass = (TextView) findViewById(R.id.tv_class);
        tvCarModel = (TextView) findViewById(R.id.tv_model);
        tvCarColor = (TextView) findViewById(R.id.tv_color);
        tvCarNumber = (TextView) findViewById(R.id.tv_number);
    }

    /**
     * Overwrites all five fields on each call. A null category, class or colour would throw a
     * NullPointerException when getCaption is called.
     */
    public void setData(@NonNull Car data) {
        tvCategory.setText(data.getCategory().getCaption());
        tvCarClass.setText(data.getCarClass().getCaption());
        tvCarModel.setText(data.getCarName());
        tvCarColor.setText(data.getColor().getCaption());
        tvCarNumber.setText(data.getNumber());
    }
}
