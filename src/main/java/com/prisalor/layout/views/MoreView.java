/*
 * Shows the configured tab buttons in a horizontal gallery over the app's home background.
 * onCreate starts an AsyncTask that takes the app info and the decoded background from the shared
 * cacher. If either is missing, the task fetches the app info over HTTP, parses it, decodes its
 * Base64 background image and caches both. When the task finishes on the UI thread it applies the
 * background and builds one Button per TabButton from the static list set through setTabButtons,
 * so that list must be filled before loading ends. onStop cancels a running load and onRestart
 * starts a cancelled one again.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.ViewControllerUtils;
import com.prisalor.layout.R;
import com.prisalor.model.App;
import com.prisalor.model.TabButton;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.widgets.TabGallery;
import com.prisalor.widgets.TabGalleryAdapter;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity displaying the tab buttons in a gallery on a second page.
 */
public class MoreView extends CommonView {
    /**
     * Code sent with the home request; it is taken from the cacher and falls back to the code_name
     * string resource when empty.
     */
    private String                  appCode;
    private App                     appInfo;
    /**
     * Strong reference that keeps the background image alive while the cacher holds only a
     * WeakReference to it; it stays null when no app info was available.
     */
    private Drawable                drawable;
    private TabGallery              gallery;
    /**
     * Buttons built by addTabButtons in gallery order; the gallery adapter and its item click
     * listener both index into this list.
     */
    private List<Button>            buttonList = new ArrayList<Button>();
    /**
     * Last started load, kept so that onStop can cancel it and onRestart can tell whether it was
     * cancelled.
     */
    private AsyncTask<Void, Void, Void> loadDataTask;

    /**
     * Static, so the list set by setTabButtons is shared by every instance and outlives the
     * activity; addTabButtons iterates it, and a null list there throws NullPointerException.
     */
    private static List<TabButton>  storedTabButtons; /** list of all tabs */

    /**
     * Set tab buttons from configuration.
     * @param tabButtons
     */
    public static void setTabButtons(final List<TabButton> tabButtons) {
        // Stores the reference as given, so later changes to the caller's list show up in the next
        // addTabButtons call.
        storedTabButtons = tabButtons;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gallery must be looked up before loadData, because the task's onPostExecute fills
        // it.
        gallery = (TabGallery) findViewById(R.id.tab_gallery_view);
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.more_layout;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Only a task that is still running and not yet cancelled is stopped, and cancel(true) may
        // interrupt the worker thread; the progress bar is hidden here because onPostExecute does
        // not run for a cancelled task.
        if (loadDataTask != null && loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING) 
                && !loadDataTask.isCancelled()) {
            loadDataTask.cancel(true);
            stopProgressBar();
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // a load cancelled in onStop starts again
        if (loadDataTask != null && loadDataTask.isCancelled()) {
            loadData();
        }
    }

