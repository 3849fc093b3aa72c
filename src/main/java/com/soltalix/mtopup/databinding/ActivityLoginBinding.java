/*
 * Binds the activity_login layout's views, one EditText among them, to typed fields under a
 * ConstraintLayout root. inflate passes the inflated root to bind, which resolves seven child ids
 * in order and casts the root for main partway through. A null lookup stops binding with a
 * NullPointerException naming the id, so every field of a returned binding is set.
 */
package com.soltalix.mtopup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltalix.mtopup.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnLogin;

  /**
   * This is the only EditText in this binding. The other text fields, including btnLogin, are
   * bound as plain TextView.
   */
  @NonNull
  public final EditText etPin;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView tvForgotPin;

  @NonNull
  public final TextView tvMobileLabel;

  @NonNull
  public final TextView tvMobileNumber;

  @NonNull
  public final TextView tvPinLabel;

  /**
   * Receives views already checked by bind. rootView and main arrive as the same object.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnLogin,
      @NonNull EditText etPin, @NonNull ImageView logo, @NonNull ConstraintLayout main,
      @NonNull TextView tvForgotPin, @NonNull TextView tvMobileLabel,
      @NonNull TextView tvMobileNumber, @NonNull TextView tvPinLabel) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.etPin = etPin;
    this.logo = logo;
    this.main = main;
    this.tvForgotPin = tvForgotPin;
    this.tvMobileLabel = tvMobileLabel;
    this.tvMobileNumber = tvMobileNumber;
    this.tvPinLabel = tvPinLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here returns the inflated root itself for bind. A true attachToParent with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      // btn_login is checked first, so it is the id reported when the whole set of children is
      // missing.
      id = R.id.btn_login;
      TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.et_pin;
      EditText etPin = ViewBindings.findChildViewById(rootView, id);
      if (etPin == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The root cast happens after three lookups. A non-ConstraintLayout root is therefore only
      // caught if btn_login, et_pin and logo were all found.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tv_forgot_pin;
      TextView tvForgotPin = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPin == null) {
        break missingId;
      }

      id = R.id.tv_mobile_label;
      TextView tvMobileLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileLabel == null) {
        break missingId;
      }

      id = R.id.tv_mobile_number;
      TextView tvMobileNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileNumber == null) {
        break missingId;
      }

      id = R.id.tv_pin_label;
      TextView tvPinLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPinLabel == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views. The root is cast again for the
      // rootView field.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnLogin, etPin, logo, main,
          tvForgotPin, tvMobileLabel, tvMobileNumber, tvPinLabel);
    }
    // getResourceName returns the package:type/entry form, such as
    // "com.soltalix.mtopup:id/et_pin".
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown type is NullPointerException, so a handler for layout mismatches must catch that
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
