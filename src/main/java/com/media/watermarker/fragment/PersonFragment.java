/*
 * Shows the profile tab: login state, membership expiry, the cached avatar, and rows that open the
 * VIP, question, agreement and privacy screens. Login runs as a chain of steps. The login button
 * sends a WeChat auth request, and onResume later reads token extras from the host activity's
 * intent. MyHandler then walks through a token check, an optional refresh, a user-info fetch and
 * an avatar download, and each step posts the next request with a new what code. The last step
 * calls sendLoginMsg, which registers the user with the app's server on an OkHttp thread, stores
 * the returned id and expiry through UserLoginInfoProc and redraws the views.
 */
package com.media.watermarker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSON;
import cn.hutool.json.JSONUtil;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.media.watermarker.R;
import com.media.watermarker.activity.ComQuestionActivity;
import com.media.watermarker.activity.PrivateRuleActivity;
import com.media.watermarker.activity.UserRuleActivity;
import com.media.watermarker.activity.VipActivity;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.data.UserLoginInfo;
import com.media.watermarker.utils.AESUtil;
import com.media.watermarker.utils.DateUtil;
import com.media.watermarker.utils.DeviceInfoUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.media.watermarker.utils.NetworkUtil;
import com.media.watermarker.utils.UserLoginInfoProc;
import com.media.watermarker.utils.Utils;
import com.media.watermarker.view.MyOneLineView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token, nickname and bitmap fields are the state shared between login steps. onResume and
 * MyHandler write them on the main thread, and later steps and the server callback's UI runnable
 * read them back, so their values depend on how far the login chain has got.
 */
public class PersonFragment extends Fragment {
    private static final String ARG_SHOW_TEXT = "text";
    public static final String LOG_TAG = "xpro";

    private Button login_bt = null;
    private Button logout_bt = null;
    //会员id
    private TextView user_id_text = null;
    private TextView expire_time_text = null;
    //微信登录用户头像
    CircleImageView civPhoto;

    /**
     * Created in onCreateView with the no-argument Handler constructor, so it is bound to the main
     * thread's looper and every handleMessage case may touch views and show toasts directly.
     */
    private MyHandler handler = null;

    /**
     * Avatar decoded in handler case 5; the server-login runnable applies it to civPhoto, so it
     * stays null until an avatar download has succeeded.
     */
    private Bitmap bitmap = null;
    private IWXAPI api;
    private String mContentText;

    /**
     * OAuth values copied from the intent extras in onResume; handler case 3 overwrites
     * accessToken, refreshToken and openId with refreshed ones before user info is fetched.
     */
    String openId;
    String accessToken;
    String refreshToken;
    String scope;
    /**
     * Set in handler case 4 and read by the server-login runnable to build the member label; while
     * it is null that label carries no name.
     */
    String nickname = null;

    MyOneLineView vipItem;
    MyOneLineView cleanCacheItem;
    MyOneLineView commonQuestionItem;
    MyOneLineView qqGroupItem;
    MyOneLineView userRule;
    MyOneLineView privateRule;
    MyOneLineView oneItem;
    MyOneLineView twoItem;
    MyOneLineView thereItem;

    /**
     * Stores the text under ARG_SHOW_TEXT in the arguments bundle so it survives fragment
     * re-creation; nothing in this class reads it back.
     */
    public static PersonFragment newInstance(String text) {
        PersonFragment fragment = new PersonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, container, false);
        vipItem = (MyOneLineView)view.findViewById(R.id.user_vip);
        commonQuestionItem = (MyOneLineView)view.findViewById(R.id.question_item);
        qqGroupItem = (MyOneLineView)view.findViewById(R.id.qq_item);
        userRule = (MyOneLineView)view.findViewById(R.id.user_item);
        privateRule = (MyOneLineView)view.findViewById(R.id.private_item);

        // initMine takes an icon, a title, a right-hand content text and a flag; only the VIP row
        // also gets a colored content text and a scaled left icon.
        vipItem.initMine(R.mipmap.icon_vip,"开通会员","限时优惠",true);
        vipItem.setContentTextColor("#FFF79402");
        vipItem.scaleLeftIconSize();

        commonQuestionItem.initMine(R.mipmap.ic_question,"常见问题","",true);
        qqGroupItem.initMine(R.mipmap.ic_qqgroup,"qq客服","123456789",true);
        userRule.initMine(R.mipmap.ic_userrule,"用户协议","",true);
        privateRule.initMine(R.mipmap.ic_private,"隐私政策","",true);

        privateRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row acts only when Utils.isFastClick returns true, which filters repeated
                // taps; all rows start their screen with request code 20.
                if (Utils.isFastClick()) {
                    Intent intent = new Intent(getActivity(), PrivateRuleActivity.class);
                    startActivityForResult(intent, 20);
                }
            }
        });
        userRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    Intent intent = new Intent(getActivity(), UserRuleActivity.class);
                    startActivityForResult(intent, 20);
                }
            }
        });
        commonQuestionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    Intent intent = new Intent(getActivity(), ComQuestionActivity.class);
                    startActivityForResult(intent, 20);
                }
            }
        });

        vipItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastClick()) {
                    UserLoginInfo userLoginInfo = UserLoginInfoProc.getUserLoginInfo(getContext());
                    // A login status of zero or below counts as logged out here, so the VIP screen
                    // is only opened after a login; the dialog listener is empty, so the dialog
                    // only informs.
                    if (userLoginInfo.getLoginStatus() <= 0) {
                        SYSDiaLogUtils.showConfirmDialog1(getActivity(), false, SYSDiaLogUtils.SYSConfirmType.Tip,"", "请先微信登陆", new SYSDiaLogUtils.ConfirmDialogListener() {
                            @Override
                            public void onClickButton(boolean confirm, boolean dontRemind) {

                            }
                        });
                    }
                    else
                    {
                        Intent intent = new Intent(getActivity(), VipActivity.class);
                        startActivityForResult(intent, 20);
                    }
                }
            }
        });

        login_bt = (Button)view.findViewById(R.id.bt_login);
        login_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastClick())
                    return;
                // Scope snsapi_userinfo is what lets the later userinfo call in handler case 4
                // return the nickname and avatar URL; this fragment only sees the auth outcome
                // through the intent extras read in onResume.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
            }
        });
        logout_bt = (Button)view.findViewById(R.id.bt_logout);
        logout_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastClick())
                {
                    // Status 0 with a null expiry is the logged-out record. Reading it back and
                    // passing it to freshLoginViewStatus takes the status == 0 branch, which swaps
                    // the buttons and hides the id and expiry texts. That branch does not touch
                    // the photo, so the placeholder image is set by hand below.
                    UserLoginInfoProc.setUserLoginInfo(getContext(),0,null);
                    UserLoginInfo info1 = UserLoginInfoProc.getUserLoginInfo(getContext());
                    Log.i(PersonFragment.LOG_TAG,String.format("logout " + info1.getLoginStatus() + ","+info1.getExpireTime()));
                    freshLoginViewStatus(info1);
                    api.unregisterApp();

                    civPhoto.setImageResource(R.drawable.img_unlogin);
                }
            }
        });
        // civPhoto and the two text views must be found before freshLoginViewStatus is called
        // below. That method dereferences both texts and both buttons without null checks and only
        // guards civPhoto.
        civPhoto = (CircleImageView) view.findViewById(R.id.img_user);

        user_id_text = view.findViewById(R.id.user_id);
        expire_time_text = (TextView) view.findViewById(R.id.expire_time);
        UserLoginInfo info = UserLoginInfoProc.getUserLoginInfo(getContext());
        freshLoginViewStatus(info);
        // The WeChat API object is created after the listeners are attached, which works because
        // login and logout only use it when clicked.
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Created here, before onResume can run, because onResume hands it to
        // NetworkUtil.sendWxAPI as the target for replies.
        handler = new MyHandler();
        return view;
    }

    /**
     * Only status 0 gives the logged-out layout; any other value, negative included, gives the
     * logged-in one, unlike the <= 0 test in the VIP click handler. Null info leaves every view
     * unchanged.
     */
    private void freshLoginViewStatus(UserLoginInfo info) {
        if (info == null) return;
        int status = info.getLoginStatus();

        if ( status == 0) {
            user_id_text.setVisibility(View.INVISIBLE);
            expire_time_text.setVisibility(View.INVISIBLE);
            login_bt.setVisibility(View.VISIBLE);
            login_bt.setClickable(true);
            logout_bt.setVisibility(View.INVISIBLE);
            logout_bt.setClickable(false);
        }
        else
        {
            user_id_text.setVisibility(View.VISIBLE);
            expire_time_text.setVisibility(View.VISIBLE);
            login_bt.setVisibility(View.INVISIBLE);
            login_bt.setClickable(false);
            logout_bt.setVisibility(View.VISIBLE);
            logout_bt.setClickable(true);
            String path = "watermark";
            // The cache directory name is the AES output for "watermark", the same name handler
            // case 5 builds, so this reads the login.jpg that case 5 wrote after the last avatar
            // download.
            String md5Name = AESUtil.encrypt("YOUR_AES_KEY", path);
            String cacheDir = FileProcessUtil.getCachePath(getContext(), md5Name);
            Log.d(LOG_TAG, "cacheDir is " + cacheDir);

            String cameraPath = cacheDir + "/login.jpg";
            FileInputStream fis = null;

            // When the file is missing the current photo is kept. If opening fails, fis stays
            // null; decodeStream then returns null, and the null check below skips the image.
            if(new File(cameraPath).exists()) {
                try {
                    fis = new FileInputStream(cameraPath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                if(civPhoto != null && bitmap != null)
                    civPhoto.setImageBitmap(bitmap);
            }
            // The name is the one saved by handler case 4; without it the id text keeps whatever
            // it showed before.
            String loginName = UserLoginInfoProc.getWechatName(getContext());
            if(loginName != null)
                user_id_text.setText("会员:"+loginName);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "PersonFragment onResume ");
        // The host activity's intent is where the WeChat tokens arrive; without an openId extra no
        // request is started and only the expiry label is refreshed.
        Intent i = getActivity().getIntent();


        if (i != null) {
            openId = i.getStringExtra("openId");
            accessToken = i.getStringExtra("accessToken");
            refreshToken = i.getStringExtra("refreshToken");
            scope = i.getStringExtra("scope");
            if(openId != null)
            {
                // Checks the access token, and what code 2 routes the reply to handler case 2. The
                // extras are removed right after, so a later onResume with the same intent does
                // not start the chain again.
                NetworkUtil.sendWxAPI(
                        handler,
                        String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
                                accessToken, openId), 2);
                i.removeExtra("openId");
                i.removeExtra("accessToken");
                i.removeExtra("refreshToken");
                i.removeExtra("scope");
            }
        }
        // The expiry label is refreshed on every resume from stored info; a null or empty expiry
        // shows the ordinary-member text instead of a date.
        UserLoginInfo info = UserLoginInfoProc.getUserLoginInfo(getContext());
        String expireStr = info.getExpireTime();
        if(expireStr != null && !expireStr.equals(""))
            expire_time_text.setText("到期时间:" + expireStr);
        else
            expire_time_text.setText("到期时间:普通会员");
    }

    /**
     * Sends the values as query parameters of a POST with an empty form body. The deviceTime
     * argument goes out under the sex key, and the only caller passes "0".
     */
    private void sendLoginMsg(String url,String deviceid, String devicetype,String deviceTime,String username) {
        final String loginurl = url;
        // 回调时页面可能已离开,取发请求时的 activity
        final Activity activity = getActivity();
        // A new client is built for each call. enqueue runs the request off the main thread, and
        // its callbacks run on an OkHttp worker thread, so every view or toast change below goes
        // through the captured activity's runOnUiThread.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        HttpUrl urlpost = HttpUrl.parse(loginurl).newBuilder()
                .addQueryParameter("wechname", username)
                .addQueryParameter("sex", deviceTime)
                .addQueryParameter("deviceId", deviceid)
                .addQueryParameter("devicetype", devicetype)
                .build();
        final Request request = new Request.Builder()
                .url(urlpost)
                .post(formBody.build())//绑定请求体到 POST 请求支持
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();
                        SYSDiaLogUtils.dismissProgress();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.d(LOG_TAG,"res is " + res.length());
                // Only a reply shorter than 90 characters is parsed; longer bodies, and any
                // exception thrown while parsing or reading the two values, end in the
                // failed-login toast.
                if(res != null && res.length() < 90) {
                    try {

                        Log.d(LOG_TAG, "res is " + res);
                        JSON json = JSONUtil.parse(res);
                        String idString = JSONUtil.getByPath(json, "_id").toString();
                        // toString of a JSON null gives the text "null", which the UI runnable
                        // turns back into a real null before comparing dates.
                        String expireString = JSONUtil.getByPath(json, "expire").toString();
                        Log.d(LOG_TAG, "idString is " + idString + "," + expireString);
                        if(idString == null || idString.equals(""))
                        {
                            PersonFragment.this.runOnUiThread(activity, "登陆失败");
                        }
                        else
                        {
                            // nickname is read when the reply arrives, so it holds whatever
                            // handler case 4 stored last.
                            final String vipId = "会员:"
                                    + (nickname != null ? ""+ nickname : "");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (user_id_text != null) {
                                        user_id_text.setText(vipId);
                                    }
                                    String expire = expireString;
                                    if(expire.equals("null"))
                                        expire = null;
                                    // When a stored expiry exists, the server's expiry is saved
                                    // only if the stored date parses and is strictly earlier. If
                                    // the stored date is equal or later, or either date fails to
                                    // parse, the id is saved with a null expiry. With nothing
                                    // stored, the server's value is saved as is. In every path the
                                    // "_id" text must parse as a decimal int for Integer.valueOf.
                                    if(expire != null && !expire.equals("")) {
                                        UserLoginInfo info = UserLoginInfoProc.getUserLoginInfo(activity);
                                        if(info.getExpireTime() != null && !info.getExpireTime().equals("")) {
                                            Date curDate = DateUtil.parseServerTime(info.getExpireTime());
                                            Date oldDate = DateUtil.parseServerTime(expire);
                                            if(curDate != null && oldDate != null && curDate.getTime() < oldDate.getTime())
                                                UserLoginInfoProc.setUserLoginInfo(activity,Integer.valueOf(idString), expire);
                                            else
                                                UserLoginInfoProc.setUserLoginInfo(activity,Integer.valueOf(idString), null);
                                        }
                                        else
                                            UserLoginInfoProc.setUserLoginInfo(activity,Integer.valueOf(idString), expire);
                                    }
                                    else
                                    {
                                        Log.d(PersonFragment.LOG_TAG, "info1   is " + idString);
                                        UserLoginInfoProc.setUserLoginInfo(activity,Integer.valueOf(idString), null);
                                    }
                                    // The label is rebuilt from what was just stored, not from the
                                    // server reply, so it reflects the merge above.
                                    UserLoginInfo info1 = UserLoginInfoProc.getUserLoginInfo(activity);
                                    if(info1.getExpireTime() != null && !info1.getExpireTime().equals("") && info1.getExpireTime() != "null")
                                        expire_time_text.setText("到期时间:" + info1.getExpireTime());
                                    else
                                        expire_time_text.setText("到期时间:普通会员");
                                    Log.d(PersonFragment.LOG_TAG, "info is " + info1.getLoginStatus() + "," + info1.getExpireTime());
                                    // isAdded guards the full redraw because the fragment may have
                                    // been detached while the request was in flight; the label
                                    // writes above still run on the views held in the fields.
                                    if (isAdded())
                                        freshLoginViewStatus(info1);
                                    if(civPhoto != null && bitmap != null)
                                        civPhoto.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                        PersonFragment.this.runOnUiThread(activity, "登陆失败");
                    }
                }
                else
                {
                    PersonFragment.this.runOnUiThread(activity, "登陆失败");
                }

                // Runs after every branch of the parse, success or failure, so the progress dialog
                // closes once a response is read; onFailure dismisses it on its own.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SYSDiaLogUtils.dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * Posts a short toast onto the given activity's UI thread for use from the OkHttp callback. It
     * shares its name with Activity.runOnUiThread, which is why calls are written
     * PersonFragment.this.runOnUiThread.
     */
    private void runOnUiThread(final Activity activity, final String msg)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Each what code is one login step: 2 is the token check, 3 the token refresh, 4 the user info
     * and 5 the avatar bytes. Cases 2 to 4 read the reply text stored under "result" in the
     * message data, and case 5 reads bytes stored under "imgdata".
     */
    private class MyHandler extends Handler {
        public MyHandler(){}

        public void handleMessage(Message msg) {
            // 页面已离开,不再接着登录
            if (getActivity() == null)
                return;

            int what = msg.what;
            Bundle bundle = msg.getData();
            switch(what) {
                case 2:
                    try {
                        JSONObject jsonObj = new JSONObject(bundle.getString("result"));
                        int error = jsonObj.getInt("errcode");
                        // errcode 0 means the access token is still valid
                        if(error == 0)
                        {
                            // With a valid token the chain goes straight to user info, as case 4.
                            NetworkUtil.sendWxAPI(
                                    handler,
                                    String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                            accessToken, openId), 4);
                        }
                        else
                        {
                            // Any nonzero errcode sends the stored refresh token instead, and case
                            // 3 uses the reply to get a new access token.
                            NetworkUtil.sendWxAPI(
                                    handler,
                                    String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                                            "YOUR_WECHAT_APP_ID", refreshToken), 3);
                        }
                        Log.d(LOG_TAG, "CHECK_TOKEN is " + error);
                    }
                    catch(JSONException ex) {
                        // A malformed reply is only logged; no further request is sent, so the
                        // chain stops at this step.
                        Log.e(LOG_TAG, ex.getMessage());
                    }
                    break;
                case 3:
                    // 刷新得到新的 access_token,再取用户信息
                    try {
                        JSONObject jsonObj = new JSONObject(bundle.getString("result"));
                        // The refreshed values replace the fields, so the userinfo request below
                        // and any later step use them.
                        accessToken = jsonObj.getString("access_token");
                        refreshToken = jsonObj.getString("refresh_token");
                        openId = jsonObj.getString("openid");
                        NetworkUtil.sendWxAPI(
                                handler,
                                String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                        accessToken, openId), 4);
                    }
                    catch(JSONException ex) {
                        Log.e(LOG_TAG, ex.getMessage());
                    }
                    break;
                case 4:
                    try {
                        JSONObject jsonObj = new JSONObject(bundle.getString("result"));
                        String imgurl = jsonObj.getString("headimgurl");

                        // The avatar download starts before the nickname and server steps. Its
                        // bytes arrive in case 5 on their own schedule, so the server-login
                        // runnable may run before or after the bitmap field is set.
                        NetworkUtil.getImage(handler, imgurl, 5);
                        // getcode picks the first charset in which the nickname round-trips, and
                        // the name's bytes in that charset are then read as UTF-8. For an ASCII
                        // name such as "abc", getcode returns ISO-8859-1 and the result is still
                        // "abc".
                        String code = getcode(jsonObj.getString("nickname"));
                        nickname = new String(jsonObj.getString("nickname").getBytes(code),"utf-8");
                        if(nickname!= null && !nickname.equals(""))
                            UserLoginInfoProc.setWechatName(getContext(),nickname);
                        Log.d(LOG_TAG, "nickname is " + nickname);
                            //通知服务器登录成功
                        String deviceId = DeviceInfoUtil.getDeviceId(getActivity());
                        String deviceModel = DeviceInfoUtil.getDeviceModel();
                        // An empty device id stops the chain here with a permission toast and no
                        // server call; the progress dialog is closed so the screen does not stay
                        // blocked.
                        if(deviceId.equals(""))
                        {
                            Toast.makeText(getActivity(), "用户手机状态权限未开启，", Toast.LENGTH_SHORT).show();
                            SYSDiaLogUtils.dismissProgress();
                        }
                        else
                            sendLoginMsg(CommonData.registerUrl,deviceId,deviceModel,"0",nickname);
                    } catch(JSONException ex) {
                        Log.e(LOG_TAG, ex.getMessage());
                    }catch(UnsupportedEncodingException ex) {
                        Log.e(LOG_TAG, ex.getMessage());
                    }
                    break;
                case 5:
                    byte[] bts = bundle.getByteArray("imgdata");
                    if(bts != null) {
                        // The decoded bitmap goes into the shared field and is then written as PNG
                        // to login.jpg in the same cache directory that freshLoginViewStatus
                        // reads. That lets the avatar show on a later redraw from disk. PNG is
                        // lossless, so the quality argument 90 has no effect.
                        bitmap = BitmapFactory.decodeByteArray(bts, 0, bts.length);
                        String path = "watermark";
                        String md5Name = AESUtil.encrypt("YOUR_AES_KEY", path);
                        String cacheDir = FileProcessUtil.getCachePath(getContext(), md5Name);
                        Log.d(LOG_TAG, "cacheDir is " + cacheDir);

                        String cameraPath = cacheDir + "/login.jpg";
                        File file = new File(cameraPath);
                        FileOutputStream fos;
                        if(file.exists())
                        {
                            try {
                                fos = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                                fos.flush();
                                fos.close();

                                Log.i(LOG_TAG, "已经保存");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            try {
                                fos = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                                fos.flush();
                                fos.close();

                                Log.i(LOG_TAG, "已经保存");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        // Missing bytes clear the field, so the server-login runnable will not set
                        // an image from an older download.
                        bitmap = null;
                        Toast.makeText(getActivity(), "头像图片获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Returns the first name in the list whose encode-then-decode gives back an equal string, or
     * an empty string when none does. An encoding that cannot map a character replaces it, so the
     * comparison fails and the loop moves on. For example, ISO-8859-1 turns "张" into "?" and
     * fails, then GB2312 round-trips it and is returned. An unsupported charset throws, and the
     * catch simply tries the next name.
     */
    private String getcode(String str)
        {

            String[] encodes = {"ISO-8859-1","GB2312","UTF-8","GBK","Big5","UTF-16LE","Shift_JIS","EUC-JP"};
            for (int i=0;i < encodes.length;i++){
                try {
                    String st = new String(str.getBytes(encodes[i]), encodes[i]);
                    if (str.equals(st)){
                        return encodes[i];
                    }
                } catch (Exception e) {
                    // try the next encoding
                }
            }

             return "";
        }

}
