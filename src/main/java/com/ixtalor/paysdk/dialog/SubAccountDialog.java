/*
 * Shows a dialog that lists a user's sub-accounts and logs in as the chosen one. The list arrives
 * as a JSON string in the fragment arguments. Builder packs that JSON and the click listeners into
 * a new instance and adds it through a fragment transaction. onCreateView wires the views, parses
 * the list and preselects its first entry into smallAccountBean, which the adapter callbacks and
 * the submit button then read. Login and tip-acknowledgement requests go through HttpCom.POST with
 * the shared mNetWorkCallback, which routes each reply to a parser by its request tag; a
 * successful login is reported through the XTApiFactory login callback and finishes the host
 * activity.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.adapter.SmallDialogAdapter;
import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.SmallManagerUpdateCallback;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ProgressUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

@SuppressLint("ValidFragment")
public class SubAccountDialog extends XTBaseDialog {
    /**
     * Serves both as the log tag and as the fragment tag that Builder.show adds the dialog under.
     */
    private static final String TAG = "SubAccountDialog";

    /**
     * Bundle key under which Builder stores the raw sub-account JSON and onCreateView reads it
     * back.
     */
    private static final String SUB_ACCOUNT_DATA = "sub_account_data";

    private Context mContext;
    private View.OnClickListener mDoubleClickLister;
    private View.OnClickListener mLongClickLister;
    private View.OnClickListener mSwitchClickLister;
    private View.OnClickListener mAddSubAccountLister;
    private TextView addSubAccount;
    private ListView listView;
    private TextView tvTips;
    private TextView tvCancel;
    private TextView tvSubmit;
    private SmallDialogAdapter smallDialogAdapter;
    private List<SubAccountBean> subAccountList;
    /**
     * Currently chosen sub-account: set to the first parsed entry, replaced by the adapter
     * callbacks, and read by submit and double-click login. While it is null, a login attempt
     * shows a toast instead of sending a request.
     */
    private SubAccountBean smallAccountBean;
    /**
     * Most recent tips popup; each showPopWind call replaces it with a new window.
     */
    private PopupWindow popWnd;
    private ProgressUtils progressUtils;
    /**
     * Time in ms of the last accepted submit tap; starting at 0 lets the first tap through.
     */
    private long lastTiem=0L;

    /**
     * Empty constructor the fragment framework needs when it re-creates the dialog.
     */
    public SubAccountDialog() {
    }

    /**
     * Builder uses this constructor so mContext is there for the adapter, progress dialog, toasts
     * and popup.
     */
    @SuppressLint("ValidFragment")
    public SubAccountDialog(Context context) {
        mContext = context;
    }

    public void setAddSubAccountLister(View.OnClickListener addSubAccountLister) {
        this.mAddSubAccountLister = addSubAccountLister;
    }

    public void setDoubleClickLister(View.OnClickListener mDoubleClickLister) {
        this.mDoubleClickLister = mDoubleClickLister;
    }

    public void setLongClickLister(View.OnClickListener mLongClickLister) {
        this.mLongClickLister = mLongClickLister;
    }

    public void setSwitchClickLister(View.OnClickListener mSwitchClickLister) {
        this.mSwitchClickLister = mSwitchClickLister;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layouts and view ids are resolved from the names given through base-class helpers, so
        // these names must exist among the host's resources.
        final View view = inflater.inflate(getLayout("xt_dialog_sub_account"), container, false);

        addSubAccount = view.findViewById(getId("xt_tv_add_account"));
        listView = view.findViewById(getId("xt_list_view"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));
        tvCancel = view.findViewById(getId("xt_tv_cancel"));
        tvTips = view.findViewById(getId("xt_tv_tips"));
        smallDialogAdapter = new SmallDialogAdapter(mContext);
        listView.setAdapter(smallDialogAdapter);

        // updateSmall only records the selection. doubleClick records it and logs in at once, but
        // only when the main user has a token.
        smallDialogAdapter.setSmallManagerUpdateCallback(new SmallManagerUpdateCallback() {
            @Override
            public void updateSmall(SubAccountBean model) {
                smallAccountBean = model;
            }

            @Override
            public void doubleClick(SubAccountBean model) {
                smallAccountBean = model;

                LoginUserModel user = LoginUserModel.getInstance();
                if (smallAccountBean != null) {
                    if (user != null && !TextUtils.isEmpty(user.getToken())) {
                        String token = user.getToken();
                        String uid = smallAccountBean.getUid();
                        loginSubAccount(token, uid);
                    }
                } else {
                    ToastUtil.show(mContext, "请选择要登录的小号");
                }
            }
        });

        progressUtils = new ProgressUtils(mContext);

        // Without arguments nothing is parsed, so the list stays empty and no entry is
        // preselected.
        Bundle bundle = getArguments();
        String subAccount = "";
        if (bundle != null) {
            subAccount = bundle.getString(SUB_ACCOUNT_DATA);
            LogUtils.i(TAG, "小号列表" + subAccount);
            analyzeSubListResponse(subAccount);
        }


        boolean isShow = mConfig.getBoolean("small_default_tips", true);
        if (isShow) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TransparencyActivity activity = (TransparencyActivity) mContext;
                    activity.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {

                                               }
                                           }
                    );
                }
            }, 300L);
        }

        // Each tap opens the tips popup unless one is already showing. It also posts a loginLayer
        // request with the user's token whether or not the popup opened, and that reply is only
        // logged.
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWnd != null) {
                    if (!popWnd.isShowing()) {
                        showPopWind(v);
                    }
                } else {
                    showPopWind(v);
                }

                LoginUserModel user = LoginUserModel.getInstance();

                if (user != null && !TextUtils.isEmpty(user.getToken())) {
                    String token = user.getToken();
                    Map<String, String> map = new HashMap<>();
                    map.put("token", token);

                    HttpCom.POST(NetRequestURL.loginLayer, mNetWorkCallback, map, "loginLayer");
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the switch listener given to Builder, which has to be set before
                // this button is tapped.
                mSwitchClickLister.onClick(v);
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long nowTime=System.currentTimeMillis();

                // ignore repeated taps within one second
                if((nowTime-lastTiem)>1000) {

                    // An ignored tap does not move lastTiem, so the window counts from the last
                    // accepted tap: after a tap accepted at T, a tap at T+800 is dropped and one
                    // at T+1200 passes because 1200 > 1000.
                    lastTiem=nowTime;

                    LoginUserModel user = LoginUserModel.getInstance();
                    // Logs in with the selected sub-account's uid and the main user's token. A
                    // missing token does nothing, and a missing selection shows a toast.
                    if (smallAccountBean != null) {
                        if (user != null && !TextUtils.isEmpty(user.getToken())) {
                            String token = user.getToken();
                            String uid = smallAccountBean.getUid();

                            loginSubAccount(token, uid);
                        }
                    } else {
                        ToastUtil.show(mContext, "请选择要登录的小号");
                    }
                }

            }
        });

        addSubAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Forwards to the add-account listener from Builder, which has to be set before
                // this button is tapped.
                mAddSubAccountLister.onClick(v);
            }
        });

        // Back press and outside taps do not dismiss this dialog.
        setCancelable(false);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with a theme looked up by name; it is set in onCreate because setStyle
        // must run before the dialog is built.
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public void onStart() {
        // Window attributes are changed before super.onStart, which is where the dialog is shown.
        Window dialogWindow = getDialog().getWindow();
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);

        // Width comes from the shorter screen side. Landscape 1920x1080 gives 1080*0.82*1.1 ≈ 974
        // px, and portrait 1080x1920 gives 1080*0.888 ≈ 959 px.
        if (point.x >= point.y) {
            dialogWindow.getAttributes().width = (int) (point.y * 0.82F * 1.1);
        } else {
            dialogWindow.getAttributes().width = (int) (point.x * 0.888F);
        }
        dialogWindow.setGravity(Gravity.CENTER);

        super.onStart();
    }

    private void showPopWind(View v) {
        // Pixel offsets that shift the popup 240 left and 25 up from the anchor's lower-left
        // corner.
        int popX = -240;
        int popY = -25;

        View popView = LayoutInflater.from(mContext).inflate(getLayout("xt_popwind_small_tips"), null);
        ImageView ivClose = popView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_close"));
        // The anchor's parent must be a LinearLayout or this cast fails. The popup takes 65% of
        // that parent's width, so a 600 px row gives a 390 px popup.
        LinearLayout btnMenu = (LinearLayout) v.getParent();

        popWnd = new PopupWindow(mContext);
        popWnd.setContentView(popView);
        popWnd.setWidth((int) (btnMenu.getWidth() * 0.65));
        popWnd.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outside taps do not close the popup; the close icon below does.
        popWnd.setOutsideTouchable(false);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.showAsDropDown(v, popX, popY);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tips flag as false, reports the acknowledgement with the user's
                // token, then dismisses the popup.
                mConfig.put("small_default_tips", false);

                LoginUserModel user = LoginUserModel.getInstance();

                if (user != null && !TextUtils.isEmpty(user.getToken())) {
                    String token = user.getToken();
                    Map<String, String> map = new HashMap<>();
                    map.put("token", token);

                    HttpCom.POST(NetRequestURL.loginLayer, mNetWorkCallback, map, "loginLayer");
                }

                if (popWnd != null) {
                    popWnd.dismiss();
                }
            }
        });
    }


    /**
     * Expects the shape {code, data:{subList:[...], first_user_play}}, and only code 1 is acted
     * on. Each subList item becomes a SubAccountBean, the first is marked selected and becomes
     * smallAccountBean, and the whole list goes to the adapter. An empty or absent subList leaves
     * the adapter untouched, and malformed JSON is logged and otherwise ignored.
     */
    private void analyzeSubListResponse(String result) {
        try {
            JSONObject jsonRoot = new JSONObject(result);
            int code = jsonRoot.optInt("code");

            if (code == 1) {
                JSONObject jsonObject = jsonRoot.optJSONObject("data");
                JSONArray jsonArray = jsonObject.optJSONArray("subList");
                int first_user_play = jsonObject.optInt("first_user_play");

                if (jsonArray != null && jsonArray.length() > 0) {

                    subAccountList = new ArrayList<>();

                    SubAccountBean sub_model;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonSub = jsonArray.optJSONObject(i);

                        sub_model = new SubAccountBean();

                        int game_id = jsonSub.optInt("game_id");
                        String nickname = jsonSub.optString("nickname");
                        int id = jsonSub.optInt("id");
                        int user_id = jsonSub.optInt("user_id");
                        String uid = jsonSub.optString("uid");
                        String createtime = jsonSub.optString("createtime");
                        int is_default = jsonSub.optInt("is_default");

                        sub_model.setGame_id(game_id);
                        sub_model.setNickname(nickname);
                        sub_model.setId(id);
                        sub_model.setUser_id(user_id);
                        sub_model.setUid(uid);
                        sub_model.setCreatetime(createtime);

                        // Only index 0 is preselected; is_default is just copied into the bean and
                        // plays no part in the choice.
                        if (i == 0) {
                            sub_model.setIs_selected(true);
                            smallAccountBean = sub_model;
                        } else {
                            sub_model.setIs_selected(false);
                        }

                        sub_model.setIs_default(is_default);

                        subAccountList.add(sub_model);
                    }

                    smallDialogAdapter.setList(subAccountList);
                }


                // A first_user_play of 0 triggers the tips popup. optInt also returns 0 when the
                // key is absent, so a missing field has the same effect.
                if (first_user_play == 0) {
                    // The popup opens 300 ms later on a Timer thread. mContext must be a
                    // TransparencyActivity or the cast throws there. showPopWind touches views, so
                    // it is passed back to the UI thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TransparencyActivity activity = (TransparencyActivity) mContext;
                            activity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           showPopWind(tvTips);
                                                       }
                                                   }
                            );
                        }
                    }, 300L);

                    LogUtils.e(TAG, "显示pop");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }
    }

    /**
     * Expects {code, msg, data:{Info:{uid, nickname, user_play_token, idcard, realname}}}. On code
     * 1 the fields go into the LoginSubUserModel singleton and are copied into an XTUserResult,
     * with code as its error code, for the SDK login callback. Notice and authentication setup
     * then start, and the host activity is finished, taking the dialog with it. Any other code
     * reports error code -1 and toasts the server's msg.
     */
    private void analyzeSubLoginResponse(String result) {
        try {
            JSONObject jsonRoot = new JSONObject(result);
            int code = jsonRoot.optInt("code");

            if (code == 1) {
                JSONObject jsonObject = jsonRoot.optJSONObject("data");
                JSONObject jsonObject_Info = jsonObject.optJSONObject("Info");

                LoginSubUserModel model = LoginSubUserModel.getInstance();
                model.setCode(code);
                model.setUid(jsonObject_Info.optString("uid"));
                model.setNickname(jsonObject_Info.optString("nickname"));
                model.setUser_play_token(jsonObject_Info.optString("user_play_token"));
                model.setIdCard(jsonObject_Info.optString("idcard"));
                model.setRealName(jsonObject_Info.optString("realname"));

                XTUserResult result_user = new XTUserResult();
                result_user.setmErrCode(model.getCode());
                result_user.setUid(model.getUid());
                result_user.setNickname(model.getNickname());
                result_user.setToken(model.getUser_play_token());
                result_user.setIdCard(model.getIdCard());
                result_user.setRealName(model.getRealName());
                XTApiFactory.getInstance().getLoginCallback().onFinish(result_user);

                ToastUtil.show(mContext, "登录成功");

                XTApiFactory.getInstance().initNotice(XTApiFactory.getInstance().getContext());
                XTApiFactory.getInstance().initAuthentication(XTApiFactory.getInstance().getContext());

                getActivity().finish();
            } else {
                XTUserResult result_user = new XTUserResult();
                result_user.setmErrCode(-1);
                XTApiFactory.getInstance().getLoginCallback().onFinish(result_user);

                ToastUtil.show(mContext, jsonRoot.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }
    }

    /**
     * Only logs whether the server accepted the loginLayer report; the UI does not change.
     */
    private void analyzeLoginLayerResponse(String result) {
        try {
            JSONObject jsonRoot = new JSONObject(result);
            int code = jsonRoot.optInt("code");
            String msg = jsonRoot.optString("msg");

            if (code == 1) {
                LogUtils.e(TAG, "LoginLayer update success!");
            } else {
                LogUtils.e(TAG, "LoginLayer update fail!----->" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "LoginLayer 数据解析异常");
        }
    }

    /**
     * Shared by every POST in this class. The progress dialog is closed on success, failure and
     * cancel alike. Successes are routed by the tag passed as the last HttpCom.POST argument, so
     * those strings must match. Failures and cancels are only logged, so a failed login leaves the
     * dialog open with no message.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String requestCode) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, requestCode + ":请求成功");

            if (requestCode.equals("UserPlayLogin")) {
                analyzeSubLoginResponse(result);
            }

            if (requestCode.equals("loginLayer")) {
                analyzeLoginLayerResponse(result);
            }
        }

        @Override
        public void onFailure(String err, String requestCode) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, requestCode + "--->onFailure" + err);
        }

        @Override
        public void onCancelled(Callback.CancelledException err, String requestCode) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * Posts the main token plus the target uid under the UserPlayLogin tag, then shows the
     * progress dialog that mNetWorkCallback closes when the request ends.
     */
    private void loginSubAccount(String token, String uid) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        HttpCom.POST(NetRequestURL.userPlayLogin, mNetWorkCallback, map, "UserPlayLogin");
        progressUtils.showProgressDialog();
    }

    /**
     * Collects the arguments and listeners before the fragment exists, so show can build and
     * attach a fully configured dialog in one call.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmDoubleClickLister;
        private View.OnClickListener mmLongClickLister;
        private View.OnClickListener mmSwitchClickLister;
        private View.OnClickListener mmAddSubAccountLister;

        public Builder setSubAccountData(CharSequence content) {
            // Stored as a CharSequence and read back in onCreateView with getString.
            mmBundle.putCharSequence(SUB_ACCOUNT_DATA, content);
            return this;
        }

        public Builder setDoubleClickLister(View.OnClickListener DoubleClickLister) {
            mmDoubleClickLister = DoubleClickLister;
            return this;
        }

        public Builder setLongClickLister(View.OnClickListener LongClickLister) {
            mmLongClickLister = LongClickLister;
            return this;
        }

        public Builder setSwitchClickLister(View.OnClickListener SwitchClickLister) {
            mmSwitchClickLister = SwitchClickLister;
            return this;
        }

        public Builder setmAddSubAccountLister(View.OnClickListener addSubAccountLister) {
            mmAddSubAccountLister = addSubAccountLister;
            return this;
        }

        private SubAccountDialog create(Context context) {
            SubAccountDialog smallDialog = new SubAccountDialog(context);
            smallDialog.setArguments(mmBundle);
            smallDialog.setAddSubAccountLister(mmAddSubAccountLister);
            smallDialog.setDoubleClickLister(mmDoubleClickLister);
            smallDialog.setLongClickLister(mmLongClickLister);
            smallDialog.setSwitchClickLister(mmSwitchClickLister);
            return smallDialog;
        }

        /**
         * Returns null and shows nothing when fm is null. Otherwise the dialog is added under TAG,
         * and commitAllowingStateLoss lets the commit run even after the activity has saved its
         * state, though the transaction is then left out of that saved state.
         */
        public SubAccountDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            SubAccountDialog subAccountDialog = create(context);

            LogUtils.d(TAG, "show SubAccountDialog");

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(subAccountDialog, TAG);
            transaction.show(subAccountDialog);
            transaction.commitAllowingStateLoss();

            return subAccountDialog;
        }
    }
}
