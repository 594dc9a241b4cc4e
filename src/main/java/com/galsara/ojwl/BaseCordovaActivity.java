/*
 * Keeps the activity's resources on the default configuration so text ignores the system font
 * scale. getResources resets the configuration while the flag is set, and onConfigurationChanged
 * sets the flag again.
 */
package com.galsara.ojwl;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

public class BaseCordovaActivity extends org.apache.cordova.CordovaActivity{
    
    boolean isNeedChange = true;
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if(isNeedChange){
            Configuration config = new Configuration();     
            config.setToDefaults(); 
            res.updateConfiguration( config, res.getDisplayMetrics() );
            // Clearing the flag stops later calls from resetting again until the next
            // configuration change.
            isNeedChange = !isNeedChange;
        }
        return res;  
    }
  
    /*配置变化后重新应用默认配置,使字体不随系统设置缩放*/
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        isNeedChange = true;
        // Any scale other than 1 is forced back to 1.
        if(newConfig.fontScale>1||newConfig.fontScale<1){
            newConfig.fontScale = 1;
        }
    }  

}
