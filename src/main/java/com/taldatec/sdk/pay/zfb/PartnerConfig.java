/*
 * Groups Alipay partner settings as string constants: plugin file name, partner and seller IDs,
 * key and RSA keys.
 */
package com.taldatec.sdk.pay.zfb;

public class PartnerConfig
{
  public static final String ALIPAY_PLUGIN_NAME = "AlipayMSP183_lk_V3.5.2.0424.apk";
  public static final String KEY = "YOUR_ALIPAY_KEY";
  public static final String PARTNER = "YOUR_PARTNER_ID";
  public static final String RSA_ALIPAY_PUBLIC = "YOUR_ALIPAY_RSA_PUBLIC_KEY";
  public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
  /**
   * SELLER holds the same value as PARTNER.
   */
  public static final String SELLER = "YOUR_PARTNER_ID";
}
