/*
 * Drop-down popup that stacks one inflated row per button vertically, showing the button's text
 * and, when flagged, a red point. bindButtons rebuilds every row from a list and can be called
 * again for a new list; destroy dismisses the popup and drops the rows.
 */
package com.syvetor.business.web.actionbarbutton.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvetor.business.R;
import com.syvetor.business.web.actionbarbutton.data.ActionBarButtonBean;

import java.util.List;

/**
 * “更多”按钮的下拉菜单：每个按钮一行，显示文字和红点
 */
public class ActionBarButtonWindow extends PopupWindow {

    private final LinearLayout content;

    public ActionBarButtonWindow(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        // 120 dp converted to pixels, e.g. 360 px at density 3; the height follows the rows.
        setWidth((int) (120 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
    }

    public void bindButtons(List<ActionBarButtonBean> buttons, ActionBarButtonListener listener) {
        // Removing the old rows first makes a rebind replace the list instead of appending to it.
        content.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(content.getContext());
        for (int i = 0; i < buttons.size(); i++) {
            ActionBarButtonBean button = buttons.get(i);
            View row = inflater.inflate(R.layout.webview_action_bar_button, content, false);
            TextView text = row.findViewById(R.id.text);
            text.setText(button.getText());
            text.setVisibility(View.VISIBLE);
            if (button.hasRedPoint()) {
                row.findViewById(R.id.redpoint).setVisibility(View.VISIBLE);
            }
            // A fixed copy of i, since the lambda cannot capture the changing loop counter.
            int position = i;
            row.setOnClickListener(v -> {
                button.clearRedPoint();
                v.findViewById(R.id.redpoint).setVisibility(View.INVISIBLE);
                // The popup is closed and the red point cleared before the listener runs, so the
                // listener sees both already done.
                dismiss();
                listener.onButtonClick(position);
            });
            content.addView(row);
        }
    }

    public void destroy() {
        dismiss();
        content.removeAllViews();
    }
}
