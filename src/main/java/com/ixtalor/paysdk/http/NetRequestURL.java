/*
 * Holds the server endpoint addresses as public static strings, each built by appending a fixed
 * path to the shared base address in ipAddress. The fields stay null until initUrl runs, and
 * initUrl copies the base address as it is at that moment, so setIpAddress has to be called first,
 * and initUrl again after any later change of address. getInstance only supplies an object to
 * reach the instance methods; every field they touch is static, so all instances share one base
 * address and one set of URLs.
 */
package com.ixtalor.paysdk.http;

public class NetRequestURL {
    /**
     * Initialised by reading this same field through getIpAddress while the class is still
     * loading, before any value is set, so it starts as null. If initUrl ran with it still null,
     * string concatenation would give "null/user/login" for login.
     */
    public static  String ipAddress = NetRequestURL.getInstance().getIpAddress();
    /**
     * Each endpoint field from here down is null until initUrl assigns it, so code that reads one
     * before initUrl has run gets null.
     */
    public static String login;
    public static String register;
    public static String changeMobile;
    public static String changeMobileFirst;
    public static String getSubList;
    public static String changePassword;
    public static String forgetPassword;
    public static String modPayPassword;
    public static String manySendCode;
    public static String userPlayRegister;
    public static String userPlayLogin;
    public static String logout;
    public static String changeNickName;
    public static String bindPhone;
    public static String getUserInfo;
    public static String createSpendOrder;
    public static String getPaySubList;
    public static String payOrder;
    public static String checkPayPassword;
    public static String getOssUploadConfig;
    public static String uploadPortrait;
    public static String getSpendOrder;
    public static String getSpendOrderDetail;
    public static String paySubOrder;
    public static String getTicketList;
    public static String operateOrder;
    public static String getMessageList;
    public static String getMessageDet;
    public static String getSysActivity;
    public static String getSysActivityDet;
    public static String getFeedBack;
    public static String getFeedBackDet;
    public static String basicConfig;
    public static String subOpinion;
    public static String getQuestionType;
    public static String getQuestion;
    public static String getQuestionContent;
    public static String getGiftList;
    public static String getGiftCode;
    public static String gameList;
    public static String getInformationList;
    public static String getActivityList;
    public static String getInformationContent;
    public static String getActivityContent;
    public static String userVerified;
    public static String getGameNotice;
    public static String getUpdateInfo;
    public static String setUserPlayInfo;
    public static String getUserIndulge;
    public static String getUserLogintimeSum;
    public static String getAuthenticationStatus;
    public static String phoneLogin;
    public static String setPassword;
    public static String userPlayTransfer;
    public static String userPlayCrt;
    public static String userPlayDel;
    public static String getCoin;
    public static String getTotal;
    public static String getMyCoupon;
    public static String getMyCouponNumber;
    public static String getMyVoucher;
    public static String getMyVoucherNumber;
    public static String getWalletUserInfo;
    public static String getParkingList;
    public static String getMyGiftList;
    public static String getWelfare;
    public static String preferential;
    public static String getTransactionBannerDetil;
    public static String getCoupon;
    public static String getGameCount;
    public static String getCouponList;
    public static String getVouchersList;
    public static String checkFreePassword;
    public static String getPayList;
    public static String createSpendOrderNew;
    public static String payOrderNew;
    public static String rechargeParking;
    public static String getMyGiftTotal;
    public static String forgetPasswordNew;
    public static String forgetCode;
    public static String modPaycode;
    public static String modPayPasswordNew;
    public static String loginLayer;

