/*
 * Callback that receives the index of the clicked button within the bound list.
 */
package com.syvetor.business.web.actionbarbutton.view;

public interface ActionBarButtonListener {
    void onButtonClick(int position);
}
