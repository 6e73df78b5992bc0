/*
 * Shows an indeterminate progress bar in place of a content view, with a message and an action
 * button that can be set before or after the view exists. setMessage and setActionClickListener
 * store their values and also apply them at once if the views are inflated. onCreateView applies
 * any stored values and starts in the waiting state, and showContent hides the spinner and reveals
 * the content.
 */
package done.lumi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import done.lumi.R;

public class WaitFragment extends Fragment {
    /**
     * Kept so that a message set before onCreateView is shown once the view exists.
     */
    private String message;
    private TextView messageView;
    private ProgressBar progressBar;
    private Button actionButton;
    private View contentView;
    private View.OnClickListener actionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mLayout = inflater.inflate(R.layout.fragment_wait, container, false);
        actionButton = (Button) mLayout.findViewById(R.id.actionButton);
        contentView = mLayout.findViewById(R.id.content);
        messageView = (TextView) mLayout.findViewById(R.id.message);
        progressBar = (ProgressBar) mLayout.findViewById(R.id.progressBar);

        progressBar.setIndeterminate(true);

        if(message != null) {
            messageView.setText(message);
        }

        if(actionListener != null) {
            actionButton.setOnClickListener(actionListener);
        }
        // A new view always starts waiting, with the spinner visible and the content hidden.
        start();
        return mLayout;
    }

    /**
     * Requires onCreateView to have run, since the views are null before then.
     */
    public void start() {
        progressBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * Hides only the spinner; the content stays hidden until showContent.
     */
    public void stop() {
        progressBar.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        this.message = message;
        if(messageView != null) {
            messageView.setText(message);
        }
    }

    public void showContent() {
        // Called before the view exists, this does nothing and is not remembered for later.
        if(contentView == null) {
            return;
        }
        stop();
        contentView.setVisibility(View.VISIBLE);
    }

    public void setActionClickListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
        if(actionButton != null) {
            actionButton.setOnClickListener(actionListener);
        }
    }
}