    /**
     * Run async task for getting and storing app info and background.
     */
    private void loadData() {
        loadDataTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(final Void... voids) {
                // The background counts as stored only if the weak reference exists and has not
                // been cleared by garbage collection.
                boolean isAppInfoStored = cacher().getAppInfo() != null;
                boolean isHomeBgStored = cacher().getHomeBackgroundRef() != null
                        && cacher().getHomeBackgroundRef().get() != null;
                if (!isAppInfoStored || !isHomeBgStored) {
                    // The progress bar is shown only when something must be fetched or decoded,
                    // and it has to be posted to the UI thread from this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressBar();
                        }
                    });
                }
                if (!isAppInfoStored) {
                    appCode = cacher().getAppCode();
                    if (StringUtils.isEmpty(appCode)) {
                        appCode = getResources().getString(R.string.code_name);
                    }
                    // Blocking request on the worker thread. A null parse result is cached too;
                    // the next load then sees no app info and requests it again.
                    String jsonData = AppHttpUtils.executeGetSyncRequest(
                            "http://www.mobilebuilder.example/iphone/home.php?app_code=" + appCode);
                    appInfo = JsonParserUtils.parseApp(jsonData);
                    cacher().setAppInfo(appInfo);
                } else {
                    appInfo = cacher().getAppInfo();
                }
                if (appInfo != null) {
                    if (!isHomeBgStored) {
                        byte[] decodedImage = Base64.decode(appInfo.getHomeBackgroundImage(), Base64.DEFAULT);
                        drawable = Drawable.createFromStream(new ByteArrayInputStream(decodedImage), null);
                        // Only a weak reference goes into the cacher, so the image can be
                        // reclaimed once no activity holds it and is then decoded again on a later
                        // load.
                        cacher().setHomeBackgroundRef(new WeakReference<Drawable>(drawable));
                    } else {
                        // The reference is read again here, and if the image was collected since
                        // the check above, drawable is null and the layout keeps its default
                        // background.
                        drawable = cacher().getHomeBackgroundRef().get();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void voids) {
                super.onPostExecute(voids);
                // Called even when no progress bar was shown.
                stopProgressBar();

                ViewGroup root = (ViewGroup) findViewById(R.id.more_root_layout);
                if (drawable != null) {
                    root.setBackgroundDrawable(drawable);
                }
                // Buttons are built only after loading, so they appear together with the
                // background.
                addTabButtons();
            }
        };
        loadDataTask.execute((Void[]) null);
    }

    /**
     * Creating all buttons from configuration with all its features.
     * They are placed into tab gallery view.
     */
    private void addTabButtons() {
        for (final TabButton tabButton : storedTabButtons) {
            Button button = new Button(getApplicationContext());
            button.setText(tabButton.getTab().getLabel());
            button.setBackgroundResource(R.drawable.tab_selector);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (StringUtils.isNotEmpty(tabButton.getTab().getUrl())) {
                        intent.putExtra(AppConstants.URL, 
                                tabButton.getTab().getUrl());
                    }
                    // The intent carries the tab's id, label, special id, item id, url and section
                    // id; wrapIntentByController receives it with the tab's view controller, and
                    // the returned intent is the one started.
                    intent.putExtra(AppConstants.TAB_ID,
                            tabButton.getTab().getId());
                    intent.putExtra(AppConstants.TAB_LABEL, tabButton.getTab().getLabel());
                    intent.putExtra(AppConstants.TAB_SPECIAL_ID, 
                            tabButton.getTab().getTabId());
                    intent.putExtra(AppConstants.ITEMID, tabButton.getTab().getItemId());
                    intent.putExtra(AppConstants.URL, tabButton.getTab().getUrl());
                    intent.putExtra(AppConstants.SECTIONID, tabButton.getTab().getSectionId());
                    startActivity(ViewControllerUtils.wrapIntentByController(
                            getApplicationContext(), intent, tabButton.getTab().getViewController()));
                }
            });
            button.setWidth(190);
            button.setHeight(190);
            // Buttons take no touches themselves; the gallery's item click listener below calls
            // performClick, which still runs the listener set above.
            button.setClickable(false);
            button.setTextColor(Color.WHITE);
            
            int iconId = tabButton.getIconId();
            // Icons are used only for positive ids; a failing lookup is logged and the button
            // keeps just its text.
            if (iconId > 0) {
                try {
                    Drawable draw = getResources().getDrawable(iconId);
                    draw.setBounds(new Rect(100, 100, 100, 100));
                    button.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
                } catch (Exception e) {
                    Log.e("Image was not found!", "Failure to get drawable id " + iconId, e);
                }
            }
            buttonList.add(button);
        }
        // With no buttons the gallery gets neither an adapter nor a listener.
        if (buttonList.size() > 0) {
            gallery.invalidate();
            gallery.setAdapter(new TabGalleryAdapter(getApplicationContext(), buttonList,
                    R.layout.tab_gallery_item));
            // Starts on the middle item: for 5 buttons 5/2 + 5%2 - 1 = 2, the third; for 4 buttons
            // 4/2 + 0 - 1 = 1, the second.
            gallery.setSelection(buttonList.size() / 2 + buttonList.size() % 2 - 1);
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, int pos, long l) {
                    // Positions outside the button list are ignored.
                    if (pos >= 0 && pos < buttonList.size()) {
                        buttonList.get(pos).performClick();
                    }
                }
            });
        }
    }
}
