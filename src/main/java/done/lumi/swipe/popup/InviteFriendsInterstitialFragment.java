/*
 * Runs the invite-friends popup in the swipe stack. Tapping invite checks contacts access: on API
 * 23+ it uses the runtime permission, and below that the stored upload choice, asking through a
 * dialog if needed. Every path ends in onContactsAllowed or onContactsDenied. onContactsAllowed
 * saves the choice, clears cached follow suggestions and opens the invite activity, whose result
 * may queue a congratulations card before the page is dismissed. The static shouldShow and
 * markShown share the last-seen date and seen count in preferences to pace how often the popup
 * appears.
 */
package done.lumi.swipe.popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.TimelineType;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.api.requests.UserSuggestionsRequest;
import done.lumi.findfriends.InvitePopupActivity;
import done.lumi.preferences.LumiPreferences;
import done.lumi.swipe.ActionAdapter;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeableItem;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class InviteFriendsInterstitialFragment extends SwipeInterstital {

    /**
     * Read from the arguments in onCreateView and passed to the congratulations item, so it is
     * null until the view has been created.
     */
    private TimelineType timelineType;

    public static InviteFriendsInterstitialFragment newInstance(TimelineType timelineType) {
        InviteFriendsInterstitialFragment fragment = new InviteFriendsInterstitialFragment();

        Bundle args = new Bundle();
        // The key must match the one read back in onCreateView.
        args.putSerializable("timelineType", timelineType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_like_skip_choose, container, false);

        timelineType = (TimelineType) getArguments().getSerializable("timelineType");

        view.findViewById(R.id.inviteButton).setOnClickListener(this::onInviteClicked);
        view.findViewById(R.id.notNowButton).setOnClickListener(this::onNotNowClicked);

        return view;
    }

    void onInviteClicked(View v) {
        Analytics.eventTracker(
                LumiApplication.getInstance().getTracker(),
                Analytics.Category.Onboarding,
                Analytics.Action.InviteFriendsPopupButtonClicked
        ).send();

        checkContactsPermission();
    }

    void onNotNowClicked(View v) {
        Analytics.eventTracker(
                LumiApplication.getInstance().getTracker(),
                Analytics.Category.Onboarding,
                Analytics.Action.InviteFriendsPopupButtonNotNow
        ).send();
        dismissPopup();
    }


    private void checkContactsPermission() {
        boolean isMarshmallowOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // Runtime permission on API 23+, otherwise the stored upload choice
        boolean contactsAllowed = isMarshmallowOrAbove
                ? ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                : LumiPreferences.forContext(getContext()).isAllowContactsUpload();

        // Three outcomes: on API 23+ without the grant, ask the system; below API 23 without a
        // stored yes, ask through our own dialog; otherwise proceed straight to the invite screen.
        if (!contactsAllowed && isMarshmallowOrAbove) {
            // Request code 0 is the one onRequestPermissionsResult checks, and requesting through
            // the fragment routes the result back here.
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 0);
        } else if (!contactsAllowed) {
            showDialog();
        } else {
            onContactsAllowed();
        }
    }

    private void showDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.contact_dialog_title)
                .content(R.string.contact_dialog_message)
                .positiveText(R.string.contact_dialog_button_positive)
                .negativeText(R.string.contact_dialog_button_negative)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        onContactsAllowed();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        onContactsDenied();
                    }
                })
                .cancelListener(this::onDialogCancelled)
                .show();
    }

    private void onDialogCancelled(DialogInterface dialog) {
        onContactsDenied();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {
            // An empty result array, as when the request is interrupted, counts as a denial; only
            // index 0 is checked because only one permission was requested.
            boolean allGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (allGranted) {
                onContactsAllowed();
            } else {
                onContactsDenied();
            }
        }
    }

    void onContactsAllowed() {
        saveContactUploadChoice(true);
        // Both cache entries for the suggestions URL are cleared so the next fetch is not served
        // from a copy made before contacts were allowed.
        VolleyCacheUtils.invalidateUrl(0, UserSuggestionsRequest.getFollowSuggestionsUrl());
        VolleyCacheUtils.invalidateUrl(1, UserSuggestionsRequest.getFollowSuggestionsUrl());

        // Request code 1 is handled in onActivityResult
        InvitePopupActivity.start(getActivity(), 1);
    }


    void onContactsDenied() {
        // The refusal is stored on every API level, though only the pre-23 path reads it back.
        saveContactUploadChoice(false);
        dismissPopup();
    }

    private void saveContactUploadChoice(boolean allowed) {
        LumiPreferences.forContext(getActivity()).setAllowContactsUpload(allowed);
        Analytics.eventTracker(
                LumiApplication.getInstance().getTracker(),
                Analytics.Category.ViralityPotential,
                allowed ? Analytics.Action.AllowContactUpload : Analytics.Action.DontAllowContactUpload
        ).send();
    }

    @Override
    public void setActionAdapter(ActionAdapter actionAdapter) {
        super.setActionAdapter(actionAdapter);
        // The popup counts as seen when it is attached to the adapter, not when its view is drawn,
        // which moves the date and count that shouldShow reads.
        markShown(getContext());

        Analytics.eventTracker(LumiApplication.getInstance().getTracker(),
                Analytics.Category.Onboarding,
                Analytics.Action.InviteFriendsPopup).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Queued before dismissPopup so the congratulations card is the next page shown.
            getAdapter().pushItemNext(new SwipeableItem(SwipeableItem.INVITE_FRIENDS_CONGRATS, timelineType));
        }
        // Runs for every request code and result, so cancelling the invite screen also closes the
        // popup.
        dismissPopup();
    }

    @Override
    public StackView.SwipeType getSwipeType() {
        // Blocked swiping leaves the buttons as the only way to leave the popup.
        return StackView.SwipeType.BLOCKED;
    }

    private void dismissPopup() {
        getAdapter().dismissPage(true);
    }


    /**
     * Stores the last-seen date and bumps the seen count; shouldShow reads both.
     */
    public static void markShown(Context context) {
        LumiPreferences preferences = LumiPreferences.forContext(context);
        preferences.markInvitePeopleInterstitialSeen();
        preferences.incrementInterstitialInvitePeopleSeenCount();
    }

    public static boolean shouldShow(Context context) {
        LumiPreferences preferences = LumiPreferences.forContext(context);

        Date lastSeen = preferences.getLastSeenInvitePeopleInterstitial();
        // Never seen before: show once the user reaches 60 likes
        boolean firstTime = lastSeen == null && preferences.getLikesCount() == 60;
        if (!firstTime) {
            // The first showing is exempt; later ones need likes plus skips divisible by 3, e.g.
            // 70 likes and 5 skips gives 75, which passes.
            if ((int)(preferences.getLikesCount() + preferences.getSkipsCount()) % 3 != 0) {
                return false;
            }
            // Shown at most 3 times, at least a week apart
            if (lastSeen != null && preferences.getInterstitialInvitePeopleSeenCount() < 3) {
                long millis = System.currentTimeMillis() - lastSeen.getTime();
                return millis >= TimeUnit.DAYS.toMillis(7);
            } else {
                return false;
            }
        }

        return true;
    }
}
