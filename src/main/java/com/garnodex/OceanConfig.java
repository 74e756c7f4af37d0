/*
 * Constant strings and ints for the payment gateway: endpoints for fetching payment methods,
 * signing, web payment and direct posting; a default IP; names for the Alipay, WeChat and card
 * methods; live and sandbox mode names; and two flags for Alipay SDK results.
 */
package com.garnodex;

public class OceanConfig {

    public final static String kDefaultIPAddress = "0.0.0.0";

    public final static String KAvailablePaymentMethodURL = "https://pgs.oceanpayment.com/gateway/service/getMethods";
    public final static String kSignServiceURL = "https://secure.oceanpayment.com/gateway/directservice/create";
    public final static String kWebPayServiceURL = "https://secure.oceanpayment.com/gateway/service/";

    public final static String METHOD_ALIPAY = "Alipay";
    public final static String METHOD_WECHAT = "WX";
    public final static String METHOD_CREDIT_CARD = "Credit Card";


    /**
     * Only names for the modes; GarnoDex keeps the chosen mode as its isTestMode boolean, not as
     * one of these strings.
     */
    public final static String MODEL_LIVE = "Live";
    public final static String MODEL_SANDBOX = "SandBox";

    public static final String POST_URL = "https://pgs.oceanpayment.com/gateway/directservice/";

    public static final int ALIPAY_SDK_PAY_FLAG = 1;
    public static final int ALIPAY_SDK_CHECK_FLAG = 2;
}
