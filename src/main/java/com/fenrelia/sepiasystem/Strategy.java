/*
 * Selects whether the agent posts once after init or on each tick.
 */
package com.fenrelia.sepiasystem;

public enum  Strategy {

	START_SEND,						//发送策略：启动时发送，间隔发送
	INTERVAL_SEND
}
