/*
 * Binds the activity_history layout's views to typed fields. inflate feeds the inflated root to
 * bind, and bind looks up four children by id before casting the root for main. The first absent
 * id ends binding with a NullPointerException naming it, so a returned binding has no null fields.
 */
package com.soltalix.mtopup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltalix.mtopup.R;

public final class ActivityHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView AddMoneyHistory;

  @NonNull
  public final ListView HistoryListview;

  @NonNull
  public final TextView PayBillHistory;

  @NonNull
  public final TextView RechargeHistory;

  @NonNull
  public final LinearLayout main;

  private ActivityHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView AddMoneyHistory, @NonNull ListView HistoryListview,
      @NonNull TextView PayBillHistory, @NonNull TextView RechargeHistory,
      @NonNull LinearLayout main) {
    this.rootView = rootView;
    this.AddMoneyHistory = AddMoneyHistory;
    this.HistoryListview = HistoryListview;
    this.PayBillHistory = PayBillHistory;
    this.RechargeHistory = RechargeHistory;
    this.main = main;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the result as the layout root rather than the parent. Attachment is then
    // done explicitly, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      // Lookups run in this order, so if both AddMoneyHistory and RechargeHistory are missing,
      // only AddMoneyHistory, the first, is reported.
      id = R.id.AddMoneyHistory;
      TextView AddMoneyHistory = ViewBindings.findChildViewById(rootView, id);
      if (AddMoneyHistory == null) {
        break missingId;
      }

      id = R.id.HistoryListview;
      ListView HistoryListview = ViewBindings.findChildViewById(rootView, id);
      if (HistoryListview == null) {
        break missingId;
      }

      id = R.id.PayBillHistory;
      TextView PayBillHistory = ViewBindings.findChildViewById(rootView, id);
      if (PayBillHistory == null) {
        break missingId;
      }

      id = R.id.RechargeHistory;
      TextView RechargeHistory = ViewBindings.findChildViewById(rootView, id);
      if (RechargeHistory == null) {
        break missingId;
      }

      // Taken by cast after all four lookups succeed. A root that is not a LinearLayout fails here
      // with ClassCastException.
      LinearLayout main = (LinearLayout) rootView;

      return new ActivityHistoryBinding((LinearLayout) rootView, AddMoneyHistory, HistoryListview,
          PayBillHistory, RechargeHistory, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined to the full resource name of the id that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
