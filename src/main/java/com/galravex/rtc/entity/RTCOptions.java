/*
 * Mutable bean of the options passed to RTCRoomManager.init: the player's GameInfo, the entry
 * path, the float entrance form, the box-room fields and optional platform and chat-SDK EMOptions
 * values.
 */
package com.galravex.rtc.entity;

import com.hyphenate.chat.EMOptions;

/**
 * 语音房初始化参数, given to RTCRoomManager.init.
 * enterType: 0 从游戏进入, 1 从盒子进入 (RTCRoomCons.ENTER_TYPE_*). The box fields are used when enterType is 1.
 * entranceForm: true shows the global float window, false only the float content view.
 * isShowGift: shows the gift bag icons; set from the gift-bag answer after init.
 */
public class RTCOptions {
    /**
     * Null until set; the example host builds it inline when creating the options.
     */
    private GameInfo gameInfo;
    /**
     * Starts at 0, so an unset entry path means entering from the game.
     */
    private int enterType;
    private boolean entranceForm;
    /**
     * Boxed yet initialised to 0, so these getters give 0 rather than null unless null is set.
     */
    private Integer boxUserId = 0;
    private Integer boxRoomId = 0;
    private boolean boxIsHomeowner;
    private boolean boxIsRelation;
    private boolean boxOpenMic;
    private boolean boxRoomType;
    private boolean isShowGift;
    /**
     * platform and emOptions start null, as nothing here fills them.
     */
    private String platform;
    private EMOptions emOptions;

    public GameInfo getGameInfo() { return gameInfo; }
    public void setGameInfo(GameInfo gameInfo) { this.gameInfo = gameInfo; }
    public int getEnterType() { return enterType; }
    public void setEnterType(int enterType) { this.enterType = enterType; }
    public boolean getEntranceForm() { return entranceForm; }
    public void setEntranceForm(boolean entranceForm) { this.entranceForm = entranceForm; }
    public Integer getBoxUserId() { return boxUserId; }
    public void setBoxUserId(Integer boxUserId) { this.boxUserId = boxUserId; }
    public Integer getBoxRoomId() { return boxRoomId; }
    public void setBoxRoomId(Integer boxRoomId) { this.boxRoomId = boxRoomId; }
    public boolean getBoxIsHomeowner() { return boxIsHomeowner; }
    public void setBoxIsHomeowner(boolean boxIsHomeowner) { this.boxIsHomeowner = boxIsHomeowner; }
    public boolean getBoxIsRelation() { return boxIsRelation; }
    public void setBoxIsRelation(boolean boxIsRelation) { this.boxIsRelation = boxIsRelation; }
    public boolean getBoxOpenMic() { return boxOpenMic; }
    public void setBoxOpenMic(boolean boxOpenMic) { this.boxOpenMic = boxOpenMic; }
    public boolean getBoxRoomType() { return boxRoomType; }
    public void setBoxRoomType(boolean boxRoomType) { this.boxRoomType = boxRoomType; }
    /**
     * Named in JavaBean boolean style, so Kotlin sees the property isShowGift, whereas the
     * get-prefixed booleans appear as entranceForm, boxOpenMic and so on, as in the example host's
     * entranceForm = true.
     */
    public boolean isShowGift() { return isShowGift; }
    public void setShowGift(boolean showGift) { this.isShowGift = showGift; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public EMOptions getEmOptions() { return emOptions; }
    public void setEmOptions(EMOptions emOptions) { this.emOptions = emOptions; }
}
