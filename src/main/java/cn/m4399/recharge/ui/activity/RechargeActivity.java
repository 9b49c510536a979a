package cn.m4399.recharge.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.m4399.recharge.RechargeSdk;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.LaunchHistory;
import cn.m4399.recharge.config.PageRules;
import cn.m4399.recharge.config.SdkContext;
import cn.m4399.recharge.core.logic.state.PaymentStore;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PendingFragment;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.page.fragment.factory.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;
import cn.m4399.recharge.ui.widget.FtnnSmsDialog;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResourceHelper;

import java.util.Stack;

/**
 * Activity used for switching between {@link BaseFragment}s.
 * 
 */
public class RechargeActivity extends FragmentActivity implements BaseFragment.FragmentListener {
    /** Clears the back stack before showing the fragment. */
    private static final int CLEAR_BEFORE_SHOW_MASK = 1;
    /** Adds the current page to the back stack. */
    private static final int BACK_MASK = 2;
    /** Shows the fragment with the open transition. */
    private static final int ANIM_MASK = 4;
    /** Page id of the main page. */
    private static final int MAIN_PAGE = PageRules.homePage;
    /** Result code reported when the user cancels the payment. */
    private static final int USER_CANCELED = 6001;

    /**
     * Resolved once per instance from resources; every transaction replaces whatever sits in this
     * container.
     */
    private final int contentViewId = ResourceHelper.getId("frag_content");
    /**
     * Holds the page id that was current before each back-stack push, so back navigation can
     * restore it.
     */
    private Stack<Integer> backStackIds; // Fragment replace stack.
    /**
     * Fragments pushed after onSaveInstanceState wait here until onResumeFragments runs again.
     */
    private Stack<PendingFragment> pendingFragments;
    private int currentPageId;
    /**
     * Set in onSaveInstanceState and cleared in onResumeFragments; while true, pushFragment only
     * queues.
     */
    private boolean stateSaved; // state already saved ?

    /**
     * Replaces the passed fragment to the Activity.
     * 
     * @param id
     *            The id of the fragment.
     * @param flags
     *            The flags for manipulating the backStack.
     *            {@link #CLEAR_BEFORE_SHOW_MASK CLEAR_BEFORE_SHOW_MASK},
     *            {@link #BACK_MASK BACK_MASK}, and
     *            {@link #ANIM_MASK ANIM_MASK}.
     */
    private void showPage(int id, int flags) {
        replaceFragment(FragmentFactory.create(id), id, flags);
    }

