/*
 * Builds two-button dialogs from string resources and serves as their button callback. A positive
 * click runs onPositiveClicked and then onButtonResult(true); a negative click runs only
 * onButtonResult(false). Both hooks do nothing until a subclass overrides them.
 */
package done.lumi.findfriends;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

class DialogChain extends MaterialDialog.ButtonCallback {

    static MaterialDialog.Builder createBuilder(final Context context, final int title, final int content, final int okButton, final int cancelButton) {
        return new MaterialDialog.Builder(context)
            .title(title)
            .content(content)
            .positiveText(okButton)
            .negativeText(cancelButton);
    }

    /**
     * Show next dialog, do something, etc.
     */
    public void onPositiveClicked() {}

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        onPositiveClicked();
        onButtonResult(true);
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        onButtonResult(false);
    }

    public void onButtonResult(final boolean okay) {}

}
