/*
 * Contract for starting, stopping and configuring the push service, each form taking optional
 * settings in a bundle.
 */
package com.sohu.push.framework;

import android.os.Bundle;

/**
 * 
 *  Description:  统一推送框架控制接口
 */
public interface PushController {

	/** 开始push服务 */
	public void startWork(Bundle bundle);

	/** 结束push服务 */
	public void stopWork(Bundle bundle);
	
	/** 推送配置 */
    public void config(Bundle bundle);

    public void stopWork();
}
