/*
 * Binds the seat list container from view_wheat_preface: bind fetches the empty placeholder view
 * and the RecyclerView by id, so callers can toggle the placeholder and set the list's adapter
 * through the binding. A layout without either id makes bind throw with that id's resource name.
 */
package com.galravex.rtc.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import com.galravex.rtc.view.R;

/**
 * Binding of view_wheat_preface: the seat / member list and its empty view.
 */
public final class ViewWheatPrefaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View emptyGroupView;

  @NonNull
  public final RecyclerView voicePositionList;

  private ViewWheatPrefaceBinding(@NonNull ConstraintLayout rootView, @NonNull View emptyGroupView,
      @NonNull RecyclerView voicePositionList) {
    this.rootView = rootView;
    this.emptyGroupView = emptyGroupView;
    this.voicePositionList = voicePositionList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWheatPrefaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_wheat_preface, parent, false);
    // Attaching needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWheatPrefaceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.emptyGroupView;
      // Typed as a plain View, so any widget kind may serve as the empty placeholder.
      View emptyGroupView = (View) rootView.findViewById(id);
      if (emptyGroupView == null) {
        break missingId;
      }

      id = R.id.voicePositionList;
      // Checked after emptyGroupView, so when both are absent only emptyGroupView is named.
      RecyclerView voicePositionList = (RecyclerView) rootView.findViewById(id);
      if (voicePositionList == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout or this cast throws.
      return new ViewWheatPrefaceBinding((ConstraintLayout) rootView, emptyGroupView,
          voicePositionList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
