/*
 * Holds a session answer as C1Connector reads it: data.getSession().getId() and
 * getSession().getUser().getId(). The Moshi converter fills the fields from the JSON by name. The
 * nested Session and User types format themselves with ModelPrinter in toString.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

/**
 * A global or service session and the user it belongs to.
 */
public class C1ConnectorSessionResponse {
    private Session session;

    public Session getSession() {
        return session;
    }

    public static class Session {
        private String id;
        private User user;

        public String getId() {
            return id;
        }

        public User getUser() {
            return user;
        }

        @Override
        public String toString() {
            return ModelPrinter.printCompleteObject(this);
        }
    }

    public static class User {
        private String id;

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return ModelPrinter.printCompleteObject(this);
        }
    }
}
