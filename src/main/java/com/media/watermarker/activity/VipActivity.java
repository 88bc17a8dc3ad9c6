/*
 * Sells a membership period: the screen loads prices and a server time, the user picks a period,
 * the backend issues an order, and Alipay's PayTask takes the payment before a new expiry date is
 * saved locally. onCreate starts getProPriceList, whose callback fills the three prices and
 * time_now and only then sets canBuy. The pay button reads canBuy, login status and the stored
 * expiry compared with time_now, sets days_pay and the price, then calls sendGenTransNoMsg. That
 * callback runs PayTask on a worker thread and posts the result to mHandler, which saves the new
 * expiry on status "9000". canBuy, time_now, the prices and days_pay are written from network
 * threads and read on the UI thread.
 */
package com.media.watermarker.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSON;
import cn.hutool.json.JSONUtil;

import com.alipay.sdk.app.PayTask;
import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.media.watermarker.R;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.data.UserLoginInfo;
import com.media.watermarker.utils.DateUtil;
import com.media.watermarker.utils.PayResult;
import com.media.watermarker.utils.UserLoginInfoProc;
import com.media.watermarker.utils.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VipActivity extends AppCompatActivity {
    //支付宝相关 START
    // 商户PID
    public static final String PID = "YOUR_ALIPAY_PID";
    public static final String LOG_TAG = "xpro";
    /**
     * Value of Message.what that the payment thread sets and mHandler switches on; it is the only
     * case mHandler handles.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    public static final String APPID = "YOUR_ALIPAY_APPID";
    //支付宝相关 END
    private RelativeLayout rlback = null;
    private Button mPayButton = null;
    /**
     * Stays false until a price response has been fully parsed, so the pay button refuses every
     * order until server prices and time_now are in place; a failed or rejected response leaves it
     * false.
     */
    private boolean canBuy = false;
    /**
     * Chosen by the three period cards and read by the pay button: 0 gives days_pay 369 with
     * prc1Int, 1 gives 99 with prc2Int, 2 gives 33 with prc3Int. It starts at 0, so the year
     * option is used until another card is tapped.
     */
    private int selectedBuyTimeType = 0;//0:一年,1:三个月,2:一个月
    private RelativeLayout oneYearRl = null;
    private RelativeLayout threeMonRl = null;
    private RelativeLayout oneMonRl = null;
    /**
     * Starting prices that the server values replace; because canBuy only turns true after all
     * three are replaced, these defaults never reach an order request.
     */
    private int prc1Int=59, prc2Int=30, prc3Int=15;
    private TextView prc1Text = null;
    private TextView prc2Text = null;
    private TextView prc3Text = null;
    /**
     * Shown only while the year option is selected; the other two cards hide it.
     */
    private RelativeLayout oneToone_rl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //获取从后台获取金额
        new Thread(new Runnable() {
            @Override
            public void run() {
                VipActivity.this.getProPriceList(CommonData.getPriceUrl);
            }
        }).start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        oneToone_rl = findViewById(R.id.one2one_rl);
        rlback = findViewById(R.id.vip_back_rl);
        rlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipActivity.this.finish();
            }
        });
        mPayButton = (Button)findViewById(R.id.alipay_bt);
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when Utils.isFastClick() is false, so no order starts unless that
                // check passes.
                if (!Utils.isFastClick()){
                    return;
                }

                //不能购买
                if (!VipActivity.this.canBuy) {
                    Toast.makeText(VipActivity.this, "无法开通，请退出重试!", Toast.LENGTH_SHORT).show();
                } else {
                    UserLoginInfo info = UserLoginInfoProc.getUserLoginInfo(VipActivity.this);
                    // For example, with the three-month card selected, days_pay becomes 99 and prc
                    // becomes prc2Int, 30 unless the server sent a different pr2.
                    int prc = 0;
                    if (VipActivity.this.selectedBuyTimeType == 0) {//一年
                        VipActivity.this.days_pay = 369;
                        prc = prc1Int;
                    } else if (VipActivity.this.selectedBuyTimeType == 1) {//三个月
                        VipActivity.this.days_pay = 99;
                        prc = prc2Int;
                    } else if (VipActivity.this.selectedBuyTimeType == 2) {//一个月
                        VipActivity.this.days_pay = 33;
                        prc = prc3Int;
                    } else {
                        Toast.makeText(VipActivity.this, "无法开通，请退出重试!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d(LOG_TAG, "info is " + info.getLoginStatus() + "," + info.getExpireTime());
                    if (info != null) {
                        //未登录
                        if (info.getLoginStatus() <= 0) {
                            //弹消息，先登录
                            Toast.makeText(VipActivity.this, "请先登录，再开通", Toast.LENGTH_SHORT).show();
                        } else {//已登录
                            // A non-empty expiry means an earlier purchase and is checked against
                            // the server time; an empty expiry means no purchase and goes straight
                            // to ordering; a null expiry matches neither branch and nothing
                            // happens.
                            if (info.getExpireTime() != null && !info.getExpireTime().equals("")) {
                                //已购买过：会员未过期则提示，已过期则重新购买
                                Log.d(LOG_TAG, "info is " + VipActivity.this.time_now + "," + info.getExpireTime());
                                if (info.getExpireTime() != null && VipActivity.this.time_now != null) {
                                    //比较两个时间
                                    Date dexpireTime = DateUtil.parseServerTime(info.getExpireTime());
                                    Date dTimeNow = DateUtil.parseServerTime(VipActivity.this.time_now);
                                    // An expiry later than time_now only shows a toast; an earlier
                                    // one starts a new order. Equal times, or either string
                                    // failing to parse, match neither branch, so no message and no
                                    // order.
                                    if (dexpireTime != null && dTimeNow != null && dexpireTime.getTime() > dTimeNow.getTime()) {
                                        Toast.makeText(VipActivity.this, "已是会员身份，请放心使用!", Toast.LENGTH_SHORT).show();
                                    } else if (dexpireTime != null && dTimeNow != null && dexpireTime.getTime() < dTimeNow.getTime()) {
                                        //转圈圈
                                        SYSDiaLogUtils.showProgressDialog(VipActivity.this, SYSDiaLogUtils.SYSDiaLogType.IosType, "解析中...", false, false, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                Log.d(LOG_TAG, "onCancel ");
                                            }
                                        });
                                        //发送请求处理
                                        VipActivity.this.sendGenTransNoMsg(CommonData.genTransNoUrl, String.valueOf(info.getLoginStatus()),String.valueOf(VipActivity.this.days_pay),String.valueOf(prc));
                                    }
                                }
                            } else if (info.getExpireTime() != null && info.getExpireTime().equals("")) {
                                //转圈圈
                                SYSDiaLogUtils.showProgressDialog(VipActivity.this, SYSDiaLogUtils.SYSDiaLogType.IosType, "解析中...", false, false, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Log.d(LOG_TAG, "onCancel ");
                                    }
                                });
                                //未购买,请求并支付
                                Log.d(LOG_TAG, "info  未购买 is " + VipActivity.this.time_now + "," + info.getExpireTime());
                                VipActivity.this.sendGenTransNoMsg(CommonData.genTransNoUrl, String.valueOf(info.getLoginStatus()),String.valueOf(VipActivity.this.days_pay),String.valueOf(prc));
                            }
                        }
                    }
                }
            }
        });
        oneYearRl = findViewById(R.id.oneyear_rl);
        threeMonRl = findViewById(R.id.threemonth_rl);
        oneMonRl = findViewById(R.id.onemonth_rl);
        oneYearRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the year card checks isFastClick; the other two cards switch selection on
                // every tap.
                if (!Utils.isFastClick()){
                    return;
                }
                // Exactly one card gets the selected background, so the highlight always matches
                // selectedBuyTimeType.
                oneYearRl.setBackgroundResource(R.drawable.shape_corner_selected);
                threeMonRl.setBackgroundResource(R.drawable.shape_corner_unselected);
                oneMonRl.setBackgroundResource(R.drawable.shape_corner_unselected);
                VipActivity.this.selectedBuyTimeType = 0;
                oneToone_rl.setVisibility(View.VISIBLE);
            }
        });
        threeMonRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneYearRl.setBackgroundResource(R.drawable.shape_corner_unselected);
                threeMonRl.setBackgroundResource(R.drawable.shape_corner_selected);
                oneMonRl.setBackgroundResource(R.drawable.shape_corner_unselected);
                VipActivity.this.selectedBuyTimeType = 1;
                oneToone_rl.setVisibility(View.INVISIBLE);
            }
        });
        oneMonRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneYearRl.setBackgroundResource(R.drawable.shape_corner_unselected);
                threeMonRl.setBackgroundResource(R.drawable.shape_corner_unselected);
                oneMonRl.setBackgroundResource(R.drawable.shape_corner_selected);
                VipActivity.this.selectedBuyTimeType = 2;
                oneToone_rl.setVisibility(View.INVISIBLE);
            }
        });
        prc1Text = findViewById(R.id.oneyear_amount);
        prc2Text = findViewById(R.id.threemonth_amount);
        prc3Text = findViewById(R.id.onemonth_amount);
    }

    /**
     * 请求获取产品价格列表
     */
    private void getProPriceList(String requestUrl) {
        // Posts an empty form body; the server answers with pr1, pr2, pr3 and time_now in a JSON
        // object.
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        FormBody fbody = builder.build();
        Request tokenrequest = new Request.Builder()
                .url(requestUrl)
                .post(fbody)
                .build();
        Call call = client.newCall(tokenrequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves canBuy false, so the pay button keeps showing the retry
                // toast.
                VipActivity.this.canBuy = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response != null) {
                        String res = response.body().string();
                        Log.d(VipActivity.LOG_TAG, "res is " + res+","+res.length());
                        // Only bodies shorter than 100 characters are parsed; a longer body is
                        // ignored and canBuy stays false.
                        if (res != null && res.length() < 100){
                            JSON json = JSONUtil.parse(res);
                            // Any exception in reading or parsing these keys lands in the catch
                            // below, which leaves canBuy unchanged.
                            final String pr1Str = JSONUtil.getByPath(json, "pr1").toString();
                            final String pr2Str = JSONUtil.getByPath(json, "pr2").toString();
                            final String pr3Str = JSONUtil.getByPath(json, "pr3").toString();
                            // time_now is stored before the check below, so it keeps the new value
                            // even when the check fails.
                            VipActivity.this.time_now = JSONUtil.getByPath(json, "time_now").toString();
                            if (pr1Str != null && pr2Str != null && pr3Str != null && VipActivity.this.time_now != null && !VipActivity.this.time_now.equals("")) {
                                // Integer.valueOf throws on a non-integer string; if pr1 is "59"
                                // and pr2 is "x", prc1Int is updated, prc2Int is not, the
                                // exception is caught and canBuy stays false.
                                VipActivity.this.prc1Int = Integer.valueOf(pr1Str);
                                VipActivity.this.prc2Int = Integer.valueOf(pr2Str);
                                VipActivity.this.prc3Int = Integer.valueOf(pr3Str);
                                //设置成功
                                VipActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (VipActivity.this.prc1Text != null) {
                                            VipActivity.this.prc1Text.setText("¥"+pr1Str);
                                        }
                                        if (VipActivity.this.prc2Text != null) {
                                            VipActivity.this.prc2Text.setText("¥"+pr2Str);
                                        }
                                        if (VipActivity.this.prc3Text != null) {
                                            VipActivity.this.prc3Text.setText("¥"+pr3Str);
                                        }
                                        // canBuy turns true last, on the UI thread, after the
                                        // three prices are shown.
                                        VipActivity.this.canBuy = true;
                                    }
                                });
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //购买天数
    private int days_pay = 33;
    /**
     * Server time string from the price response; it is the reference for the expiry check and the
     * base date for the new expiry.
     */
    private String time_now = null;

    private void sendGenTransNoMsg(String baseRequestUrl, String user_id, String days_pay, String prc) {
        final OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // The order parameters travel in the query string while the form body stays empty; user_id
        // 5, days 99 and price 30 give "?user_id=5&days_pay=99&amount=30".
        String requestUrlStr = baseRequestUrl + "?" + "user_id=" + user_id + "&days_pay=" + days_pay + "&amount=" + prc;
        FormBody fbody = builder.build();
        Request tokenrequest = new Request.Builder()
                .url(requestUrlStr)
                .post(fbody)
                .build();
        Call call = client.newCall(tokenrequest);
        Log.d(VipActivity.LOG_TAG, "sendGenTransNoMsg registerUrlStr is " + requestUrlStr);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(VipActivity.LOG_TAG, "sendGenTransNoMsg e is " + e);
                SYSDiaLogUtils.dismissProgress();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The progress dialog is dismissed before anything else, so it closes even
                    // when parsing below throws.
                    SYSDiaLogUtils.dismissProgress();
                    if (response != null) {
                        String res = response.body().string();
                        if (res != null) {
                            JSON json = JSONUtil.parse(res);
                            final String code = JSONUtil.getByPath(json, "code").toString();
                            final String order_info = JSONUtil.getByPath(json, "order_info").toString();
                            final String out_trade_no = JSONUtil.getByPath(json, "out_trade_no").toString();
                            //获取了订单号,order_infos
                            Log.d(VipActivity.LOG_TAG, "sendGenTransNoMsg code is " + code+","+order_info+","+out_trade_no);
                            // Payment starts only when code is "1" and both order_info and
                            // out_trade_no are present; out_trade_no is only logged, and
                            // order_info is what PayTask receives.
                            if (code != null && code.equals("1") && order_info != null && out_trade_no != null) {
                                //支付宝支付
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(VipActivity.this);
                                        // payV2 returns only after the payment flow ends; the
                                        // result map goes through mHandler so it is handled on the
                                        // thread that created the handler.
                                        Map<String, String> result = alipay.payV2(order_info, true);
                                        Log.i("msp", result.toString());

                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                VipActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VipActivity.this, "无法开通，请退出重试!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }else {
                            VipActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VipActivity.this, "无法开通，请退出重试!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there and can show toasts and call finish.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The map from payV2 is wrapped in PayResult, which gives the status string
                    // checked below.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 同步返回需要验证的信息
                    String resultInfo = payResult.getResult();

                    // Any status other than "9000" shows a failure toast, keeps the activity open
                    // and leaves the stored expiry unchanged.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 更新会员到期时间
                        Log.d(LOG_TAG, "支付成功  is " + VipActivity.this.time_now);
                        if (VipActivity.this.time_now != null && !VipActivity.this.time_now.equals("")) {
                            // The new expiry counts days_pay from the server time, not from the
                            // old expiry; after a 99-day purchase it is set 99 days after
                            // time_now.
                            String newDate = DateUtil.addDays(VipActivity.this.time_now, VipActivity.this.days_pay);
                            Log.d(LOG_TAG, "支付成功  is " + VipActivity.this.time_now + "," + VipActivity.this.days_pay + "," + newDate);
                            UserLoginInfoProc.setUserLoginInfo(VipActivity.this, -1, newDate);
                        } else {
                            // Without a server time, the device's current time from
                            // DateUtil.getCurTime is the base for adding days_pay.
                            String date = DateUtil.getCurTime();
                            Log.d(LOG_TAG, "date  is " + date);
                            String newDate = DateUtil.addDays(date, VipActivity.this.days_pay);
                            UserLoginInfoProc.setUserLoginInfo(VipActivity.this, -1, newDate);
                        }
                        // The activity closes only after the new expiry date is saved.
                        VipActivity.this.finish();
                    } else {
                        Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        Log.d(LOG_TAG, "支付失败 is " + VipActivity.this.time_now);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
}
