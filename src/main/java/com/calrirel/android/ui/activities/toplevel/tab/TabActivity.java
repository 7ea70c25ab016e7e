/*
 * Base for screens whose content is a ViewPager of fragments with a matching tab strip. onCreate
 * sets the layout, inflates the tab template and runs setupPager, which gets the subclass adapter
 * through createPagerAdapter and selects the adapter's current position; switchContext tears the
 * pager down and builds it again. The shared pageChangeListener refreshes the toolbar and then
 * calls the onPageSelected hook, and restoreCurrentTab detaches it around programmatic selection.
 * FragmentEventListener callbacks log, pause or resume other pages and drive the progress
 * indicator and orientation lock, while drawer section calls go to the current master fragment.
 */
package com.calrirel.android.ui.activities.toplevel.tab;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calrirel.android.R;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.callbacks.HomeController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.activities.base.BaseActivity;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;
import com.calrirel.android.ui.fragments.manager.ListDetailFragment;
import com.calrirel.android.ui.fragments.manager.SingleContentFragment;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.managerhome.ManagerHomeBaseFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.widgets.PMTabLayout;

/**
 * This is the base class for a couple of main activities that are arranged in a tab hierarchy.
 * It allocates a main tab pager to perform the paging logic for subclasses.
 */
public abstract class TabActivity extends BaseActivity implements FragmentEventListener, FragmentSwitcher {
    protected ViewPager pager;
    /**
     * Both are set by setupPager; most methods here use them without a null check, so they need
     * onCreate to have run.
     */
    protected BaseTabPagerAdapter pagerAdapter;