    /**
     * Replace the Fragment, directly show the {@code f}.
     * 
     * @param f
     *            The target fragment to be shown.
     * @param flags
     *            The flags for manipulating the backStack.
     *            {@link #CLEAR_BEFORE_SHOW_MASK CLEAR_BEFORE_SHOW_MASK},
     *            {@link #BACK_MASK BACK_MASK}, and
     *            {@link #ANIM_MASK ANIM_MASK}.
     */
    private void replaceFragment(Fragment f, int id, int flags) {
        // A null fragment comes from a page id the factory cannot build; a finishing activity must
        // not start new transactions.
        if (f == null || isFinishing()) {
            return;
        }
        if (hasClearStackFlag(flags)) { // Clear the back stack.
            popAllFragments();
        }// Or don't clear back stack.

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (hasTransitionFlag(flags)) {
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        // replace the current view with new fragment
        fragmentTransaction.replace(contentViewId, f);

        // add to backStackIds set, and then able it to back
        if (hasBackStackFlag(flags)) {
            // The entry is named after the page being left, not the page being shown, matching
            // what backStackIds records.
            fragmentTransaction.addToBackStack(String.valueOf(currentPageId));
            backStackIds.add(currentPageId);
        }

        // Allows state loss, so a commit after onSaveInstanceState does not throw.
        fragmentTransaction.commitAllowingStateLoss();
        // Updated only after the commit is queued, so the back-stack entry above still names the
        // previous page.
        currentPageId = id; // reset the current page
    }

    /**
     * Shows the fragment above the main page.
     * 
     * @param f
     *            The target fragment which need be shown.
     */
    private void showTypeFragment(TypeFragment f, int pageId) {
        // Should clear all fragment in this page before to show it.
        if (currentPageId != MAIN_PAGE) {
            // If current page is not main page, should clear the top fragment,
            // and set main page as bottom, replace to add the other.
            popAllFragments();
            // Rebuilds the main page as the base so the type fragment lands on top of it and back
            // returns to main.
            showMainFragment();
        }
        // Attach the next fragment upon the main page.
        replaceFragment(f, pageId, BACK_MASK | ANIM_MASK);
    }

    /** Show the recharge landing page, also the MainFragment. */
    private void showMainFragment() {
        // Unlike replaceFragment this uses plain commit, which throws if state is already saved.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MainFragment f = new MainFragment();
        fragmentTransaction.replace(contentViewId, f);
        fragmentTransaction.commit();
        currentPageId = MAIN_PAGE;
    }

    /**
     * Notify the callback that user has canceled this payment.
     */
    private void notifyCancelled() {
        // Cancellation is reported only while LaunchHistory is not ready, and both callbacks share
        // the current order.
        if (!LaunchHistory.isReady()) {
            // 付款已结束：下一张订单的界面不再问是否回到这页
            PaymentStore.getInstance().setSavedPageId(-1);
            String cancelHint = PayResult.describe(USER_CANCELED);
            RechargeSdk.getCallback().onPayResult(false, USER_CANCELED, cancelHint, Order.current().toRechargeOrder());
            // Tell the callback that no goods will be delivered.
            RechargeSdk.getCallback().notifyDeliverGoods(false, Order.current().toRechargeOrder());
        }
    }

    /**
     * Show the specified page, which at the bottom of the back-stack.
     * 
     * @param pageId
     *            The specified page id which to be shown at the root.
     */
    private void showRootPage(int pageId) {
        // The main page is always the root; any other page is pushed above it so back returns to
        // main.
        showMainFragment();
        if (pageId != MAIN_PAGE) {
            showPage(pageId, BACK_MASK | ANIM_MASK);
        }
    }

    /** Pop all the fragments. */
    private void popAllFragments() {
        // popBackStack is asynchronous, so the count stays the same while the loop runs and one
        // pop is queued per entry present at the start. backStackIds is cleared with them.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pop all the fragments
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        backStackIds.clear();
    }

    private boolean hasClearStackFlag(int flags) {
        return ((flags & CLEAR_BEFORE_SHOW_MASK) == CLEAR_BEFORE_SHOW_MASK);
    }

    private boolean hasTransitionFlag(int flags) {
        return ((flags & ANIM_MASK) == ANIM_MASK);
    }

    private boolean hasBackStackFlag(int flags) {
        return ((flags & BACK_MASK) == BACK_MASK);
    }

    @Override
    public final int getCurrentPageId() {
        return currentPageId;
    }

    @Override
    public void switchPage(int pageId) {
        // Asking for the page already shown does nothing, which avoids pushing a duplicate
        // back-stack entry.
        if (pageId != currentPageId) {
            showPage(pageId, BACK_MASK | ANIM_MASK);
        }
    }

    @Override
    public void pushFragment(BaseFragment f, int pageId) {
        // Show the fragment now, or keep it in the pending stack until the state can change again.
        Logger.info("pushResFragment: " + stateSaved);
        // When the replace throws, or state is already saved, the fragment waits and is retried by
        // onResumeFragments.
        if (!stateSaved) {
            try {
                // Clears the back stack, so a pushed fragment always becomes the only page.
                replaceFragment(f, pageId, CLEAR_BEFORE_SHOW_MASK);
            } catch (Exception e) {
                pendingFragments.add(new PendingFragment(f, pageId));
            }
        } else {
            pendingFragments.add(new PendingFragment(f, pageId));
        }
    }

    @Override
    public void showFragment(BaseFragment f, int pageId, int flags) {
        replaceFragment(f, pageId, flags);
    }

    @Override
    public void setCurrentPageId(int pageId) {
        currentPageId = pageId;
    }

    @Override
    public void openFragment(BaseFragment f, int pageId) {
        replaceFragment(f, pageId, BACK_MASK | ANIM_MASK);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect tempRect = new Rect();
        View decorView = getWindow().getDecorView();
        decorView.getHitRect(tempRect);
        // getHitRect gives the decor view in its parent's coordinates, while event positions are
        // relative to this window.
        if (!tempRect.contains((int) ev.getX(), (int) ev.getY())) {
            // Swallow touches outside the window.
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void finish() {
        // Offer to go back to the saved page before leaving.
        if (LaunchHistory.isFirstLaunch() && !PageRules.exitBlockedPages.contains(currentPageId) && currentPageId != PageRules.homePage) {
            if (!LaunchHistory.isReady()) {
                final int inquiryPageId = SdkContext.getSavedPageId();
                // -1 means no page was saved, so there is nothing to offer.
                if (inquiryPageId != -1) {
                    final TypeFragment inquiryFragment = FragmentFactory.create(inquiryPageId);
                    if (inquiryFragment != null) {
                        final FtnnSmsDialog dialog = new FtnnSmsDialog(this);
                        dialog.setExitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                notifyCancelled();
                                // Calls the superclass directly so this override is not run again
                                // and the dialog is not shown a second time.
                                RechargeActivity.super.finish();
                            }
                        });

                        dialog.setContinueListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showTypeFragment(inquiryFragment, inquiryPageId);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // Recorded when the dialog is shown, so a later finish skips the dialog
                        // unless the launch state changes.
                        LaunchHistory.recordLaunch();
                        return;
                    }
                }
            }
        }
        notifyCancelled();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The inquiry page swallows back presses entirely.
        if (getSupportFragmentManager().findFragmentById(contentViewId) instanceof InquiryFragment) {
            return; // don't go back from the inquiry page.
        } else {
            super.onBackPressed();
            if (!backStackIds.isEmpty()) {
                // Restores the page id saved when this entry was pushed; an empty stack leaves the
                // id as it was.
                currentPageId = backStackIds.pop();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the screen without Title Bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Adjust the orientation of app depend on developers. Watch touches outside the window.
        setRequestedOrientation(RechargeSettings.getInstance().getOrientation());
        // Lets touches outside the window reach the activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Init the stacks.
        backStackIds = new Stack<Integer>();
        pendingFragments = new Stack<PendingFragment>();
        setContentView(ResourceHelper.getLayoutId("m4399_rec_page_pay_activity"));

        // Starts the init transaction with pass data.
        int pageId = getIntent().getIntExtra("dId", MAIN_PAGE);
        showRootPage(pageId);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Fragment transactions are allowed again from here on.
        stateSaved = false;
        if (!pendingFragments.isEmpty()) {
            // Only one pending fragment is taken per resume; pushFragment clears the back stack,
            // so older entries would be replaced anyway.
            PendingFragment pending = pendingFragments.pop();
            if (pending != null)
                pushFragment(pending.getFragment(), pending.getPageId());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        stateSaved = true;
    }

    /** Hides the inputMethodPanel once the touch event has triggered. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

}
