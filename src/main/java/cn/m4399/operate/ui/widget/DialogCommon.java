/*
 * Shows a titled message dialog with zero to two buttons, built from a DialogInfo. A setup call
 * stores the info (and, in one variant, the listeners), inflates the shared layout, fills in the
 * title and message, then shows, hides, labels and wires the buttons according to how many labels
 * the info holds. Subclasses call setupDialog and then add their own views into the inflated
 * contentView, reaching the protected button and view fields directly. Click handlers read the
 * listener fields at click time, so listeners set after setup still take effect.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.util.ResourceHelper;

public class DialogCommon extends Dialog {
    protected Context context;
    protected View contentView;

    protected DialogInfo info;
    protected TextView messageView;
    protected TextView titleView;
    protected Button leftButton;
    protected Button rightButton;
    protected ImageView logoView;

    protected OnRightClickListener rightListener;
    protected OnLeftClickListener leftListener;

    public DialogCommon(Context context) {
        super(context, ResourceHelper.getStyleId("m4399DialogStyle"));
        // Must come before any content is set, because Android rejects window feature requests
        // once content has been added; inflateContent runs later, during setup.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    private LinearLayout titleContainer;

    private void bindTitle() {
        titleContainer =
                (LinearLayout) (contentView.findViewById(ResourceHelper.getId("dialog_title_container")));
        messageView = (TextView) (contentView.findViewById(ResourceHelper.getId("tv_dialog_msg")));

        // Title and logo are looked up inside the title container, so the layout must place them
        // under it.
        titleView = (TextView) (titleContainer.findViewById(ResourceHelper.getId("tv_dialog_title")));
        logoView = (ImageView) (titleContainer.findViewById(ResourceHelper.getId("iv_dialog_title_logo")));

        messageView.setText(info.message);

        titleView.setText(info.title);
        // bindTitle hides the logo in every case; anything that wants it shown must make it
        // visible again afterwards.
        logoView.setVisibility(View.GONE);
    }

    private void inflateContent() {
        contentView =
                LayoutInflater.from(context).inflate(
                        ResourceHelper.getLayoutId("m4399_ope_dialog_common"), null);
        setContentView(contentView);
    }

    private void bindLeftClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, so a listener set after setup
                // is used; if the field is still null at that point, the call throws.
                leftListener.onClick();
            }
        });
    }

    private void bindRightClick() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightListener.onClick();
            }
        });
    }

    protected void setupButtons() {
        // A null buttons array throws here. The count picks the layout: 0 hides both buttons, 1
        // uses a single button, and 2 shows both. Any other count leaves the buttons as the layout
        // defines them, unlabeled and unwired.
        int count = info.buttons.length;
        leftButton = (Button) contentView.findViewById(ResourceHelper.getId("btn_dialog_left"));
        rightButton = (Button) contentView.findViewById(ResourceHelper.getId("btn_dialog_right"));

        switch (count) {
            case 0:
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            case 1:
                // With one label, the side is chosen by which listener exists at setup time,
                // checking left first. If neither is set, both buttons keep their layout
                // visibility and no handler is bound.
                if (leftListener != null) {
                    rightButton.setVisibility(View.GONE);
                    leftButton.setText(info.buttons[0]);
                    bindLeftClick();
                } else if (rightListener != null) {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setText(info.buttons[0]);
                    bindRightClick();
                }
                break;
            // Labels map in order, buttons[0] to the left button and buttons[1] to the right, so
            // {"Later","Update"} puts Update on the right.
            case 2:
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText(info.buttons[0]);
                rightButton.setText(info.buttons[1]);
                bindRightClick();
                bindLeftClick();
            default:
                break;
        }
    }

    /**
     * Listeners are left untouched, so any set earlier through setLeftListener or setRightListener
     * remain. Each call inflates a new view that replaces the previous content.
     */
    public void setupDialog(DialogInfo info) {
        this.info = info;
        inflateContent();
        bindTitle();
        setupButtons();
    }

    /**
     * Listeners are stored before setupButtons runs, so the one-button case can choose its side
     * from them.
     */
    public void setupDialogWithListeners(DialogInfo info, OnRightClickListener right,
                                         OnLeftClickListener left) {
        this.info = info;
        this.rightListener = right;
        this.leftListener = left;
        inflateContent();
        bindTitle();
        setupButtons();
    }

    public static class DialogInfo {
        public String title;

        public String message;

        public String[] buttons;
    }

    public void setLeftListener(OnLeftClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightListener(OnRightClickListener rightListener) {
        this.rightListener = rightListener;
    }

    /**
     * Called when the right button is clicked
     */
    public interface OnRightClickListener {
        void onClick();
    }

    /**
     * Called when the left button is clicked
     */
    public interface OnLeftClickListener {
        void onClick();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Layout resource ids are ignored; the content view is set in inflateContent()
    }

}
