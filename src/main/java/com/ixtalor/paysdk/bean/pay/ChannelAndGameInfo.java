/*
 * Supplies the channel and game identifiers that XTPayModel stamps onto orders. The singleton's
 * constructor reads them once from FileUtil. Each getter except getVersion falls back to SdkDomain
 * when its stored value is empty, and stores the fallback in the field. haveReadGameInfo reports
 * whether game id, game name, channel id and channel name are all non-empty after those fallbacks.
 */
package com.ixtalor.paysdk.bean.pay;

import android.text.TextUtils;

import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.utils.FileUtil;

/*渠道与游戏信息*/
public class ChannelAndGameInfo {
    private  static final String TAG ="ChannelAndGameInfo";
    private String channelId;//推广号id
    private String channelName;
    private String gameId;
    private String gameName;

    private String version;
    private String gameAppId;


    private static ChannelAndGameInfo instance;

    public static ChannelAndGameInfo getInstance() {
        if (null == instance) {
            instance = new ChannelAndGameInfo();
        }
        return instance;
    }


    /**
     * The constructor is private, so the FileUtil values are read exactly once, on the first
     * getInstance call.
     */
    private ChannelAndGameInfo() {

        FileUtil fileUtil = new FileUtil();
        channelId = fileUtil.getPromoteId();
        channelName = fileUtil.getPromoteAccount();

        gameId = fileUtil.getGameId();
        gameName = fileUtil.getGameName();
        version  = fileUtil.getVersion();


    }

    /**
     * If FileUtil gave an empty id, the SdkDomain promote id is stored here and returned on later
     * calls without asking again. If SdkDomain is also empty, the lookup repeats on the next call.
     */
    public String getChannelId() {
        if (TextUtils.isEmpty(channelId))
            channelId = SdkDomain.getInstance().getPromoteId();
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        if (TextUtils.isEmpty(channelName))
            channelName = SdkDomain.getInstance().getPromote_account();
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getGameId() {

        if (TextUtils.isEmpty(gameId))
            gameId = SdkDomain.getInstance().getGame_id();
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        if (TextUtils.isEmpty(gameName))
        gameName =SdkDomain.getInstance().getGame_name();
        return gameName;
    }

    /**
     * Unlike the other getters, version has no SdkDomain fallback, so it keeps whatever FileUtil
     * returned.
     */
    public String getVersion() {
        return version;
    }


    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * The check goes through the getters, so calling it also fills empty fields from SdkDomain.
     * Example: a file game id of "" with SdkDomain game id "12" makes the id check pass.
     */
    public boolean haveReadGameInfo() {
        if (TextUtils.isEmpty(getGameId()) ||
                TextUtils.isEmpty(getGameName()) ||
                TextUtils.isEmpty(getChannelId()) ||
                TextUtils.isEmpty(getChannelName())
        )
            return false;
        else
            return true;

    }

    @Override
    public String toString() {
        // The output is built from the getters, so it can trigger the same fallbacks. It omits
        // version.
        return "ChannelAndGameInfo{" +
                "channelId='" + getChannelId() + '\'' +
                ", channelName='" + getChannelName() + '\'' +
                ", gameId='" + getGameId() + '\'' +
                ", gameName='" + getGameName() + '\'' +
                '}';
    }
}
