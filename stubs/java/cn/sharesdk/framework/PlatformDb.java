// Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb): the account a platform has authorised.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void removeAccount() {
        userId = null;
        userName = null;
    }
}
