package com.jh.common.messagecenter.protocal;

/**
 * The handler of business messages (BUSI_MSG).
 */
public class BusinessHandler extends MessageHandler {
}
