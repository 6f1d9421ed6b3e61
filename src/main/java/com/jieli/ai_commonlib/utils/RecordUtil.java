/*
 * In-memory, process-wide list of speech records with change listeners. setRecordList, addRecord
 * and clearRecord (when the list exists) each notify every listener's onChange after the change.
 * The list starts as null and is created by the first addRecord unless setRecordList supplies one.
 */
package com.jieli.ai_commonlib.utils;

import com.jieli.ai_commonlib.bean.SpeechRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordUtil {
    private static volatile RecordUtil mInstance;

    private List<SpeechRecord> recordList;
    private List<OnDataChangeListener> dataChangeListeners = new ArrayList<>();

    private RecordUtil(){}

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to other
     * threads.
     */
    public static RecordUtil getInstance(){
        if(mInstance == null){
            synchronized (RecordUtil.class){
                if(mInstance == null){
                    mInstance = new RecordUtil();
                }
            }
        }
        return mInstance;
    }

    public void registerOnDataChangeListener(OnDataChangeListener listener){
        if(!dataChangeListeners.contains(listener)){
            dataChangeListeners.add(listener);
        }
    }

    public void unregisterOnDataChangeListener(OnDataChangeListener listener){
        if(dataChangeListeners.contains(listener)){
            dataChangeListeners.remove(listener);
        }
    }

    /**
     * Returns the live list, or null before any set or add. Callers therefore see later changes,
     * and edits made through the returned list notify no one.
     */
    public List<SpeechRecord> getRecordList() {
        return recordList;
    }

    /**
     * Adopts the caller's list as the store, so later addRecord calls append to that same list
     * object.
     */
    public void setRecordList(List<SpeechRecord> recordList) {
        this.recordList = recordList;
        notifyOnDataChangeListener();
    }

    public void addRecord(int type, String userName, String text, long time){
        SpeechRecord speechRecord = new SpeechRecord();
        speechRecord.setType(type);
        speechRecord.setUserName(userName);
        speechRecord.setText(text);
        speechRecord.setTime(time);
        addRecord(speechRecord);
    }

    public void addRecord(SpeechRecord speechRecord){
        if(recordList == null){
            recordList = new ArrayList<>();
        }
        recordList.add(speechRecord);
        notifyOnDataChangeListener();
    }

    /**
     * Does nothing, and notifies no one, while the list is still null.
     */
    public void clearRecord(){
        if(recordList == null) return;
        recordList.clear();
        notifyOnDataChangeListener();
    }

    private void notifyOnDataChangeListener(){
        for(OnDataChangeListener listener : dataChangeListeners){
            listener.onChange();
        }
    }

    public interface OnDataChangeListener {
        void onChange();
    }
}
