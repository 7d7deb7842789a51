/*
 * Binds one team member row. inflate creates item_team_room_members and passes the root to bind,
 * which looks up six child views by id and keeps them as final fields next to the root. Callers
 * such as a RecyclerView adapter read these fields directly instead of calling findViewById on
 * each bind. Any absent id fails at once with the resource name rather than leaving a null field.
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
 * Binding of item_team_room_members: one team member row.
 */
public final class ItemTeamRoomMembersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView box996RoomMemberIv;

  @NonNull
  public final ImageView memberMicIv;

  @NonNull
  public final ImageView memberReceiverIv;

  @NonNull
  public final TextView nickNameTv;

  @NonNull
  public final ImageView speakingIv;

  @NonNull
  public final ImageView teamLeaderIv;

  private ItemTeamRoomMembersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView box996RoomMemberIv, @NonNull ImageView memberMicIv,
      @NonNull ImageView memberReceiverIv, @NonNull TextView nickNameTv,
      @NonNull ImageView speakingIv, @NonNull ImageView teamLeaderIv) {
    this.rootView = rootView;
    this.box996RoomMemberIv = box996RoomMemberIv;
    this.memberMicIv = memberMicIv;
    this.memberReceiverIv = memberReceiverIv;
    this.nickNameTv = nickNameTv;
    this.speakingIv = speakingIv;
    this.teamLeaderIv = teamLeaderIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeamRoomMembersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the row gets the parent's layout params without being
    // added; attaching is done by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_team_room_members, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamRoomMembersBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each failed lookup breaks out with id still holding the id that was not
    // found, so the error below can name it.
    missingId: {
      id = R.id.box996RoomMemberIv;
      ImageView box996RoomMemberIv = (ImageView) rootView.findViewById(id);
      if (box996RoomMemberIv == null) {
        break missingId;
      }

      id = R.id.memberMicIv;
      ImageView memberMicIv = (ImageView) rootView.findViewById(id);
      if (memberMicIv == null) {
        break missingId;
      }

      id = R.id.memberReceiverIv;
      ImageView memberReceiverIv = (ImageView) rootView.findViewById(id);
      if (memberReceiverIv == null) {
        break missingId;
      }

      id = R.id.nickNameTv;
      TextView nickNameTv = (TextView) rootView.findViewById(id);
      if (nickNameTv == null) {
        break missingId;
      }

      id = R.id.speakingIv;
      ImageView speakingIv = (ImageView) rootView.findViewById(id);
      if (speakingIv == null) {
        break missingId;
      }

      id = R.id.teamLeaderIv;
      ImageView teamLeaderIv = (ImageView) rootView.findViewById(id);
      if (teamLeaderIv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which throws ClassCastException if the layout's root
      // is another type.
      return new ItemTeamRoomMembersBinding((ConstraintLayout) rootView, box996RoomMemberIv,
          memberMicIv, memberReceiverIv, nickNameTv, speakingIv, teamLeaderIv);
    }
    // For example, a row without teamLeaderIv ends here after the five earlier lookups succeed,
    // and the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
