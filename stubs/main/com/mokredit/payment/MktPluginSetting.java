// Stand-in for the MO9 payment plug-in's settings (outside code): carries the payment URL to the
// plug-in's screen, MktPayment, as a Serializable extra.
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String url;

	public MktPluginSetting(String url) {
		this.url = url;
	}
}
