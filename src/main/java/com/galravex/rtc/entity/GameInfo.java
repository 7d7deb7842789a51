/*
 * Plain Java bean for the player's game, server, guild and team identity, one private field per
 * getter and setter pair; the int and long fields start at 0 and the strings at null until set.
 */
package com.galravex.rtc.entity;

/**
 * 游戏内用户信息, set by the host in RTCOptions.
 * roleId: 0 会长, 1 副会长, 2 成员; userId is filled with the IM id after init.
 */
public class GameInfo {
    private int userId;
    /**
     * Starts at 0, the 会长 value listed above, so an unset role reads as guild chair.
     */
    private int roleId;
    /**
     * The team role, kept apart from the guild roleId.
     */
    private int teamRoleId;
    private String teamId;
    private String guildId;
    private String guildName;
    /**
     * Stays 0 when unset; the example run passes it to createRoom as it is.
     */
    private long guildCreateTime;
    private String guildNumber;
    private int gameId;
    private String gameName;
    private String gameServer;
    /**
     * The numeric server id, kept apart from the gameServer label; the example host sets 1 and
     * "S1".
     */
    private int serverId;
    private String uniqueId;
    /**
     * The example host sets originUserId and account to the same value.
     */
    private String originUserId;
    private String userName;
    private String headImg;
    private String account;

    /**
     * userId is an int, so until it is filled it reads 0.
     */
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
    public int getTeamRoleId() { return teamRoleId; }
    public void setTeamRoleId(int teamRoleId) { this.teamRoleId = teamRoleId; }
    public String getTeamId() { return teamId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public String getGuildId() { return guildId; }
    public void setGuildId(String guildId) { this.guildId = guildId; }
    public String getGuildName() { return guildName; }
    public void setGuildName(String guildName) { this.guildName = guildName; }
    public long getGuildCreateTime() { return guildCreateTime; }
    public void setGuildCreateTime(long guildCreateTime) { this.guildCreateTime = guildCreateTime; }
    public String getGuildNumber() { return guildNumber; }
    public void setGuildNumber(String guildNumber) { this.guildNumber = guildNumber; }
    public int getGameId() { return gameId; }
    public void setGameId(int gameId) { this.gameId = gameId; }
    public String getGameName() { return gameName; }
    public void setGameName(String gameName) { this.gameName = gameName; }
    public String getGameServer() { return gameServer; }
    public void setGameServer(String gameServer) { this.gameServer = gameServer; }
    public int getServerId() { return serverId; }
    public void setServerId(int serverId) { this.serverId = serverId; }
    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
    public String getOriginUserId() { return originUserId; }
    public void setOriginUserId(String originUserId) { this.originUserId = originUserId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
}
