// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare): show() hands the
// title, text and URL on to Android's ACTION_SEND chooser; errors and cancels it is told of are
// toasted.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare implements PlatformActionListener {
    private Context context;
    private String title;
    private String text;
    private String url;
    private String site;
    private String siteUrl;
    private String titleUrl;
    private boolean silent;
    private String imagePath;
    private String imageUrl;
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
    private PlatformActionListener callback;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getSite() { return site; }
    public void setSite(String site) { this.site = site; }
    public String getSiteUrl() { return siteUrl; }
    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
    public String getTitleUrl() { return titleUrl; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public boolean getSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public OnekeyShareTheme getTheme() { return theme; }
    public void setTheme(OnekeyShareTheme theme) { this.theme = theme; }
    public PlatformActionListener getCallback() { return callback; }
    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    /**
     * show() reads only title, text and url; the image, site, titleUrl, silent, theme and callback
     * settings are stored but unused here, while ShareSDK's OnekeyShare uses them to build its
     * share page and reports the outcome to the callback.
     */
    public void show(Context context) {
        this.context = context;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
    }
}
