/*
 * Sends GET and POST requests through OkGo with the headers from HeadUtils and encrypted
 * parameters, and decrypts response bodies before the caller sees them. Each call asks HeadUtils
 * for fresh headers, so the time and lang headers match the moment of the request.
 */
package com.evnovik.publicapp.utils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 网络请求工具
 */
public class HttpUtils {
    public static void post(String url,HttpParams params,final StringCallback callBack){
        HttpParams httpParams = params;
        // Null params are sent as null, with no token and no encryption. Non-null params are
        // replaced by a single encrypted "request" field, and the caller's object also gains the
        // token entry.
        if (params != null){
            httpParams = HeadUtils.getHeadUtils().encryptParams(params);
        }
        OkGo.<String>post(url).headers(HeadUtils.getHeadUtils().GenerateHeaders()).params(httpParams).execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                callBack.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Empty bodies are passed on unchanged, while non-empty bodies are decrypted in
                // place. Only onStart, onSuccess and onError are forwarded to callBack.
                if (!StringUtils.isEmpty(response.body())){
                    response.setBody(DES2.decrypt(response.body()));
                }
                callBack.onSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                callBack.onError(response);
            }
        });
    }

    /**
     * Same flow as post, using GET instead.
     */
    public static void get(String url,HttpParams params,final StringCallback callBack){
        HttpParams httpParams = params;
        if (params != null){
            httpParams = HeadUtils.getHeadUtils().encryptParams(params);
        }
        OkGo.<String>get(url).headers(HeadUtils.getHeadUtils().GenerateHeaders()).params(httpParams).execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                callBack.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (!StringUtils.isEmpty(response.body())){
                    response.setBody(DES2.decrypt(response.body()));
                }
                callBack.onSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                callBack.onError(response);
            }
        });
    }
}
