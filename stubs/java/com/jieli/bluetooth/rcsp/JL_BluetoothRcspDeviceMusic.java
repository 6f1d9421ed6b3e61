package com.jieli.bluetooth.rcsp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SimulatedSpeaker;

/*
 * Stand-in for the device-music part of Jieli's Bluetooth RCSP SDK: browsing the folders and
 * files on the connected speaker's storages (SD card, USB disk) page by page and playing one.
 * Answers come later on the main looper. Methods return 0 when sent, -1 when no speaker is
 * connected.
 */
public class JL_BluetoothRcspDeviceMusic {
    /** Storage indexes. */
    public static final byte DEVICE_SD = 0;
    public static final byte DEVICE_USB = 1;

    private static JL_BluetoothRcspDeviceMusic sInstance;

    private JL_BluetoothRcspDeviceMusic() {
    }

    public static synchronized JL_BluetoothRcspDeviceMusic getInstance() {
        if (sInstance == null) {
            sInstance = new JL_BluetoothRcspDeviceMusic();
        }
        return sInstance;
    }

    private static SimulatedSpeaker speaker() {
        return JL_BluetoothRcsp.instantiate(null).getConnectedSpeaker();
    }

    /**
     * Indexes of the storages the connected speaker holds (empty when none is connected).
     */
    public List<Byte> getOnlineDevices() {
        SimulatedSpeaker s = speaker();
        return s == null ? new ArrayList<Byte>() : s.getOnlineDevices();
    }

    /**
     * Reads at most count entries of the folder path names, from startIndex on; they arrive through
     * callback.onReadFiles (isEnd when no more follow) or callback.onReadFailed.
     */
    public int readFiles(JL_DevicePath path, int startIndex, int count, OnReadFilesCallback callback) {
        SimulatedSpeaker s = speaker();
        if (s == null) return -1;
        s.cmdReadFiles(path, startIndex, count, callback);
        return 0;
    }

    /**
     * Plays the file the item names (playType and filePlayType are carried along; the simulated
     * speaker plays that file either way). The speaker answers through respond, then reports the
     * new file through the callbacks.
     */
    public int playFile(JL_FileInfoItem fileItem, byte playType, byte filePlayType, JL_BluetoothRcspRespond respond) {
        SimulatedSpeaker s = speaker();
        if (s == null) return -1;
        s.cmdPlayFile(fileItem.getDevIndex(), fileItem.getCusterIndex(), respond);
        return 0;
    }

    /**
     * Cluster of the file playing on that storage, -1 when none.
     */
    public int getPlayingCluster(byte deviceIndex) {
        SimulatedSpeaker s = speaker();
        return s == null ? -1 : s.getPlayingCluster(deviceIndex);
    }

    public interface OnReadFilesCallback {
        void onReadFiles(JL_DevicePath path, List<JL_FileInfoItem> items, byte deviceIndex, boolean isEnd);

        void onReadFailed(JL_DevicePath path, int status);
    }

    /**
     * A folder on one storage: its folders from the root down (none for the root).
     */
    public static class JL_DevicePath {
        private final byte devIndex;
        private final List<JL_FileInfoItem> folders;

        public JL_DevicePath(byte devIndex) {
            this(devIndex, new ArrayList<JL_FileInfoItem>());
        }

        private JL_DevicePath(byte devIndex, List<JL_FileInfoItem> folders) {
            this.devIndex = devIndex;
            this.folders = folders;
        }

        public byte getDevIndex() {
            return devIndex;
        }

        public List<JL_FileInfoItem> getFolders() {
            return Collections.unmodifiableList(folders);
        }

        /**
         * The path one folder down.
         */
        public JL_DevicePath enter(JL_FileInfoItem folder) {
            List<JL_FileInfoItem> list = new ArrayList<>(folders);
            list.add(folder);
            return new JL_DevicePath(devIndex, list);
        }

        /**
         * The parent path; the root stays the root.
         */
        public JL_DevicePath back() {
            if (folders.isEmpty()) return this;
            return new JL_DevicePath(devIndex, new ArrayList<>(folders.subList(0, folders.size() - 1)));
        }

        /**
         * "root/" followed by each folder name and "/".
         */
        public String getPathName() {
            StringBuilder sb = new StringBuilder("root/");
            for (JL_FileInfoItem folder : folders) {
                sb.append(folder.getFileName()).append('/');
            }
            return sb.toString();
        }
    }

    /**
     * One entry of a folder: a file (regular) or a folder, named by its cluster on its storage.
     */
    public static class JL_FileInfoItem {
        private final byte devIndex;
        private final int cluster;
        private final String fileName;
        private final boolean regFile;

        public JL_FileInfoItem(byte devIndex, int cluster, String fileName, boolean regFile) {
            this.devIndex = devIndex;
            this.cluster = cluster;
            this.fileName = fileName;
            this.regFile = regFile;
        }

        public byte getDevIndex() {
            return devIndex;
        }

        public int getCusterIndex() {
            return cluster;
        }

        public String getFileName() {
            return fileName;
        }

        public boolean isRegFile() {
            return regFile;
        }
    }
}
