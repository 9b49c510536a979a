package cn.m4399.recharge.ui.fragment.abs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.SdkContext;
import cn.m4399.recharge.core.logic.controller.pay.PayController;
import cn.m4399.recharge.model.PaymentState;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.widget.FtnnDialDialog;
import cn.m4399.recharge.ui.widget.FtnnInstructDialog;
import cn.m4399.recharge.util.ResourceHelper;
import cn.m4399.recharge.util.StringUtils;

/**
 * The root of fragments in {@code RechargeActivity}. A {@link #rootView rootView}
 * which is the layout of the fragment is set, as well as some lifecycle methods that is to be
 * overrode.
 * 
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Listener for switching fragments and so on. Each activity having fragments intercommunication should
     * inherit this interface and override these handlers.
     * 
     */
    public interface FragmentListener {
        /**
         * Gets current fragment's id.
         * 
         * @return Current fragment's id.
         */
        int getCurrentPageId();

        /**
         * Switch fragments.
         * 
         * @param pageId
         *            Page id of the fragment that is to be shown.
         */
        void switchPage(int pageId);

        /**
         * Shows the fragment, or keeps it in a pending stack while it cannot be shown yet.
         * 
         * @param f
         *            The Fragment that is to be shown.
         */
        void pushFragment(BaseFragment f, int pageId);

        /**
         * Shows the fragment with specific flags.
         * 
         * @param f
         *            The fragment that is to be shown.
         * @param flags
         *            Flags for manipulating the back stack: 1 clears it before showing,
         *            2 adds the current page to it, 4 animates the change.
         */
        void showFragment(BaseFragment f, int pageId, int flags);

        /**
         * Sets current page id.
         * 
         * @param pageId
         *            Current page id.
         */
        void setCurrentPageId(int pageId);

        /**
         * Open the new fragment, keeping the current page in the back stack.
         * 
         * @param f
         *            The target fragment.
         * @param pageId
         *            The target page id.
         */
        void openFragment(BaseFragment f, int pageId);
    }

    /**
     * Set by subclasses, for example from loadData.
     */
    protected PaymentState paymentState; // Payment state manager.

    /** Intercommunication listener. */
    protected FragmentListener listener = new FragmentListener() {
        // A no-op default so calls before onAttach do nothing; getCurrentPageId then returns 0.
        @Override
        public int getCurrentPageId() {
            return 0;
        }

        @Override
        public void switchPage(int pageId) {
        }

        @Override
        public void pushFragment(BaseFragment f, int pageId) {
        }

        @Override
        public void showFragment(BaseFragment f, int pageId, int flags) {
        }

        @Override
        public void setCurrentPageId(int pageId) {
        }

        @Override
        public void openFragment(BaseFragment f, int pageId) {
        }
    };
    /** This stores the Fragment view. */
    protected View rootView;
    /** Controller for payments, the business logic part of the fragment. */
    protected PayController payController;
    /** This stores the current order. */
    protected Order order;

    // Opens the dialer with the given number.
    private void dialPhone(String phone) {
        // The number is appended without checks; ACTION_DIAL shows it in the dialer, where the
        // user places the call, and needs no call permission.
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Shows a dialog for dial friendly call center.
     * 
     * @param phone
     *            The contact with call center.
     */
    protected void showDialDialog(final String phone) {
        final FtnnDialDialog dialog = new FtnnDialDialog(getActivity());
        dialog.setMessage(phone);
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(phone);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a dialog for loading instructions.
     * 
     * @param title
     *            The title of the dialog.
     * @param content
     *            Content of the dialog.
     */
    protected void showInstructDialog(String title, String content) {
        FtnnInstructDialog instructDialog = new FtnnInstructDialog(getActivity());
        instructDialog.setTitle(title);
        instructDialog.setContent(StringUtils.toHalfWidth(content));
        instructDialog.show();
    }

    /**
     * Gets the id of the page that the fragment is in.
     * 
     * @return The id of the page that the fragment is in.
     */
    public final int getPageId() {
        return listener.getCurrentPageId();
    }

    protected View findView(int resId) {
        // Valid only after rootView is assigned; before that it throws NullPointerException.
        return rootView.findViewById(resId);
    }

    protected String getPayResultText(int resultCode) {
        return PayResult.describe(resultCode);
    }

    /** Loads data for the fragment. */
    protected abstract void loadData();

    /** Finishes the activity. */
    public void finishActivity() {
        // Goes through the activity's finish, so RechargeActivity may show its exit dialog instead
        // of closing.
        getActivity().finish();
    }

    /** Sets onClickListeners for not only buttons but also other views. */
    protected void bindClickListeners() {
        LinearLayout cancelBtn = (LinearLayout) findView(ResourceHelper.getId("sdk_cancel"));

        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }

        TextView tel = (TextView) findView(ResourceHelper.getId("sdk_telephone"));
        if (tel != null) {
            tel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialled number is whatever text the view shows.
                    String number = ((TextView) v).getText().toString();
                    showDialDialog(number);
                }
            });
        }
    }

    /**
     * Modifies the layout size.<br>
     * The page dimensions are read from resources; the longer side follows the orientation.
     */
    protected void adjustLayoutSize() {
        if (rootView != null) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();

            if (lp != null) {
                final int width = SdkContext.getContext().getResources()
                        .getDimensionPixelSize(ResourceHelper.getIdentifier("m4399_rec_page_width", "dimen"));
                final int height = SdkContext.getContext().getResources()
                        .getDimensionPixelSize(ResourceHelper.getIdentifier("m4399_rec_page_height", "dimen"));

                // Example: with 480 and 320, max is 480 and min is 320 whatever the declared
                // order.
                final int max = width >= height ? width : height;
                final int min = width > height ? height : width;
                int orientation = RechargeSettings.getInstance().getOrientation();

                // Portrait keeps the short side as width.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    lp.width = min;
                    lp.height = max;
                } else {
                    lp.width = max;
                    lp.height = min;
                }
                rootView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindClickListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Replaces the no-op default listener; a host that does not implement it fails at
            // attach.
            listener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragChangedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so loadData must not touch views.
        loadData(); // Load data block.
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        adjustLayoutSize();
    }
}
