package app.ui;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Supplies RelativeLayout.LayoutParams by position. Each ...For variant also takes a View.
 */
public interface LayoutParamsProvider {
    RelativeLayout.LayoutParams getMainLayoutParams();

    RelativeLayout.LayoutParams getLayoutParamsFor(View view);

    RelativeLayout.LayoutParams getTopLayoutParams();

    RelativeLayout.LayoutParams getTopLayoutParamsFor(View view);

    RelativeLayout.LayoutParams getBottomLayoutParams();

    RelativeLayout.LayoutParams getBottomLayoutParamsFor(View view);

    RelativeLayout.LayoutParams getEndLayoutParams();

    void setMiLayoutParam(RelativeLayout.LayoutParams layoutParams);
}
