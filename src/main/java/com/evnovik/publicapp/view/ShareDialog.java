/*
 * Bottom-sheet dialog that lets the user share one item to five social targets through the Umeng
 * share SDK. The caller fills in the content with setShareText, which applies defaults and cleans
 * and shortens the text. A tap on a target icon then runs share, which builds music or web media
 * from the stored fields, picks the platform and starts the share. A tap on any listened view
 * dismisses the dialog. The outcome arrives later in umShareListener, which posts a ShareLinkBean
 * on the default EventBus: true for success, false for error or cancel.
 */
package com.evnovik.publicapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnovik.publicapp.R;
import com.evnovik.publicapp.bean.ShareLinkBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import org.greenrobot.eventbus.EventBus;

public class ShareDialog extends Dialog {
    private final String TAG = "ShareDialog";

    /**
     * Internal codes passed from the click handler to share. Only their distinctness matters,
     * because share maps each one to a SHARE_MEDIA value.
     */
    private final int TYPE_QQ = 100, // QQ好友类型
            TYPE_QZONE = 101, // QQ空间类型
            TYPE_WEIXIN = 102, // 微信类型
            TYPE_FRIENDS = 103, // 朋友圈类型
            TYPE_SINA = 104; // 新浪微博

    ImageView imgShareQQ, imgShareQZone, imgShareWXFriend, imgShareWeibo, imgShareFriends;

    TextView cancle;

    private Context mContext;

    /**
     * Share inputs stored by setShareText and read by share. shareType selects the media kind: "1"
     * for music, "2" or "6" for web.
     */
    String strUrl, strTitle, strContent, strImg, shareType, targetUrl;
    private RelativeLayout share_dialog_rl;

    /**
     * The context must be an Activity, because share casts it to one for ShareAction. It is also
     * used for resources, toasts and thumbnail images.
     */
    public ShareDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        mContext = context;

