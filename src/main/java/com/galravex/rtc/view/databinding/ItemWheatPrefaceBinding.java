/*
 * Binds one mic seat row from item_wheat_preface. inflate builds the view, and bind finds its six
 * children by id in a fixed order and returns a binding whose final fields let an adapter fill a
 * seat without repeated lookups. Lookups stop at the first id not found, and bind throws instead
 * of returning a partial binding.
 */
package com.galravex.rtc.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

import com.galravex.rtc.view.R;

/**
 * Binding of item_wheat_preface: one mic seat.
 */
public final class ItemWheatPrefaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivItemDown;

  @NonNull
  public final ImageView ivItemInfoBg;

  @NonNull
  public final ImageView ivItemInfoHead;

  @NonNull
  public final ImageView ivItemInfoIcon;

  @NonNull
  public final ImageView ivItemTaboo;

  @NonNull
  public final TextView tvItemInfoName;

  private ItemWheatPrefaceBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivItemDown,
      @NonNull ImageView ivItemInfoBg, @NonNull ImageView ivItemInfoHead, @NonNull ImageView
      ivItemInfoIcon, @NonNull ImageView ivItemTaboo, @NonNull TextView tvItemInfoName) {
    this.rootView = rootView;
    this.ivItemDown = ivItemDown;
    this.ivItemInfoBg = ivItemInfoBg;
    this.ivItemInfoHead = ivItemInfoHead;
    this.ivItemInfoIcon = ivItemInfoIcon;
    this.ivItemTaboo = ivItemTaboo;
    this.tvItemInfoName = tvItemInfoName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWheatPrefaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; with attachToParent true, parent must be
    // non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_wheat_preface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWheatPrefaceBinding bind(@NonNull View rootView) {
    int id;
    // The order matters only for errors: if both ivItemDown and ivItemTaboo were absent, the
    // report names ivItemDown, the first one checked.
    missingId: {
      id = R.id.ivItemDown;
      ImageView ivItemDown = (ImageView) rootView.findViewById(id);
      if (ivItemDown == null) {
        break missingId;
      }

      id = R.id.ivItemInfoBg;
      ImageView ivItemInfoBg = (ImageView) rootView.findViewById(id);
      if (ivItemInfoBg == null) {
        break missingId;
      }

      id = R.id.ivItemInfoHead;
      ImageView ivItemInfoHead = (ImageView) rootView.findViewById(id);
      if (ivItemInfoHead == null) {
        break missingId;
      }

      id = R.id.ivItemInfoIcon;
      ImageView ivItemInfoIcon = (ImageView) rootView.findViewById(id);
      if (ivItemInfoIcon == null) {
        break missingId;
      }

      id = R.id.ivItemTaboo;
      ImageView ivItemTaboo = (ImageView) rootView.findViewById(id);
      if (ivItemTaboo == null) {
        break missingId;
      }

      id = R.id.tvItemInfoName;
      TextView tvItemInfoName = (TextView) rootView.findViewById(id);
      if (tvItemInfoName == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root must be a ConstraintLayout for this
      // cast to work.
      return new ItemWheatPrefaceBinding((ConstraintLayout) rootView, ivItemDown, ivItemInfoBg,
          ivItemInfoHead, ivItemInfoIcon, ivItemTaboo, tvItemInfoName);
    }
    // id still holds the failed lookup, so getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the resource name, so the message names the exact view the layout
    // lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
