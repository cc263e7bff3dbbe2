/*
 * Configures the APK expansion downloader by supplying its salt, its licensing public key and the
 * alarm receiver class it schedules. Each value is read from resources or constants.
 */
package com.velbevik.dao.services;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.velbevik.services.ApkExpansionReceiver;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;

public class ApkExpansionService extends DownloaderService {
  
  @Override
  public final byte[] getSALT() {
      return TravelGuideUtils.getSaltBytes(getApplicationContext().getResources());
  }

  @Override
  public final String getPublicKey() {
      Context context = getApplicationContext();
      String ret = null;
      try {
        // The key is DES-CBC decrypted from three string resources. If decryption throws, the
        // error is logged and null is returned.
        ret = CommonUtils.decryptDesCbc(context.getString(R.string.ma_pi_sk), 
            context.getString(R.string.ma_pi_em),
              context.getString(R.string.ma_pi_ss));
    } catch (Exception e) {
        AppUtils.logThrowable(e, false);
    }
    return ret;
  }

  @Override
  public final String getAlarmReceiverClassName() {
      return ApkExpansionReceiver.class.getName();
  }
}
