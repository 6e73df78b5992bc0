/*
 * Represents one card in the swipeable stack as a type code, a timeline type and an optional
 * Parcelable payload, which is a Brick for BRICK, a Bundle for LAZY_BRICK and nothing for every
 * other type. writeToParcel writes the type, then the timeline ordinal, then the payload. CREATOR
 * reads them back in that order and lets readParcelableOfType decide from the type whether payload
 * bytes follow. createFragment turns the type into the fragment shown for the card and attaches
 * the adapter. A separate unparcelled value, set through setValue, notifies Observable observers,
 * and brickOf reads it for LAZY_BRICK items.
 */
package done.lumi.swipe;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.swipe.popup.CongratulationsFragment;
import done.lumi.swipe.popup.ConnectFacebookOrTwitterFragment;
import done.lumi.swipe.popup.FollowFriendsCongratulationsFragment;
import done.lumi.swipe.popup.FollowFriendsInterstitialFragment;
import done.lumi.swipe.popup.InviteFriendsCongratulationsFragment;
import done.lumi.swipe.popup.InviteFriendsInterstitialFragment;
import done.lumi.swipe.popup.NoProblemFragment;
import done.lumi.swipe.popup.ShareAppFragment;
import done.lumi.swipe.popup.ShareProfileFragment;
import done.lumi.swipe.popup.TutorialLikeSkipFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;

public final class SwipeableItem extends Observable implements Parcelable {
    /**
     * Not written by writeToParcel, so it is lost when an item is recreated from a parcel and must
     * be set again through setValue.
     */
    private Object value;
    public final int type;
    @Nullable
    public final Parcelable parcelable;
    @NonNull
    public final TimelineType timelineType;

    public SwipeableItem(@SwipeableType int type, @NonNull TimelineType timelineType) {
        // Leaves parcelable null, as every type except BRICK and LAZY_BRICK expects.
        this(type, timelineType, null);
    }
    public SwipeableItem(@SwipeableType int type, @NonNull TimelineType timelineType, @Nullable Parcelable parcelable) {
        this.type = type;
        this.parcelable = parcelable;
        this.timelineType = timelineType;
    }

    @Override
    public String toString() {
        // Shows the parcelable payload only; the observable value is not included.
        return "<SwipeableItem type=" + type + " value=" + (parcelable != null ? parcelable.toString() : "null") + ">";
    }

    @Nullable
    public static Brick brickOf(@NonNull SwipeableItem existing) {
        Brick existingBrick = null;
        // BRICK reads the payload and LAZY_BRICK reads the observable value, which stays null
        // until setValue is called; every other type yields null. A value that is not a Brick
        // throws ClassCastException.
        switch (existing.type) {
            case SwipeableItem.BRICK:
                existingBrick = (Brick) existing.parcelable;
                break;
            case SwipeableItem.LAZY_BRICK:
                existingBrick = (Brick) existing.getValue();
                break;
        }
        return existingBrick;
    }

