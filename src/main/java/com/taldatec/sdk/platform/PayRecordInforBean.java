/*
 * Holds one recharge record as three strings; nothing is parsed or checked.
 */
package com.taldatec.sdk.platform;

/**
 * 一条充值记录
 */
public class PayRecordInforBean {

	/**
	 * State and amount stay as text, so a caller must convert them before comparing or summing.
	 */
	private String chargeState;
	private String chargeId;
	private String chargeMoney;

	public String getChargeState() {
		return chargeState;
	}

	public void setChargeState(String chargeState) {
		this.chargeState = chargeState;
	}

	public String getChargeId() {
		return chargeId;
	}

	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}

	public String getChargeMoney() {
		return chargeMoney;
	}

	public void setChargeMoney(String chargeMoney) {
		this.chargeMoney = chargeMoney;
	}
}
