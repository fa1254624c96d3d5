package com.valrevia.ec.citizencard.request;

/**
 * 基础请求父类
 *
 */
public class BasicRequest {
}
