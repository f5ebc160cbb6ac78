package integration;

import analytics.AnalyticsLoggerDelegate;
import com.selviren.mobile.sdk.KlarnaMobileSDKError;
import com.selviren.mobile.sdk.api.KlarnaEnvironment;
import com.selviren.mobile.sdk.api.KlarnaEventHandler;
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel;
import com.selviren.mobile.sdk.api.KlarnaProduct;
import com.selviren.mobile.sdk.api.KlarnaProductEvent;
import com.selviren.mobile.sdk.api.KlarnaRegion;
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint;
import com.selviren.mobile.sdk.api.KlarnaTheme;
import com.selviren.mobile.sdk.api.component.KlarnaComponent;
import com.selviren.mobile.sdk.api.options.KlarnaProductOptions;
import java.util.Set;

/**
 * The settings and merchant callbacks of one component (theme, region, environment, resource
 * endpoint, products, session). Written in Java so that callers may read its getters as
 * properties.
 */
public interface ComponentApi {
    KlarnaLoggingLevel getLoggingLevel();

    void setLoggingLevel(KlarnaLoggingLevel loggingLevel);

    KlarnaTheme getTheme();

    void setTheme(KlarnaTheme theme, AnalyticsLoggerDelegate analyticsDelegate);

    KlarnaEnvironment getEnvironment();

    void setEnvironment(KlarnaEnvironment environment, AnalyticsLoggerDelegate analyticsDelegate);

    KlarnaRegion getRegion();

    void setRegion(KlarnaRegion region, AnalyticsLoggerDelegate analyticsDelegate);

    KlarnaResourceEndpoint getResourceEndpoint();

    void setResourceEndpoint(KlarnaResourceEndpoint resourceEndpoint, AnalyticsLoggerDelegate analyticsDelegate);

    Set<KlarnaProduct> getProducts();

    Integration getIntegration();

    String getComponentId();

    String getSessionId();

    String getPendingSessionId();

    void setPendingSessionId(String pendingSessionId);

    KlarnaProductOptions getProductOptions();

    void setProductOptions(KlarnaProductOptions options);

    KlarnaEventHandler getEventHandler();

    void registerCallback(KlarnaComponent component, KlarnaEventHandler eventHandler, AnalyticsLoggerDelegate analyticsDelegate);

    boolean handleError(KlarnaMobileSDKError error, AnalyticsLoggerDelegate analyticsDelegate);

    boolean handleEvent(KlarnaProductEvent event, AnalyticsLoggerDelegate analyticsDelegate);

    void reportSdkUnavailable(KlarnaMobileSDKError merchantError, boolean isDisabledByOverride, String action,
                              String errorDetail, AnalyticsLoggerDelegate analyticsDelegate);

    /** Id of this app process's analytics session. */
    default String getAppSessionId() {
        return analytics.AnalyticsManager.Companion.getUserAgent();
    }

    /** URL the merchant's app is returned to; none unless a component sets it. */
    default String getReturnUrl() {
        return null;
    }

    /** The resource endpoint the component's URLs are chosen by. */
    default KlarnaResourceEndpoint getEndpoint() {
        return getResourceEndpoint();
    }
}
