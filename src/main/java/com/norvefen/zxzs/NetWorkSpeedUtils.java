/*
 * Measures the download rate once a second and sends it to a Handler as text. startShowNetSpeed
 * records a starting KB count and time. A Timer then runs task, whose showNetSpeed compares the
 * current count with the previous sample and posts the formatted rate as message 100.
 * stopShowNetSpeed cancels the timer.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NetWorkSpeedUtils {
    private 	Context context;
    private Handler mHandler;
    private long   lastTotalRxBytes = 0;
    private long   lastTimeStamp = 0;
    private Timer timer;
    public
    NetWorkSpeedUtils(Context context, Handler mHandler){
        this.context = context;
        this.mHandler=mHandler;
    }

    /**
     * Call once per instance: task is a single field, and a TimerTask can be scheduled only once.
     * The screen that starts it calls stopShowNetSpeed when it closes.
     */
    public void startShowNetSpeed(){
        lastTotalRxBytes=getTotalRxBytes();//获取当前流量
        lastTimeStamp=System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
    }

    public void stopShowNetSpeed(){
        if (timer != null) timer.cancel();
    }

    private long getTotalRxBytes() {//不支持流量统计时返回0
        // Returns 0 when the per-uid counter reports UNSUPPORTED; otherwise it returns the
        // device-wide received total in KB, so the rates below are in KB per second.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid)==TrafficStats.UNSUPPORTED ? 0:(TrafficStats.getTotalRxBytes()/1024);//转为KB
    }

    TimerTask task=new TimerTask() {
        @Override
        public void run() {
            showNetSpeed();
        }
    };

    private void showNetSpeed() {
        long nowTotalRxBotes = getTotalRxBytes();//当前流量
        long nowTimeStamp=System.currentTimeMillis();
        // Example: 500 KB over 1200 ms gives speed 416 and l1 800*10/1200 = 6, shown as 416.6
        // KB/s. 2500 KB over 1000 ms gives speed 2500, and since that is at least 1024 it is shown
        // as 2.4 MB/s, because 2500/1024 is 2 and 452*10/1024 is 4.
        long speed=(long)((nowTotalRxBotes-lastTotalRxBytes)*1000/(nowTimeStamp-lastTimeStamp));//毫秒转换
        long l1=(long)((nowTotalRxBotes-lastTotalRxBytes)*1000%(nowTimeStamp-lastTimeStamp))*10/(nowTimeStamp-lastTimeStamp);
        // Each tick measures only the interval since the previous tick.
        lastTimeStamp=nowTimeStamp;
        lastTotalRxBytes=nowTotalRxBotes;
        Message msg= mHandler.obtainMessage();
        msg.what=100;
        if(l1==1000)l1=1;
        if (speed < 1024) {
            msg.obj = speed+"."+l1+" KB/s";
        } else {
            msg.obj = (speed / 1024)+"."+(speed % 1024 * 10 / 1024) + " MB/s";
        }
        // This runs on the timer thread, and the Handler delivers the message on its own looper's
        // thread.
        mHandler.sendMessage(msg);//更新界面
    }
}
