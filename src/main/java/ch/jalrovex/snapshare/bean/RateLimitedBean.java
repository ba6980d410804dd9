/*
 * Base bean holding the event bus and a map of rate limiters, one per event class; the preview and
 * preview-resize events each get one permit per second.
 */
package ch.jalrovex.snapshare.bean;

import ch.jalrovex.snapshare.bean.event.ImagePreviewEvent;
import ch.jalrovex.snapshare.bean.event.ImagePreviewResizeNeededEvent;

import com.google.common.util.concurrent.RateLimiter;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class RateLimitedBean {

    @Bean
    AppBean appBean;

    /**
     * Keyed by event class; a class with no entry here has no limiter.
     */
    private final Map<Class, RateLimiter> rateLimiters = new HashMap<>();

    /**
     * Runs after injection in generated beans, and ContextBean.init calls it directly once it has
     * set appBean.
     */
    @AfterInject
    void initRateLimiters() {
        rateLimiters.put(ImagePreviewEvent.class, RateLimiter.create(1));
        rateLimiters.put(ImagePreviewResizeNeededEvent.class, RateLimiter.create(1));
    }

}
