/*
 * Binds the activity_drive_pack layout's views to typed final fields so callers can use them
 * without their own lookups. Either inflate overload inflates the layout and passes its root to
 * bind. bind resolves each child id in a fixed order, casts the root itself for main, and hands
 * every view to the private constructor. The first lookup that returns null stops binding with a
 * NullPointerException carrying that id's resource name, so a binding that is returned has every
 * field non-null.
 */
package com.soltalix.mtopup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltalix.mtopup.R;

public final class ActivityDrivePackBinding implements ViewBinding {
  /**
   * This is the same object as the public field main. Its LinearLayout type depends on the cast
   * that bind applies to the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView BundleCard;

  @NonNull
  public final HorizontalScrollView HorizontalScrollView;

  @NonNull
  public final CardView InternetCard;

  @NonNull
  public final CardView MinuteCard;

  @NonNull
  public final TextView btnBundle;

  @NonNull
  public final TextView btnInternet;

  @NonNull
  public final TextView btnMinute;

  /**
   * The six ImageView fields come from ids spelled with underscores and mixed case, so a field
   * name is not always its id name. bind shows each pairing.
   */
  @NonNull
  public final ImageView iconAirtel;

  @NonNull
  public final ImageView iconBanglalink;

  @NonNull
  public final ImageView iconGP;

  @NonNull
  public final ImageView iconRobi;

  @NonNull
  public final ImageView iconSkitto;

  @NonNull
  public final ImageView iconTeletalk;

