package com.syvetor.business.net.webviewcache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ren.yale.android.cachewebviewlib.CacheType;

/**
 * 网络拦截器：FORCE 模式的请求，把响应改为可缓存，让 okhttp 的磁盘缓存保存它
 */
class CacheNetworkInterceptor implements Interceptor {

    /**
     * 7 × 86400 = 604800 seconds.
     */
    private static final long FORCE_MAX_AGE = TimeUnit.DAYS.toSeconds(7);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String cacheType = request.header(MyWebViewCacheInterceptor.CACHE_TYPE_HEADER);
        Response response = chain.proceed(request.newBuilder()
                .removeHeader(MyWebViewCacheInterceptor.CACHE_TYPE_HEADER).build());
        if (!String.valueOf(CacheType.FORCE.ordinal()).equals(cacheType)) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "max-age=" + FORCE_MAX_AGE)
                .build();
    }
}
