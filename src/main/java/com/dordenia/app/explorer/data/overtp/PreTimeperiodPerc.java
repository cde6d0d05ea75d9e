package com.dordenia.app.explorer.data.overtp;

/**
 * 前一时间段的感知节点。
 */
public class PreTimeperiodPerc {
}
