package done.lumi.findfriends;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A button callback that lets dialogs be chained: a subclass overrides onPositiveClicked and/or
 * onButtonResult instead of the raw callbacks.
 */
class DialogChain extends MaterialDialog.ButtonCallback {

    static MaterialDialog.Builder createBuilder(final Context context, final int title, final int content, final int okButton, final int cancelButton) {
        return new MaterialDialog.Builder(context)
            .aM(title)
            .aN(content)
            .aO(okButton)
            .aS(cancelButton);
    }

    /**
     * Show next dialog, do something, etc.
     */
    public void onPositiveClicked() {}

    @Override
    public void e(MaterialDialog dialog) {
        super.e(dialog);
        // onPositiveClicked runs before onButtonResult(true), so both hooks fire for a positive
        // click.
        onPositiveClicked();
        onButtonResult(true);
    }

    @Override
    public void f(MaterialDialog dialog) {
        super.f(dialog);
        onButtonResult(false);
    }

    public void onButtonResult(final boolean okay) {}

}
