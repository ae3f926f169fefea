/*
 * Base of the open-API services: each subclass turns one request object into an ApiResult.
 */
package kd.imc.rim.formplugin.message.service;

import kd.bos.entity.api.ApiResult;

/**
 * 开放接口服务的基类
 */
public abstract class AbstractMessageServie {

    public abstract ApiResult doBusiness(Object reqObject);

    protected ApiResult successResult() {
        return ApiResult.success(null);
    }
}
