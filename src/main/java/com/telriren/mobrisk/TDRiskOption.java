package com.telriren.mobrisk;

/**
 * The options an app starts the risk SDK with; built with {@link Builder}.
 */
public final class TDRiskOption {
    private String partner, country, appKey, platform, customUrl, domain, appName, channel, collectLevel, customMessage;
    private int httpTimeOut, blackBoxMaxSize, waitTime, optionsMask, productType, behaviorHttpTimeOut;

    public String getPartner() { return partner; }
    public String getCountry() { return country; }
    public String getAppKey() { return appKey; }
    public String getPlatform() { return platform; }
    public String getCustomUrl() { return customUrl; }
    public String getDomain() { return domain; }
    public String getAppName() { return appName; }
    public String getChannel() { return channel; }
    public String getCollectLevel() { return collectLevel; }
    public int getHttpTimeOut() { return httpTimeOut; }
    public int getBlackBoxMaxSize() { return blackBoxMaxSize; }
    public int getWaitTime() { return waitTime; }
    public int getOptionsMask() { return optionsMask; }
    public String getCustomMessage() { return customMessage; }
    public int getProductType() { return productType; }
    public int getBehaviorHttpTimeOut() { return behaviorHttpTimeOut; }

    /** Sets the options one by one; unset strings stay null and unset numbers 0. */
    public static final class Builder {
        private final TDRiskOption option = new TDRiskOption();

        public Builder partner(String v) { option.partner = v; return this; }
        public Builder country(String v) { option.country = v; return this; }
        public Builder appKey(String v) { option.appKey = v; return this; }
        public Builder platform(String v) { option.platform = v; return this; }
        public Builder customUrl(String v) { option.customUrl = v; return this; }
        public Builder domain(String v) { option.domain = v; return this; }
        public Builder appName(String v) { option.appName = v; return this; }
        public Builder channel(String v) { option.channel = v; return this; }
        public Builder collectLevel(String v) { option.collectLevel = v; return this; }
        public Builder httpTimeOut(int v) { option.httpTimeOut = v; return this; }
        public Builder blackBoxMaxSize(int v) { option.blackBoxMaxSize = v; return this; }
        public Builder waitTime(int v) { option.waitTime = v; return this; }
        public Builder optionsMask(int v) { option.optionsMask = v; return this; }
        public Builder customMessage(String v) { option.customMessage = v; return this; }
        public Builder productType(int v) { option.productType = v; return this; }
        public Builder behaviorHttpTimeOut(int v) { option.behaviorHttpTimeOut = v; return this; }

        public TDRiskOption build() { return option; }
    }
}
