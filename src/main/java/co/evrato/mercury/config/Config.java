package co.evrato.mercury.config;

import java.util.List;

/**
 * The app's config JSON: {"lvis": {"projects": [{"name": ..., "uuid": ..., "host": ...}]}}.
 */
public class Config {

    public LViS lvis;

    public static class LViS {

        public List<Project> projects;

        /**
         * An LViS project the app can show: its display name, id and server host.
         */
        public static class Project {
            public String name;
            public String uuid;
            public String host;
        }
    }
}
