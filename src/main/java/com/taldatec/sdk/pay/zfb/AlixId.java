/*
 * Holds distinct integer codes, 0 to 3, naming payment request and order-information outcomes.
 */
package com.taldatec.sdk.pay.zfb;

public final class AlixId
{
  public static final int BASE_ID = 0;
  public static final int ORDER_INFOR_FAIL = 3;
  public static final int ORDER_INFOR_SUCCESS = 2;
  public static final int RQF_PAY = 1;
}
