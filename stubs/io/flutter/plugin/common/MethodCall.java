package io.flutter.plugin.common;

import org.json.JSONObject;

/** Stand-in for the Flutter engine's MethodCall: a method name and its named arguments. */
public final class MethodCall {
    public final String method;
    private final JSONObject arguments;

    public MethodCall(String method, JSONObject arguments) {
        this.method = method;
        this.arguments = arguments == null ? new JSONObject() : arguments;
    }

    /** The named argument, or null when it is missing. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return (T) arguments.opt(key);
    }
}