        // The window is set up before setContentView: bottom gravity, full width, content height,
        // and zero decor padding so the panel spans the screen edge to edge.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        setContentView(R.layout.dialog_share);
        // Views must be looked up before listeners are attached; otherwise the view fields are
        // still null.
        initViews();
        initListeners();
    }

    private void initListeners() {
        // The root layout shares the listener. Its id falls to the default branch, so a tap
        // outside the icons just closes the dialog.
        share_dialog_rl.setOnClickListener(clickListener);
        imgShareFriends.setOnClickListener(clickListener);
        imgShareWXFriend.setOnClickListener(clickListener);
        imgShareWeibo.setOnClickListener(clickListener);
        imgShareQQ.setOnClickListener(clickListener);
        imgShareQZone.setOnClickListener(clickListener);
        cancle.setOnClickListener(clickListener);
    }

    private void initViews() {
        share_dialog_rl = findViewById(R.id.share_dialog_rl);
        imgShareFriends = findViewById(R.id.share_friends);
        imgShareWXFriend = findViewById(R.id.share_wxfriend);
        imgShareWeibo = findViewById(R.id.share_weibo);
        imgShareQQ = findViewById(R.id.share_qq);
        imgShareQZone = findViewById(R.id.share_qqZone);
        cancle = findViewById(R.id.share_cancle);
    }

    /**
     * Must be called before any target is tapped, because share dereferences shareType and throws
     * on null. An empty title or empty content is replaced by a fixed default.
     */
    public void setShareText(String shareType, String strTitle, String strContent, String strImg, String strUrl,
            String targetUrl) {
        this.strTitle = strTitle;
        this.strContent = strContent;
        this.strUrl = strUrl;
        this.strImg = strImg;
        this.shareType = shareType;
        this.targetUrl = targetUrl;
        if (TextUtils.isEmpty(this.strTitle)) {
            this.strTitle = "听戏";
        }
        if (TextUtils.isEmpty(this.strContent)) {
            this.strContent = "听戏变的如此简单";
        }

        // Strips literal HTML non-breaking-space entities. This can leave the content empty, which
        // is why the later steps still check for emptiness.
        if (!TextUtils.isEmpty(this.strContent) && this.strContent.contains("&nbsp;")) {
            this.strContent = this.strContent.replace("&nbsp;", "");
        }

        // Keeps only the text before the first "分隔h5" marker. If the content is nothing but the
        // marker, split drops the trailing empty strings and returns an empty array. strs[0] then
        // throws, and the catch leaves the content unchanged.
        try {
            if (!TextUtils.isEmpty(this.strContent) && this.strContent.contains("分隔h5")) {
                String[] strs = this.strContent.split("分隔h5");
                this.strContent = strs[0];
            }
        } catch (Exception e) {
        }
        // Caps the content at 100 characters of the trimmed text plus an ellipsis; for example,
        // 150 characters become 103. Content of 100 characters or fewer is kept untrimmed.
        if (!TextUtils.isEmpty(this.strContent) && this.strContent.trim().length() > 100) {
            this.strContent = this.strContent.trim().substring(0, 100) + "...";
        }

        Log.e("setShareText", "url===" + this.strUrl);
        Log.e("setShareText", "strTitle===" + this.strTitle);
        Log.e("setShareText", "strContent===" + this.strContent);
        Log.e("setShareText", "strImg===" + this.strImg);
        Log.e("setShareText", "targetUrl===" + this.targetUrl);

    }

    /**
     * Maps each icon id to its internal type and calls share. The dismiss that follows the switch
     * closes the dialog on every click, while the share result is reported asynchronously to
     * umShareListener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.share_friends:
                    share(TYPE_FRIENDS);
                    break;
                case R.id.share_wxfriend:
                    share(TYPE_WEIXIN);
                    break;
                case R.id.share_weibo:
                    share(TYPE_SINA);
                    break;
                case R.id.share_qq:
                    share(TYPE_QQ);
                    break;
                case R.id.share_qqZone:
                    share(TYPE_QZONE);
                    break;
                case R.id.share_cancle:
                    dismiss();
                    break;
                default:
                    break;
            }
            dismiss();
        }
    };

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e(TAG, platform + "分享成功啦");
            // Turns the platform name into a localized channel label for the success toast. An
            // unmatched platform yields an empty label, so the toast shows only the success text.
            String channelName = "";
            if (platform.toString().equals("WEIXIN_CIRCLE")) {
                channelName = mContext.getResources().getString(R.string.wx_friends);
            }
            if (platform.toString().equals("WEIXIN")) {
                channelName = mContext.getResources().getString(R.string.wx_friend);
            }
            if (platform.toString().equals("SINA")) {
                channelName = mContext.getResources().getString(R.string.xina_weibo);
            }
            if (platform.toString().equals("QQ")) {
                channelName = mContext.getResources().getString(R.string.qq_friend);
            }
            if (platform.toString().equals("QZONE")) {
                channelName = mContext.getResources().getString(R.string.qq_zone);
            }
            Toast.makeText(mContext, channelName + mContext.getResources().getString(R.string.share_success),
                    Toast.LENGTH_SHORT).show();

            // Subscribers learn of the outcome only through this event; true marks success.
            EventBus.getDefault().post(new ShareLinkBean(true));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e(TAG, platform + "分享失败啦");
            String channelName = "";
            if (platform.toString().equals("WEIXIN_CIRCLE")) {
                channelName = mContext.getResources().getString(R.string.wx_friends);
            }
            if (platform.toString().equals("WEIXIN")) {
                channelName = mContext.getResources().getString(R.string.wx_friend);
            }
            if (platform.toString().equals("SINA")) {
                channelName = mContext.getResources().getString(R.string.xina_weibo);
            }
            if (platform.toString().equals("QQ")) {
                channelName = mContext.getResources().getString(R.string.qq_friend);
            }
            if (platform.toString().equals("QZONE")) {
                channelName = mContext.getResources().getString(R.string.qq_zone);
            }

            // String.valueOf renders a null message as the text null instead of throwing.
            Toast.makeText(mContext, "分享失败的结果信息..." + String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            Log.e("分享失败", "分享失败的结果信息..." + String.valueOf(t.getMessage()));
            EventBus.getDefault().post(new ShareLinkBean(false));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e(TAG, platform + "分享取消了");
            if (platform.toString().equals("WEIXIN_CIRCLE")) {
                mContext.getResources().getString(R.string.wx_friends);
            }
            if (platform.toString().equals("WEIXIN")) {
                mContext.getResources().getString(R.string.wx_friend);
            }
            if (platform.toString().equals("SINA")) {
                mContext.getResources().getString(R.string.xina_weibo);
            }
            if (platform.toString().equals("QQ")) {
                mContext.getResources().getString(R.string.qq_friend);
            }
            if (platform.toString().equals("QZONE")) {
                mContext.getResources().getString(R.string.qq_zone);
            }

            // Cancellation posts the same false event as an error, so subscribers cannot tell the
            // two apart.
            EventBus.getDefault().post(new ShareLinkBean(false));
        }
    };

    /**
     * Builds media from the fields stored by setShareText and launches the share for the given
     * internal type.
     */
    private void share(int type) {
        UMusic music = null;
        UMWeb web = null;
        // For WeChat Moments, the content is appended to the title after a newline, and the result
        // is written back into strTitle.
        if (type == TYPE_FRIENDS) {
            strTitle = strTitle + "\n" + strContent;
        }
        // Type "1" builds music and "2" or "6" builds web; an empty image falls back to a fixed
        // icon URL. Any other shareType leaves both null, and the final share passes the null web
        // media.
        if (shareType.equals("1")) {
            Log.e(TAG, "strUrlstrUrlstrUrl===" + strUrl);
            music = new UMusic(strUrl);
            music.setTitle(strTitle);
            if (TextUtils.isEmpty(strImg)) {
                music.setThumb(new UMImage(mContext,
                        "http://i.gtimg.cn/open/app_icon/04/94/05/85/1104940585_100_m.png"));
            } else {
                music.setThumb(new UMImage(mContext, strImg));
            }
            music.setDescription(strContent);
            // Only the music media gets targetUrl; the web media carries strUrl alone.
            music.setmTargetUrl(targetUrl);
        } else if (shareType.equals("2") || shareType.equals("6")) {
            web = new UMWeb(strUrl);
            web.setTitle(strTitle);
            if (TextUtils.isEmpty(strImg)) {
                web.setThumb(new UMImage(mContext,
                        "http://i.gtimg.cn/open/app_icon/04/94/05/85/1104940585_100_m.png"));
            } else {
                web.setThumb(new UMImage(mContext, strImg));
            }
            web.setDescription(strContent);
        }

        // The cast throws ClassCastException if the dialog was built with a non-Activity context.
        ShareAction shareAction = new ShareAction((Activity) mContext);

        // Maps the internal type to the SDK platform. An unknown type leaves no platform set.
        if (type == TYPE_QQ) {
            shareAction.setPlatform(SHARE_MEDIA.QQ);
        } else if (type == TYPE_QZONE) {
            shareAction.setPlatform(SHARE_MEDIA.QZONE);
        } else if (type == TYPE_WEIXIN) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        } else if (type == TYPE_FRIENDS) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (type == TYPE_SINA) {
            shareAction.setPlatform(SHARE_MEDIA.SINA);
        }

        // Every platform gets the same listener and text; only the media object differs.
        if (shareType.equals("1")) {
            shareAction.setCallback(umShareListener).withText(strContent).withMedia(music).share();
        } else {
            shareAction.setCallback(umShareListener).withText(strContent).withMedia(web).share();
        }

    }
}
