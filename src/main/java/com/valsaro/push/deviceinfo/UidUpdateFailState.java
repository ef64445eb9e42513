package com.valsaro.push.deviceinfo;

/**
 * uid更新失败的原因
 */
public enum UidUpdateFailState {
    /** 链接uid server返回失败 */
    UidServerUnavailable,
    /** uid server的uid与本地uid不同 */
    UidServerUnequalsLocal,
    /** 其他情况 */
    OtherFail;
}