    /**
     * One instance, so restoreCurrentTab can remove and re-add it by identity; the toolbar refresh
     * runs before the subclass hook.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            refreshToolbar();
            TabActivity.this.onPageSelected(i);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // nothing
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // nothing
        }

    };

    private void setupPager() {
        if(pager != null) {
            // On a rebuild old listeners are cleared first, so the listener added at the end is
            // not registered twice.
            pager.clearOnPageChangeListeners();
        }

        pager = (ViewPager)findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);

        //create the right pager adapter for the context
        pagerAdapter = createPagerAdapter(getSupportFragmentManager());
        // An empty adapter is not attached and the tab strip is not linked, but the listener is
        // still added below.
        if(pagerAdapter.getCount() > 0) {
            pager.setAdapter(pagerAdapter);

            // A result of -1 leaves the pager on its current item.
            int pageIndexToSelect = pagerAdapter.getCurrentPosition();
            if(pageIndexToSelect != -1) {
                pager.setCurrentItem(pageIndexToSelect);
            }

            linkTabLayout();
        }

        // Always set the listener to handle page changes.
        pager.addOnPageChangeListener(pageChangeListener);
    }

    private void teardownPager() {
        if(pagerAdapter != null) {
            // Items are removed and callbacks cleared before the adapter is detached; with no
            // adapter this part is skipped, but the tabs are always cleared.
            pagerAdapter.removeAllItems(pager);
            pagerAdapter.setCallbacks(null);
            pagerAdapter = null;
            pager.setAdapter(null);
        }
        PMTabLayout tabLayout = (PMTabLayout)findViewById(R.id.tab_layout);
        tabLayout.removeAllTabs();
    }

    private void inflateContentTemplate() {
        ViewGroup contentContainer = (ViewGroup)findViewById(R.id.content_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot is true, so the template is added straight into content_container.
        inflater.inflate(R.layout.tab_activity_content_template_layout, contentContainer, true);
    }

    protected abstract BaseTabPagerAdapter createPagerAdapter(androidx.fragment.app.FragmentManager fm);

    protected void setDefaultTabTitle(CharSequence title) {
        // Appends a new tab rather than renaming one; setTabTitleAt renames an existing tab.
        setTabTitle(title, false);
    }

    private void setTabTitle(CharSequence title, boolean dismissKeyboard) {
        PMTabLayout tabLayout = (PMTabLayout) findViewById(R.id.tab_layout);

        PMTabLayout.Tab tab = tabLayout.newTab();
        tab.setText(title);

        // setDefaultTabTitle always passes false for the keyboard flag.
        tabLayout.addTab(tab, dismissKeyboard);
    }

    protected void setTabTitleAt(int index, CharSequence title) {
        PMTabLayout tabLayout = (PMTabLayout) findViewById(R.id.tab_layout);
        // An index past the last tab is ignored.
        if(index < tabLayout.getTabCount()) {
            PMTabLayout.Tab tab = tabLayout.getTabAt(index);
            if(tab != null) {
                tab.setText(title);
            }
        }
    }

    // Shows the tab strip only when there is more than one tab
    private void linkTabLayout() {
        // Returns early when setupPager has not yet found the pager.
        if(pager == null) {
            return;
        }
        PMTabLayout tabLayout = (PMTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setVisibility(tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
    }

    protected int getTabCount() {
        PMTabLayout tabLayout = (PMTabLayout) findViewById(R.id.tab_layout);
        return tabLayout.getTabCount();
    }

    protected HomeController getMasterFragment() {
        // Looks up the fragment at the pager's current item; needs both pager and pagerAdapter, so
        // it fails between teardownPager and setupPager.
        return pagerAdapter.getFragmentAt(pager.getCurrentItem());
    }

    protected void selectTab(int position) {
        PMTabLayout tabLayout = (PMTabLayout) findViewById(R.id.tab_layout);
        // The tab strip and the pager are each checked against their own count, so a position
        // valid for only one still updates that one.
        if(tabLayout.getTabCount() > position) {
            tabLayout.getTabAt(position).select();
        }

        if(pagerAdapter.getCount() > position)
            pager.setCurrentItem(position);
    }

    protected boolean isDetailShowing() {
        HomeController fragment = getMasterFragment();
        // True when a master fragment exists and reports its section visible; onBackPressed relies
        // on this.
        return fragment != null && fragment.isSectionVisible();
    }

    public void refreshPagerAdapter() {
        pager.setAdapter(pagerAdapter);
        linkTabLayout();

        // Selection is posted to handler, so it runs after this call returns and the adapter is
        // attached. Unlike restoreCurrentTab the page listener stays attached here, so a changed
        // page triggers refreshToolbar and onPageSelected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int pageIndexToSelect = pagerAdapter.getCurrentPosition();
                if(pageIndexToSelect != -1) {
                    pager.setCurrentItem(pageIndexToSelect);
                }
            }
        });

    }

    protected void updateTabItem(int tabIndex, CharSequence title, Object data) {
        setTabTitleAt(tabIndex, title);
        // The tab title is always set; the page data only when an adapter exists.
        if(pagerAdapter != null)
            pagerAdapter.replaceItemAt(pager, tabIndex, data);
    }

    protected void restoreCurrentTab() {
        // The listener is detached around setCurrentItem so a programmatic reselection does not
        // call refreshToolbar or onPageSelected; subclasses call this from refreshToolbar, which
        // firing would re-enter.
        pager.removeOnPageChangeListener(pageChangeListener);
        int pageIndexToSelect = pagerAdapter.getCurrentPosition();
        if(pageIndexToSelect != -1) {
            pager.setCurrentItem(pageIndexToSelect);
        }
        pager.addOnPageChangeListener(pageChangeListener);
    }

    protected void reloadTabs(Object data) {
        if(pagerAdapter != null)
            pagerAdapter.applyRestoredState(pager, data);
        refreshPagerAdapter();
    }

    @Override
    protected boolean switchContext(String personId) {
        // The pager is rebuilt with a new adapter from createPagerAdapter before the base switch
        // runs.
        teardownPager();
        setupPager();
        return super.switchContext(personId);
    }

    //
    // FragmentEventListener Interface
    //
    @Override
    public void onFragmentAdded(Fragment caller) {
        logFragmentEvent(caller, "refreshStopped");
        // An added fragment pauses the other pages' fragments; a removed one resumes them around
        // the current page.
        pagerAdapter.pauseOthers(caller);
    }

    @Override
    public void onFragmentRemoved (Fragment caller)
    {
        logFragmentEvent(caller, "refreshStarted");
        pagerAdapter.resumeOthers(pager.getCurrentItem());
    }

    @Override
    public void onFragmentCreated (Fragment caller) {
        logFragmentEvent(caller, "operationInProgress");
        // Shows progress and applies the rotation orientation; onFragmentStateSaved,
        // onFragmentItemUpdated, onFragmentPromptAnswered and onFragmentDialogShown hide progress
        // and unlock orientation again.
        showProgressIndicator();
        applyRotationOrientation();
    }

    @Override
    public void onFragmentActionSelected(Fragment caller, int onYesResId, int onNoResId, int type, String fragmentTag) {
        logFragmentEvent(caller, "operationNeedsValidation");
    }

    @Override
    public void onFragmentItemSelected(Fragment caller, String title, int onYesResId, int onNoResId, String fragmentTag) {
        logFragmentEvent(caller, "operationNeedsValidation");
    }

    @Override
    public void onFragmentStateSaved ( Fragment caller, Bundle outState ) {
        logFragmentEvent( caller, "operationSucceeded");
        hideProgressIndicator();
        unlockOrientation();
    }

    @Override
    public void onFragmentItemUpdated (Fragment caller, int labelId, int labelIdLarge, String fragmentTag) {
        logFragmentEvent( caller, "operationErrorWithActionCode");
        hideProgressIndicator();
        unlockOrientation();
    }

    @Override
    public void onFragmentViewCreated (View root, Fragment caller, Bundle savedInstanceState, boolean dimsObscured, boolean transparentFrame)
    {
        logFragmentEvent(caller, "itemClicked");
    }

    @Override
    public void onFragmentRequestSent(Fragment caller, int labelId, int labelIdLarge, String fragmentTag) {
        // Only logs the label id and tag; subclasses decide whether to show an alert.
        logFragmentEventDetail( caller, "dataLoadError",
                "errorId=" + labelId + " " +
                        "fragmentTag=" + fragmentTag
        );
    }

    @Override
    public void onFragmentPromptAnswered(Fragment caller, int titleId, String answeredValue, String answerKey) {
        logFragmentEvent( caller, "operationError");
        hideProgressIndicator();
        unlockOrientation();
    }

    @Override
    public void onFragmentDialogShown(Fragment caller, int labelId, int labelIdLarge, String fragmentTag) {
        logFragmentEvent( caller, "operationError");
        hideProgressIndicator();
        unlockOrientation();
    }

    @Override
    public void onFragmentVisibilityChanged (Fragment caller, boolean visible) {
        logFragmentEventDetail( caller, "dataLoading", "isRemoteLoading" + "=" + visible);
    }

    @Override
    public void onFragmentSectionChanged (Fragment caller, SectionController.HomeSection viewMode) {
        logFragmentEventDetail( caller, "viewModeChangeRequested", "viewMode" + "=" + viewMode);
        // A section change reconfigures the action bar for the new view mode.
        configureActionBar();
    }

    @Override
    public void onFragmentDataLoaded(Fragment caller, RefreshTrigger updateReasonId) {
        logFragmentEventDetail( caller, "dataLoaded", "updateReason" + "=" + updateReasonId);
    }

    @Override
    public void onFragmentStarted(Fragment caller) {
        logFragmentEvent(caller,  "viewRefreshed");
    }


    @Override
    public void onFragmentHiddenChanged(Fragment caller, boolean isHidden) {
        logFragmentEvent(caller,  "listScrolledToTop");
    }

    @Override
    public void onFragmentTitleChanged(Fragment caller, String newTitle) {
        logFragmentEvent(caller,  "searching");
    }

    @Override
    public void  onFragmentResumed(Fragment caller) {
        logFragmentEvent(caller,  "operationValidated");
    }

    //
    //
    // SearchView listener
    // The remaining functions the SearchViewListener are handled by sub-classes
    @Override
    public void onTitleSet (String newText){
        //Let subclasses handle this
    }

    @Override
    public void onSubtitleSet (String query) {
        //Let subclasses handle this
    }

    @Override
    public SectionController createDrawerModel() {
        // The activity itself is the drawer's section model; setSection, setDisplayOption and
        // reset pass through to the master fragment's section controller.
        return this;
    }

    @Override
    public void setSection(SectionController.HomeSection viewMode) {

        // Does nothing when there is no master fragment or it has no section controller; the next
        // two methods follow the same rule.
        if (getMasterFragment() != null && getMasterFragment().getSectionController() != null) {
            getMasterFragment().getSectionController().setSection(viewMode);
        }
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {

        if (getMasterFragment() != null && getMasterFragment().getSectionController() != null) {
            getMasterFragment().getSectionController().setDisplayOption(displayOption);
        }
    }

    @Override
    public void reset() {

        if (getMasterFragment() != null && getMasterFragment().getSectionController() != null) {
            getMasterFragment().getSectionController().reset();
        }
    }

    private void logFragmentEvent(Fragment caller, String eventName) {
        logFragmentEventDetail(caller, eventName, null);
    }

    private void logFragmentEventDetail(Fragment caller, String eventName, String overrideDetails)
    {
        // Nothing is formatted unless level 3 is enabled. The log says whether the caller is the
        // current master fragment or its list, content or details child. These casts expect the
        // master to be a ListDetailFragment or SingleContentFragment and are skipped otherwise.
        if(!Log2.isLevelEnabled(Log.DEBUG)) {
            return;
        }

        // A null detail becomes empty, so the line then ends after the caller part.
        String details = TextUtils2.nullToEmpty(overrideDetails);
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append("::").append(eventName);

        if(getMasterFragment() instanceof BaseDetailFragment) {
            if(caller instanceof BaseDetailFragment) {
                if(caller.equals(getMasterFragment()))
                    sb.append(" (active master fragment) ");
                else
                    sb.append(" (NOT active master fragment) ");
            } else if(caller instanceof BaseSelectableListFragment && getMasterFragment() instanceof ListDetailFragment){
                // look for BaseSelectableListFragment
                Fragment listFragment = ((ListDetailFragment)getMasterFragment()).getListFragment();
                if(listFragment != null && listFragment.equals(caller))
                    sb.append(" (active master fragment) - list) ");
                else
                    sb.append(" (NOT active master fragment) - list) ");
            } else if(caller instanceof ManagerHomeBaseFragment && getMasterFragment() instanceof SingleContentFragment){
                // look for ManagerHomeBaseFragment
                Fragment contentFragment = ((SingleContentFragment)getMasterFragment()).getContentFragment();
                if(contentFragment != null && contentFragment.equals(caller))
                    sb.append(" (active master fragment) - content) ");
                else
                    sb.append(" (NOT active master fragment) - content) ");
            } else if(caller instanceof DataLoadFragment && getMasterFragment() instanceof ListDetailFragment){
                // look for DataLoadFragment
                Fragment detailFragment = ((ListDetailFragment)getMasterFragment()).getDetailsFragment();
                if(detailFragment != null && detailFragment.equals(caller))
                    sb.append(" (active master fragment) - details) ");
                else
                    sb.append(" (NOT active master fragment) - details) ");
            } else {
                //okay this is a surprise, show it up!
                sb.append(" surprise fragment ");
            }
        } else {
            sb.append(" (no active master fragment)");
        }

        // identityHashCode tells apart two instances of the same fragment class.
        Log2.logTrace(sb.append(" [ caller = ").append(caller.getClass().getSimpleName()).append("(").append(System.identityHashCode(caller)).append(")").append(" ] ").append(details).toString());
    }

    @Override
    protected void refreshToolbar() {
        // Action bar first, then the drawer layout is re-inflated if a drawer exists, then the
        // base refresh.
        configureActionBar();
        if(getActivityDrawer() != null)
            getActivityDrawer().inflateLayout();

        super.refreshToolbar();
    }

    @Override
    public void onBackPressed()
    {
        // While a detail section is visible, back only reconfigures the action bar and never
        // reaches the base handler.
        if ( isDetailShowing() ) {
            configureActionBar();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isEditing() {
        super.isEditing();
        //Drill down to the tab fragment
        HomeController masterFragment = getMasterFragment();
        // Returns the master's isEditable when it is a BaseDetailFragment, and false otherwise,
        // including when there is no master.
        if (masterFragment != null && masterFragment instanceof BaseDetailFragment)
            return ((BaseDetailFragment)masterFragment).isEditable();
        else
            return false;
    }

    /**
     * Hook called by pageChangeListener after refreshToolbar; empty here.
     */
    public void onPageSelected(int position) {
        // Let subclasses handle this
    }

    //
    //
    // Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupPager looks up view_pager, so it runs only after both the activity layout and the
        // tab content template are in place.
        setContentView(R.layout.top_activity_template_layout);
        inflateContentTemplate();
        setupPager();
    }
}
