/*
 * Holds one channel's code and name as a plain mutable pair with no checks. Both are null until
 * set, and equality is by reference because equals is not overridden.
 */
package cn.com.qj.bff.common.bean;

/**
 * 缓存的渠道记录
 */
public class DisChannel {

    private String channelCode;
    private String channelName;

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
