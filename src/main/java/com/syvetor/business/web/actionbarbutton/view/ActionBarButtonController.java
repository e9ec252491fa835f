/*
 * Renders a web page's action-bar buttons into a given container. In normal mode each button gets
 * its own inflated view showing an icon, text, or both, plus an optional red dot; tapping it runs
 * that button's script in the web view and clears its dot. In "more" mode a single entry is shown
 * that opens a dropdown window; the window is bound to the same buttons and is given this
 * controller as its listener. release drops the web view and container and destroys the window.
 */
package com.syvetor.business.web.actionbarbutton.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvetor.business.R;
import com.syvetor.business.view.BaseWebView;
import com.syvetor.business.web.WebJsHelper;
import com.syvetor.business.web.actionbarbutton.data.ActionBarButtonBean;
import com.syvetor.business.web.actionbarbutton.data.ActionBarButtonList;
import com.syvetor.vipgift.StringDecoder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ActionBarButtonController implements ActionBarButtonListener {
    public Context context;
    public ActionBarButtonList buttonList;

    private BaseWebView webView;
    private LinearLayout container;
    private ActionBarButtonWindow moreWindow;

    public ActionBarButtonController(Context context) {
        this.context = context;
    }

    public void bindButtons(ActionBarButtonList buttonList,
                            LinearLayout container, BaseWebView webView) {
        this.buttonList = buttonList;
        this.webView = webView;
        this.container = container;

        // Clearing first makes a repeated bindButtons call replace the previous buttons rather
        // than add to them.
        container.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (!buttonList.isMoreType()) {
            // Each view's position is stored as its tag, so a click maps back to the same index in
            // buttonList.
            int index = 0;
            for (ActionBarButtonBean button : buttonList.getButtons()) {
                View view = layoutInflater.inflate(R.layout.webview_action_bar_button, null);
                container.addView(view);
                // type 0: icon, type 1: text, otherwise icon and text
                if (button.getType() == 0) {
                    Glide.with(view.getContext())
                            .load(button.getSrc())
                            .into((ImageView) view.findViewById(R.id.icon));
                    view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                } else if (button.getType() == 1) {
                    ((TextView) view.findViewById(R.id.text))
                            .setText(button.getSrc());
                    view.findViewById(R.id.text).setVisibility(View.VISIBLE);
                } else {
                    Glide.with(view.getContext()).load(button.getSrc())
                            .into((ImageView) view.findViewById(R.id.icon));
                    view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.text2))
                            .setText(button.getText());
                    view.findViewById(R.id.text2).setVisibility(View.VISIBLE);
                }
                if (button.hasRedPoint()) {
                    view.findViewById(R.id.redpoint).setVisibility(
                            View.VISIBLE);
                }
                view.setTag(index);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag set during binding gives the index; onButtonClick runs the
                        // script before the red dot is handled.
                        int pos = (Integer) v.getTag();
                        onButtonClick(pos);
                        ActionBarButtonBean button = ActionBarButtonController.this.buttonList
                                .getButtons().get(pos);
                        if (button.hasRedPoint()) {
                            // The dot is cleared both in the data and on screen, using INVISIBLE
                            // so the layout keeps its space.
                            button.clearRedPoint();
                            v.findViewById(R.id.redpoint).setVisibility(
                                    View.INVISIBLE);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                index++;
            }
        } else {
            final View moreLayout = layoutInflater
                    .inflate(R.layout.webview_action_bar_button_more,
                            null);
            container.addView(moreLayout);
            if (buttonList.hasRedpoint()) {
                moreLayout.findViewById(R.id.redpoint).setVisibility(
                        View.VISIBLE);
            }
            // The dropdown is created once per controller and rebound on every call.
            if (moreWindow == null) {
                moreWindow = new ActionBarButtonWindow(context);
            }
            moreWindow.bindButtons(buttonList.getButtons(), this);
            moreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The horizontal offset is the negative window width plus 30% of the entry's
                    // width. For example, a 300 px window over a 100 px entry gives -300 + 30 =
                    // -270, which puts the window's right edge 30 px into the entry.
                    moreWindow.showAsDropDown(
                            moreLayout,
                            -moreWindow.getWidth()
                                    + (int) (moreLayout.getWidth() * 0.3f),
                            0);
                    
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }

    @Override
    public void onButtonClick(int position) {
        // Clicks that arrive after release (webView null) or that point at a null slot are
        // ignored.
        if (webView == null
                || buttonList.getButtons().get(position) == null) {
            return;
        }

        ActionBarButtonBean button = buttonList.getButtons().get(position);
        // The button's JavaScript is appended to a fixed decoded prefix and run in the bound web
        // view.
        WebJsHelper.callJs(webView, StringDecoder.decode(new byte[]{}, new byte[]{}) + button.getJavascript());

        // In "more" mode, once the list reports no red points left, the dot on the single entry
        // (the container's first child) is hidden.
        if (buttonList.isMoreType() && !buttonList.hasRedpoint()) {
            container.getChildAt(0)
                    .findViewById(R.id.redpoint).setVisibility(View.INVISIBLE);
        }
    }

    public void release() {
        // After this, onButtonClick returns early because webView is null.
        webView = null;
        container = null;
        if (moreWindow != null) {
            moreWindow.destroy();
            moreWindow = null;
        }
    }

}
