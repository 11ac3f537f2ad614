// Replacement for AIHelp's user information.
package net.aihelp.config;

/**
 * Holds its builder itself rather than copies of its values, so setters called after build change
 * what toString later prints; unset fields print as null.
 */
public class UserConfig {
    private final Builder builder;

    private UserConfig(Builder builder) {
        this.builder = builder;
    }

    @Override
    public String toString() {
        return "UserConfig{userId=" + builder.userId + ", userName=" + builder.userName + ", serverId=" + builder.serverId
                + ", userTags=" + builder.userTags + ", customData=" + builder.customData + "}";
    }

    public static class Builder {
        private String userId;
        private String userName;
        private String serverId;
        private String userTags;
        private String customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
