package com.jieli.bluetooth.utils.update;

/**
 * Finish, error and cancel are separate callbacks, so a listener must handle all three to know how
 * an update ended.
 */
public interface FirmwareUpdateCallback {
    /**
     * 开始升级
     */
    void onFirmwareUpdateStart();

    /**
     * 升级进度
     *
     * @param type     升级类型
     * @param progress 升级进度
     * @param speed    升级速度
     */
    void onFirmwareUpdateProgress(int type, int progress, float speed);

    /**
     * 升级完成
     */
    void onFirmwareUpdateFinish();

    /**
     * 升级出错
     *
     * @param code 错误码
     * @param msg  错误描述
     */
    void onFirmwareUpdateError(int code, String msg);

    /**
     * 升级取消
     */
    void onFirmwareUpdateCancel();
}
