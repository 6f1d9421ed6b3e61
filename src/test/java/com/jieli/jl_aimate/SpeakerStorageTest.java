/*
 * Checks the Music tab's device page against a simulated speaker: the list of storages, browsing
 * into folders, playing a file and marking it, going back along the path, reading long folders
 * page by page, and retries while the speaker is busy. openDevicePage must run first, because it
 * sets the main and speaker fields that list, text and row use. Storage 0 gets the requested
 * number of songs plus a nested 儿歌 folder, and storage 1 gets one file. The page is then shown
 * with the Music tab selected.
 */
package com.jieli.jl_aimate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.jl_aimate.ui.MainActivity;
import com.youjing.aimate.R;

import org.junit.Test;

import standin.SimulatedSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The speaker's storages on the Music tab's device page. */
public class SpeakerStorageTest extends AppTestBase {
    private MainActivity main;
    private SimulatedSpeaker speaker;

    private void openDevicePage(int sdFiles) {
        main = startApp();
        speaker = SimulatedSpeaker.add("音箱", "AA:BB:CC:DD:EE:10", null)
                .enableConfig(JL_BluetoothRcsp.FUN_DEVICE_RES);
        // Storage 0 is listed as SD卡 and storage 1 as U盘. Paths with slashes create folders, so
        // root holds the songs and then the 儿歌 folder, and 儿歌 holds the folder 深 and then b.mp3.
        for (int i = 1; i <= sdFiles; i++) speaker.file(0, "song" + i + ".mp3", 100);
        speaker.file(0, "儿歌/深/a.mp3", 60).file(0, "儿歌/b.mp3", 60).file(1, "usb.mp3", 30);
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        idle(1000);
        tap(main.findViewById(R.id.main_tab_music));
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        return row(list(R.id.rc_device_res_list), position);
    }

    @Test
    public void storagesListed_folderOpens_filePlaysMarked_pathBack_nameSwitches() {
        openDevicePage(3);
        RecyclerView storages = list(R.id.rv_default_device_list);
        assertEquals(2, storages.getAdapter().getItemCount());
        assertEquals("SD卡", ((TextView) storages.getChildAt(0).findViewById(R.id.tv_default_sdcard_list_name)).getText());
        assertEquals("U盘", ((TextView) storages.getChildAt(1).findViewById(R.id.tv_default_sdcard_list_name)).getText());

        tap(storages.getChildAt(0));
        assertEquals("SD卡", text(R.id.tv_device_name));
        assertEquals("root/", text(R.id.tv_device_current));
        // Three songs plus the 儿歌 folder make four entries, with the folder at position 3.
        assertEquals(4, list(R.id.rc_device_res_list).getAdapter().getItemCount());
        tap(row(3));
        assertEquals("root/儿歌/", text(R.id.tv_device_current));
        // Inside 儿歌, row 0 is the folder 深 and row 1 is b.mp3; playing it must also mark that row
        // as selected.
        tap(row(1));
        assertEquals("b.mp3", speaker.getStateInfos().fileNmae);
        assertTrue(speaker.isPlaying());
        assertTrue(row(1).findViewById(R.id.item_device_card_tv).isSelected());

        // Tapping the path text goes up one level, while tapping the storage name switches to the
        // other storage, whose root holds only usb.mp3.
        tap(main.findViewById(R.id.tv_device_current));
        assertEquals("root/", text(R.id.tv_device_current));
        tap(main.findViewById(R.id.tv_device_name));
        assertEquals("U盘", text(R.id.tv_device_name));
        assertEquals("usb.mp3", ((TextView) row(0).findViewById(R.id.item_device_card_tv)).getText());
    }

    @Test
    public void pagesReadToTheEnd_pathBackGoesToParentAndStopsAtRoot() {
        openDevicePage(45);
        tap(list(R.id.rv_default_device_list).getChildAt(0));
        // 45 songs plus one folder make 46 entries, so every page has to be read before the list
        // is complete.
        assertEquals(46, list(R.id.rc_device_res_list).getAdapter().getItemCount());
        tap(row(45));
        tap(row(0));
        assertEquals("root/儿歌/深/", text(R.id.tv_device_current));
        // The arrow also goes up one level. The second tap on the path text below finds the list
        // already at root and keeps it there.
        tap(main.findViewById(R.id.iv_device_current));
        assertEquals("root/儿歌/", text(R.id.tv_device_current));
        assertEquals(2, list(R.id.rc_device_res_list).getAdapter().getItemCount());
        tap(main.findViewById(R.id.tv_device_current));
        tap(main.findViewById(R.id.tv_device_current));
        assertEquals("root/", text(R.id.tv_device_current));
        assertEquals(46, list(R.id.rc_device_res_list).getAdapter().getItemCount());
    }

    @Test
    public void busyReadsAndPlayRetried_lateReplyAfterReconnectDropped() {
        openDevicePage(25);
        // The folder read is refused three times, and all 26 entries must still arrive.
        speaker.busy(3);
        tap(list(R.id.rv_default_device_list).getChildAt(0));
        assertEquals(26, list(R.id.rc_device_res_list).getAdapter().getItemCount());
        speaker.busy(2);
        tap(row(0));
        assertEquals("song1.mp3", speaker.getStateInfos().fileNmae);

        // After a reconnect the storage list must hold exactly its two entries, with nothing from
        // the earlier connection added on top.
        speaker.disconnect();
        idle(300);
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        idle(1000);
        assertEquals(2, list(R.id.rv_default_device_list).getAdapter().getItemCount());
    }
}
