/*
 * Binds the view_gm_chat_msg layout, a ConstraintLayout root holding a top title bar, a back
 * TextView and the RecyclerView for chat messages, to typed fields. Both inflate overloads go
 * through the three-argument one, which inflates without attaching and then hands the root to
 * bind.
 */
package com.galravex.rtc.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galravex.rtc.view.R;

public final class ViewGmChatMsgBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTopTitle;

  @NonNull
  public final TextView ivChatBack;

  @NonNull
  public final RecyclerView rvChatMsg;

  private ViewGmChatMsgBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTopTitle, @NonNull TextView ivChatBack,
      @NonNull RecyclerView rvChatMsg) {
    this.rootView = rootView;
    this.clTopTitle = clTopTitle;
    this.ivChatBack = ivChatBack;
    this.rvChatMsg = rvChatMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGmChatMsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGmChatMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when attachToParent is true; the view is added to parent only after
    // inflation, which requires parent to be non-null in that case.
    View root = inflater.inflate(R.layout.view_gm_chat_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGmChatMsgBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clTopTitle;
      ConstraintLayout clTopTitle = (ConstraintLayout) rootView.findViewById(id);
      if (clTopTitle == null) {
        break missingId;
      }

      id = R.id.iv_chat_back;
      TextView ivChatBack = (TextView) rootView.findViewById(id);
      if (ivChatBack == null) {
        break missingId;
      }

      id = R.id.rv_chat_msg;
      RecyclerView rvChatMsg = (RecyclerView) rootView.findViewById(id);
      if (rvChatMsg == null) {
        break missingId;
      }

      return new ViewGmChatMsgBinding((ConstraintLayout) rootView, clTopTitle, ivChatBack,
          rvChatMsg);
    }
    // Reached only through break missingId; id then holds the first id whose lookup returned null,
    // and getResourceName turns it into the package:type/name form used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