  /**
   * This field is not looked up by id. bind casts the root view to get it, so it is the root, not
   * a child of it.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final ListView offerList;

  @NonNull
  public final LinearLayout operatorAirtelLayout;

  @NonNull
  public final LinearLayout operatorBanglalinkLayout;

  @NonNull
  public final LinearLayout operatorGpLayout;

  @NonNull
  public final LinearLayout operatorRobiLayout;

  @NonNull
  public final LinearLayout operatorSkittoLayout;

  @NonNull
  public final LinearLayout operatorTeletalkLayout;

  /**
   * Stores the views as given and checks nothing. The non-null guarantee on every field comes from
   * bind, which rejects each null beforehand.
   */
  private ActivityDrivePackBinding(@NonNull LinearLayout rootView, @NonNull CardView BundleCard,
      @NonNull HorizontalScrollView HorizontalScrollView, @NonNull CardView InternetCard,
      @NonNull CardView MinuteCard, @NonNull TextView btnBundle, @NonNull TextView btnInternet,
      @NonNull TextView btnMinute, @NonNull ImageView iconAirtel,
      @NonNull ImageView iconBanglalink, @NonNull ImageView iconGP, @NonNull ImageView iconRobi,
      @NonNull ImageView iconSkitto, @NonNull ImageView iconTeletalk, @NonNull LinearLayout main,
      @NonNull ListView offerList, @NonNull LinearLayout operatorAirtelLayout,
      @NonNull LinearLayout operatorBanglalinkLayout, @NonNull LinearLayout operatorGpLayout,
      @NonNull LinearLayout operatorRobiLayout, @NonNull LinearLayout operatorSkittoLayout,
      @NonNull LinearLayout operatorTeletalkLayout) {
    this.rootView = rootView;
    this.BundleCard = BundleCard;
    this.HorizontalScrollView = HorizontalScrollView;
    this.InternetCard = InternetCard;
    this.MinuteCard = MinuteCard;
    this.btnBundle = btnBundle;
    this.btnInternet = btnInternet;
    this.btnMinute = btnMinute;
    this.iconAirtel = iconAirtel;
    this.iconBanglalink = iconBanglalink;
    this.iconGP = iconGP;
    this.iconRobi = iconRobi;
    this.iconSkitto = iconSkitto;
    this.iconTeletalk = iconTeletalk;
    this.main = main;
    this.offerList = offerList;
    this.operatorAirtelLayout = operatorAirtelLayout;
    this.operatorBanglalinkLayout = operatorBanglalinkLayout;
    this.operatorGpLayout = operatorGpLayout;
    this.operatorRobiLayout = operatorRobiLayout;
    this.operatorSkittoLayout = operatorSkittoLayout;
    this.operatorTeletalkLayout = operatorTeletalkLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout parameters from a container and stays
   * unattached.
   */
  @NonNull
  public static ActivityDrivePackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because parent.addView would
   * otherwise throw a NullPointerException.
   */
  @NonNull
  public static ActivityDrivePackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A given parent still supplies layout parameters,
    // and attaching separately below means bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_drive_pack, parent, false);
    // Attaching happens before bind. If bind then throws, the root has already been added to the
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDrivePackBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception naming its id.
    int id;
    // The label lets any failed lookup jump past the constructor call. id is declared outside the
    // block so that afterwards it still holds the id that failed.
    missingId: {
      // Lookups run in this order and stop at the first null. For example, if InternetCard and
      // offerList are both absent, the message names only InternetCard, whose lookup is third;
      // offerList's is fourteenth. A view of another class under an id throws ClassCastException
      // instead.
      id = R.id.BundleCard;
      CardView BundleCard = ViewBindings.findChildViewById(rootView, id);
      if (BundleCard == null) {
        break missingId;
      }

      id = R.id.HorizontalScrollView;
      HorizontalScrollView HorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (HorizontalScrollView == null) {
        break missingId;
      }

      id = R.id.InternetCard;
      CardView InternetCard = ViewBindings.findChildViewById(rootView, id);
      if (InternetCard == null) {
        break missingId;
      }

      id = R.id.MinuteCard;
      CardView MinuteCard = ViewBindings.findChildViewById(rootView, id);
      if (MinuteCard == null) {
        break missingId;
      }

      id = R.id.btnBundle;
      TextView btnBundle = ViewBindings.findChildViewById(rootView, id);
      if (btnBundle == null) {
        break missingId;
      }

      id = R.id.btnInternet;
      TextView btnInternet = ViewBindings.findChildViewById(rootView, id);
      if (btnInternet == null) {
        break missingId;
      }

      id = R.id.btnMinute;
      TextView btnMinute = ViewBindings.findChildViewById(rootView, id);
      if (btnMinute == null) {
        break missingId;
      }

      id = R.id.icon_airtel;
      ImageView iconAirtel = ViewBindings.findChildViewById(rootView, id);
      if (iconAirtel == null) {
        break missingId;
      }

      id = R.id.icon_banglalink;
      ImageView iconBanglalink = ViewBindings.findChildViewById(rootView, id);
      if (iconBanglalink == null) {
        break missingId;
      }

      id = R.id.icon_GP;
      ImageView iconGP = ViewBindings.findChildViewById(rootView, id);
      if (iconGP == null) {
        break missingId;
      }

      id = R.id.icon_Robi;
      ImageView iconRobi = ViewBindings.findChildViewById(rootView, id);
      if (iconRobi == null) {
        break missingId;
      }

      id = R.id.icon_skitto;
      ImageView iconSkitto = ViewBindings.findChildViewById(rootView, id);
      if (iconSkitto == null) {
        break missingId;
      }

      id = R.id.icon_teletalk;
      ImageView iconTeletalk = ViewBindings.findChildViewById(rootView, id);
      if (iconTeletalk == null) {
        break missingId;
      }

      // This runs only after thirteen lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException here, unless an earlier missing view has already been reported.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.offerList;
      ListView offerList = ViewBindings.findChildViewById(rootView, id);
      if (offerList == null) {
        break missingId;
      }

      id = R.id.operatorAirtelLayout;
      LinearLayout operatorAirtelLayout = ViewBindings.findChildViewById(rootView, id);
      if (operatorAirtelLayout == null) {
        break missingId;
      }

      id = R.id.operatorBanglalinkLayout;
      LinearLayout operatorBanglalinkLayout = ViewBindings.findChildViewById(rootView, id);
      if (operatorBanglalinkLayout == null) {
        break missingId;
      }

      id = R.id.operatorGpLayout;
      LinearLayout operatorGpLayout = ViewBindings.findChildViewById(rootView, id);
      if (operatorGpLayout == null) {
        break missingId;
      }

      id = R.id.operatorRobiLayout;
      LinearLayout operatorRobiLayout = ViewBindings.findChildViewById(rootView, id);
      if (operatorRobiLayout == null) {
        break missingId;
      }

      id = R.id.operatorSkittoLayout;
      LinearLayout operatorSkittoLayout = ViewBindings.findChildViewById(rootView, id);
      if (operatorSkittoLayout == null) {
        break missingId;
      }

      id = R.id.operatorTeletalkLayout;
      LinearLayout operatorTeletalkLayout = ViewBindings.findChildViewById(rootView, id);
      if (operatorTeletalkLayout == null) {
        break missingId;
      }

      // The root is passed twice, for rootView and for main, so both fields refer to one object.
      return new ActivityDrivePackBinding((LinearLayout) rootView, BundleCard, HorizontalScrollView,
          InternetCard, MinuteCard, btnBundle, btnInternet, btnMinute, iconAirtel, iconBanglalink,
          iconGP, iconRobi, iconSkitto, iconTeletalk, main, offerList, operatorAirtelLayout,
          operatorBanglalinkLayout, operatorGpLayout, operatorRobiLayout, operatorSkittoLayout,
          operatorTeletalkLayout);
    }
    // Reached only through a break. getResourceName gives the package:type/entry form, for example
    // "com.soltalix.mtopup:id/offerList".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers who want to handle a missing view must catch NullPointerException, the type thrown
    // here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
