/*
 * Binds the activity_main layout's views to typed fields, including a ViewPager2, a GridView and a
 * WormDotsIndicator from the viewpagerdotsindicator library. inflate hands the inflated
 * LinearLayout root to bind. bind resolves nine child ids in a fixed order and takes main by
 * casting the root. The first missing id stops binding with a NullPointerException, so a returned
 * binding has every field set.
 */
package com.soltalix.mtopup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.soltalix.mtopup.R;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView AccountBalance;

  @NonNull
  public final TextView AccountNumber;

  @NonNull
  public final ImageView TakaIcon;

  @NonNull
  public final TextView Username;

  @NonNull
  public final LinearLayout balanceCard;

  /**
   * Its type comes from the viewpagerdotsindicator library. The layout's view under this id must
   * be that class, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final WormDotsIndicator dotsIndicator;

  @NonNull
  public final GridView gridview;

  /**
   * Bound as an androidx ViewPager2, so the layout element under imageSlider must be that class.
   */
  @NonNull
  public final ViewPager2 imageSlider;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final ImageView profilePic;

  /**
   * Every view arrives from bind already non-null. rootView and main arrive as the same root
   * object.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull TextView AccountBalance, @NonNull TextView AccountNumber,
      @NonNull ImageView TakaIcon, @NonNull TextView Username,
      @NonNull LinearLayout balanceCard, @NonNull WormDotsIndicator dotsIndicator,
      @NonNull GridView gridview, @NonNull ViewPager2 imageSlider, @NonNull LinearLayout main,
      @NonNull ImageView profilePic) {
    this.rootView = rootView;
    this.AccountBalance = AccountBalance;
    this.AccountNumber = AccountNumber;
    this.TakaIcon = TakaIcon;
    this.Username = Username;
    this.balanceCard = balanceCard;
    this.dotsIndicator = dotsIndicator;
    this.gridview = gridview;
    this.imageSlider = imageSlider;
    this.main = main;
    this.profilePic = profilePic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. Attachment follows separately
    // and needs that parent to be non-null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      // Lookups follow this order and stop at the first null. For example, with both Username and
      // profilePic absent, the error names Username, the fourth lookup, not profilePic, the ninth.
      id = R.id.AccountBalance;
      TextView AccountBalance = ViewBindings.findChildViewById(rootView, id);
      if (AccountBalance == null) {
        break missingId;
      }

      id = R.id.AccountNumber;
      TextView AccountNumber = ViewBindings.findChildViewById(rootView, id);
      if (AccountNumber == null) {
        break missingId;
      }

      id = R.id.TakaIcon;
      ImageView TakaIcon = ViewBindings.findChildViewById(rootView, id);
      if (TakaIcon == null) {
        break missingId;
      }

      id = R.id.Username;
      TextView Username = ViewBindings.findChildViewById(rootView, id);
      if (Username == null) {
        break missingId;
      }

      id = R.id.balanceCard;
      LinearLayout balanceCard = ViewBindings.findChildViewById(rootView, id);
      if (balanceCard == null) {
        break missingId;
      }

      id = R.id.dotsIndicator;
      // A view under this id of any other class fails the assignment with ClassCastException, not
      // with the missing-view error.
      WormDotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.gridview;
      GridView gridview = ViewBindings.findChildViewById(rootView, id);
      if (gridview == null) {
        break missingId;
      }

      id = R.id.imageSlider;
      ViewPager2 imageSlider = ViewBindings.findChildViewById(rootView, id);
      if (imageSlider == null) {
        break missingId;
      }

      // Not a lookup: the root itself is cast, after eight children have been found. A
      // non-LinearLayout root throws ClassCastException here.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.profilePic;
      ImageView profilePic = ViewBindings.findChildViewById(rootView, id);
      if (profilePic == null) {
        break missingId;
      }

      // Runs only when all nine lookups succeeded. The root is cast once more for the private
      // rootView field.
      return new ActivityMainBinding((LinearLayout) rootView, AccountBalance, AccountNumber,
          TakaIcon, Username, balanceCard, dotsIndicator, gridview, imageSlider, main, profilePic);
    }
    // The name comes back as package:type/entry, for example "com.soltalix.mtopup:id/gridview".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
