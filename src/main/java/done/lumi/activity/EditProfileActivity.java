package done.lumi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import done.lumi.R;
import done.lumi.fragment.profile.EditProfileFragment;

/**
 * Hosts the profile editor. A saved profile returns RESULT_OK with this activity's intent, which
 * the editor has given the new "name" and, when one was uploaded, the "avatar" bytes.
 */
public class EditProfileActivity extends LumiActivity implements EditProfileFragment.ProfileEditedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_profile);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new EditProfileFragment())
                .commit();
    }

    /**
     * Finishing without setResult returns RESULT_CANCELED.
     */
    final void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onProfileSaved() {
        // The result is the activity's own intent, carrying the extras the editor put on it.
        // launch uses startActivity, so from there no caller receives this result.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, EditProfileActivity.class));
    }
}
