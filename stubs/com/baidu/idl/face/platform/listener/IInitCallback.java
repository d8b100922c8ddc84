/*
 * Plain stand-in for the face-liveness SDK (not served): what its licence check reports.
 */
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