    /**
     * Returns a new object on every call rather than a cached one; the object has no instance
     * state of its own, so every copy reads and writes the same static fields.
     */
    public static NetRequestURL getInstance(){
        return new NetRequestURL();
    }
    /**
     * Rebuilds every endpoint from the current ipAddress by plain concatenation with no separator
     * check: a base of "X" gives "X/user/login", while a base of "X/" would give "X//user/login".
     * Calling it again after setIpAddress overwrites all fields with the new base.
     */
    public void initUrl(){
        // Paths are sent exactly as written, including mixed case such as "/Many/sendCode",
        // "/Gift/getGiftList" and "/user/LoginLayer", so edits must keep the case of each segment.
        login = ipAddress+"/user/login";
        register = ipAddress+"/user/register";
        // 绑定手机号
        bindPhone = ipAddress+"/user/bindMobile";
        // 更改手机号第一步
        changeMobile = ipAddress+"/user/changeMobile";
        // 更改手机号第二步
        changeMobileFirst = ipAddress+"/user/changeMobileFirst";
        getSubList = ipAddress+"/user/getSubList";
        // 修改密码
        changePassword = ipAddress+"/user/changePassword";
        // 忘记密码
        forgetPassword = ipAddress+"/user/forgetPassword";
        // 修改支付密码
        modPayPassword =ipAddress+"/user/modPayPassword";
        // 发送验证码
        manySendCode =ipAddress+"/Many/sendCode";
        // 游客自动注册
        userPlayRegister =ipAddress+"/user/userPlayRegister";
        //游客登录
        userPlayLogin =ipAddress+"/user/userPlayLogin";
        // 注销
        logout =ipAddress+"/user/logout";
        // 修改用户昵称
        changeNickName =ipAddress+"/user/changeNickName";
        // 获取用户信息
        getUserInfo =ipAddress+"/user/getUserInfo";
        //创建消费订单
        createSpendOrder =ipAddress+"/order/createSpendOrder";
        // 支付方式
        getPaySubList =ipAddress+"/pay/getPaySubList";
        // 支付
        payOrder =ipAddress+"/pay/payOrder";
        // 验证支付密码
        checkPayPassword =ipAddress+"/pay/checkPayPassword";
        // 用户上传接口token
        getOssUploadConfig =ipAddress+"/Many/uploadExamOss";
        // 用户上传完成回调
        uploadPortrait =ipAddress+"/user/uploadPortrait";
        // 消费订单列表
        getSpendOrder =ipAddress+"/order/getSpendOrder";
        //  消费订单详情
        getSpendOrderDetail =ipAddress+"/order/getSpendOrderDetail";
        // 补单
        paySubOrder =ipAddress+"/pay/paySubOrder";
        // 工单列表
        getTicketList =ipAddress+"/ticket/getTicketList";
        // 取消发起退款
        operateOrder =ipAddress+"/order/operateOrder";
        // 获取消息列表
        getMessageList =ipAddress+"/articles/getMessage";
        // 获消息内容
        getMessageDet =ipAddress+"/articles/getMessageContent";
        // 获系统活动列表
        getSysActivity =ipAddress+"/articles/getSysActivity";
        // 获系统活动内容
        getSysActivityDet =ipAddress+"/articles/getSysActivityContent";
        // 意见反馈列表
        getFeedBack =ipAddress+"/articles/getOpinion";
        // 意见反馈内容
        getFeedBackDet =ipAddress+"/articles/getOpinionContent";
        // 获取联系方式和问题
        basicConfig =ipAddress+"/Many/basicConfig";
        // 提交反馈
        subOpinion =ipAddress+"/articles/subOpinion";
        // 问题分类
        getQuestionType =ipAddress+"/articles/getQuestionType";
        // 问题列表
        getQuestion =ipAddress+"/articles/getQuestion";
        // 问题内容
        getQuestionContent =ipAddress+"/articles/getQuestionContent";
        // 礼包列表
        getGiftList =ipAddress+"/Gift/getGiftList";
        // 领取礼包
        getGiftCode =ipAddress+"/Gift/getGiftPost";
        //游戏列表
        gameList =ipAddress+"/game/gameList";
        // 游戏资讯列表
        getInformationList =ipAddress+"/Information/getInformationList";
        // 游戏活动列表
        getActivityList =ipAddress+"/Activity/getActivityList";
        //游戏资讯内容
        getInformationContent =ipAddress+"/Information/getInformationContent";
        //游戏活动内容
        getActivityContent =ipAddress+"/Activity/getActivityContent";
        //实名认证
        userVerified =ipAddress+"/user/getUserRename";
        //游戏公告
        getGameNotice =ipAddress+"/Many/gameNotice";
        //检查更新
        getUpdateInfo =ipAddress+"/Many/isUpdate";
        // 游客转换
        setUserPlayInfo =ipAddress+"/user/setUserPlayInfo";
        //玩家防沉迷
        getUserIndulge =ipAddress+"/user/getUserIndulge";
        // 玩家当前游戏在线时长
        getUserLogintimeSum =ipAddress+"/user/getUserLogintimeSum";
        // 实名认证状态
        getAuthenticationStatus =ipAddress+"/user/getAuthenticationStatus";
        // The coupon, voucher, free-password, pay-list and New order and payment endpoints are
        // grouped here without descriptions, but they are built the same way and assigned on every
        // call.
        getCouponList =ipAddress+"/pay/getCouponList";
        getVouchersList =ipAddress+"/pay/getVouchersList";
        checkFreePassword =ipAddress+"/pay/checkFreePassword";
        // getPayList sits under /order while getPaySubList sits under /pay, so the similar names
        // point to different path groups.
        getPayList =ipAddress+"/order/getPayList";
        // createSpendOrderNew and payOrderNew are set alongside the older createSpendOrder and
        // payOrder; both pairs are always assigned, so a caller can use either without any change
        // here.
        createSpendOrderNew =ipAddress+"/order/createSpendOrderNew";
        payOrderNew =ipAddress+"/pay/payOrderNew";
        // 获取余额
        getCoin =ipAddress+"/user/getCoin";
        // 累计
        getTotal =ipAddress+"/totalarch/Total";
        // 我的卡券
        getMyCoupon =ipAddress+"/cardvoucher/myCoupon";
        // 我的卡券数量
        getMyCouponNumber =ipAddress+"/cardvoucher/couponNumber";
        // 我的代金券
        getMyVoucher =ipAddress+"/cardvoucher/myVoucher";
        // 我的代金券数量
        getMyVoucherNumber =ipAddress+"/cardvoucher/voucherNumber";
        // 获取钱包用户信息
        getWalletUserInfo =ipAddress+"/Parking/getUserInfo";
        // 获取停车场列表
        getParkingList =ipAddress+"/Parking/getParkingList";
        // 我的礼包
        getMyGiftList =ipAddress+"/Gift/getmyGiftList";
        // 累计获取福利
        getWelfare =ipAddress+"/cardvoucher/welfare";
        // 优惠交易
        preferential =ipAddress+"/Transaction/preferential";
        // 交易横幅详情
        getTransactionBannerDetil =ipAddress+"/Transaction/getTransactionBannerDetil";
        // 领取优惠券
        getCoupon =ipAddress+"/appcoupon/getCoupon";
        // 获取游戏统计
        getGameCount =ipAddress+"/Game/getGameCount";
        // 手机号登录
        phoneLogin =ipAddress+"/user/login_phone";
        // 设置密码
        setPassword =ipAddress+"/user/setPassword";
        // 游客升级成功
        userPlayTransfer =ipAddress+"/user/userPlayTransfer";
        //游客升级创建
        userPlayCrt =ipAddress+"/user/userPlayCrt";
        // 游客升级删除
        userPlayDel =ipAddress+"/user/userPlayDel";
        // 停车场自定义充值
        rechargeParking =ipAddress+"/pay/rechargeParking";
        // 我的累计礼包
        getMyGiftTotal =ipAddress+"/Gift/getMyGiftTotal";
        // 忘记密码
        forgetPasswordNew =ipAddress+"/user/forgetPasswordNew";
        // 获取验证码
        forgetCode =ipAddress+"/user/forgetCode";
        // 修改支付密码获取验证码
        modPaycode =ipAddress+"/user/modPaycode";
        // 修改支付密码
        modPayPasswordNew =ipAddress+"/user/modPayPasswordNew";
        // 设置登录层级
        loginLayer =ipAddress+"/user/LoginLayer";

    }

    /**
     * Reads the static base address through an instance; every instance returns the same value.
     */
    public String getIpAddress() {
        return this.ipAddress;
    }

    /**
     * Writes the static base address shared by all instances; the endpoint fields keep their old
     * values until initUrl is called again.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
