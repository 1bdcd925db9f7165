package app.ui;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Supplies RelativeLayout.LayoutParams, each getter named for the rule it adds. The variants that
 * take a View anchor their rule to it.
 */
public interface LayoutParamsProvider {
    RelativeLayout.LayoutParams getAlignParentRightParams();

    RelativeLayout.LayoutParams getAlignTopParams(View view);

    RelativeLayout.LayoutParams getAlignParentLeftParams();

    RelativeLayout.LayoutParams getBelowParams(View view);

    RelativeLayout.LayoutParams getAlignParentBottomParams();

    RelativeLayout.LayoutParams getRightOfParams(View view);

    RelativeLayout.LayoutParams getCenterVerticalParams();

    void setMiLayoutParam(RelativeLayout.LayoutParams layoutParams);
}
