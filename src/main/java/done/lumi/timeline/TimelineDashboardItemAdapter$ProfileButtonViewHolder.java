package done.lumi.timeline;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.BricksRequest$BricksResult;
import done.lumi.pageaction.SavedSyncDb;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.volley.SnappingNetworkImageView;

/**
 * Row showing the saved item count and the first liked item's image; tapping it opens the profile.
 */
class TimelineDashboardItemAdapter$ProfileButtonViewHolder extends RecyclingViewHolder
{
  private Brick brick;
  private SnappingNetworkImageView avatarView;
  private Activity mActivity;
  private LumiApi api;
  private TextView countView;
  private View rootView;

  static View inflate(LayoutInflater inflater, ViewGroup parent)
  {
    return inflater.inflate(R.layout.item_profile_button, parent, false);
  }

  public TimelineDashboardItemAdapter$ProfileButtonViewHolder(View view, Activity activity, LumiApi api)
  {
    super(view, activity);
    this.mActivity = activity;
    this.api = api;
    this.rootView = view;
    this.avatarView = ((SnappingNetworkImageView)Views.findViewById(view, R.id.image));
    this.countView = ((TextView)Views.findViewById(view, R.id.title));
  }

  @Override
  public void bind(Object item)
  {
    refresh((Void)item);
  }

  /**
   * Every bind re-reads the count, sets the click listener again and sends a new liked-items
   * request for the current user.
   */
  public void refresh(Void item)
  {
    // The count stays 0 when LikeSkip has no database. The entry count is cast to int.
    int i = 0;
    SavedSyncDb db = LikeSkip.getDb();
    if (db != null)
      i = (int)db.getEntryCount();
    String str = this.mActivity.getResources().getQuantityString(R.plurals.items, i, new Object[] { Integer.valueOf(i) });
    this.countView.setText(str);
    this.rootView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        onButtonClick(view);
      }
    });
    this.api.getLikedBricks(this.mActivity, UserRef.ME, null, new Response.Listener<BricksRequest$BricksResult>()
    {
      @Override
      public void onResponse(BricksRequest$BricksResult result)
      {
        onBricksLoaded(result);
      }
    }, new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        logLikesError(error);
      }
    });
  }

  final void onButtonClick(View view)
  {
    ProfileActivity.start(this.mActivity);
  }

  /**
   * An empty result leaves the current avatar. The image loads only when the first item differs
   * from the stored one, so rebinding with the same list does not reload it. The first item is
   * stored even without an image, and the previous image then stays.
   */
  final void onBricksLoaded(BricksRequest$BricksResult result)
  {
    Brick[] bricks = result.getBricks();
    if (bricks.length > 0)
    {
      Brick firstBrick = bricks[0];
      if ((this.brick == null) || (!this.brick.equals(firstBrick)))
      {
        if (firstBrick.hasImage())
          LumiApplication.getInstance().getImageManager().loadImage(firstBrick.getImageUrl(), this.avatarView, 1.0F);
        this.brick = firstBrick;
      }
    }
  }

  /**
   * A failure is only logged; the count and avatar keep their values.
   */
  static void logLikesError(VolleyError error)
  {
    Log.e("TimelineDIAdapter", "Cannot fetch likes timeline.", error);
  }
}
