/*
 * Application start-up that initializes the Frontia application only when the meta-data
 * isBaiduPushServer reads "true". Boolean.valueOf treats null or any other text as false.
 */
package com.taltevel.helper;

import android.app.Application;

import com.baidu.frontia.FrontiaApplication;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;

public class OKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("OKApplication onCreate !");

        String isPush = Helper.getMeteDataByKey(this, "isBaiduPushServer");
        if (Boolean.valueOf(isPush)) {
            FrontiaApplication.initFrontiaApplication(this);
        } else {
            Logger.d("not BaiduPushServer");
        }
    }
}
