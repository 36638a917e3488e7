package com.baidu.android.pushservice.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Baidu push SDK's ClientInfo: the apps bound to the push service under an app id
 * (kept in preferences), each with its client type and package.
 */
public class ClientInfo {

    private static final String PREFS = "push_clients";

    /** 客户端类型 */
    public enum ClientType {
        PUSH_CLIENT, UNKNOWN
    }

    /** 绑定的客户端应用 */
    public static class Client {

        private final String packageName;

        Client(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    private final ClientType clientType;

    public final Client client;

    private ClientInfo(ClientType clientType, Client client) {
        this.clientType = clientType;
        this.client = client;
    }

    /**
     * 应用绑定推送服务时登记它的app id与包名
     */
    public static void bind(Context context, String appId, String packageName) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(appId, packageName).commit();
    }

    /**
     * 按app id查找客户端，未绑定的为UNKNOWN
     */
    public static ClientInfo get(Context context, String appId) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String pkg = appId == null ? null : sp.getString(appId, null);
        if (pkg == null) {
            return new ClientInfo(ClientType.UNKNOWN, null);
        }
        return new ClientInfo(ClientType.PUSH_CLIENT, new Client(pkg));
    }

    public ClientType getClientType() {
        return clientType;
    }
}
