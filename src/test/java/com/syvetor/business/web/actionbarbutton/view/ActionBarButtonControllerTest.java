/*
 * Robolectric tests of ActionBarButtonController binding three buttons into a container attached
 * to an activity. As plain buttons, each row shows an icon, text or both, and runs its script in
 * the web view on click. In more mode, one button opens a popup listing the same buttons.
 */
package com.syvetor.business.web.actionbarbutton.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvetor.business.R;
import com.syvetor.business.view.BaseWebView;
import com.syvetor.business.web.actionbarbutton.data.ActionBarButtonBean;
import com.syvetor.business.web.actionbarbutton.data.ActionBarButtonList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActionBarButtonControllerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout container = new LinearLayout(activity);
    private final BaseWebView webView = new BaseWebView(activity);
    private final ActionBarButtonController controller = new ActionBarButtonController(activity);

    private ActionBarButtonList bind(boolean moreType) {
        // Button 0 has an image URL and no text, button 1 has a plain word as src and a red point,
        // and button 2 has an image URL plus text.
        ActionBarButtonList list = new ActionBarButtonList(moreType, Arrays.asList(
                new ActionBarButtonBean(0, "http://127.0.0.1/share.png", "", "share()", false),
                new ActionBarButtonBean(1, "Help", "", "help()", true),
                new ActionBarButtonBean(2, "http://127.0.0.1/gift.png", "Gift", "gift()", false)));
        activity.setContentView(container);
        controller.bindButtons(list, container, webView);
        return list;
    }

    private static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void plainButtonsShowAndRunTheirScript() {
        bind(false);
        assertEquals(3, container.getChildCount());
        View icon = container.getChildAt(0);
        View text = container.getChildAt(1);
        View both = container.getChildAt(2);
        // Image-only button: the icon is shown and the text view is gone.
        assertEquals(View.VISIBLE, visibility(icon, R.id.icon));
        assertEquals(View.GONE, visibility(icon, R.id.text));
        // A src that is not a URL is expected as the label in the text view, with its red point
        // showing.
        assertEquals("Help", ((TextView) text.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, visibility(text, R.id.redpoint));
        assertEquals(View.VISIBLE, visibility(both, R.id.icon));
        // With both an image and text, the label goes to text2 while the icon stays visible.
        assertEquals("Gift", ((TextView) both.findViewById(R.id.text2)).getText().toString());

        // Clicking runs help() in the web view and hides the dot with INVISIBLE, which keeps its
        // layout space.
        text.performClick();
        assertEquals("help()", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(View.INVISIBLE, visibility(text, R.id.redpoint));
    }

    @Test
    public void moreButtonDropsDownTheWindow() {
        ActionBarButtonList list = bind(true);
        View more = container.getChildAt(0);
        // More mode shows a single button whose dot is visible because one listed button is
        // flagged.
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, visibility(more, R.id.redpoint));

        more.performClick();
        // Robolectric's application shadow keeps the latest popup shown, which here is the
        // drop-down.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ViewGroup rows = (ViewGroup) window.getContentView();
        assertEquals(3, rows.getChildCount());
        assertEquals("Gift", ((TextView) rows.getChildAt(2).findViewById(R.id.text)).getText().toString());

        rows.getChildAt(1).performClick();
        assertEquals("help()", shadowOf(webView).getLastEvaluatedJavascript());
        // Clicking the Help row must close the popup, run help() and clear the list's only red
        // point, which also hides the more button's dot.
        assertTrue(!window.isShowing() && !list.hasRedpoint());
        assertEquals(View.INVISIBLE, visibility(more, R.id.redpoint));

        // a reused controller drops down the new list
        controller.bindButtons(new ActionBarButtonList(true, Arrays.asList(
                new ActionBarButtonBean(1, "Top", "Top", "top()", false))), container, webView);
        container.getChildAt(0).performClick();
        // rows still refers to the first popup's content, which the test expects to have been
        // rebuilt with only the Top row.
        rows.getChildAt(0).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals("top()", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
