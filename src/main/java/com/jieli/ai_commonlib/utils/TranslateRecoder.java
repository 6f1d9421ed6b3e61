/*
 * Singleton holding the latest translation result and pushing each new one to a single optional
 * listener.
 */
package com.jieli.ai_commonlib.utils;

import com.jieli.jlAI.bean.TranslateResultBean;

public class TranslateRecoder {

    private static TranslateRecoder mInstance;
    private TranslateResultBean mTranslateResultBean;
    private OnCurrentTranslateChange mOnCurrentTranslateChange;

    private TranslateRecoder(){}

    public static TranslateRecoder getInstance(){
        if(mInstance == null){
            mInstance = new TranslateRecoder();
        }
        return mInstance;
    }

    /**
     * Only one listener is kept; setting another replaces it, and passing null removes it.
     */
    public void setOnCurrentTranslateChange(OnCurrentTranslateChange onCurrentTranslateChange){
        this.mOnCurrentTranslateChange = onCurrentTranslateChange;
    }

    /**
     * Notifies on every call, even when the bean is null or the same as before.
     */
    public void setTranslateResultBean(TranslateResultBean translateResultBean){
        this.mTranslateResultBean = translateResultBean;
        if(mOnCurrentTranslateChange != null){
            mOnCurrentTranslateChange.onChange(this.mTranslateResultBean);
        }
    }

    public TranslateResultBean getTranslateResultBean(){
        return this.mTranslateResultBean;
    }



    public interface OnCurrentTranslateChange{
        void onChange(TranslateResultBean bean);
    }
}
