package com.valrevia.ec.citizencard.request;

/**
 * 请求信息为空的类
 *
 */
public class EmptyRequest extends BasicRequest {
}
