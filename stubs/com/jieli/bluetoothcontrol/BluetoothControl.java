/*
 * Stand-in for the speaker maker's SDK class com.jieli.bluetoothcontrol.BluetoothControl, which no registry
 * serves. The speaker is a device and is not rebuilt here: this class talks to nothing. It holds the state a
 * speaker would report in public fields that a test or a run sets, the getters return that state, and every
 * call that would send something to the speaker is recorded in mSent. It answers nothing on its own; the
 * speaker's messages are delivered by the test through the Handler kept in mMsgHandler.
 */
package com.jieli.bluetoothcontrol;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BluetoothControl {

    /** One call that would have gone to the speaker: its name, its numbers and its payload bytes. */
    public static class Sent {
        public final String mMethod;
        public final int[] mNumbers;
        public final byte[] mData;
        public final byte[] mExtra;
        public final Object mTarget;

        Sent(String method, int[] numbers, byte[] data, byte[] extra, Object target) {
            mMethod = method;
            mNumbers = numbers;
            mData = data;
            mExtra = extra;
            mTarget = target;
        }

        @Override
        public String toString() {
            return mMethod + Arrays.toString(mNumbers) + (mData == null ? "" : Arrays.toString(mData))
                    + (mExtra == null ? "" : Arrays.toString(mExtra)) + (mTarget == null ? "" : " " + mTarget);
        }
    }

    public final List<Sent> mSent = new ArrayList<Sent>();
    public Handler mMsgHandler;

    // The speaker's reported state.
    public byte mDevicePlayMode = -1;
    public byte mDevicePlayStatus = -1;
    public byte mDevicePlayVolume;
    public byte mDevicePlayMaxVolume = 30;
    public int mMode = -1;
    public List<PlayModeInfo> mPlayModeInfoList;
    public String mPlayingName = "";
    public int mStartTime;
    public int mCurrentTime;
    public int mTotalTime;
    public short mRadioPlayingFrequency;
    public short mRadioPlayingFrequencyIndex;
    public List<Map<String, Integer>> mRadioStationInfoList = new ArrayList<Map<String, Integer>>();
    public int mCurrentEQ;
    public List<byte[]> mEqSeekbarValueList;
    public byte mCurrentLightState;
    public int mIdleCswState = -1;
    public boolean mIsReceivingIDv3;
    public boolean mIsNoIDv3;
    public boolean mIsReceivingDirData;
    public BluetoothDevice mAudioConnectedDevice;
    public String mConnectedAddress;

    private void record(String method, int[] numbers, byte[] data, byte[] extra, Object target) {
        mSent.add(new Sent(method, numbers, data, extra, target));
    }

    public void setMsgHandler(Handler handler) {
        mMsgHandler = handler;
    }

    public void tryToSendControlCmd(short cmd) {
        record("cmd", new int[] {cmd}, null, null, null);
    }

    public void tryToSendControlCmd(short cmd, byte[] param) {
        record("cmd", new int[] {cmd}, param, null, null);
    }

    public void tryToSendControlCmd(short cmd, short arg, byte[] param) {
        record("cmd", new int[] {cmd, arg}, param, null, null);
    }

    public void tryToSendControlCmd(short cmd, short mode, short sub, byte[] param) {
        record("cmd", new int[] {cmd, mode, sub}, param, null, null);
    }

    public void tryToSendEQControlCmd(short cmd, short mode, short sub, byte[] param, byte[] data) {
        record("eq", new int[] {cmd, mode, sub}, param, data, null);
    }

    public void requestFileNames(FilePathItem item, List<Integer> paths, int count, int flushFlag, int startIndex) {
        record("requestFileNames", new int[] {count, flushFlag, startIndex}, null, null, item);
    }

    public void tryToConnectBluetoothSocket(String address) {
        mConnectedAddress = address;
        record("connect", new int[0], null, null, address);
    }

    /** Closes the link: the stand-in has no socket, so nothing is connected afterwards. */
    public void releaseSocket() {
        mConnectedAddress = null;
    }

    /** Drops the names already received for the file browser. */
    public void resetStoreCacheList() {
    }

    /** Drops the speaker's cached database. */
    public void clearDdData() {
    }

    public String getPlayModeName(int mode) {
        if (mPlayModeInfoList != null) {
            for (PlayModeInfo info : mPlayModeInfoList) {
                if (info.mMode == mode) {
                    return info.mModeName;
                }
            }
        }
        return "";
    }

    public byte getDevicePlayMode() { return mDevicePlayMode; }
    public byte getDevicePlayStatus() { return mDevicePlayStatus; }
    public byte getDevicePlayVolume() { return mDevicePlayVolume; }
    public byte getDevicePlayMaxVolume() { return mDevicePlayMaxVolume; }
    public int getMode() { return mMode; }
    public List<PlayModeInfo> getPlayModeInfoList() { return mPlayModeInfoList; }
    public String getPlayingName() { return mPlayingName; }
    public int getStartTime() { return mStartTime; }
    public int getCurrentTime() { return mCurrentTime; }
    public int getTotalTime() { return mTotalTime; }
    public short getRadioPlayingFrequency() { return mRadioPlayingFrequency; }
    public short getRadioPlayingFrequencyIndex() { return mRadioPlayingFrequencyIndex; }
    public List<Map<String, Integer>> getRadioStationInfoList() { return mRadioStationInfoList; }
    public int getCurrentEQ() { return mCurrentEQ; }
    public List<byte[]> getEqSeekbarValueList() { return mEqSeekbarValueList; }
    public byte getCurrentLightState() { return mCurrentLightState; }
    public int getIdleCswState() { return mIdleCswState; }
    public boolean getIsReceivingIDv3() { return mIsReceivingIDv3; }
    public boolean getIsNoIDv3() { return mIsNoIDv3; }
    public boolean getIsReceivingDirData() { return mIsReceivingDirData; }
    public BluetoothDevice getAudioConnectedDevice() { return mAudioConnectedDevice; }
}
