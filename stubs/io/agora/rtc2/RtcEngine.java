// Stand-in for the voice engine SDK's io.agora.rtc2.RtcEngine (the served SDK holds Android native libraries only).
// Keeps the state a real engine keeps: accounts and their uids, who is in which channel, the mute, speaker and
// volume settings. No audio is carried: the host side tells who speaks with reportSpeakers / joinRemote.
package io.agora.rtc2;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RtcEngine {
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_NOT_READY = -3;

    // The "network": accounts get a uid once and keep it; channel name -> uids in it.
    private static final Map<String, Integer> UIDS = new HashMap<>();
    private static final Map<Integer, String> ACCOUNTS = new HashMap<>();
    private static final Map<String, Set<Integer>> CHANNELS = new HashMap<>();
    private static RtcEngine sInstance;

    private IRtcEngineEventHandler handler;
    private String channel;
    private int localUid;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localMuted;
    private boolean allRemoteMuted;
    private final Set<Integer> mutedRemotes = new HashSet<>();
    private boolean speakerphone;
    private int playbackVolume = 100;
    private boolean audioEnabled = true;

    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mContext == null || config.mAppId == null) {
            throw new IllegalArgumentException("context and app id are required");
        }
        if (sInstance == null) {
            sInstance = new RtcEngine();
        }
        sInstance.handler = config.mEventHandler;
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.leaveChannel();
            sInstance.handler = null;
            sInstance = null;
        }
    }

    private static int uidOf(String account) {
        Integer uid = UIDS.get(account);
        if (uid == null) {
            uid = UIDS.size() + 1000;
            UIDS.put(account, uid);
            ACCOUNTS.put(uid, account);
        }
        return uid;
    }

    public void addHandler(IRtcEngineEventHandler h) {
        handler = h;
    }

    public void removeHandler(IRtcEngineEventHandler h) {
        if (handler == h) {
            handler = null;
        }
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    /**
     * Joins (leaving a channel it is in first); the handler's onJoinChannelSuccess comes after this returns, posted to
     * the main looper, as when an engine joins over the network.
     */
    public int joinChannelWithUserAccount(String token, String channelId, String userAccount, ChannelMediaOptions options) {
        IRtcEngineEventHandler h;
        int uid;
        synchronized (RtcEngine.class) {
            if (channelId == null || channelId.isEmpty() || userAccount == null || userAccount.isEmpty()) {
                return ERR_INVALID_ARGUMENT;
            }
            leaveChannel();
            localUid = uidOf(userAccount);
            channel = channelId;
            CHANNELS.computeIfAbsent(channelId, k -> new HashSet<>()).add(localUid);
            h = handler;
            uid = localUid;
        }
        if (h != null) {
            new Handler(Looper.getMainLooper()).post(() -> h.onJoinChannelSuccess(channelId, uid, 0));
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (channel != null) {
                CHANNELS.get(channel).remove(localUid);
                channel = null;
                localUid = 0;
            }
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localMuted = muted;
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) mutedRemotes.add(uid); else mutedRemotes.remove(uid);
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) return ERR_INVALID_ARGUMENT;
        playbackVolume = volume;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int getUserInfoByUid(int uid, UserInfo userInfo) {
        synchronized (RtcEngine.class) {
            String account = ACCOUNTS.get(uid);
            if (account == null || userInfo == null) return ERR_INVALID_ARGUMENT;
            userInfo.uid = uid;
            userInfo.userAccount = account;
            return 0;
        }
    }

    public int getUserInfoByUserAccount(String userAccount, UserInfo userInfo) {
        synchronized (RtcEngine.class) {
            Integer uid = UIDS.get(userAccount);
            if (uid == null || userInfo == null) return ERR_INVALID_ARGUMENT;
            userInfo.uid = uid;
            userInfo.userAccount = userAccount;
            return 0;
        }
    }

    /** Host side: another user joins a channel over the network; returns the uid the account has. */
    public static int joinRemote(String channelId, String userAccount) {
        synchronized (RtcEngine.class) {
            int uid = uidOf(userAccount);
            CHANNELS.computeIfAbsent(channelId, k -> new HashSet<>()).add(uid);
            return uid;
        }
    }

    /**
     * Host side: these uids are speaking now. The engine's handler gets onAudioVolumeIndication with those
     * it can hear: users in its channel, minus itself when muted, minus remote streams it muted or plays at volume 0;
     * itself as uid 0.
     * Returns the number of speakers reported, or ERR_NOT_READY when no engine is in a channel.
     */
    public static int reportSpeakers(int... uids) {
        IRtcEngineEventHandler h;
        IRtcEngineEventHandler.AudioVolumeInfo[] speakers;
        synchronized (RtcEngine.class) {
            RtcEngine e = sInstance;
            if (e == null || e.channel == null || !e.audioEnabled) return ERR_NOT_READY;
            Set<Integer> members = CHANNELS.get(e.channel);
            java.util.List<IRtcEngineEventHandler.AudioVolumeInfo> heard = new java.util.ArrayList<>();
            for (int uid : uids) {
                boolean local = uid == e.localUid;
                if (!members.contains(uid) || (local && e.localMuted)
                        || (!local && (e.allRemoteMuted || e.playbackVolume == 0 || e.mutedRemotes.contains(uid)))) continue;
                IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                info.uid = local ? 0 : uid;
                info.volume = 200;
                heard.add(info);
            }
            speakers = heard.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]);
            h = e.handler;
        }
        if (h != null) {
            h.onAudioVolumeIndication(speakers, speakers.length == 0 ? 0 : 200);
        }
        return speakers.length;
    }
}
