// Stand-in for Umeng push (com.umeng.message), written for this project: told the device token
// once PushAgent.enable has registered the device.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
