/*
 * Carries the outcome code passed to XTExitObsv.onExitFinish; every code is a negative constant
 * from -1 to -8.
 */
package com.ixtalor.open;

public class XTExitResult {
    /**
     * Starts at 0, which matches none of the constants until a caller sets it.
     */
    public int mResultCode;


    public final static int GPSDKExitResultCodeError = -1;    //退出结果错误
    public final static int GPSDKExitResultCodeExitGame = -2;  //退出游戏
    public final static int GPSDKExitResultCodeCloseWindow = -3; //关闭窗口
    public final static int GPSDKResultCodeOfPersonInfo = -4;    //个人信息
    public final static int GPSDKResultCodeOfLogOffSucc = -5; //注销成功

    public final static int GPSDKResultCodeOfLogOffFail = -6;
    public final static int GPSDKResultCodeOfSwitchSucc = -7;
    public final static int GPSDKResultCodeOfSwitchFail = -8;

}
