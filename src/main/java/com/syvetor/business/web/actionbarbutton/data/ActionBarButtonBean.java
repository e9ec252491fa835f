/*
 * Holds one action bar button: type, image source, label, click script and a red-point flag, which
 * is the only field that can change after construction.
 */
package com.syvetor.business.web.actionbarbutton.data;

public class ActionBarButtonBean {
    private int type;
    private String src;
    private String text;
    private String javascript;
    private boolean redPoint;

    public ActionBarButtonBean(int type, String src, String text, String javascript, boolean redPoint) {
        this.type = type;
        this.src = src;
        this.text = text;
        this.javascript = javascript;
        this.redPoint = redPoint;
    }

    public int getType() {
        return type;
    }

    public String getSrc() {
        return src;
    }

    public String getText() {
        return text;
    }

    public String getJavascript() {
        return javascript;
    }

    public boolean hasRedPoint() {
        return redPoint;
    }

    /**
     * Only the flag changes here; views that show the dot must be updated by the caller, as
     * ActionBarButtonWindow's row click does.
     */
    public void clearRedPoint() {
        redPoint = false;
    }
}
