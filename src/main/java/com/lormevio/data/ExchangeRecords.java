/*
 * Holds a chosen city as a fixed code and name pair; being Serializable lets CityChooseActivity
 * hand it back as an Intent extra.
 */
package com.lormevio.data;

import java.io.Serializable;

/**
 * The cities the app serves; an ExchangeRecord is the one chosen.
 */
public class ExchangeRecords {

    public static class ExchangeRecord implements Serializable {
        private final String code;
        private final String name;

        public ExchangeRecord(String code, String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public String toString() {
            // Prints the name, then the code in parentheses: name "A" with code "7" gives "A(7)".
            return name + "(" + code + ")";
        }
    }
}
