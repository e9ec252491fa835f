/*
 * Pairs an action bar's buttons with a moreType flag and reports whether any button still carries
 * a red point.
 */
package com.syvetor.business.web.actionbarbutton.data;

import java.util.List;

public class ActionBarButtonList {
    private boolean moreType;
    private List<ActionBarButtonBean> buttons;

    public ActionBarButtonList(boolean moreType, List<ActionBarButtonBean> buttons) {
        this.moreType = moreType;
        this.buttons = buttons;
    }

    public boolean isMoreType() {
        return moreType;
    }

    public List<ActionBarButtonBean> getButtons() {
        return buttons;
    }

    public boolean hasRedpoint() {
        // Stops at the first flagged button; an empty list gives false, and a null list throws
        // NullPointerException.
        for (ActionBarButtonBean button : buttons) {
            if (button.hasRedPoint()) {
                return true;
            }
        }
        return false;
    }
}
