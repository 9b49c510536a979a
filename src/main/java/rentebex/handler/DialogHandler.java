/*
 * Holds one instance, created by initAppliction, that builds AlertDialog instances for message,
 * list, edit and log-list dialogs. Every button handler calls the listener first, when one is
 * given, and then dismisses, so a listener sees the dialog still open. Overloads without a Context
 * use Utils.getContext(), and getInstance returns null until initAppliction has run.
 */
package rentebex.handler;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import rentebex.activitys.AlertDialog;
import rentebex.listeners.DialogListener;
import rentebex.utils.Utils;

public class DialogHandler {

    /**
     * Set only once; later initAppliction calls keep the first instance.
     */
    private static DialogHandler mAlertDialogHandler;

    public static DialogHandler getInstance() {
        return mAlertDialogHandler;
    }

    public static void initAppliction() {
        if (mAlertDialogHandler == null) {
            mAlertDialogHandler = new DialogHandler();
        }
    }

    /**
     * Set to true by showLogList, and only that dialog's positive button sets it back to false.
     */
    public static Boolean isShowBtuList = false;

    public void showDialog(Context context, String titleString, String msgString,
                           String positive, String negative, final DialogListener listener) {
        // Two-button message dialog: the negative button calls onChannel, the positive calls
        // onSure with the dialog, and both then dismiss it.
        final AlertDialog myDialog = new AlertDialog(context).builder();
        myDialog.setGone()
                .setTitle(titleString)
                .setMsg(msgString)
                .setNegativeButton(negative, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onChannel();
                        }
                        myDialog.dismiss();
                    }
                })
                .setPositiveButton(positive, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSure(myDialog);
                        }
                        myDialog.dismiss();
                    }
                }).show();
    }

    public void showDialog(Context context, String titleString,
                           ArrayList<String> arrayList,
                           String PositiveButtonStr, final DialogListener listener) {
        final AlertDialog myDialog = new AlertDialog(Utils.getContext());
        myDialog.builder()
                .setListView(arrayList)
                .setTitle(titleString)
                .setPositiveButton(PositiveButtonStr, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSure(myDialog);
                        }
                        myDialog.dismiss();
                    }
                });

        // show is called separately here because the chain above starts from builder() on an
        // already stored dialog.
        myDialog.show();
    }

    /**
     * One-button dialog labelled "确定" with no listener, so pressing it only dismisses.
     */
    public void showDialog(String titleString, String msgString) {
        showDialog(titleString, msgString, "确定", null);
    }

    public void showDialog(String titleString, String msgString,
                           String positive, String negative, final DialogListener listener) {
        showDialog(Utils.getContext(), titleString, msgString, positive, negative, listener);
    }

    /**
     * Only a positive button is set here, so this dialog offers no cancel choice.
     */
    public void showDialog(String titleString, String msgString,
                           String positive, final DialogListener listener) {
        final AlertDialog myDialog = new AlertDialog(Utils.getContext()).builder();
        myDialog.setGone()
                .setTitle(titleString)
                .setMsg(msgString)
                .setPositiveButton(positive, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSure(myDialog);
                        }
                        myDialog.dismiss();
                    }
                }).show();
    }

    /**
     * List dialog with a "确定" button and no listener.
     */
    public void showDialog(String titleString,
                           ArrayList<String> arrayList) {
        showDialog(Utils.getContext(), titleString, arrayList, "确定", null);
    }

    public void showDialog(String titleString,
                           ArrayList<String> arrayList,
                           String PositiveButtonStr, final DialogListener listener) {
        showDialog(Utils.getContext(), titleString, arrayList, PositiveButtonStr, listener);
    }

    /**
     * textLength, the most characters the edit box takes, is passed to the builder as a string.
     */
    public AlertDialog showEditDialog(String titleString, String edit,
                                      String positive, String negative, int textLength,
                                      final DialogListener listener) {
        // builder takes the length limit as text, so a textLength of 20 is passed as "20".
        final AlertDialog myDialog = new AlertDialog(Utils.getContext())
                .builder(String.valueOf(textLength));
        myDialog.setGone()
                .setTitle(titleString)
                .setEdit(edit)
                .setPositiveButton(positive, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSure(myDialog);
                        }
                        myDialog.dismiss();
                    }
                }).setNegativeButton(negative, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onChannel();
                        }
                        myDialog.dismiss();
                    }
                }).show();
        // Returned already shown, so the caller can read its edit text or dismiss it later.
        return myDialog;
    }

    public AlertDialog showEditDialog(String titleString, String edit,
                                      String positive, String negative,
                                      final DialogListener listener) {
        // Same as the overload above but with no length limit passed to builder.
        final AlertDialog myDialog = new AlertDialog(Utils.getContext()).builder();
        myDialog.setGone()
                .setTitle(titleString)
                .setEdit(edit)
                .setPositiveButton(positive, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSure(myDialog);
                        }
                        myDialog.dismiss();
                    }
                }).setNegativeButton(negative, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onChannel();
                        }
                        myDialog.dismiss();
                    }
                }).show();
        return myDialog;
    }

    public void showLogList(Context context, String titleString,
                            ArrayList<String> arrayList,
                            String PositiveButtonStr, final DialogListener listener) {
        // Set before the dialog is built, so the flag is already true while it is created and
        // shown.
        isShowBtuList = true;
        final AlertDialog myDialog = new AlertDialog(Utils.getContext());
        myDialog.builder()
                .setListView(arrayList)
                .setTitle(titleString)
                .setPositiveButton(PositiveButtonStr, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSure(myDialog);
                        }
                        myDialog.dismiss();
                        // Cleared after dismiss, and only by this button.
                        isShowBtuList = false;
                    }
                });

        myDialog.show();
    }

    public void showLogList(String titleString,
                            ArrayList<String> arrayList) {
        showLogList(Utils.getContext(), titleString, arrayList, "确定", null);
    }
}
