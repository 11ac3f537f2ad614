// Stand-in for AIHelp's push platforms.
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE
}
