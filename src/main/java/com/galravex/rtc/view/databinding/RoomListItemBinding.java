/*
 * Binds the room_list_item layout to typed fields: the room name text, a speaking indicator and
 * several image views. Inflation goes through the three-argument inflate, which always ends in
 * bind, and bind can also be called directly on a view that is already inflated. bind looks up
 * each required child by id in a fixed order and returns the binding only when all of them are
 * found.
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

public final class RoomListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same ConstraintLayout object as rootView, since bind passes the root for both
   * constructor arguments.
   */
  @NonNull
  public final ConstraintLayout frameLayoutTeam;

  @NonNull
  public final ImageView personVest;

  @NonNull
  public final ImageView roomImgBox;

  @NonNull
  public final ImageView roomImgGuild;

  @NonNull
  public final ImageView roomImgHorn;

  @NonNull
  public final ImageView roomImgReceiver;

  @NonNull
  public final TextView roomTextName;

  @NonNull
  public final ImageView speakingIv;

  private RoomListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout frameLayoutTeam, @NonNull ImageView personVest,
      @NonNull ImageView roomImgBox, @NonNull ImageView roomImgGuild,
      @NonNull ImageView roomImgHorn, @NonNull ImageView roomImgReceiver,
      @NonNull TextView roomTextName, @NonNull ImageView speakingIv) {
    this.rootView = rootView;
    this.frameLayoutTeam = frameLayoutTeam;
    this.personVest = personVest;
    this.roomImgBox = roomImgBox;
    this.roomImgGuild = roomImgGuild;
    this.roomImgHorn = roomImgHorn;
    this.roomImgReceiver = roomImgReceiver;
    this.roomTextName = roomTextName;
    this.speakingIv = speakingIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoomListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoomListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to get matching layout params; attaching is done by hand below, so
    // attachToParent true needs a non-null parent or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.room_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoomListItemBinding bind(@NonNull View rootView) {
    int id;
    // The label lets the first failed lookup jump past the return to the error code, and id always
    // holds the id of the lookup in progress, so the message names the missing view. Example: if
    // room_img_guild is absent, the break fires right after id was set to R.id.room_img_guild, and
    // the exception text ends with that view's resource name.
    missingId: {
      // The root view itself is the team layout
      ConstraintLayout frameLayoutTeam = (ConstraintLayout) rootView;

      // By this point the root has already been cast, so a root that is not a ConstraintLayout has
      // thrown ClassCastException before any child lookup runs.
      id = R.id.personVest;
      ImageView personVest = (ImageView) rootView.findViewById(id);
      if (personVest == null) {
        break missingId;
      }

      id = R.id.room_img_box;
      ImageView roomImgBox = (ImageView) rootView.findViewById(id);
      if (roomImgBox == null) {
        break missingId;
      }

      id = R.id.room_img_guild;
      ImageView roomImgGuild = (ImageView) rootView.findViewById(id);
      if (roomImgGuild == null) {
        break missingId;
      }

      id = R.id.room_img_horn;
      ImageView roomImgHorn = (ImageView) rootView.findViewById(id);
      if (roomImgHorn == null) {
        break missingId;
      }

      id = R.id.room_img_receiver;
      ImageView roomImgReceiver = (ImageView) rootView.findViewById(id);
      if (roomImgReceiver == null) {
        break missingId;
      }

      id = R.id.room_text_name;
      TextView roomTextName = (TextView) rootView.findViewById(id);
      if (roomTextName == null) {
        break missingId;
      }

      id = R.id.speakingIv;
      ImageView speakingIv = (ImageView) rootView.findViewById(id);
      if (speakingIv == null) {
        break missingId;
      }

      return new RoomListItemBinding((ConstraintLayout) rootView, frameLayoutTeam, personVest,
          roomImgBox, roomImgGuild, roomImgHorn, roomImgReceiver, roomTextName, speakingIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
