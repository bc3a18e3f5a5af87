/*
 * Holds what a device reports to the push server and keeps it between runs as a Java-serialized,
 * Base64-encoded string stored through PushUtils. loadDeviceInfo first copies the id, token,
 * registration id and name from that cache into the current object. It then fills the system
 * fields fresh from Build and falls back to generated values for a blank name or registration id.
 * saveDeviceInfo writes the whole object back. The state field is normalised so it never reads as
 * 0, giving 1 instead.
 */
package com.pelvora.push.modle;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.pelvora.push.util.PushUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.cynefen.ares.framework.util.DeviceIdUtil;
import net.cynefen.ares.framework.util.SystemTool;

import org.apache.commons.lang3.StringUtils;

/**
 * 设备信息实体
 */
public class DeviceInfo implements Serializable {

    //设备id
    private int id ;

    //操作系统版本
    private String deviceOsVersion;

    //操作系统sdk版本
    private int deviceSdkVersion;

    //设备别名名称
    private String deviceName;

    //设备型号
    private String deviceType;

    //设备生产商
    private String deviceProducer;

    //设备唯一标识码
    private String deviceRegid;

    //设备推送token
    private String deviceToken;

    //设备推送状态
    private int deviceState;

    /**
     * 加载设备信息
     */
    public DeviceInfo loadDeviceInfo(Context context){
        // Only id, token, regid and name are taken from the cached copy. OS version, SDK level,
        // model and producer are always read anew, and the cached state is not copied.
        String deviceInfoCache = PushUtils.getDeviceInfo();
        if(StringUtils.isNotBlank(deviceInfoCache)){
            // A cache that fails to deserialize with an IOException or unknown class is only
            // printed, and loading continues as if there were no cache.
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(deviceInfoCache.getBytes(), Base64.DEFAULT));
            try
            {
                ObjectInputStream ois = new ObjectInputStream(bais);
                DeviceInfo deviceInfo = (DeviceInfo) ois.readObject();
                this.setId(deviceInfo.getId());
                // A blank cached token leaves whatever token this object already holds instead of
                // overwriting it.
                if( StringUtils.isNotBlank(deviceInfo.getDeviceToken())){
                    this.setDeviceToken(deviceInfo.getDeviceToken());
                }
                this.setDeviceRegid(deviceInfo.getDeviceRegid());
                this.setDeviceName(deviceInfo.getDeviceName());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // 0 is the int default for a new object, so unless the state was set earlier it becomes 1
        // here.
        if(deviceState == 0){
            deviceState = 1;
        }

        //设置操作系统
        this.setDeviceOsVersion(Build.VERSION.RELEASE);


        //设置sdk版本
        this.setDeviceSdkVersion(Build.VERSION.SDK_INT);

        //设备别名
        if(StringUtils.isBlank(this.getDeviceName())){
            this.setDeviceName(SystemTool.getDeviceName());
        }

        //设置设备型号
        this.setDeviceType(Build.MODEL);

        //设置设备生产商
        this.setDeviceProducer(Build.MANUFACTURER);

        //设备唯一标识码
        if(StringUtils.isBlank(this.getDeviceRegid())){
            this.setDeviceRegid(DeviceIdUtil.getDeviceId(context));
        }

        return this;
    }

    public void saveDeviceInfo(){
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(bytesOut);
            // Every non-transient field is written, including state and the system fields,
            // although loading reads back only four of them.
            oos.writeObject(this);
            String userCache = new String(Base64.encode(bytesOut.toByteArray(), Base64.DEFAULT));
            PushUtils.saveDeviceInfo(userCache);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public int getDeviceSdkVersion() {
        return deviceSdkVersion;
    }

    public void setDeviceSdkVersion(int deviceSdkVersion) {
        this.deviceSdkVersion = deviceSdkVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceProducer() {
        return deviceProducer;
    }

    public void setDeviceProducer(String deviceProducer) {
        this.deviceProducer = deviceProducer;
    }

    public String getDeviceRegid() {
        return deviceRegid;
    }

    public void setDeviceRegid(String deviceRegid) {
        this.deviceRegid = deviceRegid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public int getDeviceState() {
        // The getter and the setter both turn 0 into 1, so setDeviceState(0) followed by
        // getDeviceState() gives 1. Every other value, negatives included, passes through
        // unchanged.
        if(deviceState == 0){
            deviceState = 1;
        }
        return deviceState;
    }

    public void setDeviceState(int deviceState) {
        if(deviceState == 0){
            this.deviceState = 1;
        }else {
            this.deviceState = deviceState;
        }
    }
}
