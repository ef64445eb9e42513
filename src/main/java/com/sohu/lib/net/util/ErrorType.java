/*
 * Outcome codes for a network request: success, or which kind of failure occurred.
 */
package com.sohu.lib.net.util;

public enum ErrorType {
	SUCCESS,

	ERROR_NO_NET,

	ERROR_SERVICE_EXCEPTION,

	ERROR_DEFAULT_NET_FAILED,

	ERROR_SOCKET_TIMEOUT,
	
	ERROR_CLIENT_PARAM_INVALID,
	//读取本地缓存，有数据返回，无数据返回空；
	ERROR_CACHE_ONLY_NO_DATA,
	
	;
}
