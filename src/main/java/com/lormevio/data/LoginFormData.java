/*
 * Describes a login form as a tree: the form holds its page URL, its city and its groups; each
 * group is one login type with its ordered fields; each field has a type, a parameter name, a JSON
 * key and a value. The classes have no setters and no constructors that take values, so the fields
 * can only be filled by reflective parsing such as Gson's.
 */
package com.lormevio.data;

import java.util.List;

/**
 * A fund centre's web login form: the page that serves its captcha and encryption script, and the
 * fields it takes.
 */
public class LoginFormData {

    public static class LoginForm {
        private String url;
        private String city;
        /**
         * Null until parsed; the getter hands back this same list, so changes made through it show
         * in the form.
         */
        private List<Group> groups;

        public String getUrl() {
            return url;
        }

        public String getCity() {
            return city;
        }

        public List<Group> getGroups() {
            return groups;
        }

        public static class Group {
            private String loginType;
            private List<Field> fields;

            public String getLoginType() {
                return loginType;
            }

            public List<Field> getFields() {
                return fields;
            }

            public static class Field {
                private String type;
                private String paramName;
                private String jsonKey;
                private String value;

                public String getType() {
                    return type;
                }

                public String getParamName() {
                    return paramName;
                }

                public String getJsonKey() {
                    return jsonKey;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
