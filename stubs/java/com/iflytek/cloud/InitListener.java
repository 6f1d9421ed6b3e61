// Stand-in for the iFly speech SDK's engine init callback (com.iflytek.cloud.InitListener).
package com.iflytek.cloud;

public interface InitListener {

    /**
     * @param code 0 成功
     */
    void onInit(int code);
}
