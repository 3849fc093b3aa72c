/*
 * Binds the activity_others_payment layout's views, including two EditText inputs and two
 * ImageView controls, to typed fields under a ConstraintLayout root. inflate passes the inflated
 * root to bind, which resolves twelve child ids in a fixed order and casts the root for main
 * between the etTrxID and tvAmount lookups. The first absent id ends binding with a
 * NullPointerException naming that id, so a returned binding has no null fields.
 */
package com.soltalix.mtopup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltalix.mtopup.R;

public final class ActivityOthersPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a child LinearLayout found by the MainLayout id. It is a different view from main,
   * which is the ConstraintLayout root.
   */
  @NonNull
  public final LinearLayout MainLayout;

  @NonNull
  public final TextView PaymentInstruction;

  @NonNull
  public final TextView PaymentMethodHeading;

  @NonNull
  public final ImageView PaymentMethodIcon;

  /**
   * The two copy controls are bound as ImageView, not as buttons, so any click handling sits on
   * ImageView.
   */
  @NonNull
  public final ImageView btnCopyAmount;

  @NonNull
  public final ImageView btnCopyNumber;

  @NonNull
  public final TextView btnVerify;

  /**
   * etSenderNumber and etTrxID are the only EditText fields. The other text fields are bound as
   * plain TextView.
   */
  @NonNull
  public final EditText etSenderNumber;

  @NonNull
  public final EditText etTrxID;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvPaymentAmount;

  @NonNull
  public final TextView tvPaymentNumber;

  /**
   * Receives the twelve looked-up views plus the root twice, as rootView and as main. No checks
   * are made here.
   */
  private ActivityOthersPaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout MainLayout, @NonNull TextView PaymentInstruction,
      @NonNull TextView PaymentMethodHeading, @NonNull ImageView PaymentMethodIcon,
      @NonNull ImageView btnCopyAmount, @NonNull ImageView btnCopyNumber,
      @NonNull TextView btnVerify, @NonNull EditText etSenderNumber, @NonNull EditText etTrxID,
      @NonNull ConstraintLayout main, @NonNull TextView tvAmount,
      @NonNull TextView tvPaymentAmount, @NonNull TextView tvPaymentNumber) {
    this.rootView = rootView;
    this.MainLayout = MainLayout;
    this.PaymentInstruction = PaymentInstruction;
    this.PaymentMethodHeading = PaymentMethodHeading;
    this.PaymentMethodIcon = PaymentMethodIcon;
    this.btnCopyAmount = btnCopyAmount;
    this.btnCopyNumber = btnCopyNumber;
    this.btnVerify = btnVerify;
    this.etSenderNumber = etSenderNumber;
    this.etTrxID = etTrxID;
    this.main = main;
    this.tvAmount = tvAmount;
    this.tvPaymentAmount = tvPaymentAmount;
    this.tvPaymentNumber = tvPaymentNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOthersPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOthersPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root for bind. Attaching then happens at addView,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_others_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOthersPaymentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      // The order here decides which id is reported. If MainLayout and tvPaymentNumber are both
      // absent, the message names MainLayout, the first lookup, not tvPaymentNumber, the twelfth.
      id = R.id.MainLayout;
      LinearLayout MainLayout = ViewBindings.findChildViewById(rootView, id);
      if (MainLayout == null) {
        break missingId;
      }

      id = R.id.PaymentInstruction;
      TextView PaymentInstruction = ViewBindings.findChildViewById(rootView, id);
      if (PaymentInstruction == null) {
        break missingId;
      }

      id = R.id.PaymentMethodHeading;
      TextView PaymentMethodHeading = ViewBindings.findChildViewById(rootView, id);
      if (PaymentMethodHeading == null) {
        break missingId;
      }

      id = R.id.PaymentMethodIcon;
      ImageView PaymentMethodIcon = ViewBindings.findChildViewById(rootView, id);
      if (PaymentMethodIcon == null) {
        break missingId;
      }

      id = R.id.btnCopyAmount;
      ImageView btnCopyAmount = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyAmount == null) {
        break missingId;
      }

      id = R.id.btnCopyNumber;
      ImageView btnCopyNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyNumber == null) {
        break missingId;
      }

      id = R.id.btnVerify;
      TextView btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.etSenderNumber;
      EditText etSenderNumber = ViewBindings.findChildViewById(rootView, id);
      if (etSenderNumber == null) {
        break missingId;
      }

      id = R.id.etTrxID;
      EditText etTrxID = ViewBindings.findChildViewById(rootView, id);
      if (etTrxID == null) {
        break missingId;
      }

      // The root is cast after nine lookups succeed. A root that is not a ConstraintLayout throws
      // ClassCastException here, but only if no earlier view was missing.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvPaymentAmount;
      TextView tvPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentAmount == null) {
        break missingId;
      }

      id = R.id.tvPaymentNumber;
      TextView tvPaymentNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentNumber == null) {
        break missingId;
      }

      // Reached only when every lookup found its view, so all fields of the new binding are
      // non-null.
      return new ActivityOthersPaymentBinding((ConstraintLayout) rootView, MainLayout,
          PaymentInstruction, PaymentMethodHeading, PaymentMethodIcon, btnCopyAmount, btnCopyNumber,
          btnVerify, etSenderNumber, etTrxID, main, tvAmount, tvPaymentAmount, tvPaymentNumber);
    }
    // Reached only through a break. The name has the package:type/entry form, for example
    // "com.soltalix.mtopup:id/etTrxID".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers must catch NullPointerException to handle a layout that lacks one of these ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
