/*
 * A square community button built from an ImageButton that fills the view, plus an ImageView badge
 * overlaid near its top-right corner. Tapping it opens the community UI through Service. Both
 * drawables are looked up by name in the host app's package at runtime, with an unknown or null
 * theme falling back to the basic image. Badge size and offsets are recomputed from buttonSize
 * whenever it changes. The badge starts hidden and only showBadge makes it visible.
 */
package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.Logger;

public class CommunityButton extends RelativeLayout
{
  public enum Gravity {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
  }
  
  private ImageButton button;
  private ImageView badge;
  private int buttonSize;
  /**
   * Static and shared by all instances, used as the tag for every log call here except the one in
   * applyTheme.
   */
  private static String logTag = "CommunityButton";

  public CommunityButton(Context context)
  {
    super(context);
    
    // button
    button = new ImageButton(context);
    addView(button);
    
    // badge
    badge = new ImageView(context);
    addView(badge);

    // default gravity
    setGravity(Gravity.TOP_LEFT);
    hideBadge();

    // notification badge     
    String notificationBadge = "ralnevan_notification_badge_n_community";
    try {
        // The badge image is resolved by resource name, so it depends on a drawable of that name
        // being packaged with the app.
        badge.setBackgroundResource( context.getResources().getIdentifier(notificationBadge, "drawable", context.getPackageName()));
    }
    catch (Exception e) {
        Logger.error(logTag, "failed to find " + notificationBadge + ".png");
    }
       
    // child view tap listener
    button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          Service.showCommunityUI(new Service.OnDialogComplete()
          {
            @Override
            public void onDismiss()
            {
            }
          });
        }
        catch (NullPointerException e)
        {
          // thrown when the SDK is not initialized
          e.printStackTrace();
        }
      }
    });

    // Runs with buttonSize 0, so the badge starts at size 0 with zero margins until setButtonSize
    // is called.
    updateLayout();
  }
  
  /**
   * Sets the button size in px.
   *
   * @param buttonSize The button size in px.
   */
  public void setButtonSize(int buttonSize)
  {
    this.buttonSize = buttonSize;
    // Only the child views are resized here; the outer layout params from setGravity keep the size
    // they were built with.
    updateLayout();
  }

  /**
   * Set the position of the community button in the parent view.
   *
   * @param gravity the position of the community button in the parent view.
   */
  public void setGravity(Gravity gravity)
  {
    // The square params use buttonSize as it is at this moment, so setButtonSize should come
    // before setGravity for the size to take effect.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.buttonSize, this.buttonSize);
    switch (gravity)
    {
      // Any unmatched value falls through to TOP_LEFT; a null gravity throws NullPointerException
      // from the switch instead.
      default:
      case TOP_LEFT:
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        break;
      case TOP_RIGHT:
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        break;
      case BOTTOM_LEFT:
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        break;
      case BOTTOM_RIGHT:
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        break;
    }
    setLayoutParams(params);
  }

  /**
   * Set the theme of the community button.
   */
  public void setTheme(Gravity gravity, String theme)
  {
    applyTheme(theme);
  }

  /**
   * Matches the theme name ignoring case against four known names; anything else, or null, selects
   * the basic drawable.
   */
  private void applyTheme(String theme)
  {
    int themeId;
    String  themeName;
    if (theme != null)
    {
      if (theme.equalsIgnoreCase("gray"))
      {
        themeName = "ralnevan_community_gray";
      }
      else if (theme.equalsIgnoreCase("blue"))
      {
        themeName = "ralnevan_community_blue";
      }
      else if (theme.equalsIgnoreCase("dark"))
      {
        themeName = "ralnevan_community_dark";
      }
      else if (theme.equalsIgnoreCase("basic"))
      {
        themeName = "ralnevan_community_basic";
      }
      else
      {
        Logger.info(logTag, "Invalid theme. Automatically choose basic.");
        themeName = "ralnevan_community_basic";
      }
    }
    else
    {
      Logger.verbose(logTag, "Theme is null. Automatically choose basic.");
      themeName = "ralnevan_community_basic";
    }

    try {
      themeId = getContext().getResources().getIdentifier(themeName, "drawable", getContext().getPackageName());
      button.setBackgroundResource(themeId);
    } catch ( Exception e ) {
      Logger.error("CommunityButton", "failed to find " + themeName + ".png");
    }
  }

  private void updateLayout()
  {
    // button fills the whole view
    button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    // position child views
    final double BADGE_SIZE_RATIO = 0.63;
    final double BADGE_POSITION_RATIO = 0.05;
    final int badgeSize = (int) Math.floor(this.buttonSize * BADGE_SIZE_RATIO);
    final int marginTop = (int) Math.floor(this.buttonSize * BADGE_POSITION_RATIO);
    // Worked example with buttonSize 100: badgeSize 63, marginTop 5, marginLeft 100 - 63 - 5 = 32.
    // The badge then spans x 32 to 95, inset 5 px from the top and right edges.
    final int marginLeft = (int) (Math.floor(this.buttonSize - badgeSize) - Math.floor(this.buttonSize * BADGE_POSITION_RATIO));
    RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
    badgeParams.setMargins(marginLeft, marginTop, 0, 0);
    badge.setLayoutParams(badgeParams);
  }

  public void showBadge()
  {
    badge.setVisibility(View.VISIBLE);
  }

  public void hideBadge()
  {
    // INVISIBLE keeps the badge's layout space, so hiding it never shifts the button.
    badge.setVisibility(View.INVISIBLE);
  }

  /**
   * Returns the View visibility constant, VISIBLE or INVISIBLE as set by the two methods above.
   */
  public int getBadgeVisibility()
  {
    return badge.getVisibility();
  }
}
