package com.telriren;

/** Holder of the values loaded for one risk configuration: four string parts and the value itself. */
public final class CachedValues {

    /** One loaded record: four parts handed to the native layer and the value returned to the caller. */
    public static final class Entry {
        private final String firstPart;
        private final String secondPart;
        private final String thirdPart;
        private final String fourthPart;
        private final Object value;

        public Entry(String firstPart, String secondPart, String thirdPart, String fourthPart, Object value) {
            this.firstPart = firstPart;
            this.secondPart = secondPart;
            this.thirdPart = thirdPart;
            this.fourthPart = fourthPart;
            this.value = value;
        }

        public String getFirstPart() {
            return this.firstPart;
        }

        public String getSecondPart() {
            return this.secondPart;
        }

        public String getThirdPart() {
            return this.thirdPart;
        }

        public String getFourthPart() {
            return this.fourthPart;
        }

        public Object getValue() {
            return this.value;
        }
    }
}