    @IntDef({BRICK, LAZY_BRICK, EMPTY,
            CONNECT_TW_FB, FOLLOW_FRIENDS_INTERSTITIAL, INVITE_FRIENDS_INTERSTITIAL,
            CONGRATS_SET_PURPOSE, NO_PROBLEM,FOLLOW_FRIENDS_CONGRATS, INVITE_FRIENDS_CONGRATS,
            PROFILE_SHARE, APP_SHARE, LIKES_TUTORIAL_ON, LIKES_TUTORIAL_OFF
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwipeableType {}

    /**
     * The trailing comments name the payload each type carries, which readParcelableOfType and
     * buildFragment rely on.
     */
    public static final int BRICK               = 0; // Brick
    public static final int LAZY_BRICK          = 1; // Bundle
    public static final int EMPTY               = 2; // no parcelable

    public static final int CONNECT_TW_FB       = 3; // no parcelable
    public static final int FOLLOW_FRIENDS_INTERSTITIAL = 4; // no parcelable
    public static final int INVITE_FRIENDS_INTERSTITIAL = 5; // no parcelable
    public static final int CONGRATS_SET_PURPOSE = 6; // no parcelable

    public static final int NO_PROBLEM          = 7; // no parcelable
    public static final int FOLLOW_FRIENDS_CONGRATS= 8; // no parcelable
    public static final int INVITE_FRIENDS_CONGRATS         = 9; // no parcelable
    public static final int PROFILE_SHARE       = 10; // no parcelable
    public static final int APP_SHARE           = 11; // no parcelable
    public static final int LIKES_TUTORIAL_ON   = 12; // no parcelable
    public static final int LIKES_TUTORIAL_OFF  = 13; // no parcelable

    public static final Parcelable.Creator<SwipeableItem> CREATOR = new Parcelable.Creator<SwipeableItem>() {
        public SwipeableItem createFromParcel(Parcel source) {
            int type = source.readInt();
            // The ordinal is used as an index, so the TimelineType declaration order must match
            // between writing and reading; an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            TimelineType timelineType = TimelineType.values()[source.readInt()];
            Parcelable parcelable = readParcelableOfType(type, source);
            return new SwipeableItem(type, timelineType, parcelable);
        }

        public SwipeableItem[] newArray(int size) {
            return new SwipeableItem[size];
        }
    };

    /**
     * Stores a value which is not Parcelable, e.g. a Brick, and notifies the observers.
     */
    public void setValue(Object o) {
        value = o;
        // setChanged is required first; without it, Observable.notifyObservers does not notify
        // anyone.
        setChanged();
        notifyObservers();
    }

    public Object getValue() {
        return value;
    }

    static Parcelable readParcelableOfType(@SwipeableType int type, Parcel source) {
        // Must mirror writeToParcel: only BRICK and LAZY_BRICK consume payload bytes, and every
        // other known type reads nothing and returns null.
        switch (type) {
            case SwipeableItem.BRICK:
                return (Parcelable) Brick.CREATOR.createFromParcel(source);
            case SwipeableItem.LAZY_BRICK:
                return Bundle.CREATOR.createFromParcel(source);

            case SwipeableItem.EMPTY:
                return null;

            case SwipeableItem.CONNECT_TW_FB:
                return null;
            case SwipeableItem.FOLLOW_FRIENDS_INTERSTITIAL:
                return null;
            case SwipeableItem.INVITE_FRIENDS_INTERSTITIAL:
                return null;
            case SwipeableItem.CONGRATS_SET_PURPOSE:
                return null;

            case SwipeableItem.NO_PROBLEM:
                return null;
            case SwipeableItem.FOLLOW_FRIENDS_CONGRATS:
                return null;
            case SwipeableItem.INVITE_FRIENDS_CONGRATS:
                return null;
            case SwipeableItem.PROFILE_SHARE:
                return null;
            case SwipeableItem.APP_SHARE:
                return null;
            case SwipeableItem.LIKES_TUTORIAL_ON:
                return null;
            case SwipeableItem.LIKES_TUTORIAL_OFF:
                return null;

            default:
                // An unknown type here means the parcel is not in this class's format.
                throw new AssertionError("Invalid item type.");
        }
    }

    public SwipeableFragment createFragment(SwipeableFragment.SwipeableFragmentAdapter adapter) {
        // A new fragment is built on every call, so callers that need the same fragment must keep
        // the result.
        SwipeableFragment fragment = buildFragment();
        fragment.setAdapter(adapter);
        return fragment;
    }

    private SwipeableFragment buildFragment() {
        SwipeableFragment frag;
        switch (type) {
            case SwipeableItem.BRICK:
                Brick brick = (Brick) parcelable;
                if (brick == null)
                    throw new AssertionError("Brick shouldn't have been null.");
                // The third argument is true for every timeline except Site.
                frag = PageFragment.create(brick, false, timelineType != TimelineType.Site);
                break;
            case SwipeableItem.LAZY_BRICK:
                Bundle bundle = (Bundle) parcelable;
                if (bundle == null)
                    throw new AssertionError("Bundle shouldn't have been null.");

                // A lazy brick's Bundle must contain the shortDiscoverHash key, or fragment
                // creation fails with AssertionError.
                String shortHash = bundle.getString("shortDiscoverHash");
                if (shortHash == null)
                    throw new AssertionError("A lazy brick should have a short hash key.");

                frag = PageFragment.createForDiscoverHash(shortHash);
                break;

            case SwipeableItem.EMPTY:
                frag = EmptyTimelineFragment.newInstance(timelineType);
                break;

            case SwipeableItem.CONNECT_TW_FB:
                frag = ConnectFacebookOrTwitterFragment.newInstance(timelineType);
                break;
            case SwipeableItem.FOLLOW_FRIENDS_INTERSTITIAL:
                frag = FollowFriendsInterstitialFragment.newInstance(timelineType);
                break;
            case SwipeableItem.INVITE_FRIENDS_INTERSTITIAL:
                frag = InviteFriendsInterstitialFragment.newInstance(timelineType);
                break;
            case SwipeableItem.CONGRATS_SET_PURPOSE:
                frag = CongratulationsFragment.newInstance(timelineType);
                break;

            case SwipeableItem.NO_PROBLEM:
                frag = NoProblemFragment.newInstance();
                break;
            case SwipeableItem.FOLLOW_FRIENDS_CONGRATS:
                frag = FollowFriendsCongratulationsFragment.newInstance();
                break;
            case SwipeableItem.INVITE_FRIENDS_CONGRATS:
                frag = InviteFriendsCongratulationsFragment.newInstance();
                break;
            case SwipeableItem.PROFILE_SHARE:
                frag = ShareProfileFragment.newInstance();
                break;
            case SwipeableItem.APP_SHARE:
                frag = ShareAppFragment.newInstance();
                break;

            case SwipeableItem.LIKES_TUTORIAL_ON:
                frag = TutorialLikeSkipFragment.newInstance(true);
                break;
            case SwipeableItem.LIKES_TUTORIAL_OFF:
                frag = TutorialLikeSkipFragment.newInstance(false);
                break;

            default: throw new AssertionError("Invalid item type.");
        } /* switch */
        return frag;
    }

    public boolean isPopupItem() {
        // Everything except BRICK, LAZY_BRICK and EMPTY counts as a popup, including any unlisted
        // int.
        switch (type) {
            case BRICK:
            case LAZY_BRICK:
            case EMPTY:
                return false;
            default:
                return true;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeInt(timelineType.ordinal());
        // Nothing is written for a null payload; the reader decides from the type alone, so the
        // payload must be present for BRICK and LAZY_BRICK.
        if (parcelable != null) {
            parcelable.writeToParcel(parcel, i);
        }
    }

}
