package app.net.platform;

/**
 * The services platform the app runs on, which decides the app store and the push service.
 */
public enum Platform {
    GOOGLE,
    HUAWEI
}
