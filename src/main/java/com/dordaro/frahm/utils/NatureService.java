package com.dordaro.frahm.utils;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
public class NatureService extends Service {
    public class NatureBinder extends Binder {
        public boolean isPlaying() { return false; }
        public void stopPlay() { }
        public void notifyActivity() { }
    }
    @Override
    public IBinder onBind(Intent intent) { return new NatureBinder(); }
}
